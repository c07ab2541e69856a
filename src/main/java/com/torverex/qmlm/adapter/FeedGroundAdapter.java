/*
 * Feeds a list of feed posts: getView binds each FeedEntity to a recycled row holder, lays out its
 * pictures, video, text and source line, and wires per-row click listeners that open other screens
 * or send follow, like, comment and delete requests. One options popup is built in the constructor
 * and shared by all rows. A row's more button stores that row's feed id and item in _feedId and
 * mItem, which the popup's share and delete buttons read later. The host must call setRootView
 * before the popup or the comment input can be shown. The context must be an Activity, because
 * dimming, the video prompt and sharing cast it.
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
import android.text.Html.ImageGetter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.torverex.qmlm.activity.FansGroundActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.PhotoActivity;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.fragment.ShouyeFeedGroundFragment;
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
import java.util.HashMap;
import java.util.List;

public class FeedGroundAdapter extends BaseAdapter {
	private final String TAG = "FeedAdapter";
	private List<FeedEntity> list;
	private LayoutInflater inflater;
	private Context context;
	private DisplayImageOptions option0 = ImageOptionsUtil.getOption(0);
	private DisplayImageOptions option1= ImageOptionsUtil.getOption(100);
	private UserImpl userImpl;

	private FeedRequestImpl feedImpl;
	
	private View rootView;
	private RelativeLayout parent;
	/**
	 * Built once by initView and reused for every row; toOpt only changes which row it acts on.
	 */
	private PopupWindow optPop = null;
	/**
	 * Set by toOpt each time a row's more button is clicked and read later by share and delete, so
	 * those act on the last row whose menu was opened.
	 */
	private String _feedId;
	/**
	 * Kept as a field because it is the only hidden menu row that toOpt shows again, and only for
	 * the viewer's own feeds.
	 */
	private LinearLayout li_4;
	private FeedEntity mItem;
	/**
	 * Set by toVideo just before playing or prompting, because the handler callback gets no URL of
	 * its own and goVideo reads it from here.
	 */
	private String mVideo_url;//Video 地址
	   private Handler mHander = new Handler() {//处理非wifi状态消息
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            // A message with what 0 marks mobile data as allowed app-wide and plays the video
	            // stored in mVideo_url; other codes are ignored.
	            switch (msg.what) {
	                case 0:
	                	MyApplication.isAllowedGprs = true;
	                	goVideo();
	                    break;
	            }
	        }
	    };
	    /**
	     * 1 hides the follow button on every row; any other value lets the item's follow state
	     * decide.
	     */
	    private int type;
	public FeedGroundAdapter(Context context, List<FeedEntity> list) {
		this.context = context;
		// The list is kept by reference, so rows the host adds or removes show up after
		// notifyDataSetChanged, and deletes made here shrink the host's list too.
		this.list = list;
		inflater = LayoutInflater.from(context);
		userImpl = new UserImpl();
		commentImpl = new CommentImpl();
		feedImpl = new FeedRequestImpl();
		initView();
	}
	/**
	 * Anchor for the options popup and the comment input; the comment input is built with whatever
	 * value this holds at its first use.
	 */
	public void setRootView(View rootView) {
		this.rootView = rootView;
	}
	private ShouyeFeedGroundFragment mFm;
	/**
	 * When set, it receives the row position before a comment input opens; otherwise a
	 * FansGroundActivity context receives it.
	 */
	public void setFragment(ShouyeFeedGroundFragment fm) { mFm = fm; }
	
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void initView() {
		optPop = new PopupWindow(context);
  	  	// Inflated without a parent, so the popup's size comes from setWidth and setHeight below
  	  	// rather than from the layout.
  	  	View view = inflater.inflate(R.layout.item_pop_union__feed_set, null);
  	  	parent = (RelativeLayout) view.findViewById(R.id.parent);
  	  	LinearLayout li_1 = (LinearLayout) view.findViewById(R.id.li_1);
  	   	LinearLayout li_2 = (LinearLayout) view.findViewById(R.id.li_2);
  	   	LinearLayout li_5 = (LinearLayout) view.findViewById(R.id.li_5);
  	  	li_4 = (LinearLayout) view.findViewById(R.id.li_4);
  	  	li_1.setVisibility(View.GONE);
	  	li_2.setVisibility(View.GONE);
	  	li_4.setVisibility(View.GONE);
	  	li_5.setVisibility(View.GONE);
  	  	optPop.setWidth(LayoutParams.MATCH_PARENT);
  	  	optPop.setHeight(LayoutParams.WRAP_CONTENT);
  	  	// A background together with focusable and outside-touchable lets a touch outside the
  	  	// popup close it.
  	  	optPop.setBackgroundDrawable(new BitmapDrawable());
  	  	optPop.setFocusable(true);
  	  	optPop.setOutsideTouchable(true);
  	  	optPop.setContentView(view);
  	    // Same view as the parent field; the field is what cancelDel and toShare later clear the
  	    // animation on.
  	    RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
  	  	Button bt1 = (Button) view.findViewById(R.id.item_pop_3);
  	  
  	  	Button bt2 = (Button) view.findViewById(R.id.item_pop_4);
  	  	parent.setOnClickListener(cancelDel());
  	  	bt1.setOnClickListener(toShare());
  	  	bt2.setOnClickListener(todelFeed());
  	  	// Every dismissal, however it happens, restores the full window opacity that toOpt dimmed.
  	  	optPop.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
	}
	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when a row is removed.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	class Holder {
		RoundPhoto img_head;
		TextView txt_name;
		ImageView btn_guanzhu;
		
		TextView txt_content;

		NoScrollGridView gr_feed;

		TextView txt_time;
		TextView txt_msg;
		TextView txt_zan;
		ImageView img_feed;
		ImageView img_type;
		LinearLayout li_godetail;
		Button btn_opt;
		ImageView img_v;
		LinearLayout li_from;
		TextView txt_from_name;
		TextView txt_from_type;
		RelativeLayout rl_feed_video;//视频
		ImageView img_feed_video;

	}

	public void setType(int _type) {
		this.type = _type;
	}

	@SuppressLint("InflateParams")@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A recycled view without a tag is treated as no view and a fresh row is inflated.
		if (convertView != null && convertView.getTag() != null) {
			holder = (Holder) convertView.getTag();
		} else {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_feed, parent, false);
			initView(holder, convertView);
			convertView.setTag(holder);
		}
		if (type == 1) {
			holder.btn_guanzhu.setVisibility(View.GONE);
		}else {
			holder.btn_guanzhu.setVisibility(View.VISIBLE);
		}
 
		final FeedEntity item = list.get(position);
		
		final boolean is_self;
		// equals is called on item values such as the user id, is_like and feed_type, so those
		// must not be null.
		if (item.getUser_id().equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {
			is_self = true;
		}else {
			is_self = false;
		}

		// pics must not be null. One picture goes in the single image view at two thirds of the
		// screen width; integer division runs first, so WIDTH 1080 gives 1080/3 = 360, times 2 =
		// 720. Zero pictures hide both views, and more than one use the grid.
		List<Pics> pics = item.getLinkUrl();
		if (pics.size() == 1) {
			LayoutParams lp = (LayoutParams) holder.img_feed.getLayoutParams();
			lp.width = MyApplication.WIDTH/3*2;
			holder.img_feed.setLayoutParams(lp);
			holder.gr_feed.setVisibility(View.GONE);
			holder.img_feed.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(pics.get(0).getLink_url(), holder.img_feed,option1);
			holder.img_feed.setOnClickListener(toLookBigPhoto(pics.get(0).getLink_url(), item.getOriginal_drawing()));
		}else if(pics.size() == 0){
			holder.gr_feed.setVisibility(View.GONE);
			holder.img_feed.setVisibility(View.GONE);
		}else {
			// A new grid adapter is built on every bind, so a recycled row never keeps another
			// feed's pictures.
			FeedGridAdapter gridAdapter = new FeedGridAdapter(context, pics,item.getOriginal_drawing());
			holder.gr_feed.setVisibility(View.VISIBLE);
			holder.img_feed.setVisibility(View.GONE);
			// Two or four pictures get two columns and any other count three, so four pictures
			// form two rows of two and five form rows of three and two.
			if (pics.size() ==2||pics.size() ==4) {
				holder.gr_feed.setNumColumns(2);
			}else {
				holder.gr_feed.setNumColumns(3);
			}
	        holder.gr_feed.setAdapter(gridAdapter);
		}

		String content = item.getFeed_content();
		String video_url = item.getVideo_url();
		//无论是否有视频播放地址url，都要设置，要不然，在View复用的时候，造成界面混乱
			//Video
			if (!TextUtils.isEmpty(video_url)) {
				// A video wins over pictures: both picture views are hidden even when pics is not
				// empty.
				holder.rl_feed_video.setVisibility(View.VISIBLE);
				holder.gr_feed.setVisibility(View.GONE);
				holder.img_feed.setVisibility(View.GONE);
			
		    // The thumbnail URL is the video URL with a fixed query suffix appended, loaded with
		    // the feed image options.
		    String thumUrl = video_url + "?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r";
		    
			LogMgr.e("yufs","VideoUrl="+video_url+",内容："+content);

				ImageLoader.getInstance().displayImage(thumUrl, holder.img_feed_video,option1);
			}else{
				holder.rl_feed_video.setVisibility(View.GONE);
			}
			
			// Bound even when there is no video, since the layout is hidden then and cannot be
			// clicked.
			holder.rl_feed_video.setOnClickListener(toVideo(video_url));
		// Own feeds never show the follow button; a followed author hides it but marks it
		// selected; otherwise it shows unless type is 1.
		if (item.getUser_id().equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {
			holder.btn_guanzhu.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(item.getHasFollowed()) && item.getHasFollowed().equals("1")) {//已经关注
				holder.btn_guanzhu.setVisibility(View.GONE);
				holder.btn_guanzhu.setSelected(true);
			}else {
				holder.btn_guanzhu.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
				holder.btn_guanzhu.setSelected(false);
			}
		}
		if (!TextUtils.isEmpty(content)) {
			holder.txt_content.setVisibility(View.VISIBLE);
			// Only a type 1 feed whose link id is not 0 and whose link status is 1 gets the
			// clickable detail label; all other text gets mention and link spans plus the touch
			// listener that handles them.
			if (item.getFeed_type().equals("1") && !item.getLink_id().equals("0") && item.getLink_status().equals("1")) {
				setContent(item,holder.txt_content);
				
			}else {
				holder.txt_content.setText(TimeLineUtility.convertNormalStringToSpannableString(item.getFeed_content(), TimeLineUtility.TimeLineStatus.FEED));
				holder.txt_content.setOnTouchListener(new ClickableTextViewMentionLinkOnTouchListener());
			}
		} else {
			holder.txt_content.setVisibility(View.GONE);
		}
		
		String activity_name = item.getActivity_name();
		String link_status = item.getLink_status();
		// With link status 1 only the org name is used and opens the org screen. Otherwise an
		// activity name wins and opens its detail; failing that, the org name is the fallback;
		// with neither, the row is hidden.
		if ("1".equals(link_status)) {
			String org_name = item.getOrg_name(); 
			if (TextUtils.isEmpty(org_name)) {
				holder.li_from.setVisibility(View.GONE);
			}else {
				holder.li_from.setVisibility(View.VISIBLE);
				holder.txt_from_name.setText(org_name);
				holder.txt_from_name.setOnClickListener(toFeedFrom(item.getOrg_code()));
			}
			
		}else {
			//活动
			if (!TextUtils.isEmpty(activity_name)) {
				holder.li_from.setVisibility(View.VISIBLE);
				holder.txt_from_name.setText(activity_name);
				holder.txt_from_name.setOnClickListener(toActivitiesDetail(item));
			}else {
				holder.li_from.setVisibility(View.GONE);
				//专辑
				String org_name = item.getOrg_name(); 
				if (TextUtils.isEmpty(org_name)) {
					holder.li_from.setVisibility(View.GONE);
				}else {
					holder.li_from.setVisibility(View.VISIBLE);
					holder.txt_from_name.setText(org_name);
					holder.txt_from_name.setOnClickListener(toFeedFrom(item.getOrg_code()));
				}
			}
			
		}
		if (item.getIsLike().equals("1")) {
			holder.txt_zan.setSelected(true);
		}else {
			holder.txt_zan.setSelected(false);
		}
		holder.txt_name.setText(item.getNick_name());

		String create_time = item.getCreate_time();
		// create_time is parsed to a timestamp and formatted by TimeUtil before display.
		long timeStamp = TimeUtil.getTimeStamp(create_time);
		String time = TimeUtil.getActivitiesDate3(timeStamp);
		holder.txt_time.setText(time);
		LogMgr.d(TAG, "avatar "+item.getAvatar());
		if (item.isVip()) {
			holder.img_v.setVisibility(View.VISIBLE);
		}else {
			holder.img_v.setVisibility(View.GONE);
		}
		MyApplication.getInstance().imageLoader.displayImage(item.getAvatar(), holder.img_head, option0);
		// Each listener here is rebuilt on every bind so it captures this row's item and position,
		// not those of the row the view was recycled from.
		holder.txt_msg.setOnClickListener(toComment(position, item.getFeed_id()));
		holder.txt_zan.setText(item.getLikeCount());
		holder.txt_msg.setText(item.getCommentCount());
		holder.btn_guanzhu.setOnClickListener(toAtten(holder.btn_guanzhu , item.getUser_id(),item));
		holder.img_head.setOnClickListener(toPerInfoActivity(item.getUser_id()));
		holder.txt_zan.setOnClickListener(toZan(holder.txt_zan, item.getFeed_id(),item));
		holder.li_godetail.setOnClickListener(toDetail(item.getFeed_id()));
		holder.btn_opt.setOnClickListener(toOpt(item.getFeed_id(),position,is_self,item));
		holder.txt_content.setOnClickListener(toDetail(item.getFeed_id()));
		String tstatus = item.getTstatus();
		// Only a tstatus of 1 shows the type icon.
		if ("1".equals(tstatus)) {
			holder.img_type.setVisibility(View.VISIBLE);
		} else {
			holder.img_type.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Passes the feed's link id as the id extra of ActivitiesDetail.
	 */
	private OnClickListener toActivitiesDetail(final FeedEntity item) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				String activities_id = item.getLink_id();
				Intent intent = new Intent(context, ActivitiesDetail.class);
				intent.putExtra("id", activities_id);
				context.startActivity(intent);
			}
		};
		
	}
	/**
	 * On Wi-Fi, or once mobile data has been allowed, the video plays at once. Otherwise a Tip
	 * tied to mHander is added to the top of the Activity window, and a what 0 message on that
	 * handler plays it.
	 */
	private OnClickListener toVideo(final String video_url) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				mVideo_url= video_url;
				 if (CommonMethods.isWifi(context)) {//WIFI网络播放
		                // Setting the app-wide flag here too means a later play on mobile data
		                // skips the prompt.
		                MyApplication.isAllowedGprs = true;
		                goVideo();
		            } else {
		                if (MyApplication.isAllowedGprs) {
		                    goVideo();
		                    return;
		                }
		                Tip tip = null;
		                //上下文 必须是Activity （！！！很重要）
		                if (tip == null) {
		                    tip = new Tip(context,mHander);
		                    tip.setContent("当前非Wifi状态，确认播放？");
		                    //在Activity的根布局中加入下面的提示
		                    CommonMethods.addViewInWindowTop((Activity) context, tip);
		                }
		                tip.show();
		            }
			}
		};
	}
	//去拿视频
    private void goVideo() {
        // Reads mVideo_url, so it plays the video of whichever row was clicked last.
        ActivityStartUtils.startVideoPlayer(context,mVideo_url);
    }
	
	
	
	/**
	 * Looks up every row view once per inflated row; the holder then serves all later binds of
	 * that view.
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
		holder.li_godetail = (LinearLayout) v.findViewById(R.id.li_godetail);
		holder.btn_opt = (Button) v.findViewById(R.id.btn_opt);
		holder.img_v = (ImageView) v.findViewById(R.id.img_v);
		holder.img_type = (ImageView) v.findViewById(R.id.img_type);
		holder.rl_feed_video = (RelativeLayout) v.findViewById(R.id.rl_feed_video);
		holder.img_feed_video = (ImageView) v.findViewById(R.id.img_feed_video);
	}

	/**
	 * Opens UnionMainActivity with the given org code as the id extra.
	 */
	private OnClickListener toFeedFrom(final String _id) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, UnionMainActivity.class);
				i.putExtra("id", _id);
				context.startActivity(i);
			}
		};
	}
	/**
	 * Created on the first comment click and reused for every row afterwards; setData swaps in
	 * each row's request map.
	 */
	PopOfInput pop = null;
	
	/**
	 * Saves the clicked feed id and item for the popup's share and delete buttons, shows li_4 only
	 * for the viewer's own feeds, dims the window to half and slides the menu in from the bottom.
	 */
	private OnClickListener toOpt(final String id,final int position ,final boolean _isself, final FeedEntity _item) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				_feedId =id;
				mItem = _item;
				if (_isself) {
					li_4.setVisibility(View.VISIBLE);
				}else {
					li_4.setVisibility(View.GONE);
				}
				backgroundAlpha(0.5f);
				parent.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
				if (rootView != null) {
					optPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);//显示PopupWindow
				}
			}
		};
	}
	
		
	/**
	 * Opens DynamicActivity with the feed id and a fixed code extra of 1; bound to both the detail
	 * area and the content text.
	 */
	private OnClickListener toDetail(final String _id) {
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
	 * Without a login, the auth flow starts and nothing else happens. Otherwise it fills the
	 * comment request with fixed type values and the feed id and opens the shared input.
	 */
	private OnClickListener toComment(final int _position,final String oId) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLogin()) {
					GetAuthToken.getAuth(context);
					return;
				}
				// The host updates the count of the row at this position when the comment is sent.
				if (mFm != null) mFm.setPosition(_position);
				else if (context instanceof FansGroundActivity) ((FansGroundActivity) context).setPosition(_position);
				HashMap<String, String> map = BaseParams.instance.getParams();
				map.put("comment_type", "2");
				map.put("comment_object_id", oId);
				map.put("reply_type", "0");
				if (pop == null) {
					pop = new PopOfInput(context, rootView);
				}
				pop.setData(map);
				pop.show();		
			}
		};
	}

	/**
	 * Requires a login like toComment. The server's reply gives the new follow state rather than
	 * the client toggling it.
	 */
	private OnClickListener toAtten(final ImageView btn_opt ,final String id,final FeedEntity _item) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLogin()) {
					GetAuthToken.getAuth(context);
					return;
				}
				HashMap<String, String> params = BaseParams.instance.getParams();
				params.put("id", id);
					userImpl.userFollow(params,
							new OnLoadDataFinished<FollowResponse>() {
								@Override
								public void onSucces(FollowResponse t) {
									String code = t.getData().getIsFollowed();
									// 0 clears the item's flag and the button; 1 sets both and
									// records in preferences that the user follows someone. Any
									// other code changes nothing, but the list is still refreshed.
									// After a follow, the refresh hides the button, since followed
									// authors never show it.
									if (code.equals("0")) {
										_item.setHasFollowed("0");
										btn_opt.setSelected(false);
									}else if (code.equals("1")) {
										MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(true);
										_item.setHasFollowed("1");
										btn_opt.setSelected(true);
									}
									notifyDataSetChanged();
								}
	
								@Override
								public void onError(String e) {
									// An empty error message shows no toast.
									if (!TextUtils.isEmpty(e)) {
										ToastMgr.showShort(context, e);
									}
								}
							});
				
			}
		};
	}

	private CommentImpl commentImpl;
	/**
	 * Sends a like toggle for the feed. The server's is_like reply, not the button's current
	 * state, decides whether the count goes up or down.
	 */
	private OnClickListener toZan(final TextView txt_zan,final String oId,final FeedEntity _item) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = BaseParams.instance.getParams();
				map.put("like_type", "2");
				map.put("like_object_id", oId);
				commentImpl.toLike(map, new OnLoadDataFinished<LikeResonse>() {
					@Override
					public void onSucces(LikeResonse t) {
						// The count is read from the item, so its like count must be a plain
						// integer. For example, "12" becomes 13 when liked and 11 when unliked.
						// Any other is_like value leaves the count unchanged but still writes it
						// back.
						int count =Integer.valueOf(_item.getLikeCount().trim());
						if (t.getData().getIs_like().equals("1")) {
							_item.setIsLike("1");
							txt_zan.setSelected(true);
							count++;
						}else if(t.getData().getIs_like().equals("0")){
							_item.setIsLike("0");
							txt_zan.setSelected(false);
							count--;
						}
						_item.setLikeCount(count+"");
						notifyDataSetChanged();
					}
					
					@Override
					public void onError(String e) {
						if (!TextUtils.isEmpty(e)) {
						}
						// On failure the like button's selection is reset from the item's stored
						// is_like.
						txt_zan.setSelected("1".equals(_item.getIsLike()));
					}
				});
			}
		};
	}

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
	 * Opens PhotoActivity on a one-element list at index 0 and passes the feed's original_drawing
	 * value along.
	 */
	private OnClickListener toLookBigPhoto(final String url,final String original_drawing) {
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
	 * The context is the host screen (MainActivity or FansGroundActivity). Alpha 1.0 is fully
	 * opaque and 0.5 is half dimmed.
	 */
	public void backgroundAlpha(float bgAlpha)   
	{   
	     // The popup has its own window, so it stays fully opaque while this window fades.
	     WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();   
	     lp.alpha = bgAlpha; 
	     ((Activity)context).getWindow().setAttributes(lp);   
	}   
	/**
	 * Tapping the popup's outer layout closes it; clearAnimation stops the slide-in that toOpt
	 * started.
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
	 * Deletes the feed saved by the last toOpt. On success mItem is removed from the shared list
	 * by equals.
	 */
	private OnClickListener todelFeed() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = BaseParams.instance.getParams();
				map.put("feedId", _feedId);
				feedImpl.delFeed(map, new OnLoadDataFinished<String>() {
					@Override
					public void onSucces(String t) {
						// Only a reply of "0" closes the menu, drops the row and shows the toast.
						// Any other reply does nothing.
						if (t.equals("0")) {
							LogMgr.d("feed删除成功");
							optPop.dismiss();
							list.remove(mItem);
							notifyDataSetChanged();
							ToastMgr.showShort(context, "删除成功");
						}
					}
					@Override
					public void onError(String e) {
						// Any request failure shows a fixed failure toast and drops the server's
						// message.
						ToastMgr.showShort(context, "删除失败");
					}
				});
			}
		};
	}
	
	/**
	 * Builds a web share for the feed saved by toOpt. The link carries _feedId, the thumbnail is
	 * the author's avatar, the title includes the nickname, and empty content falls back to a
	 * fixed prompt text. The panel offers five platforms and reports through shareListener.
	 */
	private OnClickListener toShare() {
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				optPop.dismiss();
				parent.clearAnimation();
				List<Pics> pics = mItem.getLinkUrl();
				String img_url="";
				if (pics != null && pics.size() != 0) {
					img_url = pics.get(0).getLink_url();
				}
				String feed_content = mItem.getFeed_content();
				String description = "";
				if (TextUtils.isEmpty(feed_content)) {
					description ="戳我看详情";
				} else {
					description = feed_content;
				}
				String title = "快来围观"+mItem.getNick_name()+"的一条动态";
				UMWeb web = new UMWeb("http://admin.fanclub.example/online/webapp/feed/feedDetail?id="+_feedId);
				UMImage image = new UMImage(context, mItem.getAvatar());
			    web.setTitle(title);//标题
			    web.setThumb(image);  //缩略图
			    web.setDescription(description);//描述
			    new ShareAction((Activity) context)
			    .withMedia(web)
			    .setDisplayList( SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
			    .setCallback(shareListener)
			    .open();
			}
		};
	}
	
    /**
     * Each outcome except start shows a toast; a failure appends the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, "成功了", Toast.LENGTH_SHORT).show();
         	}

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
         	}

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, "取消了", Toast.LENGTH_SHORT).show();
        	}
	};

	/**
	 * Renders an activity feed's text followed by a link icon and a tappable label that opens
	 * ActivitiesDetail with the feed's link id.
	 */
	private void setContent(final FeedEntity _item,TextView txt) {
		LogMgr.d("设置活动feed");
		String content = _item.getFeed_content();
		// The content is HTML-escaped so characters such as < or & in the post show as typed. Then
		// an image placeholder with source str and a label are appended.
		String con = TextUtils.htmlEncode(content)+"<img src='str'><font color='blue'>查看详情</font>";
		final CharSequence text= Html.fromHtml(con, new ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				Drawable d = null;
				// Only the placeholder source gets the link icon; any other source yields null.
				// Bounds must be set or the icon draws at zero size.
				if(source.equals("str")){
					d = context.getResources().getDrawable(R.drawable.img_lianjie);
					 d.setBounds(0, 0,d.getIntrinsicWidth(), d.getIntrinsicHeight());

				}
				return d;
			}
		}, null);	
		
		ClickableSpan mySpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, ActivitiesDetail.class);
				intent.putExtra("id", _item.getLink_id());
				context.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#ff8100"));
					ds.setUnderlineText(false);
				}
			};
		SpannableString ss = new SpannableString(text);
		// The span covers the last four characters, which are the appended label, so only the
		// label responds to taps; updateDrawState colors it and removes the underline.
		ss.setSpan(mySpan, text.length() - 4, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt.setText(ss);
		// LinkMovementMethod is what makes the clickable span respond to taps.
		txt.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
