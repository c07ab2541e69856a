/*
 * Lists the user's memberships (MyMember) in item_my_vip rows. Each row shows the name, and either
 * the expiry date for an active membership or a "not opened" label. The right-side arrow switches
 * between two shared drawables based on the remind flag. Both drawables are loaded and sized once
 * in the constructor and reused for every row.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.model.MyMember;
import com.torverex.qmlm.utils.TimeUtil;

import java.util.List;

/**
 * 我的vip adpter
 */
public class MyVipListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyMember> data;

    private Drawable drawable_have;//有新动态显示的图标
    private Drawable drawable_no;//无新动态显示的图标

    public MyVipListAdapter(Context context, List<MyMember> data) {
        mContext = context;
        this.data = data;
        // Bounds are set once here because setCompoundDrawables uses them as they are; every row
        // then shares these two instances.
        drawable_have = mContext.getResources().getDrawable(R.drawable.arrow_point);
        drawable_have.setBounds(0, 0, drawable_have.getMinimumWidth(), drawable_have.getMinimumHeight());

        drawable_no = mContext.getResources().getDrawable(R.drawable.btn_right_arrow);
        drawable_no.setBounds(0, 0, drawable_no.getMinimumWidth(), drawable_no.getMinimumHeight());
    }

    @Override
    public int getCount() {
        // Unlike the other adapters there is no null check, so data must be non-null.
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

        MyMember myMember = data.get(position);
        // A new view is inflated on every call and convertView is never reused, so no state
        // carries over between rows.
        View view = View.inflate(mContext, R.layout.item_my_vip, null);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);
        TextView tv_right = ViewHolder.get(view, R.id.tv_right);
        TextView tv_status = ViewHolder.get(view, R.id.tv_status);
        tv_name.setText(myMember.getName());

        // is_member 为 1-4 时表示已开通
        String is_member = myMember.getIs_member();
        // Comparing with the constant first is null-safe: a null or any value outside "1" to "4",
        // e.g. "5", takes the not-opened branch.
        if ("1".equals(is_member) || "2".equals(is_member) || "3".equals(is_member) || "4".equals(is_member)) {
            // member_end_time is in seconds and scaled to milliseconds; a null or non-numeric
            // value makes parseLong throw.
            tv_status.setText(TimeUtil.getTimeWithNoSimble22(Long.parseLong(myMember.getMember_end_time()) * 1000));//到期时间
            tv_status.setVisibility(View.VISIBLE);
            tv_right.setText("");
        } else {
            tv_status.setVisibility(View.GONE);
            tv_right.setText("未开通");
        }

        // Only "0" gives the plain arrow; null or any other value shows the icon for new activity.
        if ("0".equals(myMember.getRemind())) {
            tv_right.setCompoundDrawables(null, null, drawable_no, null);
        } else {
            tv_right.setCompoundDrawables(null, null, drawable_have, null);
        }

        return view;
    }
}
