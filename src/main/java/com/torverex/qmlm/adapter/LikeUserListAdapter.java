/*
 * Lists the users who liked something (LikeEntity) in item_fans rows, caching views in a Holder
 * kept as the view tag. Each row shows the liker's name, avatar and VIP badge, and always hides
 * the layout's follow button. Tapping the avatar opens UserInfoActivity for that user with no
 * login check.
 */
package com.torverex.qmlm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.model.LikeEntity;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.List;

public class LikeUserListAdapter extends BaseAdapter {

    private List<LikeEntity> list;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Fetched once in the constructor with argument 0 and reused for every avatar.
     */
    private DisplayImageOptions option;

    public LikeUserListAdapter(Context context, List<LikeEntity> list) {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        option = ImageOptionsUtil.getOption(0);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not called; getItem still needs a non-null
        // list.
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

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Views without a Holder tag are re-inflated, so the cast on the else branch always gets a
        // Holder.
        if (convertView == null || convertView.getTag() == null) {
            holder = new Holder();
            // A null parent means the root's XML layout params are ignored, hence the
            // InflateParams suppression.
            convertView = inflater.inflate(R.layout.item_fans, null);
            holder.img_head = (RoundPhoto) convertView.findViewById(R.id.img_fans_head);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_fans_name);
            holder.btn_guanzhu = (Button) convertView.findViewById(R.id.btn_is_atten);
            holder.img_v = (ImageView) convertView.findViewById(R.id.img_v);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        LikeEntity en = list.get(position);

        // item_fans is shared with a follow list; this screen never follows from here, so the
        // button is hidden on every bind.
        holder.btn_guanzhu.setVisibility(View.GONE);
        holder.txt_name.setText(en.getLike_subject_name());
        // Both branches are needed so recycled rows drop a previous VIP badge.
        if (en.isVip()) {
            holder.img_v.setVisibility(View.VISIBLE);
        } else {
            holder.img_v.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(en.getLike_subject_avatar(), holder.img_head, option);
        // The listener is replaced on each bind, so it always carries the like_subject_id of the
        // row now shown.
        holder.img_head.setOnClickListener(toPerInfoActivity(en.getLike_subject_id()));
        return convertView;
    }

    /**
     * 点击进入个人信息
     */
    private View.OnClickListener toPerInfoActivity(final String userID) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the id under the key "id", the same key the other adapters use for
                // UserInfoActivity.
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("id", userID);
                context.startActivity(intent);
            }
        };
    }

    class Holder {
        Button btn_guanzhu;
        TextView txt_name;
        RoundPhoto img_head;// 头像
        ImageView img_v;// vip标识
    }
}
