/*
 * Second page of a membership application form: the year the user became a fan, favourite national
 * team, club and player, position, jersey number and a description. By default it checks the
 * required fields, copies them into the ApplyFormEntity passed from the previous page, and
 * forwards it to ApplyJoinUnionForm3Activity. When open_type is "4", it hides the progress and
 * next/back bars and shows a finish button. It then loads the user's saved info for the alliance
 * through UnionImpl.getSelfInfo and submits edits with updateForm. Going back stores the field
 * values in the shared MyApplication.formBean, so reopening the page restores them.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.adapter.CharacterAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ApplyFormEntity;
import com.torverex.qmlm.model.SelfInfoEntityResponse;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.utils.ActivityManagerApp;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.wheel.ChangeYearDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: 申请表第2页
 */
public class ApplyJoinUnionForm2Activity extends BaseActivity implements View.OnClickListener {
	private Button btn_last_2, btn_next_2;
	private Context mContext;
	private TextView tv_year, tv_character, tv_title_back, tv_title_name;
	private ApplyFormEntity formEntity;
	/**
	 * 位置弹出菜单
	 */
	private PopupWindow popupWindow;
	private List<String> characterList = new ArrayList<String>();
	private ListView lv;

	/**
	 * 喜欢的国家队
	 */
	private EditText et_countryTeam;
	/**
	 * 最喜欢的俱乐部
	 */
	private EditText et_club;
	/**
	 * 最喜欢的球员
	 */
	private EditText et_starPlayer;

	private String mYear = "", mCountryTeam = "", mClub = "", mStarPlayer = "",
			mCharacter = "", mDescription = "";
	ChangeYearDialog birthDialog;
	/**
	 * Year the year picker starts on; after each pick it becomes the chosen year.
	 */
	int defaultYear = 2006;
	// 从个人中心进来
	private String mFromType;
	private LinearLayout ll_top_progress;
	private LinearLayout ll_bottom_2, ll_bottom_finish;
	private Button btn_finish;
	private String alliance_id;
	private EditText et_number, et_description;
	private String mPlayerNumber;
	private UnionImpl impl;
	/**
	 * The user's saved form, loaded by getSelfInfo; it stays null until that call succeeds, and
	 * updateInfo refuses to submit while it is null.
	 */
	ApplyFormEntity entity;
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_two);
		ActivityManagerApp
				.addDestoryActivity(this, "ApplyJoinUnionForm2Activity");
		mContext = this;
		// initUI must run before initData, which writes into the views. initData must run before
		// setListener, because it creates the ListView lv that setListener attaches to.
		initUI();
		initData();
		setListener();
	}

	private void initUI() {
		et_countryTeam = (EditText) findViewById(R.id.et_countryTeam);
		et_club = (EditText) findViewById(R.id.et_club);
		et_starPlayer = (EditText) findViewById(R.id.et_starPlayer);
		et_number = (EditText) findViewById(R.id.et_number);
		et_description = (EditText) findViewById(R.id.et_description);
		tv_character = (TextView) findViewById(R.id.tv_character);
		tv_year = (TextView) findViewById(R.id.tv_year);
		btn_last_2 = (Button) findViewById(R.id.btn_last_2);
		btn_next_2 = (Button) findViewById(R.id.btn_next_2);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		ll_bottom_finish = (LinearLayout) findViewById(R.id.ll_bottom_finish);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		ll_top_progress = (LinearLayout) findViewById(R.id.ll_top_progress);
		ll_bottom_2 = (LinearLayout) findViewById(R.id.ll_bottom_2);

	}

	/**
	 * Copies the visible values into the app-wide formBean. The jersey number field is not among
	 * them.
	 */
	private void saveCache() {
		MyApplication.formBean.setYears(tv_year.getText().toString());
		MyApplication.formBean.setCountryTeam(et_countryTeam.getText()
				.toString());
		MyApplication.formBean.setClub(et_club.getText().toString());
		MyApplication.formBean.setStarPlayer(et_starPlayer.getText()
				.toString());
		MyApplication.formBean.setPositions(tv_character.getText().toString());
		MyApplication.formBean.setDescription(et_description.getText()
				.toString());
		
	}

	private void initData() {
		//判断是个人中心进来的
		//1、获取个人信息 2、更改表单内容 3、提交表单内容
		mFromType = getIntent().getStringExtra("open_type");
		// Mode "4" is the edit-from-profile path. impl is created only here, so getSelfInfo and
		// updateInfo work only in this mode, which is also the only mode that shows btn_finish.
		if("4".equals(mFromType)){
			ll_top_progress.setVisibility(View.GONE);
			ll_bottom_2.setVisibility(View.GONE);
			ll_bottom_finish.setVisibility(View.VISIBLE);
			alliance_id = getIntent().getStringExtra("aliance_id");
			et_number.requestFocus();
			impl = new UnionImpl();
			getSelfInfo();
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Restores cached values into the fields. If the profile request above finishes later,
		// fillView overwrites them with the server data.
		tv_year.setText(MyApplication.formBean.getYears());
		et_countryTeam.setText(MyApplication.formBean.getCountryTeam());
		et_club.setText(MyApplication.formBean.getClub());
		et_starPlayer.setText(MyApplication.formBean.getStarPlayer());
		tv_character.setText(MyApplication.formBean.getPositions());
		et_description.setText(MyApplication.formBean.getDescription());

		formEntity = (ApplyFormEntity) getIntent().getSerializableExtra(
				"formEntity");
		Log.e("yufs", "formEntity=2=" + formEntity);
		
		tv_title_name.setText("会员申请表");

		// Position choices come from the string array resource; Arrays.asList gives a fixed-size
		// list backed by that array.
		String[] characterArr = getResources().getStringArray(R.array.character);
		characterList = Arrays.asList(characterArr);
		
		// One ListView is built here and reused as the popup content every time the position
		// picker opens.
		lv = new ListView(this);
        lv.setBackgroundResource(R.drawable.bg_8_corners_white);
        CharacterAdapter adapter = new CharacterAdapter(this, characterList);
        lv.setAdapter(adapter);
	}
	
	//获取自己在该联盟的个人信息
	private void getSelfInfo(){
		HashMap<String, String> params = BaseParams.instance
				.getParamsWithOutData();
		params.put("user_id", MyApplication.getInstance().sharedPreferencesFactory.getUserId());
		params.put("token", MyApplication.getInstance().sharedPreferencesFactory.getToken());
		params.put("alliance_id", alliance_id);
		impl.getSelfInfo(params, new OnLoadDataFinished<SelfInfoEntityResponse>() {
			
			@Override
			public void onSucces(SelfInfoEntityResponse t) {
				ApplyFormEntity res = t.getData();
				fillView(res);
			}
			
			@Override
			public void onError(String e) {
				ToastMgr.showLong(mContext, "获取个人信息失败！"+e);
			}
		});
	}
	
	/**
	 * Keeps the loaded entity so updateInfo can send the first-page fields (name, birthday and so
	 * on) unchanged. The jersey number field is not filled from it.
	 */
	private void fillView(ApplyFormEntity entity){
		this.entity = entity;
		tv_year.setText(entity.getYears());
		et_countryTeam.setText(entity.getCountryTeam());
		et_club.setText(entity.getClub());
		et_starPlayer.setText(entity.getStarPlayer());
		tv_character.setText(entity.getPositions());
		et_description.setText(entity.getDescription());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key saves the cache first; default handling then closes the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveCache();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("会员申请表");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("会员申请表");
	}
	private void setListener() {
		btn_last_2.setOnClickListener(this);
		btn_next_2.setOnClickListener(this);
		tv_title_back.setOnClickListener(this);
		tv_year.setOnClickListener(this);

		tv_character.setOnClickListener(this);
		// Sets the chosen position and closes the popup. popupWindow exists by then, since lv is
		// only shown through selectCharacter.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_character.setText(characterList.get(position));
				popupWindow.dismiss();
			}
		});
		btn_finish.setOnClickListener(this);
	}

	/**
	 * Required fields are checked in order: year, national team, club, player; the first empty one
	 * shows a prompt and stops. Each value that passes is written into formEntity at once, so a
	 * later failure leaves the earlier fields set. Position, jersey number and description are
	 * optional and are written even when empty.
	 */
	private void checkform() {
		mYear = tv_year.getText().toString();
		if (TextUtils.isEmpty(mYear)) {
			ToastMgr.showShort(mContext, "请选择哪一年开始喜欢");
		} else {
			formEntity.setYears(mYear);
			mCountryTeam = et_countryTeam.getText().toString();
			if (TextUtils.isEmpty(mCountryTeam)) {
				ToastMgr.showShort(mContext, "请填写最喜欢的国家队");
			} else {
				formEntity.setCountryTeam(mCountryTeam);
				mClub = et_club.getText().toString();
				if (TextUtils.isEmpty(mClub)) {
					ToastMgr.showShort(mContext, "请填写最喜欢的俱乐部");
				} else {
					formEntity.setClub(mClub);
					mStarPlayer = et_starPlayer.getText().toString();
					if (TextUtils.isEmpty(mStarPlayer)) {
						ToastMgr.showShort(mContext, "请填写最喜欢的球员");
					} else {
						formEntity.setStarPlayer(mStarPlayer);
						mCharacter = tv_character.getText().toString();
						formEntity.setPositions(mCharacter);
						mPlayerNumber = et_number.getText().toString();
						formEntity.setLeague_num(mPlayerNumber);
						mDescription = et_description.getText().toString();
						formEntity.setDescription(mDescription);
						Intent intent = new Intent(this,
								ApplyJoinUnionForm3Activity.class);
						intent.putExtra("formEntity", formEntity);
						startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before handling any click.
		if(imm != null){
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		switch (v.getId()) {
		case R.id.tv_title_back:
		// The title back arrow and the previous button both save the cache and close this page.
		case R.id.btn_last_2:
			saveCache();
			finish();
			break;
		case R.id.btn_next_2:
			checkform();
			break;
		case R.id.btn_finish:
			checkInfo();
			break;
		case R.id.tv_character:
			selectCharacter();
			break;
		case R.id.tv_year:
			selectYear();
			break;
		}
	}
	
	/**
	 * Same required-field order as checkform, but it only collects the values into the member
	 * fields and then calls updateInfo, without touching formEntity.
	 */
	private void checkInfo(){
		mYear = tv_year.getText().toString();
		if (TextUtils.isEmpty(mYear)) {
			ToastMgr.showShort(mContext, "请选择哪一年开始喜欢");
		} else {
			mCountryTeam = et_countryTeam.getText().toString();
			if (TextUtils.isEmpty(mCountryTeam)) {
				ToastMgr.showShort(mContext, "请填写最喜欢的国家队");
			} else {
				mClub = et_club.getText().toString();
				if (TextUtils.isEmpty(mClub)) {
					ToastMgr.showShort(mContext, "请填写最喜欢的俱乐部");
				} else {
					mStarPlayer = et_starPlayer.getText().toString();
					if (TextUtils.isEmpty(mStarPlayer)) {
						ToastMgr.showShort(mContext, "请填写最喜欢的球员");
					} else {
						mPlayerNumber = et_number.getText().toString();
						mDescription = et_description.getText().toString();
						updateInfo();
					}
				}
			}
		}
	}
	
	
	/**
	 * Builds the full form: first-page fields come from the loaded entity, and the fan fields come
	 * from the values checkInfo just read. Description and jersey number are left out of the map
	 * when empty. Success shows a message and closes the page; failure shows the error and stays.
	 */
	private void updateInfo(){
		if (entity == null) {
			ToastMgr.showShort(mContext, "个人信息加载中，请稍后再试");
			return;
		}
		HashMap<String, String> map = BaseParams.instance.getParams();
		//名字
		map.put("realName", entity.getRealName());
		//出生日期
		map.put("birthday", entity.getBirthday());
		//性别
		map.put("sex", entity.getSex());
		//居住地
		map.put("location", entity.getLocation());
		//家乡城市
		map.put("homeTown", entity.getHomeTown());
		//手机
		map.put("phone", entity.getPhone());
		
		//开始喜欢
		map.put("years", mYear);
		//最喜欢的国家队
		map.put("countryTeam", mCountryTeam);
		//最喜欢的俱乐部
		map.put("club", mClub);
		//最喜欢的球员
		map.put("starPlayer", mStarPlayer);
		map.put("alliance_id", alliance_id);
		//以下非必填
		if(!TextUtils.isEmpty(mDescription)){
			map.put("description", mDescription);
		}
		if(!TextUtils.isEmpty(mPlayerNumber)){
			map.put("league_num", mPlayerNumber);
		}
		
		impl.updateForm(map, new OnLoadDataFinished<String>() {
			
			@Override
			public void onSucces(String t) {
				ToastMgr.showLong(mContext, "修改成功！");
				finish();
			}
			
			@Override
			public void onError(String e) {
				ToastMgr.showLong(mContext, "修改失败！"+e);
			}
		});
	}

	/**
	 * The popup is built on first use and reused afterwards. Its width matches tv_character's
	 * width at that moment and its height is 200dp. Because it is focusable and touchable outside,
	 * a tap outside closes it.
	 */
	private void selectCharacter() {
		if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(tv_character.getWidth());
            popupWindow.setHeight(dip2px(this, 200));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(lv);
		}
		popupWindow.showAsDropDown(tv_character, 0, 0);
	}
	
	/**
	 * Example: at density 2.75, 200dp gives 200 * 2.75 + 0.5 = 550.5, which truncates to 550. The
	 * added 0.5 turns truncation into rounding to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

	private void selectYear() {
		if (birthDialog == null) {
			birthDialog = new ChangeYearDialog(this);
		}
		// 设置默认年份
		birthDialog.setDate(defaultYear, 8, 8);
		birthDialog.show();
		birthDialog.setBirthdayListener(new ChangeYearDialog.OnBirthListener() {
			@Override
			public void onClick(String year, String month, String day) {
				tv_year.setText(year);
				defaultYear = Integer.parseInt(year);
				// Dropping the dialog makes the next tap build a new one, preset to the year just
				// chosen.
				birthDialog = null;
			}
		});
	}

}
