/*
 * Lists the unions the user belongs to in item_my_union rows, caching the views in a Holder kept
 * as the view tag. Each row shows the union's name, description, member and post counts, and logo.
 * An al_level badge marks the user's role, and a VIP icon is attached to the right of the name.
 */
package com.torverex.qmlm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.utils.ImageOptionsUtil;

import java.util.List;

/**
 * 我加入的组织
 */
public class MyUnionAapter extends BaseAdapter {

    /**
     * The union logo drawable is passed for all three drawable arguments, so every fallback state
     * of a logo load shows the same default logo.
     */
    private DisplayImageOptions roundOption = ImageOptionsUtil.getRoundImageOption(
            R.drawable.img_union_logo, R.drawable.img_union_logo, R.drawable.img_union_logo, 0);

    private Context context;
    private List<UnionEntity> list;
    private LayoutInflater inflater;

    public MyUnionAapter(Context context, List<UnionEntity> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A view without a Holder tag is inflated again, so the cast in the else branch is always
        // to a Holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_my_union, null);
            holder = new Holder();
            findView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        UnionEntity en = list.get(position);

        // 机构名称
        holder.txt_org_name.setText(en.getName());
        // 机构简介
        holder.txt_des.setText(en.getAlliance_decription());
        // 机构成员
        holder.txt_org_member_count.setText(en.getAlliance_count());
        // 机构动态
        holder.txt_org_msg_count.setText(en.getAlliance_feed_count());

        // Uses the round option, so logos appear with the shape that ImageOptionsUtil builds for
        // argument 0.
        ImageLoader.getInstance().displayImage(en.getLogo_url(), holder.img_logo, roundOption);// 机构logo

        // 该用户在机构中的位置0.普通1.指定2.creator
        int type = Integer.valueOf(en.getAl_level());

        // 添加机构等级图片
        switch (type) {
            // al_level is parsed with Integer.valueOf first, so a null or non-numeric value
            // throws. 0 shows the ordinary mark, 1 hides the badge, 2 shows the admin mark.
            case 0:
                holder.img_mark.setVisibility(View.VISIBLE);
                // 普通
                holder.img_mark.setBackground(context.getResources().getDrawable(
                        R.drawable.img_mark1));
                break;
            case 1:
                // Level 1 shows no badge, and hiding it also clears a badge left on a recycled
                // row.
                holder.img_mark.setVisibility(View.GONE);

                break;
            case 2:
                // administrator
                holder.img_mark.setVisibility(View.VISIBLE);
                holder.img_mark.setBackground(context.getResources().getDrawable(
                        R.drawable.img_admin));
                break;

            // Other levels leave the badge as it was set.
            default:
                break;
        }

        // is_vip must be non-null; only "1" adds the icon.
        if (en.getIs_vip().equals("1")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.img_union_v);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first; without bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.txt_org_name.setCompoundDrawables(null, null, drawable, null);
            // The padding is 4 raw pixels, not dp, so the gap looks smaller on dense screens.
            holder.txt_org_name.setCompoundDrawablePadding(4);
        } else {
            // Clears the icon so a recycled row that showed a VIP union does not keep it.
            holder.txt_org_name.setCompoundDrawables(null, null, null, null);
        }
        return convertView;
    }

    private void findView(Holder holder, View v) {
        holder.img_logo = (ImageView) v.findViewById(R.id.img_logo);
        holder.img_mark = (ImageView) v.findViewById(R.id.img_mark);
        holder.txt_org_name = (TextView) v.findViewById(R.id.txt_org_name);

        holder.txt_org_member_count = (TextView) v.findViewById(R.id.txt_org_member_count);
        holder.txt_org_msg_count = (TextView) v.findViewById(R.id.txt_org_comment_count);

        holder.txt_des = (TextView) v.findViewById(R.id.txt_des);
    }

    class Holder {
        ImageView img_logo, img_mark;
        TextView txt_org_name, txt_org_member_count, txt_org_msg_count, txt_des;
    }
}
