/*
 * Shows one user's profile page. A header view, attached to an AutoListView, holds profile fields
 * fetched once through UserImpl, plus four tabs: feed, followed users, fans and alliances. The
 * field index picks the tab, loadData sends each refresh or load-more to that tab's request, and
 * each callback either clears and refills its list (what 0) or appends to it (what 1), then
 * reports the page size to the list so paging can go on. onCreate must read the intent before
 * initView, because initView builds adapters from type and simulates a click on the starting tab.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.MemberAdapter;
import com.torverex.qmlm.adapter.UserFeedAdapter;
import com.torverex.qmlm.adapter.UserUnionAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.FeedEntity;
import com.torverex.qmlm.model.TagEntity;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.model.UserAllianceResponse;
import com.torverex.qmlm.modelimf.FeedRequestImpl;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.FeedListResponse;
import com.torverex.qmlm.response.FollowResponse;
import com.torverex.qmlm.response.UserListResponse;
import com.torverex.qmlm.response.UserResponse;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.StringUtils;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.AutoListView;
import com.torverex.qmlm.widget.RoundPhoto;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户页面
 */

public class UserInfoActivity extends BaseActivity implements
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener, View.OnClickListener {

	/**
	 * Log tag used with LogMgr in the fetch methods.
	 */
	private final String TAG = "UserInfoActivity";
	private  Context mContext;
	private AutoListView mlv;
	/**
	 * Each tab owns one backing list and one adapter, and the lists are passed to the adapters by
	 * reference. The callbacks therefore change these lists in place and then call
	 * notifyDataSetChanged, rather than handing in new lists.
	 */
	private List<FeedEntity> feedList = new ArrayList<FeedEntity>();
	private List<User> fansList = new ArrayList<User>();
	private List<User> attenList = new ArrayList<User>();
	private List<UnionEntity> unionList = new ArrayList<UnionEntity>();
	private UserFeedAdapter   feedAdapter;
	private MemberAdapter atteAdapter;
	private MemberAdapter fansAdapter;
	private UserUnionAdapter unionAdapter;
	private TextView tv_no_data;

	/** 当前显示为哪个界面，0:动态；1：关注；2：粉丝；3：联盟 */
	private int index = 0;
	/**
	 * The tab that is highlighted now. onClick uses it to clear the old highlight when index moves
	 * to another tab.
	 */
	private int currentIndex = 0;
	/**
	 * Set to "1" when the intent carries an ME extra, otherwise "0". Both MemberAdapters receive
	 * it at construction, so it must be set before initView runs.
	 */
	private String type ="";
	/**
	 * Static and public, so its value is shared across instances. fillInfo sets it from the
	 * server's followed count, and setFollowedCount redraws the label from it.
	 */
	public static int followedCount = 0;
	private View head;
	private Button btn_atten;
	private RoundPhoto img_head;
	private ImageView img_v;
	private RelativeLayout rl_dynamic, rl_edit,rl_atten, rl_fans, rl_union_userinfo;
	/**
	 * rls, txts1 and txts2 are indexed by the same tab number as index, from 0 to 3. onClick
	 * relies on that match to toggle the highlight.
	 */
	private RelativeLayout[] rls;
	private TextView txt_age, txt_addre, txt_sign, txt_dynamic_num,
			txt_atten_num, txt_fans_num, txt_union_num;
	private TextView txt_name, txt_edit, txt_identify,txt_label1,txt_label2,txt_label3;
	private TextView[] txts1,txts2,txtTags;
	private String userId;
	private User user;
	private FeedRequestImpl feedImpl;

	/**
	 * Filled by getHeadInfo with the viewed user's id, then reused unchanged by isAtten for the
	 * follow request.
	 */
	private HashMap<String,String> params;
	private UserImpl userImpl;
	private UnionImpl unionImpl;

	/**
	 * Feedback for the share panel: success, failure (with the throwable's message) and cancel
	 * each show a toast, and start is ignored.
	 */
	private UMShareListener shareListener =new UMShareListener() {

		@Override
		public void onStart(SHARE_MEDIA shareMedia) {

		}

		@Override
		public void onResult(SHARE_MEDIA shareMedia) {
			Toast.makeText(UserInfoActivity.this,"成功了",Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
			Toast.makeText(UserInfoActivity.this,"失败"+throwable.getMessage(),Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA shareMedia) {
			Toast.makeText(UserInfoActivity.this,"取消了",Toast.LENGTH_SHORT).show();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// The request helpers and mContext are created first because initView's simulated tab
		// click fires a request at once. initIntent comes next because initView reads index and
		// type.
		userImpl = new UserImpl();
		feedImpl = new FeedRequestImpl();
		unionImpl =new UnionImpl();
		mContext = this;

		initIntent();

		initView();
		// The header request runs after initView, since fillInfo writes into the header views that
		// initView looks up.
		getHeadInfo();

		setListener();

	}

	private void setListener() {
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In a list with a header view the header row reports id -1, so id >= 0 skips it.
				// The id is then used directly as the position in unionList, and only the alliance
				// tab opens anything.
				if (index == 3 && id >= 0){
					UnionEntity entity = unionList.get((int)id);
					String org_id = entity.getId();
					Intent intentGoUnion = new Intent(UserInfoActivity.this, UnionMainActivity.class);
					intentGoUnion.putExtra("id",org_id);
					startActivity(intentGoUnion);
				}
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking is paired with onPause so the session for this page is closed.
		MobclickAgent.onPageStart("用户信息");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("用户信息");
		MobclickAgent.onPause(this);
	}

	private void initIntent() {
		/** 获取传过来的用户ID */
		if (getIntent().hasExtra("id")){
			userId = getIntent().getStringExtra("id");
		}
		/** 获取传过来的Tab是什么，0,1，2，3 */
		if (getIntent().hasExtra("index")) {
			// Must be between 0 and 3, because initView indexes rls with it. The default of 0
			// opens the feed tab.
			index = getIntent().getIntExtra("index", 0);
		}
		/**
		 * 确定是否是展示我的页面，结果传给关注和粉丝列表的适配器
		 */
		if (getIntent().hasExtra("ME")){
			type = "1";
		}else{
			type = "0";
		}
	}

	private void initView() {

		// Three tag labels filled by fillInfo. Only the first three tags of a user are ever shown.
		txtTags = new TextView[3];
		mlv = (AutoListView) findViewById(R.id.lv_per_main);

		head = LayoutInflater.from(this).inflate(
				R.layout.activity_user_info_head, null);
		rl_edit = (RelativeLayout) head.findViewById(R.id.rl_edit);
		rl_edit.setOnClickListener(toEditInfo());
		img_head = (RoundPhoto) head.findViewById(R.id.img_head);
		img_head.setOnClickListener(toBigPic());
		img_v = (ImageView) head.findViewById(R.id.img_v);
		tv_no_data = (TextView) head.findViewById(R.id.tv_no_data);
		txt_name = (TextView) head.findViewById(R.id.txt_nick_name);
		txt_edit = (TextView) head.findViewById(R.id.txt_edit);
		txt_identify = (TextView) head.findViewById(R.id.txt_identify);
		txt_addre = (TextView) head.findViewById(R.id.txt_addre);
		txt_age = (TextView) head.findViewById(R.id.txt_age);
		txt_sign = (TextView) head.findViewById(R.id.txt_sign);
		txt_label1 = (TextView) head.findViewById(R.id.txt_label1);
		txt_label2 = (TextView) head.findViewById(R.id.txt_label2);
		txt_label3 = (TextView) head.findViewById(R.id.txt_label3);
		txtTags[0] = txt_label1;
		txtTags[1] = txt_label2;
		txtTags[2] = txt_label3;
		btn_atten = (Button) head.findViewById(R.id.btn_atten);

		txt_dynamic_num = (TextView) head
				.findViewById(R.id.txt_dynamic_num_userinfo);
		txt_atten_num = (TextView) head.findViewById(R.id.txt_atten_num_userinfo);
		txt_fans_num = (TextView) head.findViewById(R.id.txt_fans_num_userinfo);
		txt_union_num = (TextView) head.findViewById(R.id.txt_union_num);
		rl_dynamic = (RelativeLayout) head.findViewById(R.id.rl_dynamic_userinof);
		rl_atten = (RelativeLayout) head.findViewById(R.id.rl_atten_userinfo);
		rl_fans = (RelativeLayout) head.findViewById(R.id.rl_fans_userinfo);
		rl_union_userinfo = (RelativeLayout) head.findViewById(R.id.rl_union_userinfo);

		rls = new RelativeLayout[4];
		rls[0] = rl_dynamic;
		rls[1] = rl_atten;
		rls[2] = rl_fans;
		rls[3] = rl_union_userinfo;

		txts1 = new TextView[4];
		txts2 = new TextView[4];
		txts1[0] = (TextView) head.findViewById(R.id.txt_dynamic_userinof);
		txts1[1] = (TextView) head.findViewById(R.id.txt_atten_userinfo);
		txts1[2] = (TextView) head.findViewById(R.id.txt_fans_userinfo);
		txts1[3] = (TextView) head.findViewById(R.id.txt_union_userinfo);

		txts2[0] = txt_dynamic_num;
		txts2[1] = txt_atten_num;
		txts2[2] = txt_fans_num;
		txts2[3] = txt_union_num;

		btn_atten.setOnClickListener(this);
		rl_dynamic.setOnClickListener(this);
		rl_atten.setOnClickListener(this);
		rl_fans.setOnClickListener(this);
		rl_union_userinfo.setOnClickListener(this);

		mlv.setOnRefreshListener(this);
		mlv.setOnLoadListener(this);
		// The header is added as a list header, so it scrolls with whichever tab adapter is set
		// later.
		mlv.addHeaderView(head);

		feedAdapter = new UserFeedAdapter(UserInfoActivity.this, feedList);
		atteAdapter = new MemberAdapter(UserInfoActivity.this, attenList,0,type);
		fansAdapter = new MemberAdapter(UserInfoActivity.this, fansList,1,type);
		unionAdapter = new UserUnionAdapter(UserInfoActivity.this,unionList);
		// 模拟点击当前Tab，加载对应列表
		View v = new View(this);
		v.setId(rls[index].getId());
		onClick(v);
	}


	/**
	 * 判断是否是本人 -> true
	 * @return
	 */
	public boolean currentPageIsMe() {
		// Returns false when no id is stored locally, so the empty-state texts then use the
		// wording for another user's page.
		String my_user_id = MyApplication.getInstance().sharedPreferencesFactory.getUserId();

		if (!TextUtils.isEmpty(my_user_id)) {
			return my_user_id.equals(userId);
		}
		return false;
	}

	/**
	 * 获取用户头部信息
	 */

	private void getHeadInfo() {
		// Without an id the request is skipped and params stays unset.
		if (TextUtils.isEmpty(userId)) {
			ToastMgr.showShort(UserInfoActivity.this, "请求异常");
			return;
		}
		params = BaseParams.instance.getParams();
		params.put("id",userId);
		userImpl.getUserInfo(params, new OnLoadDataFinished<UserResponse>() {
			@Override
			public void onSucces(UserResponse t) {
				// t.getData().getUser() is assumed non-null here; fillInfo reads many fields of
				// user without null checks.
				user = t.getData().getUser();
				fillInfo();
			}

			@Override
			public void onError(String e) {
				ToastMgr.showShort(UserInfoActivity.this, "请求异常");
				if (!TextUtils.isEmpty(e)) {

				}
			}

		});

	}

	@SuppressLint("NewApi")
	private void fillInfo() {

		// Hides the follow button when the viewed id equals the stored id of the current account.
		if (userId.equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())){
			btn_atten.setVisibility(View.GONE);
		}else{
			btn_atten.setVisibility(View.VISIBLE);
		}

		// The V badge and the "认证信息" line appear only for VIP users, and the line also needs
		// non-empty identify info.
		if (user.isVip()) {
			img_v.setVisibility(View.VISIBLE);
			String identify = user.getIdentify_info();
			if (!TextUtils.isEmpty(identify)) {
				txt_identify.setText("认证信息：" + identify);
				txt_identify.setVisibility(View.VISIBLE);
			} else {
				txt_identify.setVisibility(View.GONE);
			}
		} else {
			img_v.setVisibility(View.GONE);
			txt_identify.setVisibility(View.GONE);
		}


		// Gender "2" gets the female icon and "1" the male icon. Any other value sets no icon, and
		// the padding below still applies.
		if (user.getGender().equals("2")) {
			Drawable drawable= getResources().getDrawable(R.drawable.female);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			txt_age.setCompoundDrawables(drawable, null, null, null);
		} else if (user.getGender() .equals("1")){
			Drawable drawable= getResources().getDrawable(R.drawable.male);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			txt_age.setCompoundDrawables(drawable, null, null, null);
		}
		txt_age.setCompoundDrawablePadding(2);
		txt_name.setText(user.getNick_name());
		txt_addre.setText(user.getCity());
		txt_sign.setText(user.getDesc());

		// Parsed with Integer.valueOf, so a followed count that is not numeric throws here. The
		// value is kept in the static field so setFollowedCount can redraw it later.
		followedCount = Integer.valueOf(user.getFollowedCount());
		txt_dynamic_num.setText(user.getFeedCount());
		txt_atten_num.setText(followedCount +"");
		txt_fans_num.setText(user.getFansCount());
		txt_union_num.setText(user.getAlliance_num());

		ImageLoader.getInstance().displayImage(user.getAvatar(), img_head);

		// The button's selected state stands for "already following" and is seeded from
		// hasFollowed equal to "1". isAtten later changes it from the server's reply.
		if (user.getHasFollowed().equals("1")){
			btn_atten.setSelected(true);
		}else {
			btn_atten.setSelected(false);
		}

		// An empty birthday or "0" leaves the age blank. Otherwise the value is parsed as a long,
		// formatted by StringUtils.getDateEN and turned into years by getAge.
		if (TextUtils.isEmpty(user.getBirthday()) || user.getBirthday().equals("0")){
			txt_age.setText("");
		}else {
			String date = StringUtils.getDateEN(Long.valueOf(user.getBirthday()));
			int age = StringUtils.getAge(date);
			txt_age.setText(age+"");
		}

		List<TagEntity> tags = user.getTag();
		if (tags != null && tags.size() >0){
			int size = tags.size();
			// Stops at the smaller of the tag count and 3. For example, five tags fill labels 0 to
			// 2, while one tag fills only label 0 and leaves the other two labels as the layout
			// set them.
			for (int i=0;i<size && i<3;i++){
				txtTags[i].setVisibility(View.VISIBLE);
				txtTags[i].setText("#"+tags.get(i).getName());
			}
		}
	}

	/**
	 * 改变关注过的其他人的数量
	 */
	public void setFollowedCount() {
		// Redraws the count from the static field rather than from user.
		txt_atten_num.setText(followedCount+"");
	}


	@Override
	public void onLoad() {
		LogMgr.d("上啦加载");
		// The next page number comes from integer division. With 20 items loaded and a page size
		// of 10 this gives 20/10+1 = 3, and with 25 items it also gives 3.
		loadData(1, mlv.getPageSize(), mlv.getCurrentSize() / mlv.getPageSize() + 1);
	}

	@Override
	public void onRefresh() {

		// A refresh always asks for page 1. With what 0 the callback replaces the list instead of
		// appending.
		loadData(0, mlv.getPageSize(), 1);
	}


	private void loadData(int what, int pageSize, int curPage) {
		// An index outside 0 to 3 sends no request.
		if (this.index == 0) {
			getFeedData(what, pageSize, curPage);
		} else if (this.index == 1) {
			getFollowedData(what, pageSize, curPage);
		} else if (this.index == 2) {
			getFansData(what, pageSize, curPage);
		}else if (this.index == 3){
			getUnionData(what, pageSize, curPage);
		}
	}

	private void getUnionData(final int what, int pageSize, int curPage) {
		// Each request starts from a fresh map from BaseParams and adds paging keys, so the maps
		// of different tabs do not share entries.
		HashMap<String ,String> map = BaseParams.instance.getParams();
		map.put("currentPage",String.valueOf(curPage));
		map.put("pageSize",String.valueOf(pageSize));
		// Takes the target id from user, or from userId while the header info has not arrived.
		map.put("target_user_id",user != null ? user.getUser_id() : userId);
		unionImpl.userjoinAlliance(map, new OnLoadDataFinished<UserAllianceResponse>() {
			@Override
			public void onSucces(UserAllianceResponse t) {
				tv_no_data.setVisibility(View.GONE);

				List<UnionEntity> tmp = t.getData().getResult();
				LogMgr.d(TAG,"tmp:"+(tmp == null ? 0 : tmp.size()));
				// what 0 comes from a refresh: it resets the current size, clears unionList and
				// shows the empty text when the first page is empty. what 1 only appends.
				switch (what){
					case 0:
						mlv.onRefreshComplete();
						mlv.setCurrentSize(0);
						unionList.clear();
						if (tmp != null){
							if (tmp.size()==0){
								tv_no_data.setVisibility(View.VISIBLE);
								if (currentPageIsMe()){
									tv_no_data.setText(mContext.getResources().getString(R.string.no_union_content_me));
								}else {
									tv_no_data.setText(mContext.getResources().getString(R.string.no_union_content));
								}
							}
							unionList.addAll(tmp);
						}
						break;
					case 1:
						mlv.onLoadComplete();
						if (tmp != null){
							unionList.addAll(tmp);
						}
						break;
				}
				// The size of the returned page tells AutoListView whether more pages may exist,
				// and a null result counts as 0.
				mlv.setResultSize(tmp == null ? 0 : tmp.size());
				unionAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String s) {
				// On failure only the loading indicator is ended, and unionList keeps its old
				// content.
				if (what == 0) {
					mlv.onRefreshComplete();
				} else {
					mlv.onLoadComplete();
				}

			}
		});

	}

	/**
	 * 获取个人动态数据
	 * @param what
	 * @param pageSize
	 * @param curPage
	 */
	private void getFeedData(final int what, int pageSize, int curPage) {

		HashMap<String, String> map = BaseParams.instance.getParams();
		// The feed request always sends objectId and flag "1", whoever is viewed. Here an empty
		// result on refresh shows no empty text; onError handles that case.
		map.put("objectId", userId);
		map.put("flag", "1");
		map.put("currentPage", String.valueOf(curPage));
		map.put("pageSize", String.valueOf(pageSize));
		LogMgr.d(TAG,"获取动态参数："+map.toString());
		feedImpl.getFeedForUser(map, new OnLoadDataFinished<FeedListResponse>() {
			@Override
			public void onSucces(FeedListResponse t) {
				tv_no_data.setVisibility(View.GONE);

				List<FeedEntity> tmp = t.getData().getResult();

				switch (what) {
					case 0:// 刷新
						mlv.onRefreshComplete();
						mlv.setCurrentSize(0);
						feedList.clear();// 清空已有数据
						if (tmp != null) {// 有新数据
							feedList.addAll(tmp);
						}
						break;
					case 1:// 加载更多
						mlv.onLoadComplete();
						if (tmp != null) {// 有新数据
							feedList.addAll(tmp);
						}
						break;
					default:
						break;
				}
				mlv.setResultSize(tmp == null ? 0 : tmp.size());
				feedAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String e) {
				// For the feed tab, error "4" is treated as "no content" and gets the empty text.
				// Other errors leave the list as it is and show a short message.
				if (what == 0) {
					mlv.onRefreshComplete();
				} else {
					mlv.onLoadComplete();
				}
				if (!TextUtils.isEmpty(e) && e.equals("4")) {
					tv_no_data.setVisibility(View.VISIBLE);
					if (currentPageIsMe()){
						tv_no_data.setText(mContext.getResources().getString(R.string.no_feed_content_me));
					}else {

						tv_no_data.setText(mContext.getResources().getString(R.string.no_feed_content));
					}
				} else {
					ToastMgr.showShort(UserInfoActivity.this, "请求异常");
				}
			}
		});

	}
	/**
	 * 获取关注列表
	 * @param what
	 * @param pageSize
	 * @param curPage
	 */
	private void getFollowedData(final int what, int pageSize, int curPage) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		// When the viewed user is the current account, no id key is sent and the request goes out
		// with only the paging keys.
		if (!userId.equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {
			map.put("id", userId);
		}
		map.put("pageSize", String.valueOf(pageSize));
		map.put("currentPage", String.valueOf(curPage));

		userImpl.getUserFollowed(map, new OnLoadDataFinished<UserListResponse>() {
			@Override
			public void onSucces(UserListResponse t) {
				tv_no_data.setVisibility(View.GONE);
				List<User> tmp = t.getData().getResult();
				// Same pattern as the alliance tab: a refresh clears attenList and shows the
				// followed-users empty text when the first page is empty, and load-more only
				// appends.
				switch (what) {
					case 0:
						mlv.onRefreshComplete();
						mlv.setCurrentSize(0);
						attenList.clear();
						if (tmp != null) {
							if (tmp.size() == 0){
								tv_no_data.setVisibility(View.VISIBLE);
								if (currentPageIsMe()){
									tv_no_data.setText(mContext.getResources().getString(R.string.no_atten_content_me));
								}else {
									tv_no_data.setText(mContext.getResources().getString(R.string.no_atten_content));
								}
							}
							attenList.addAll(tmp);
						}
						break;
					case 1:
						mlv.onLoadComplete();
						if (tmp != null) {
							attenList.addAll(tmp);
						}
						break;
				}
				mlv.setResultSize(tmp == null ? 0 : tmp.size());
				atteAdapter.notifyDataSetChanged();

			}

			@Override
			public void onError(String e) {
				// Any error ends the loading state here. Unlike the feed tab, no empty
				// text is shown.
				if (what == 0) {
					mlv.onRefreshComplete();
				} else {
					mlv.onLoadComplete();
				}
			}
		});
	}

	/**
	 * 获取粉丝数据
	 * @param what
	 * @param pageSize
	 * @param curPage
	 */
	private void getFansData(final int what, int pageSize, int curPage) {
		HashMap<String, String> map = BaseParams.instance.getParams();
		// Same rule as the followed list: the id is sent only for another user's page.
		if (!userId.equals(MyApplication.getInstance().sharedPreferencesFactory.getUserId())) {
			map.put("id",userId);
		}
		map.put("pageSize", String.valueOf(pageSize));
		map.put("currentPage", String.valueOf(curPage));

		LogMgr.d(TAG,"获取粉丝参数："+map.toString());
		userImpl.getFansData(map, new OnLoadDataFinished<UserListResponse>() {
			@Override
			public void onSucces(UserListResponse t) {
				tv_no_data.setVisibility(View.GONE);
				List<User> tmp = t.getData().getResult();
				LogMgr.d(TAG,"tmp:"+(tmp == null ? 0 : tmp.size()));
				// Refresh replaces fansList and shows the fans empty text when the first page is
				// empty. Load-more appends without touching the empty text.
				switch (what){
					case 0:
						mlv.onRefreshComplete();
						mlv.setCurrentSize(0);
						fansList.clear();
						if (tmp != null){
							if (tmp.size()==0){
								tv_no_data.setVisibility(View.VISIBLE);
								if (currentPageIsMe()){
									tv_no_data.setText(mContext.getResources().getString(R.string.no_fan_content_me));
								}else {
									tv_no_data.setText(mContext.getResources().getString(R.string.no_fan_content));
								}
							}
							fansList.addAll(tmp);
						}
						break;
					case 1:
						mlv.onLoadComplete();
						if (tmp != null){
							fansList.addAll(tmp);
						}
						break;

				}
				mlv.setResultSize(tmp == null ? 0 : tmp.size());
				fansAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String e) {
				// Errors end the loading indicator only, with no toast and no empty text.
				if (what == 0) {
					mlv.onRefreshComplete();
				} else {
					mlv.onLoadComplete();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The follow button keeps the current index, so the highlight code below just
			// reselects the same tab.
			case R.id.btn_atten:
				isAtten();
				break;
			case R.id.rl_dynamic_userinof:
				// Each tab case hides the empty text, resets the list's size count and loading
				// state, swaps in its adapter and then loads page 1. Without the reset, the page
				// count could carry over from the tab shown before.
				tv_no_data.setVisibility(View.GONE);
				index = 0;
				mlv.setCurrentSize(0);
				mlv.onLoadComplete();
				mlv.setAdapter(feedAdapter);
				loadData(0, mlv.getPageSize(), 1);
				break;
			case R.id.rl_atten_userinfo:
				tv_no_data.setVisibility(View.GONE);
				mlv.setCurrentSize(0);
				mlv.onLoadComplete();
				index = 1;
				mlv.setAdapter(atteAdapter);
				loadData(0, mlv.getPageSize(), 1);
				break;
			case R.id.rl_fans_userinfo:
				tv_no_data.setVisibility(View.GONE);
				index = 2;
				mlv.onLoadComplete();
				mlv.setCurrentSize(0);
				mlv.setAdapter(fansAdapter);
				loadData(0, mlv.getPageSize(), 1);
				break;

			case R.id.rl_union_userinfo:
				tv_no_data.setVisibility(View.GONE);
				index = 3;
				mlv.onLoadComplete();
				mlv.setCurrentSize(0);
				mlv.setAdapter(unionAdapter);
				loadData(0,mlv.getPageSize(),1);
			default:
				break;
		}
		// Highlights the new tab's label and count, and clears the highlight on the previous tab
		// only when the tab has actually changed.
		txts1[index].setSelected(true);
		txts2[index].setSelected(true);
		txts1[index].setText(""+txts1[index].getText());
		txts2[index].setText(""+txts2[index].getText());
		if (currentIndex != index) {
			LogMgr.d("不相等");
			txts1[currentIndex].setSelected(false);
			txts2[currentIndex].setSelected(false);
			txts1[currentIndex].setText(""+txts1[currentIndex].getText());
			txts2[currentIndex].setText(""+txts2[currentIndex].getText());
		}
		// Stored so the next switch knows which labels to clear.
		currentIndex = index;
	}

	/**
	 * 关注或取消关注该用户，按服务器返回的状态更新按钮
	 *
	 */
	private void isAtten() {
		// Sends the params map built in getHeadInfo. The server's reply, not the tap itself,
		// decides the button's new state.
		userImpl.userFollow(params, new OnLoadDataFinished<FollowResponse>() {
			@Override
			public void onSucces(FollowResponse t) {
				String code = t.getData().getIsFollowed();
				// "0" clears the selection. "1" selects it and also sets the hasAtten flag in
				// shared preferences, and any other code leaves the button unchanged.
				if (code.equals("0")){
					 btn_atten.setSelected(false);
				}
				else if (code.equals("1")){
					MyApplication.getInstance().sharedPreferencesFactory.setHasAtten(true);
					btn_atten.setSelected(true);
				}
			}

			@Override
			public void onError(String e) {
				if (!TextUtils.isEmpty(e)) {
					ToastMgr.showShort(UserInfoActivity.this, e);
				}
			}
		});


	}

	private View.OnClickListener toBigPic(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens only once user has loaded with an avatar. PhotoActivity receives a
				// one-item list under "pics", with position 0.
				if (user != null && user.getAvatar() != null){
					Intent intent = new Intent(UserInfoActivity.this, PhotoActivity.class);
					// 点击跳转到大图页，参数picUrls即为大图图片的url地址数组，参数position为进入大图时选中的大图位置
					ArrayList<String> picUrls = new ArrayList<String>();
					picUrls.add(user.getAvatar());
					intent.putExtra("position",0);
					intent.putStringArrayListExtra("pics", picUrls);
					startActivity(intent);
				}
			}
		};
	}
	private View.OnClickListener toEditInfo(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the signed-in user's own page opens the profile editor. Taps on someone
				// else's page do nothing.
				if (MyApplication.getInstance().sharedPreferencesFactory.getUserId().equals(userId)){
					Intent intent = new Intent(UserInfoActivity.this,EditPerInfoActivity.class);
					startActivity(intent);
				}
			}
		};
	}

	/**
	 * Builds the share card from the loaded user's name and avatar, and does nothing until user is set.
	 */
	public void onShareUserInfo(View v){
		if (user == null) {
			return;
		}
		// The web card carries userId as a query parameter. Its title embeds the nick name, and
		// its thumbnail is the avatar.
		UMWeb web = new UMWeb("http://share.example/online/webapp/shareApi/selfShare?source=android&user_id="+userId);
		UMImage image = new UMImage(this, user.getAvatar());
		web.setTitle("快来球迷联盟关注"+user.getNick_name()+"吧");
		web.setThumb(image);
		web.setDescription("球迷联盟App，有趣的足球迷社交应用！和志同道合的球迷一起嗨！");
		// Shows a share panel with five targets: WeChat, WeChat Moments, QQ, QZone and Sina. The
		// outcome is reported through shareListener.
		new ShareAction(this).withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
				.setCallback(shareListener)
				.open();
	}

}
