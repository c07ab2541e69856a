/*
 * Runs the union tab: a rotating banner, a list of the user's joined unions that can be reordered
 * by dragging, and a grid of suggested unions. Each onResume fires three UnionImpl requests whose
 * callbacks refill the shared lists (bannerUrls/titles, mList, tList) and notify the adapters.
 * Dragging a row swaps entries in mList and oldUnionIndex together, and when the drag ends
 * clearView sends the joined id order to the server. While a drag nears the title bar or the
 * bottom bar, runnables on mHandler scroll the outer scroll view. A background thread advances the
 * banner every five seconds; startBannerScroll starts it and onPause stops it.
 */
package com.torverex.qmlm.fragment;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverex.qmlm.R;
import com.torverex.qmlm.activity.ActivitiesDetail;
import com.torverex.qmlm.activity.GroupBuyDetailActivity;
import com.torverex.qmlm.activity.JoinUnionActivity;
import com.torverex.qmlm.activity.LoginActivity;
import com.torverex.qmlm.activity.MainActivity;
import com.torverex.qmlm.activity.UnionMainActivity;
import com.torverex.qmlm.activity.WebChanglianActivity;
import com.torverex.qmlm.adapter.GalleryCommonAdapter;
import com.torverex.qmlm.adapter.GridSuggestUnionAdapter;
import com.torverex.qmlm.adapter.MyUnionAapter;
import com.torverex.qmlm.adapter.RecyclerItemClickListener;
import com.torverex.qmlm.adapter.RecyclerViewAdapter;
import com.torverex.qmlm.base.BaseFragment;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.BannerEntity;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.response.BannerResponse;
import com.torverex.qmlm.response.UnionListResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.widget.FullyLinearLayoutManager2;
import com.torverex.qmlm.widget.ImageBrowser;
import com.torverex.qmlm.widget.ImageBrowser.Scroll;
import com.torverex.qmlm.widget.MyScrollview;
import com.torverex.qmlm.widget.NoScrollGridView;
import com.torverex.qmlm.widget.ViewPagerScroller;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 联盟fragment
 */
public class TabUnionFragment extends BaseFragment implements OnClickListener {
	private final String TAG = "TabUnionFragment";
	private RelativeLayout rl_title;// 标题
	private Button btn_opt;// 创建联盟
	private Button btn_login;// 登录
	private LinearLayout ll_sc;// 滚动布局
	private RecyclerView mlv_my; // 我的联盟列表
	private RelativeLayout mlv_empty; // 空联盟列表
	private NoScrollGridView gr_suggest; // 推荐联盟 GRIDVIEW
	private MyUnionAapter myUnionAapter;// 我的联盟列表适配器
	private RecyclerViewAdapter mAdapter;// 我的联盟列表适配器
	private GridSuggestUnionAdapter suggestAdapter;// 推荐联盟适配器
	/**
	 * Backs both union-list adapters. The drag and swipe callbacks reorder and trim it in place.
	 */
	private List<UnionEntity> mList = new ArrayList<>();// 我的联盟集合
	private List<UnionEntity> tList = new ArrayList<>();// 推荐联盟集合
	private MyScrollview sc_union;// 外层滚动布局
	private List<BannerEntity> bannerEntities = new ArrayList<>();// banner集合
	private GalleryCommonAdapter bannerAdapter;
	private ImageBrowser vp_banner;
	private FrameLayout fl_banner;
	private LinearLayout li_point;
	private TextView txt_des;// banner 标题
	private int bannerHeight;// banner高度
	/**
	 * Holds the ids of mList in the same order. Every swap and remove is applied to both lists, so
	 * index i refers to the same union in each.
	 */
	private List<String> oldUnionIndex = new ArrayList<>();// 移动操作后服务器设置前的联盟顺序数组
	private List<View> dots;// banner 指示点
	/**
	 * Stops startBannerScroll from starting a second rotation thread. onPause clears it so the
	 * next onResume can start a new one.
	 */
	private boolean bannerIsScroll;
	private Thread scrollBannerThread;

	private UnionImpl unionImpl = new UnionImpl();

	// //////////////////标题联动///////////////////////////////////////////////////////
	private boolean bListItemClick;
	private LinearLayout bottomMainView;
	private int mMainTop, mTitleBottom;
	private final Handler mHandler = new Handler();
	/**
	 * offset is the largest scroll position: content height minus viewport height. For example,
	 * 1500 and 1000 give 500. If the content fits, offset is not positive, nothing scrolls and
	 * nothing is reposted. Otherwise it moves 6 px per run and reposts itself every 100 ms until
	 * the touch listener removes it.
	 */
	private Runnable scrollTopRunnable = new Runnable() {
		@Override
		public void run() {
			int offset = ll_sc.getMeasuredHeight() - sc_union.getHeight();
			if (offset > 0) {
				sc_union.scrollBy(0, -6);
				if (sc_union.getScrollY() == offset) {
					mHandler.removeCallbacks(this);
				} else {
					mHandler.postDelayed(this, 100);
				}
			}
		}
	};

	/**
	 * Mirror of scrollTopRunnable, moving down 6 px per run. It stops reposting once scrollY
	 * equals the maximum offset, e.g. 500 in the example above.
	 */
	private Runnable scrollBottomRunnable = new Runnable() {
		@Override
		public void run() {
			int offset = ll_sc.getMeasuredHeight() - sc_union.getHeight();
			if (offset > 0) {
				sc_union.scrollBy(0, 6);
				if (sc_union.getScrollY() == offset) {
					mHandler.removeCallbacks(this);
				} else {
					mHandler.postDelayed(this, 100);
				}
			}
		}
	};

	// ///////////////////////////////////////////////////////////////

	int newsSize_banner = 0;
	int actSize_banner = 0;
	int totalNewsAndAct = 0;
	List<String> titles = new ArrayList<>();// banner 标题集合
	private List<String> bannerUrls = new ArrayList<>();// banner 图片地址集合
	/**
	 * Position of the highlighted indicator dot. onScroll uses it to clear the old dot before
	 * marking the new one.
	 */
	private int index = 0;// 当前选中的指示点
	int task = 0;
	/**
	 * The rotation thread posts its page advances here, so the pager is changed on this handler's
	 * looper thread and not on the worker thread.
	 */
	private Handler handler1 = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tab_union, null);
		// Fixes a 16:9 banner from the screen width, using integer division; e.g. a width of 1080
		// gives 9720 / 16 = 607.
		bannerHeight = MyApplication.WIDTH * 9 / 16;
		LogMgr.d("bannerHeight " + bannerHeight);
		initView(v);
		initAdapter();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Restarts the rotation that onPause stopped. On the first resume bannerAdapter is still
		// null, so nothing starts until initBanner runs.
		startBannerScroll();
		super.onResume();
		MobclickAgent.onPageStart("联盟首页");
		// Only ever hides the login button; nothing here shows it again.
		if (MyApplication.getInstance().isLogin()) {
			btn_login.setVisibility(View.GONE);
		}
		// Re-enables the drag effects after returning from a screen opened by tapping a row.
		bListItemClick = false;
		getBanner();
		getOwnUnionList();
		getSuggestUnion();
	}

	@Override
	public void onPause() {
		// The flag is cleared before the interrupt so that the next startBannerScroll is allowed
		// to create a fresh thread.
		bannerIsScroll = false;
		if (scrollBannerThread != null) {
			if (!scrollBannerThread.isInterrupted()) {
				scrollBannerThread.interrupt();
			}
			scrollBannerThread = null;
		}
		super.onPause();
		MobclickAgent.onPageEnd("联盟首页");
	}

	private void initView(View v) {
		// The host must be MainActivity; any other activity makes this cast throw. Its bottom bar
		// marks the lower edge for drag auto-scrolling.
		MainActivity activity = (MainActivity) getActivity();
		bottomMainView = activity.getBottomView();
		sc_union = (MyScrollview) v.findViewById(R.id.sc_union);
		btn_opt = (Button) v.findViewById(R.id.btn_opt);
		btn_login = (Button) v.findViewById(R.id.btn_login);
		rl_title = (RelativeLayout) v.findViewById(R.id.rl_title);
		vp_banner = (ImageBrowser) v.findViewById(R.id.vp_banner);
		vp_banner.requestFocus();
		fl_banner = (FrameLayout) v.findViewById(R.id.fl_banner);
		li_point = (LinearLayout) v.findViewById(R.id.li_point);
		txt_des = (TextView) v.findViewById(R.id.txt_des);
		mlv_my = (RecyclerView) v.findViewById(R.id.lv_myunion);
		mlv_empty = (RelativeLayout) v.findViewById(R.id.rl_empty_union);
		gr_suggest = (NoScrollGridView) v.findViewById(R.id.gr_suggest_union);
		ll_sc = (LinearLayout) v.findViewById(R.id.ll_sc);
		dots = new ArrayList<>();
		// Swaps in the custom scroller before any adapter is attached to the pager.
		initViewPagerScroll();
		vp_banner.setGravity(Gravity.CENTER_HORIZONTAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, bannerHeight);
		vp_banner.setLayoutParams(lp);
		vp_banner.setBackgroundColor(Color.TRANSPARENT);

		// 创建联盟
		btn_opt.setOnClickListener(setOptPop());
		// 登录
		btn_login.setOnClickListener(goLogin());
	}

	private void initAdapter() {

		// Both adapters wrap the same mList instance, so a single refill of mList serves both.
		myUnionAapter = new MyUnionAapter(getActivity(), mList);
		suggestAdapter = new GridSuggestUnionAdapter(getActivity(), tList);
		suggestAdapter.setFragment(this);
		gr_suggest.setFocusable(false);
		gr_suggest.setAdapter(suggestAdapter);
		// 设置Item增加、移除动画
		mlv_my.setItemAnimator(new DefaultItemAnimator());
		// 设置固定大小
		mlv_my.setHasFixedSize(true);
		mlv_my.setFocusable(false);
		FullyLinearLayoutManager2 mLayoutManager = new FullyLinearLayoutManager2(getActivity());
		mlv_my.setLayoutManager(mLayoutManager);
		mAdapter = new RecyclerViewAdapter(getActivity(), mList);
		mlv_my.setAdapter(mAdapter);

		// 拖动到标题或底部栏附近时自动滚动外层布局
		mlv_my.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Edges are read again on every event because the layout can move while the user
				// scrolls.
				mTitleBottom = rl_title.getBottom();
				mMainTop = bottomMainView.getTop();
				final int statusBarHeight = CommonMethods.getStatusBarHeight(getActivity());
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.e("devlog", "RecyclerView====DOWN" + event.getRawY());
						break;

					case MotionEvent.ACTION_UP:
						Log.e("devlog", "RecyclerView====UP" + event.getRawY());
						mTitleBottom = rl_title.getBottom();
						Log.e("devlog", "TitleBottom====" + mTitleBottom + ",RecyclerViewBottom=" + mlv_my.getBottom());
						Log.e("devlog", "statusBarHeight====" + statusBarHeight);
						// Lifting the finger stops both auto-scroll loops, whichever one is
						// running.
						mHandler.removeCallbacks(scrollTopRunnable);
						mHandler.removeCallbacks(scrollBottomRunnable);

						break;
					case MotionEvent.ACTION_MOVE:
						// A zero bottom means the title has not been laid out, so the check is
						// skipped. Raw Y is measured from the screen top, so the status bar height
						// is added: title bottom 150 plus a 60 px status bar starts the upward
						// scroll when the finger is above 210.
						if (mTitleBottom != 0) {
							if (event.getRawY() < mTitleBottom + statusBarHeight) {
								mHandler.post(scrollTopRunnable);
							} else {

								mHandler.removeCallbacks(scrollTopRunnable);
							}
						}
						// Same test toward the bottom bar: bar top 1700 minus 60 gives 1640, and
						// moving below that starts the downward scroll.
						if (mMainTop != 0) {
							if (event.getRawY() > mMainTop - statusBarHeight) {
								mHandler.post(scrollBottomRunnable);
							} else {

								mHandler.removeCallbacks(scrollBottomRunnable);
							}
						}

						break;
				}
				return false;
			}
		});
		mlv_my.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Opens the union's main screen with its id and VIP flag. The flag suppresses the
				// drag highlight and the order upload that the touch helper could otherwise
				// trigger for this gesture.
				bListItemClick = true;
				final UnionEntity item = mList.get(position);
				Intent intent = new Intent(getActivity(), UnionMainActivity.class);
				final String is_vip = item.getIs_vip();
				intent.putExtra("id", item.getId());
				intent.putExtra("is_vip", is_vip);
				startActivity(intent);
			}
		}));
		// Rows can be dragged up or down, and swiped only in the DOWN direction.
		ItemTouchHelper.Callback mCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
				ItemTouchHelper.DOWN) {
			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				/**
				 * 该方法可以得到开始拖动的ViewHolder，它的position一会移动的起始位置</br>
				 * 得到目标ViewHolder，从而可以根据她得到 其目标position
				 */
				final int fromPosition = viewHolder.getAdapterPosition();
				final int toPosition = target.getAdapterPosition();
				Log.d("TAG", "拖动RecyclerViewitem:" + "fromPosition=" + fromPosition + ",toPosition=" + toPosition);
				// Moves the row one step at a time. For example, from 1 to 3 swaps (1,2) and then
				// (2,3), so rows 2 and 3 shift up by one. The id list gets the same swaps so it
				// stays aligned.
				if (fromPosition < toPosition) {
					// 分别把中间所有的item的位置重新交换
					for (int i = fromPosition; i < toPosition; i++) {
						Collections.swap(mList, i, i + 1);
						Collections.swap(oldUnionIndex, i, i + 1);
					}
				} else {
					for (int i = fromPosition; i > toPosition; i--) {
						Collections.swap(mList, i, i - 1);
						Collections.swap(oldUnionIndex, i, i - 1);
					}
				}
				mAdapter.notifyItemMoved(fromPosition, toPosition);
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				/**
				 * 当某个item被侧滑的时候被调用
				 */
				final int position = viewHolder.getAdapterPosition();//得到viewHolder的position
				// Removes the row only locally, but the order string that clearView builds
				// afterwards no longer contains this id.
				mList.remove(position);// 移除数据
				oldUnionIndex.remove(position);
				mAdapter.notifyItemRemoved(position);// 刷新数据
			}

			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
				/**
				 * 侧滑时对item做淡出 dX:x轴上的移动的值，dY:y轴上的移动的值
				 */
				super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
				if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
					// Fades the row in proportion to the swipe distance: on a 1000 px wide row, dX
					// = 250 gives alpha 0.75, and a full-width swipe gives 0.
					float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
					viewHolder.itemView.setAlpha(alpha);// 设置View的alpha值
					viewHolder.itemView.setTranslationX(dX);// 根据用户滑动的距离设置偏移
				}
			}

			@Override
			public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
				super.onSelectedChanged(viewHolder, actionState);
				/**
				 * 当能Move或者Swipe的的时候，这个方法就会生效 actionState Idel：
				 *
				 * @see{ItemTouchHelper.ACTION_STATE_IDLE} 闲置状态
				 * @see{ItemTouchHelper.ACTION_STATE_SWIPE} 恰好处于删除状态
				 * @see{ItemTouchHelper.ACTION_STATE_DRAG}
				 */
				Log.e("devlog", "onSelectedChanged");
				// ItemTouchHelper.ACTION_STATE_DRAG has the value 2, so only a drag, never a
				// swipe, gets the selected background.
				if (actionState == 2 && !bListItemClick) {
					viewHolder.itemView.setBackgroundResource(R.drawable.et_strack_8_selected_corners);
				}
			}

			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				super.clearView(recyclerView, viewHolder);
				// Runs when the drag or swipe interaction ends. It restores the normal background
				// and uploads the current id order.
				if (!bListItemClick) {
					viewHolder.itemView.setBackgroundResource(R.drawable.et_strack_8_corners);
					Log.e("devlog", "clearView");
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < oldUnionIndex.size(); i++) {
						sb.append(oldUnionIndex.get(i) + ",");
					}
					// Joins the ids in their current order, e.g. ids 12, 7 and 30 give "12,7,30";
					// cutting the last character drops the trailing comma; an empty list sends
					// nothing.
					if (sb.length() > 0) {
						final String aliance_index = sb.substring(0, sb.length() - 1);

						submitIndex(aliance_index);
					}
				}
			}
		};
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mCallback);
		itemTouchHelper.attachToRecyclerView(mlv_my);

		gr_suggest.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				UnionEntity item = (UnionEntity) suggestAdapter.getItem(arg2);
				String id = item.getId();
				// Skips navigation for suggested items with no id. Unlike rows in the joined list,
				// no VIP flag is passed here.
				if (!TextUtils.isEmpty(id)) {
					// 联盟详情
					Intent intent = new Intent(getActivity(), UnionMainActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			}
		});
	}

	protected void submitIndex(String alliance_index) {
		// Adds the new order to the base request parameters. On success it only logs, and errors
		// are ignored, so the local order is kept even if the server rejects it.
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("alliance_index", alliance_index);
		Log.e("devlog", "改变之后联盟联盟顺序:" + alliance_index);
		unionImpl.setMyjoinAllianceIndex(map, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String t) {
				Log.e("devlog", "联盟顺序设置成功");

			}

			@Override
			public void onError(String e) {
			}
		});
	}

	private void initViewPagerScroll() {

		try {
			// Uses reflection to replace ViewPager's private mScroller with ViewPagerScroller,
			// which changes how page transitions scroll. Any failure is printed and the pager
			// keeps its default scroller.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(vp_banner.getContext());
			mScroller.set(vp_banner.getViewPager(), scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initBanner() {
		// Rebuilds the dots from scratch so repeated banner loads do not stack extra indicators.
		dots.clear();
		li_point.removeAllViews();
		LogMgr.d(TAG, "banner长度:" + bannerUrls.size());
		// 先ADD POINT
		int px = CommonMethods.dipTopx(getActivity(), 5);
		for (int i = 0; i < bannerUrls.size(); i++) {
			ImageView v = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
			params.setMargins(10, 0, 10, 0);
			v.setLayoutParams(params);
			v.setScaleType(ScaleType.CENTER_INSIDE);
			li_point.addView(v);
			dots.add(v);
			// The first dot starts highlighted to match page 0.
			if (i == 0) {
				dots.get(0).setBackgroundResource(R.drawable.dot_pindaotitile2);
			} else {
				dots.get(i).setBackgroundResource(R.drawable.dot_normal1);
			}
		}
		bannerAdapter = new GalleryCommonAdapter(bannerUrls);
		bannerAdapter.setOnClickListener(this);
		vp_banner.setOnScrollListener(new Scroll() {

			@Override
			public void onScroll(int i) {
				txt_des.setText(titles.get(i));
				// Maps the pager position onto a dot by modulo; with 3 dots, position 4 highlights
				// dot 1.
				int arg = i % dots.size();
				dots.get(index).setBackgroundResource(R.drawable.dot_normal1);
				dots.get(arg).setBackgroundResource(R.drawable.dot_pindaotitile2);
				index = arg;
			}
		});
		vp_banner.setPagerAdapter(bannerAdapter, bannerUrls);
		vp_banner.setGravity(Gravity.RIGHT);
		// If a rotation thread is already running, the flag makes this call do nothing.
		startBannerScroll();
	}

	private void startBannerScroll() {
		// Rotation needs more than one page; a single banner stays still.
		if (bannerAdapter != null && bannerAdapter.getCount() > 1 && !bannerIsScroll) {
			bannerIsScroll = true;
			scrollBannerThread = new Thread() {
				@Override
				public void run() {
					while (!Thread.currentThread().isInterrupted()) {
						// SystemClock.sleep does not throw when the thread is interrupted; it
						// keeps the interrupt flag set, so the loop test ends the thread after the
						// pause in progress.
						SystemClock.sleep(5000);
						handler1.post(new Runnable() {

							@Override
							public void run() {
								vp_banner.setPagerIndex(vp_banner.getPagerIndex() + 1);
							}
						});
					}
				}
			};
			scrollBannerThread.start();
		}
	}

	/**
	 * 创建链盟按钮
	 *
	 * @return OnClickListener
	 */
	private OnClickListener setOptPop() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the screen for creating or joining a union.
				startActivity(new Intent(getActivity(), JoinUnionActivity.class));
			}
		};
	}

	/**
	 * 我加入的联盟
	 */
	public void getOwnUnionList() {
		HashMap<String, String> map = BaseParams.instance.getParams();
		// Requests only the first page of 100 joined unions.
		map.put("currentPage", "1");
		map.put("pageSize", "100");
		unionImpl.getMyJoinUnion(map, new OnLoadDataFinished<UnionListResponse>() {
			@Override
			public void onSucces(UnionListResponse t) {
				// A non-empty result replaces mList and then snapshots its ids before the adapters
				// are notified. A null or empty result only shows the empty view and leaves mList
				// unchanged.
				if (t.getData().getResult() != null && t.getData().getResult().size() > 0) {
					mlv_my.setVisibility(View.VISIBLE);
					mlv_empty.setVisibility(View.GONE);
					mList.clear();
					mList.addAll(t.getData().getResult());
					saveUnionIndex();
					myUnionAapter.notifyDataSetChanged();
					mAdapter.notifyDataSetChanged();
				} else {
					mlv_my.setVisibility(View.GONE);
					mlv_empty.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(String e) {
				mlv_my.setVisibility(View.GONE);
				mlv_empty.setVisibility(View.VISIBLE);
				// Error code "5" logs the user out. The empty view is shown for every error.
				if (!TextUtils.isEmpty(e) && e.equals("5")) {// 授权失败
					MyApplication.getInstance().loginOut();
				}
			}
		});
	}

	protected void saveUnionIndex() {
		// Rebuilds the id list in mList order so drag and swipe indexes line up with it.
		oldUnionIndex.clear();
		for (int i = 0; i < mList.size(); i++) {
			UnionEntity unionEntity = mList.get(i);
			oldUnionIndex.add(unionEntity.getId());
		}
		Log.e("devlog", "服务器上联盟顺序:" + oldUnionIndex.toString());

	}

	private void getBanner() {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("flag", "1");
		unionImpl.getUnionBanner(map, new OnLoadDataFinished<BannerResponse>() {
			@Override
			public void onSucces(BannerResponse t) {
				// Rebuilds urls and titles in the same order as the entities, so index i refers to
				// the same banner in all three lists. An error leaves the previous banner in
				// place.
				bannerUrls.clear();
				bannerEntities = t.getData();
				titles.clear();
				for (int i = 0; i < bannerEntities.size(); i++) {
					bannerUrls.add(bannerEntities.get(i).getBanner_img());
					Log.e("devlog", "轮播图url=" + bannerEntities.get(i).getBanner_img());
					titles.add(bannerEntities.get(i).getBanner_name());
				}
				initBanner();
			}

			@Override
			public void onError(String e) {
			}
		});
	}

	// 联盟推荐列表
	public void getSuggestUnion() {
		HashMap<String, String> map = BaseParams.instance.getParams();
		// Requests at most ten suggestions. An empty result keeps the current grid.
		map.put("currentPage", "1");
		map.put("pageSize", "10");
		map.put("flag", "1");
		unionImpl.getSuggestUnion(map, new OnLoadDataFinished<UnionListResponse>() {
			@Override
			public void onSucces(UnionListResponse t) {
				if (t.getData().getResult() != null && t.getData().getResult().size() > 0) {
					tList.clear();
					tList.addAll(t.getData().getResult());
					suggestAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String e) {
				// For this request, error code "5" triggers re-authorization instead of logging
				// out.
				if (!TextUtils.isEmpty(e) && e.equals("5")) {// 授权失败
					GetAuthToken.getAuth(getActivity());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The banner adapter reports clicks here. The view's tag holds the index of the clicked
		// banner.
		switch (v.getId()) {
		case R.id.vp_banner:
			int i = (Integer) v.getTag();
			setOnclikForBanner(i);
			break;
		}
	}

	/**
	 * 点击banner跳转不同的页面
	 *
	 * @param i
	 */
	private void setOnclikForBanner(int i) {
		// banner_type is parsed as an int, so a non-numeric value throws. Types 1, 4 and 5 pass
		// banner_content as the id. Types 2 and 3 both hand the whole entity to the web screen.
		// Any other type does nothing.
		BannerEntity item = bannerEntities.get(i);
		int type = Integer.valueOf(item.getBanner_type());
		switch (type) {
		case 1:
			// 1.活动
			Intent intent1 = new Intent(getActivity(), ActivitiesDetail.class);
			intent1.putExtra("id", item.getBanner_content());
			startActivity(intent1);
			break;
		case 2:
			// 2.链接
			Intent intent2 = new Intent(getActivity(), WebChanglianActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("data", item);
			intent2.putExtra("info", b);
			startActivity(intent2);
			break;
		case 3:
			// 3.外部链接
			Intent intent3 = new Intent(getActivity(), WebChanglianActivity.class);
			Bundle b3 = new Bundle();
			b3.putSerializable("data", item);
			intent3.putExtra("info", b3);
			startActivity(intent3);
			break;
		case 4:
			// 4.联盟
			Intent intent4 = new Intent(getActivity(), UnionMainActivity.class);
			intent4.putExtra("id", item.getBanner_content());
			startActivity(intent4);
			break;
		case 5:
			// 5.团购
			Intent intent5 = new Intent(getActivity(), GroupBuyDetailActivity.class);
			intent5.putExtra("id", item.getBanner_content());
			startActivity(intent5);
			break;
		}
	}

	private OnClickListener goLogin() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the login screen; the button is hidden on resume once a login exists.
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		};
	}
}
