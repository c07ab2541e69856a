/*
 * Drives the screen for creating a new event or editing an existing one, then sends it to the
 * server or opens a preview. initIntent decides the mode and copies any existing entity into
 * fields, and initView and fillDataOnView show those values. Child screens return fee, sign-up,
 * address, description and image choices through onActivityResult, and those results overwrite the
 * shared fields. checkSubmitInfo validates the form, then either calls enterPreview or submit
 * directly, or uploads the picked image first and continues from the upload callback. In edit mode
 * the submit button first opens EditActivitiesTip, whose handler messages set mEditNotifyType
 * before publish runs.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.PublishActivitiesEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ActivityEntity;
import com.torverex.qmlm.model.CityEntity;
import com.torverex.qmlm.model.SkuInfo;
import com.torverex.qmlm.modelimf.ActivitiesImpl;
import com.torverex.qmlm.modelimf.GetImgUpLoadTokenImpl;
import com.torverex.qmlm.response.UpLoadTokenResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.FileUtils;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageCropUtils;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyTextWatch;
import com.torverex.qmlm.utils.PopUtils;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.EditActivitiesTip;
import com.torverex.qmlm.widget.MyEditText;
import com.torverex.qmlm.widget.ShowWaitingViewBg;
import com.torverex.qmlm.widget.wheel.ChangeAddressDialog2;
import com.torverex.qmlm.widget.wheel.ChangeBirthDialog;
import com.torverex.qmlm.widget.wheel.SlideDateTimeListener;
import com.torverex.qmlm.widget.wheel.SlideDateTimePicker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * Handles taps for the address, sign-up settings, description, preview and submit views. It also
 * reacts to results from child screens, picker dialogs and a PublishActivitiesEvent.
 */
public class PublishActivities extends BaseActivity implements View.OnClickListener {

	/**
	 * These three rows get this activity as their click listener in setListener and are dispatched
	 * in onClick.
	 */
	private RelativeLayout rl_activities_addre, rl_activities_set, rl_activities_describe;
	private final String TAG = "PublishActivities";

	private ImageView img_logo;

	private EditText et_activity_des;

	/**
	 * Encoded bytes of the picked or cropped image. When null or empty, checkSubmitInfo skips the
	 * upload and logUrl keeps its current value or falls back to the default banner.
	 */
	private byte[] imgbytes;

	private TextView txt_time_s;

	private TextView txt_time_e;

	private TextView txt_time_c;

	private TextView txt_activity_cast;

	private TextView txt_sign_set;

	private TextView txt_addre, txt_signtime_set;

	private TextView tv_time_start_sign;

	private MyEditText et_name, et_addre_detail;

	private MyEditText et_people_name, et_people_phone;

	private Button btn_submit,btn_preview;

	/**
	 * Banner URL: comes from the entity when editing, is replaced after a successful upload, and
	 * is set to the default image if still empty at preview or submit.
	 */
	private String logUrl;

	/**
	 * Holds the same charge type code as payCode. fillDataOnView and the fee-screen result set
	 * both fields together.
	 */
	private String takeType = "0";

	/**
	 * Both names must be non-empty for checkSubmitInfo to pass. They are set by the city dialog,
	 * the map address screen or the edited entity.
	 */
	private String provinceName = "", cityName = "";

	private View rootView;

	/**
	 * Passed to the fee screen as "type". It is never changed in this class.
	 */
	private String type = "0";
	/**
	 * Maximum number of sign-ups; 0 means no limit. In that case submit omits person_limit and the
	 * preview gets "0".
	 */
	private int numLimit = 0;
	/**
	 * Sent as privilege_sign_up, "1" when true and "0" when false. Text "1" from the entity or the
	 * settings screen sets it.
	 */
	private boolean isOwnMember = true;
	private boolean isEdit = false;
	/**
	 * Event start, end and sign-up close times, all in Unix seconds. A cTime of 0 is replaced by
	 * eTime during validation.
	 */
	private long sTime, eTime, cTime;

	/**
	 * Non-null only when the "edit" extra carried an entity. submit reads its id when isEdit is
	 * true.
	 */
	private ActivityEntity entity = null;

	/**
	 * Created once in onCreate and refilled on every preview. Fields not set in a later pass keep
	 * their earlier values.
	 */
	private ActivityEntity preEntity;

	private String orgId;

	/**
	 * Charge type sent as charge_type and used to pick which fee fields are sent. It defaults to
	 * "0".
	 */
	private String payCode = "0";

	/**
	 * Fee amount, sent only when payCode is not "0". Otherwise charge_amount is forced to "0".
	 */
	private String price = "";

	/**
	 * Sent only when payCode is "1". The fee screen returns "1" for a total amount and "0" for a
	 * per-person amount.
	 */
	private String isTotal = "";

	private GetImgUpLoadTokenImpl getImgTokenimpl;

	private TextView txt_title;

	private String alianceName;

	private String isVip;

	/**
	 * Sent as notify_type only for a new event. The sign-up settings screen can replace it.
	 */
	private String notify_type = "1";

	/**
	 * JSON array string of SKUs. Built by getSkuInfoStr when editing an online-pay event, or taken
	 * directly from the fee screen result.
	 */
	private String sku_info;

	/**
	 * Created lazily on first use and reused for later shows.
	 */
	ChangeAddressDialog2 mChangeAddressDialog;
	ChangeBirthDialog birthDialog;

	/**
	 * Event description, sent as activity_content. Seeded from the entity and replaced by the
	 * result of the description screen (request 11).
	 */
	private String describe = "";

	private boolean bNeedPhone = false;
	private boolean bNeedPhoto = false;
	private boolean bNeedName;
	private boolean bNeedPushOwner = true;// 是否需要向机构主人推送报名成功推送（默认true）
	private boolean bSignSuccessSms = false;// 报名成功后是否发送短信（默认false）
	private boolean bNeedExpressInfo;
	private boolean bNeedSignIn;
	// 球员数量
	private boolean bNeedBallNum;
	private boolean bCanTeanSign;
	/**
	 * Progress overlay shown by checkSubmitInfo. It is hidden on every path that ends: preview,
	 * upload failure and both submit callbacks.
	 */
	private ShowWaitingViewBg showWaitingView = new ShowWaitingViewBg();

	private boolean bNeedIdcard;
	/**
	 * League id; empty means not a league event. When non-empty it is parsed as an integer, and 0
	 * also means not a league.
	 */
	private String sLeagueId;
	/**
	 * Object key for the current upload: a random UUID plus ".jpg". It becomes the last segment of
	 * logUrl.
	 */
	private String upLoadKey;
	private List<SkuInfo> mSkuInfoArr;

	private RelativeLayout rl_sign_number, rl_send_sms, rl_sign_time;

	private TextView tv_on_set, tv_set_1, tv_set_2, tv_set_3, tv_set_4, tv_set_5, tv_set_6;

	/**
	 * Short form of the address from the map screen. It is sent only when non-empty.
	 */
	private String shortAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initIntent must run before initView and initData, because both read isEdit and entity,
		// which initIntent sets.
		super.onCreate(savedInstanceState);
		// Restores the camera or crop target file path so that a result arriving after the
		// activity was recreated can still find the image.
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}

		rootView = LayoutInflater.from(this).inflate(R.layout.activity_publish_activities, null);
		setContentView(R.layout.activity_publish_activities);

		new ImageCropUtils(this);

		// Registration lets onEventMainThread receive PublishActivitiesEvent. onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);

		preEntity = new ActivityEntity();
		initIntent();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the path of the pending camera or crop file, which onCreate reads back.
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}

	private void setListener() {
		rl_activities_addre.setOnClickListener(this);
		rl_activities_set.setOnClickListener(this);
		rl_activities_describe.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Starts the analytics page record. onPause closes it with the same page name.
		MobclickAgent.onPageStart("发布活动");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发布活动");
		MobclickAgent.onPause(this);
	}

	/**
	 * A "data" bundle means create mode. An "edit" bundle carries the serialized entity and always
	 * sets isEdit true, even if the entity is null, so if both extras exist the edit extra wins.
	 */
	private void initIntent() {
		if (this.getIntent().hasExtra("data")) {
			Bundle b = getIntent().getBundleExtra("data");
			orgId = b.getString("id");
			isVip = b.getString("info");
			isEdit = false;
			alianceName = b.getString("alianceName");
		}
		if (this.getIntent().hasExtra("edit")) {
			Bundle b = getIntent().getBundleExtra("edit");
			entity = (ActivityEntity) b.getSerializable("info");
			if (entity != null) {
				orgId = entity.getOrg_code();
				isVip = entity.getIs_vip();
				cityCode = entity.getCity_id();
				provinceCode = entity.getProvince_id();
				describe = entity.getActivity_content();
				payCode = entity.getCharge_type();
				detailAddress = entity.getAddress();
				alianceName = entity.getName();
			
				price = entity.getCharge_amount();
				isTotal = entity.getIs_total();

				// Coordinates are parsed straight from the entity's strings, so edit mode expects
				// numeric latitude and longitude values.
				latitude=Double.parseDouble(entity.getLatitude());
				longitude=Double.parseDouble(entity.getLongitude());
				provinceName=entity.getProvince();
			    cityName=entity.getCity();
			    provinceCode=entity.getProvince_id();
			    cityCode=entity.getCity_id();
			    shortAddress=entity.getShort_address();
			}
			isEdit = true;
		}
	}

	/**
	 * Binds the views, sets up edit or create mode, and attaches the length watchers and click
	 * handlers.
	 */
	private void initView() {
		tv_on_set = (TextView) findViewById(R.id.tv_on_set);
		rl_sign_number = (RelativeLayout) findViewById(R.id.rl_sign_number);
		et_people_name = (MyEditText) findViewById(R.id.et_people_name);
		et_people_phone = (MyEditText) findViewById(R.id.et_people_phone);// 手机号码
		txt_title = (TextView) findViewById(R.id.txt_title);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		et_name = (MyEditText) findViewById(R.id.et_activities_name);
		img_logo = (ImageView) findViewById(R.id.img_creat_logo);
		txt_time_s = (TextView) findViewById(R.id.txt_time_s);
		txt_time_e = (TextView) findViewById(R.id.txt_time_e);
		txt_time_c = (TextView) findViewById(R.id.txt_time_c);

		tv_set_1 = (TextView) findViewById(R.id.tv_set_1);
		tv_set_2 = (TextView) findViewById(R.id.tv_set_2);
		tv_set_3 = (TextView) findViewById(R.id.tv_set_3);
		tv_set_4 = (TextView) findViewById(R.id.tv_set_4);
		tv_set_5 = (TextView) findViewById(R.id.tv_set_5);
		tv_set_6 = (TextView) findViewById(R.id.tv_set_6);

		rl_send_sms = (RelativeLayout) findViewById(R.id.rl_send_sms);
		rl_sign_time = (RelativeLayout) findViewById(R.id.rl_sign_time);

		et_activity_des = (EditText) findViewById(R.id.et_activity_des);

		txt_activity_cast = (TextView) findViewById(R.id.txt_activity_cast);
		txt_sign_set = (TextView) findViewById(R.id.txt_sign_set);
		txt_addre = (TextView) findViewById(R.id.txt_addre);
		txt_signtime_set = (TextView) findViewById(R.id.txt_signtime_set);
		et_addre_detail = (MyEditText) findViewById(R.id.et_addre_detail);

		rl_activities_addre = (RelativeLayout) findViewById(R.id.rl_addre);
		rl_activities_set = (RelativeLayout) findViewById(R.id.rl_activities_set);
		rl_activities_describe = (RelativeLayout) findViewById(R.id.rl_activities_describe);
		tv_time_start_sign = (TextView) findViewById(R.id.tv_time_start_sign);
		btn_preview=(Button) findViewById(R.id.btn_preview);
		// Edit mode: each need_* field becomes true only for the exact string "1". Any other
		// value, including null, gives false.
		if (isEdit) {
			txt_title.setText("修改活动");
			btn_submit.setText("提交");
			btn_preview.setVisibility(View.VISIBLE);

			bSignSuccessSms = "1".equals(entity.getNeed_sms());
			bNeedPhone = "1".equals(entity.getNeed_phone());
			bNeedPhoto = "1".equals(entity.getNeed_pic());
			bNeedName = "1".equals(entity.getNeed_real_name());
			bNeedIdcard = "1".equals(entity.getNeed_id_card());
			bNeedPushOwner = "1".equals(entity.getNeed_push_owner());
			bNeedExpressInfo = "1".equals(entity.getNeed_express_info());
			bNeedSignIn = "1".equals(entity.getNeed_sign_in());
			bNeedBallNum = "1".equals(entity.getNeed_player_num());

			String is_league = entity.getIs_league();
			// An is_league of "0" clears the league id. Any other value, including null, takes
			// league_id from the entity.
			if ("0".equals(is_league)) {
				sLeagueId = "";
			} else {
				sLeagueId = entity.getLeague_id();
			}

			String privilege_sign_up = entity.getPrivilege_sign_up();

			// If privilege_sign_up is empty, isOwnMember keeps its default of true.
			if (!TextUtils.isEmpty(privilege_sign_up)) {
				isOwnMember = privilege_sign_up.equals("1") ? true : false;

			}

			String person_limit = entity.getPerson_limit();

			// person_limit must be a numeric string when present; empty means no limit.
			numLimit = TextUtils.isEmpty(person_limit) ? 0 : Integer.valueOf(person_limit);

			// This value is in seconds; 0 or empty means registration has no set start.
			signUpstartTime = TextUtils.isEmpty(entity.getSign_up_start_time()) ? 0l : Long.valueOf(entity.getSign_up_start_time());
			// Multiplying by 1000 converts seconds to milliseconds for the formatter. For example,
			// 1500000000 seconds becomes 1500000000000 ms.
			if (signUpstartTime > 0l) {
				// 开始报名时间
				tv_time_start_sign.setText(TimeUtil.getTimeWithNoSimble222(signUpstartTime * 1000l));
			}

			// Runs after all the flags above are loaded, so the summary rows match the entity.
			refreshView();

		} else {
			btn_preview.setVisibility(View.VISIBLE);
			txt_title.setText("发布活动");
			btn_submit.setText("发布");

			// In create mode the summary rows stay hidden until refreshView runs after the sign-up
			// settings screen returns.
			rl_sign_number.setVisibility(View.GONE);
			rl_send_sms.setVisibility(View.GONE);
			rl_sign_time.setVisibility(View.GONE);

		}

		btn_preview.setOnClickListener(this);
		btn_submit.setOnClickListener(this);

		// The limits are 60 and 80 characters. Each watcher is attached only while its field has
		// focus.
		textWatch1 = new MyTextWatch(this, et_name, "活动名称不能超过30个汉字或60字符", 60);
		textWatch2 = new MyTextWatch(this, et_addre_detail, "活动详细地址限定为80个字符内的汉字、字母和数字", 80);
		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focus handling clears both fields before adding one watcher, so only the
					// focused field's watcher is active and the two limits never apply to the same
					// field.
					et_name.clearTextChangedListeners();
					et_addre_detail.clearTextChangedListeners();
					et_name.addTextChangedListener(textWatch1);
				}
			}
		});
		et_addre_detail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_name.clearTextChangedListeners();
					et_addre_detail.clearTextChangedListeners();
					et_addre_detail.addTextChangedListener(textWatch2);
				}
			}
		});

		// Tapping the settings summary opens the same sign-up settings screen as the settings row.
		tv_on_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signSet();
			}
		});
	}

	private MyTextWatch textWatch1;
	private MyTextWatch textWatch2;

	/**
	 * Code 0 submits the edit using the notify type carried by the event and the field values
	 * stored by the last checkSubmitInfo. submit itself posts code 1 events, which reach this
	 * handler too but are ignored.
	 */
	public void onEventMainThread(PublishActivitiesEvent event) {
		if (event.code == 0) {
			mEditNotifyType = event.getmEditNotifyType();
			//经过选择框返回数据后,提交修改的活动
			submit();
		}
	}

	/**
	 * In create mode the form starts empty, so only edit mode fills the views.
	 */
	private void initData() {
		if (isEdit) {
			fillDataOnView();

		}

	}

	/**
	 * Shows the edited entity's values and re-derives sTime, eTime, cTime, takeType, payCode,
	 * numLimit, isOwnMember and signUpstartTime from it.
	 */
	@SuppressLint("NewApi")
	private void fillDataOnView() {
		if (entity != null) {
			txt_time_s.setBackground(null);
			txt_time_e.setBackground(null);
			txt_time_c.setBackground(null);
			txt_addre.setBackground(null);
			txt_activity_cast.setBackground(null);
			txt_sign_set.setBackground(null);

			et_name.setText(entity.getActivity_name());
			logUrl = entity.getActivity_banner();
			provinceName = entity.getProvince();
			et_people_name.setText(entity.getContact_name());
			et_people_phone.setText(entity.getContact_phone());
			cityName = entity.getCity();
			takeType = entity.getCharge_type();
			ImageLoader.getInstance().displayImage(logUrl, img_logo);
			// Start and end times from the entity are parsed as seconds and must be numeric
			// strings.
			sTime = Long.parseLong(entity.getActivity_start_time());
			txt_time_s.setText(TimeUtil.getTimeWithNoSimble222(sTime * 1000l));
			eTime = Long.parseLong(entity.getActivity_end_time());
			txt_time_e.setText(TimeUtil.getTimeWithNoSimble222(eTime * 1000l));
			cTime = Long.parseLong(entity.getSign_up_close_time());
			// A close time of 0 leaves the field blank. checkSubmitInfo then uses the end time
			// instead.
			if (cTime > 0l) {
				txt_time_c.setText(TimeUtil.getTimeWithNoSimble222(cTime * 1000l));
			}
			txt_addre.setText(entity.getAddress());
			et_activity_des.setText(entity.getActivity_content());
			// Charge codes: "0" shows free, "1" offline split, and "2" online payment. Only "2"
			// rebuilds sku_info from the entity's SKU list.
			if ("0".equals(this.takeType)) {
				this.txt_activity_cast.setText("免费");
			} else if ("1".equals(this.takeType)) {
				this.txt_activity_cast.setText("线下AA");
			} else if ("2".equals(this.takeType)) {
				this.txt_activity_cast.setText("在线支付");
				List<SkuInfo> mSkuInfoNet = entity.getSku_info();
				if (mSkuInfoNet != null) {
					sku_info = getSkuInfoStr(mSkuInfoNet);
				}
			}
			payCode = this.takeType;
			String perLimit = entity.getPerson_limit();
			String signSet = "";
			// Builds the summary from the limit and the privilege. For example, limit "20" and
			// privilege "1" give "限20人仅盟内成员可报名". A limit of "0" or empty adds no limit text.
			if (!TextUtils.isEmpty(perLimit) && !perLimit.equals("0")) {
				numLimit = Integer.valueOf(perLimit);
				signSet += "限" + perLimit + "人";
			}
			String privilege = entity.getPrivilege_sign_up();
			if (!TextUtils.isEmpty(privilege)) {
				isOwnMember = "1".equals(privilege);
				signSet += (privilege.equals("0") ? "App全部用户可报名" : "仅盟内成员可报名");
			}
			txt_sign_set.setText(signSet);
			String signUpStart = entity.getSign_up_start_time();
			// Only a non-empty start time other than "0" is loaded and shown.
			if (!TextUtils.isEmpty(signUpStart) && !signUpStart.equals("0")) {
				signUpstartTime = Long.parseLong(entity.getSign_up_start_time());
				txt_signtime_set.setText(TimeUtil.getTimeWithNoSimble222(Long.parseLong(entity.getSign_up_start_time()) * 1000l));
			}
		}
	}

	/**
	 * Serializes the SKU list into the JSON array string sent as sku_info. Each element has
	 * sku_name, sku_price, sku_num, id, is_vip and buy_limit. enterPreview parses this string back.
	 */
	private String getSkuInfoStr(List<SkuInfo> mSkuInfoNet) {
		JSONArray arr = new JSONArray();
		// enterPreview later reads back only id, sku_name, sku_num and sku_price from these
		// objects.
		for (int i = 0; i < mSkuInfoNet.size(); i++) {
			JSONObject skuJson = new JSONObject();
			SkuInfo skuInfo = mSkuInfoNet.get(i);
			skuJson.put("sku_name", skuInfo.getSku_name());
			skuJson.put("sku_price", skuInfo.getSku_price());
			skuJson.put("sku_num", skuInfo.getSku_num());
			skuJson.put("id", skuInfo.getId());
			skuJson.put("is_vip", skuInfo.getIs_vip());
			skuJson.put("buy_limit", skuInfo.getBuy_limit());
			arr.add(skuJson);
		}
		return arr.toString();
	}

	/**
	 * Builds a listener that hides the keyboard, requires login, disables submit and validates in
	 * publish mode (isPreview false).
	 */
	private View.OnClickListener publishActivities() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				try {
					CommonMethods.showAndDideSoftInput(PublishActivities.this);
				} catch (Exception e) {
				}
				if (!MyApplication.getInstance().isLogin()) {
					GetAuthToken.getAuth(PublishActivities.this);
					return;
				}
				// Disabling submit blocks repeat taps while a request runs. Every failure path in
				// validation, upload and submit enables it again.
				btn_submit.setEnabled(false);
				isPreview = false;
				checkSubmitInfo();
			}
		};
	}

	/**
	 * Validates the form in a fixed order and stores the trimmed text into fields that
	 * enterPreview and submit read later. The first failing check shows a toast, re-enables submit
	 * and returns. When all checks pass it previews or submits, uploading the image first if one
	 * was picked.
	 */
	private void checkSubmitInfo() {
		mName = et_people_name.getText().toString().trim();
		mPhone = et_people_phone.getText().toString().trim();

		// The contact phone is optional, but when entered it must be exactly 11 characters. For
		// example, 10 digits are rejected.
		if (!TextUtils.isEmpty(mPhone) && mPhone.length() != 11) {
			ToastMgr.showShort(PublishActivities.this, "请填写正确的手机号");
			btn_submit.setEnabled(true);
			return;
		}
		activitiesName = et_name.getText().toString().trim();
		addres = et_addre_detail.getText().toString().trim();
		if (TextUtils.isEmpty(activitiesName)) {
			ToastMgr.showShort(PublishActivities.this, "请填写活动名称");
			btn_submit.setEnabled(true);
			return;
		}
		// The time must be both shown in the view and set as a nonzero value.
		if (TextUtils.isEmpty(txt_time_s.getText().toString().trim()) || sTime == 0) {
			ToastMgr.showShort(PublishActivities.this, "请选择活动开始时间");
			btn_submit.setEnabled(true);
			return;
		}
		if (TextUtils.isEmpty(txt_time_e.getText().toString().trim()) || eTime == 0) {
			ToastMgr.showShort(PublishActivities.this, "请选择活动结束时间");
			btn_submit.setEnabled(true);
			return;
		}
		if (TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityName)) {
			ToastMgr.showShort(PublishActivities.this, "请填写活动地址");
			btn_submit.setEnabled(true);
			return;
		}
		addres = txt_addre.getText().toString();
		// A chosen city name without a city code is rejected, because city_id is always sent.
		if (TextUtils.isEmpty(cityCode)) {
			ToastMgr.showShort(PublishActivities.this, "地址选择有误，请重新选择");
			btn_submit.setEnabled(true);
			return;
		}
		// An equal start and end passes; only a start later than the end is rejected.
		if (sTime > eTime) {
			ToastMgr.showShort(PublishActivities.this, "活动开始时间不能晚于活动结束时间 ");
			btn_submit.setEnabled(true);
			return;
		}
		// 未选择报名截止时间时，以活动结束时间为准
		if (TextUtils.isEmpty(txt_time_c.getText().toString()) || cTime == 0) {
			// With no close time chosen, the end time is used. For example, eTime 1700003600 and
			// cTime 0 give cTime 1700003600.
			cTime = eTime;
		}
		// Only a close time after the end time is rejected. For example, eTime 1000 and cTime 1200
		// fail, while cTime 1000 passes.
		if (cTime <= eTime) {
		} else {
			ToastMgr.showShort(PublishActivities.this, "报名截止时间不能晚于活动结束时间");
			btn_submit.setEnabled(true);
			return;
		}
		// A sign-up start of 0 means none was chosen and skips the check. A nonzero start must not
		// be later than cTime.
		if (signUpstartTime == 0) {
		} else if (signUpstartTime == 0) {
		} else if (signUpstartTime > cTime) {
			ToastMgr.showShort(PublishActivities.this, "报名开始时间不能晚于报名截止时间");
			btn_submit.setEnabled(true);
			return;
		}
		showWaitingView.showRefreshingView(this);
		// Without a new image the flow continues immediately. With one, the token request and
		// upload run first, and their callbacks continue the same flow.
		if (imgbytes == null || imgbytes.length == 0) {
			if (isPreview) {
				enterPreview();
			} else
				submit();
		} else {
			getImgUpLoadToken();
		}
	}

	/**
	 * Requests an upload token. Success passes it to upLoadToQiNiu; failure hides the overlay and
	 * re-enables submit.
	 */
	private void getImgUpLoadToken() {
		getImgTokenimpl = new GetImgUpLoadTokenImpl(BaseParams.instance.getParamsWithOutData());
		getImgTokenimpl.getImgUploadToken(new OnLoadDataFinished<UpLoadTokenResponse>() {

			@Override
			public void onSucces(UpLoadTokenResponse t) {
				upLoadToQiNiu(t.getData().getUpToken());
			}

			@Override
			public void onError(String e) {
				showWaitingView.hideRefreshingView();
				btn_submit.setEnabled(true);
			}

		});
	}

	/**
	 * An empty token stops the flow here. After a successful upload, logUrl points to the stored
	 * key and the flow continues the same way as a flow without an image.
	 */
	private void upLoadToQiNiu(String token) {
		if (TextUtils.isEmpty(token)) {
			showWaitingView.hideRefreshingView();
			btn_submit.setEnabled(true);
			return;
		}
		upLoadKey = UUID.randomUUID() + ".jpg";
		getImgTokenimpl.upImpToQiniu(imgbytes, upLoadKey, token, new OnLoadDataFinished<Integer>() {

			@Override
			public void onSucces(Integer t) {
				logUrl = "http://images.example/" + upLoadKey;

				if (isPreview) {
					enterPreview();
				} else
					submit();

			}

			@Override
			public void onError(String e) {
				showWaitingView.hideRefreshingView();
				btn_submit.setEnabled(true);
			}
		});
	}

	/**
	 * Copies the validated form into preEntity and opens ActivitiesDetail with isPreview true and
	 * the current edit flag. No server request is made.
	 */
	private void enterPreview() {
		showWaitingView.hideRefreshingView();
		preEntity.setActivity_name(activitiesName);
		preEntity.setActivity_banner(logUrl);
		preEntity.setActivity_start_time(String.valueOf(sTime));
		preEntity.setActivity_end_time(String.valueOf(eTime));
		preEntity.setSign_up_close_time(String.valueOf(cTime));
		preEntity.setProvince(provinceName);
		preEntity.setCity(cityName);
		preEntity.setAddress(detailAddress);
		preEntity.setShort_address(shortAddress);
		preEntity.setOrg_code(orgId);
		
		preEntity.setName(alianceName);

		// A null description becomes "" so that the preview never receives null.
		if (TextUtils.isEmpty(describe)) {
			describe = "";
		}

		preEntity.setActivity_content(describe);

		// 0、免费，1、线下AA，2、在线支付
		preEntity.setCharge_type(payCode);

		// 0、每人，1、总共
		if ("1".equals(payCode)) {
			// is_total is set only for offline split payments, matching submit.
			preEntity.setIs_total(isTotal);
		}
		if (numLimit != 0) {
			preEntity.setPerson_limit(String.valueOf(numLimit));
		}else {
			preEntity.setPerson_limit("0");
		}

		String privilege = isOwnMember ? "1" : "0";

		// 报名费用
		if ("0".equals(payCode)) {
			preEntity.setCharge_amount("0");

		} else {
			preEntity.setCharge_amount(price);
		}

		// Rebuilds the SKU list from the sku_info JSON. sku_limit is filled from sku_num. A JSON
		// error is only logged, leaving the list empty or partly filled.
		if ("2".equals(payCode)) {

			List<SkuInfo> mSkuInfoArr = new ArrayList<>();
			
			try {
				org.json.JSONArray arr = new org.json.JSONArray(sku_info);

				for (int i = 0; i < arr.length(); i++) {

					org.json.JSONObject obj = arr.getJSONObject(i);
					SkuInfo bean = new SkuInfo();
					bean.setId(obj.optString("id"));
					bean.setSku_name(obj.optString("sku_name"));
					bean.setSku_num(obj.optString("sku_num"));
					bean.setSku_price(obj.optString("sku_price"));
					bean.setSku_limit(obj.optString("sku_num"));
					mSkuInfoArr.add(bean);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.e("debug", "解析的数据==="+mSkuInfoArr.toString());
			
			
			preEntity.setSku_info(mSkuInfoArr);
		}

		preEntity.setPrivilege_sign_up(privilege);

		preEntity.setContact_name(mName);

		preEntity.setContact_phone(mPhone);

		// 是否需要发送短信通知
		if (bSignSuccessSms) {
			preEntity.setNeed_sms("1");
		} else {
			preEntity.setNeed_sms("0");
		}
		// 是否需要手机号
		if (bNeedPhone) {
			preEntity.setNeed_phone("1");
		} else {
			preEntity.setNeed_phone("0");
		}
		// 是否需要照片
		if (bNeedPhoto) {
			preEntity.setNeed_pic("1");
		} else {
			preEntity.setNeed_pic("0");
		}

		if (bNeedExpressInfo) {
			preEntity.setNeed_express_info("1");
		} else {
			preEntity.setNeed_express_info("0");
		}

		// 是否允许活动当天签到
		if (bNeedSignIn) {
			preEntity.setNeed_sign_in("1");
		} else {
			preEntity.setNeed_sign_in("0");
		}

		// A non-empty league id must be numeric. For example, "5" gives is_league "1" with id "5",
		// while "0" or "" gives is_league "0" with an empty id.
		if (!TextUtils.isEmpty(sLeagueId) && Integer.parseInt(sLeagueId) != 0) {

			preEntity.setIs_league("1");
			preEntity.setLeague_id(sLeagueId);
		} else {
			preEntity.setIs_league("0");
			preEntity.setLeague_id("");
		}

		if (bNeedName) {
			preEntity.setNeed_real_name("1");
		} else {
			preEntity.setNeed_real_name("0");
		}

		if (bNeedIdcard) {
			preEntity.setNeed_id_card("1");
		} else {
			preEntity.setNeed_id_card("0");
		}

		if (bNeedPushOwner) {
			preEntity.setNeed_push_owner("1");
		} else {
			preEntity.setNeed_push_owner("0");
		}

		if (bNeedBallNum) {
			preEntity.setNeed_player_num("1");
		} else {
			preEntity.setNeed_player_num("0");
		}

		if (bCanTeanSign) {
			preEntity.setCan_team_sign("1");
		} else {
			preEntity.setCan_team_sign("0");
		}
		
		// A coordinate is copied only when it is above 0.0. Otherwise preEntity keeps whatever
		// value it already had.
		if(latitude>0.0){
			preEntity.setLatitude(String.valueOf(latitude));
		}
		if(longitude>0.0){
			preEntity.setLongitude(String.valueOf(longitude));
		}
		if(!TextUtils.isEmpty(shortAddress)){
			preEntity.setShort_address(shortAddress);
		}

		// The default banner stays in logUrl, so later previews and submits reuse it.
		if (TextUtils.isEmpty(logUrl)) {
			logUrl = "http://images.example/activityDefaultImage.png";
		}
		preEntity.setActivity_banner(logUrl);
		Intent intent = new Intent();
		intent.setClass(this, ActivitiesDetail.class);
		intent.putExtra("info", preEntity);
		intent.putExtra("isPreview", true);
		intent.putExtra("isEdit", isEdit);
		startActivity(intent);
	}


	/**
	 * Builds the request from the common params plus every form field, then calls update when
	 * editing or publish when creating. Both callbacks hide the overlay and re-enable submit.
	 */
	private void submit() {

		HashMap<String, String> params = BaseParams.instance.getParams();

		// 活动名称
		params.put("activity_name", activitiesName);

		if (TextUtils.isEmpty(logUrl)) {
			logUrl = "http://images.example/activityDefaultImage.png";
		}

		params.put("activity_banner", logUrl);

		// 开始时间
		params.put("activity_start_time", String.valueOf(sTime));
		// 结束时间
		params.put("activity_end_time", String.valueOf(eTime));

		// 报名截止
		params.put("sign_up_close_time", String.valueOf(cTime));

		// A sign-up start of 0 means none and is left out of the request.
		if (signUpstartTime != 0) {
			// 报名开始
			params.put("sign_up_start_time", String.valueOf(signUpstartTime));
		}

		// 省
		params.put("province", provinceName);

		// 市
		params.put("city", cityName);

		// province_id is optional, but city_id is always sent because validation requires it.
		if (!TextUtils.isEmpty(provinceCode)) {
			// 省
			params.put("province_id", provinceCode);
		}

		// 市
		params.put("city_id", cityCode);

		// 详细地址
		params.put("address", detailAddress);

		// 联盟ID
		params.put("org_code", orgId);

		// 活动介绍
		params.put("activity_content", describe);

		// 0、免费，1、线下AA，2、在线支付
		params.put("charge_type", payCode);

		// 0、每人，1、总共
		if ("1".equals(payCode)) {
			params.put("is_total", isTotal);
		}

		// 人数限制
		if (numLimit != 0) {
			params.put("person_limit", String.valueOf(numLimit));
		}

		String privilege = isOwnMember ? "1" : "0";

		// 报名费用
		if ("0".equals(payCode)) {

			params.put("charge_amount", "0");

		} else {
			params.put("charge_amount", price);
		}

		// SKU data is sent only for online payment and exactly as stored.
		if ("2".equals(payCode)) {

			params.put("sku_info", sku_info);
		}

		params.put("privilege_sign_up", privilege);

		if (!TextUtils.isEmpty(mName)) {
			params.put("contact_name", mName);
		}

		if (!TextUtils.isEmpty(mPhone)) {
			params.put("contact_phone", mPhone);
		}

		// 是否需要发送短信通知
		if (bSignSuccessSms) {
			params.put("need_sms", "1");
		} else {
			params.put("need_sms", "0");
		}
		// 是否需要手机号
		if (bNeedPhone) {
			params.put("need_phone", "1");
		} else {
			params.put("need_phone", "0");
		}
		// 是否需要照片
		if (bNeedPhoto) {
			params.put("need_pic", "1");
		} else {
			params.put("need_pic", "0");
		}

		if (bNeedExpressInfo) {
			params.put("need_express_info", "1");
		} else {
			params.put("need_express_info", "0");
		}

		// 是否允许活动当天签到
		if (bNeedSignIn) {
			params.put("need_sign_in", "1");
		} else {
			params.put("need_sign_in", "0");
		}

		if (!TextUtils.isEmpty(sLeagueId) && Integer.parseInt(sLeagueId) != 0) {

			params.put("is_league", "1");
			params.put("league_id", sLeagueId);
		} else {
			params.put("is_league", "0");
			params.put("league_id", "");
		}

		if (bNeedName) {
			params.put("need_real_name", "1");
		} else {
			params.put("need_real_name", "0");
		}

		if (bNeedIdcard) {
			params.put("need_id_card", "1");
		} else {
			params.put("need_id_card", "0");
		}

		if (bNeedPushOwner) {
			params.put("need_push_owner", "1");
		} else {
			params.put("need_push_owner", "0");
		}

		if (bNeedBallNum) {
			params.put("need_player_num", "1");
		} else {
			params.put("need_player_num", "0");
		}

		if (bCanTeanSign) {
			params.put("can_team_sign", "1");
		} else {
			params.put("can_team_sign", "0");
		}
		
		if(latitude>0.0){
			params.put("latitude", String.valueOf(latitude));
		}
		if(longitude>0.0){
			params.put("longitude", String.valueOf(longitude));
		}
		if(!TextUtils.isEmpty(shortAddress)){
			params.put("short_address", shortAddress);
		}

		ActivitiesImpl impl = new ActivitiesImpl();
		// Edits also send edit_notify_type, set by handler messages 11–14 or by the event, and the
		// entity id.
		if (isEdit) {
			params.put("edit_notify_type", mEditNotifyType);
			params.put("id", entity.getId());
			
			impl.updateActivities(params, new OnLoadDataFinished<String>() {
				@Override
				public void onSucces(String t) {

					showWaitingView.hideRefreshingView();
					btn_submit.setEnabled(true);
					// After an edit started from preview, posts an event with code 1. This class's
					// own handler ignores code 1.
					if (isPreview) {
						EventBus.getDefault().post(new PublishActivitiesEvent(1));
					}
					ToastMgr.showShort(PublishActivities.this, "修改成功");
					Intent it = new Intent();
					Bundle b = new Bundle();
					b.putString("id", orgId);
					b.putString("info", isVip);
					it.putExtra("data", b);
					// Returns result code 20 with the organization id and vip info, then closes.
					setResult(20, it);

					finish();
				}

				@Override
				public void onError(String e) {

					showWaitingView.hideRefreshingView();
					btn_submit.setEnabled(true);

					ToastMgr.showShort(PublishActivities.this, e);
				}
			});

		} else {
			// New events send notify_type from the sign-up settings screen, which defaults to "1".
			params.put("notify_type", notify_type);
			impl.publishActivities(params, new OnLoadDataFinished<String>() {
				@Override
				public void onSucces(String t) {
					showWaitingView.hideRefreshingView();
					btn_submit.setEnabled(true);
					EventBus.getDefault().post(new PublishActivitiesEvent(1));
					ToastMgr.showShort(PublishActivities.this, "发布成功");

					Intent it = new Intent(PublishActivities.this, ActivitiesListActivity.class);
					Bundle data = new Bundle();
					data.putString("id", orgId);
					data.putString("info", isVip);
					data.putString("alianceName", alianceName);
					it.putExtra("data", data);
					// REORDER_TO_FRONT brings an existing list screen in this task to the front
					// instead of stacking a new copy.
					it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

					startActivity(it);
					finish();
				}

				@Override
				public void onError(String e) {

					showWaitingView.hideRefreshingView();
					btn_submit.setEnabled(true);

					ToastMgr.showShort(PublishActivities.this, e);

					if (!TextUtils.isEmpty(e)) {
					}
				}
			});
		}
	}

	/**
	 * Opens the image source popup. Its choice reaches mHandler as message 1 for camera or 2 for
	 * gallery.
	 */
	public void onselectLogo(View v) {
		CommonMethods.showAndDideSoftInput(this);
		PopUtils popUtil = new PopUtils(this, this, getWindow().getDecorView(), mHandler);
		popUtil.show();
	}

	public void onselecteActivitiesCity(View v) {

		if (mChangeAddressDialog == null) {
			mChangeAddressDialog = new ChangeAddressDialog2(this);
		}
		mChangeAddressDialog.show();
		// The listener is set again on every show, so the latest handler always writes the chosen
		// province, city and codes.
		mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog2.OnAddressCListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(String province, CityEntity city) {

				txt_addre.setBackgroundDrawable(null);

				provinceName = province;

				cityName = city.getName();
				cityCode = city.getCode();
				provinceCode = city.getProvinceCode();
				txt_addre.setText(province + cityName);
				txt_addre.setBackground(getResources().getDrawable(R.color.transport));
			}
		});
	}

	/**
	 * Opens a date-time picker whose target field is chosen by the tapped view's id. Dates become
	 * seconds, so 1700000000123 ms is stored as 1700000000.
	 */
	public void onselectActivitiesTime(final View v) {

		new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(new SlideDateTimeListener() {

			@Override
			public void onDateAndTimeSet(String[] args) {
			}

			@Override
			public void onDateTimeSet(Date date) {
				if (v.getId() == R.id.rl_time_s) {
					sTime = date.getTime() / (1000);
				} else if (v.getId() == R.id.rl_time_e) {
					eTime = date.getTime() / (1000);
				} else if (v.getId() == R.id.rl_time_close) {
					cTime = date.getTime() / (1000);
				} else if (v.getId() == R.id.rl_time_sign_start) {
					signUpstartTime = date.getTime() / (1000);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onDateTimeSets(String date) {
				// Shows the picker's formatted text for the same view whose time was stored in
				// onDateTimeSet.
				if (v.getId() == R.id.rl_time_s) {
					txt_time_s.setText(date);
					txt_time_s.setBackground(null);

				} else if (v.getId() == R.id.rl_time_e) {
					txt_time_e.setText(date);
					txt_time_e.setBackground(null);

				} else if (v.getId() == R.id.rl_time_close) {
					txt_time_c.setText(date);
					txt_time_c.setBackground(null);
				} else if (v.getId() == R.id.rl_time_sign_start) {
					tv_time_start_sign.setText(date);
				}

			}
		}).setInitialDate(new Date()).setType(1).build().show();
	}

	/**
	 * Opens the fee screen with request code 1. Its result sets payCode, price, isTotal, numLimit
	 * or sku_info.
	 */
	public void onselectTake(View v) {
		Intent it = new Intent(this, ActivitiesCastActivity.class);
		it.putExtra("type", type);
		if (entity != null) {
			it.putExtra("info", entity);
		}
		it.putExtra("orgId", orgId);
		it.putExtra("isEdit", isEdit);

		startActivityForResult(it, 1);
	}

	/**
	 * Sends the current sign-up settings to the settings screen with request code 2. The result
	 * updates the same fields, so keys sent here and read in onActivityResult must stay in step.
	 */
	public void signSet() {
		Intent intent = new Intent(this, SignUpSetActivity.class);
		intent.putExtra("data", numLimit);
		intent.putExtra("isVip", isVip);
		intent.putExtra("signUpstartTime", signUpstartTime);
		intent.putExtra("orgId", orgId);

		intent.putExtra("bNeedExpressInfo", bNeedExpressInfo);
		intent.putExtra("bNeedPhone", bNeedPhone);
		intent.putExtra("bNeedPhoto", bNeedPhoto);
		intent.putExtra("bNeedName", bNeedName);
		intent.putExtra("bNeedIdcard", bNeedIdcard);
		intent.putExtra("bNeedBallNum", bNeedBallNum);

		intent.putExtra("notify_type", notify_type);
		intent.putExtra("bSignSuccessSms", bSignSuccessSms);
		intent.putExtra("bNeedPushOwner", bNeedPushOwner);

		intent.putExtra("info", isOwnMember);

		intent.putExtra("bNeedSignIn", bNeedSignIn);
		intent.putExtra("bCanTeanSign", bCanTeanSign);
		intent.putExtra("sLeagueId", sLeagueId);

		startActivityForResult(intent, 2);
	}

	/**
	 * Messages 1 and 2 come from the image popup. Messages 11–14 come from EditActivitiesTip and
	 * map to notify types "1" through "4" before validating and submitting.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				photo();
				break;
			case 2:
				selectePic();
				break;

			// 进行编辑修改操作
			case 11:
				mEditNotifyType = "1";
				publish();
				break;
			case 12:
				mEditNotifyType = "2";
				publish();
				break;
			case 13:
				mEditNotifyType = "3";
				publish();
				break;
			case 14:
				mEditNotifyType = "4";
				publish();
				break;
			}
		}
	};
	/**
	 * Set by checkSubmitInfo and read later by submit and enterPreview, which may run in an upload
	 * callback or event.
	 */
	private String activitiesName;

	private String addres;
	/**
	 * Destination file shared by the camera, crop and restore steps. It is saved across recreation
	 * in onSaveInstanceState.
	 */
	File tempFile;

	private String mName = "", mPhone = "";

	/**
	 * Sign-up start in Unix seconds; 0 means none.
	 */
	private long signUpstartTime;

	String cityCode = "";

	String provinceCode = "";
	private String detailAddress = "";
	/**
	 * Created and added to the window only once, on the first edit submit.
	 */
	private EditActivitiesTip tip;
	
	/**
	 * Chooses what checkSubmitInfo and the upload callback run next: true opens the preview, false
	 * submits.
	 */
	private boolean isPreview;
	private String mEditNotifyType="";
	/**
	 * Both default to 0.0 and are set from the map screen or the edited entity.
	 */
	private double longitude,latitude;

	/**
	 * The camera writes into a new temp file. Request 101 then crops that same file.
	 */
	private void photo() {
		File photoFile = new File(Environment.getExternalStorageDirectory() + "/qiumis/qmlm/");
		tempFile = FileUtils.getTempFile(photoFile);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mUri = Uri.fromFile(tempFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		startActivityForResult(openCameraIntent, 101);
	}

	/**
	 * Opens the gallery with request code 100. The result is decoded from the returned URI, not
	 * from tempFile.
	 */
	private void selectePic() {
		File photoFile = new File(Environment.getExternalStorageDirectory() + "/qiumis/qmlm/");
		tempFile = FileUtils.getTempFile(photoFile);
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 100);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				if (data != null) {
					setImgOnView(data);
				}
				break;
			case 101:
				if (tempFile != null) {
					
					// Crops the camera photo to 400×400, writing over the same tempFile.
					startPhotoZoom2(Uri.fromFile(tempFile), 400);
				}
				break;
			case 3:
				// The crop has written tempFile, which is decoded, encoded into imgbytes for
				// upload, and shown.
				Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath());
				imgbytes = ImageUtils.bmpToByteArray(bitmap, false);
				img_logo.setImageBitmap(bitmap);
				break;
			}
		}
		if (requestCode == 1) {
			// Fee screen result 1. A code of "0" or "1" also takes the person limit, and "1" adds
			// price and total type.
			if (resultCode == 1 && data.hasExtra("code")) {
				payCode = data.getStringExtra("code");
				takeType = payCode;
				if ("0".equals(payCode)) {
					numLimit = data.getIntExtra("number", 0);
					txt_activity_cast.setText("免费");
				} else if ("1".equals(payCode)) {
					// 最大限制人数
					numLimit = data.getIntExtra("number", 0);
					price = data.getStringExtra("data");

					isTotal = data.getStringExtra("type");
					if ("1".equals(isTotal)) {
						txt_activity_cast.setText("线下AA 总共￥" + price);
					} else if ("0".equals(isTotal)) {

						txt_activity_cast.setText("线下AA 每人￥" + price);

					}
				} else if ("2".equals(payCode)) {
					// Online payment takes the SKU JSON and clears the person limit.
					sku_info = data.getStringExtra("data");
					txt_activity_cast.setText("线上支付");
					numLimit = 0;
				}
			}
		}
		if (requestCode == 2 && resultCode == 2 && data != null) {
			numLimit = data.getIntExtra("data", 0);
			// A missing start time or id-card flag keeps the current value. The other flags
			// default to false when missing.
			signUpstartTime = data.getLongExtra("signUpstartTimeRest", signUpstartTime);
			isOwnMember = data.getBooleanExtra("info", false);
			notify_type = data.getStringExtra("notify_type");

			bSignSuccessSms = data.getBooleanExtra("bSignSuccessSms", false);
			bNeedPushOwner = data.getBooleanExtra("bNeedPushOwner", false);

			bNeedExpressInfo = data.getBooleanExtra("bNeedExpressInfo", false);
			bNeedPhone = data.getBooleanExtra("bNeedPhone", false);
			bNeedPhoto = data.getBooleanExtra("bNeedPhoto", false);

			bNeedName = data.getBooleanExtra("bNeedName", false);

			bNeedIdcard = data.getBooleanExtra("bNeedIdcard", bNeedIdcard);

			bNeedBallNum = data.getBooleanExtra("bNeedBallNum", false);

			sLeagueId = data.getStringExtra("sLeagueId");

			bNeedSignIn = data.getBooleanExtra("bNeedSignIn", false);
			bCanTeanSign = data.getBooleanExtra("bCanTeanSign", false);

			txt_sign_set.setBackground(null);
			refreshView();

		}

		// 选择地址后返回
		if (requestCode == 10 && resultCode == 6) {
			detailAddress = data.getStringExtra("address");
			provinceName = data.getStringExtra("province");
			cityName = data.getStringExtra("cityName");
			provinceCode = data.getStringExtra("provinceCode");
			cityCode = data.getStringExtra("cityCode");
			shortAddress=data.getStringExtra("shortAddress");
			longitude=data.getDoubleExtra("longitude", 0.0);
			latitude=data.getDoubleExtra("latitude", 0.0);

			txt_addre.setText(detailAddress);
		}
		if (requestCode == 11 && resultCode == 3) {
			describe = data.getStringExtra("describe");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the three summary rows from the current flags and hides any row whose texts are
	 * empty. For example, numLimit 20 with isOwnMember true shows "限20人" and "仅盟内成员可报名".
	 */
	private void refreshView() {

		rl_sign_number.setVisibility(View.VISIBLE);

		if (numLimit != 0) {
			tv_set_1.setText("限" + numLimit + "人");

			if (isOwnMember) {
				tv_set_2.setText("仅盟内成员可报名");
			} else {

				tv_set_2.setText("App全部用户可报名");
			}

		} else {

			if (isOwnMember) {
				tv_set_1.setText("仅盟内成员可报名");
			} else {

				tv_set_1.setText("App全部用户可报名");
			}

			tv_set_2.setText("");

		}

		if (TextUtils.isEmpty(tv_set_1.getText().toString()) && TextUtils.isEmpty(tv_set_2.getText().toString())) {
			rl_sign_number.setVisibility(View.GONE);
		} else {
			rl_sign_number.setVisibility(View.VISIBLE);
		}

		if (bSignSuccessSms) {
			rl_send_sms.setVisibility(View.VISIBLE);
			tv_set_3.setText("报名后发短信");

			// Later checks overwrite earlier ones, so the final text depends on the phone and
			// photo flags together; when both are set, the combined text wins.
			if (bNeedPhone) {
				tv_set_4.setText("须完善手机号");
			}
			if (bNeedPhoto) {
				tv_set_4.setText("须完善照片");
			}
			if (bNeedPhone && bNeedPhoto) {
				tv_set_4.setText("须完善手机号、照片");
			}
			if (bNeedPhone == false && bNeedPhoto == false) {
				tv_set_4.setText("");
			}
		} else {

			rl_send_sms.setVisibility(View.VISIBLE);
			if (bNeedPhone) {
				tv_set_3.setText("须完善手机号");
			}
			if (bNeedPhoto) {
				tv_set_3.setText("须完善照片");
			}
			if (bNeedPhone && bNeedPhoto) {
				tv_set_3.setText("须完善手机号、照片");
			}

			tv_set_4.setText("");

			if (bNeedPhone == false && bNeedPhoto == false) {
				rl_send_sms.setVisibility(View.GONE);
			}

		}

		if (TextUtils.isEmpty(tv_set_3.getText().toString()) && TextUtils.isEmpty(tv_set_4.getText().toString())) {
			rl_send_sms.setVisibility(View.GONE);
		}

		// The start time is shown in milliseconds, multiplied by 1000 from seconds.
		if (signUpstartTime > 0) {
			rl_sign_time.setVisibility(View.VISIBLE);
			tv_set_6.setText(TimeUtil.getTimeWithNoSimble222(signUpstartTime * 1000l));
		} else {
			rl_sign_time.setVisibility(View.GONE);
		}

	}

	/**
	 * Requests a square crop of size×size written to tempFile with result code 3, so tempFile must
	 * already point to the source image.
	 */
	private void startPhotoZoom2(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 3);
	}

	/**
	 * Decodes the picked image sampled to about 800×800 and stores its bytes for upload. If
	 * decoding fails, it shows a toast and keeps the previous image.
	 */
	private void setImgOnView(Intent data) {
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				Bitmap image = ImageUtils.decodeSampledBitmapFromUri(this, uri, 800, 800);
				if (image != null) {
					imgbytes = ImageUtils.bmpToByteArray(image, false);
					img_logo.setImageBitmap(image);

					LogMgr.d("image:" + image.getByteCount());

				} else {
					ToastMgr.showShort(this, "图片选择失败，请重新选择");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate so that no more events reach this finished
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Starts validation in submit mode with the button disabled. In edit mode it is reached only
	 * through the tip's handler messages.
	 */
	private void publish() {
		btn_submit.setEnabled(false);
		isPreview = false;
		
		checkSubmitInfo();
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		
		
		case R.id.btn_submit:
			try {
				CommonMethods.showAndDideSoftInput(PublishActivities.this);
			} catch (Exception e) {
			}
			if (!MyApplication.getInstance().isLogin()) {
				GetAuthToken.getAuth(PublishActivities.this);
				return;
			}
			//如果是当前行为为编辑
			if (isEdit) {
				//dialog选择框
				if (tip == null) {
					// The tip is created and added to the window once, then shown again on later
					// taps.
					tip = new EditActivitiesTip(PublishActivities.this,mHandler);
					CommonMethods.addViewInWindowTop(this, tip);
				}
				tip.show();
				break;
			}
			publish();
			break;

		case R.id.rl_addre:
			// Passes the current address and coordinates to the map screen with request 10 so that
			// it can start from them.
			intent.setClass(PublishActivities.this, SelectAddressMapActivity.class);
			intent.putExtra("address", detailAddress);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("province", provinceName);
			intent.putExtra("cityName", cityName);
			intent.putExtra("provinceCode", provinceCode);
			intent.putExtra("cityCode", cityCode);
			intent.putExtra("shortAddress", shortAddress);
			startActivityForResult(intent, 10);
			break;
		case R.id.btn_preview:
			// Preview skips the login check and does not disable submit, but runs the same
			// validation.
			isPreview = true;
			checkSubmitInfo();
			break;
		case R.id.rl_activities_set:
			signSet();
			break;
		case R.id.rl_activities_describe:
			intent.setClass(PublishActivities.this, DescribeActivitiesActivity.class);
			intent.putExtra("describe", describe);
			startActivityForResult(intent, 11);
			break;
		default:
			break;
		}
		
	}

}
