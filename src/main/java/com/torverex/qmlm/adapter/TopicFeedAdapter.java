/*
 * Binds a list of feed entries into recycled list rows. Each row shows the author's avatar and
 * name, the text, one picture or a grid or a video thumbnail, the time, badges, like and comment
 * counts, and an optional source activity. getView fills a cached Holder for each row and attaches
 * click listeners built by the to... factory methods, which capture that row's entry. These
 * listeners open detail, user, photo and video screens, or call the like and follow services and
 * write the result back into the entity. setData must supply a TopicDetailActivity before the
 * options or comment buttons are tapped, because those listeners cast it to reach its rootView.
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
import com.torverex.qmlm.activity.GroupBuyDetailActivity;
import com.torverex.qmlm.activity.PhotoActivity;
import com.torverex.qmlm.activity.TopicDetailActivity;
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
 * 话题Feed流的Adatper
 *
 */
public class TopicFeedAdapter extends BaseAdapter {

	private Context context;
	private UserImpl userImpl;
	private CommentImpl commentImpl;
	/**
	 * option is used for avatars; option1 is used for feed pictures and video thumbnails.
	 */
	private DisplayImageOptions option = ImageOptionsUtil.getOption(0);
	private DisplayImageOptions option1 = ImageOptionsUtil.getOption(100);
	private LayoutInflater inflater;
	private List<FeedEntity> list;
	/**
	 * Set through setType; when it is 2, a status 1 row gets no top badge unless it is also marked
	 * essence.
	 */
	private int type;
	/**
	 * Host activity from setData; toOpt and toComment cast it to TopicDetailActivity.
	 */
	private Activity mCls;
	private int mLevel;
	/**
	 * Url of the most recently tapped video, read by goVideo, which may run later from the handler
	 * after the user confirms.
	 */
	private String mVideo_url;
	/**
	 * The handler is given to the non-Wifi prompt; message 0 means the user confirmed, so mobile
	 * data is allowed for later taps and the stored url is played.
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
	 * Both popups are created on first use and reused for every row; only their data changes per
	 * tap.
	 */
	PopOfInput popInput = null;
	PopUnionFeedOpt pop;

	/**
	 * The caller's list is kept by reference, so changes made to it appear after
	 * notifyDataSetChanged.
	 */
	public TopicFeedAdapter(Context context, List<FeedEntity> list) {
		this.context = context;
		this.list = list;
		this.userImpl = new UserImpl();
		this.commentImpl = new CommentImpl();
		this.inflater = LayoutInflater.from(context);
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
		// A null list shows as an empty feed.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A reused view without a Holder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_activities_feed,
					parent, false);
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final FeedEntity item = list.get(position);
		// Reset first because a recycled row may still show the previous row's badge; only the
		// status and essence checks below turn it back on.
		holder.img_type.setVisibility(View.GONE);
		final List<Pics> pics = item.getLinkUrl();
		// One picture shows alone at two thirds of the screen width; the division runs first, so a
		// width of 1000 gives 333 * 2 = 666. pics must not be null.
		if (pics.size() == 1) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.img_feed
					.getLayoutParams();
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
			FeedGridAdapter gridAdapter = new FeedGridAdapter(context, pics,
					item.getOriginal_drawing());
			holder.gr_feed.setVisibility(View.VISIBLE);
			holder.img_feed.setVisibility(View.GONE);
			// Two or four pictures use two columns (a 2x2 square for four); any other count above
			// one uses three.
			if (pics.size() == 2 || pics.size() == 4) {
				holder.gr_feed.setNumColumns(2);
			} else {
				holder.gr_feed.setNumColumns(3);
			}
			holder.gr_feed.setAdapter(gridAdapter);
		}
		final String content = item.getFeed_content();
		String video_url = item.getVideo_url();
		// A video takes priority: the grid and single image are hidden even when the entry also
		// has pictures.
		if (!TextUtils.isEmpty(video_url)) {
			holder.rl_feed_video.setVisibility(View.VISIBLE);
			holder.gr_feed.setVisibility(View.GONE);
			holder.img_feed.setVisibility(View.GONE);

			// The thumbnail address is the video url with a fixed image-processing query appended.
			String thumUrl = video_url
					+ "?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r";// 略缩图url
			LogMgr.e("feed", "VideoUrl=" + video_url + ",内容：" + content);
			ImageLoader.getInstance().displayImage(thumUrl,
					holder.img_feed_video, option1);
		} else {
			holder.rl_feed_video.setVisibility(View.GONE);
		}

		// 播放视频
		holder.rl_feed_video.setOnClickListener(toVideo(video_url));

		holder.txt_name.setText(item.getNick_name());

		if (!TextUtils.isEmpty(content)) {
			holder.txt_content.setVisibility(View.VISIBLE);
			// Linked activity entries (type "1" with a non-"0" link id and link status "1") and
			// type "3" entries get a clickable details link; any other entry gets the normal span
			// conversion with the mention touch listener. getFeed_type must not be null here.
			if (item.getFeed_type().equals("1") && !item.getLink_id().equals("0")
					&& item.getLink_status().equals("1")) {
				setContent(item, holder.txt_content);
			} else if ("3".equals(item.getFeed_type())) {
				setContent(item, holder.txt_content);
			} else {
				holder.txt_content.setText(TimeLineUtility
						.convertNormalStringToSpannableString(
								item.getFeed_content(),
								TimeLineUtility.TimeLineStatus.FEED));
				holder.txt_content
						.setOnTouchListener(new ClickableTextViewMentionLinkOnTouchListener(
								4));
			}
		} else {
			holder.txt_content.setVisibility(View.GONE);
		}

		// 时间间隔
		String create_time = item.getCreate_time();
		// The create time string is turned into a timestamp and then formatted by TimeUtil.
		long timeStampForCreateTime = TimeUtil.getTimeStamp(create_time);
		String time = TimeUtil.getActivitiesDate3(timeStampForCreateTime);
		holder.txt_time.setText(time);

		// 是否喜欢
		if (item.getIsLike().equals("1")) {
			holder.txt_zan.setSelected(true);
		} else {
			holder.txt_zan.setSelected(false);
		}

		// Status must be a numeric string, or Integer.valueOf throws.
		int status = Integer.valueOf(item.getStatus());
		switch (status) {
		case 1:
			if (type == 2) {
				holder.img_type.setVisibility(View.GONE);
			} else {
				holder.img_type
						.setBackgroundResource(R.drawable.img_top);
				holder.img_type.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		// Essence can override the status badge: status 1 with essence "1" shows the top badge
		// even when type is 2, and any other status with essence "1" shows the essence badge.
		String isEssence = item.getIs_essence();
		if (status == 1 && isEssence.equals("1")) {
			holder.img_type.setBackgroundResource(R.drawable.img_top);
			holder.img_type.setVisibility(View.VISIBLE);
		} else if (status != 1 && isEssence.equals("1")) {
			holder.img_type
					.setBackgroundResource(R.drawable.img_essence);
			holder.img_type.setVisibility(View.VISIBLE);
		}

		String activity_name = item.getActivity_name();
		if(!TextUtils.isEmpty(activity_name)){
			holder.li_from.setVisibility(View.VISIBLE);
			holder.txt_from_name.setText(activity_name);
			holder.txt_from_name.setOnClickListener(toActivitiesDetail(item));
		}else{
			holder.li_from.setVisibility(View.GONE);
		}
		// 是否已关注
		if (item.getUser_id().equals(
				MyApplication.getInstance().sharedPreferencesFactory
						.getUserId())) {
			holder.btn_guanzhu.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(item.getHasFollowed())
					&& item.getHasFollowed().equals("1")) {
				holder.btn_guanzhu.setVisibility(View.GONE);
				holder.btn_guanzhu.setSelected(true);
			} else {
				holder.btn_guanzhu.setVisibility(View.VISIBLE);
				holder.btn_guanzhu.setSelected(false);
			}
		}

		holder.btn_guanzhu.setOnClickListener(toAtten(holder.btn_guanzhu,
				item.getUser_id()));

		// The counts are shown as the strings the entity holds; toZan updates the like count in
		// place.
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
		holder.txt_zan.setOnClickListener(toZan(holder.txt_zan,
				item.getFeed_id(), item));
		holder.txt_msg.setOnClickListener(toComment(position,
				item.getFeed_id()));
		holder.img_head.setOnClickListener(toPerInfoActivity(item.getUser_id()));
		// Both the detail area and the text open the detail screen; in the linked case the text
		// also carries a clickable span.
		holder.li_godetail.setOnClickListener(toDetail(item.getFeed_id(),
				item.getFeed_type(), item.getLink_id(), item.getLink_status()));
		holder.txt_content.setOnClickListener(toDetail(item.getFeed_id(),
				item.getFeed_type(), item.getLink_id(), item.getLink_status()));
		return convertView;
	}

	/**
	 * 前往活动详情
	 */
	private OnClickListener toActivitiesDetail(final FeedEntity item) {
		return new OnClickListener() {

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
	 * 视频播放
	 */
	private OnClickListener toVideo(final String video_url) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideo_url = video_url;
				if (CommonMethods.isWifi(context)) {// 判断网络状态是否是Wifi，如果是直接播放，
					goVideo();
				} else {
					if (MyApplication.isAllowedGprs) {
						goVideo();
					} else {
						Tip tip = null;
						if (tip == null)// 弹窗显示确认是否播放
						{
							tip = new Tip(context, mHander);
							tip.setContent("当前非Wifi状态，确认播放？");
							CommonMethods.addViewInWindowTop((Activity) context,
									tip);
						}
						tip.show();
					}
				}

			}
		};
	}

	/**
	 * Plays whatever url the last tap stored.
	 */
	private void goVideo() {
		ActivityStartUtils.startVideoPlayer(context, mVideo_url);
	}

	/**
	 * Looks up every child view once per inflated row; getView relies on all these ids existing in
	 * the item layout.
	 */
	private void initView(Holder holder, View v) {
		holder.img_head = (RoundPhoto) v.findViewById(R.id.img_head);
		holder.txt_name = (TextView) v.findViewById(R.id.txt_name);
		holder.btn_guanzhu = (ImageView) v.findViewById(R.id.btn_guanzhu);
		holder.txt_content = (TextView) v.findViewById(R.id.txt_content);
		holder.li_from = (LinearLayout)v.findViewById(R.id.li_from);
		holder.txt_from_name = (TextView)v.findViewById(R.id.txt_from_name);
		holder.txt_from_type = (TextView)v.findViewById(R.id.txt_from_type);
		holder.gr_feed = (NoScrollGridView) v.findViewById(R.id.gr_feed);
		holder.txt_time = (TextView) v.findViewById(R.id.txt_time);
		holder.txt_msg = (TextView) v.findViewById(R.id.txt_msg);
		holder.txt_zan = (TextView) v.findViewById(R.id.txt_zan);
		holder.img_feed = (ImageView) v.findViewById(R.id.img_feed);
		holder.img_type = (ImageView) v.findViewById(R.id.img_type);
		holder.btn_opt = (Button) v.findViewById(R.id.btn_opt);
		holder.li_godetail = (LinearLayout) v.findViewById(R.id.li_godetail);
		holder.img_v = (ImageView) v.findViewById(R.id.img_v);
		holder.rl_feed_video = (RelativeLayout) v
				.findViewById(R.id.rl_feed_video);
		holder.img_feed_video = (ImageView) v
				.findViewById(R.id.img_feed_video);
	}

	/**
	 * Every row opens DynamicActivity with the feed id and code "1".
	 */
	private OnClickListener toDetail(final String _id, final String _type,
			final String _linkId, final String _statues) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				intent = new Intent(context, DynamicActivity.class);
				intent.putExtra("id", _id);
				intent.putExtra("code", "1");
				context.startActivity(intent);
			}
		};
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	class Holder {
		RoundPhoto img_head;
		TextView txt_name;
		ImageView img_feed_video;
		ImageView img_v;
		ImageView btn_guanzhu;
		TextView txt_content;
		NoScrollGridView gr_feed;
		TextView txt_time;
		TextView txt_msg;
		TextView txt_zan;
		ImageView img_feed;
		ImageView img_type;
		Button btn_opt;
		LinearLayout li_godetail;
		LinearLayout li_from;
		TextView txt_from_name;
		TextView txt_from_type;
		RelativeLayout rl_feed_video;
	}

	/**
	 * The options popup is built once with the host's root view. The level is set to 1 on every
	 * tap before the tapped entry is handed over.
	 */
	private OnClickListener toOpt(final FeedEntity item) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop == null) {
					pop = new PopUnionFeedOpt(context, mCls,
							((TopicDetailActivity) mCls).rootView, null);
				}
				mLevel = 1;
				pop.setPop(mLevel, item);
				pop.show();
			}
		};
	}

	/**
	 * The photo screen gets a single-url list opened at position 0 plus the original-drawing
	 * value.
	 */
	private OnClickListener toLookBigPhoto(final String url,
			final String original_drawing) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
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
	 * 点赞
	 */
	private OnClickListener toZan(final TextView txt_zan, final String oId,
			final FeedEntity _item) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLogin())// 是否登录
				{
					GetAuthToken.getAuth(context);// 授权
					return;
				} else
				{
					HashMap<String, String> map = BaseParams.instance
							.getParams();
					map.put("like_type", "2");
					map.put("like_object_id", oId);
					commentImpl.toLike(map, new OnLoadDataFinished<LikeResonse>() {

						@Override
						public void onSucces(LikeResonse t) {
							// The new count comes from the item's like count, which must be a plain
							// integer string. For example, "12" becomes 13 on like and 11 on
							// unlike. Any other is_like value writes the same count back.
							int count = Integer.valueOf(_item.getLikeCount().trim());
							if (t.getData().getIs_like().equals("1"))// 是否已经喜欢即点赞
							{
								_item.setIsLike("1");
								txt_zan.setSelected(true);
								count = count + 1;
							} else if (t.getData().getIs_like().equals("0"))// 是否已经喜欢即点赞
							{
								_item.setIsLike("0");
								txt_zan.setSelected(false);
								count = count - 1;
							}
							_item.setLikeCount(count + "");
							notifyDataSetChanged();
						}

						@Override
						public void onError(String e) {
							if (!TextUtils.isEmpty(e)) {
								// Error code "5" starts authorization again; other errors only
								// restore the button state.
								if (e.equals("5")) {
									// 调取获取授权码
									GetAuthToken.getAuth(context);
								}
							}
							// Any error puts the selected state back to the item's like state.
							txt_zan.setSelected("1".equals(_item.getIsLike()));
						}
					});
				}
			}

		};
	}

	/**
	 * 发表评论
	 */
	private OnClickListener toComment(final int _position, final String oId) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLogin())// 是否登录
				{
					GetAuthToken.getAuth(context);// 授权

				} else {
					if (type == 2) {
						((TopicDetailActivity) mCls)
								.setPosition(_position);
					} else {
						((TopicDetailActivity) mCls)
								.setPosition(_position);
					}
					HashMap<String, String> map = BaseParams.instance
							.getParams();
					map.put("comment_type", "2");
					map.put("comment_object_id", oId);

					map.put("reply_type", "0");

					// Created once with the host's root view and then reused; setData replaces its
					// parameters on each tap.
					if (popInput == null) {
						if (type == 2) {
							popInput = new PopOfInput(context,
									((TopicDetailActivity) mCls).rootView);
						} else {
							popInput = new PopOfInput(context,
									((TopicDetailActivity) mCls).rootView);
						}
					}
					popInput.setData(map);
					popInput.show();
				}
			}
		};
	}

	/**
	 * 跳转到用户信息界面
	 */
	private OnClickListener toPerInfoActivity(final String userID) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("id", userID);
				context.startActivity(intent);
			}
		};
	}

	/**
	 * 关注/取消关注
	 */
	private OnClickListener toAtten(final ImageView btn_opt, final String id) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication._instance.isLogin()) {
					HashMap<String, String> params = BaseParams.instance
							.getParams();
					params.put("id", id);
					userImpl.userFollow(params,
							new OnLoadDataFinished<FollowResponse>() {

								@Override
								public void onSucces(FollowResponse t) {
									String code = t.getData().getIsFollowed();
									if (code.equals("0")) {
										btn_opt.setSelected(false);
										CommonMethods.setFollowed(list, id, code);
									} else if (code.equals("1")) {
										MyApplication
												.getInstance().sharedPreferencesFactory
												.setHasAtten(true);
										btn_opt.setSelected(true);
										CommonMethods.setFollowed(list, id, code);
									}
								}

								@Override
								public void onError(String e) {
									if (!TextUtils.isEmpty(e)) {
										if (e.equals("5")) {
											// 调取获取授权码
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
	 * Builds text of the form content, link icon, then the orange 查看详情 label, and makes only that
	 * label clickable.
	 */
	private void setContent(FeedEntity _item, TextView txt) {
		LogMgr.d("设置活动feed");
		final FeedEntity item = _item;// 赋值对象
		String content = _item.getFeed_content();
		// Feed content is HTML-escaped, so tags inside the text are shown rather than
		// interpreted.
		String html = TextUtils.htmlEncode(content)
				+ "<img src='str'><font color='#ff8100'>查看详情</font>";
		Spanned span = Html.fromHtml(html, new ImageGetter() {

			// 重写实现接口的getDrawable方法
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				// Only the source "str" resolves to the link icon; any other source gets a null
				// drawable.
				if (source.equals("str")) {
					drawable = context.getResources().getDrawable(
							R.drawable.img_lianjie);
					// 设置这条语句,Bounds大小才会改变,不然不显示(虽然大小也没变化)
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				}
				return drawable;
			}
		}, null);
		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				// Type "1" opens the activity detail and type "3" the group-buy detail, both with
				// the link id; other types do nothing.
				String feed_type = item.getFeed_type();
				Intent it;
				if ("1".equals(feed_type)) {// 活动
					it = new Intent(context, ActivitiesDetail.class);
					it.putExtra("id", item.getLink_id());
					context.startActivity(it);
				} else if ("3".equals(feed_type)) {// 拼团
					it = new Intent(context, GroupBuyDetailActivity.class);
					it.putExtra("id", item.getLink_id());
					context.startActivity(it);
				}

			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Keeps the label orange with no underline, also while the span is drawn as a
				// link.
				ds.setColor(Color.parseColor("#ff8100"));
				ds.setUnderlineText(false);
			}
		};

		SpannableString ss = new SpannableString(span);
		// The span covers the last four characters, exactly the four-character label. For content
		// "Hi" the text is "Hi", one image character, then the label: length 7, span 3 to 7, so
		// the icon itself is not clickable.
		ss.setSpan(clickableSpan, span.length() - 4, span.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt.setText(ss);
		// Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
		txt.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
