/*
 * Binds a list of message entities into rows of one shared layout and chooses how to fill each row
 * from the entity's message type. Comment messages (types 101 and 104) and like messages (type
 * 100, handled in the default branch) show the sender, the time and a preview block with the
 * related feed or comment. Type 212 hides that block and renders the message text through
 * TimeLineUtility instead. Rows are recycled through a Holder kept in the view tag, so a recycled
 * row keeps whatever text and visibility an earlier bind left on views that the current branch
 * does not touch. Tapping the avatar opens the sender's profile when logged in, or the login
 * screen otherwise.
 */
package com.torverex.qmlm.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.torverex.qmlm.activity.DynamicActivity;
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
import com.torverex.qmlm.utils.TimeLineUtility;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.widget.RoundPhoto;

import java.util.List;

public class CommentMsgAdapter extends BaseAdapter {
    /**
     * The adapter keeps the caller's list reference and reads it again on every bind.
     */
    private List<MsgEntity> list;
    private Context context;
    private LayoutInflater inflater;
    private final String TAG = "CommentMsgAdapter";

    /**
     * Avatar display options used by the comment and like branches; the 212 branch loads avatars
     * with the library defaults.
     */
    private DisplayImageOptions option = ImageOptionsUtil.getOption(0);


    public CommentMsgAdapter(Context context, List<MsgEntity> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty here, but getItem and getView still index the list directly.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order and are not tied to an entity.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder holder = null;
        final MsgEntity item = list.get(position);
        String message_type = item.getMessage_type();

        // Reuse the holder only when the recycled view carries one; otherwise inflate a fresh row
        // and cache its child lookups in the tag.
        if (view != null && view.getTag() != null) {
            holder = (Holder) view.getTag();
        } else {
            holder = new Holder();
            view = inflater.inflate(R.layout.item_comment_msg, null);
            findView(holder, view);
            view.setTag(holder);
        }
        if ("101".equals(message_type) || "104".equals(message_type)) {
            holder.li_item.setVisibility(View.VISIBLE);
            //评论的消息
            holder.txt_name.setText(item.getFrom_nick_name());
            // create_time is a decimal string of seconds, and multiplying by 1000 gives
            // milliseconds, e.g. "1500000000" becomes 1500000000000; a non-numeric value makes
            // parseLong throw NumberFormatException.
            holder.txt_time.setText(TimeUtil.formatTimeString(Long.parseLong(item.getCreate_time()) * 1000));
            if (item.isVip())
                holder.img_v.setVisibility(View.VISIBLE);
            else
                holder.img_v.setVisibility(View.GONE);
            item.getStatus();
            ImageLoader.getInstance().displayImage(item.getFrom_avatar(), holder.img_head, option);
            // The comment entity and its reply_type are dereferenced without checks, so both must
            // be non-null for these message types.
            CommentEntity comment = item.getComment();
            String commentType = comment.getComment_type();
            String replyType = comment.getReply_type();// 0 是直接评论， 回复评论是1

            if (replyType.equals("0")) {//直接评论
                FeedEntity feed = item.getFeed();// 直接评论了动态
                // With no feed, the content line shows the fixed deleted notice and all three
                // preview views are hidden.
                if (feed == null) {
                    holder.txt_content.setText("该动态已删除");
                    holder.img_item_log.setVisibility(View.GONE);
                    holder.txt_item_name.setVisibility(View.GONE);
                    holder.txt_item_des.setVisibility(View.GONE);
                } else {
                    holder.txt_content.setText(comment.getComment_content());
                    holder.txt_item_name.setVisibility(View.VISIBLE);
                    holder.txt_item_des.setVisibility(View.VISIBLE);
                    List<Pics> pics = feed.getLinkUrl();
                    // Only the first picture is used as the thumbnail, and an empty list hides the
                    // image view; the list itself must be non-null.
                    if (pics.size() == 0) {
                        holder.img_item_log.setVisibility(View.GONE);
                    } else {
                        holder.img_item_log.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(pics.get(0).getLink_url(), holder.img_item_log);
                    }
                    holder.txt_item_name.setText(feed.getNick_name());
                    holder.txt_item_des.setText(feed.getFeed_content());
                }

            } else if (replyType.equals("1")) {
                // Replies are rendered only for comment_type 2 or 3; any other type leaves the
                // content and preview views as an earlier bind set them.
                if (commentType.equals("2") || commentType.equals("3")) {
                    FeedEntity feed = item.getFeed();
                    if (feed == null) {
                        holder.txt_content.setText("该动态已删除");
                        holder.img_item_log.setVisibility(View.GONE);
                        holder.txt_item_name.setVisibility(View.GONE);
                        holder.txt_item_des.setVisibility(View.GONE);
                    } else {
                        String reply_user = comment.getReply_user().getNick_name();
                        String text = "回复" + reply_user + ":" + comment.getComment_content();
                        // The span runs from index 2, just past the two-character prefix, up to
                        // the first colon, so only the nickname is coloured: for reply_user "Ann"
                        // and content "hi", the colon sits at 5 and characters 2 to 4 are
                        // coloured; a colon inside the nickname ends the colour early.
                        int i = text.indexOf(":");
                        SpannableStringBuilder style = new SpannableStringBuilder(text);
                        style.setSpan(new
                                        ForegroundColorSpan(context.getResources().getColor(R.color.main_color)),
                                2, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.txt_content.setText(style);
                        feed.getLinkUrl();
                        // For a reply, the thumbnail and the feed description are hidden, and the
                        // name line carries the original comment instead.
                        holder.img_item_log.setVisibility(View.GONE);

                        holder.txt_item_name.setVisibility(View.VISIBLE);
                        holder.txt_item_name.setText(feed.getNick_name());
                        holder.txt_item_des.setVisibility(View.GONE);
                        //原评论

                        CommentEntity oComent = item.getObject_comment();
                        // Replaces the name set just above with "author:original text", taken from
                        // object_comment, which must be non-null.
                        holder.txt_item_name.setText(feed.getNick_name() + ":" + oComent.getComment_content());

                    }

                }

            }

            // The listener is set after every comment-row path, so each comment row gets a profile
            // link for this sender.
            holder.img_head.setOnClickListener(goUserInfo(item.getFrom_id()));
        } else if ("212".equals(message_type)) {
            //站内信
            holder.li_item.setVisibility(View.GONE);
            // The preview block was hidden just above, so only the sender, the time and the
            // message text show for this type.
            holder.txt_name.setText(item.getFrom_nick_name());
            holder.txt_time.setText(TimeUtil.formatTimeString(Long.parseLong(item.getCreate_time()) * 1000));
            ImageLoader.getInstance().displayImage(item.getFrom_avatar(), holder.img_head);
            holder.img_head.setOnClickListener(goUserInfo(item.getFrom_id()));

            // The raw message text becomes a spannable through TimeLineUtility in FEED mode; what
            // markup it recognises is decided by that utility.
            holder.txt_content.setText(TimeLineUtility.convertNormalStringToSpannableString(item.getMessage_content(),
                    TimeLineUtility.TimeLineStatus.FEED
            ));
            if (item.isVip())
                holder.img_v.setVisibility(View.VISIBLE);
            else
                holder.img_v.setVisibility(View.GONE);

        } else {
            // Every type other than 101, 104 and 212 lands here and shows the preview block, but
            // only type 100 fills its content.
            holder.li_item.setVisibility(View.VISIBLE);
            final MsgEntity itemLike = list.get(position);
            Log.d(TAG, "adapter " + itemLike.getFrom_nick_name());
            holder.txt_name.setText(itemLike.getFrom_nick_name());
            holder.txt_time.setText(TimeUtil.formatTimeString(Long.parseLong(itemLike.getCreate_time()) * 1000));

            // Unlike the constant-first checks above, this calls equals on the type itself, so it
            // must be non-null here.
            if (itemLike.getMessage_type().equals("100")) {// 点赞消息

                final FeedEntity feed = itemLike.getFeed();
                if (feed == null) {
                    // These views stay hidden for a deleted feed until a later bind makes them
                    // visible again.
                    holder.img_item_log.setVisibility(View.GONE);
                    holder.txt_item_name.setVisibility(View.GONE);
                    holder.txt_item_des.setVisibility(View.GONE);
                    holder.txt_content.setText("该动态已删除");

                } else {
                    // like and its like_type must be non-null; only like_type 2 (feed) and 3
                    // (comment) fill the row, and other values leave the preview as an earlier
                    // bind set it.
                    GoodEntity like = item.getLike();
                    if (like.getLike_type().equals("2")) {//点赞动态


                        List<Pics> pics = feed.getLinkUrl();

                        if (pics.size() == 0) {
                            holder.img_item_log.setVisibility(View.GONE);
                        } else {
                            holder.img_item_log.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(pics.get(0).getLink_url(),
                                    holder.img_item_log);
                        }
                        holder.txt_item_des.setVisibility(View.VISIBLE);
                        holder.txt_item_name.setVisibility(View.VISIBLE);

                        LogMgr.d(TAG, "动态内容：" + feed.getFeed_content());

                        holder.txt_item_name.setText(feed.getNick_name());

                        holder.txt_item_des.setText(feed.getFeed_content());

                        holder.txt_content.setText("赞了你的动态");

                    } else if (like.getLike_type().equals("3")) {//点赞评论
                        CommentEntity comment = itemLike.getComment();

                        holder.img_item_log.setVisibility(View.GONE);
                        holder.txt_item_des.setVisibility(View.GONE);
                        holder.txt_item_name.setVisibility(View.VISIBLE);

                        // The preview line pairs the user name stored in shared preferences with
                        // the liked comment's text, e.g. "Ann: nice"; the comment must be
                        // non-null.
                        String name = MyApplication.getInstance().sharedPreferencesFactory.getUserName();
                        String content = comment.getComment_content();
                        holder.txt_item_name.setText(name + ": " + content);
                        holder.txt_content.setText("赞了你的评论");

                    }


                }

            }
            // The VIP badge is set on every bind, so a recycled row never keeps an earlier
            // sender's badge.
            if (item.isVip())
                holder.img_v.setVisibility(View.VISIBLE);
            else
                holder.img_v.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(item.getFrom_avatar(), holder.img_head, option);
            holder.img_head.setOnClickListener(goUserInfo(itemLike.getFrom_id()));
        }

        return view;
    }

    /**
     * Looks up the nine child views once for each inflated row; an id missing from
     * item_comment_msg leaves that holder field null.
     */
    private void findView(Holder holder, View view) {
        holder.img_head = (RoundPhoto) view.findViewById(R.id.img_head_comment_msg);
        holder.txt_name = (TextView) view.findViewById(R.id.txt_name_comment_msg);
        holder.txt_time = (TextView) view.findViewById(R.id.txt_time_comment_msg);
        holder.txt_content = (TextView) view.findViewById(R.id.txt_content_comment_msg);
        holder.img_item_log = (ImageView) view.findViewById(R.id.img_content_item_msg);
        holder.txt_item_name = (TextView) view.findViewById(R.id.txt_item_name_msg);
        holder.txt_item_des = (TextView) view.findViewById(R.id.txt_item_des_msg);
        holder.li_item = (LinearLayout) view.findViewById(R.id.li_item);
        holder.img_v = (ImageView) view.findViewById(R.id.img_v);
    }

    /**
     * Opens DynamicActivity for one feed and passes its id under the "feedId" extra.
     */
    private void toDynamicDetail(String feed_id) {
        Intent intent = new Intent(context, DynamicActivity.class);
        intent.putExtra("feedId", feed_id);
        context.startActivity(intent);
    }

    /**
     * Caches the row's child views, so recycled rows skip findViewById.
     */
    class Holder {
        LinearLayout li_item;
        RoundPhoto img_head;
        ImageView img_item_log;
        ImageView img_v;
        TextView
                txt_name,
                txt_time,
                txt_content,
                txt_item_name,
                txt_item_des;
    }

    /**
     * Each listener captures one user id; the login check runs at click time, so a login after
     * binding takes effect without a rebind.
     */
    private View.OnClickListener goUserInfo(final String id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.getInstance().isLogin()) {
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("id", id);
                    context.startActivity(intent);
                } else
                    goLoginIntent();
            }
        };
    }

    /**
     * Starts the login screen with no extras.
     */
    private void goLoginIntent() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);

    }


}
