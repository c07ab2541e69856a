/*
 * Feeds union entries into a RecyclerView. onCreateViewHolder inflates an item_my_union row
 * wrapped in a RecyclerViewHolder. onBindViewHolder fills the texts, loads the logo with a shared
 * rounded display option, picks a badge from the level and adds a trailing icon to the name for
 * VIP entries. Holders are reused, so binding has to overwrite every view state it changes.
 */
package com.torverex.qmlm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.utils.ImageOptionsUtil;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<UnionEntity> data;
    /**
     * Built once per adapter and passed to every logo load, so each row's image uses the same
     * rounded display settings.
     */
    private DisplayImageOptions roundOption = ImageOptionsUtil.getRoundImageOption(R.drawable.img_union_logo, R.drawable.img_union_logo, R.drawable.img_union_logo,0);

    public RecyclerViewAdapter(Context context, List<UnionEntity> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_union, parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(view);
        return holder;
    }

    /**
     * setBackground needs API 16, and the annotation silences lint's NewApi warning for it.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        UnionEntity item = data.get(position);
        holder.txt_org_name.setText(item.getName());
        holder.txt_des.setText(item.getAlliance_decription());
        holder.txt_org_member_count.setText(item.getAlliance_count());
        holder.txt_org_msg_count.setText(item.getAlliance_feed_count());
        ImageLoader.getInstance().displayImage(item.getLogo_url(), holder.img_logo, roundOption);
        /**
         * 会长标志
         * */
        int type = Integer.valueOf(item.getAl_level());
            // Levels 0 and 2 show the mark with different images, and level 1 hides it.
            switch (type){
                case 0:
                    holder.img_mark.setVisibility(View.VISIBLE);
                    holder.img_mark.setBackground(context.getResources().getDrawable(R.drawable.img_mark1));
                    break;
                case 1:
                    holder.img_mark.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.img_mark.setVisibility(View.VISIBLE);
                    holder.img_mark.setBackground(context.getResources().getDrawable(R.drawable.img_admin));
                    break;
            }
            /**
             * 是否为加v会所
             * */
            if(item.getIs_vip().equals("1")){
                // setCompoundDrawables draws a drawable at its own bounds, so the bounds are first
                // set to its minimum size. The icon then sits to the right of the name with 4
                // pixels of padding.
                Drawable drawable= context.getResources().getDrawable(R.drawable.img_union_v);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.txt_org_name.setCompoundDrawables(null, null, drawable, null);
                holder.txt_org_name.setCompoundDrawablePadding(4);
            }else {
                // Clears the icon so that a holder reused from a VIP row does not keep it.
                holder.txt_org_name.setCompoundDrawables(null,null,null,null);
            }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items instead of failing.
        return data == null ? 0 : data.size();
    }
}
