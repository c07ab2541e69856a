/*
 * Binds a list of FeedEntity posts into list rows and wires each row's clicks to other screens or
 * to server calls. Each row shows the author, the text, a single image, an image grid or a video
 * frame, the time, like and comment counts and a follow button. The context must be an Activity,
 * because the window, popup, share and comment code all cast it. One options popup, built in the
 * constructor, serves every row: toOpt stores the tapped row's feed id, position and entity in
 * fields that the share and delete buttons read later, so toOpt must run before either button
 * acts. Like and follow results are written back into the entity or the shared list, and a like
 * calls notifyDataSetChanged so getView rebinds from the updated entity.
 */
package com.torverex.qmlm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.DynamicActivity;
import com.torverex.qmlm.activity.PhotoActivity;
import com.torverex.qmlm.activity.UserInfoActivity;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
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
import com.torverex.qmlm.utils.TimeLineUtility;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.widget.NoScrollGridView;
import com.torverex.qmlm.widget.RoundPhoto;
import com.torverex.qmlm.widget.Tip;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivitiesFeedAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference from the caller, so entities changed here or by the caller show up after
	 * notifyDataSetChanged.
	 */
	private List<FeedEntity> list;
	private LayoutInflater inflater;
	private UserImpl userImpl;
	private FeedRequestImpl feedImpl;

	private CommentImpl commentImpl;

	private int mLevel;

	/**
	 * Set by each video tap and read by goVideo, so the confirm path through mHander plays the
	 * most recently tapped video.
	 */
	private String mVideo_url;

	/**
	 * The one options popup shared by all rows; it is built by initView() and only shown and
	 * dismissed afterwards.
	 */
	private PopupWindow optPop = null;
	private RelativeLayout parent;
	/**
	 * Row inside the popup that toOpt shows only for the signed-in user's own feeds.
	 */
	private LinearLayout li_4;
	/**
	 * Set by toOpt for the row whose options were opened; todelFeed and toShare read these later,
	 * so they stay null until a popup has been opened.
	 */
	private String _feedId;

	private int _position;

	private FeedEntity mItem;

	/**
	 * option is used for avatars and option1 for the video frame image.
	 */
	private DisplayImageOptions option = ImageOptionsUtil.getOption(0);
	private DisplayImageOptions option1 = ImageOptionsUtil.getOption(100);

	/**
	 * The request helpers and the popup are created once per adapter and reused by every row's
	 * listeners.
	 */
	public ActivitiesFeedAdapter(Context context, List<FeedEntity> list) {

		this.context = context;
		this.list = list;
		userImpl = new UserImpl();
		commentImpl = new CommentImpl();
		feedImpl=new FeedRequestImpl();
		inflater = LayoutInflater.from(context);
		initView();
	}

	/**
	 * Builds the shared options popup; only the share and delete buttons are wired, and the rows
	 * li_1, li_2 and li_5 stay hidden permanently.
	 */
	private void initView() {
		optPop = new PopupWindow(this.context);
		View view = inflater.inflate(R.layout.item_pop_union__feed_set, null);

		parent = (RelativeLayout) view.findViewById(R.id.parent);

		LinearLayout li_1 = (LinearLayout) view.findViewById(R.id.li_1);
		LinearLayout li_2 = (LinearLayout) view.findViewById(R.id.li_2);
		LinearLayout li_5 = (LinearLayout) view.findViewById(R.id.li_5);
		li_5.setVisibility(View.GONE);

		li_4 = (LinearLayout) view.findViewById(R.id.li_4);

		li_1.setVisibility(View.GONE);
		li_2.setVisibility(View.GONE);

		// Hidden by default; toOpt decides per tap whether it shows.
		li_4.setVisibility(View.GONE);

		optPop.setWidth(LayoutParams.MATCH_PARENT);
		optPop.setHeight(LayoutParams.WRAP_CONTENT);
		// With a background set and focusable and outside-touchable enabled, a touch outside the
		// popup closes it, which then runs the dismiss listener below.
		optPop.setBackgroundDrawable(new BitmapDrawable());

		optPop.setFocusable(true);

		optPop.setOutsideTouchable(true);
		optPop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_pop_3);

		Button bt2 = (Button) view.findViewById(R.id.item_pop_4);

		// A tap on the popup's root closes it, which works as the cancel action.
		parent.setOnClickListener(cancelDel());

		bt1.setOnClickListener(toShare());

		bt2.setOnClickListener(todelFeed());
		// Every dismissal path (cancel, share, delete success, outside touch) passes through here,
		// so the dim set by toOpt is always undone.
		optPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// 当popupwindow消失时设置回之前的亮度
				backgroundAlpha(1f);
			}
		});
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and getItem are never asked for a position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {

		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {

		// Ids are just positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		// A recycled view is reused only when it carries a Holder tag; otherwise a fresh row is
		// inflated and its views are looked up once.
		if (convertView != null && convertView.getTag() != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_activities_feed, parent
					, false);
			initView(holder, convertView);
			convertView.setTag(holder);
		}
		FeedEntity item = list.get(position);

		boolean is_self = false;

		// getUser_id must not be null, or equals throws.
		if (item.getUser_id().equals(
				MyApplication.getInstance().sharedPreferencesFactory
						.getUserId())) {
			is_self = true;
		}

		// The type icon is never shown by this adapter.
		holder.img_type.setVisibility(View.GONE);

		List<Pics> pics = item.getLinkUrl();
		// getLinkUrl must not return null here, since size() is called directly.
		if (pics.size() == 1) {

			LayoutParams lp = (LayoutParams) holder.img_feed.getLayoutParams();

			// Two thirds of the screen width with integer division: a WIDTH of 1080 gives 360 * 2
			// = 720, and 1000 gives 333 * 2 = 666.
			lp.width = MyApplication.WIDTH / 3 * 2;

			holder.img_feed.setLayoutParams(lp);

			holder.gr_feed.setVisibility(View.GONE);
			holder.img_feed.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(
					pics.get(0).getLink_url(), holder.img_feed);
			holder.img_feed
					.setOnClickListener(toLookBigPhoto(pics.get(0)
							.getLink_url()));
		} else if (pics.size() == 0) {
			// No pictures hides both the single image and the grid.
			holder.gr_feed.setVisibility(View.GONE);
			holder.img_feed.setVisibility(View.GONE);
		} else {

			// A new grid adapter is created on every bind, so the grid always reflects the current
			// pics list.
			FeedGridAdapter gridAdapter = new FeedGridAdapter(context, pics,item.getOriginal_drawing());
			holder.gr_feed.setVisibility(View.VISIBLE);
			holder.img_feed.setVisibility(View.GONE);
			// Two or four pictures use a 2-column grid (2x1 or 2x2); three, five or more use 3
			// columns.
			if (pics.size() == 2 || pics.size() == 4) {
				holder.gr_feed.setNumColumns(2);
			} else {
				holder.gr_feed.setNumColumns(3);
			}
			holder.gr_feed.setAdapter(gridAdapter);
		}
		//可能是图片或者视频
		String content=item.getFeed_content();

		String video_url=item.getVideo_url();
		// A video takes priority: it hides the image and the grid even when pictures were bound
		// above.
		if(!TextUtils.isEmpty(video_url)){
			holder.rl_feed_video.setVisibility(View.VISIBLE);
			holder.gr_feed.setVisibility(View.GONE);
			holder.img_feed.setVisibility(View.GONE);

			// The video URL plus a fixed suffix is loaded into img_feed_video.
			String thumUrl=video_url+"?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r";
			LogMgr.e("feedlog","VideoUrl="+video_url+",内容："+content);
			ImageLoader.getInstance().displayImage(thumUrl,holder.img_feed_video,option1);
		}else{
			holder.rl_feed_video.setVisibility(View.GONE);
		}

		// Set on every bind, even without a video, but the container is hidden then so the
		// listener cannot fire.
		holder.rl_feed_video.setOnClickListener(toVideo(video_url));

		// name
		holder.txt_name.setText(item.getNick_name());
		// conmment
		if (!TextUtils.isEmpty(content))
		{
			// Text is turned into a spannable with links; the touch listener lets those spans
			// react to taps inside the TextView.
			holder.txt_content.setVisibility(View.VISIBLE);
			holder.txt_content.setText(TimeLineUtility
					.convertNormalStringToSpannableString(item.getFeed_content(),
							TimeLineUtility.TimeLineStatus.FEED));
			holder.txt_content.setOnTouchListener(new ClickableTextViewMentionLinkOnTouchListener());
		}else{
			holder.txt_content.setVisibility(View.GONE);
		}

		holder.txt_time.setText(item.getCreate_time());

		// isLike 1
		if (item.getIsLike().equals("1")) {
			// getIsLike must not be null, or equals throws; only "1" marks the like as set.
			holder.txt_zan.setSelected(true);
		} else {

			holder.txt_zan.setSelected(false);
		}

		// Every status value falls to default, but the status must still parse as an integer, or
		// Integer.valueOf throws NumberFormatException.
		switch (Integer.valueOf(item.getStatus())) {
			default:

				// 已关注，未关注
				if (item.getUser_id().equals(
						MyApplication.getInstance().sharedPreferencesFactory
								.getUserId())) {
					// No follow button on the user's own posts.
					holder.btn_guanzhu.setVisibility(View.GONE);
				} else {
					// Already followed ("1") hides the button; an empty or any other value shows
					// it unselected.
					if (!TextUtils.isEmpty(item.getHasFollowed())) {
						if (item.getHasFollowed().equals("1")) {
							holder.btn_guanzhu.setVisibility(View.GONE);
							holder.btn_guanzhu.setSelected(true);
						} else {
							holder.btn_guanzhu.setVisibility(View.VISIBLE);
							holder.btn_guanzhu.setSelected(false);
						}
					} else {
						holder.btn_guanzhu.setVisibility(View.VISIBLE);
						holder.btn_guanzhu.setSelected(false);
					}
				}
				// The listener gets this row's button so the follow result can update it directly.
				holder.btn_guanzhu.setOnClickListener(toAtten(
						holder.btn_guanzhu, item.getUser_id()));

				holder.txt_zan.setText(item.getLikeCount());
				holder.txt_msg.setText(item.getCommentCount());

				// is_self decides whether the popup's own-feed row is shown.
				holder.btn_opt.setOnClickListener(toOpt(item.getFeed_id(), position, is_self,item));

				break;
		}


		// The verified badge follows isVip on every bind, so recycled rows never keep a stale
		// badge.
		if (item.isVip()){
			holder.img_v.setVisibility(View.VISIBLE);
		}else{
			holder.img_v.setVisibility(View.GONE);

		}
		// head
		ImageLoader.getInstance().displayImage(item.getAvatar(),
				holder.img_head, option);

		holder.txt_zan
				.setOnClickListener(toZan(holder.txt_zan, item.getFeed_id(), item));
		// Position is captured so an ActivitiesDetail host can tell which row the comment is for.
		holder.txt_msg.setOnClickListener(toComment(position,item.getFeed_id()));
		holder.img_head.setOnClickListener(toPerInfoActivity(item.getUser_id()));

		// Tapping the row body opens either an activity detail or the feed detail, chosen in
		// toDetail.
		holder.li_godetail.setOnClickListener(toDetail(item.getFeed_id(),item.getFeed_type(),item.getLink_id(),item.getLink_status()));
		return convertView;
	}

	/**
	 * Plays the video at once on Wi-Fi or once mobile data has been allowed; otherwise it shows a
	 * confirmation tip that reports back through mHander.
	 */
	private OnClickListener toVideo(final String video_url) {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				mVideo_url=video_url;
				// The URL is stored before any branch, so both the direct call and the later
				// handler call play this video.
				if(CommonMethods.isWifi(context)){
					goVideo();
				}else{
					if(MyApplication.isAllowedGprs){
						goVideo();
					}else{
						Tip tip=null;
						if(null==null){
							// The tip gets mHander; a message with what 0 on that handler starts
							// playback.
							tip = new Tip(context,mHander);
							tip.setContent("当前非Wifi状态，确认播放？");
							CommonMethods.addViewInWindowTop((Activity)context,tip);
						}

						tip.show();
					}
				}
			}
		};
	}

	/**
	 * Plays whatever mVideo_url holds at the time of the call.
	 */
	private void goVideo() {

		ActivityStartUtils.startVideoPlayer(context,mVideo_url);
	}

	/**
	 * Fills the holder once per inflated row; all later binds reuse these references.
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
	 * Chooses the target screen from the feed type, linked id and link status captured at bind
	 * time.
	 */
	private OnClickListener toDetail(final String _id, final String _type,
									 final String _linkId, final String _statues) {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type "1" is a feed tied to an activity; any other type opens the feed detail
				// with code "1".
				if (_type.equals("1")) {
					// 关联活动
					if (!_linkId.equals("0")) {
						// Status "1" opens the activity by its linked id; any other status opens
						// the feed itself by its own id.
						if (_statues.equals("1")) {

							Intent intent = new Intent(context,
									ActivitiesDetail.class);
							intent.putExtra("id", _linkId);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									DynamicActivity.class);
							intent.putExtra("id", _id);
							context.startActivity(intent);
						}
					} else {
						// A linked id of "0" means no activity, so only a short message is shown.
						ToastMgr.showShort(context, "活动不存在");
					}
				} else {

					Intent intent = new Intent(context, DynamicActivity.class);
					intent.putExtra("id", _id);
					intent.putExtra("code", "1");
					context.startActivity(intent);
				}
			}
		};
	}

	/**
	 * Records the tapped row in the shared fields, then dims the window and slides the popup in
	 * from the bottom.
	 */
	private View.OnClickListener toOpt(final String id,final int position,final boolean _isself,final FeedEntity _item) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_feedId = id;
				_position=position;
				mItem = _item;

				// The own-feed row is set on each opening, because the popup is shared and the
				// previous row may have been someone else's.
				if(_isself){
					li_4.setVisibility(View.VISIBLE);
				}else{
					li_4.setVisibility(View.GONE);
				}

				// Undone by the popup's dismiss listener, which restores alpha 1.
				backgroundAlpha(0.5f);
				parent.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.activity_translate_in));
				// The popup is anchored at the bottom of the screen's window (an ActivitiesDetail or
				// a GroupBuyDetailActivity).
				optPop.showAtLocation(((Activity) context).getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);

			}
		};
	}

	/**
	 * Opens the photo viewer with a one-item list starting at index 0.
	 */
	private OnClickListener toLookBigPhoto(final String url) {

		return new OnClickListener() {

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
	 * Created lazily on the first comment tap and then reused for every row, with new parameters
	 * set each time.
	 */
	PopOfInput popInput = null;

	/**
	 * Sends a like toggle for the feed; the server's answer decides the new state, and the count
	 * is adjusted from the entity's stored value.
	 */
	private View.OnClickListener toZan(final TextView txt_zan, final String oId, final FeedEntity _item) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Signed-out users are sent to sign in and nothing is sent to the server.
				if (!MyApplication.getInstance().isLogin()) {

					GetAuthToken.getAuth(context);
				} else {

					// Like type "2" is sent together with this feed's id as the object.
					HashMap<String, String> map = BaseParams.instance
							.getParams();

					map.put("like_type", "2");
					map.put("like_object_id", oId);

					commentImpl.toLike(map,
							new OnLoadDataFinished<LikeResonse>() {

								@Override
								public void onSucces(LikeResonse t) {
									// The current count is read from the entity, so its like
									// count must be a plain integer. The server's is_like value
									// decides the direction; any value other than "0" or "1"
									// leaves the count unchanged.
									int count = Integer.valueOf(_item.getLikeCount().trim());

									if (t.getData().getIs_like()
											.equals("1")) {
										_item.setIsLike("1");
										txt_zan.setSelected(true);
										count++;
									} else if (t.getData()
											.getIs_like().equals("0")) {
										_item.setIsLike("0");
										txt_zan.setSelected(false);
										count--;
									}

									// For a stored count of "12": is_like "1" gives 13, and "0"
									// gives 11; notifyDataSetChanged then rebinds every row from
									// the updated entities.
									_item.setLikeCount(count+"");
									notifyDataSetChanged();
								}

								@Override
								public void onError(String e) {

									if (!TextUtils.isEmpty(e)) {
										// Error code "5" sends the user to sign in again; on any
										// error the like button is put back to the entity's like
										// state.
										if (e.equals("5")) {
											GetAuthToken.getAuth(context);
										}
									}
									txt_zan.setSelected("1".equals(_item.getIsLike()));

								}
							});
				}
			}
		};
	}

	/**
	 * Opens the shared comment input for this feed, with comment type "2" and reply type "0".
	 */
	private OnClickListener toComment(final int _position,final String oId) {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!MyApplication.getInstance().isLogin()) {
					GetAuthToken.getAuth(context);
				} else {

					// Only an ActivitiesDetail host is told the row position; other hosts get the
					// comment without it.
					if (context instanceof ActivitiesDetail) ((ActivitiesDetail) context)
							.setPosition(_position);
					HashMap<String, String> map = BaseParams.instance
							.getParams();

					map.put("comment_type", "2");
					map.put("comment_object_id", oId);
					map.put("reply_type", "0");
					if (popInput == null) {
						popInput = new PopOfInput(context,
								((Activity) context).getWindow().getDecorView());
					}

					// New parameters replace those from the previous row before the input is
					// shown.
					popInput.setData(map);
					popInput.show();

				}
			}
		};
	}

	/**
	 * Opens the author's profile by user id.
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
	 * Toggles following the author; the server's isFollowed value sets the button state and the
	 * list's follow flags.
	 */
	private OnClickListener toAtten(final ImageView btn_opt, final String id) {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a sign-in the request is skipped and sign-in is started instead.
				if (MyApplication._instance.isLogin()) {
					HashMap<String, String> params = BaseParams.instance
							.getParams();
					params.put("id", id);
					userImpl.userFollow(params,
							new OnLoadDataFinished<FollowResponse>() {

								@Override
								public void onSucces(FollowResponse t) {
									// Only "0" and "1" change anything; any other code leaves the
									// button and list as they are.
									String code = t.getData().getIsFollowed();
									if (code.equals("0")) {
										btn_opt.setSelected(false);
										CommonMethods.setFollowed(list, id, code);
									} else if (code.equals("1")) {
										// A successful follow also records in preferences that the
										// user follows someone.
										MyApplication.getInstance().sharedPreferencesFactory
												.setHasAtten(true);
										btn_opt.setSelected(true);
										CommonMethods.setFollowed(list, id, code);
									}
								}

								// Error "5" starts sign-in again; other errors leave the button
								// unchanged.
								@Override
								public void onError(String e) {
									if (!TextUtils.isEmpty(e)) {
										if (e.equals("5")) {
											GetAuthToken.getAuth(context);
										}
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
	 * View references for one row, stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	class Holder {
		RoundPhoto img_head;
		TextView txt_content;
		TextView txt_name;
		TextView txt_from_name;
		TextView txt_from_type;
		NoScrollGridView gr_feed;
		TextView txt_time;
		TextView txt_msg;
		TextView txt_zan;
		ImageView img_feed;
		LinearLayout li_from;
		ImageView btn_guanzhu;
		ImageView img_type;
		Button btn_opt;
		LinearLayout li_godetail;
		ImageView img_v;
		RelativeLayout rl_feed_video;
		ImageView img_feed_video;

	}

	/**
	 * Dims the whole screen's window: 0.5 while the options popup is open, restored to 1
	 * by its dismiss listener.
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the host window's attributes, which is why the context must be an
		// Activity.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * Closes the popup and stops the slide-in animation in case it is still running.
	 */
	private OnClickListener cancelDel() {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				optPop.dismiss();
				parent.clearAnimation();
			}
		};
	}

	/**
	 * Deletes the feed stored by the last toOpt, using the feedId parameter.
	 */
	private OnClickListener todelFeed() {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String,String> map= BaseParams.instance.getParams();
				map.put("feedId",_feedId);
				// On a "0" result the host is cast to AutoListView.OnRefreshListener, so the host
				// must implement it.
				feedImpl.delFeed(map, new OnLoadDataFinished<String>() {
					@Override
					public void onSucces(String t) {
						// Only a result of "0" counts as deleted; the popup is then closed and the
						// activity reloads the list. Any other result leaves the popup open and
						// shows nothing; an error shows a short failure message.
						if(t.equals("0")){
							 LogMgr.d("feed删除成功");
							 optPop.dismiss();
							((AutoListView.OnRefreshListener) context).onRefresh();
							ToastMgr.showShort(context,"删除成功");
						}
					}

					@Override
					public void onError(String e) {
						ToastMgr.showShort(context,"删除失败");
					}
				});

			}
		};
	}


	/**
	 * Closes the popup, then opens the share panel for the entity stored by the last toOpt.
	 */
	private OnClickListener toShare() {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				optPop.dismiss();
				parent.clearAnimation();

				// The first picture becomes the thumbnail; with no pictures the image is built
				// from an empty string.
				List<Pics> pics = mItem.getLinkUrl();
				String url="";
				if(pics!=null&&pics.size()!=0){
					url = pics.get(0).getLink_url();
				}

				// The shared web page address ends with _feedId as its id parameter.
				UMWeb web = new UMWeb("http://admin.feedhost.example/online/webapp/feed/feedDetail?id="+_feedId);
				UMImage image = new UMImage(context, url);//网络图片
				web.setTitle("快来围观"+mItem.getNick_name()+"的一条动态");//标题
				web.setThumb(image);  //缩略图
				web.setDescription(mItem.getFeed_content());
				// The panel offers five share targets and reports the outcome through
				// shareListener.
				new ShareAction((Activity) context).withMedia(web)
						.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA)
						.setCallback(shareListener).open();
			}
		};
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that built the adapter.
	 */
	private Handler mHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// What 0 marks mobile data as allowed for the whole app, so later taps play
				// without asking, and then plays mVideo_url.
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
	 * Shows a short message for success or cancel and a longer one with the error message on
	 * failure; start does nothing.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		//分享开始的回调
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}
		//分享成功的回调
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Toast.makeText(context, "成功了",Toast.LENGTH_SHORT).show();
		}
		//分享失败的回调
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {

			Toast.makeText(context, "失败" + t.getMessage(),Toast.LENGTH_LONG).show();
		}
		//分享取消的回调
		@Override
		public void onCancel(SHARE_MEDIA platform) {

			Toast.makeText(context, "取消了",Toast.LENGTH_SHORT).show();
		}
	};



}
