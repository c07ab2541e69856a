/*
 * A two-type list adapter for a home feed. Rows with a feed id are drawn as a post: avatar, text,
 * pictures or a video thumbnail, a source link, and like and comment counts. All other rows are
 * drawn as a pair of suggested users. getView picks the type, reuses a holder and calls
 * setFeedData or setUserData, which attach listeners built by the to... factory methods. The
 * options popup is built once in the constructor and is shared by every row, as are _feedId and
 * mItem, which toOpt sets and the share and delete buttons later read. setFragment must be called
 * before any comment or delete tap, because those listeners use the fragment.
 */
package com.torverex.qmlm.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import com.torverex.qmlm.event.OnrefreshEvent;
import com.torverex.qmlm.fragment.ShouyeRecommendFragment;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.Pics;
import com.torverex.qmlm.modelimf.CommentImpl;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.FollowResponse;
import com.torverex.qmlm.response.LikeResonse;
import com.torverex.qmlm.response.RecommentResponse;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * desc:首页推荐列表
 */
public class SuggestAdapter1 extends BaseAdapter {

    /**
     * Built from the constructor's context and used to inflate both row layouts and the options
     * popup.
     */
    private LayoutInflater inflater;
    private Context mContext;
    private List<RecommentResponse> mList;
    /**
     * Request helpers created once per adapter: userImpl sends follow requests, commentImpl sends
     * like requests and feedImpl sends feed deletions.
     */
    private UserImpl userImpl;
    private CommentImpl commentImpl;
    private FeedRequestImpl feedImpl;

    /**
     * VIEW_TYPE is the value getViewTypeCount returns. TYPE_1 and TYPE_2 must stay in the range 0
     * to VIEW_TYPE - 1 so the list can recycle views by type.
     */
    private final int VIEW_TYPE = 2;
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;

    /**
     * The delete row of the options popup. toOpt shows it only for posts by the logged-in user.
     */
    private LinearLayout li_4;
    /**
     * Dereferenced by toComment and todelFeed, so it must be set through setFragment before those
     * buttons are tapped.
     */
    private ShouyeRecommendFragment mFm;
    /**
     * Feed id of the row whose options button was tapped last. The delete and share buttons of the
     * shared popup act on it.
     */
    private String _feedId;
    /**
     * Item of the row whose options button was tapped last. It stays null until the first such
     * tap, and toShare checks for that.
     */
    private RecommentResponse mItem;
    /**
     * The view the options popup is shown against, at its bottom edge.
     */
    private View rootView;
    /**
     * One popup, built in initView and reused for every row. Only its delete row and its stored
     * target change from tap to tap.
     */
    private PopupWindow optPop = null;
    /**
     * Root of the popup content. It animates in when the popup opens, and tapping it dismisses the
     * popup.
     */
    private RelativeLayout parent;
    /**
     * The comment input. It is created on the first comment tap and reused afterwards, with new
     * parameters set each time.
     */
    private PopOfInput pop = null;
    /**
     * Recomputed for each feed row in setFeedData and passed by value to toOpt. Each options
     * listener therefore keeps its own row's value even after later binds overwrite this field.
     */
    private boolean is_self;
    /**
     * option0 is used for avatars and option1 for feed pictures and video thumbnails.
     */
    private DisplayImageOptions option0 = ImageOptionsUtil.getOption(0);
    private DisplayImageOptions option1 = ImageOptionsUtil.getOption(100);

    /**
     * URL of the video tapped last. It is stored before the Wi-Fi check so goVideo can still play
     * it when confirmation arrives later through mHander.
     */
    private String mVideo_url;
    /**
     * toVideo passes this handler to the Tip prompt. A message with what 0 sets the app-wide flag,
     * so later taps on mobile data play without asking, and then plays the stored URL.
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
            }
        }
    };

    /**
     * The list is kept by reference, not copied, so the caller's changes show after
     * notifyDataSetChanged. v becomes the popup anchor, and the popup is built here before any row
     * is shown.
     */
    public SuggestAdapter1(Context context, List<RecommentResponse> list, View v) {
        mContext = context;
        mList = list;
        rootView = v;
        inflater = LayoutInflater.from(context);
        userImpl = new UserImpl();
        commentImpl = new CommentImpl();
        feedImpl = new FeedRequestImpl();
        initView();
    }

    /**
     * Needed before comment and delete taps. toComment reads the fragment's rootView and calls
     * setPosition, and todelFeed calls onRefresh.
     */
    public void setFragment(ShouyeRecommendFragment fm) {
        this.mFm = fm;
    }

    @SuppressLint("InflateParams")
    private void initView() {
        // Four of the layout's rows are hidden, and toOpt later shows li_4 again for the user's
        // own posts. The empty background together with focusable and outside-touchable settings
        // lets a tap outside the popup dismiss it.
        optPop = new PopupWindow(mContext);
        View view = inflater.inflate(R.layout.item_pop_tab__feed, null);
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        LinearLayout li_1 = (LinearLayout) view.findViewById(R.id.li_1);
        LinearLayout li_2 = (LinearLayout) view.findViewById(R.id.li_2);
        LinearLayout li_5 = (LinearLayout) view.findViewById(R.id.li_5);
        li_4 = (LinearLayout) view.findViewById(R.id.li_4);
        li_1.setVisibility(View.GONE);
        li_2.setVisibility(View.GONE);
        li_5.setVisibility(View.GONE);
        li_4.setVisibility(View.GONE);
        optPop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        optPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        optPop.setBackgroundDrawable(new BitmapDrawable());
        optPop.setFocusable(true);
        optPop.setOutsideTouchable(true);
        optPop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_pop_3);
        Button bt2 = (Button) view.findViewById(R.id.item_pop_4);
        // The content root cancels, and the two buttons share or delete whatever _feedId and mItem
        // hold when they are tapped.
        parent.setOnClickListener(cancelDel());
        bt1.setOnClickListener(toShare());
        bt2.setOnClickListener(todelFeed());
        // Every dismiss path, whether by button, outside tap or deletion, restores full window
        // alpha, undoing the 0.5 set in toOpt.
        optPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is requested.
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A non-empty feed id makes a post row. Any other row, whether tag1 is set or not, is a
        // suggested-user row.
        return !TextUtils.isEmpty(mList.get(position).getFeed_id()) ? TYPE_1 : (!TextUtils.isEmpty(mList.get(position)
                .getTag1())) ? TYPE_2 : TYPE_2;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public Object getItem(int position) {
        // Positions double as ids, so an id does not follow an item when the list changes.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only one of the two holders is filled, matching the row type. The other stays null.
        Holder1 holder1 = null;
        Holder2 holder2 = null;
        final int type = getItemViewType(position);
        LogMgr.d("ShouyeRecommendFragment1", "getView():" + position);
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    holder1 = new Holder1();
                    convertView = inflater.inflate(R.layout.item_feed, null);
                    initView(holder1, convertView);
                    convertView.setTag(holder1);
                    break;
                case TYPE_2:
                    holder2 = new Holder2();
                    convertView = inflater.inflate(R.layout.item_suggest_user, null);
                    initView2(holder2, convertView);
                    convertView.setTag(holder2);
                    break;
            }
        } else {
            // The list only hands back a view inflated for the same type, so the tag is the holder
            // class that matches type.
            switch (type) {
                case TYPE_1:
                    holder1 = (Holder1) convertView.getTag();
                    break;
                case TYPE_2:
                    holder2 = (Holder2) convertView.getTag();
                    break;
            }
        }
        // Binding runs for new and recycled views alike. Every view that setFeedData or
        // setUserData changes must be set in each branch, or state from an earlier row shows
        // through.
        switch (type) {
            case TYPE_1:
                RecommentResponse feedItem = mList.get(position);
                setFeedData(holder1, feedItem, position);
                break;
            case TYPE_2:
                setUserData(holder2, position);
                break;

        }

        return convertView;
    }

    /**
     * Looks up each child once per inflated post row. Recycled rows reuse the stored references.
     */
    private void initView(Holder1 holder, View v) {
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
     * Same as above for the suggested-user row, which has two user slots, each with avatar, name,
     * tag, follow button and badge.
     */
    private void initView2(Holder2 holder, View v) {
        holder.img_head1 = (RoundPhoto) v.findViewById(R.id.img_suggest_name1);
        holder.img_head2 = (RoundPhoto) v.findViewById(R.id.img_suggest_name2);
        holder.txt_des1 = (TextView) v.findViewById(R.id.txt_des1);
        holder.txt_des2 = (TextView) v.findViewById(R.id.txt_des2);
        holder.txt_name1 = (TextView) v.findViewById(R.id.txt_name1);
        holder.txt_name2 = (TextView) v.findViewById(R.id.txt_name2);
        holder.btn_guanzhu1 = (ImageView) v.findViewById(R.id.btn_guanzhu1);
        holder.btn_guanzhu2 = (ImageView) v.findViewById(R.id.btn_guanzhu2);
        holder.img_v1 = (ImageView) v.findViewById(R.id.img_v1);
        holder.img_v2 = (ImageView) v.findViewById(R.id.img_v2);
    }

    /**
     * getLinkUrl must not be null. One picture shows as a single image two-thirds of the screen
     * wide. Because the division comes first, a width of 1000 gives 333 * 2 = 666. No picture
     * hides both views. Two or more pictures go to a grid with a new FeedGridAdapter on each bind.
     */
    private void setFeedData(Holder1 holder, RecommentResponse item, int position) {
        List<Pics> pics = item.getLinkUrl();
        if (pics.size() == 1) {
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img_feed.getLayoutParams();
            lp.width = MyApplication.WIDTH / 3 * 2;
            holder.img_feed.setLayoutParams(lp);
            ImageLoader.getInstance().displayImage(pics.get(0).getLink_url(), holder.img_feed, option1);
            holder.img_feed.setOnClickListener(toLookBigPhoto(pics.get(0).getLink_url(), item.getOriginal_drawing()));
        } else if (pics.size() == 0) {
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.GONE);
        } else {
            FeedGridAdapter gridAdapter = new FeedGridAdapter(mContext, pics, item.getOriginal_drawing());
            holder.gr_feed.setVisibility(View.VISIBLE);
            holder.img_feed.setVisibility(View.GONE);
            // Two and four pictures fill two columns (1x2 and 2x2). Any other count uses three, so
            // 3 gives one row and 5 gives a row of three and a row of two.
            if (pics.size() == 2 || pics.size() == 4) {
                holder.gr_feed.setNumColumns(2);
            } else {
                holder.gr_feed.setNumColumns(3);
            }
            holder.gr_feed.setAdapter(gridAdapter);
        }

        String content = item.getFeed_content();
        String video_url = item.getVideo_url();


        // A video hides both picture views whatever the picture count, so it takes priority over
        // pictures.
        if (!TextUtils.isEmpty(video_url)) {

            holder.rl_feed_video.setVisibility(View.VISIBLE);
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.GONE);

            // The thumbnail is requested from the video URL itself, with a fixed query suffix
            // appended.
            String thumUrl = video_url + "?vframe/jpg/offset/1/imageMogr2/thumbnail/!" + "150x150r";
            LogMgr.e("yufs", "VideoUrl=" + video_url + ",内容：" + content);
            ImageLoader.getInstance().displayImage(thumUrl, holder.img_feed_video, option1);
        } else {
            holder.rl_feed_video.setVisibility(View.GONE);
        }
        // Set even when there is no video. In that case the container is hidden, so the listener
        // with an empty URL cannot be reached.
        holder.rl_feed_video.setOnClickListener(toVideo(video_url));

        // getUser_id must not be null. No follow button is shown on the user's own post. On
        // others' posts it is hidden when hasFollowed is "1" and shown unselected otherwise.
        if (item.getUser_id().equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {
            is_self = true;
            holder.btn_guanzhu.setVisibility(View.GONE);
        } else {
            is_self = false;
            if (!TextUtils.isEmpty(item.getHasFollowed()) && item.getHasFollowed().equals("1")) {
                holder.btn_guanzhu.setVisibility(View.GONE);
                holder.btn_guanzhu.setSelected(true);
            } else {
                holder.btn_guanzhu.setVisibility(View.VISIBLE);
                holder.btn_guanzhu.setSelected(false);
            }
        }
        if (!TextUtils.isEmpty(content)) {
            holder.txt_content.setVisibility(View.VISIBLE);
            // When content is present, feed type, link id and link status must not be null,
            // because equals is called on them. Type "1" with a live link, or type "3", gets the
            // appended link text. Other posts get mention and link spans.
            if ((item.getFeed_type().equals("1") && !item.getLink_id().equals("0") && item.getLink_status().equals("1"))) {
                setContent(item, holder.txt_content);
            } else if ("3".equals(item.getFeed_type())) {//拼购分享的内容
                setContent(item, holder.txt_content);
            } else {
                holder.txt_content.setText(TimeLineUtility.convertNormalStringToSpannableString(item.getFeed_content(),
                        TimeLineUtility.TimeLineStatus.FEED));
                holder.txt_content.setOnTouchListener(new ClickableTextViewMentionLinkOnTouchListener());
            }
        } else {
            holder.txt_content.setVisibility(View.GONE);
        }
        String activity_name = item.getActivity_name();
        String link_status = item.getLink_status();

        // Status "1" shows the organisation name if there is one. Otherwise a non-empty activity
        // name links to the activity page. Failing both, the organisation name is used again.
        if ("1".equals(link_status)) {
            String orgName = item.getOrg_name();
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
            String orgName = item.getOrg_name();
            if (TextUtils.isEmpty(orgName)) {
                holder.li_from.setVisibility(View.GONE);
            } else {
                holder.li_from.setVisibility(View.VISIBLE);
                holder.txt_from_name.setText(orgName);
                holder.txt_from_name.setOnClickListener(toFeedFrom(item.getOrg_code()));
            }
        }
        // getIsLike must not be null. The selected state is the like icon's only indicator of
        // being liked.
        if (item.getIsLike().equals("1")) {
            holder.txt_zan.setSelected(true);
        } else {
            holder.txt_zan.setSelected(false);
        }
        holder.txt_name.setText(item.getNick_name());
        // The create time string is parsed to a Date and converted to milliseconds before
        // formatting.
        Long l = StringUtils.toDate(item.getCreate_time()).getTime();
        String time = TimeUtil.getActivitiesDate3(l);
        holder.txt_time.setText(time);

        if (item.isVip()) {
            holder.img_v.setVisibility(View.VISIBLE);
        } else {
            holder.img_v.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(item.getAvatar(), holder.img_head, option0);
        // Listeners are reattached on every bind, so a recycled row never keeps the ids of the row
        // it showed before.
        holder.txt_msg.setOnClickListener(toComment(position, item.getFeed_id()));
        // The like count is written as text.
        holder.txt_zan.setText(item.getLikeCount());
        holder.txt_msg.setText(item.getCommentCount());
        // The follow button and the avatar both act on the author's user id.
        holder.btn_guanzhu.setOnClickListener(toAtten(holder.btn_guanzhu, item.getUser_id()));
        holder.img_head.setOnClickListener(toPerInfoActivity(item.getUser_id()));
        holder.txt_zan.setOnClickListener(toZan(holder.txt_zan, item.getFeed_id(), item));
        holder.li_godetail.setOnClickListener(toDetail(item.getFeed_id()));
        holder.txt_content.setOnClickListener(toDetail(item.getFeed_id()));
        // is_self is passed as evaluated for this row, and the options listener keeps that value.
        holder.btn_opt.setOnClickListener(toOpt(item.getFeed_id(), position, is_self, item));


        // A tstatus of "1" shows img_type. Any other value, including null, hides it.
        if ("1".equals(item.getTstatus())) {
            holder.img_type.setVisibility(View.VISIBLE);
        } else {
            holder.img_type.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the activity page with the post's link id as "id". Only rows whose source line shows
     * an activity name use this listener.
     */
    private View.OnClickListener toActivitiesDetail(final RecommentResponse item) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String link_id = item.getLink_id();
                Intent intent = new Intent(mContext, ActivitiesDetail.class);
                intent.putExtra("id", link_id);
                mContext.startActivity(intent);
            }
        };
    }

    /**
     * On Wi-Fi, or once mobile playback has been allowed, the video plays at once. Otherwise a new
     * Tip is added above the activity's content on each such tap. The Tip gets mHander, whose
     * message 0 triggers playback.
     */
    private View.OnClickListener toVideo(final String video_url) {


        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mVideo_url = video_url;
                if (CommonMethods.isWifi(mContext)) {
                    goVideo();
                } else {


                    if (MyApplication.isAllowedGprs) {

                        goVideo();
                    } else {
                        Tip tip = null;
                        if (tip == null) {

                            tip = new Tip(mContext, mHander);
                            tip.setContent("当前非Wifi状态，确认播放？");
                            CommonMethods.addViewInWindowTop((Activity) mContext, tip);

                        }
                        tip.show();
                    }
                }

            }
        };
    }

    /**
     * Plays mVideo_url, the URL stored by the latest video tap, not one captured per row.
     */
    private void goVideo() {
        ActivityStartUtils.startVideoPlayer(mContext, mVideo_url);
    }

    /**
     * Both follow buttons start unselected on every bind. Only a follow response in toAtten
     * selects them, and a later rebind clears that again.
     */
    private void setUserData(Holder2 holder, int position) {
        holder.btn_guanzhu1.setSelected(false);
        holder.btn_guanzhu2.setSelected(false);
        RecommentResponse item = mList.get(position);
        holder.txt_name1.setText(item.getNick_name1());
        String tag1 = item.getTag1();
        // An empty tag is written as "" so a recycled row does not keep the previous tag. Slot two
        // below does the same.
        if (!TextUtils.isEmpty(tag1)) {
            holder.txt_des1.setText(tag1);
        } else {
            holder.txt_des1.setText("");
        }
        if (item.isVip1()) {
            holder.img_v1.setVisibility(View.VISIBLE);
        } else {
            holder.img_v1.setVisibility(View.GONE);
        }
        // Each slot's follow button and avatar are tied to that slot's own user id.
        holder.btn_guanzhu1.setOnClickListener(toAtten(holder.btn_guanzhu1, item.getUser_id1()));
        holder.img_head1.setOnClickListener(toPerInfoActivity(item.getUser_id1()));
        ImageLoader.getInstance().displayImage(item.getAvatar1(), holder.img_head1, option0);
        holder.txt_name2.setText(item.getNick_name2());
        String tag2 = item.getTag2();
        if (!TextUtils.isEmpty(tag2)) {
            holder.txt_des2.setText(tag2);
        } else {
            holder.txt_des2.setText("");
        }
        LogMgr.d("isVip: " + item.getIsVip1() + "----" + item.getIsVip2());
        if (item.isVip2()) {
            holder.img_v2.setVisibility(View.VISIBLE);
        } else {
            holder.img_v2.setVisibility(View.GONE);
        }
        holder.btn_guanzhu2.setOnClickListener(toAtten(holder.btn_guanzhu2, item.getUser_id2()));
        holder.img_head2.setOnClickListener(toPerInfoActivity(item.getUser_id2()));
        ImageLoader.getInstance().displayImage(item.getAvatar2(), holder.img_head2, option0);
    }

    /**
     * Opens the organisation page, passing the organisation code as "id".
     */
    private View.OnClickListener toFeedFrom(final String _id) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UnionMainActivity.class);
                intent.putExtra("id", _id);
                mContext.startActivity(intent);
            }
        };
    }

    /**
     * Opens the post detail page with the feed id and a fixed "code" extra of "1".
     */
    private View.OnClickListener toDetail(final String _id) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DynamicActivity.class);
                intent.putExtra("id", _id);
                intent.putExtra("code", "1");
                mContext.startActivity(intent);
            }
        };
    }

    /**
     * When logged in, the row position is stored on the fragment and the comment input opens with
     * the comment type, the feed id and the reply type. Logged-out users go to the login flow
     * instead.
     */
    private View.OnClickListener toComment(final int _position, final String oId) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (MyApplication.getInstance().isLogin()) {
                    mFm.setPosition(_position);
                    HashMap<String, String> map = BaseParams.instance.getParams();
                    map.put("comment_type", "2");
                    map.put("comment_object_id", oId);
                    map.put("reply_type", "0");
                    // The input is created once against the fragment's rootView. setData replaces
                    // its parameters on each open, so one popup serves every row.
                    if (pop == null) {
                        pop = new PopOfInput(mContext, mFm.rootView);
                    }
                    pop.setData(map);
                    pop.show();
                } else {
                    GetAuthToken.getAuth(mContext);
                }
            }
        };
    }

    /**
     * The follow request goes to the server, and the response's isFollowed decides the new state.
     * "0" unselects, while "1" selects and records that the user has followed someone. Any other
     * code leaves the button as it was.
     */
    private View.OnClickListener toAtten(final ImageView btn_atten, final String id) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyApplication._instance.isLogin()) {
                    LogMgr.d("点击关注");
                    HashMap<String, String> params = BaseParams.instance.getParams();
                    params.put("id", id);
                    userImpl.userFollow(params, new OnLoadDataFinished<FollowResponse>() {

                        @Override
                        public void onSucces(FollowResponse t) {
                            String code = t.getData().getIsFollowed();
                            if (code.equals("0")) {

                                btn_atten.setSelected(false);
                                // notifyData changes hasFollowed on every row with this user id,
                                // so other posts by the same author update too.
                                notifyData(id, "0");
                            } else if (code.equals("1")) {
                                MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(true);
                                btn_atten.setSelected(true);
                                notifyData(id, "1");
                            }
                            LogMgr.d("刷新关注");
                            // 刷新列表
                            OnrefreshEvent event = new OnrefreshEvent();
                            event.success = "true";
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onError(String e) {
                            // Error code "5" sends the user to the login flow. Other errors are
                            // ignored here.
                            if (!TextUtils.isEmpty(e) && e.equals("5")) {
                                GetAuthToken.getAuth(mContext);
                            }
                        }
                    });
                } else {

                    GetAuthToken.getAuth(mContext);
                }
            }
        };
    }

    /**
     * Sends a like request for the feed. The response's is_like, not the current icon state,
     * decides the direction of the count change.
     */
    private View.OnClickListener toZan(final TextView txt_zan, final String oId, final RecommentResponse _item) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyApplication.getInstance().isLogin()) {
                    HashMap<String, String> map = BaseParams.instance.getParams();
                    map.put("like_type", "2");
                    map.put("like_object_id", oId);
                    commentImpl.toLike(map, new OnLoadDataFinished<LikeResonse>() {

                        @Override
                        public void onSucces(LikeResonse t) {
                            // The new count comes from the item, so its like count must hold a
                            // plain integer. For example, "12" becomes 13 on a like and 11 on an
                            // unlike.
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
                            // For is_like values other than "0" and "1" the count is written back
                            // unchanged. notifyDataSetChanged then redraws the row from the
                            // updated item.
                            _item.setLikeCount(count + "");
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String e) {
                            // On any error the like button is put back to the item's liked state.
                            // Error "5" leads to the same login flow as being logged out.
                            txt_zan.setSelected("1".equals(_item.getIsLike()));
                            if (!TextUtils.isEmpty(e) && e.equals("5")) {
                                GetAuthToken.getAuth(mContext);
                            }
                        }
                    });
                } else {

                    GetAuthToken.getAuth(mContext);
                }
            }
        };
    }

    /**
     * Opens the profile page for the given user id. Avatars in both row types use this listener.
     */
    private View.OnClickListener toPerInfoActivity(final String userID) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                intent.putExtra("id", userID);
                mContext.startActivity(intent);
            }
        };
    }

    /**
     * The photo viewer gets a one-element list starting at index 0, so only the single displayed
     * picture can be browsed.
     */
    private View.OnClickListener toLookBigPhoto(final String url, final String original_drawing) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> picUrls = new ArrayList<>();
                picUrls.add(url);
                Intent intent = new Intent(mContext, PhotoActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("original_drawing", original_drawing);
                intent.putStringArrayListExtra("pics", picUrls);
                mContext.startActivity(intent);
            }
        };
    }

    /**
     * When logged in, this stores the row's feed id and item for the shared popup, shows the
     * delete row only for the user's own posts, dims the window to half alpha, then slides the
     * popup in at the bottom of rootView.
     */
    private View.OnClickListener toOpt(final String id, int position, final boolean _isself, final RecommentResponse _item) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(mContext);
                } else {
                    _feedId = id;
                    mItem = _item;
                    if (_isself) {
                        li_4.setVisibility(View.VISIBLE);
                    } else {
                        li_4.setVisibility(View.GONE);
                    }
                    backgroundAlpha((float) 0.5);
                    parent.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.activity_translate_in));
                    optPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
            }
        };
    }

    /**
     * Dismissing runs the onDismiss listener, which restores window alpha. The animation is
     * cleared so the next show starts fresh.
     */
    private View.OnClickListener cancelDel() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                optPop.dismiss();
                parent.clearAnimation();
            }
        };
    }

    /**
     * mContext must be a MainActivity. Alpha runs from 0.0 (fully transparent) to 1.0 (opaque).
     * toOpt passes 0.5 and onDismiss passes 1.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((MainActivity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        ((MainActivity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Deletes the feed stored by the last options tap. The popup closes, the fragment reloads and
     * a toast confirms only when the server returns "0". Any other success value leaves the popup
     * open.
     */
    private View.OnClickListener todelFeed() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyApplication.getInstance().isLogin()) {
                    HashMap<String, String> map = BaseParams.instance.getParams();
                    map.put("feedId", _feedId);
                    feedImpl.delFeed(map, new OnLoadDataFinished<String>() {

                        @Override
                        public void onSucces(String t) {
                            if (t.equals("0")) {
                                LogMgr.d("feed删除成功");
                                optPop.dismiss();
                                mFm.onRefresh();
                                ToastMgr.showShort(mContext, "删除成功");
                            }
                        }

                        @Override
                        public void onError(String e) {
                            // Error "5" goes to the login flow. Every other error only shows a
                            // failure toast and leaves the popup open.
                            if (!TextUtils.isEmpty(e) && e.equals("5")) {
                                GetAuthToken.getAuth(mContext);
                            } else {
                                ToastMgr.showShort(mContext, "删除失败");
                            }
                        }
                    });
                } else {
                    GetAuthToken.getAuth(mContext);
                }
            }
        };
    }

    private View.OnClickListener toShare() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mItem is null until an options button has been tapped, so the share fails with a
                // toast.
                if (mItem == null) {
                    ToastMgr.showShort(mContext, "分享失败");
                } else {

                    optPop.dismiss();
                    parent.clearAnimation();
                    String strContent = mItem.getFeed_content();
                    if (strContent != null && strContent.length() > 28) {
                        strContent.substring(0, 28);
                    }
                    // The share description is the full feed content, or fixed text when the
                    // content is empty.
                    String feed_content = mItem.getFeed_content();
                    if (TextUtils.isEmpty(feed_content)) {
                        feed_content = "戳我看详情";
                    }

                    // The title embeds the author's nickname. The link is a fixed page address
                    // with the stored feed id appended.
                    String title = "快来围观" + mItem.getNick_name() + "的一条动态";

                    UMWeb web = new UMWeb("http://share.example/online/webapp/feed/feedDetail?id=" + _feedId);
                    // The author's avatar URL serves as the share thumbnail.
                    UMImage image = new UMImage(mContext, mItem.getAvatar());

                    web.setTitle(title);//标题
                    web.setThumb(image);  //缩略图
                    web.setDescription(feed_content);//描述

                    // The share board lists five platforms, and its result, error and cancel
                    // callbacks go to shareListener.
                    new ShareAction((Activity) mContext).withMedia(web)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                            .setCallback(shareListener)
                            .open();
                }

            }
        };
    }

    /**
     * Each outcome except start shows a toast, and an error adds the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mContext, "成功了", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mContext, "取消了", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * 刷新
     */
    private void notifyData(String _id, String _state) {
        // Matches on the post author's user id, so every row by that author gets the new follow
        // state before the list redraws.
        for (int i = 0; i < mList.size(); i++) {
            String oId = mList.get(i).getUser_id();
            if (!TextUtils.isEmpty(oId) && oId.equals(_id)) {
                mList.get(i).setHasFollowed(_state);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a link icon and link text to the post's escaped content, then makes the last four
     * characters clickable.
     */
    private void setContent(final RecommentResponse _item, TextView txt) {
        LogMgr.d("设置活动feed");
        String content = _item.getFeed_content();

        // The feed content is HTML-escaped before Html.fromHtml, so any markup inside it shows as
        // text. The img source "str" is only a key for the ImageGetter below, not a URL.
        String html = TextUtils.htmlEncode(content) + "<img src='str'>" + "<font color='blue'>查看详情</font>";
        CharSequence charSequence = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                // Only the "str" source gets a drawable, sized to its intrinsic bounds. Any other
                // source gets null.
                if (source.equals("str")) {
                    drawable = mContext.getResources().getDrawable(R.drawable.img_lianjie);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                return drawable;
            }
        }, null);
        ClickableSpan clickable = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // Type "1" opens the activity page and type "3" opens the group-buy page, both
                // with the link id. Any other type does nothing on tap.
                String feed_type = _item.getFeed_type();
                if ("1".equals(feed_type)) {
                    Intent intent = new Intent(mContext, ActivitiesDetail.class);
                    intent.putExtra("id", _item.getLink_id());
                    mContext.startActivity(intent);
                } else if ("3".equals(feed_type)) {
                    Intent intent = new Intent(mContext, GroupBuyDetailActivity.class);
                    intent.putExtra("id", _item.getLink_id());
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn in a fixed orange, without underline.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#ff8100"));
                ds.setUnderlineText(false);
            }
        };
        SpannableString ss = new SpannableString(charSequence);
        // The appended link text is four characters long and ends the converted text, so the span
        // covers just that text. Changing the text means changing this length.
        ss.setSpan(clickable, charSequence.length() - 4, charSequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Holds a post row's child views so lookups run once per inflated view. The row's view tag
     * points to it.
     */
    class Holder1 {
        RoundPhoto img_head;
        TextView txt_name;
        ImageView img_v;
        ImageView btn_guanzhu;
        TextView txt_time;
        TextView txt_content;
        TextView txt_from_name;
        TextView txt_from_type;
        LinearLayout li_from;
        NoScrollGridView gr_feed;
        TextView txt_zan;
        TextView txt_msg;
        ImageView img_feed;
        RelativeLayout rl_feed_video;
        ImageView img_feed_video;
        LinearLayout li_godetail;
        Button btn_opt;
        ImageView img_type;
    }

    /**
     * Holds two user slots with parallel fields, one set for the first suggested user and one for
     * the second.
     */
    class Holder2 {
        RoundPhoto img_head1;
        TextView txt_name1;
        TextView txt_des1;
        ImageView btn_guanzhu1;

        RoundPhoto img_head2;
        TextView txt_name2;
        TextView txt_des2;
        ImageView btn_guanzhu2;
        ImageView img_v1, img_v2;
    }

}
