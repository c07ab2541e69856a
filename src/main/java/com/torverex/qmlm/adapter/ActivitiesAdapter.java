/*
 * Binds a list of activity entities to list rows, keeping each row's child views in a holder
 * stored in the view tag. Each row shows the activity name, its address and a date range built
 * from start and end times. The address block is hidden when the link type is "1". The banner URL
 * goes to the shared image loader, which fills the row's image view asynchronously.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.model.ActivityEntity;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.TimeUtil;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class ActivitiesAdapter extends BaseAdapter {
    private List<ActivityEntity> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Display options are built once per adapter and shared by every row's banner load.
     */
    private DisplayImageOptions option1 = ImageOptionsUtil.getOption(100);


    public ActivitiesAdapter(Context context, List<ActivityEntity> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view requests no rows and getItem, which reads
        // the list directly, is not reached.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids shift whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A view without a tag carries no holder, so it is inflated afresh just like a missing
        // view.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_activities, null);
            holder = new Holder();
            holder.img_activities = convertView
                    .findViewById(R.id.img_activities);
            holder.txt_activities = convertView
                    .findViewById(R.id.txt_activities);
            holder.txt_time = convertView.findViewById(R.id.txt_time);
            holder.txt_addre = convertView.findViewById(R.id.txt_addre);
            holder.ll_id_address = convertView.findViewById(R.id.ll_id_address);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ActivityEntity item = (ActivityEntity) getItem(position);
        if("1".equals(item.getLink_type())){//link_type 为1时隐藏地址
            holder.ll_id_address.setVisibility(View.GONE);
        }else{
            // Any other link type, including null, shows the block again, because a reused row may
            // still have it hidden.
            holder.ll_id_address.setVisibility(View.VISIBLE);
        }
        holder.txt_activities.setText(item.getActivity_name());
        String province = item.getProvince();
        String city = item.getCity();
        // Province and city are only written to the log and are not shown in the row.
        Log.e("qmlm_dev","==="+province+city);
        holder.txt_addre.setText(item.getAddress());
        // Start and end times arrive as strings of seconds and each must parse as a long, or
        // NumberFormatException is thrown; for example, "1500000000" becomes 1500000000000.
        holder.txt_time.setText(
                TimeUtil.getActivitiesDate(
                        Long.parseLong(item.getActivity_start_time()) * 1000,
                        Long.parseLong(item.getActivity_end_time()) * 1000));//转成毫秒
        ImageLoader.getInstance().displayImage(item.getActivity_banner(), holder.img_activities,
                option1);

        return convertView;
    }

    class Holder {
        TextView txt_activities, txt_time, txt_addre;
        ImageView img_activities;
        LinearLayout ll_id_address;
    }
}
