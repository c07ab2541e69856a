/*
 * Binds a list of FeedEntity records to rows inflated from item_activities_feed, reusing each row
 * through a Holder stored as the view tag. getView chooses the media layout (none, one enlarged
 * image, a grid, or a video cover), renders the content, badges, follow button and counts, then
 * attaches click listeners built by the to* factory methods. Each listener closes over the row's
 * values at bind time. Like and follow results are written back into the shared list before the
 * view refreshes. Video taps share mVideo_url with mHander, so a confirmed mobile-data prompt
 * plays the last tapped URL. setData must receive a LeagueFeedActivity before the options or
 * comment buttons are tapped, since their listeners cast mCls to it.
 */
package com.torverex.qmlm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.DynamicActivity;
import com.torverex.qmlm.activity.GroupBuyDetailActivity;
import com.torverex.qmlm.activity.LeagueFeedActivity;
import com.torverex.qmlm.activity.PhotoActivity;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.Pics;
import com.torverex.qmlm.modelimf.CommentImpl;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.FollowResponse;
import com.torverex.qmlm.response.LikeResonse;
import com.torverex.qmlm.utils.ActivityStartUtils;
import com.torverex.qmlm.utils.ClickableTextViewMentionLinkOnTouchListener;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.PopOfInput;
import com.torverex.qmlm.utils.PopUnionFeedOpt;
import com.torverex.qmlm.utils.TimeLineUtility;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.widget.NoScrollGridView;
import com.torverex.qmlm.widget.RoundPhoto;
import com.torverex.qmlm.widget.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends BaseAdapter so a list view can ask it for the count, the items and the row views. The
 * list passed in is kept as the same reference, so entries changed by the listeners here or by the
 * caller show after notifyDataSetChanged.
 */
public class LeagueFeedAdapter extends BaseAdapter {

    private Context context;
    private List<FeedEntity> list;

    private UserImpl userImpl;
    private CommentImpl commentImpl;

    /**
     * Set by setData; the options and comment listeners cast it to LeagueFeedActivity to reach
     * rootView and setPosition.
     */
    private Activity mCls;
    /**
     * Passed to pop.setPop; the options listener assigns 1 to it before each use.
     */
    private int mLevel;
    /**
     * Last video URL tapped; toVideo stores it before either playing or showing the prompt, so
     * goVideo called from mHander plays that same URL.
     */
    private String mVideo_url;
    /**
     * Created on the first options tap and reused for every row afterward.
     */
    PopUnionFeedOpt pop;
    /**
     * Set through setType; when it is 2, getView hides the top badge for status 1 unless the feed
     * is also marked essence.
     */
    private int type;
    private LayoutInflater inflater;

    public LeagueFeedAdapter(Context context, List<FeedEntity> list) {
        this.context = context;
        this.list = list;
        userImpl = new UserImpl();
        commentImpl = new CommentImpl();
        inflater = LayoutInflater.from(context);

    }

    public void setData(Activity cls, int level) {
        mCls = cls;
        mLevel = level;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow order in the list rather than the feed
        // itself.
        return position;
    }

    /**
     * Two option sets from ImageOptionsUtil: option for avatars, option1 for the single feed image
     * and the video cover.
     */
    private DisplayImageOptions option = ImageOptionsUtil.getOption(0);
    private DisplayImageOptions option1 = ImageOptionsUtil.getOption(100);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled view that has no tag is inflated again, so the cast in the else branch only
        // sees views this method tagged.
        if (convertView == null || convertView.getTag() == null) {
            holder = new Holder();
            convertView =
                    inflater.inflate(R.layout.item_activities_feed, parent,
                            false);
            initView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        FeedEntity item = list.get(position);
        // Recycled rows keep their last visibility, so the badge is reset here and shown again
        // only by the status and essence checks below.
        holder.img_type.setVisibility(View.GONE);

        // getLinkUrl must not return null; its size picks the layout: zero hides both image views,
        // one uses img_feed, more use the grid.
        final List<Pics> pics = item.getLinkUrl();
        if (pics.size() == 0) {
            // 没有图片
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.GONE);
        } else if (pics.size() == 1) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img_feed.getLayoutParams();
            // Integer division happens first: WIDTH 1080 gives 360 * 2 = 720, while WIDTH 1000
            // gives 333 * 2 = 666.
            lp.width = MyApplication.WIDTH / 3 * 2;
            holder.img_feed.setLayoutParams(lp);
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(pics.get(0).getLink_url(), holder.img_feed, option1);
            holder.img_feed.setOnClickListener(toLookBigPhoto(pics.get(0).getLink_url()));
        } else {
            // A fresh grid adapter is built on every bind, carrying the item's original drawing
            // flag along with the pictures.
            final FeedGridAdapter gridAdapter = new FeedGridAdapter(context, pics, item.getOriginal_drawing());
            holder.gr_feed.setVisibility(View.VISIBLE);
            holder.img_feed.setVisibility(View.GONE);
            // Two or four pictures fill a 2-column grid (2x1 or 2x2); three, five or more use 3
            // columns, so five pictures lay out as 3 then 2.
            if (pics.size() == 2 || pics.size() == 4) {
                holder.gr_feed.setNumColumns(2);
            } else {
                holder.gr_feed.setNumColumns(3);
            }
            holder.gr_feed.setAdapter(gridAdapter);
        }

        // 视频显示逻辑
        String content = item.getFeed_content();
        String video_url = item.getVideo_url();
        // A video takes priority over pictures: the grid and single image are hidden even when
        // pics is not empty.
        if (!TextUtils.isEmpty(video_url)) {
            holder.rl_feed_video.setVisibility(View.VISIBLE);
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.GONE);
            // 以视频截帧作为封面图
            String thumUrl = video_url + "?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r";
            LogMgr.e("yufs", "VideoUrl=" + video_url + ",内容：" + content);
            ImageLoader.getInstance().displayImage(thumUrl, holder.img_feed_video, option1);
        } else {
            holder.rl_feed_video.setVisibility(View.GONE);
        }
        // The listener is attached even without a video; rl_feed_video is hidden in that case, so
        // it cannot be tapped.
        holder.rl_feed_video.setOnClickListener(toVideo(video_url));

        holder.txt_name.setText(item.getNick_name());

        if (!TextUtils.isEmpty(content)) {
            holder.txt_content.setVisibility(View.VISIBLE);

            // Feed type, link id and link status must be non-null since equals is called on them
            // directly. Type "1" and type "3" feeds get the linked content; others are parsed by
            // TimeLineUtility for mentions and links.
            if (item.getFeed_type().equals("1")   // 转发
                    && !item.getLink_id().equals("0")   // 转发ID
                    && item.getLink_status().equals("1") // 转发状态
                    ) {
                setContent(item, holder.txt_content);
            } else if ("3".equals(item.getFeed_type())) {
                setContent(item, holder.txt_content);
            } else {
                holder.txt_content.setText(
                        TimeLineUtility
                                .convertNormalStringToSpannableString(
                                        item.getFeed_content(),
                                        TimeLineUtility.TimeLineStatus.FEED));
                holder.txt_content.setOnTouchListener(new ClickableTextViewMentionLinkOnTouchListener(4));
            }
        } else {
            holder.txt_content.setVisibility(View.GONE);
        }

        String create_time = item.getCreate_time();
        // The server time string becomes a timestamp and then display text through TimeUtil.
        long timeStampForCreateTime = TimeUtil.getTimeStamp(create_time);
        final String time = TimeUtil.getActivitiesDate3(timeStampForCreateTime);
        holder.txt_time.setText(time);

        // Only "1" marks the row as liked; getIsLike must not be null.
        if (item.getIsLike().equals("1")) {
            holder.txt_zan.setSelected(true);
        } else {
            holder.txt_zan.setSelected(false);
        }

        // Integer.valueOf throws NumberFormatException if the status string is not numeric.
        int status = Integer.valueOf(item.getStatus());
        switch (status) {
            case 1: {
                if (type == 2) {
                    holder.img_type.setVisibility(View.GONE);
                } else {
                    holder.img_type.setBackgroundResource(R.drawable.img_top);
                    holder.img_type.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                break;
        }
        final String isEssence = item.getIs_essence();
        // Runs after the switch, so essence can override it. With type 2: status 1 and essence "0"
        // leaves the badge hidden, but status 1 and essence "1" shows img_top. Any other status
        // with essence "1" shows img_essence.
        if (status == 1 && isEssence.equals("1")) {
            holder.img_type.setBackgroundResource(R.drawable.img_top);
            holder.img_type.setVisibility(View.VISIBLE);
        } else if (status != 1 && isEssence.equals("1")) {
            holder.img_type.setBackgroundResource(R.drawable.img_essence);
            holder.img_type.setVisibility(View.VISIBLE);
        }


        final String activity_name = item.getActivity_name();
        // The origin line appears only for a non-empty activity name; tapping it opens that
        // activity by the item's link id.
        if (activity_name != null && !TextUtils.isEmpty(activity_name)) {
            holder.li_from.setVisibility(View.VISIBLE);
            holder.txt_from_name.setText(activity_name);
            holder.txt_from_name.setOnClickListener(toActivitiesDetail(item));
        } else {
            holder.li_from.setVisibility(View.GONE);
        }
        // 自己发的动态隐藏关注按钮
        if (item.getUser_id().equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {
            holder.btn_guanzhu.setVisibility(View.GONE);
        } else {
            // A followed author's button is hidden but still marked selected, so its state matches
            // the follow result.
            if (!TextUtils.isEmpty(item.getHasFollowed()) && item.getHasFollowed().equals("1")) {// 已关注
                holder.btn_guanzhu.setVisibility(View.GONE);
                holder.btn_guanzhu.setSelected(true);
            } else {
                holder.btn_guanzhu.setVisibility(View.VISIBLE);
                holder.btn_guanzhu.setSelected(false);
            }
        }
        // Attached even while the button is hidden; the listener updates the selected state from
        // the server reply.
        holder.btn_guanzhu.setOnClickListener(toAtten(holder.btn_guanzhu, item.getUser_id()));

        // The counts are shown as the raw strings from the entity.
        holder.txt_zan.setText(item.getLikeCount());
        holder.txt_msg.setText(item.getCommentCount());

        holder.btn_opt.setOnClickListener(toOpt(item));
        if (item.isVip()) {
            holder.img_v.setVisibility(View.VISIBLE);
        } else {
            holder.img_v.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(item.getAvatar(), holder.img_head, option);

        // Listeners are rebuilt on every bind, so a recycled row never acts on the entity it
        // showed before.
        holder.txt_zan.setOnClickListener(toZan(holder.txt_zan, item.getFeed_id(), item));
        holder.txt_msg.setOnClickListener(toComment(position, item.getFeed_id()));
        holder.img_head.setOnClickListener(toPerInfoActivity(item.getUser_id()));
        holder.li_godetail.setOnClickListener(
                toDetail(item.getFeed_id(),
                        item.getFeed_type(),
                        item.getLink_id(),
                        item.getLink_status()));
        //详情链接
        holder.txt_content.setOnClickListener(toDetail(item.getFeed_id(), item.getFeed_type(), item.getLink_id(), item.getLink_status()));
        return convertView;
    }

    /**
     * Opens ActivitiesDetail with the item's link id, read when the tap happens, under the key
     * "id".
     */
    private View.OnClickListener toActivitiesDetail(final FeedEntity item) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String link_id = item.getLink_id();
                Intent intent = new Intent(context, ActivitiesDetail.class);
                intent.putExtra("id", link_id);
                context.startActivity(intent);

            }
        };
        return listener;
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the adapter. A message with
     * what 0 is handled as consent: it sets the app-wide isAllowedGprs flag, so later taps skip
     * the prompt, and then plays mVideo_url.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    MyApplication.isAllowedGprs = true;
                    goVideo();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Plays at once on Wi-Fi or once mobile-data playback is allowed. Otherwise it adds a Tip,
     * wired to mHander, to the top of the window and shows it. That path casts context to
     * Activity.
     */
    private View.OnClickListener toVideo(final String video_url) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mVideo_url = video_url;
                if (CommonMethods.isWifi(context)) {
                    goVideo();
                } else {
                    if (MyApplication.isAllowedGprs) {
                        //继续播放
                        goVideo();
                    } else {
                        Tip tip = null;
                        if (tip == null) {
                            tip = new Tip(context, mHander);
                            tip.setContent("当前非Wifi状态，确认播放？");
                            CommonMethods.addViewInWindowTop((Activity) context, tip);
                        }
                        tip.show();
                    }
                }
            }
        };
        return listener;
    }

    /**
     * Starts the player with the URL last stored by toVideo.
     */
    private void goVideo() {
        ActivityStartUtils.startVideoPlayer(context,mVideo_url);
    }

    /**
     * Looks up each child once per inflated row; getView then reads them from the Holder instead
     * of searching the view tree.
     */
    private void initView(Holder holder, View v) {
        holder.img_head = (RoundPhoto) v.findViewById(R.id.img_head);
        holder.txt_name = (TextView) v.findViewById(R.id.txt_name);
        holder.btn_guanzhu = (ImageView) v.findViewById(R.id.btn_guanzhu);
        holder.txt_content = (TextView) v.findViewById(R.id.txt_content);
        holder.li_from = (LinearLayout) v.findViewById(R.id.li_from);
        holder.txt_from_name = (TextView) v.findViewById(R.id.txt_from_name);
        holder.txt_from_type = (TextView) v.findViewById(R.id.txt_from_type);
        holder.gr_feed = (NoScrollGridView) v.findViewById(R.id.gr_feed);
        holder.txt_time = (TextView) v.findViewById(R.id.txt_time);
        holder.txt_msg = (TextView) v.findViewById(R.id.txt_msg);
        holder.txt_zan = (TextView) v.findViewById(R.id.txt_zan);
        holder.img_feed = (ImageView) v.findViewById(R.id.img_feed);
        holder.img_type = (ImageView) v.findViewById(R.id.img_type);
        holder.btn_opt = (Button) v.findViewById(R.id.btn_opt);
        holder.li_godetail = (LinearLayout) v.findViewById(R.id.li_godetail);
        holder.img_v = (ImageView) v.findViewById(R.id.img_v);
        holder.rl_feed_video = (RelativeLayout) v.findViewById(R.id.rl_feed_video);
        holder.img_feed_video = (ImageView) v.findViewById(R.id.img_feed_video);


    }

    /**
     * Opens DynamicActivity for the feed, passing its id and the code "1".
     */
    private View.OnClickListener toDetail(final String _id, final String _type, final String _linkId, final String _statues) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DynamicActivity.class);
                intent.putExtra("id", _id);
                intent.putExtra("code", "1");
                context.startActivity(intent);
            }
        };

        return listener;
    }

    /**
     * Shared by all rows; each comment tap replaces its parameters through setData before showing
     * it.
     */
    PopOfInput popInput = null;

    /**
     * The popup is built on the first tap from the activity's root view. Every tap then passes
     * level 1 and the tapped item.
     */
    private View.OnClickListener toOpt(final FeedEntity item) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop == null) {
                    pop = new PopUnionFeedOpt(context, mCls, ((LeagueFeedActivity) mCls).rootView, null);
                }
                mLevel = 1;
                pop.setPop(mLevel, item);
                pop.show();
            }
        };
        return listener;
    }

    /**
     * Opens PhotoActivity with a one-element list, so position 0 is the only valid index.
     */
    private View.OnClickListener toLookBigPhoto(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picUrls = new ArrayList<>();
                picUrls.add(url);
                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putExtra("position", 0);
                intent.putStringArrayListExtra("pics", picUrls);
                context.startActivity(intent);
            }
        };
    }

    /**
     * A user who is not logged in is sent to authentication and no request is made. Otherwise it
     * sends a like request for the object id with like_type "2" and applies the returned state.
     */
    private View.OnClickListener toZan(final TextView txt_zan, final String oId, final FeedEntity _item) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(context);
                    return;
                }
                HashMap<String, String> map = BaseParams.instance.getParams();

                map.put("like_type", "2");
                map.put("like_object_id", oId);
                commentImpl.toLike(map, new OnLoadDataFinished<LikeResonse>() {
                    @Override
                    public void onSucces(LikeResonse t) {
                        // The new count is derived from _item's like count, which must therefore
                        // hold plain integer text, for example "12", which becomes 13 after a
                        // like. An is_like value other than "0" or "1" leaves the count unchanged
                        // but still writes it back.
                        int count = Integer.valueOf(_item.getLikeCount().trim());
                        if (t.getData().getIs_like().equals("1")) {
                            _item.setIsLike("1");
                            txt_zan.setSelected(true);
                            count++;
                        } else if (t.getData().getIs_like().equals("0")) {
                            _item.setIsLike("0");
                            txt_zan.setSelected(false);
                            count--;
                        }
                        _item.setLikeCount(count + "");
                        // Rebinding the row shows the updated count text and like state from the
                        // entity.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String e) {
                        if (!TextUtils.isEmpty(e) && e.equals("5")) {
                            GetAuthToken.getAuth(context);
                        }
                        // On any error the heart is restored from the entity's like state. Error
                        // code "5" also triggers re-authentication.
                        txt_zan.setSelected("1".equals(_item.getIsLike()));
                    }
                });

            }
        };

        return listener;
    }

    /**
     * Requires a login like toZan. It records the tapped position on the activity, then opens the
     * shared input popup with the comment parameters for this feed.
     */
    private View.OnClickListener toComment(final int _position, final String oId) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(context);
                    return;
                }
                if (type == 2) {
                    ((LeagueFeedActivity) mCls).setPosition(_position);
                } else {
                    ((LeagueFeedActivity) mCls).setPosition(_position);
                }
                // comment_type "2" and reply_type "0" mark a top-level comment on the feed whose
                // id is oId.
                HashMap<String, String> map = BaseParams.instance.getParams();

                map.put("comment_type", "2");
                map.put("comment_object_id", oId);
                map.put("reply_type", "0");

                if (popInput == null) {
                    if (type == 2) {
                        popInput = new PopOfInput(context, ((LeagueFeedActivity) mCls).rootView);
                    } else {
                        popInput = new PopOfInput(context, ((LeagueFeedActivity) mCls).rootView);
                    }
                }
                popInput.setData(map);
                popInput.show();
            }
        };

        return listener;
    }

    /**
     * Opens UserInfoActivity for the given user id under the key "id".
     */
    private View.OnClickListener toPerInfoActivity(final String userID) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("id", userID);
                context.startActivity(intent);
            }
        };
        return listener;
    }

    /**
     * Toggles following for the author id when logged in, or else sends the user to
     * authentication. The reply's isFollowed value sets the button state and goes to
     * CommonMethods.setFollowed with the list, so other rows by the same author can be updated.
     * Codes other than "0" and "1" change nothing.
     */
    private View.OnClickListener toAtten(final ImageView btn_opt, final String id) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyApplication._instance.isLogin()) {
                    final HashMap<String, String> params = BaseParams.instance.getParams();
                    params.put("id", id);
                    userImpl.userFollow(params, new OnLoadDataFinished<FollowResponse>() {

                        @Override
                        public void onSucces(FollowResponse t) {
                            String code = t.getData().getIsFollowed();
                            if (code.equals("0")) {
                                btn_opt.setSelected(false);
                                CommonMethods.setFollowed(list, id, code);
                            } else if (code.equals("1")) {
                                // Only a "1" response records the has-followed preference. Unfollowing,
                                // a "0" response, leaves it as it was.
                                MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(true);
                                btn_opt.setSelected(true);
                                CommonMethods.setFollowed(list, id, code);
                            }
                        }

                        @Override
                        public void onError(String e) {
                            // Error code "5" sends the user to authentication again; other errors
                            // leave the button as it was.
                            if (!TextUtils.isEmpty(e) && e.equals("5")) {
                                GetAuthToken.getAuth(context);
                            }
                        }
                    });
                } else {
                    GetAuthToken.getAuth(context);
                    return;
                }
            }
        };

        return listener;
    }

    /**
     * Shows the feed text followed by a link icon and an orange label, and makes only the label
     * clickable, opening the item the feed points to.
     */
    private void setContent(final FeedEntity _item, TextView txt) {
        LogMgr.d("设置活动feed");
        String content = _item.getFeed_content();
        // The image source "str" is only a marker. The ImageGetter below matches this exact string
        // to substitute the link icon, so both literals must stay identical. The feed text is
        // HTML-escaped first, so any tags it contains show as text instead of being parsed.
        String html = TextUtils.htmlEncode(content) + "<img src='" + "str" + "'><font color='#ff8100'>" + "查看详情" + "</font>";

        Html.ImageGetter getter = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                // Only the marker source yields a drawable; any other source gets null, which Html
                // renders as a default placeholder.
                if (source.equals("str")) {
                    drawable = context.getResources().getDrawable(R.drawable.img_lianjie);
                    // Bounds must be set or the drawable draws with zero size; intrinsic size
                    // keeps the icon's own dimensions.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                }
                return drawable;
            }
        };

        CharSequence html2spanned = Html.fromHtml(html, getter, null);

        ClickableSpan click = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                String feed_type = _item.getFeed_type();
                // The click target follows the feed type: "1" opens ActivitiesDetail and "3" opens
                // GroupBuyDetailActivity, both with the link id. Other types do nothing.
                if ("1".equals(feed_type)) {
                    Intent intent = new Intent(context, ActivitiesDetail.class);
                    intent.putExtra("id", _item.getLink_id());
                    context.startActivity(intent);
                } else if ("3".equals(feed_type)) {
                    Intent intent = new Intent(context, GroupBuyDetailActivity.class);
                    intent.putExtra("id", _item.getLink_id());
                    context.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link look with the same orange as the label, without an
                // underline.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff8100"));
                ds.setUnderlineText(false);
            }
        };
        // fromHtml turns the img tag into one replacement character. For content "Hi" the text is
        // "Hi", one image character and the 4-character label, length 7, so the span covers 3 to
        // 7.
        SpannableString ss = new SpannableString(html2spanned);
        // 只让末尾的“查看详情”四个字可点击
        ss.setSpan(click, html2spanned.length() - 4, html2spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt.setText(ss);

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Holds one row's child views, stored as the row's tag so recycled rows skip the lookups in
     * initView.
     */
    class Holder {
        LinearLayout li_godetail;

        RoundPhoto img_head;
        TextView txt_name;
        ImageView btn_guanzhu;
        TextView txt_time;
        TextView txt_content;
        ImageView img_type, img_v;

        LinearLayout li_from;
        TextView txt_from_name;
        TextView txt_from_type;

        NoScrollGridView gr_feed;
        ImageView img_feed;
        TextView txt_zan;
        TextView txt_msg;
        Button btn_opt;

        // 视频显示
        RelativeLayout rl_feed_video;
        ImageView img_feed_video;
    }
}
