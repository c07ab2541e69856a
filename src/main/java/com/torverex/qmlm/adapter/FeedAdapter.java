/*
 * Binds a list of feed entries to recycled row views, showing pictures or a video thumbnail, text
 * content, source label, like and comment counts, and wiring each row's taps to other screens or
 * server calls. getView fills a cached Holder per row and attaches fresh click listeners that
 * capture that row's item and position. One options popup is built in the constructor and shared
 * by all rows; toOpt stores the chosen feed in fields that the later share and delete handlers
 * read, so those only work after a row's options button was tapped. setFragment must be called
 * before detail, comment or delete taps, which all use the fragment.
 */
package com.torverex.qmlm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.DynamicActivity;
import com.torverex.qmlm.activity.GroupBuyDetailActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.PhotoActivity;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.fragment.ShouyeAttentionFragment;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.Pics;
import com.torverex.qmlm.modelimf.CommentImpl;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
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
import com.torverex.qmlm.utils.StringUtils;
import com.torverex.qmlm.utils.TimeLineUtility;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.NoScrollGridView;
import com.torverex.qmlm.widget.RoundPhoto;
import com.torverex.qmlm.widget.Tip;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FeedAdapter extends BaseAdapter {

    private final String TAG = "FeedAdapter";
    private LayoutInflater inflater;
    /**
     * Read directly by every row; getCount treats a null list as empty, but getItem and getView
     * index it without a check.
     */
    private List<FeedEntity> list;
    private Context context;
    /**
     * Set only through setFragment; toDetail, toComment and the delete handler dereference it, so
     * it must be set before rows are tapped.
     */
    private ShouyeAttentionFragment mFm;

    /**
     * A single popup shared by every row, built once by initView(); it shows whichever feed toOpt
     * last recorded.
     */
    private PopupWindow optPop = null;
    /**
     * Written by toOpt and read by the share and delete handlers, so it always names the feed
     * whose options were opened last.
     */
    private String _feedId;
    private View rootView;
    private int _position;

    /**
     * option0 is used for avatars; option1 for feed pictures and video thumbnails.
     */
    private DisplayImageOptions option0 = ImageOptionsUtil.getOption(0);
    private DisplayImageOptions option1 = ImageOptionsUtil.getOption(100);
    /**
     * Recomputed for each row bound in getView and passed by value into that row's toOpt listener,
     * so the field itself only holds the last bound row's value.
     */
    private boolean is_self;
    /**
     * Root of the popup layout; toOpt animates it in, and cancel and share clear that animation.
     */
    private RelativeLayout parent;

    /**
     * Handed to the Tip built in toVideo; a message with what 0 sets the app-wide flag allowing
     * mobile data and then plays mVideo_url, so later non-Wi-Fi taps play without asking.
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
                case 1:
                    break;
            }
        }
    };
    private UserImpl userImpl;
    private CommentImpl commentImpl;
    private FeedRequestImpl feedImpl;
    /**
     * Last video URL tapped; goVideo reads it, including when the Tip's confirmation arrives later
     * through the handler.
     */
    private String mVideo_url;

    /**
     * The view argument is the anchor for the options popup in toOpt; inflater must be set before
     * initView() because the popup layout is inflated there.
     */
    public FeedAdapter(Context context, List<FeedEntity> list, View view) {
        this.context = context;
        this.list = list;
        this.rootView = view;
        inflater = LayoutInflater.from(context);
        this.userImpl = new UserImpl();
        this.commentImpl = new CommentImpl();
        this.feedImpl = new FeedRequestImpl();
        initView();
    }

    public void setFragment(ShouyeAttentionFragment fm) {
        this.mFm = fm;
    }

    class Holder {
        ImageView btn_guanzhu, img_feed, img_v, img_feed_video;
        TextView txt_content, txt_name, txt_time, txt_msg, txt_zan, txt_from_name, txt_from_type;
        RoundPhoto img_head;
        LinearLayout li_godetail, li_from;
        NoScrollGridView gr_feed;
        Button btn_opt;
        RelativeLayout rl_feed_video;
        ImageView img_type;
    }

    /**
     * Comment input popup, created on the first comment tap and reused afterwards with new
     * parameters for each feed.
     */
    PopOfInput pop = null;

    /**
     * Builds the shared options popup: three rows are hidden for good, li_4 starts hidden and is
     * toggled per feed in toOpt, bt1 shares and bt2 deletes.
     */
    private void initView() {
        this.optPop = new PopupWindow(context);
        View view = inflater.inflate(R.layout.item_pop_tab__feed, null);
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        LinearLayout li_1 = (LinearLayout) view.findViewById(R.id.li_1);
        LinearLayout li_2 = (LinearLayout) view.findViewById(R.id.li_2);
        LinearLayout li_5 = (LinearLayout) view.findViewById(R.id.li_5);
        li_4 = (LinearLayout) view.findViewById(R.id.li_4);
        //屏蔽部分item
        li_1.setVisibility(View.GONE);
        li_2.setVisibility(View.GONE);
        li_5.setVisibility(View.GONE);
        li_4.setVisibility(View.GONE);
        this.optPop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.optPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty drawable background is set so that, together with outside-touchable, touches
        // outside the popup dismiss it.
        this.optPop.setBackgroundDrawable(new BitmapDrawable());
        this.optPop.setFocusable(true);
        this.optPop.setOutsideTouchable(true);
        this.optPop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view
                .findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_pop_3);
        Button bt2 = (Button) view.findViewById(R.id.item_pop_4);
        // This local refers to the same layout view as the parent field; tapping the popup's
        // backdrop cancels without acting.
        parent.setOnClickListener(cancelDel());
        bt1.setOnClickListener(toShare());
        bt2.setOnClickListener(todelFeed());
        // Undoes the 0.5 dimming that toOpt applies, whichever way the popup closes.
        this.optPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }


    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself is used as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    /**
     * Reuses a view only when it carries a Holder tag; every call rebinds all fields and
     * listeners, since a recycled view still holds the previous row's state.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Holder holder;
        if (view != null && view.getTag() != null) {
            holder = (Holder) view.getTag();
        } else {
            holder = new Holder();
            view = inflater.inflate(R.layout.item_feed, parent, false);
            initView(holder, view);
            view.setTag(holder);
        }
        // The follow button is hidden on every row, although its listener is still attached below.
        holder.btn_guanzhu.setVisibility(View.GONE);
        final FeedEntity item = list.get(position);
        final String video_url = item.getVideo_url();


        //单张图片布局
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img_feed
                .getLayoutParams();
        // Integer division happens first: a WIDTH of 1000 gives 333 * 2 = 666, and 1080 gives 360
        // * 2 = 720.
        lp.width = MyApplication.WIDTH / 3 * 2;
        holder.img_feed.setLayoutParams(lp);
        // 是否为自己的动态
        is_self = item.getUser_id().equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId());

        List<Pics> pics = item.getLinkUrl();
        // The picture count picks the layout: one picture shows a single large image that opens
        // the full viewer, none hides both, and more use the grid; the list must not be null.
        if (pics.size() == 1) {
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(
                    pics.get(0).getLink_url(), holder.img_feed, option1);
            holder.img_feed.setOnClickListener(toLookBigPhoto(pics.get(0)
                    .getLink_url(), item.getOriginal_drawing()));
        } else if (pics.size() == 0) {
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.GONE);
        } else {
            // A new grid adapter is built on every bind; 2 or 4 pictures use two columns (2x1,
            // 2x2), any other count uses three, so 5 pictures fill two rows of three.
            FeedGridAdapter gridAdapter = new FeedGridAdapter(context,
                    pics, item.getOriginal_drawing());
            holder.gr_feed.setVisibility(View.VISIBLE);
            holder.img_feed.setVisibility(View.GONE);
            if (pics.size() == 2 || pics.size() == 4) {
                holder.gr_feed.setNumColumns(2);
            } else {
                holder.gr_feed.setNumColumns(3);
            }
            holder.gr_feed.setAdapter(gridAdapter);
        }

        String content = item.getFeed_content();
        // 动态视频 添加视频播放
        if (!TextUtils.isEmpty(video_url)) {
            holder.rl_feed_video.setVisibility(View.VISIBLE);
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.GONE);

            String thumUrl = video_url + "?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r";
            LogMgr.e("dev", "VideoUrl=" + video_url + ",内容：" + content);
            ImageLoader.getInstance().displayImage(thumUrl, holder.img_feed_video, option1);
        } else {
            holder.rl_feed_video.setVisibility(View.GONE);
        }
        //解析内容
        if (!TextUtils.isEmpty(content)) {
            holder.txt_content.setVisibility(View.VISIBLE);
            if (item.getFeed_type().equals("1") && !item.getLink_id().equals("0") && item.getLink_status().equals("1")) {
                //通联动态的内容是链接  link_id 为 0 ，则不解析成链接
                setContent(item, holder.txt_content);
            } else if ("3".equals(item.getFeed_type())) {

                setContent(item, holder.txt_content);

            } else {
                //显示内容
                holder.txt_content.setText(TimeLineUtility.convertNormalStringToSpannableString(item
                        .getFeed_content(), TimeLineUtility.TimeLineStatus.FEED));
                ClickableTextViewMentionLinkOnTouchListener touchListener = new ClickableTextViewMentionLinkOnTouchListener();
                // Topic taps are accepted but do nothing.
                touchListener.setOnTopicClickListener(new ClickableTextViewMentionLinkOnTouchListener.OnTopicClickListener() {
                    @Override
                    public void onClick(String tag) {

                    }
                });
                holder.txt_content.setOnTouchListener(touchListener);

            }
        } else {
            holder.txt_content.setVisibility(View.GONE);
        }
        String activity_name = item.getActivity_name();
        String link_status = item.getLink_status();
        // The source label follows link_status: "1" shows only the organisation; otherwise an
        // activity name wins and links to the activity detail; failing that the organisation is
        // shown. For example status "0", no activity name and org name "X" shows X linking to the
        // organisation page by its code.
        if ("1".equals(link_status)) {
            final String orgName = item.getOrg_name();
            //判断是否为官方动态
            if (TextUtils.isEmpty(orgName)) {
                holder.li_from.setVisibility(View.GONE);
            } else {
                holder.li_from.setVisibility(View.VISIBLE);
                holder.txt_from_name.setText(orgName);
                holder.txt_from_name.setOnClickListener(toFeedFrom(item.getOrg_code()));
            }
        } else if (!TextUtils.isEmpty(activity_name)) {
            holder.li_from.setVisibility(View.VISIBLE);
            holder.txt_from_name.setText(activity_name);
            holder.txt_from_name.setOnClickListener(toActivitiesDetail(item));
        } else {
            holder.li_from.setVisibility(View.GONE);
            final String orgName = item.getOrg_name();
            //判断是否为官方动态
            if (TextUtils.isEmpty(orgName)) {
                holder.li_from.setVisibility(View.GONE);
            } else {
                holder.li_from.setVisibility(View.VISIBLE);
                holder.txt_from_name.setText(orgName);
                holder.txt_from_name.setOnClickListener(toFeedFrom(item.getOrg_code()));
            }
        }
        if (item.getIsLike().equals("1")) {
            holder.txt_zan.setSelected(true);
        } else {
            holder.txt_zan.setSelected(false);
        }

        holder.txt_name.setText(item.getNick_name());
        // The creation time string is turned into a Date and then milliseconds for the display
        // formatter.
        Date date = StringUtils.toDate(item.getCreate_time());
        Long d = date.getTime();
        String time = TimeUtil.getActivitiesDate3(d);
        holder.txt_time.setText(time);
        LogMgr.d(TAG, "avatar " + item.getAvatar());
        if (item.isVip()) {
            holder.img_v.setVisibility(View.VISIBLE);
        } else {
            holder.img_v.setVisibility(View.GONE);
        }
        MyApplication.getInstance().imageLoader.displayImage(
                item.getAvatar(), holder.img_head, option0);

        // Each listener captures this row's position, id and item, which is why they are
        // reattached on every bind.
        holder.txt_msg.setOnClickListener(toComment(position, item.getFeed_id()));

        // Counts are kept as strings and shown as-is; the like handler writes the updated count
        // back into the item.
        holder.txt_zan.setText(item.getLikeCount());
        holder.txt_msg.setText(item.getCommentCount());

        holder.btn_guanzhu.setOnClickListener(toAtten(holder.btn_guanzhu,
                item.getUser_id()));
        holder.img_head.setOnClickListener(toPerInfoActivity(item.getUser_id()));
        holder.txt_zan.setOnClickListener(toZan(holder.txt_zan,
                item.getFeed_id(), item));
        holder.li_godetail.setOnClickListener(toDetail(position,
                item.getFeed_id()));
        holder.btn_opt.setOnClickListener(toOpt(item.getFeed_id(), position,
                is_self, item));
        holder.txt_content.setOnClickListener(toDetail(position, item
                .getFeed_id()));

        // Attached even when the URL is empty; the video area is hidden in that case, so it cannot
        // be tapped.
        holder.rl_feed_video.setOnClickListener(toVideo(video_url));

        // A tstatus of "1" shows the type badge; any other value or null hides it.
        String tstatus = item.getTstatus();
        if ("1".equals(tstatus)) {
            holder.img_type.setVisibility(View.VISIBLE);
        } else {
            holder.img_type.setVisibility(View.GONE);
        }


        return view;
    }

    /**
     * Opens the activity detail screen, passing the feed's link id as "id".
     */
    private View.OnClickListener toActivitiesDetail(final FeedEntity item) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String link_id = item.getLink_id();
                Intent intent = new Intent(context, ActivitiesDetail.class);
                intent.putExtra("id", link_id);
                context.startActivity(intent);

            }
        };
    }


    /**
     * On Wi-Fi, or once mobile data was allowed, plays at once; otherwise adds a confirmation Tip
     * on top of the window, which needs the context to be an Activity. The URL is saved first so a
     * later confirmation plays the right video.
     */
    private View.OnClickListener toVideo(final String video_url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVideo_url = video_url;
                boolean wifi = CommonMethods.isWifi(context);
                if (wifi) {
                    goVideo();
                } else {
                    if (MyApplication.isAllowedGprs) {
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
    }

    /**
     * Depends on mVideo_url already being set by toVideo.
     */
    private void goVideo() {
        ActivityStartUtils.startVideoPlayer(context, mVideo_url);

    }

    private void initView(Holder holder, View v) {
        holder.img_type = (ImageView) v.findViewById(R.id.img_type);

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
        holder.li_godetail = (LinearLayout) v.findViewById(R.id.li_godetail);
        holder.btn_opt = (Button) v.findViewById(R.id.btn_opt);
        holder.img_v = (ImageView) v.findViewById(R.id.img_v);
        holder.rl_feed_video = (RelativeLayout) v.findViewById(R.id.rl_feed_video);
        holder.img_feed_video = (ImageView) v.findViewById(R.id.img_feed_video);
    }

    /**
     * Opens the organisation page, passing the org code as "id".
     */
    private View.OnClickListener toFeedFrom(final String _id) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UnionMainActivity.class);
                intent.putExtra("id", _id);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Records the position in the fragment before opening the detail screen with code "1".
     */
    private View.OnClickListener toDetail(final int position, final String _id) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFm.setPosition(position);
                Intent intent = new Intent(context, DynamicActivity.class);
                intent.putExtra("id", _id);
                intent.putExtra("code", "1");
                context.startActivity(intent);
            }
        };
    }

    /**
     * Not logged in starts the login flow; otherwise comment type "2" and reply type "0" are set
     * on the feed id, and the shared input popup, anchored on the fragment's root view, is given
     * the new parameters and shown.
     */
    private View.OnClickListener toComment(final int _position, final String oId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(context);
                } else {
                    mFm.setPosition(_position);
                    // 评论
                    HashMap<String, String> map = BaseParams.instance.getParams();
                    map.put("comment_type", "2");
                    map.put("comment_object_id", oId);
                    map.put("reply_type", "0");
                    if (pop == null) {
                        pop = new PopOfInput(context, mFm.rootView);
                    }
                    pop.setData(map);
                    pop.show();
                }

            }
        };
    }

    /**
     * Sends a follow request; the reply's isFollowed "1" selects the button and records that the
     * user follows someone, "0" deselects it, and error "5" starts the login flow.
     */
    private View.OnClickListener toAtten(final ImageView btn_opt, final String id) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication._instance.isLogin()) {
                    // 关注
                    HashMap<String, String> params = BaseParams.instance.getParams();
                    params.put("id", id);
                    userImpl.userFollow(params, new OnLoadDataFinished<FollowResponse>() {
                        @Override
                        public void onSucces(FollowResponse t) {
                            String code = t.getData().getIsFollowed();
                            if (code.equals("0")) {
                                btn_opt.setSelected(false);
                            } else if (code.equals("1")) {
                                MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(true);
                                btn_opt.setSelected(true);
                            }
                        }

                        @Override
                        public void onError(String e) {
                            if (!TextUtils.isEmpty(e) && e.equals("5")) {
                                GetAuthToken.getAuth(context);
                            }
                        }
                    });
                } else {
                    GetAuthToken.getAuth(context);
                }

            }
        };
    }

    /**
     * Sends a like toggle with like type "2"; on success the server's is_like decides the item's
     * new liked state and count, then the whole list is rebound.
     */
    private View.OnClickListener toZan(final TextView txt_zan, final String oId, final FeedEntity _item) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (MyApplication.getInstance().isLogin()) {
                    // 赞
                    HashMap<String, String> map = BaseParams.instance
                            .getParams();
                    map.put("like_type", "2");
                    map.put("like_object_id", oId);
                    commentImpl.toLike(map, new OnLoadDataFinished<LikeResonse>() {
                        @Override
                        public void onSucces(LikeResonse t) {
                            // The new count is worked out from the item's like count, so it must
                            // be a plain integer. For example, "12" with is_like "1" gives 13. Any
                            // other is_like value leaves the count unchanged but still writes it
                            // back.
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
                            _item.setLikeCount("" + count);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String e) {
                            if (!TextUtils.isEmpty(e) && e.equals("5")) {
                                GetAuthToken.getAuth(context);
                            }
                            // On any error the heart is put back to the item's liked state.
                            // Error "5" also starts the login flow.
                            txt_zan.setSelected("1".equals(_item.getIsLike()));
                        }
                    });
                } else {
                    GetAuthToken.getAuth(context);
                }
            }
        };
    }

    /**
     * Opens the poster's profile, passing the user id as "id".
     */
    private View.OnClickListener toPerInfoActivity(final String userID) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        UserInfoActivity.class);
                intent.putExtra("id", userID);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Opens the photo viewer on a one-element list at position 0, with the original-drawing flag
     * passed through.
     */
    private View.OnClickListener toLookBigPhoto(final String url, final String original_drawing) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ArrayList<String> picUrls = new ArrayList<String>();
                picUrls.add(url);
                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("original_drawing", original_drawing);
                intent.putStringArrayListExtra("pics", picUrls);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Not logged in starts the login flow; otherwise records the feed id, position and item for
     * the popup's share and delete buttons, shows the owner-only row only for the user's own feed,
     * dims the window and slides the popup in at the bottom of rootView.
     */
    private View.OnClickListener toOpt(final String id, final int position, final boolean _isself, final FeedEntity _item) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(context);
                } else {
                    _feedId = id;
                    _position = position;
                    mItem = _item;
                    if (_isself) {
                        li_4.setVisibility(View.VISIBLE);
                    } else {
                        li_4.setVisibility(View.GONE);
                    }
                    // 设置背景颜色变暗
                    backgroundAlpha(0.5f);
                    parent.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
                    optPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
            }
        };
    }

    /**
     * 设置窗口背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Casts the context to MainActivity, so the adapter may only be used inside that activity;
        // 1 restores full opacity, 0.5 dims.
        WindowManager.LayoutParams lp = ((MainActivity) context).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        ((MainActivity) context).getWindow().setAttributes(lp);
    }

    /**
     * Popup row shown only when the selected feed belongs to the current user.
     */
    private LinearLayout li_4;
    /**
     * Item chosen in toOpt; share refuses with a failure toast while it is still null.
     */
    private FeedEntity mItem;

    /**
     * Tapping the backdrop closes the popup and stops its entry animation.
     */
    private View.OnClickListener cancelDel() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optPop.dismiss();
                parent.clearAnimation();
            }
        };
    }

    /**
     * Deletes the feed last chosen in toOpt. Only a reply of "0" closes the popup, refreshes the
     * fragment and shows success; other replies change nothing. Error "5" starts login, any other
     * error shows a failure toast.
     */
    private View.OnClickListener todelFeed() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.getInstance().isLogin()) {
                    HashMap<String, String> map = BaseParams.instance
                            .getParams();
                    map.put("feedId", _feedId);
                    feedImpl.delFeed(map,
                            new OnLoadDataFinished<String>() {
                                @Override
                                public void onSucces(String t) {
                                    if (t.equals("0")) {
                                        LogMgr.d("feed删除成功");
                                        optPop.dismiss();
                                        mFm.onRefresh();
                                        ToastMgr.showShort(context, "删除成功");
                                    }
                                }

                                @Override
                                public void onError(String e) {
                                    if (!TextUtils.isEmpty(e)
                                            && e.equals("5")) {
                                        GetAuthToken.getAuth(context);
                                    } else {
                                        ToastMgr.showShort(context, "删除失败");
                                    }
                                }
                            });
                } else {
                    GetAuthToken.getAuth(context);
                }

            }
        };
    }

    /**
     * Closes the popup, then shares a web page for the chosen feed: the description is the first
     * 28 characters of the content (a 40-character post keeps 28), or a fixed prompt when empty;
     * the avatar is the thumbnail and the nickname goes in the title.
     */
    private View.OnClickListener toShare() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItem == null) {
                    ToastMgr.showShort(context, "分享失败");
                    return;
                }
                optPop.dismiss();
                parent.clearAnimation();

                String strContent = mItem.getFeed_content();
                String subContext = strContent;
                if (strContent.length() > 28) {
                    subContext = strContent.substring(0, 28);
                }
                if (TextUtils.isEmpty(subContext)) {
                    subContext = "戳我看详情";
                }
                mItem.getVideo_url();

                UMWeb web = new UMWeb("http://admin.share.example/online/webapp/feed/feedDetail?id=" + _feedId);
                UMImage image = new UMImage(context, mItem.getAvatar());
                web.setTitle("快来围观" + mItem.getNick_name() + "的一条动态");
                web.setThumb(image);
                web.setDescription(subContext);
                // Offers five share targets and reports the outcome through shareListener; the
                // context must be an Activity.
                new ShareAction((Activity) context).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                        .setCallback(shareListener).open();
            }
        };
    }

    /**
     * Builds the text of a linked feed: escaped content, a link icon, then a four-character label
     * made clickable to open the linked activity (type "1") or group-buy (type "3") detail.
     */
    private void setContent(final FeedEntity _item, TextView txt) {
        LogMgr.d("设置活动feed");
        String content = _item.getFeed_content();
        // Feed content is HTML-escaped, so any markup in it is shown as text, not rendered. The
        // img source "str" is only a key matched in the ImageGetter below; it is not fetched.
        String html = TextUtils.htmlEncode(content) + "<img src='str'><font color='blue'>查看详情</font>";
        Spanned spanned = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Only the "str" source gets the link icon, sized to its intrinsic bounds; any
                // other source yields null.
                Drawable drawable = null;
                if (source.equals("str")) {
                    drawable = context.getResources().getDrawable(R.drawable.img_lianjie);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                            .getIntrinsicHeight());
                }
                return drawable;
            }
        }, null);
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String feed_type = _item.getFeed_type();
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
                super.updateDrawState(ds);
                // Draws the label in orange without underline, overriding the default link style
                // set by super.
                ds.setColor(Color.parseColor("#ff8100"));
                ds.setUnderlineText(false);
            }
        };
        SpannableString ss = new SpannableString(spanned);
        // The span covers the last four characters, which match the label appended to the html
        // string; changing that label's length means changing the 4.
        ss.setSpan(span, spanned.length() - 4, spanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt.setText(ss);
        // Without a link movement method the clickable span would not receive taps.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wraps a plain click listener as a span coloured with the main colour; since super is not
     * called, no underline is applied.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.main_color));
        }
    }

    /**
     * Shows a toast for success, failure (with the error message) or cancel; the start callback
     * does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "成功了", Toast.LENGTH_SHORT).
                    show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, "取消了", Toast.LENGTH_SHORT).
                    show();
        }
    };

    /**
     * Shows a short toast whenever a view using it is tapped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(context, "点击成功....", Toast.LENGTH_SHORT).show();
        }
    };
}
