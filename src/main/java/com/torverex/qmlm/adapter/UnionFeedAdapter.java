/*
 * Binds a list of FeedEntity items into rows inflated from item_activities_feed, reusing each
 * row's views through a Holder kept in the view tag. getView reads one entity and sets up the row.
 * It picks the image area (one enlarged image, a 2- or 3-column grid, a video cover, or nothing),
 * then the text, badges, follow button and counts, and attaches click listeners from the to*
 * factory methods. Those listeners open detail, profile, photo or video screens, or call UserImpl
 * and CommentImpl and write the result back into the entity and the row. setData must run before
 * any options or comment click, because type decides which host activity class mCls is cast to.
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
import android.text.Spannable;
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
import com.torverex.qmlm.activity.FeedForUnionActivity;
import com.torverex.qmlm.activity.GroupBuyDetailActivity;
import com.torverex.qmlm.activity.PhotoActivity;
import com.torverex.qmlm.activity.UnionMainActivity;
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

public class UnionFeedAdapter extends BaseAdapter {

	/**
	 * Built on the first options click and then shared by every row; its root view comes from mCls
	 * at that moment.
	 */
	PopUnionFeedOpt pop;
	private LayoutInflater inflater;
	private List<FeedEntity> list;
	private Context context;
	/**
	 * Used for avatars, while option1 below is used for the single feed image and the video cover.
	 */
	private DisplayImageOptions option = ImageOptionsUtil.getOption(0);

	private UserImpl userImpl;
	private CommentImpl commentImpl;
	private Activity mCls;
	/**
	 * Passed to pop.setPop on every options click; stays 0 until setData is called.
	 */
	private int mLevel = 0;
	/**
	 * Only the value 2 is tested, so any other value, including the default 0, selects the
	 * UnionMainActivity path; also read in getView to hide the pinned badge.
	 */
	private int type;

	private DisplayImageOptions option1 = ImageOptionsUtil.getOption(100);

	/**
	 * Keeps the caller's list reference, so later changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public UnionFeedAdapter(Context _context, List<FeedEntity> _list) {
		context = _context;
		list = _list;
		userImpl = new UserImpl();
		commentImpl = new CommentImpl();
		inflater = LayoutInflater.from(context);
	}

	/**
	 * cls must be a FeedForUnionActivity when type is 2 and a UnionMainActivity otherwise, since
	 * toOpt and toComment cast it.
	 */
	public void setData(Activity cls, int l) {
		mCls = cls;
		mLevel = l;
	}

	/** 2 时宿主为 FeedForUnionActivity，否则为 UnionMainActivity */
	public void setType(int _type) {
		type = _type;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are never asked for a position.
		return null == list ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order rather than the feed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Holder holder;

		// A recycled view without a Holder tag is treated like a new one and inflated again.
		if (convertView == null || convertView.getTag() == null) {

			holder = new Holder();

			convertView = inflater.inflate(R.layout.item_activities_feed, parent, false);
			initView(holder, convertView);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		final FeedEntity item = list.get(position);

		// Reset on every bind so a recycled row does not keep the previous item's badge; the
		// status and essence checks below turn it back on.
		holder.img_type.setVisibility(View.GONE);
		
		List<Pics> pics = item.getLinkUrl();
		
		// A single picture is widened to two thirds of MyApplication.WIDTH, with the integer
		// division done first: 1080 gives 360 * 2 = 720, and 1000 gives 333 * 2 = 666.
		if(pics.size() == 1){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img_feed
					.getLayoutParams();
			lp.width = MyApplication.WIDTH / 3 * 2;
			holder.img_feed.setLayoutParams(lp);
			holder.gr_feed.setVisibility(View.GONE);
			holder.img_feed.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(pics.get(0).getLink_url(), holder.img_feed, option1);
			holder.img_feed.setOnClickListener(
					toLookBigPhoto(pics.get(0).getLink_url(),item.getOriginal_drawing())
					);
		}else{
			if (pics.size() == 0) {
				holder.gr_feed.setVisibility(View.GONE);
				holder.img_feed.setVisibility(View.GONE);
			} else {
				// A new grid adapter is created on every bind, carrying the entity's
				// original_drawing value.
				FeedGridAdapter gridAdapter = new FeedGridAdapter(context, pics,item.getOriginal_drawing());
				holder.gr_feed.setVisibility(View.VISIBLE);
				holder.img_feed.setVisibility(View.GONE);
				// Two or four pictures form a 2x1 or 2x2 grid; any other count uses 3 columns, so
				// five pictures fill a 3-wide grid of two rows.
				if (pics.size() == 2 || pics.size() == 4) {
					holder.gr_feed.setNumColumns(2);
				} else {
					holder.gr_feed.setNumColumns(3);
				}
				holder.gr_feed.setAdapter(gridAdapter);
			}
		}
		
		//动态内容
		String content = item.getFeed_content();
		//视频url
		String video_url = item.getVideo_url();
		// A non-empty video URL overrides the picture area, hiding both the grid and the single
		// image even when pictures exist.
		if(!TextUtils.isEmpty(video_url)){
			holder.rl_feed_video.setVisibility(View.VISIBLE);
			holder.gr_feed.setVisibility(View.GONE);
			holder.img_feed.setVisibility(View.GONE);
			// The fixed suffix is appended to the video URL, and the result is loaded into the
			// video cover image.
			String thumUrl = video_url + "?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r";
			LogMgr.e("feedlog", "VideoUrl="+video_url+",内容："+content);
			ImageLoader.getInstance().displayImage(thumUrl, holder.img_feed_video, option1);
		} else {
			holder.rl_feed_video.setVisibility(View.GONE);
		}
		// Bound even when the URL is empty; the video layout is hidden in that case.
		holder.rl_feed_video.setOnClickListener(toVideo(video_url));
		
		holder.txt_name.setText(item.getNick_name());
		
		if (!TextUtils.isEmpty(content)) {
			holder.txt_content.setVisibility(View.VISIBLE);

			// An activity-linked feed needs feed type "1", a link id other than "0" and link
			// status "1"; these getters must not return null because equals is called on them.
			if (item.getFeed_type().equals("1")	&& !item.getLink_id().equals("0")
					&& item.getLink_status().equals("1")) {

				setContent(item, holder.txt_content);

			}// 团购
			else if ("3".equals(item.getFeed_type())) {

				setContent(item, holder.txt_content);

			} else {

				// Any other content goes through TimeLineUtility, and the touch listener makes the
				// mention links it produces react.
				holder.txt_content.setText(TimeLineUtility.convertNormalStringToSpannableString(
						item.getFeed_content(), TimeLineUtility.TimeLineStatus.FEED));
				holder.txt_content.setOnTouchListener(new ClickableTextViewMentionLinkOnTouchListener());

			}

		} else {
			holder.txt_content.setVisibility(View.GONE);
		}

		String create_time = item.getCreate_time();
		// create_time is parsed into a timestamp first, and that timestamp is formatted for
		// display.
		long timeStampForCreateTime = TimeUtil.getTimeStamp(create_time);
		String time = TimeUtil.getActivitiesDate3(timeStampForCreateTime);
		holder.txt_time.setText(time);

		// 点赞 isLike为1时为选中
		if (item.getIsLike().equals("1")) {
			holder.txt_zan.setSelected(true);
		} else {
			holder.txt_zan.setSelected(false);
		}

		// status must be a numeric string or Integer.valueOf throws; only 1 is handled, and it
		// shows the pinned badge unless type is 2.
		int status = Integer.valueOf(item.getStatus());// 1置顶，0未置顶
		switch (status) {
		case 1:
			if (type == 2) {
				holder.img_type.setVisibility(View.GONE);
			} else {
				holder.img_type.setBackgroundResource(R.drawable.img_top);
				holder.img_type.setVisibility(View.VISIBLE);
			}

			break;
		}

		// 精华置顶
		String isEssence = item.getIs_essence();
		// When essence is "1", this runs after the switch and can override it. With status 1 and
		// type 2, the badge is hidden if essence is "0" but shown as pinned if essence is "1".
		// With status 0, essence "1" shows the essence badge.
		if (status == 1 && isEssence.equals("1")) {
			holder.img_type.setBackgroundResource(R.drawable.img_top);
			holder.img_type.setVisibility(View.VISIBLE);
		} else {
			if (status != 1 && isEssence.equals("1")) {
				holder.img_type.setBackgroundResource(R.drawable.img_essence);
				holder.img_type.setVisibility(View.VISIBLE);
			}
		}

		String activity_name = item.getActivity_name();

		String link_status = item.getLink_status();
		// The source row appears only when link_status is not "1" and the entity has an activity
		// name.
		if ("1".equals(link_status)) {
			holder.li_from.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(activity_name)) {

				holder.li_from.setVisibility(View.VISIBLE);
				holder.txt_from_name.setText(activity_name);
				holder.txt_from_name.setOnClickListener(toActivitiesDetail(item));

			} else {
				holder.li_from.setVisibility(View.GONE);
			}

		}

		// 不显示自己的关注按钮
		if (item.getUser_id().equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {

			// Posts by the logged-in user never show the follow button; the ids are compared as
			// strings.
			holder.btn_guanzhu.setVisibility(View.GONE);

		} else {
			if (!TextUtils.isEmpty(item.getHasFollowed()) && item.getHasFollowed().equals("1")) {

				// 已关注
				holder.btn_guanzhu.setVisibility(View.GONE);
				// Already followed: the button is hidden, but its selected state is still kept in
				// step with the entity.
				holder.btn_guanzhu.setSelected(true);
			} else {
				// 未关注

				holder.btn_guanzhu.setVisibility(View.VISIBLE);
				holder.btn_guanzhu.setSelected(false);
			}
		}

		// 关注
		holder.btn_guanzhu.setOnClickListener(toAtten(holder.btn_guanzhu, item.getUser_id()));

		// Both counts are shown exactly as the entity's strings.
		holder.txt_zan.setText(item.getLikeCount());

		holder.txt_msg.setText(item.getCommentCount());

		holder.btn_opt.setOnClickListener(toOpt(item));

		if (item.isVip()) {

			holder.img_v.setVisibility(View.VISIBLE);
		} else {

			holder.img_v.setVisibility(View.GONE);

		}

		ImageLoader.getInstance().displayImage(item.getAvatar(), holder.img_head, option);

		// The entity is passed in so the like callback can update its count and state directly.
		holder.txt_zan.setOnClickListener(toZan(holder.txt_zan, item.getFeed_id(), item));
		holder.txt_msg.setOnClickListener(toComment(position, item.getFeed_id()));

		// 点击用户头像，进入个人信息
		holder.img_head.setOnClickListener(toPerInfoActivity(item.getUser_id()));

		// The detail area and the content text open the same detail screen; for linked content,
		// the ClickableSpan set in setContent handles taps on the label.
		holder.li_godetail.setOnClickListener(
				toDetail(item.getFeed_id(), item.getFeed_type(), item.getLink_id(), item.getLink_status()));

		holder.txt_content.setOnClickListener(
				toDetail(item.getFeed_id(), item.getFeed_type(), item.getLink_id(), item.getLink_status()));
		
		return convertView;
	}
	
	/**
	 * 跳转到活动详情
	 * @param item
	 * @return
	 */
	private View.OnClickListener toActivitiesDetail(final FeedEntity item) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String link_id = item.getLink_id();
				Intent intent = new Intent(context, ActivitiesDetail.class);
				intent.putExtra("id", link_id);
				context.startActivity(intent);
			}
			
		};
	}
	
	/**
	 * Holds the URL from the most recent video click; goVideo plays this value, so a delayed
	 * confirmation uses the last clicked video.
	 */
	private String mVideo_url;
	
	/**
	 * Created with the constructing thread's looper. It is handed to Tip, and message what 0 sets
	 * the global GPRS permission before playing; other what values are ignored.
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
	 * 视频播放
	 * @param video_url
	 * @return
	 */
	private View.OnClickListener toVideo(String video_url) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//保留一个动态视频Url
				mVideo_url = video_url;
				// Playback starts at once on Wi-Fi or after the global flag is set; otherwise a
				// Tip is added over the window, which requires context to be an Activity.
				if (CommonMethods.isWifi(context)) {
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
	 * 跳转播放
	 */
	private void goVideo() {
        // Reads the shared mVideo_url field rather than a parameter, so the click must set that
        // field first.
        ActivityStartUtils.startVideoPlayer(context, mVideo_url);
    }

	/**
	 * Every id must exist in item_activities_feed, and the casts must match the view types
	 * declared there.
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
	 * Holds a row's views so getView avoids findViewById calls on recycled rows.
	 */
	class Holder {
		RoundPhoto img_head;
		TextView txt_name;
		ImageView btn_guanzhu;
		TextView txt_content;
		LinearLayout li_from;
		TextView txt_from_name;
		TextView txt_from_type;
		NoScrollGridView gr_feed; // 图片列表
		TextView txt_time;
		TextView txt_msg;
		TextView txt_zan;
		ImageView img_feed; // 单图

		ImageView img_type; // 精、置顶标注

		Button btn_opt;
		LinearLayout li_godetail;

		ImageView img_v;
		
		RelativeLayout rl_feed_video;
		ImageView img_feed_video;
		
	}
	/**
	 * Opens DynamicActivity with the feed id and a fixed code "1".
	 */
	private View.OnClickListener toDetail(final String _id, final String _type, final String _linkId,
			final String _statues) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, DynamicActivity.class);
				intent.putExtra("id", _id);
				intent.putExtra("code", "1");
				context.startActivity(intent);

			}
		};
	}

	PopOfInput popInput = null;

	private View.OnClickListener toOpt(final FeedEntity item) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (pop == null) {
					// mCls must be set through setData before any click and is cast to
					// FeedForUnionActivity for type 2, otherwise UnionMainActivity; the popup is
					// built once and reused for every row.
					if (type == 2) {
						pop = new PopUnionFeedOpt(context, mCls, ((FeedForUnionActivity) mCls).rootView, null);
					} else {
						pop = new PopUnionFeedOpt(context, mCls, ((UnionMainActivity) mCls).rootView, null);
					}
				}
				// The shared popup is re-pointed at this row's entity and mLevel on every click,
				// so it always acts on the last clicked row.
				pop.setPop(mLevel, item);
				pop.show();

			}
		};
	}

	/**
	 * Opens PhotoActivity on a one-element list at position 0, passing the original_drawing value
	 * along.
	 */
	private View.OnClickListener toLookBigPhoto(final String url,final String original_drawing) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> picUrls = new ArrayList<>();
				picUrls.add(url);
				Intent intent = new Intent(context, PhotoActivity.class);
				intent.putExtra("position", 0);
                intent.putExtra("original_drawing",original_drawing);
				intent.putStringArrayListExtra("pics", picUrls);
				context.startActivity(intent);
			}
		};
	}

	/**
	 * 点赞
	 *
	 * @param _item
	 * @return
	 */
	private View.OnClickListener toZan(final TextView txt_zan, final String oId, final FeedEntity _item) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (MyApplication.getInstance().isLogin()) {
					// Adds like_type "2" and the feed id on top of the base request parameters.
					HashMap<String, String> map = BaseParams.instance.getParams();
					map.put("like_type", "2");
					map.put("like_object_id", oId);
					commentImpl.toLike(map, new OnLoadDataFinished<LikeResonse>() {

						@Override
						public void onSucces(LikeResonse t) {
							// The current count is read from the entity, so its like count
							// must be a plain integer or parsing throws.
							int count = Integer.valueOf(_item.getLikeCount().trim());
							// is_like "1" adds one and "0" subtracts one, so "12" becomes 13 or
							// 11; any other value leaves the count unchanged but still writes it
							// back.
							if (t.getData().getIs_like().equals("1")) {
								_item.setIsLike("1");
								txt_zan.setSelected(true);
								count++;
							} else if (t.getData().getIs_like().equals("0")) {
								_item.setIsLike("0");
								txt_zan.setSelected(false);
								count--;
							}

							// Written back to the entity, and the rows are redrawn from the
							// entities so each shows its own count and state.
							_item.setLikeCount(count + "");
							UnionFeedAdapter.this.notifyDataSetChanged();

						}

						@Override
						public void onError(String e) {
							// Error code "5" triggers GetAuthToken.getAuth; every error then
							// redraws the rows from the entities.
							if (!TextUtils.isEmpty(e)) {

								if (e.equals("5")) {
									// 重新获取token

									GetAuthToken.getAuth(context);

								}

							}
							UnionFeedAdapter.this.notifyDataSetChanged();

						}
					});

				} else {
					// Users who are not logged in are sent through GetAuthToken.getAuth instead of
					// liking.
					GetAuthToken.getAuth(context);
				}

			}
		};
	}

	/**
	 * 评论
	 *
	 * @param _position
	 * @param oId
	 * @return
	 */
	private View.OnClickListener toComment(final int _position, final String oId) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (MyApplication.getInstance().isLogin()) {

					// The row position is stored on the host activity before the input popup
					// opens.
					if (type == 2) {
						((FeedForUnionActivity) mCls).setPosition(_position);
					} else {
						((UnionMainActivity) mCls).setPosition(_position);
					}

					HashMap<String, String> map = BaseParams.instance.getParams();
					// Marks this as a top-level comment on the feed, with comment type "2" and
					// reply type "0".
					map.put("comment_type", "2");
					map.put("comment_object_id", oId);
					map.put("reply_type", "0");

					// Built once with the host's root view and reused; setData then gives it this
					// row's parameters.
					if (popInput == null) {
						if (type == 2) {
							popInput = new PopOfInput(context, ((FeedForUnionActivity) mCls).rootView);
						} else {
							popInput = new PopOfInput(context, ((UnionMainActivity) mCls).rootView);
						}

					}
					popInput.setData(map);
					popInput.show();

				} else {
					GetAuthToken.getAuth(context);
				}

			}
		};
	}

	/**
	 * 跳到个人信息界面
	 *
	 * @param userID
	 * @return
	 */
	private View.OnClickListener toPerInfoActivity(final String userID) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("id", userID);
				context.startActivity(intent);

			}
		};
	}

	/**
	 * btn_opt is the row's follow button, and id is the author's user id.
	 */
	private View.OnClickListener toAtten(final ImageView btn_opt, final String id) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication._instance.isLogin()) {

					HashMap<String, String> params = BaseParams.instance.getParams();
					params.put("id", id);

					userImpl.userFollow(params, new OnLoadDataFinished<FollowResponse>() {

						@Override
						public void onSucces(FollowResponse t) {

							// "1" records in shared preferences that a follow happened. Both "0"
							// and "1" update the button and call CommonMethods.setFollowed with
							// the list, id and code, and any other code changes nothing. No redraw
							// is requested here.
							String code = t.getData().getIsFollowed();
							if (code.equals("0")) {

								btn_opt.setSelected((false));
								CommonMethods.setFollowed(list, id, code);

							} else if (code.equals("1")) {

								MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(true);

								btn_opt.setSelected((true));
								CommonMethods.setFollowed(list, id, code);
							}

						}

						@Override
						public void onError(String e) {

							if (!TextUtils.isEmpty(e)) {

								if (e.equals("5")) {
									// 重新获取token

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
	 * 设置文字内容
	 */
	private void setContent(final FeedEntity _item, TextView txt) {

		LogMgr.d("设置活动feed");

		String content = _item.getFeed_content();

		// The content is HTML-encoded so its own markup characters appear as text. An img tag with
		// source "str" and an orange four-character label are then appended.
		String html = TextUtils.htmlEncode(content) + "<img src='str'><font color='#ff8100'>查看详情</font>";

		Spanned sp = Html.fromHtml(html, new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String arg0) {
				Drawable drawable = null;
				// Only the "str" source gets a drawable; any other source returns null.
				if (arg0.equals("str")) {
					drawable = context.getResources().getDrawable(R.drawable.img_lianjie);
					// Bounds must be set, or the drawable has no size and does not show in the
					// span.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}

				return drawable;
			}
		}, null);

		// 点击事件
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);

				// Matches the label's font color and removes the default underline.
				ds.setColor(Color.parseColor("#ff8100"));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {

				// Feed type "1" opens ActivitiesDetail and "3" opens GroupBuyDetailActivity, each
				// with the link id; other types do nothing.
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
		};

		SpannableString ss = new SpannableString(sp);

		// The span covers the last four characters, which are the appended label. For content
		// "abc", the text is "abc", one image placeholder character and the four label characters,
		// so the length is 8 and the span covers 4 to 8.
		ss.setSpan(clickableSpan, sp.length() - 4, sp.length(), Spannable.SPAN_POINT_MARK);
		// 对TextView设置ClickableSpan
		txt.setText(ss);

		// Without LinkMovementMethod the TextView would not dispatch taps to the ClickableSpan.
		txt.setMovementMethod(LinkMovementMethod.getInstance());

	}
}
