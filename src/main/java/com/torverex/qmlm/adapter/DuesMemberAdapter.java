/*
 * Lists members with an avatar, a nickname and a membership status line whose content depends on
 * the openType given to the constructor. For openType "1" the status is the membership end date,
 * coloured when the entry's is_color flag is "1". For "2" it is the end date with an expiry suffix
 * when that time is positive, or blank otherwise. Tapping an avatar opens the member's profile.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.model.DeusEntity;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.TimeUtil;

import java.util.List;

public class DuesMemberAdapter extends BaseAdapter {

    private Context mContext;
    private List<DeusEntity> data;
    private DisplayImageOptions option;
    private String openType;

    public DuesMemberAdapter(Context context, List<DeusEntity> data, String openType) {
        this.mContext = context;
        this.data = data;
        this.openType = openType;
        this.option = ImageOptionsUtil.getOption(0);
    }

    @Override
    public int getCount() {
        // data must be non-null, since the count is taken without a check.
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DeusEntity deusEntity = data.get(i);
        // A new row is inflated on every call and the recycled view is ignored, so no text or
        // colour carries over between rows.
        View rootView = View.inflate(mContext, R.layout.item_member_dues, null);

        ImageView img_head = (ImageView) ViewHolder.get(rootView, R.id.img_head);
        TextView txt_name = (TextView) ViewHolder.get(rootView, R.id.txt_name);
        TextView tv_status = (TextView) ViewHolder.get(rootView, R.id.tv_status);

        ImageLoader.getInstance().displayImage(deusEntity.getAvatar(), img_head, option);
        txt_name.setText(deusEntity.getNick_name());
        // member_end_time is a string of seconds, parsed only for openType "1" or "2"; a null or
        // non-numeric value makes parseLong throw there.
        String end_time = deusEntity.getMember_end_time();
        img_head.setOnClickListener(toPersonDetail(deusEntity.getUser_id()));
        // For any openType other than "1" or "2", tv_status keeps the text and colour from the
        // layout.
        if ("1".equals(openType)) {
            tv_status.setText(TimeUtil.getTimeWithNoSimble22(Long.parseLong(end_time) * 1000));
            if ("1".equals(deusEntity.getIs_color()))
                //1 标记颜色
                tv_status.setTextColor(mContext.getResources().getColor(R.color.main_color));
            else
                tv_status.setTextColor(mContext.getResources().getColor(R.color.gray2));
        } else if ("2".equals(openType)) {
            // A positive time such as "1500000000" is shown as a date of 1500000000000 ms with the
            // suffix, while "0" gives blank grey text.
            if (Long.parseLong(end_time) > 0) {
                tv_status.setTextColor(mContext.getResources().getColor(R.color.main_color));
                tv_status.setText(TimeUtil.getTimeWithNoSimble22(Long.parseLong(end_time) * 1000) + "过期");
            } else {
                tv_status.setText("");
                tv_status.setTextColor(mContext.getResources().getColor(R.color.gray2));
            }
        }

        return rootView;
    }

    /**
     * Each listener captures one member id and opens the profile with no login check.
     */
    private View.OnClickListener toPersonDetail(final String userID) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("id", userID);
                mContext.startActivity(intent);
            }
        };
    }
}
