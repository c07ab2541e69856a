/*
 * Shows the people registered for an activity or a group purchase and, when sign-in is required,
 * lets users at level "0" or "2" mark attendance one person at a time or in batches. onCreate
 * reads the intent extras, builds the views and both adapters, then calls onRefresh. onRefresh
 * sends the request to getData for the paged main list or to search for the keyword list,
 * depending on isSearch. Both fetches clear and refill the list fields that the inner adapters
 * share. A tap on an already-marked row posts a ShowSignEvent, which onEventMainThread turns into
 * the per-row popup whose choices come back in onClick, while batch choices arrive through
 * mHandler. Selected user ids live in mSelectUserIds and are cleared whenever the page, the search
 * mode or a batch update changes what is shown.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.ShowSignEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.ActivitiesImpl;
import com.torverex.qmlm.modelimf.BuyingImpl;
import com.torverex.qmlm.response.CommentResponse;
import com.torverex.qmlm.response.SignListResponse;
import com.torverex.qmlm.response.SignListResult;
import com.torverex.qmlm.response.SignUser;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.PopUnion;
import com.torverex.qmlm.utils.PopUnion.OnPopDismissListener;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.widget.AutoListView.OnLoadListener;
import com.torverex.qmlm.widget.AutoListView.OnRefreshListener;
import com.torverex.qmlm.widget.RoundPhoto;
import com.torverex.qmlm.widget.SelectUploadPicPopupWindow;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the refresh and load listener for both list views, so a pull on either one lands in
 * onRefresh or onLoad, which use isSearch to pick the request. It is also the click listener for
 * the header, the paging arrows and the rows of the per-row popup.
 */
public class MoreSignUpActivity extends BaseActivity implements OnRefreshListener, OnClickListener, OnPopDismissListener,OnLoadListener {
	/**
	 * Rows of the main list. SignUserListAdapter holds this same reference, so the list is cleared
	 * and refilled in place and never reassigned.
	 */
	private List<SignUser> list = new ArrayList<SignUser>();
	/**
	 * Rows of the keyword search, shared with SearchSignAdapter in the same way.
	 */
	private List<SignUser> listSearch = new ArrayList<SignUser>();
	private AutoListView mlv;

	private SignUserListAdapter adapter;
	private String activityId;
	/**
	 * "1" selects the group-purchase buyer list, which has no sign-in tools; any other value shows
	 * an activity's registrants.
	 */
	private String openType = "";
	private boolean isNeedPay, isSingleGoods;

	private ActivitiesImpl impl;
	private BuyingImpl implBuy;
	/**
	 * Only "0" and "2" unlock phone numbers, selection boxes and status editing. It stays null
	 * when the intent has no "id", and null counts as neither.
	 */
	private String mLevel;
	private PopUnion popSelectAll = null;
	/**
	 * Status and row index of the person whose per-row popup is open. onEventMainThread sets them,
	 * and the ll_2 to ll_4 cases of onClick read them.
	 */
	private String sign_status = "";
	private int mPosition;
	private TextView tv_sign_edit, tv_sign_number, txt_title, tv_select_all,
			tv_sign_number_bottom;
	private RelativeLayout rl_sign_top, rl_bottom;
	private EditText et_search;
	private LinearLayout ll_search;
	private ProgressBar pb_whaite;
	private AutoListView lv_serach_result;
	private SelectUploadPicPopupWindow popWindow;

	private TextView tv_cancel_serach;

	private ImageView iv_last_page, iv_next_page;
	private TextView tv_current_page;
	/**
	 * One-based page, used only when sign-in is required. The arrow handlers move it and keep it
	 * between 1 and mCountPage.
	 */
	private int mCurrentPage = 1;
	/**
	 * Total number of pages, recomputed by fillView from the server's total count.
	 */
	private int mCountPage;
	private int mPageSize = 10;
	/**
	 * True means the next tap on tv_select_all ticks every unmarked row, and the label reads 全选.
	 * False means the next tap clears them, and the label reads 取消.
	 */
	private boolean bSelectAll = true;
	private SearchSignAdapter adapterSearch;
	/**
	 * User ids picked for a batch status change. toSelectItem and toSelectAll keep it matched to
	 * each row's bEditSelect flag without duplicates.
	 */
	private List<String> mSelectUserIds = new ArrayList<String>();
	private String need_sign_in;
	private String keyWord = "";
	private boolean isSearch;// 是否处于搜索页面
	/**
	 * Set only on a refresh: true if any row loaded by that refresh still has status "0".
	 */
	private boolean mHasSelectAll;// 是否有可选择的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_sign_up);
		impl = new ActivitiesImpl();
		implBuy = new BuyingImpl();
		// Registered before any row can post a ShowSignEvent; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		// initIntent must run before initView, which reads openType, need_sign_in and mLevel to
		// choose titles, listeners and the adapter mode.
		initIntent();
		initView();
		// The first load comes after initView because getData and its callbacks touch the progress
		// bar, the page label and the list views.
		onRefresh();
	}

	private void initIntent() {
		// The level is read only together with the id; without an id both stay null.
		if (getIntent().hasExtra("id")) {
			activityId = getIntent().getStringExtra("id");
			mLevel = getIntent().getStringExtra("level");
		}
		need_sign_in = getIntent().getStringExtra("need_sign_in");
		openType = getIntent().getStringExtra("open_type");
		isNeedPay = getIntent().getBooleanExtra("isNeedPay", false);
		isSingleGoods = getIntent().getBooleanExtra("isSingleGoods", false);
	}

	/**
	 * Puts an arrow on the right of a TextView. The bounds must be set because
	 * setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing for a drawable
	 * with empty bounds.
	 */
	private void setDrawableRight(TextView attention, int defaultId) {
		Drawable drawable = getResources().getDrawable(defaultId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		attention.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause are paired so the analytics library times this
		// screen.
		MobclickAgent.onPageStart("更多报名人员列表");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("更多报名人员列表");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		tv_sign_edit = (TextView) findViewById(R.id.tv_sign_edit);
		tv_sign_number = (TextView) findViewById(R.id.tv_sign_number);
		txt_title = (TextView) findViewById(R.id.txt_title);
		rl_sign_top = (RelativeLayout) findViewById(R.id.rl_sign_top);
		tv_select_all = (TextView) findViewById(R.id.tv_select_all);
		iv_last_page = (ImageView) findViewById(R.id.iv_last_page);
		iv_next_page = (ImageView) findViewById(R.id.iv_next_page);
		tv_current_page = (TextView) findViewById(R.id.tv_current_page);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		pb_whaite = (ProgressBar) findViewById(R.id.pb_whaite);
		tv_sign_number_bottom = (TextView) findViewById(R.id.tv_sign_number_bottom);
		tv_cancel_serach = (TextView) findViewById(R.id.tv_cancel_serach);
		// 搜索框
		lv_serach_result = (AutoListView) findViewById(R.id.lv_serach_result);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		et_search = (EditText) findViewById(R.id.et_search);
		// The search list uses this activity for both pull-to-refresh and load-more; while
		// isSearch is true, onRefresh and onLoad send both to search.
		lv_serach_result.setOnRefreshListener(this);
		lv_serach_result.setOnLoadListener(this);
		adapterSearch = new SearchSignAdapter(this, listSearch);
		lv_serach_result.setAdapter(adapterSearch);

		tv_sign_edit.setOnClickListener(this);
		tv_select_all.setOnClickListener(this);

		iv_last_page.setOnClickListener(this);
		iv_next_page.setOnClickListener(this);

		tv_cancel_serach.setOnClickListener(this);
		et_search.setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {

			// 正在变化时的回调
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			// 变化前的回调
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// 变化完成后的回调
			public void afterTextChanged(Editable s) {
				// Every edit, including the clearing done by tv_cancel_serach, starts a new page-1
				// query right away; nothing delays requests between keystrokes.
				keyWord = s.toString();
				// A non-empty keyword swaps the main list and the paging bar for the search list,
				// and an empty one swaps back. isSearch is set before onRefresh so the refresh
				// goes to the matching request.
				if (!TextUtils.isEmpty(keyWord)) {
					isSearch = true;
					tv_cancel_serach.setVisibility(View.VISIBLE);
					mlv.setVisibility(View.GONE);
					rl_bottom.setVisibility(View.GONE);
					lv_serach_result.setVisibility(View.VISIBLE);
					onRefresh();
					// 和全选对应
					bSelectAll = true;
					tv_select_all.setText("全选");
					// The selection belongs to the list that was showing, so it is dropped
					// together with the select-all flag and its label.
					mSelectUserIds.clear();
				} else {
					isSearch = false;
					tv_cancel_serach.setVisibility(View.GONE);
					mlv.setVisibility(View.VISIBLE);
					rl_bottom.setVisibility(View.VISIBLE);
					lv_serach_result.setVisibility(View.GONE);
					onRefresh();
					// 和全选对应
					bSelectAll = true;
					tv_select_all.setText("全选");
					mSelectUserIds.clear();
				}
			}
		});

		// 根据type来设置不同的title和menu
		if ("1".equals(openType)) {
			// Group-purchase mode shows only the buyer list: no sign-in header, select-all, paging
			// bar or search box.
			txt_title.setText("已购人员");
			rl_sign_top.setVisibility(View.GONE);
			tv_select_all.setVisibility(View.GONE);
			//隐藏部分
			rl_bottom.setVisibility(View.GONE);
			ll_search.setVisibility(View.GONE);
		} else {
			// With sign-in required, the header with counts and batch tools stays; otherwise it is
			// a plain registrant list with those tools hidden.
			if ("1".equals(need_sign_in)) {
				txt_title.setText("活动签到");
				rl_sign_top.setVisibility(View.VISIBLE);
			} else {
				txt_title.setText("报名人员");
				rl_sign_top.setVisibility(View.GONE);
				tv_select_all.setVisibility(View.GONE);
				//隐藏部分
				rl_bottom.setVisibility(View.GONE);
				ll_search.setVisibility(View.GONE);
			}
		}

		mlv = (AutoListView) findViewById(R.id.lv_activity_user);
		// Load-more is attached only when sign-in is not required. With sign-in the main list
		// pages through the arrow buttons, and a refresh replaces the current page.
		if("1".equals(need_sign_in)){
			mlv.setOnRefreshListener(this);
		}else{
			mlv.setOnRefreshListener(this);
			mlv.setOnLoadListener(this);
		}
		
		// Mode 2 uses the row layout with a sign button and a selection box; mode 1 uses the plain
		// row. Only need_sign_in "1" outside group-purchase mode gets mode 2.
		if ("1".equals(openType)) {
			adapter = new SignUserListAdapter(this, list, mLevel, 1);
		} else if ("1".equals(need_sign_in)) {
			adapter = new SignUserListAdapter(this, list, mLevel, 2);
		} else {
			adapter = new SignUserListAdapter(this, list, mLevel, 1);
		}
		mlv.setAdapter(adapter);

		// Per-row popup with four entries. Its texts start empty and are set for the tapped
		// person's status in onEventMainThread. This activity is its click listener, and onClick
		// handles its ll_2 to ll_4 rows.
		popWindow = new SelectUploadPicPopupWindow(this, this);
		popWindow.setType(4);
		popWindow.setText2Color(getResources().getColor(R.color.main_color));
		popWindow.setText3Color(getResources().getColor(R.color.main_color));
		popWindow.setText4Color(getResources().getColor(R.color.main_color));
		popWindow.setMessage("", "", "", "");
		// Batch popup anchored to tv_sign_edit, reporting to mHandler. The items are added in the
		// order that mHandler's cases 0 to 3 follow.
		popSelectAll = new PopUnion(this, this, mHandler, 2);
		List<String> itemList = new ArrayList<String>();
		itemList.add("已签到");
		itemList.add("迟到");
		itemList.add("请假");
		itemList.add("缺勤");
		popSelectAll.setData(itemList);
		popSelectAll.setOnPopDismissListener(this);

		// Runs last, so it decides the final visibility of tv_select_all and tv_sign_edit in every
		// mode: they are visible only for level "0" or "2" with sign-in required.
		if ((mLevel != null && mLevel.equals("0") && "1".equals(need_sign_in))
				|| (mLevel != null && mLevel.equals("2") && "1"
						.equals(need_sign_in))) {
			tv_select_all.setVisibility(View.VISIBLE);
			tv_sign_edit.setVisibility(View.VISIBLE);
		} else {
			tv_select_all.setVisibility(View.GONE);
			tv_sign_edit.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches one page of the activity's registrants matching keyWord. what 0 replaces listSearch
	 * and what 1 appends to it; setResultSize then reports how many rows this page returned. An
	 * exception in the success path only resets the list view's refresh and load states.
	 */
	private void search(final int what, String keyWord, final int pageSize,
			final int curPage) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("flag", "1");
		map.put("activity_id", activityId);
		map.put("search_word", keyWord);
		map.put("currentPage", String.valueOf(curPage));
		map.put("pageSize", String.valueOf(pageSize));
		implBuy.searchSignUser(map, new OnLoadDataFinished<SignListResponse>() {

			@Override
			public void onSucces(SignListResponse t) {
				try {
					List<SignUser> tmp = t.getData().getResult();
					switch (what) {
					// 刷新
					case 0:
						lv_serach_result.onRefreshComplete();
						lv_serach_result.setCurrentSize(0);
						listSearch.clear();
						if (tmp != null) {
							listSearch.addAll(tmp);
						}
						break;

					// 加载更多
					case 1:
						lv_serach_result.onLoadComplete();
						if (tmp != null) {
							listSearch.addAll(tmp);
						}
						break;
					}
					lv_serach_result.setResultSize(tmp == null ? 0 : tmp.size());
					adapterSearch.notifyDataSetChanged();
				} catch (Exception e) {
					lv_serach_result.onRefreshComplete();
					lv_serach_result.setCurrentSize(0);
					lv_serach_result.setResultSize(0);
					lv_serach_result.onLoadComplete();
				}
			}

			@Override
			public void onError(String e) {
				// Only the error string "4" empties the shown results; any other error keeps them
				// and just ends the refresh or load.
				if ("4".equals(e)) {
					listSearch.clear();
					adapterSearch.notifyDataSetChanged();
				}
				lv_serach_result.onRefreshComplete();
				lv_serach_result.onLoadComplete();
			}
		});
	}

	private boolean hasPersonPermission(String level) {
		return level.equals("0") || level.equals("2");
	}

	// 弹出签到选择结果
	public void onEventMainThread(ShowSignEvent event) {
		// EventBus delivers this on the main thread because of the method name. Code 1 comes from
		// a sign button on a row whose status is not "0". The first entry names the current
		// status; the other three name the statuses that ll_2, ll_3 and ll_4 will set. For
		// example, for "2" (late) they are signed in, leave and absent.
		if (event.code == 1) {
			mPosition = event.position;
			sign_status = event.sign_status;
			if ("1".equals(sign_status)) {
				popWindow.setMessage("编辑已签到", "设为迟到", "设为请假", "设为缺勤");
			} else if ("2".equals(sign_status)) {
				popWindow.setMessage("编辑迟到", "设为已签到", "设为请假", "设为缺勤");
			} else if ("3".equals(sign_status)) {
				popWindow.setMessage("编辑缺勤", "设为已签到", "设为迟到", "设为请假");
			} else if ("4".equals(sign_status)) {
				popWindow.setMessage("编辑请假", "设为已签到", "设为迟到", "设为缺勤");
			}
			int position = event.position;
			Log.e("yufs", "点击了：" + position);

			popWindow.backgroundAlpha(0.6f);
			popWindow.showAtLocation(findViewById(R.id.ll_rootview),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Joins the ids with commas and drops the trailing one, e.g. ["12", "7"] gives "12,7," and
	 * then "12,7". Every caller checks that mSelectUserIds is non-empty first, since with no ids
	 * substring(0, -1) would throw.
	 */
	protected String getUserIdsToStr() {
		StringBuffer sb = new StringBuffer();
		if (mSelectUserIds.size() > 0) {
			for (int i = 0; i < mSelectUserIds.size(); i++) {
				String user_id = mSelectUserIds.get(i);
				sb.append(user_id).append(",");
			}
		}
		String userStr = sb.toString();
		return userStr.substring(0, userStr.length() - 1);
	}

	/**
	 * Loads one page of the main list. With openType "1" it uses the group-purchase list keyed by
	 * groupBuyId; otherwise it uses the activity's sign list keyed by activity_id. Both paths call
	 * fillView, then what 0 replaces list and recomputes mHasSelectAll, while what 1 appends.
	 * Errors end the list view states and toast any non-empty message.
	 */
	private void getData(final int what, final int pageSize, final int curPage) {
		pb_whaite.setVisibility(View.VISIBLE);
		tv_current_page.setVisibility(View.GONE);
		// 获取报名人员
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("flag", "1");
		map.put("currentPage", String.valueOf(curPage));
		map.put("pageSize", String.valueOf(pageSize));

		if ("1".equals(openType)) {
			map.put("groupBuyId", activityId);
			implBuy.getGroupSignList(map,
					new OnLoadDataFinished<SignListResponse>() {

						@Override
						public void onSucces(SignListResponse t) {
							try {
								List<SignUser> tmp = t.getData().getResult();
								// Counts and paging are updated before the rows, so an exception
								// in fillView skips the row update and lands in the catch below.
								fillView(t.getData());
								switch (what) {
								// 刷新
								case 0:
									mlv.onRefreshComplete();
									mlv.setCurrentSize(0);
									list.clear();
									if (tmp != null) {
										list.addAll(tmp);
									}
									// 更新selectAll
									mHasSelectAll = false;
									// Select-all is useful only while some row is unmarked. A
									// load-more page appends rows but leaves this flag unchanged.
									for (int i = 0; i < list.size(); i++) {
										if ("0".equals(list.get(i)
												.getSign_status())) {
											mHasSelectAll = true;
											break;
										}
									}
									break;

								// 加载更多
								case 1:
									mlv.onLoadComplete();
									if (tmp != null) {
										list.addAll(tmp);
									}
									break;
								}

								mlv.setResultSize(tmp == null ? 0 : tmp.size());
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								mlv.onRefreshComplete();
								mlv.setCurrentSize(0);
								mlv.setResultSize(0);
								mlv.onLoadComplete();
							}
						}

						@Override
						public void onError(String e) {
							mlv.onRefreshComplete();
							mlv.onLoadComplete();
							if (!TextUtils.isEmpty(e)) {
								ToastMgr.showShort(MoreSignUpActivity.this, e);
							}
						}
					});
		} else {
			map.put("activity_id", activityId);
			impl.getSignList(map, new OnLoadDataFinished<SignListResponse>() {

				@Override
				public void onSucces(SignListResponse t) {
					try {
						List<SignUser> tmp = t.getData().getResult();
						fillView(t.getData());
						switch (what) {
						// 刷新
						case 0:
							pb_whaite.setVisibility(View.GONE);
							tv_current_page.setVisibility(View.VISIBLE);
							mlv.onRefreshComplete();
							mlv.setCurrentSize(0);
							list.clear();
							if (tmp != null) {
								list.addAll(tmp);
							}
							// 更新selectAll
							mHasSelectAll = false;
							for (int i = 0; i < list.size(); i++) {
								if ("0".equals(list.get(i).getSign_status())) {
									mHasSelectAll = true;
									break;
								}
							}
							break;

						// 加载更多
						case 1:
							mlv.onLoadComplete();
							if (tmp != null) {
								list.addAll(tmp);
							}
							break;
						}

						mlv.setResultSize(tmp == null ? 0 : tmp.size());
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						mlv.onRefreshComplete();
						mlv.setCurrentSize(0);
						mlv.setResultSize(0);
						mlv.onLoadComplete();
					}
				}

				@Override
				public void onError(String e) {
					pb_whaite.setVisibility(View.GONE);
					tv_current_page.setVisibility(View.VISIBLE);
					mlv.onRefreshComplete();
					mlv.onLoadComplete();
					if (!TextUtils.isEmpty(e)) {
						ToastMgr.showShort(MoreSignUpActivity.this, e);
					}
				}
			});

		}

	}

	/**
	 * Writes the six status counts, turns the total into a page count and sets the arrows. With 0
	 * or 1 page both arrows are disabled; on page 1 only next works; from the last page on only
	 * previous works; otherwise both work.
	 */
	protected void fillView(SignListResult data) {
		tv_sign_number.setText(String.format("报名:%s   已签到:%s   迟到:%s",
				data.getTotalNum(), data.getSignInCount(), data.getChidao()));
		tv_sign_number_bottom.setText(String.format("请假:%s   缺勤:%s   未标记:%s",
				data.getQingjia(), data.getQueqin(), data.getWeiqiandao()));
		if (!TextUtils.isEmpty(data.getTotalNum())) {
			// For example, a total of 23 with page size 10: 23 % 10 is 3, so 23 / 10 + 1 gives 3
			// pages, and a total of 20 gives exactly 2. An empty total keeps the previous count,
			// and a non-numeric one throws into the callers' catch blocks.
			int mCountItem = Integer.parseInt(data.getTotalNum());

			// 如果未达到指定条数，则显示一页
			if (mCountItem % mPageSize == 0) {
				mCountPage = mCountItem / mPageSize;
			} else {
				mCountPage = (mCountItem / mPageSize) + 1;
			}
		}
		tv_current_page.setText(String.format("第%s页  (共%s页)", mCurrentPage,
				mCountPage));
		// 控制显示
		if (mCountPage == 1 || mCountPage == 0) {
			iv_last_page.setImageResource(R.drawable.unclick_last_page);
			iv_next_page.setImageResource(R.drawable.unclick_next_page);
			iv_last_page.setClickable(false);
			iv_next_page.setClickable(false);
		} else {
			if (mCurrentPage == 1) {
				iv_last_page.setImageResource(R.drawable.unclick_last_page);
				iv_next_page.setImageResource(R.drawable.next_page);
				iv_last_page.setClickable(false);
				iv_next_page.setClickable(true);
			} else if (mCurrentPage < mCountPage) {
				iv_last_page.setImageResource(R.drawable.last_page);
				iv_next_page.setImageResource(R.drawable.next_page);
				iv_last_page.setClickable(true);
				iv_next_page.setClickable(true);
			} else {
				iv_last_page.setImageResource(R.drawable.last_page);
				iv_next_page.setImageResource(R.drawable.unclick_next_page);
				iv_last_page.setClickable(true);
				iv_next_page.setClickable(false);
			}
		}
	}

	/**
	 * Reloads whichever list is showing. Search always restarts at page 1. The main list reloads
	 * mCurrentPage with mPageSize when sign-in is required (arrow paging) and page 1 otherwise.
	 */
	@Override
	public void onRefresh() {
		if (isSearch) {
			search(0, keyWord, lv_serach_result.getPageSize(), 1);
		} else {
			if("1".equals(need_sign_in)){
				getData(0, mPageSize, mCurrentPage);
			}else{
				getData(0, mlv.getPageSize(), 1);
			}
		}
	}

	/**
	 * Asks for the page after the rows already shown: with 20 rows loaded and a page size of 10 it
	 * requests page 3. In search mode an empty keyword loads nothing.
	 */
	@Override
	public void onLoad() {
		if (isSearch) {
			if (!TextUtils.isEmpty(keyWord)) {
				search(1, keyWord, lv_serach_result.getPageSize(),
						lv_serach_result.getCurrentSize()
								/ lv_serach_result.getPageSize() + 1);
			}
		} else {
			getData(1, mlv.getPageSize(),
					mlv.getCurrentSize() / mlv.getPageSize() + 1);
		}
	}

	/**
	 * Sends a new status for one user id or a comma-joined list. Type 1 is a single person and
	 * type 2 a batch. Both reload the current list on success; a batch also clears the selection
	 * and resets select-all. Errors show the server's message.
	 */
	protected void requestSign(String user_ids, final String sign_status,
			final int type) {
		// 设置报名人员的签到状态
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("activity_id", activityId);
		map.put("sign_user_id", user_ids);
		map.put("sign_status", sign_status);
		impl.setSignInStatus(map, new OnLoadDataFinished<CommentResponse>() {

			@Override
			public void onSucces(CommentResponse t) {
				// 单个
				if (type == 1) {
					onRefresh();
				} else {
					onRefresh();
					// 清楚选择列表
					mSelectUserIds.clear();
					tv_select_all.setText("全选");
					bSelectAll = true;
				}
			}

			@Override
			public void onError(String e) {
				ToastMgr.showShort(MoreSignUpActivity.this, e);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 全选或者取消全选
		case R.id.tv_select_all:
			// mHasSelectAll comes from the last refresh. When no row is unmarked there is nothing
			// to tick, so only a toast appears.
			if (mHasSelectAll) {
				toSelectAll();
			} else {
				ToastMgr.showShort(this, "所有成员都已登记哦");
			}
			break;

		case R.id.tv_sign_edit:
			CommonMethods.hideSoftInput(MoreSignUpActivity.this);
			// The arrow points up while popSelectAll is open; onDismiss turns it back down.
			setDrawableRight(tv_sign_edit, R.drawable.btn_top_arrow);
			popSelectAll.show(tv_sign_edit, 1);
			break;

		case R.id.tv_cancel_serach:
			tv_cancel_serach.setVisibility(View.GONE);
			isSearch = false;
			mlv.setVisibility(View.VISIBLE);
			// Clearing the text fires afterTextChanged with an empty keyword, which reloads the
			// main list, restores the paging bar and resets the selection.
			et_search.setText("");
			lv_serach_result.setVisibility(View.GONE);
			break;

		// 切换上一页
		case R.id.iv_last_page:
			isSearch = false;
			// Kept at 1 or above. fillView has already disabled this arrow on page 1, so the floor
			// is a guard.
			mCurrentPage--;
			if (mCurrentPage < 1) {
				mCurrentPage = 1;
			}
			onRefresh();
			// 和全选对应
			bSelectAll = true;
			tv_select_all.setText("全选");
			mSelectUserIds.clear();
			break;

		// 切换下一页
		case R.id.iv_next_page:
			isSearch = false;
			// Capped at mCountPage. The selection is cleared afterwards because it refers to rows
			// of the page being left.
			mCurrentPage++;
			if (mCurrentPage > mCountPage) {
				mCurrentPage = mCountPage;
			}
			onRefresh();
			// 和全选对应
			bSelectAll = true;
			tv_select_all.setText("全选");
			mSelectUserIds.clear();
			break;

		// 单个成员弹窗的第二项
		case R.id.ll_2:
			// Second entry: signed in (1) becomes late (2); late, absent or leave become signed in
			// (1). mPosition indexes listSearch or list depending on which one is showing.
			SignUser signUser;
			if (isSearch) {
				signUser = listSearch.get(mPosition);
			} else {
				signUser = list.get(mPosition);
			}
			if ("1".equals(sign_status)) {
				requestSign(signUser.getUser_id(), "2", 1);
			} else if ("2".equals(sign_status) || "3".equals(sign_status)
					|| "4".equals(sign_status)) {
				requestSign(signUser.getUser_id(), "1", 1);
			}
			// The popup closes as soon as the request is sent, without waiting for the reply.
			popWindow.dismiss();
			break;

		// 单个成员弹窗的第三项
		case R.id.ll_3:
			// Third entry: signed in or late becomes leave (4); absent or leave becomes late (2).
			SignUser signUser2;
			if (isSearch) {
				signUser2 = listSearch.get(mPosition);
			} else {
				signUser2 = list.get(mPosition);
			}
			if ("1".equals(sign_status) || "2".equals(sign_status)) {
				requestSign(signUser2.getUser_id(), "4", 1);
			} else if ("3".equals(sign_status) || "4".equals(sign_status)) {
				requestSign(signUser2.getUser_id(), "2", 1);
			}
			popWindow.dismiss();
			break;

		// 单个成员弹窗的第四项
		case R.id.ll_4:
			// Fourth entry: signed in, late or leave become absent (3); absent becomes leave (4).
			SignUser signUser3;
			if (isSearch) {
				signUser3 = listSearch.get(mPosition);
			} else {
				signUser3 = list.get(mPosition);
			}
			if ("1".equals(sign_status) || "2".equals(sign_status)
					|| "4".equals(sign_status)) {
				requestSign(signUser3.getUser_id(), "3", 1);
			} else if ("3".equals(sign_status)) {
				requestSign(signUser3.getUser_id(), "4", 1);
			}
			popWindow.dismiss();
			break;
		}
	}
	/**
	 * Builds the tap handler for a row's selection box; both adapters attach it only to rows with
	 * status "0". It reads the row from listSearch or list according to isSearch at tap time. It
	 * flips the row's bEditSelect and adds or removes the user id, and the contains checks keep an
	 * id from being added twice.
	 */
	public OnClickListener toSelectItem(final int position) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 检测当前是否在搜索模式
				if (isSearch) {
					SignUser signUser = listSearch.get(position);
					String user_id = signUser.getUser_id();
					boolean isbEditSelect = signUser.isbEditSelect();
					// 已经是选中 -- 要做删除
					if (isbEditSelect) {
						if (mSelectUserIds.contains(user_id)) {
							mSelectUserIds.remove(user_id);
						}
					} else {
						// 未能选中，要做增加
						if (!mSelectUserIds.contains(user_id)) {
							mSelectUserIds.add(user_id);
						}
					}
					Log.e("yufs", "当前已经选中:" + mSelectUserIds.toString());
					signUser.setbEditSelect(!isbEditSelect);
					adapterSearch.notifyDataSetChanged();
				} else {
					SignUser signUser = list.get(position);
					String user_id = signUser.getUser_id();
					boolean isbEditSelect = signUser.isbEditSelect();
					// 已经是选中 -- 要做删除
					if (isbEditSelect) {
						if (mSelectUserIds.contains(user_id)) {
							mSelectUserIds.remove(user_id);
						}
					} else {
						// 未能选中，要做增加
						if (!mSelectUserIds.contains(user_id)) {
							mSelectUserIds.add(user_id);
						}
					}
					Log.e("yufs", "当前已经选中:" + mSelectUserIds.toString());
					signUser.setbEditSelect(!isbEditSelect);
					adapter.notifyDataSetChanged();
				}
			}
		};
	}

	// 全选或者取消全选
	private void toSelectAll() {
		// Ticks or clears every status-"0" row in the list that is showing and leaves marked rows
		// alone. Rows already in the target state are skipped, so ids are neither duplicated nor
		// removed twice. With rows at statuses 0, 1, 0 and nothing ticked, a first tap ticks the
		// first and third rows and adds two ids; a second tap removes both.
		if (isSearch) {
			// 当前是全选状态--要做全选操作
			if (bSelectAll) {
				tv_select_all.setText("取消");
				bSelectAll = false;
				for (int i = 0; i < listSearch.size(); i++) {
					SignUser signUser = listSearch.get(i);
					String mSignStatus = signUser.getSign_status();
					if ("0".equals(mSignStatus)) {
						if (!signUser.isbEditSelect()) {
							signUser.setbEditSelect(true);
							mSelectUserIds.add(signUser.getUser_id());
						}
					}
				}
			} else {
				// 反之
				for (int i = 0; i < listSearch.size(); i++) {
					SignUser signUser = listSearch.get(i);
					String mSignStatus = signUser.getSign_status();
					if ("0".equals(mSignStatus)) {
						if (signUser.isbEditSelect()) {
							signUser.setbEditSelect(false);
							mSelectUserIds.remove(signUser.getUser_id());
						}
					}
				}
				tv_select_all.setText("全选");
				bSelectAll = true;
			}
			adapterSearch.notifyDataSetChanged();
		} else {
			// 当前是全选状态--要做全选操作
			if (bSelectAll) {
				tv_select_all.setText("取消");
				bSelectAll = false;
				for (int i = 0; i < list.size(); i++) {
					SignUser signUser = list.get(i);
					String mSignStatus = signUser.getSign_status();
					if ("0".equals(mSignStatus)) {
						if (!signUser.isbEditSelect()) {
							signUser.setbEditSelect(true);
							mSelectUserIds.add(signUser.getUser_id());
						}
					}
				}
			} else {
				// 反之
				for (int i = 0; i < list.size(); i++) {
					SignUser signUser = list.get(i);
					String mSignStatus = signUser.getSign_status();
					if ("0".equals(mSignStatus)) {
						if (signUser.isbEditSelect()) {
							signUser.setbEditSelect(false);
							mSelectUserIds.remove(signUser.getUser_id());
						}
					}
				}
				tv_select_all.setText("全选");
				bSelectAll = true;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops EventBus from delivering events to this screen and from holding a
		// reference to it after it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Created without a Looper, it is bound to the thread that builds the activity. msg.what 0 to
	 * 3 maps to statuses "1", "2", "4" and "3". Each case needs at least one selected id;
	 * otherwise it only shows a toast.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 已签到
			case 0:
				if (mSelectUserIds.size() > 0) {
					String user_ids = getUserIdsToStr();
					requestSign(user_ids, "1", 2);
				} else {
					ToastMgr.showShort(MoreSignUpActivity.this, "先选择成员再标记哦");
				}
				break;

			// 迟到
			case 1:
				if (mSelectUserIds.size() > 0) {
					String user_ids = getUserIdsToStr();
					requestSign(user_ids, "2", 2);
				} else {
					ToastMgr.showShort(MoreSignUpActivity.this, "先选择成员再标记哦");
				}
				break;

			// 请假
			case 2:
				if (mSelectUserIds.size() > 0) {
					String user_ids = getUserIdsToStr();
					requestSign(user_ids, "4", 2);
				} else {
					ToastMgr.showShort(MoreSignUpActivity.this, "先选择成员再标记哦");
				}
				break;

			// 缺勤
			case 3:
				if (mSelectUserIds.size() > 0) {
					String user_ids = getUserIdsToStr();
					requestSign(user_ids, "3", 2);
				} else {
					ToastMgr.showShort(MoreSignUpActivity.this, "先选择成员再标记哦");
				}
				break;
			}
		};
	};

	/**
	 * Renders listSearch with the sign-in row layout. It reads the activity's mLevel,
	 * isSingleGoods and isNeedPay, and colours the first case-insensitive match of keyWord in each
	 * name. Its toSign calls the activity's requestSign, so signing from the search list reloads
	 * the whole list.
	 */
	class SearchSignAdapter extends BaseAdapter {
		private List<SignUser> data;
		private Context context;
		private DisplayImageOptions option;

		public SearchSignAdapter(Context context, List<SignUser> data) {
			super();
			this.context = context;
			this.data = data;
			this.option = ImageOptionsUtil.getOption(0);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;

			// A recycled row carries its Holder in the tag, so child views are looked up only once
			// per row view.
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = View.inflate(context,
						R.layout.item_sign_up_activities, null);
				holder.img_head = (RoundPhoto) convertView
						.findViewById(R.id.img_fans_head);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_fans_name);
				holder.img_v = (ImageView) convertView.findViewById(R.id.img_v);
				holder.btn_sign = (Button) convertView
						.findViewById(R.id.btn_sign);
				holder.iv_select = (ImageView) convertView
						.findViewById(R.id.iv_select);
				holder.txt_phone = (TextView) convertView
						.findViewById(R.id.txt_phone);
				holder.tv_sign_number = (TextView) convertView
						.findViewById(R.id.tv_sign_number);
				convertView.setTag(holder);
			}
			SignUser item = data.get(position);
			// 设置一次购买数量
			if (isSingleGoods && isNeedPay) {
				// The quantity badge appears only for paid single-goods purchases of more than
				// one: num "3" shows x3, and "1" or an empty value hides it.
				String num = item.getNum();
				if (!TextUtils.isEmpty(num) && Integer.parseInt(num) > 1) {
					holder.tv_sign_number.setVisibility(View.VISIBLE);
					holder.tv_sign_number.setText("x" + num);
				} else {
					holder.tv_sign_number.setVisibility(View.GONE);
				}
			} else {
				holder.tv_sign_number.setVisibility(View.GONE);
			}

			if ((mLevel != null && mLevel.equals("0"))
					|| (mLevel != null && mLevel.equals("2"))) {
				holder.txt_phone.setVisibility(View.VISIBLE);
				holder.txt_phone.setText(item.getPhone());
				if (!"".equals(item.getPhone())) {
					holder.txt_phone.setOnClickListener(toCallPhone(item
							.getPhone()));
				} else {
					holder.txt_phone.setOnClickListener(null);
				}
			} else {
				holder.txt_phone.setVisibility(View.GONE);
			}
			String sign_status = item.getSign_status();
			// A recycled row may still hold a previous row's selection handler, so it is cleared
			// first and set again only for status "0".
			holder.iv_select.setOnClickListener(null);
			if ("0".equals(sign_status)) {
				if ((mLevel != null && mLevel.equals("0"))
						|| (mLevel != null && mLevel.equals("2"))) {
					holder.btn_sign.setVisibility(View.VISIBLE);
				} else {
					holder.btn_sign.setVisibility(View.GONE);
				}
				holder.btn_sign.setSelected(true);
				holder.btn_sign.setText("签到");
				holder.iv_select.setOnClickListener(toSelectItem(position));
				if (item.isbEditSelect()) {
					holder.iv_select.setImageResource(R.drawable.check_true);
				} else {
					holder.iv_select.setImageResource(R.drawable.check_false);
				}
			} else if ("1".equals(sign_status)) {// 签
				holder.btn_sign.setSelected(false);
				holder.btn_sign.setText("已签到");
				holder.iv_select.setImageResource(R.drawable.cb_checked);
			} else if ("2".equals(sign_status)) {
				holder.btn_sign.setSelected(false);
				holder.btn_sign.setText("迟到");
				holder.iv_select.setImageResource(R.drawable.cb_checked);
			} else if ("3".equals(sign_status)) {
				holder.btn_sign.setSelected(false);
				holder.btn_sign.setText("缺勤");
				holder.iv_select.setImageResource(R.drawable.cb_checked);
			} else if ("4".equals(sign_status)) {
				holder.btn_sign.setSelected(false);
				holder.btn_sign.setText("请假");
				holder.iv_select.setImageResource(R.drawable.cb_checked);
			}
			// toSign returns null for users without editing rights, which also removes any handler
			// left on a recycled row.
			holder.btn_sign.setOnClickListener(toSign(item, position));
			// Repeats the phone setup and also shows the selection box only for level "0" or "2".
			if ((mLevel != null && mLevel.equals("0"))
					|| (mLevel != null && mLevel.equals("2"))) {
				holder.txt_phone.setVisibility(View.VISIBLE);
				holder.txt_phone.setText(item.getPhone());
				if (!"".equals(item.getPhone())) {
					holder.txt_phone.setOnClickListener(toCallPhone(item
							.getPhone()));
				} else {
					holder.txt_phone.setOnClickListener(null);
				}
				holder.iv_select.setVisibility(View.VISIBLE);
			} else {
				holder.txt_phone.setVisibility(View.GONE);
				holder.iv_select.setVisibility(View.GONE);
			}

			// 搜索-设置搜索后关键字的颜色
			String nick_name = item.getNick_name();
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(context
					.getResources().getColor(R.color.main_color));
			SpannableStringBuilder builder = new SpannableStringBuilder(
					nick_name);
			// Lowercasing both sides makes the match case-insensitive. For example, the name
			// "Anna" with keyword "nn" gives index 1 and colours characters 1 and 2.
			int startIndex = nick_name.toLowerCase().indexOf(
					keyWord.toLowerCase());
			if (startIndex != -1) {
				builder.setSpan(colorSpan, startIndex,
						startIndex + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.txt_name.setText(builder);
			}else{
				holder.txt_name.setText(item.getNick_name());
			}

			if (item.isVip()) {
				holder.img_v.setVisibility(View.VISIBLE);
			} else {
				holder.img_v.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(item.getAvatar(),
					holder.img_head, option);
			holder.img_head.setOnClickListener(toPerInfoActivity(item
					.getUser_id()));
			return convertView;
		}

		class Holder {
			public RoundPhoto img_head;
			public ImageView img_v, iv_select;
			public TextView txt_name, txt_phone, tv_sign_number;
			public Button btn_sign;
		}

		/**
		 * Returns a handler only when the level is "0" or "2" and sign-in is required. An unmarked
		 * row is signed in directly with status "1". Any other row posts a ShowSignEvent so
		 * onEventMainThread opens the per-row popup for this position; mPosition here is the
		 * activity's field.
		 */
		private OnClickListener toSign(final SignUser item, final int position) {
			OnClickListener onClickListener = null;
			if (((mLevel != null && mLevel.equals("0")) && "1"
					.equals(need_sign_in))
					|| ((mLevel != null && mLevel.equals("2")) && "1"
							.equals(need_sign_in))) {
				onClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPosition = position;
						// 0未签到，1已签到，2迟到 ，3缺勤，4请假
						String sign_status = item.getSign_status();
						if ("0".equals(sign_status)) {
							String user_id = item.getUser_id();
							requestSign(user_id, "1", 1);
						} else {
							// 弹出签到选择 - 已签到、迟到、缺勤、请假
							CommonMethods
									.hideSoftInput(MoreSignUpActivity.this);
							EventBus.getDefault().post(
									new ShowSignEvent(1, position, sign_status));
						}
					}
				};
			}
			return onClickListener;
		}

		/**
		 * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		 */
		private OnClickListener toCallPhone(final String phone) {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			};
		}

		/**
		 * Opens UserInfoActivity for the tapped avatar, passing the user id as "id".
		 */
		private OnClickListener toPerInfoActivity(final String user_id) {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("id", user_id);
					context.startActivity(intent);
				}
			};
		}

	}

	/**
	 * Renders the main list in mode 1 (plain rows) or mode 2 (rows with a sign button and
	 * selection box). The mode is fixed at construction, so recycled views never mix the two
	 * layouts. Its own mLevel, mPosition, impl and requestSign shadow the activity's, and code
	 * inside it uses these.
	 */
	class SignUserListAdapter extends BaseAdapter {
		private List<SignUser> list;
		private Context context;
		private LayoutInflater inflater;
		private DisplayImageOptions option;
		private ActivitiesImpl impl;
		/**
		 * Overwritten with the activity id of each row bound in mode 2; the adapter's requestSign
		 * sends whichever value was bound last.
		 */
		private String activity_id;
		/**
		 * Row whose sign button was tapped last; requestSign copies it before sending.
		 */
		private int mPosition;

		private String mLevel;
		private int code;

		public SignUserListAdapter(Context context, List<SignUser> list,
				String level, int code) {
			super();
			this.context = context;
			this.list = list;
			this.mLevel = level;
			this.code = code;
			inflater = LayoutInflater.from(context);
			option = ImageOptionsUtil.getOption(0);
			impl = new ActivitiesImpl();
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Mode 1 fills only the views its layout has; btn_sign and iv_select stay null in its
			// Holder.
			if (code == 1) {
				Holder holder;
				if (convertView != null && convertView.getTag() != null) {
					holder = (Holder) convertView.getTag();
				} else {
					holder = new Holder();
					convertView = inflater.inflate(R.layout.item_sign_up, null);
					holder.img_head = (RoundPhoto) convertView
							.findViewById(R.id.img_fans_head);
					holder.txt_name = (TextView) convertView
							.findViewById(R.id.txt_fans_name);
					holder.img_v = (ImageView) convertView
							.findViewById(R.id.img_v);
					holder.txt_phone = (TextView) convertView
							.findViewById(R.id.txt_phone);
					holder.tv_sign_number = (TextView) convertView
							.findViewById(R.id.tv_sign_number);
					convertView.setTag(holder);
				}
				SignUser item = list.get(position);
				// 设置一次购买数量
				if (isSingleGoods && isNeedPay) {
					String num = item.getNum();
					if (!TextUtils.isEmpty(num) && Integer.parseInt(num) > 1) {
						holder.tv_sign_number.setVisibility(View.VISIBLE);
						holder.tv_sign_number.setText("x" + num);
					} else {
						holder.tv_sign_number.setVisibility(View.GONE);
					}
				} else {
					holder.tv_sign_number.setVisibility(View.GONE);
				}
				if ((mLevel != null && mLevel.equals("0"))
						|| (mLevel != null && mLevel.equals("2"))) {
					holder.txt_phone.setVisibility(View.VISIBLE);
					holder.txt_phone.setText(item.getPhone());
					if (!"".equals(item.getPhone())) {
						holder.txt_phone.setOnClickListener(toCallPhone(item
								.getPhone()));
					} else {
						holder.txt_phone.setOnClickListener(null);
					}
				} else {
					holder.txt_phone.setVisibility(View.GONE);
				}
				holder.txt_name.setText(item.getNick_name());
				if (item.isVip()) {
					holder.img_v.setVisibility(View.VISIBLE);
				} else {
					holder.img_v.setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(item.getAvatar(),
						holder.img_head, option);
				holder.img_head.setOnClickListener(toPerInfoActivity(item
						.getUser_id()));
			} else {
				Holder holder;
				if (convertView != null && convertView.getTag() != null) {
					holder = (Holder) convertView.getTag();
				} else {
					holder = new Holder();
					convertView = inflater.inflate(
							R.layout.item_sign_up_activities, null);
					holder.img_head = (RoundPhoto) convertView
							.findViewById(R.id.img_fans_head);
					holder.txt_name = (TextView) convertView
							.findViewById(R.id.txt_fans_name);
					holder.img_v = (ImageView) convertView
							.findViewById(R.id.img_v);
					holder.btn_sign = (Button) convertView
							.findViewById(R.id.btn_sign);
					holder.iv_select = (ImageView) convertView
							.findViewById(R.id.iv_select);
					holder.txt_phone = (TextView) convertView
							.findViewById(R.id.txt_phone);
					holder.tv_sign_number = (TextView) convertView
							.findViewById(R.id.tv_sign_number);
					convertView.setTag(holder);
				}
				SignUser item = list.get(position);
				// 设置一次购买数量
				if (isSingleGoods && isNeedPay) {
					String num = item.getNum();
					if (!TextUtils.isEmpty(num) && Integer.parseInt(num) > 1) {
						holder.tv_sign_number.setVisibility(View.VISIBLE);
						holder.tv_sign_number.setText("x" + num);
					} else {
						holder.tv_sign_number.setVisibility(View.GONE);
					}
				} else {
					holder.tv_sign_number.setVisibility(View.GONE);
				}
				activity_id = item.getActivity_id();
				String sign_status = item.getSign_status();
				holder.iv_select.setOnClickListener(null);
				if ("0".equals(sign_status)) {
					if ((mLevel != null && mLevel.equals("0"))
							|| (mLevel != null && mLevel.equals("2"))) {
						holder.btn_sign.setVisibility(View.VISIBLE);
					} else {
						holder.btn_sign.setVisibility(View.GONE);
					}
					holder.btn_sign.setSelected(true);
					holder.btn_sign.setText("签到");
					holder.iv_select.setOnClickListener(toSelectItem(position));
					if (item.isbEditSelect()) {
						holder.iv_select
								.setImageResource(R.drawable.check_true);
					} else {
						holder.iv_select
								.setImageResource(R.drawable.check_false);
					}
				} else if ("1".equals(sign_status)) {// 签
					holder.btn_sign.setSelected(false);
					holder.btn_sign.setText("已签到");
					holder.iv_select.setImageResource(R.drawable.cb_checked);
				} else if ("2".equals(sign_status)) {
					holder.btn_sign.setSelected(false);
					holder.btn_sign.setText("迟到");
					holder.iv_select.setImageResource(R.drawable.cb_checked);
				} else if ("3".equals(sign_status)) {
					holder.btn_sign.setSelected(false);
					holder.btn_sign.setText("缺勤");
					holder.iv_select.setImageResource(R.drawable.cb_checked);
				} else if ("4".equals(sign_status)) {
					holder.btn_sign.setSelected(false);
					holder.btn_sign.setText("请假");
					holder.iv_select.setImageResource(R.drawable.cb_checked);
				}
				holder.btn_sign.setOnClickListener(toSign(item, position));
				if ((mLevel != null && mLevel.equals("0"))
						|| (mLevel != null && mLevel.equals("2"))) {
					holder.txt_phone.setVisibility(View.VISIBLE);
					holder.txt_phone.setText(item.getPhone());
					if (!"".equals(item.getPhone())) {
						holder.txt_phone.setOnClickListener(toCallPhone(item
								.getPhone()));
					} else {
						holder.txt_phone.setOnClickListener(null);
					}
					holder.iv_select.setVisibility(View.VISIBLE);
				} else {
					holder.txt_phone.setVisibility(View.GONE);
					holder.iv_select.setVisibility(View.GONE);
				}
				holder.txt_name.setText(item.getNick_name());
				if (item.isVip()) {
					holder.img_v.setVisibility(View.VISIBLE);
				} else {
					holder.img_v.setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(item.getAvatar(),
						holder.img_head, option);
				holder.img_head.setOnClickListener(toPerInfoActivity(item
						.getUser_id()));
			}
			return convertView;
		}

		class Holder {
			public RoundPhoto img_head;
			public ImageView img_v, iv_select;
			public TextView txt_name, txt_phone, tv_sign_number;
			public Button btn_sign;
		}

		/**
		 * Same rules as the search adapter's toSign, but mPosition and requestSign resolve to this
		 * adapter's members. Signing an unmarked row therefore patches that row in place instead
		 * of reloading, while the popup path still goes through the activity.
		 */
		private OnClickListener toSign(final SignUser item, final int position) {
			OnClickListener onClickListener = null;
			if (((mLevel != null && mLevel.equals("0")) && "1"
					.equals(need_sign_in))
					|| ((mLevel != null && mLevel.equals("2")) && "1"
							.equals(need_sign_in))) {
				onClickListener = new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPosition = position;
						// 0未签到，1已签到，2迟到 ，3缺勤，4请假
						String sign_status = item.getSign_status();
						if ("0".equals(sign_status)) {
							String user_id = item.getUser_id();
							requestSign(user_id, "1", 1);
						} else {
							// 弹出签到选择 - 已签到、迟到、缺勤、请假
							CommonMethods
									.hideSoftInput(MoreSignUpActivity.this);
							EventBus.getDefault().post(
									new ShowSignEvent(1, position, sign_status));
						}
					}
				};
			}
			return onClickListener;
		}

		/**
		 * Posts the status using the activity_id of the last bound row. On success a type 1 change
		 * rewrites the row's status and redraws; other types do nothing here. Errors show the
		 * server's message.
		 */
		protected void requestSign(String user_ids, final String sign_status,
				final int type) {
			// 设置报名人员的签到状态
			HashMap<String, String> map = BaseParams.instance.getParams();
			map.put("activity_id", activity_id);
			map.put("sign_user_id", user_ids);
			map.put("sign_status", sign_status);
			// Copied now so that a later tap, which moves mPosition, cannot redirect this reply to
			// another row.
			final int position = mPosition;
			impl.setSignInStatus(map, new OnLoadDataFinished<CommentResponse>() {

				@Override
				public void onSucces(CommentResponse t) {
					// 单个
					if (type == 1) {
						// position is the row whose listener set mPosition just before this request.
						// The row is only patched when type is 1.
						SignUser signUser = list.get(position);
						signUser.setSign_status(sign_status);
						notifyDataSetChanged();
					}
				}

				@Override
				public void onError(String e) {
					ToastMgr.showShort(context, e);
				}
			});
		}

		private OnClickListener toCallPhone(final String phone) {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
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

	}

	/**
	 * Called when popSelectAll closes; turns back down the arrow that the tv_sign_edit case turned
	 * up.
	 */
	@Override
	public void onDismiss() {
		setDrawableRight(tv_sign_edit, R.drawable.btn_down_arrow);
	}

}
