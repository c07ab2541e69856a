/*
 * Shows a grid of avatars for a list of LikeEntity items, each loaded through ImageLoader with the
 * options from ImageOptionsUtil.getOption(0), plus a marker when isVip() is true. Tapping an
 * avatar starts UserInfoActivity, passing the item's like_subject_id under the "id" extra. Cells
 * are recycled through a Holder kept in the view's tag, and every binding is redone on each
 * getView.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.model.LikeEntity;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.List;

/**
 * GridView最下面的头像适配器
 */
public class GridViewHeadsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<LikeEntity> list;
    private Context context;
    private DisplayImageOptions option = ImageOptionsUtil.getOption(0);

    public GridViewHeadsAdapter(Context context, List<LikeEntity> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    class Holder {

        RoundPhoto img_head;

        ImageView img_v;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // A view without a Holder tag is inflated fresh rather than reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_gr_heads, null);
            holder = new Holder();
            holder.img_head = (RoundPhoto) convertView.findViewById(R.id.img_head_id);

            holder.img_v = (ImageView) convertView.findViewById(R.id.img_v);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Declared final so the click listener below can capture it; because a new listener is set
        // on every call, a recycled cell opens the item it currently shows.
        final LikeEntity item = list.get(position);
        String url = item.getLike_subject_avatar();

        // Both branches set the visibility, so a reused cell does not keep the previous item's
        // marker.
        if (item.isVip()) {
            holder.img_v.setVisibility(View.VISIBLE);
        } else {
            holder.img_v.setVisibility(View.GONE);
        }

        // The avatar is made visible on every bind before its image is requested.
        holder.img_head.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(url, holder.img_head, option);
        holder.img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the Context given to the constructor to start the activity.
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("id", item.getLike_subject_id());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

}
