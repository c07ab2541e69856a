/*
 * Renders a feed list for a union screen, where each row shows the author's avatar, name, text,
 * one picture, a picture grid or a video thumbnail, the time, like and comment counts, and a
 * follow button. getView binds a recycled row through a Holder and then attaches click listeners
 * from the to* factory methods, each capturing that row's data. Like and follow requests go
 * through CommentImpl and UserImpl, and their callbacks update the FeedEntity objects in the
 * shared list and the tapped views. setData must be called with a FeedForUnionActivity before the
 * options or comment buttons are tapped, because those listeners cast mCls to it. Video playback
 * on mobile data waits for a confirmation Tip built with mHander.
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
import android.text.Html.ImageGetter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.torverex.qmlm.activity.FeedForUnionActivity;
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
import com.torverex.qmlm.utils.PopUnionAllFeedOpt;
import com.torverex.qmlm.utils.TimeLineUtility;
import com.torverex.qmlm.widget.NoScrollGridView;
import com.torverex.qmlm.widget.RoundPhoto;
import com.torverex.qmlm.widget.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedForUnionAdapter extends BaseAdapter {
    private Context                   context;
    private List<FeedEntity>          list;
    /**
     * Set by setData. The options and comment listeners cast it to FeedForUnionActivity to reach
     * its rootView and setPosition.
     */
    private Activity                  mCls;
    /**
     * Passed to the options popup on every tap, together with the tapped item.
     */
    private int                       mLevel;
    private UserImpl                  userImpl;
    /**
     * Image options from ImageOptionsUtil: option is used for avatars, and option1 for single
     * pictures and video thumbnails.
     */
    private DisplayImageOptions       option     = ImageOptionsUtil.getOption(0);
    private DisplayImageOptions       option1    = ImageOptionsUtil.getOption(100);
    private LayoutInflater            inflater;
    /**
     * Holds the video URL from the latest tap. goVideo reads it, so the handler path plays
     * whichever video was tapped last.
     */
    private String                    mVideo_url;
    /**
     * Built on the first options tap and reused for every later one.
     */
    PopUnionAllFeedOpt                pop;
    private CommentImpl               commentImpl;
    /**
     * Set by setType. A value of 2 keeps the status badge hidden on status-1 feeds.
     */
    private int                       type;
    /**
     * Runs on the thread that created the adapter. Message 0 marks mobile-data playback as allowed
     * for the whole app and then starts the pending video.
     */
    private Handler                   mHander    = new Handler() {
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
     * Comment input popup, created on the first comment tap and reused, with fresh request params
     * set each time.
     */
    PopOfInput                        popInput   = null;

    /**
     * The list is kept by reference. Callers that change its contents must call
     * notifyDataSetChanged so the rows redraw.
     */
    public FeedForUnionAdapter(Context _context, List<FeedEntity> _list) {
        this.context = _context;
        this.list = _list;
        userImpl = new UserImpl();
        commentImpl = new CommentImpl();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Must run before any options or comment tap, since both listeners read mCls.
     */
    public void setData(Activity cls, int level) {
        mCls = cls;
        mLevel = level;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not stable across
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A recycled view without a Holder tag is treated as new and inflated again.
        if (null == convertView || null == convertView.getTag()) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_activities_feed, parent, false);
            initView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final FeedEntity item = list.get(position);
        // Reset first because rows are recycled; the status switch below may make it visible
        // again.
        holder.img_type.setVisibility(View.GONE);
        // getLinkUrl must return a non-null list, because its size is read directly.
        List<Pics> pics = item.getLinkUrl();
        // One picture is shown alone at two thirds of the screen width using integer division,
        // e.g. 1080 / 3 * 2 = 720. Tapping it opens the photo viewer with just that URL.
        if (pics.size() == 1) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img_feed.getLayoutParams();
            lp.width = MyApplication.WIDTH / 3 * 2;
            holder.img_feed.setLayoutParams(lp);
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(pics.get(0).getLink_url(),
                    holder.img_feed, option1);
            holder.img_feed.setOnClickListener(toLookBigPhoto(pics.get(0)
                    .getLink_url(), item.getOriginal_drawing()));

        } else if (pics.size() == 0) {
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.GONE);
        } else {
            // Two or more pictures go to a grid, and a new FeedGridAdapter is built on every bind
            // of the row.
            FeedGridAdapter gridAdapter = new FeedGridAdapter(context, pics, item.getOriginal_drawing());
            holder.gr_feed.setVisibility(View.VISIBLE);
            holder.img_feed.setVisibility(View.GONE);
            // Two and four pictures use two columns so they form full rows. Any other count uses
            // three, e.g. 5 pictures give a row of 3 and a row of 2.
            if (pics.size() == 2 || pics.size() == 4) {
                holder.gr_feed.setNumColumns(2);
            } else {
                holder.gr_feed.setNumColumns(3);
            }
            holder.gr_feed.setAdapter(gridAdapter);
        }

        // A video takes the place of pictures: the grid and single image are hidden even if they
        // were shown above.
        String video_url = item.getVideo_url();
        if (!TextUtils.isEmpty(video_url)) {
            holder.rl_feed_video.setVisibility(View.VISIBLE);
            holder.gr_feed.setVisibility(View.GONE);
            holder.img_feed.setVisibility(View.GONE);
            // The thumbnail is requested from the video URL itself, with an image-processing query
            // appended.
            String thumUrl = video_url + "?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r";
            ImageLoader.getInstance().displayImage(thumUrl, holder.img_feed_video, option1);
        } else {
            holder.rl_feed_video.setVisibility(View.GONE);
        }
        // The listener is attached even without a video; the container is hidden in that case, so
        // it cannot be tapped.
        holder.rl_feed_video.setOnClickListener(toVideo(video_url));
        holder.txt_name.setText(item.getNick_name());
        String content = item.getFeed_content();
        if (!TextUtils.isEmpty(content)) {
            holder.txt_content.setVisibility(View.VISIBLE);
            // Feeds of type "1" with a nonzero link id and link status "1" get the link-styled
            // text from setContent. All others get spans from TimeLineUtility. These fields must
            // be non-null when content is present.
            if (item.getFeed_type().equals("1")
                    && !item.getLink_id().equals("0")
                    && item.getLink_status().equals("1")) {
                setContent(item, holder.txt_content);
            } else {
                holder.txt_content.setText(TimeLineUtility.convertNormalStringToSpannableString(item.getFeed_content(),
                        TimeLineUtility.TimeLineStatus.FEED));
                // Lets taps on the spans in plain content reach their targets.
                holder.txt_content.setOnTouchListener(new ClickableTextViewMentionLinkOnTouchListener());
            }
        } else {
            holder.txt_content.setVisibility(View.GONE);
        }
        holder.txt_time.setText(item.getCreate_time());
        // getIsLike must be non-null. It sets the like view's selected state, which recycled rows
        // would otherwise carry over.
        if (item.getIsLike().equals("1")) {
            holder.txt_zan.setSelected(true);
        } else {
            holder.txt_zan.setSelected(false);
        }
        // Status must parse as an integer. Only 1 can show the badge; 0 and any other value leave
        // it hidden from the reset above.
        int status = Integer.valueOf(item.getStatus());
        switch (status) {
            case 1:
                if (type == 2) {
                    holder.img_type.setVisibility(View.GONE);
                } else {
                    holder.img_type.setVisibility(View.VISIBLE);
                }
                break;
            case 0:
                break;
        }

        // The signed-in user's own feeds never show the follow button.
        if (item.getUser_id().equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {
            holder.btn_guanzhu.setVisibility(View.GONE);
        } else {
            // Authors already followed also hide the button, but it is marked selected so its
            // state matches the data.
            if (!TextUtils.isEmpty(item.getHasFollowed()) && item.getHasFollowed().equals("1")) {
                holder.btn_guanzhu.setVisibility(View.GONE);
                holder.btn_guanzhu.setSelected(true);
            } else {
                holder.btn_guanzhu.setVisibility(View.VISIBLE);
                holder.btn_guanzhu.setSelected(false);
            }
        }

        // The listener is attached even when the button is hidden, so recycled rows always carry
        // the current author's id.
        holder.btn_guanzhu.setOnClickListener(toAtten(holder.btn_guanzhu,
                item.getUser_id()));
        // Counts are strings from the entity and are shown exactly as given.
        holder.txt_zan.setText(item.getLikeCount());

        holder.txt_msg.setText(item.getCommentCount());

        holder.btn_opt.setOnClickListener(toOpt(item));
        if (item.isVip()) {
            holder.img_v.setVisibility(View.VISIBLE);
        } else {
            holder.img_v.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(item.getAvatar(),
                holder.img_head, option);
        // The like listener gets both the view and the item so its callback can update the count
        // and the selected state together.
        holder.txt_zan.setOnClickListener(toZan(holder.txt_zan, item
                .getFeed_id(), item));
        holder.txt_msg.setOnClickListener(toComment(position, item
                .getFeed_id()));
        holder.img_head.setOnClickListener(toPerInfoActivity(item.getUser_id()));
        // Both the row body and the text open the same detail screen.
        holder.li_godetail.setOnClickListener(toDetail(item.getFeed_id(), item.getFeed_type(), item.getLink_id(), item.getLink_status()));
        holder.txt_content.setOnClickListener(toDetail(item.getFeed_id(), item.getFeed_type(), item.getLink_id(), item.getLink_status()));
        return convertView;
    }

    /**
     * On Wifi, or once mobile data has been allowed, playback starts at once. Otherwise a
     * confirmation Tip is added at the top of the window, which needs context to be an Activity.
     */
    private View.OnClickListener toVideo(final String video_url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideo_url = video_url;
                if (CommonMethods.isWifi(context)) {
                    goVideo();
                } else {
                    if (MyApplication.isAllowedGprs) {
                        goVideo();
                    } else {
                        Tip tip = null;
                        if (null == tip) {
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
     * Starts the player with mVideo_url, so the tapped URL must be stored before this runs.
     */
    private void goVideo() {
        ActivityStartUtils.startVideoPlayer(context, mVideo_url);
    }

    /**
     * Looks up each child view once per inflated row so getView can reuse the references when the
     * row is recycled.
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
     * Opens DynamicActivity with the feed id and a code of "1".
     */
    private OnClickListener toDetail(final String _id, final String _type, final String _linkId, final String _statues) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DynamicActivity.class);
                intent.putExtra("id", _id);
                intent.putExtra("code", "1");
                context.startActivity(intent);
            }
        };
    }

    /**
     * The popup is built once with the activity's root view, then filled with the tapped item and
     * the current level on each tap.
     */
    private OnClickListener toOpt(final FeedEntity item) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop == null) {
                    pop = new PopUnionAllFeedOpt(context, mCls, ((FeedForUnionActivity) mCls).rootView, null);
                }
                pop.setPop(mLevel, item);
                pop.show();
            }
        };
    }

    /**
     * Sends a one-item list at position 0, so the viewer shows only this picture.
     */
    private OnClickListener toLookBigPhoto(final String url, final String original_drawing) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picUrls = new ArrayList<>();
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
     * When the user is not logged in, authentication starts instead of a request. Otherwise a like
     * request of type "2" goes out for the feed id, and the server's is_like value in the reply
     * decides the new state.
     */
    private OnClickListener toZan(final TextView txt_zan, final String oId,
                                  final FeedEntity _item) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(context);
                } else {
                    // Starts from the shared BaseParams params and adds the like fields to them.
                    HashMap<String, String> map = BaseParams.instance.getParams();
                    map.put("like_type", "2");

                    map.put("like_object_id", oId);
                    commentImpl.toLike(map, new OnLoadDataFinished<LikeResonse>() {
                        @Override
                        public void onSucces(LikeResonse t) {
                            // The new count comes from the item's like count, which must be a
                            // plain integer. For example, "12" with is_like "1" gives 13, written
                            // to the item and redrawn. Any other is_like value leaves the count
                            // unchanged, but it is still rewritten.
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
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String e) {
                            // Error code "5" asks for a new login. Every error puts the like
                            // view back to the item's liked state.
                            if (!TextUtils.isEmpty(e) && e.equals("5")) {
                                GetAuthToken.getAuth(context);
                            }
                            txt_zan.setSelected("1".equals(_item.getIsLike()));
                        }
                    });
                }
            }
        };
    }

    /**
     * Records the row position on the activity, then opens the comment input with comment type
     * "2", the feed id and reply type "0". A user who is not logged in is sent to authentication
     * instead.
     */
    private OnClickListener toComment(final int _position, final String oId) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApplication.getInstance().isLogin()) {
                    GetAuthToken.getAuth(context);
                } else {
                    if (type == 2) {
                        ((FeedForUnionActivity) mCls).setPosition(_position);
                    } else {
                        ((FeedForUnionActivity) mCls).setPosition(_position);
                    }
                    HashMap<String, String> map = BaseParams.instance.getParams();
                    map.put("comment_type", "2");
                    map.put("comment_object_id", oId);
                    map.put("reply_type", "0");
                    if (null == popInput) {
                        if (type == 2) {
                            popInput = new PopOfInput(context, ((
                                    FeedForUnionActivity) mCls).rootView);
                        } else {
                            popInput = new PopOfInput(context, ((
                                    FeedForUnionActivity) mCls).rootView);
                        }

                    }
                    popInput.setData(map);
                    popInput.show();
                }
            }
        };
    }

    /**
     * Opens the user info screen for the feed's author.
     */
    private OnClickListener toPerInfoActivity(final String userID) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("id", userID);
                context.startActivity(intent);
            }
        };
    }

    /**
     * Sends a follow request for the author. The reply's isFollowed value of "0" or "1" sets the
     * button's selected state and is passed with list and the id to CommonMethods.setFollowed. Any
     * other value changes nothing.
     */
    private OnClickListener toAtten(final ImageView btn_opt, final String id) {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyApplication._instance.isLogin()) {
                    HashMap<String, String> params = BaseParams.instance.getParams();
                    params.put("id", id);
                    userImpl.userFollow(params, new OnLoadDataFinished<FollowResponse>() {
                        @Override
                        public void onSucces(FollowResponse t) {
                            String code = t.getData().getIsFollowed();
                            if (code.equals("0")) {
                                btn_opt.setSelected(false);
                                CommonMethods.setFollowed(list, id, code);
                            } else if (code.equals("1")) {
                                // A follow result also records in preferences that the user
                                // follows someone.
                                MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(true);
                                btn_opt.setSelected(true);
                                CommonMethods.setFollowed(list, id, code);
                            }
                        }

                        @Override
                        public void onError(String e) {
                            // Error code "5" asks for a new login. Other errors leave the button
                            // as it was.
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
     * Cached child views of one row, stored as that row's tag.
     */
    class Holder {
        RelativeLayout rl_feed_video;
        ImageView      img_feed_video;
        RoundPhoto     img_head;
        ImageView      btn_guanzhu;
        TextView       txt_name;
        TextView       txt_content;
        LinearLayout   li_from;
        TextView       txt_from_name;
        TextView       txt_from_type;
        TextView       txt_time;
        NoScrollGridView gr_feed;
        ImageView      img_feed;
        TextView       txt_msg;
        ImageView      img_type;
        TextView       txt_zan;
        Button         btn_opt;
        LinearLayout   li_godetail;
        ImageView      img_v;
    }

    /**
     * Builds the content as HTML: the escaped feed text, then an inline link icon and an orange
     * label. A clickable span on the label opens the linked activity's detail screen.
     */
    private void setContent(final FeedEntity _item, final TextView txt) {
        LogMgr.d("设置活动feed");
        String html = "";
        String content = _item.getFeed_content();
        // htmlEncode stops characters in the feed text from being read as tags. The 'str' source
        // is the key the ImageGetter matches.
        html = TextUtils.htmlEncode(content) + "<img src='str'><font color='#ff8100'>查看详情</font>";
        ImageGetter mImageGetter = new ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                // Only the 'str' source gets the link icon, sized to its intrinsic bounds. Any
                // other source returns null.
                if (source.equals("str")) {
                    drawable = context.getResources().getDrawable(R.drawable.img_lianjie);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
                return drawable;
            }
        };

        CharSequence text = Html.fromHtml(html, mImageGetter, null);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, ActivitiesDetail.class);
                intent.putExtra("id", _item.getLink_id());
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the label orange and without an underline, overriding the default link
                // style.
                ds.setColor(Color.parseColor("#ff8100"));
                ds.setUnderlineText(false);
            }
        };
        SpannableString ss = new SpannableString(text);
        // the trailing four-character link text opens the activity detail
        ss.setSpan(clickableSpan, text.length() - 4, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt.setText(ss);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan.
        txt.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
