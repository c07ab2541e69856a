/*
 * Third and last page of a membership application form, which keeps the page's inputs in the
 * application-wide MyApplication.formBean so they survive leaving and reopening the page. On open
 * it restores the two text fields, the "other" checkbox and eight numbered checkboxes from that
 * cache. Back, the title back button and the previous-step button write the inputs to the cache;
 * confirm copies them into the ApplyFormEntity received from the earlier page and submits it
 * through UnionImpl.formApply. The eight checkboxes are stored as a comma-separated list of their
 * zero-based indexes, so cb1 and cb3 checked gives "0,2".
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.OnrefreshEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ApplyFormEntity;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.utils.ActivityManagerApp;
import com.torverex.qmlm.utils.ToastMgr;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplyJoinUnionForm3Activity extends BaseActivity implements View.OnClickListener {
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;
	private CheckBox cb5;
	private CheckBox cb6;
	private CheckBox cb7;
	private CheckBox cb8;
	private CheckBox cb_other;
	private EditText et_other;
	private EditText et_helps;
	/**
	 * Last submitted "other" text, copied into formEntity by checkform.
	 */
	private String mOther = "";
	/**
	 * Comma-separated indexes of the checked boxes; saveCache resets it to "" first, checkform
	 * does not.
	 */
	private String mActions = "";
	private String mHelps = "";

	private Button btn_last_3;
	private Button btn_confirm_3;
	/**
	 * Entity filled by earlier form pages and passed in the intent; confirm reads every request
	 * field from it.
	 */
	private ApplyFormEntity formEntity;
	private UnionImpl impl;
	private Context mContext;
	private TextView tv_title_name;
	private TextView tv_title_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_three);
		mContext = this;
		initUI();
		initData();
		setListener();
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
		btn_last_3.setOnClickListener(this);
		btn_confirm_3.setOnClickListener(this);
		tv_title_back.setOnClickListener(this);
	}

	/**
	 * Expects the intent to carry a "formEntity" extra, since the log line calls toString on it
	 * right away.
	 */
	private void initData() {
		tv_title_name.setText("会员申请表");
		formEntity = (ApplyFormEntity) getIntent().getSerializableExtra(
				"formEntity");
		Log.e("devlog:", "formEntity=2=" + formEntity.toString());
		et_helps.setText(MyApplication.formBean.getHelps());
		et_other.setText(MyApplication.formBean.getOther());
		// Only the exact string "1" restores the checked state; anything else leaves the box as
		// the layout set it.
		if("1".equals(MyApplication.formBean.getOtherChecked())){
			cb_other.setChecked(true);
		}
		String actions = MyApplication.formBean.getActions();
		if(actions != null && actions.length() > 0){
			// Each token must be a plain integer, because parseInt throws on anything else, such
			// as "0, 2" with a space.
			String[] actArr = actions.split(",");
			for (int i = 0; i < actArr.length; i++) {
				switch (Integer.parseInt(actArr.clone()[i])) {
				case 0:
					cb1.setChecked(true);
					break;
				case 1:
					cb2.setChecked(true);
					break;
				case 2:
					cb3.setChecked(true);
					break;
				case 3:
					cb4.setChecked(true);
					break;
				case 4:
					cb5.setChecked(true);
					break;
				case 5:
					cb6.setChecked(true);
					break;
				case 6:
					cb7.setChecked(true);
					break;
				case 7:
					cb8.setChecked(true);
					break;

				// Indexes outside 0 to 7 are skipped without error.
				default:
					break;
				}
			}
		}
	}

	private void initUI() {
		et_other = (EditText) findViewById(R.id.et_other);
		et_helps = (EditText) findViewById(R.id.et_helps);
		cb1 = (CheckBox) findViewById(R.id.cb1);
		cb2 = (CheckBox) findViewById(R.id.cb2);
		cb3 = (CheckBox) findViewById(R.id.cb3);
		cb4 = (CheckBox) findViewById(R.id.cb4);
		cb5 = (CheckBox) findViewById(R.id.cb5);
		cb6 = (CheckBox) findViewById(R.id.cb6);
		cb7 = (CheckBox) findViewById(R.id.cb7);
		cb8 = (CheckBox) findViewById(R.id.cb8);
		cb_other = (CheckBox) findViewById(R.id.cb_other);

		btn_last_3 = (Button) findViewById(R.id.btn_last_3);
		btn_confirm_3 = (Button) findViewById(R.id.btn_confirm_3);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the inputs before the default back handling closes the page, so reopening the page
		// restores them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveCache();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Writes this page's inputs into the shared formBean so initData can restore them later; it
	 * does not touch formEntity or submit anything.
	 */
	private void saveCache() {
		// Clears the shared list first so indexes from an earlier call are not counted twice.
		positions.clear();
		mActions = "";
		if(cb_other.isChecked()){
			MyApplication.formBean.setOtherChecked("1");
		}else{
			MyApplication.formBean.setOtherChecked("0");
		}
		MyApplication.formBean.setHelps(et_helps.getText().toString());
		MyApplication.formBean.setOther(et_other.getText().toString());
		if (cb1.isChecked()) {
			positions.add(0);
		}
		if (cb2.isChecked()) {
			positions.add(1);
		}
		if (cb3.isChecked()) {
			positions.add(2);
		}
		if (cb4.isChecked()) {
			positions.add(3);
		}
		if (cb5.isChecked()) {
			positions.add(4);
		}
		if (cb6.isChecked()) {
			positions.add(5);
		}
		if (cb7.isChecked()) {
			positions.add(6);
		}
		if (cb8.isChecked()) {
			positions.add(7);
		}
		// If no box is checked, mActions stays "".
		if (positions.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < positions.size(); i++) {
				sb.append(positions.get(i) + ",");
			}
			mActions = sb.toString();
			// Drops the trailing comma left by the loop: "0,2," becomes "0,2".
			mActions = mActions.substring(0, mActions.length() - 1);
		}
		MyApplication.formBean.setActions(mActions);
	}

	/**
	 * This list is shared by saveCache and checkform. Both clear it before refilling.
	 */
	List<Integer> positions = new ArrayList<Integer>();

	/**
	 * Collects the page's inputs into formEntity and then submits them by calling confirm.
	 */
	private void checkform() {
		positions.clear();
		mOther = et_other.getText().toString();
		formEntity.setOther(mOther);
		mHelps = et_helps.getText().toString();
		formEntity.setHelps(mHelps);
		if (cb1.isChecked()) {
			positions.add(0);
		}
		if (cb2.isChecked()) {
			positions.add(1);
		}
		if (cb3.isChecked()) {
			positions.add(2);
		}
		if (cb4.isChecked()) {
			positions.add(3);
		}
		if (cb5.isChecked()) {
			positions.add(4);
		}
		if (cb6.isChecked()) {
			positions.add(5);
		}
		if (cb7.isChecked()) {
			positions.add(6);
		}
		if (cb8.isChecked()) {
			positions.add(7);
		}
		// mActions is not cleared here, so with no box checked it keeps whatever value it held
		// before this call.
		if (positions.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < positions.size(); i++) {
				sb.append(positions.get(i) + ",");
			}
			mActions = sb.toString();
			mActions = mActions.substring(0, mActions.length() - 1);
		}
		formEntity.setActions(mActions);
		confirm();

	}

	/**
	 * Builds the request map from BaseParams and the entity, then sends it through
	 * UnionImpl.formApply.
	 */
	private void confirm() {
		impl = new UnionImpl();
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("realName", formEntity.getRealName());
		map.put("birthday", formEntity.getBirthday());
		map.put("sex", formEntity.getSex());
		map.put("location", formEntity.getLocation());
		map.put("homeTown", formEntity.getHomeTown());
		map.put("phone", formEntity.getPhone());
		map.put("years", formEntity.getYears());
		map.put("countryTeam", formEntity.getCountryTeam());
		map.put("club", formEntity.getClub());
		// Optional fields are added only when non-empty, so blank values are left out of the
		// request rather than sent as empty strings.
		if (!TextUtils.isEmpty(formEntity.getLeague_num())) {
			map.put("league_num", formEntity.getLeague_num());
		}
		map.put("starPlayer", formEntity.getStarPlayer());
		map.put("alliance_id", formEntity.getAlliance_id());
		if (!TextUtils.isEmpty(formEntity.getWeChat())) {
			map.put("weChat", formEntity.getWeChat());
		}
		if (!TextUtils.isEmpty(formEntity.getQq())) {
			map.put("qq", formEntity.getQq());
		}
		if (!TextUtils.isEmpty(formEntity.getEmail())) {
			map.put("email", formEntity.getEmail());
		}
		if (!TextUtils.isEmpty(formEntity.getSchool())) {
			map.put("school", formEntity.getSchool());
		}
		if (!TextUtils.isEmpty(formEntity.getProfession())) {
			map.put("profession", formEntity.getProfession());
		}
		if (!TextUtils.isEmpty(formEntity.getCommpany())) {
			map.put("commpany", formEntity.getCommpany());
		}
		if (!TextUtils.isEmpty(formEntity.getLikely())) {
			map.put("likely", formEntity.getLikely());
		}
		if (!TextUtils.isEmpty(formEntity.getPositions())) {
			map.put("positions", formEntity.getPositions());
		}
		if (!TextUtils.isEmpty(formEntity.getDescription())) {
			map.put("description", formEntity.getDescription());
		}
		if (!TextUtils.isEmpty(formEntity.getHelps())) {
			map.put("helps", formEntity.getHelps());
		}
		if (!TextUtils.isEmpty(formEntity.getActions())) {
			map.put("actions", formEntity.getActions());
		}
		// The "other" text is sent only while its checkbox is ticked; text typed with the box
		// unticked is left out.
		if (!TextUtils.isEmpty(formEntity.getOther())&&cb_other.isChecked()) {
			map.put("other", formEntity.getOther());
		}
		// Both callbacks close this page and pass the two earlier form screens by name to
		// ActivityManagerApp.destoryActivity.
		impl.formApply(map, new OnLoadDataFinished<String>() {
			@Override
			public void onSucces(String result) {
				OnrefreshEvent event = new OnrefreshEvent();
				// Subscribers receive an OnrefreshEvent whose success field is the marker string
				// "true2".
				event.success = "true2";
				EventBus.getDefault().post(event);
				ActivityManagerApp.destoryActivity("ApplyJoinUnionFormActivity");
				ActivityManagerApp.destoryActivity("ApplyJoinUnionForm2Activity");
				finish();
			}

			@Override
			public void onError(String error) {
				// On failure the page closes after the toast and nothing is written to formBean,
				// so the inputs are not kept for a retry.
				ToastMgr.showShort(mContext, "提交申请失败！" + error);
				ActivityManagerApp.destoryActivity("ApplyJoinUnionFormActivity");
				ActivityManagerApp.destoryActivity("ApplyJoinUnionForm2Activity");
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The previous-step button and the title back button behave the same way, saving the cache
		// and closing the page; only confirm submits.
		switch (v.getId()) {
		case R.id.btn_last_3:
		case R.id.tv_title_back:
			saveCache();
			finish();
			break;
		case R.id.btn_confirm_3:
			checkform();
			break;
		default:
			break;
		}
	}
}
