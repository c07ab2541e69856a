/*
 * Binds like notifications (MsgEntity) into item_comment_msg rows, caching each row's views in a
 * Holder stored as the view tag so recycled rows skip findViewById. getView fills the sender name,
 * time, VIP badge and avatar for every row. It fills the content area only for message type "100":
 * if the feed is gone it shows a deleted-post note, otherwise like type "2" shows the liked post
 * and "3" shows the liked comment. Tapping the avatar opens UserInfoActivity when logged in, or
 * LoginActivity when not.
 */
package com.torverex.qmlm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.model.CommentEntity;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.GoodEntity;
import com.torverex.qmlm.model.MsgEntity;
import com.torverex.qmlm.model.Pics;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.List;

/**
 * 点赞信息适配器
 */
public class LikeMsgAdapter extends BaseAdapter {
    private final String TAG = "LikeMsgAdapter";
    /**
     * Built once per adapter and shared by all rows; it is used only for the sender avatar, while
     * content pictures load with the loader's default options.
     */
    private DisplayImageOptions option = ImageOptionsUtil.getOption(0);
    private Context context;
    /**
     * The caller's list is stored as given; getCount treats null as empty, but getItem and getView
     * need a non-null list with a valid position.
     */
    private List<MsgEntity> list;
    private LayoutInflater inflater;

    public LikeMsgAdapter(Context context, List<MsgEntity> list) {
        super();
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reporting zero rows for a null list keeps the ListView from ever calling getView or
        // getItem.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        // A recycled view that carries no Holder tag is handled like a missing view, so the cast
        // below only ever sees a Holder.
        if (convertView == null || convertView.getTag() == null) {
            holder = new Holder();
            // With a null parent the root's XML layout params are not applied, which is why
            // InflateParams is suppressed.
            convertView = inflater.inflate(R.layout.item_comment_msg, null);
            findView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        MsgEntity en = list.get(position);

        Log.d(TAG, "adapter " + en.getFrom_nick_name());
        holder.txt_name.setText(en.getFrom_nick_name());
        // create_time is a decimal count of seconds turned into milliseconds, e.g. "1500000000"
        // becomes 1500000000000; a null or non-numeric value makes Long.parseLong throw.
        holder.txt_time.setText(TimeUtil.formatTimeString(Long.parseLong(en.getCreate_time()) * 1000));

        // 点赞信息，type:100
        if (en.getMessage_type().equals("100")) {
            FeedEntity feed = en.getFeed();
            // A like message whose feed is null hides the picture, name and description views and
            // only shows the deleted-post text.
            if (feed == null) {
                holder.img_item_log.setVisibility(View.GONE);
                holder.txt_item_name.setVisibility(View.GONE);
                holder.txt_item_des.setVisibility(View.GONE);
                holder.txt_content.setText("该动态已删除");
            } else {
                // When a feed exists the like entity must be non-null, and its type picks the
                // layout; types other than "2" and "3" set no content here.
                GoodEntity like = en.getLike();
                holder.txt_item_name.setVisibility(View.VISIBLE);
                // 点赞动态，like_type:2
                if (like.getLike_type().equals("2")) {
                    List<Pics> pics = feed.getLinkUrl();
                    // The feed's picture list must be non-null; an empty list hides the picture,
                    // otherwise only the first picture is shown.
                    if (pics.size() == 0) {
                        holder.img_item_log.setVisibility(View.GONE);
                    } else {
                        holder.img_item_log.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(pics.get(0).getLink_url(),
                                holder.img_item_log);
                    }
                    // 点赞内容显示
                    holder.txt_item_des.setVisibility(View.VISIBLE);
                    LogMgr.d(TAG, "动态内容：" + feed.getFeed_content());

                    holder.txt_item_name.setText(feed.getNick_name());
                    holder.txt_item_des.setText(feed.getFeed_content());
                    holder.txt_content.setText("赞了你的动态");
                } else if (like.getLike_type().equals("3")) {
                    // 点赞评论，like_type:3，内容在comment的信息里面
                    CommentEntity comment = en.getComment();

                    // Comment likes show no picture or description, only one line of name and
                    // content, e.g. name "Lee" and content "nice" give "Lee: nice".
                    holder.img_item_log.setVisibility(View.GONE);
                    holder.txt_item_des.setVisibility(View.GONE);

                    // 评论名称不是评论子实体的内容，而是当前用户的名，
                    String name = MyApplication.getInstance().sharedPreferencesFactory.getUserName();

                    String content = comment.getComment_content();
                    holder.txt_item_name.setText(name + ": " + content);
                    holder.txt_content.setText("赞了你的评论");
                }
            }
        }

        // The badge is set both ways so a recycled row never keeps the previous sender's VIP mark.
        if (en.isVip()) {
            holder.img_v.setVisibility(View.VISIBLE);
        } else {
            holder.img_v.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(en.getFrom_avatar(), holder.img_head, option);
        // Each bind sets a new listener, replacing the one left on a recycled view, so a tap
        // always uses the sender currently shown.
        holder.img_head.setOnClickListener(goUserInfo(en.getFrom_id()));
        return convertView;
    }

    private void findView(Holder holder, View v) {
        holder.img_head = (RoundPhoto) v.findViewById(R.id.img_head_comment_msg);
        holder.txt_name = (TextView) v.findViewById(R.id.txt_name_comment_msg);
        holder.txt_time = (TextView) v.findViewById(R.id.txt_time_comment_msg);
        holder.txt_content = (TextView) v.findViewById(R.id.txt_content_comment_msg);

        holder.img_item_log = (ImageView) v.findViewById(R.id.img_content_item_msg);
        holder.txt_item_name = (TextView) v.findViewById(R.id.txt_item_name_msg);
        holder.txt_item_des = (TextView) v.findViewById(R.id.txt_item_des_msg);
        holder.li_item = (LinearLayout) v.findViewById(R.id.li_item);

        holder.img_v = (ImageView) v.findViewById(R.id.img_v);
    }

    /**
     * Login state is read when the avatar is tapped, not when the row is bound, so logging in
     * later takes effect without a rebind.
     */
    private View.OnClickListener goUserInfo(final String id) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (MyApplication.getInstance().isLogin()) {// 如果已经登陆
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                } else {
                    // No user id is passed to the login screen, so the tapped profile is not
                    // opened after login.
                    goLoginIntent();
                }
            }
        };
    }

    private void goLoginIntent() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    class Holder {
        RoundPhoto img_head;// 头像
        ImageView img_item_log, img_v;// 内容图标，vip标识
        TextView txt_name, txt_time, txt_content, txt_item_name, txt_item_des;
        LinearLayout li_item;
    }
}
