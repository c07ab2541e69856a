/*
 * Shows a video list in which row 0 is a fixed video icon with no duration, and every later row
 * shows a VideoBean's bitmap and a time string built from its duration. getView inflates a new row
 * on each call rather than reusing convertView. formatTime is a standalone helper that renders
 * milliseconds as minute and second text.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.VideoBean;
import com.torverex.qmlm.utils.CommonMethods;

import java.util.ArrayList;

public class VideoAdapter extends  BaseAdapter{

	private ArrayList<VideoBean> data;
	private Context context;
	
	public  VideoAdapter ( Context context,ArrayList<VideoBean> data){
		this.data = data;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			
		View view = View.inflate(context, R.layout.item_video_list,null);
		TextView tv_size = (TextView) ViewHolder.get(view, R.id.tv_size);
		ImageView iv_icon = (ImageView) ViewHolder.get(view, R.id.iv_icon);
		// Read for row 0 too, so data must hold an entry at index 0 even though that row shows
		// only the fixed icon.
		VideoBean videoBean = data.get(position);
		if(position ==0){
			tv_size.setVisibility(View.GONE);
			iv_icon.setImageResource(R.drawable.video);
		}else{
			tv_size.setVisibility(View.VISIBLE);
			// The int cast applies before the division, so a duration of 65000 becomes 65 before
			// getStrTime formats it.
			tv_size.setText(CommonMethods.getStrTime((int)videoBean.getDuration()/1000));
			iv_icon.setImageBitmap(videoBean.getImage());
		}

		return view;
	}
	
    /**
     * Splits ms into days, hours, minutes, seconds and milliseconds, zero-padding each, but only
     * minutes and seconds reach the result: 125000 gives minute 2, second 5 and "02 分钟 05 秒".
     * Minutes are the remainder after whole hours, so 3725000 yields the same text.
     */
    public static String formatTime(long ms) {   
        int ss = 1000;   
        int mi = ss * 60;   
        int hh = mi * 60;   
        int dd = hh * 24;   
  
        long day = ms / dd;   
        long hour = (ms - day * dd) / hh;   
        long minute = (ms - day * dd - hour * hh) / mi;   
        long second = (ms - day * dd - hour * hh - minute * mi) / ss;   
        long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;   
  
        String strDay = day < 10 ? "0" + day : "" + day; 
        String strHour = hour < 10 ? "0" + hour : "" + hour;   
        String strMinute = minute < 10 ? "0" + minute : "" + minute;   
        String strSecond = second < 10 ? "0" + second : "" + second;   
        String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : "" + milliSecond;   
        strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : "" + strMilliSecond;   
        return  strMinute + " 分钟 "  +strSecond + " 秒";   
    }   
	
}
