/*
 * Shows one feed post in detail: a header view with the author, text, pictures or video, like
 * avatars and counts sits above a paged comment list, with an input bar for commenting and a
 * bottom popup for sharing or deleting. onCreate reads the feed id from the intent, builds the
 * views and the popup, then starts the comment request and the feed-detail request independently.
 * fillHead runs only once the detail arrives and is stored in feedEntity, which most click
 * handlers read afterwards. Comment posts, likes, follows and deletions go through the request
 * helpers with callbacks that update the shared counters and views. EventBus delivers topic taps
 * and comment deletions; it is registered in onCreate and unregistered in onDestroy.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.CommentAdapter;
import com.torverex.qmlm.adapter.FeedGridAdapter;
import com.torverex.qmlm.adapter.GridViewHeadsAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.CommentEvent;
import com.torverex.qmlm.event.TopicClickEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.CommentEntity;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.LikeEntity;
import com.torverex.qmlm.model.Pics;
import com.torverex.qmlm.model.TopicEntity;
import com.torverex.qmlm.modelimf.CommentImpl;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.CommentListResponse;
import com.torverex.qmlm.response.CommentResponse;
import com.torverex.qmlm.response.FeedResponse;
import com.torverex.qmlm.response.FollowResponse;
import com.torverex.qmlm.response.LikeListResponse;
import com.torverex.qmlm.response.LikeResonse;
import com.torverex.qmlm.utils.ActivityStartUtils;
import com.torverex.qmlm.utils.ClickableTextViewMentionLinkOnTouchListener;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.OptDelComment;
import com.torverex.qmlm.utils.TimeLineUtility;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.widget.AutoListView.OnLoadListener;
import com.torverex.qmlm.widget.AutoListView.OnRefreshListener;
import com.torverex.qmlm.widget.NoScrollGridView;
import com.torverex.qmlm.widget.RoundPhoto;
import com.torverex.qmlm.widget.Tip;
import com.umeng.analytics.MobclickAgent;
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
 * 动态详情页面
 */
public class DynamicActivity extends BaseActivity implements OnRefreshListener, OnLoadListener, View.OnClickListener {
	private final String TAG = "DynamicActivity";

	/**
	 * Paged list of comments; headView is added as its header, and pull-to-refresh and load-more
	 * call back into onRefresh and onLoad.
	 */
	private AutoListView mlv;
	/**
	 * Backing data for adapter; a refresh replaces it, load-more appends to it, and a comment
	 * deletion event removes one entry by position.
	 */
	private List<CommentEntity> list = new ArrayList<CommentEntity>();
	private CommentAdapter adapter;
	private RelativeLayout parent;

	private NoScrollGridView gr_feed;
	/**
	 * Feed id from the intent extra "id"; the comment, detail, like, delete and share requests on
	 * this page are all keyed by it. It stays null when the extra is absent.
	 */
	private String id;

	private EditText et_comment_content;
	private DisplayImageOptions option = ImageOptionsUtil.getOption(0);
	/**
	 * Image options passed only to the video thumbnail load.
	 */
	private DisplayImageOptions option2 = ImageOptionsUtil.getOption(5);
	private String feedType = "1";

	// 头部
	private Button btn_guanzhu;
	private RoundPhoto img_head;
	private ImageView img_v, img_feed, img_feed_video;
	private TextView txt_name, txt_content, txt_time, txt_msg, txt_zan;
	private TextView txt_from_name, txt_from_type, txt_more_people;
	private GridView gr_heads;
	/**
	 * Avatars of users who liked the feed, shown by grAdapter; getLikeUsersData clears and refills
	 * it.
	 */
	List<LikeEntity> heads = new ArrayList<LikeEntity>();
	private GridViewHeadsAdapter grAdapter;
	private TextView txt_comment_count, txt_zan_count;

	// 评论他人
	String reply_type = "0";
	/**
	 * Reply target filled when a comment row is tapped; commentId is sent as reply_comment_id with
	 * the next post, and reply_type switches from "0" (plain comment) to TypeReply while replying.
	 */
	String toId = "", commentId = "", toNickName = "";
	private String TypeReply = "1";
	/**
	 * Local copy of the comment count, parsed from the detail and moved by one on each successful
	 * post or deletion, so the labels update without reloading the detail.
	 */
	int commentCount = 0;

	private Button btn_opt;
	private LinearLayout li_from, li_4;
	/**
	 * rl_noclick is shown only while commentCount is above zero.
	 */
	private RelativeLayout rl_noclick, rl_zangroup;
	private int width;
	/**
	 * Feed detail from getHeadData; null until that request succeeds, so several handlers check it
	 * before use.
	 */
	private FeedEntity feedEntity;

	private View headView;
	private Button btn_send_reply;
	private CommentImpl commentImpl;
	private FeedRequestImpl feedImpl;
	private UserImpl userImpl;

	private InputMethodManager inputManager;
	private InputMethodManager imm;
	/**
	 * True between onResume and onStop, so only the visible detail page reacts to topic-click
	 * events.
	 */
	private boolean currentPageIsOpen;
	/**
	 * Created on the first tap on one of the user's own comments and reused afterwards.
	 */
	private OptDelComment optDelComment;

	private RelativeLayout rl_feed_video;
	// 视频链接
	private String mVideoUrl = "";
	/**
	 * Separately inflated copy of the layout, used only as the anchor for the options popup and
	 * the comment-delete dialog.
	 */
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_dynamic, null);
		setContentView(R.layout.activity_dynamic);

		// Guarded so the same subscriber is not registered twice; once registered, the
		// onEventMainThread methods receive events on the main thread.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// The intent must be read first, because the listeners built in initView and both requests
		// below use id.
		initIntent();

		initView();
		// initPop must run before fillHead, which sets the visibility of li_4, a view found only
		// in initPop; fillHead runs only from a network callback, so this order holds.
		initPop();

		// The request helpers are created before onRefresh and getHeadData, which use them at
		// once.
		userImpl = new UserImpl();
		commentImpl = new CommentImpl();
		feedImpl = new FeedRequestImpl();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Comments and the feed detail load independently; neither waits for the other.
		onRefresh();
		getHeadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("动态详情");
		MobclickAgent.onResume(this);
		// Set here and cleared in onStop; the topic-click handler acts only while it is true.
		currentPageIsOpen = true;
	}

	@Override
	protected void onStop() {
		super.onStop();

		currentPageIsOpen = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("动态详情");
		MobclickAgent.onPause(this);
	}

	/**
	 * Both extras are optional: without "id" the field stays null, and without "code" feedType
	 * keeps "1".
	 */
	private void initIntent() {
		if (getIntent().hasExtra("id")) {
			id = getIntent().getStringExtra("id");
		}

		if (getIntent().hasExtra("code")) {
			feedType = getIntent().getStringExtra("code");
		}
	}

	/**
	 * Handles a topic tap from the post text, only for code 1 and only while this page is visible.
	 * The topic id is looked up by name in the feed's topic list; the last match wins and an
	 * unmatched name leaves id empty before TopicDetailActivity starts. allowOpenTopic is cleared
	 * afterwards.
	 */
	public void onEventMainThread(TopicClickEvent event) {
		if (event.code == 1) {
			if (currentPageIsOpen) {
				String topicName = event.topicName;
				String id = "";
				List<TopicEntity> topic_list = feedEntity.getTopic_list();
				for (int i = 0; i < topic_list.size(); i++) {
					TopicEntity topicEntity = topic_list.get(i);
					if (topicName.equals(topicEntity.getTopic())) {
						id = topicEntity.getId();

					}
				}
				Log.e("devlog", "话题id=" + id + ",话题name=" + topicName);
				Intent intent = new Intent(this, TopicDetailActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				MyApplication.allowOpenTopic = false;
			}
		}
	}

	/**
	 * Finds the list and input bar in the activity layout and the post widgets in the separately
	 * inflated header view, then wires their listeners. addHeaderView is called before setAdapter,
	 * which older platform versions require.
	 */
	private void initView() {
		mlv = (AutoListView) findViewById(R.id.lv_dynamic);

		headView = LayoutInflater.from(this).inflate(R.layout.head_dynamic, null);

		img_head = (RoundPhoto) headView.findViewById(R.id.img_head);
		img_head.setOnClickListener(toUserInfo());

		img_v = (ImageView) headView.findViewById(R.id.img_v);

		gr_heads = (GridView) headView.findViewById(R.id.gr_heads);
		gr_heads.setVisibility(View.VISIBLE);
		grAdapter = new GridViewHeadsAdapter(this, heads);
		gr_heads.setAdapter(grAdapter);

		txt_name = (TextView) headView.findViewById(R.id.txt_name);

		btn_guanzhu = (Button) headView.findViewById(R.id.btn_guanzhu);
		btn_guanzhu.setOnClickListener(toAtten());
		txt_content = (TextView) headView.findViewById(R.id.txt_content);

		li_from = (LinearLayout) headView.findViewById(R.id.li_from);
		txt_from_name = (TextView) headView.findViewById(R.id.txt_from_name);
		txt_from_type = (TextView) headView.findViewById(R.id.txt_from_type);
		txt_more_people = (TextView) headView.findViewById(R.id.txt_more_people);
		rl_noclick = (RelativeLayout) headView.findViewById(R.id.rl_noclick);

		btn_opt = (Button) findViewById(R.id.btn_opt);
		btn_opt.setOnClickListener(toOpt());

		txt_zan_count = (TextView) headView.findViewById(R.id.txt_zan_count);

		gr_feed = (NoScrollGridView) headView.findViewById(R.id.gr_feed);
		txt_time = (TextView) headView.findViewById(R.id.txt_time);
		txt_msg = (TextView) headView.findViewById(R.id.txt_msg);
		txt_zan = (TextView) headView.findViewById(R.id.txt_zan);
		img_feed = (ImageView) headView.findViewById(R.id.img_feed);
		rl_feed_video = (RelativeLayout) headView.findViewById(R.id.rl_feed_video);
		img_feed_video = (ImageView) headView.findViewById(R.id.img_feed_video);
		rl_feed_video.setOnClickListener(this);
		img_feed.setOnClickListener(toBigPic());
		txt_comment_count = (TextView) headView.findViewById(R.id.txt_comment_count);
		txt_comment_count.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		btn_send_reply = (Button) findViewById(R.id.btn_send_reply);
		// Starts disabled; EditChangedListener enables it once the input holds text.
		btn_send_reply.setEnabled(false);
		btn_send_reply.setOnClickListener(toCommitComment());
		txt_more_people.setOnClickListener(toMorePeople());

		et_comment_content = (EditText) findViewById(R.id.et_feed_msg);
		et_comment_content.addTextChangedListener(new EditChangedListener());
		rl_zangroup = (RelativeLayout) headView.findViewById(R.id.rl_zangroup);
		adapter = new CommentAdapter(this, list);

		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);

		mlv.addHeaderView(headView);
		mlv.setAdapter(adapter);

		mlv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row id is used as the index into the comment adapter. Rows with a negative
				// id, such as the list header, are ignored, as are taps made while no comments are
				// loaded.
				if (list.size() > 0 && (int) id >= 0) {
					LogMgr.d(TAG , "arg3: "+id);
					CommentEntity item = (CommentEntity) adapter.getItem((int) id);
					toNickName = item.getComment_subject_name();
					toId = item.getComment_subject_id();
					commentId = item.getComment_id();
					// A tap on the current user's own comment opens the delete dialog with the row
					// index, the comment id, comment type "2" and the feed id; a tap on any other
					// comment makes it the reply target.
					if (toId
							.equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {
						if (optDelComment == null) {
							optDelComment = new OptDelComment(DynamicActivity.this,
									DynamicActivity.this, rootView);
						}
						optDelComment.show((int) id, commentId, "2", DynamicActivity.this.id);
					} else {
						setEditextState();
					}
				}

			}
		});

	}

	/**
	 * Turns the input into a reply to toNickName: sets the hint, marks reply_type as a reply and
	 * requests focus before showing the soft keyboard, which needs a focused view.
	 */
	private void setEditextState() {
		et_comment_content.setFocusable(true);
		et_comment_content.setHint("回复" + toNickName);
		reply_type = TypeReply;
		et_comment_content.setFocusableInTouchMode(true);
		et_comment_content.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) et_comment_content
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(et_comment_content, 0);
	}

	/**
	 * Populates the header from feedEntity and is called only after the detail request succeeds.
	 * Counts are parsed with Integer.valueOf, so a non-numeric count throws NumberFormatException.
	 */
	private void fillHead() {

		int likeCount = Integer.valueOf(feedEntity.getLikeCount());

		if (likeCount < 0) {
			rl_zangroup.setVisibility(View.GONE);
		} else {
			rl_zangroup.setVisibility(View.VISIBLE);
		}
		// The like avatars load here, after the detail, as page 1 with 6 users.
		getLikeUsersData(6, 1);

		commentCount = Integer.valueOf(feedEntity.getCommentCount());
		// With zero comments the bar is hidden and txt_msg keeps its layout text; otherwise both
		// labels show the count, e.g. 3 gives "全部评论 3".
		if (commentCount != 0) {
			txt_msg.setText("" + commentCount);
			txt_comment_count.setText("全部评论 " + commentCount);
			rl_noclick.setVisibility(View.VISIBLE);

		} else {
			rl_noclick.setVisibility(View.GONE);
		}
		txt_name.setText(feedEntity.getNick_name());

		String content = feedEntity.getFeed_content();
		if (!TextUtils.isEmpty(content)) {
			txt_content.setVisibility(View.VISIBLE);

			// Link posts (type "1", a link id other than "0", link status "1") get the clickable
			// link text from setContent; all others go through the timeline formatter, with a
			// touch listener for its clickable parts.
			if (feedEntity.getFeed_type().equals("1") && !feedEntity.getLink_id().equals("0")
					&& feedEntity.getLink_status().equals("1")) {
				setContent();
			} else {
				txt_content.setText(TimeLineUtility.convertNormalStringToSpannableString(
						feedEntity.getFeed_content(), TimeLineUtility.TimeLineStatus.FEED));
				txt_content.setOnTouchListener(new ClickableTextViewMentionLinkOnTouchListener(2));
			}

		} else {
			txt_content.setVisibility(View.GONE);
		}

		// TimeUtil turns the server's time string into a timestamp, then into the display string.
		String create_time = feedEntity.getCreate_time();
		long timeStampForCreateTime = TimeUtil.getTimeStamp(create_time);

		String time = TimeUtil.getActivitiesDate3(timeStampForCreateTime);

		txt_time.setText(time);

		txt_zan.setText(feedEntity.getLikeCount());

		// The selected state marks that the current user already liked the feed; the toZan handler
		// flips it.
		if (feedEntity.getIsLike().equals("1")) {
			txt_zan.setSelected(true);
		} else {
			txt_zan.setSelected(false);
		}

		// The activity name takes precedence and links to the activity detail by link id;
		// otherwise an org name links to the union page by org code, and with neither the row is
		// hidden.
		String activity_name = feedEntity.getActivity_name();

		if (!TextUtils.isEmpty(activity_name)) {
			li_from.setVisibility(View.VISIBLE);
			txt_from_name.setText(activity_name);
			txt_from_name.setOnClickListener(toActivitiesDetail(feedEntity));
		} else {
			li_from.setVisibility(View.GONE);
			String orgName = feedEntity.getOrg_name();
			if (TextUtils.isEmpty(orgName)) {
				li_from.setVisibility(View.GONE);
			} else {
				li_from.setVisibility(View.VISIBLE);
				txt_from_name.setText(orgName);

				txt_from_name.setOnClickListener(toFeedFrom(feedEntity.getOrg_code()));
			}
		}

		txt_zan.setOnClickListener(toZan(feedEntity.getFeed_id()));

		// 发表评论
		txt_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guests are sent to the auth flow; logged-in users get focus and the keyboard.
				if (MyApplication.getInstance().isLogin() == false) {
					GetAuthToken.getAuth(DynamicActivity.this);
				} else {
					et_comment_content.requestFocus();
					initSoftInput();
				}
			}

		});

		txt_zan_count.setText(feedEntity.getLikeCount() + "赞");

		if (feedEntity.isVip()) {
			img_v.setVisibility(View.VISIBLE);
		} else {
			img_v.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(feedEntity.getAvatar(), img_head);

		List<Pics> pics = feedEntity.getLinkUrl();

		// One picture is shown alone at two thirds of the screen width (1080 gives 1080 / 3 * 2 =
		// 720, the division first); none hides both views; two or more go to the grid.
		if (pics.size() == 1) {
			gr_feed.setVisibility(View.GONE);
			img_feed.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) img_feed
					.getLayoutParams();

			lp.width = MyApplication.WIDTH / 3 * 2;

			img_feed.setLayoutParams(lp);

			ImageLoader.getInstance().displayImage(pics.get(0).getLink_url(), img_feed);
		} else if (pics.size() == 0) {
			gr_feed.setVisibility(View.GONE);
			img_feed.setVisibility(View.GONE);
		} else {
			// The grid adapter also gets the original_drawing value along with the picture list.
			FeedGridAdapter gridAdapter = new FeedGridAdapter(this, pics,
					feedEntity.getOriginal_drawing());

			gr_feed.setVisibility(View.VISIBLE);
			img_feed.setVisibility(View.GONE);

			// Two or four pictures use two columns; any other count of 3 or more uses three, e.g.
			// 5 pictures fill a row of 3 and a row of 2.
			if (pics.size() == 2 || pics.size() == 4) {
				gr_feed.setNumColumns(2);
			} else {
				gr_feed.setNumColumns(3);
			}
			gr_feed.setAdapter(gridAdapter);
		}

		// 动态视频
		if (feedEntity != null && !TextUtils.isEmpty(feedEntity.getVideo_url())) {
			gr_feed.setVisibility(View.GONE);
			img_feed.setVisibility(View.GONE);
			rl_feed_video.setVisibility(View.VISIBLE);
			mVideoUrl = feedEntity.getVideo_url();

			// The thumbnail is requested by appending a query string to the video URL, and it is
			// loaded with option2.
			String thumUrl = mVideoUrl
					+ "?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r";

			LogMgr.e("devlog", "VideoUrl=" + mVideoUrl + ",内容：" + content);

			ImageLoader.getInstance().displayImage(thumUrl, img_feed_video, option2);
		} else {
			rl_feed_video.setVisibility(View.GONE);
		}

		// The follow button is hidden on one's own feed and when the author is already followed
		// ("1"); otherwise it shows unselected.
		if (feedEntity.getUser_id()
				.equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {
			btn_guanzhu.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(feedEntity.getHasFollowed())
					&& feedEntity.getHasFollowed().equals("1")) {
				btn_guanzhu.setVisibility(View.GONE);
				btn_guanzhu.setSelected(true);
			} else {
				btn_guanzhu.setVisibility(View.VISIBLE);
				btn_guanzhu.setSelected(false);
			}
		}

		// Only the feed's author gets the popup row li_4.
		if (feedEntity.getUser_id()
				.equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {
			li_4.setVisibility(View.VISIBLE);
		} else {
			li_4.setVisibility(View.GONE);
		}

	}

	/**
	 * Captures the entity passed in, so the link id is the one present when fillHead ran.
	 */
	private OnClickListener toActivitiesDetail(final FeedEntity item) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				String link_id = item.getLink_id();
				Intent intent = new Intent(DynamicActivity.this, ActivitiesDetail.class);
				intent.putExtra("id", link_id);
				startActivity(intent);
			}
		};
	}

	/**
	 * Reads the author id from feedEntity at click time.
	 */
	private OnClickListener toUserInfo() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DynamicActivity.this, UserInfoActivity.class);
				intent.putExtra("id", feedEntity.getUser_id());
				startActivity(intent);
			}
		};
	}

	private OnClickListener toFeedFrom(final String _id) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DynamicActivity.this, UnionMainActivity.class);
				intent.putExtra("id", _id);
				startActivity(intent);
			}
		};
	}

	/**
	 * Posts the input as a comment on this feed. Guests go to LoginActivity; the send button is
	 * disabled during the request and enabled again on success or on an error with no code. An
	 * empty input only shows a toast.
	 */
	private OnClickListener toCommitComment() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().isLogin() == false) {
					goLoginIntent();
					return;
				}
				if (feedEntity != null) {
					btn_send_reply.setEnabled(false);
					final String content = et_comment_content.getText().toString();
					if (TextUtils.isEmpty(content)) {
						ToastMgr.showShort(DynamicActivity.this, "发布内容不能为空");
					} else {

						// comment_type "2" marks a feed comment; reply_type and reply_comment_id
						// carry the reply target chosen by tapping a row.
						HashMap<String, String> map = BaseParams.instance.getParams();
						map.put("comment_type", "2");
						map.put("comment_object_id", id);
						map.put("reply_type", reply_type);
						map.put("reply_comment_id", commentId);
						map.put("comment_content", content);

						commentImpl.creatComment(map, new OnLoadDataFinished<CommentResponse>() {

							@Override
							public void onSucces(CommentResponse t) {

								// Success resets the input to a plain comment, hides the keyboard,
								// raises the local count by one (4 becomes 5) and shows the
								// comment bar, then reloads page 1 so the new comment appears.
								btn_send_reply.setEnabled(true);
								reply_type = "0";
								et_comment_content.setText("");
								// 隐藏软键盘
								if (imm != null) {
									imm.hideSoftInputFromWindow(
											et_comment_content.getWindowToken(), 0);
								}

								commentCount += 1;

								txt_msg.setText("" + commentCount);

								if (rl_noclick.getVisibility() == View.GONE) {
									rl_noclick.setVisibility(View.VISIBLE);
								}
								txt_comment_count.setText("全部评论 " + commentCount);

								ToastMgr.showShort(DynamicActivity.this, "评论成功");

								onRefresh();
							}

							@Override
							public void onError(String e) {
								// Error code "5" starts re-authorisation; an empty error shows a
								// failure toast and re-enables sending.
								if (!TextUtils.isEmpty(e)) {
									if (e.equals("5")) {
										GetAuthToken.getAuth(DynamicActivity.this);
									}
								} else {
									ToastMgr.showShort(DynamicActivity.this, "评论失败");
									btn_send_reply.setEnabled(true);
								}
							}
						});

					}
				}
			}
		};
	}

	private void goLoginIntent() {
		Intent intent = new Intent(DynamicActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the liker list for this feed id.
	 */
	private OnClickListener toMorePeople() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DynamicActivity.this, LikeUserListActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		};
	}

	@Override
	public void onLoad() {
		// Requests the next page: with a page size of 10 and 20 rows loaded, (20 / 10) + 1 asks
		// for page 3.
		getData(1, mlv.getPageSize(), (mlv.getCurrentSize() / mlv.getPageSize()) + 1);
	}

	@Override
	public void onRefresh() {
		// Reloads page 1 and tells getData to replace the list.
		getData(0, mlv.getPageSize(), 1);
	}

	/**
	 * Loads a page of comments; what is 0 for a refresh, which clears list first, and 1 for
	 * load-more, which appends. A null comment list counts as zero results and leaves list
	 * unchanged on load-more.
	 */
	private void getData(final int what, int pageSize, int curPage) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("comment_type", "2");
		map.put("comment_object_id", id);
		map.put("flag", "1");
		map.put("pageSize", String.valueOf(pageSize));
		map.put("currentPage", String.valueOf(curPage));
		commentImpl.getComment(map, new OnLoadDataFinished<CommentListResponse>() {

			@Override
			public void onSucces(CommentListResponse t) {
				List<CommentEntity> tmp = t.getData().getComment_list();

				switch (what) {
					case 0:
						mlv.onRefreshComplete();
						// The current size is reset because the list is rebuilt from this page.
						mlv.setCurrentSize(0);
						list.clear();
						if (tmp != null) {
							list.addAll(tmp);
						}
						break;
					case 1:
						mlv.onLoadComplete();
						if (tmp != null) {
							list.addAll(tmp);
						}
						break;

					default:
						break;
				}

				// Passes this page's row count, 0 for a null list, to the list view.
				mlv.setResultSize(tmp == null ? 0 : tmp.size());
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String e) {
				// On failure only the matching spinner stops; list is left as it was.
				if (what == 0) {
					mlv.onRefreshComplete();
				} else if (what == 1) {
					mlv.onLoadComplete();
				}
			}
		});
	}

	/**
	 * Fetches the feed detail for id. On success it becomes feedEntity and the header is filled;
	 * on failure only a toast appears and the header keeps its layout defaults.
	 */
	private void getHeadData() {

		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("feedId", id);
		map.put("flag", "1");

		feedImpl.getFeedDetail(map, new OnLoadDataFinished<FeedResponse>() {

			@Override
			public void onSucces(FeedResponse t) {

				feedEntity = t.getData();
				fillHead();
			}

			@Override
			public void onError(String e) {
				ToastMgr.showShort(DynamicActivity.this, "动态加载失败");
			}
		});
	}

	private void getLikeUsersData(int pageSize, int curPage) {
		// Heads are cleared and the grid refreshed before the request. Likes that come back are
		// added and shown.
		heads.clear();
		grAdapter.notifyDataSetChanged();
		HashMap<String, String> map = BaseParams.instance.getParams();
		// like_type "2" and the feed id select this feed's likers; a failed request leaves the
		// grid empty, since it was already cleared.
		map.put("like_type", "2");
		map.put("like_object_id", id);
		map.put("flag", "1");
		map.put("pageSize", String.valueOf(pageSize));
		map.put("currentPage", String.valueOf(curPage));

		userImpl.getLikeUser(map, new OnLoadDataFinished<LikeListResponse>() {

			@Override
			public void onSucces(LikeListResponse t) {
				List<LikeEntity> likes = t.getData();
				if (likes != null && likes.size() > 0) {
					heads.addAll(likes);
					grAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onError(String e) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Handles the video tile: on Wi-Fi it plays at once; on other networks it plays only if
		// mobile playback was already allowed, otherwise a Tip asks for confirmation and reports
		// back through mHandler.
		switch (v.getId()) {
			case R.id.rl_feed_video:
				if (CommonMethods.isWifi(this)) {
					goVideo();
				} else {
					if (MyApplication.isAllowedGprs) {
						goVideo();
					} else {
						Tip tip = null;
						if (tip == null) {
							tip = new Tip(this, mHandler);
							tip.setContent("当前非Wifi状态，确认播放？");
							CommonMethods.addViewInWindowTop(this, tip);
						}
						tip.show();
					}
				}
				break;
		}

	}

	/**
	 * Receives the Tip's answer; what 0 sets the application-wide isAllowedGprs flag so later
	 * videos play without asking, then starts this one.
	 */
	private Handler mHandler = new Handler() {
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
		};
	};

	/**
	 * Plays mVideoUrl, which fillHead fills only when the feed has a video.
	 */
	private void goVideo() {

		ActivityStartUtils.startVideoPlayer(DynamicActivity.this, mVideoUrl);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Balances the registration made in onCreate.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Opens the image full screen; the URL list holds only the first picture, at position 0,
	 * matching the one-picture layout that img_feed is shown for.
	 */
	private OnClickListener toBigPic() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (feedEntity != null) {
					ArrayList<String> picUrls = new ArrayList<String>();

					picUrls.add(feedEntity.getLinkUrl().get(0).getLink_url());

					Intent intent = new Intent(DynamicActivity.this, PhotoActivity.class);
					intent.putExtra("original_drawing", feedEntity.getOriginal_drawing());
					intent.putExtra("position", 0);
					intent.putStringArrayListExtra("pics", picUrls);
					startActivity(intent);
				}
			}
		};
	}

	/**
	 * Reacts to comment changes for this feed (type "2", same object id). A deletion removes the
	 * row at event.position and lowers the count; the labels update only while the count is not
	 * negative, e.g. going from 1 to 0 hides the comment bar and shows "0".
	 */
	public void onEventMainThread(CommentEvent event) {
		if (event.comment_type.equals("2") && event.comment_object_id.equals(id)) {
			if (event.isDel) {
				list.remove(event.position);
				adapter.notifyDataSetChanged();
				commentCount -= 1;
			}

			if (commentCount >= 0) {
				if (commentCount == 0) {
					rl_noclick.setVisibility(View.GONE);
				} else {
					rl_noclick.setVisibility(View.VISIBLE);
					txt_comment_count.setText("全部评论 " + commentCount);
				}
				txt_msg.setText("" + commentCount);
			}
		}

	}

	/**
	 * Toggles the like on object oId. The selected state before the tap is kept so a failed
	 * request can restore it.
	 */
	private OnClickListener toZan(final String oId) {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().isLogin() == false) {
					GetAuthToken.getAuth(DynamicActivity.this);
				} else {
					HashMap<String, String> map = BaseParams.instance.getParams();
					map.put("like_type", "2");
					map.put("like_object_id", oId);
					final boolean wasLiked = txt_zan.isSelected();

					commentImpl.toLike(map, new OnLoadDataFinished<LikeResonse>() {

						@Override
						public void onSucces(LikeResonse t) {
							// Reloads the avatar strip, then adjusts the number in txt_zan by the
							// server's answer: "12" with is_like "1" becomes 13, and with "0"
							// becomes 11. The label text must parse as an int.
							getLikeUsersData(6, 1);
							int count = Integer.valueOf(txt_zan.getText().toString().trim());
							if (t.getData().getIs_like().equals("1")) {
								txt_zan.setSelected(true);
								count++;
							} else if (t.getData().getIs_like().equals("0")) {
								txt_zan.setSelected(false);
								count--;
							}

							txt_zan.setText("" + count);

						}

						@Override
						public void onError(String e) {
							if (!TextUtils.isEmpty(e)) {
								if (e.equals("5")) {
									GetAuthToken.getAuth(DynamicActivity.this);
								}
							}
							// A failed like request restores the button to its state before the
							// tap.
							txt_zan.setSelected(wasLiked);
						}
					});
				}
			}
		};
	}

	/**
	 * Posting with zero delay runs the toggle after the current click finishes, once the focus
	 * request has been handled. toggleSoftInput shows the keyboard when hidden and hides it when
	 * shown.
	 */
	private void initSoftInput() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				inputManager = (InputMethodManager) et_comment_content.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/**
	 * Follows or unfollows the feed's author. The server's isFollowed value ("0" or "1") sets the
	 * button state, and "1" also stores hasAtten as true in preferences.
	 */
	private OnClickListener toAtten() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication._instance.isLogin()) {
					HashMap<String, String> params = BaseParams.instance.getParams();
					params.put("id", feedEntity.getUser_id());
					userImpl.userFollow(params, new OnLoadDataFinished<FollowResponse>() {

						@Override
						public void onSucces(FollowResponse t) {
							String code = t.getData().getIsFollowed();
							if (code.equals("0")) {
								btn_guanzhu.setSelected(false);
							} else if (code.equals("1")) {
								MyApplication.getInstance().sharedPreferencesFactory
										.setHasAtten(true);
								btn_guanzhu.setSelected(true);
							}
						}

						@Override
						public void onError(String e) {
							if (!TextUtils.isEmpty(e) && e.equals("5")) {
								GetAuthToken.getAuth(DynamicActivity.this);
							}
						}
					});
				} else {
					GetAuthToken.getAuth(DynamicActivity.this);
				}
			}
		};
	}

	/**
	 * Dims the window to half opacity, animates the popup content in and shows the popup at the
	 * bottom of rootView; the dismiss listener restores full opacity.
	 */
	private OnClickListener toOpt() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				backgroundAlpha(0.5f);
				Animation anim = AnimationUtils.loadAnimation(DynamicActivity.this,
						R.anim.activity_translate_in);
				parent.startAnimation(anim);
				optPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
		};
	}

	private PopupWindow optPop = null;
	/**
	 * Builds the options popup once. Rows li_1, li_2, li_4 and li_5 start hidden, and fillHead
	 * later shows li_4 for the feed's author. A background drawable plus focusable and
	 * outside-touchable lets a tap outside or the back key dismiss it.
	 */
	private void initPop() {
		optPop = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(R.layout.item_pop_union__feed_set, null);
		parent = (RelativeLayout) view.findViewById(R.id.parent);

		LinearLayout li_1 = (LinearLayout) view.findViewById(R.id.li_1);
		LinearLayout li_2 = (LinearLayout) view.findViewById(R.id.li_2);
		LinearLayout li_5 = (LinearLayout) view.findViewById(R.id.li_5);
		li_5.setVisibility(View.GONE);
		li_4 = (LinearLayout) view.findViewById(R.id.li_4);

		li_1.setVisibility(View.GONE);
		li_2.setVisibility(View.GONE);
		li_4.setVisibility(View.GONE);

		optPop.setWidth(LayoutParams.MATCH_PARENT);
		optPop.setHeight(LayoutParams.WRAP_CONTENT);
		optPop.setBackgroundDrawable(new BitmapDrawable());
		optPop.setFocusable(true);
		optPop.setOutsideTouchable(true);
		optPop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_pop_3);
		Button bt2 = (Button) view.findViewById(R.id.item_pop_4);

		parent.setOnClickListener(cancelDel());
		bt1.setOnClickListener(toShare());
		bt2.setOnClickListener(todelFeed());

		// 关闭时恢复背景透明度
		optPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

	}

	/**
	 * Tapping the popup's background area closes it and stops the slide-in animation.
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
	 * Sets the whole window's alpha, from 0 (transparent) to 1 (opaque); used to dim the page
	 * behind the popup.
	 */
	public void backgroundAlpha(float bgAlpha) {
		LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Deletes this feed after a login check. The server returns "0" on success, which closes the
	 * page and shows a toast; any other success value does nothing. Error "5" re-authorises, other
	 * non-empty errors show a toast, and an empty error is silent.
	 */
	private OnClickListener todelFeed() {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().isLogin() == false) {
					GetAuthToken.getAuth(DynamicActivity.this);
					return;
				}
				HashMap<String, String> map = BaseParams.instance.getParams();
				map.put("feedId", id);
				feedImpl.delFeed(map, new OnLoadDataFinished<String>() {

					@Override
					public void onSucces(String t) {
						if (t.equals("0")) {
							LogMgr.d("feed删除成功");
							finish();
							ToastMgr.showShort(DynamicActivity.this, "删除成功");
						}
					}

					@Override
					public void onError(String e) {

						if (!TextUtils.isEmpty(e)) {
							if (e.equals("5")) {
								GetAuthToken.getAuth(DynamicActivity.this);
							} else {
								ToastMgr.showShort(DynamicActivity.this, "删除失败");
							}
						}
					}
				});
			}
		};
	}

	/**
	 * Keeps the send button enabled only while the input has text. afterTextChanged runs last and
	 * checks the whole text, so its result wins over onTextChanged, whose count is only the number
	 * of newly inserted characters (0 after a deletion).
	 */
	class EditChangedListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			Log.d(TAG, "输入after");
			String str = et_comment_content.getText().toString();

			if (TextUtils.isEmpty(str)) {
				btn_send_reply.setEnabled(false);
			} else {
				btn_send_reply.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.d(TAG, "输入before" + s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d(TAG, "输入on" + s);

			if (count == 0) {
				btn_send_reply.setEnabled(false);
			} else {
				btn_send_reply.setEnabled(true);
			}
		}

	}

	/**
	 * Closes the popup and opens the share panel for this feed's web page, with the author's
	 * avatar as thumbnail and the post text as description, falling back to a fixed prompt when
	 * the text is empty.
	 */
	private OnClickListener toShare() {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (feedEntity == null) {
					ToastMgr.showShort(DynamicActivity.this, "分享失败");
				} else {
					optPop.dismiss();
					parent.clearAnimation();
					feedEntity.getVideo_url();
					String content = feedEntity.getFeed_content();
					if (TextUtils.isEmpty(content)) {
						content = "戳我看详情";
					}
					// The shared link carries the feed id as its query parameter.
					UMWeb web = new UMWeb("http://admin.sportsfeed.example/online/webapp/feed/feedDetail?id="
							+ id);
					UMImage image = new UMImage(DynamicActivity.this, feedEntity.getAvatar());
					web.setTitle("快来围观" + feedEntity.getNick_name() + "的一条动态");
					web.setThumb(image);
					web.setDescription(content);
					new ShareAction(DynamicActivity.this).withMedia(web)
							.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
									SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
							.setCallback(shareListener).open();
				}
			}
		};
	}

	/**
	 * Shows a toast for each share outcome; onStart does nothing.
	 */
	private UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(DynamicActivity.this, "成功了", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(DynamicActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(DynamicActivity.this, "取消了", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Used for link posts: appends a link icon and the four-character label 查看详情 to the escaped
	 * post text and makes that label open the linked activity.
	 */
	private void setContent() {
		LogMgr.d("设置活动feed");
		String content = feedEntity.getFeed_content();
		// The feed content is HTML-escaped, so markup in it is shown literally rather than
		// rendered. The "str" source is the key the ImageGetter below matches.
		String html = TextUtils.htmlEncode(content) + "<img src='str'><font color='blue'>查看详情</font>";

		// Html.fromHtml asks the ImageGetter for each img source; only "str" gets the link
		// drawable, sized to its intrinsic bounds, and any other source gets null.
		CharSequence text = Html.fromHtml(html, new ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				if (source.equals("str")) {
					drawable = getResources().getDrawable(R.drawable.img_lianjie);

					drawable.setBounds(0, // 左上角X坐标
							0, // 左上角Y坐标
							drawable.getIntrinsicWidth(), // 宽度
							drawable.getIntrinsicHeight()); // 高度

				}

				return drawable;
			}
		}, null);

		ClickableSpan span = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(DynamicActivity.this, ActivitiesDetail.class);
				intent.putExtra("id", feedEntity.getLink_id());
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// An orange label with no underline replaces the default link style.
				ds.setColor(Color.parseColor("#ff8100"));
				ds.setUnderlineText(false);
			}
		};

		SpannableString ss = new SpannableString(text);

		// The span covers the last four characters, the 查看详情 label, which is appended last, after
		// the image.
		ss.setSpan(span, text.length() - 4, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		txt_content.setText(ss);
		// LinkMovementMethod is needed for the ClickableSpan to receive taps.
		txt_content.setMovementMethod(LinkMovementMethod.getInstance());

	}
}
