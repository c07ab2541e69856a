/*
 * Lets the user pick how an activity is charged (free, offline split, or online group-buy items)
 * and hands the choice back to the calling screen. onCreate binds the views, reads the passed
 * activity, edit flag and org id, then requests the alliance details. The initial goods rows are
 * added only in that request's success callback, because each row's VIP controls depend on the
 * alliance's dues type. mStatus holds the selected mode, and tapping a mode's row or any of its
 * inputs calls initSelect to move the check mark. On confirm, the chosen mode's inputs are checked
 * and packed into a result Intent; for group-buy, every goods row is walked by traversalView and
 * doView into one flat string list, regrouped six entries per item and serialized as a JSON array.
 */
package com.torverex.qmlm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.ActivityEntity;
import com.torverex.qmlm.model.SkuInfo;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.response.UnionResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.DimenUtils;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.OnceEditText;
import com.torverex.qmlm.widget.SelectUploadPicPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动费用设置页面
 * 
 */
public class ActivitiesCastActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_back, tv_offline, tv_confirm;
	private ImageView iv_free, iv_offline, iv_online;
	private RelativeLayout rl_select_free, rl_online;
	private LinearLayout ll_offline_aa, ll_rootView;
	private OnceEditText et_free_number, et_offline, et_offline_number;
	private int mStatus; // 记录当前状态是哪个付费方式　0为免费，１ 为ＡＡ制 , 2 为团统购）
	private SelectUploadPicPopupWindow menuWindow; // 选择费用类型的pop
	private ActivityEntity entity;
	private String is_total = "1"; // 0:每人 1:为总共
	private InputMethodManager imm;
	private LinearLayout group_buying_detail; // 整个商品详情
	/**
	 * Rows added minus rows deleted; when it equals 1 right after incrementing, the new row is the
	 * first one and gets the add button instead of a delete button.
	 */
	private int mAddCount; // 记录商品详情条数
	private ImageView img_add; // 添加跟删除按钮
	/**
	 * 1-based position of the current EditText inside a goods row during traversal; it is a field,
	 * so it carries across doView calls until doView resets it after the fourth.
	 */
	private int columnCount; // 商品详情列计数器
	/**
	 * When true and the charge type is 2, the saved items are rebuilt as rows instead of one blank
	 * row.
	 */
	private boolean isEdit;
	private String orgId;
	private UnionImpl unionImpl;
	/**
	 * Stays null until getUnoinInfo succeeds; rows built while it is null hide the VIP option.
	 */
	private UnionEntity unionEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activities_cast);
		// initView must run before initData, because initData calls initSelect and setText on the
		// bound views.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_offline = (TextView) findViewById(R.id.tv_offline);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);

		iv_free = (ImageView) findViewById(R.id.iv_select_free);//免费
		iv_offline = (ImageView) findViewById(R.id.iv_offline);//线下ＡＡ制
		iv_online = (ImageView) findViewById(R.id.iv_online);  //团！统！购

		et_free_number = (OnceEditText) findViewById(R.id.et_free_number);
		et_offline = (OnceEditText) findViewById(R.id.et_offline);
		et_offline_number = (OnceEditText) findViewById(R.id.et_offline_number);
		rl_select_free = (RelativeLayout) findViewById(R.id.rl_select_free);
		rl_online = (RelativeLayout) findViewById(R.id.rl_online);
		group_buying_detail = (LinearLayout) findViewById(R.id.group_buying_detail);
		img_add = (ImageView) findViewById(R.id.img_add);
		ll_offline_aa = (LinearLayout) findViewById(R.id.ll_offline_aa);
		ll_rootView = (LinearLayout) findViewById(R.id.ll_rootView);
	}

	private void setListener() {
		tv_confirm.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_offline.setOnClickListener(this);
		rl_select_free.setOnClickListener(this);
		rl_online.setOnClickListener(this);
		img_add.setOnClickListener(this);
		ll_offline_aa.setOnClickListener(this);
		group_buying_detail.setOnClickListener(this);
		
		//点击输入框时切换到对应的付费方式
		et_free_number.setOnOneClickListener(new OnceEditText.OnOneClickListener() {

			@Override
			public void oneClick() {
			initSelect(0);
			}
		});
		et_offline.setOnOneClickListener(new OnceEditText.OnOneClickListener() {

			@Override
			public void oneClick() {
				initSelect(1);
			}
		});
		et_offline_number.setOnOneClickListener(new OnceEditText.OnOneClickListener() {
			
			@Override
			public void oneClick() {
				initSelect(1);
			}
		});
		
	}

	/**
	 * Charge type parsed from the passed entity; it stays 0 when the entity or its type is absent,
	 * and the union callback uses it to choose between a blank row and restored items.
	 */
	private int iChargeType;
	/**
	 * Last JSON array built on confirm in group-buy mode.
	 */
	private String sku_info;
	private void initData() {
		//设置键盘管理:InputMethodManager
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// A null entity means nothing is prefilled, so the defaults stay: mode 0 and is_total "1".
		entity = (ActivityEntity) getIntent().getSerializableExtra("info");
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		orgId = getIntent().getStringExtra("orgId");
		unionImpl=new UnionImpl();
		getUnoinInfo();
		if (entity != null) {
			String charge_type = entity.getCharge_type();
			// An empty charge type leaves mStatus at its default of 0, so the free mode stays
			// selected.
			if(!TextUtils.isEmpty(charge_type)){
				iChargeType =Integer.parseInt(charge_type);//用来接收种类type
				initSelect(iChargeType);
			}
			// 费用状态
			if (iChargeType == 1) { //AA 制
				et_offline.setText(entity.getCharge_amount());
				String person_limit = entity.getPerson_limit();
				int person_limit_i =Integer.parseInt(person_limit);
				// A limit of 0 or less leaves the field empty, which matches clickConfirm sending
				// no "number" extra for an empty field.
				if(person_limit_i>0)
				et_offline_number.setText(person_limit_i + "");
			} else if (iChargeType == 0) { //免费
				String person_limit = entity.getPerson_limit();
				int person_limit_i =Integer.parseInt(person_limit);
				if(person_limit_i>0)
				et_free_number.setText(person_limit_i + "");
			}
			// Any value other than "0", null included, is shown as total and normalized to "1".
			is_total = entity.getIs_total();
			if ("0".equals(is_total)) {
				tv_offline.setText("每人");
			} else {
				tv_offline.setText("总共");
				is_total = "1";
			}
		}
	}

	/**
	 * 按已有商品信息添加付费View
	 * 
	 * @param info
	 *            商品信息
	 */
	private void addView(SkuInfo info) {
		// Builds a goods row prefilled from a saved item, using the same visibility and button
		// rules as addView(); the item's id also rides in the name field's tag.
		mAddCount++;
		final View view = LayoutInflater.from(this).inflate(
				R.layout.item_goods_detail3, null);
		TextView tv_is_vip = (TextView) view.findViewById(R.id.tv_is_vip);
		LinearLayout ll_is_vip = (LinearLayout) view
				.findViewById(R.id.ll_is_vip);
		// 判断行会是否有联盟限制
		if (unionEntity != null) {
			// 会费类型为2或3时才会有VIP设置
			if ("2".equals(unionEntity.getDues_type())
					|| "3".equals(unionEntity.getDues_type())) {
				tv_is_vip.setVisibility(View.VISIBLE);
				ll_is_vip.setVisibility(View.VISIBLE);
			} else {
				tv_is_vip.setVisibility(View.INVISIBLE);
				ll_is_vip.setVisibility(View.INVISIBLE);
			}
		} else {
			tv_is_vip.setVisibility(View.INVISIBLE);
			ll_is_vip.setVisibility(View.INVISIBLE);
		}

		ImageView img_add = (ImageView) view.findViewById(R.id.img_add);
		// Only the row created when the count reaches 1 gets the add button; every later row gets
		// a delete button that removes that row and decrements the count.
		if (mAddCount == 1) {
			img_add.setImageResource(R.drawable.btn_add_buying);
			img_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addView();
					initSelect(2);
				}
			});
		} else {
			img_add.setImageResource(R.drawable.btn_del_buying);
			img_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					group_buying_detail.removeView(view);
					mAddCount--;
					initSelect(2);
				}
			});
		}
		OnceEditText et_goods_name = (OnceEditText) view
				.findViewById(R.id.et_goods_name);// 名称
		et_goods_name.setHint("\"+\"添加商品");
		// doView reads this tag back as the first entry of the row, so the saved id goes out again
		// on confirm.
		et_goods_name.setTag(info.getId());
		OnceEditText et_goods_price = (OnceEditText) view
				.findViewById(R.id.et_goods_price);// 价格
		OnceEditText et_goods_num = (OnceEditText) view
				.findViewById(R.id.et_goods_num);// 数量
		et_goods_num.setHint("选填");
		et_goods_name.setText(info.getSku_name());
		et_goods_price.setText(info.getSku_price());
		// A stored "0" is left empty so the hint shows; doView turns an empty count back into "0",
		// so the value is unchanged on save.
		if (!"0".equals(info.getSku_num()))
			et_goods_num.setText(info.getSku_num());
		CheckBox cb_need_vip = (CheckBox) view.findViewById(R.id.cb_need_vip);// 会员可减
		// Only "1" checks the box; doView writes the state back as "1" or "0".
		cb_need_vip.setChecked("1".equals(info.getIs_vip()));
		OnceEditText et_goods_limit = (OnceEditText) view
				.findViewById(R.id.et_goods_limit);// 限购
		if (!"0".equals(info.getBuy_limit()))
			et_goods_limit.setText(info.getBuy_limit());
		// Tapping any goods field switches the mode to group-buy.
		et_goods_price.setOnOneClickListener(new OnceEditText.OnOneClickListener() {

			@Override
			public void oneClick() {
				initSelect(2);
			}
		});
		et_goods_num.setOnOneClickListener(new OnceEditText.OnOneClickListener() {

			@Override
			public void oneClick() {
				initSelect(2);
			}
		});
		et_goods_name.setOnOneClickListener(new OnceEditText.OnOneClickListener() {

			@Override
			public void oneClick() {
				initSelect(2);
			}
		});
		et_goods_limit.setOnOneClickListener(new OnceEditText.OnOneClickListener() {

			@Override
			public void oneClick() {
				initSelect(2);
			}
		});

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Every row, the first included, gets a 10dp top margin.
		layoutParams.setMargins(0, DimenUtils.dp2px(10), 0, 0);
		view.setLayoutParams(layoutParams);
		group_buying_detail.addView(view);
	}

	private void addView() {
		// Appends a blank goods row with no id; the count decides whether it carries the add or
		// the delete button.
		mAddCount++;
		final View view = LayoutInflater.from(this).inflate(
				R.layout.item_goods_detail3, null);
		TextView tv_is_vip = (TextView) view.findViewById(R.id.tv_is_vip);
		LinearLayout ll_is_vip = (LinearLayout) view
				.findViewById(R.id.ll_is_vip);
		// 判断行会是否有联盟限制
		if (unionEntity != null) {
			// 会费类型为2或3时才会有VIP设置
			if ("2".equals(unionEntity.getDues_type())
					|| "3".equals(unionEntity.getDues_type())) {
				tv_is_vip.setVisibility(View.VISIBLE);
				ll_is_vip.setVisibility(View.VISIBLE);
			} else {
				tv_is_vip.setVisibility(View.INVISIBLE);
				ll_is_vip.setVisibility(View.INVISIBLE);
			}
		} else {
			tv_is_vip.setVisibility(View.INVISIBLE);
			ll_is_vip.setVisibility(View.INVISIBLE);
		}

		ImageView img_add = (ImageView) view.findViewById(R.id.img_add);
		// 第一条添加商品是特出来的，所以要做判断
		if (mAddCount == 1) {
			img_add.setImageResource(R.drawable.btn_add_buying);
			img_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addView();
					initSelect(2);
				}
			});
		} else {
			// 删除
			img_add.setImageResource(R.drawable.btn_del_buying);
			img_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Example: with rows 1–3, deleting row 2 drops the count to 2, and the next
					// added row raises it to 3 and gets a delete button, so only the original
					// first row keeps the add button.
					group_buying_detail.removeView(view);
					mAddCount--;
					initSelect(2);
				}
			});
		}
		OnceEditText et_goods_name = (OnceEditText) view.findViewById(R.id.et_goods_name);
		// An empty tag makes a new item go out with id "".
		et_goods_name.setTag("");
		et_goods_name.setHint("\"+\"添加商品");
		OnceEditText et_goods_price = (OnceEditText) view.findViewById(R.id.et_goods_price);// 价格
		OnceEditText et_goods_num = (OnceEditText) view.findViewById(R.id.et_goods_num);// 数量
		et_goods_num.setHint("选填");
		et_goods_price.setOnOneClickListener(new OnceEditText.OnOneClickListener() {

			@Override
			public void oneClick() {
				initSelect(2);
			}
		});
		et_goods_num.setOnOneClickListener(new OnceEditText.OnOneClickListener() {

			@Override
			public void oneClick() {
				initSelect(2);
			}
		});
		et_goods_name.setOnOneClickListener(new OnceEditText.OnOneClickListener() {

			@Override
			public void oneClick() {
				initSelect(2);
			}
		});
		CheckBox box = (CheckBox) view.findViewById(R.id.cb_need_vip);
		OnceEditText et_goods_limit = (OnceEditText) view.findViewById(R.id.et_goods_limit);
		et_goods_limit.setOnOneClickListener(new OnceEditText.OnOneClickListener() {

			@Override
			public void oneClick() {
				initSelect(2);
			}
		});

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, DimenUtils.dp2px(10), 0, 0);
		view.setLayoutParams(layoutParams);
		group_buying_detail.addView(view);
	}

	/**
	 * 选择类型
	 * 
	 * @param index
	 */
	protected void initSelect(int index) {
		// mStatus picks the branch in clickConfirm; an index outside 0–2 is stored but moves no
		// check mark, and clickConfirm treats it as group-buy.
		mStatus = index;
		switch (index) {
		case 0:
			iv_free.setVisibility(View.VISIBLE);
			iv_offline.setVisibility(View.INVISIBLE);
			iv_online.setVisibility(View.INVISIBLE);
			break;
		case 1:
			iv_free.setVisibility(View.INVISIBLE);
			iv_offline.setVisibility(View.VISIBLE);
			iv_online.setVisibility(View.INVISIBLE);
			break;
		case 2:
			iv_free.setVisibility(View.INVISIBLE);
			iv_offline.setVisibility(View.INVISIBLE);
			iv_online.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm: // 保存
			CommonMethods.hideSoftInput(this);
			clickConfirm();
			break;
		case R.id.tv_back: // 返回
			CommonMethods.hideSoftInput(this);
			finish();
			break;
		case R.id.rl_select_free: // 选择免费
			initSelect(0);
			break;
		case R.id.ll_offline_aa: // 选择线下
			initSelect(1);
			break;
		case R.id.tv_offline: // 线下每人还是总共
			// A new popup is built on each tap, and the keyboard is hidden so it does not cover
			// the options.
			menuWindow = new SelectUploadPicPopupWindow(ActivitiesCastActivity.this, this);
			menuWindow.setType(0);
			menuWindow.setMessage("", "总共", "每人");
			menuWindow.showAtLocation(findViewById(R.id.ll_rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			imm.hideSoftInputFromWindow(et_offline.getWindowToken(), 0);
			break;
		case R.id.rl_online: // 线上
			initSelect(2);
			break;
		case R.id.img_add:
			addView(); // 添加商品时
			initSelect(2);
			break;
		// The popup was given this activity as its click listener, so its option clicks land here;
		// menuWindow was assigned in the tv_offline case that opened it.
		case R.id.ll_2:// 总共
			tv_offline.setText("总共");
			is_total = "1";
			menuWindow.dismiss();
			break;
		case R.id.ll_3:// 每人
			tv_offline.setText("每人");
			is_total = "0";
			menuWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击保存
	 */
	private void clickConfirm() {
		// Every accepted save finishes with result code 1, and the "code" extra ("0", "1" or "2")
		// tells the caller the mode; a failed check returns early and the screen stays open.
		Intent intent = new Intent();
		if (mStatus == 0) { // 免费
			String mFreeNumber = et_free_number.getText().toString();
			// The "number" extra is added only when the field is non-empty.
			if (!TextUtils.isEmpty(mFreeNumber))
				intent.putExtra("number", Integer.parseInt(mFreeNumber));
			intent.putExtra("code", "0");
		} else if (mStatus == 1) { // 线下
			String mOfflineNumber = et_offline_number.getText().toString();
			String offline = et_offline.getText().toString();
			
			//如果为空不传
			if(TextUtils.isEmpty(offline)){
				ToastMgr.showShort(this, "请填写活动费用");
				return;
			}
			if(!TextUtils.isEmpty(mOfflineNumber))
				intent.putExtra("number", Integer.parseInt(mOfflineNumber));
			// Example: fee "50", per person, 10 people gives number 10, type "0", data "50", code
			// "1".
			intent.putExtra("type", is_total);
			intent.putExtra("data", offline);
			intent.putExtra("code", "1");
		} else { // 线上
			// Example: one row named Tea, priced 10, with the other fields empty and no id gives
			// an array with one object: sku_name Tea, sku_price 10, sku_num "0", id "", is_vip
			// "0", buy_limit "0".
			sku_info = getSku_info4();
			Log.e("yufs", "最终提取商品信息================="+sku_info);
			// doView clears isComplete when any row lacks a name or price. getSku_info4 never sets
			// it back, so it is restored here before returning, which lets the next attempt start
			// fresh.
			if (!isComplete) {
				isComplete = true;
				ToastMgr.showShort(this, "请填写商品信息");
				return;
			}
			intent.putExtra("data", sku_info);
			intent.putExtra("code", "2");
		}
		setResult(1, intent);
		finish();
	}

	/**
	 * Flat list that doView fills in view-tree order; each extraction clears it first.
	 */
	List<String> arrGoodsMessage = new ArrayList<String>();
	/**
	 * True unless the last traversal met an empty name or price.
	 */
	private boolean isComplete = true;

	/**
	 * 重复循环返回编码后的String数据 返回一条json数据
	 * 
	 * @return
	 */
	private String getSku_info() {
		// 清空数据，方便下次使用，因为是一个activity
		arrGoodsMessage.clear();
		// 拿到View树
		traversalView(group_buying_detail);
		// 重新封装数据
		List<SkuInfo> goodsArray = new ArrayList<SkuInfo>();
		// 重新加工要传递的数据类型
		SkuInfo entity;
		// Reads groups of three entries (name, price, count); integer division drops a trailing
		// partial group, so 7 entries give 2 items. The inner break fires on the first pass,
		// because (3i+3)%3 is 0, so item i reads entries 3i to 3i+2.
		for (int i = 0; i < arrGoodsMessage.size() / 3; i++) {
			entity = new SkuInfo();
			// j以3递增
			for (int j = i * 3; j < arrGoodsMessage.size(); j = j + 3) {
				entity.setSku_name(arrGoodsMessage.get(j));
				entity.setSku_price(arrGoodsMessage.get(j + 1));
				entity.setSku_num(arrGoodsMessage.get(j + 2));
				int k = j + 2;
				if ((k + 1) % 3 == 0) {
					break;
				}
			}
			goodsArray.add(entity);
		}
		Log.e("yufs", "重新封装之后的数据:goodsArray==" + goodsArray.toString());
		JSONArray arr = new JSONArray();
		for (int i = 0; i < goodsArray.size(); i++) {
			JSONObject jsonobj = new JSONObject();
			SkuInfo skuInfo = goodsArray.get(i);
			jsonobj.put("sku_name", skuInfo.getSku_name());
			jsonobj.put("sku_price", skuInfo.getSku_price());
			jsonobj.put("sku_num", skuInfo.getSku_num());
			arr.add(jsonobj);
		}
		return arr.toString();
	}

	/**
	 * 加4删除返回编码后的String数据 返回一条json数据
	 * 
	 * @return
	 */
	private String getSku_info4() {
		// 清空数据，方便下次使用，因为是一个activity
		arrGoodsMessage.clear();
		// 拿到View树
		traversalView(group_buying_detail);
		// 重新封装数据
		List<SkuInfo> goodsArray = new ArrayList<SkuInfo>();
		// 重新加工要传递的数据类型
		SkuInfo entity;
		// Item i takes entries 6i to 6i+5 as id, name, price, count, is_vip and limit; 12 entries
		// give two items, the second from entries 6–11. The break always fires on the first pass,
		// since (6i+6)%6 is 0.
		for (int i = 0; i < arrGoodsMessage.size() / 6; i++) {
			entity = new SkuInfo();
			// j以6递增
			for (int j = i * 6; j < arrGoodsMessage.size(); j = j + 6) {
				entity.setId(arrGoodsMessage.get(j));
				entity.setSku_name(arrGoodsMessage.get(j + 1));
				entity.setSku_price(arrGoodsMessage.get(j + 2));
				entity.setSku_num(arrGoodsMessage.get(j + 3));
				entity.setIs_vip(arrGoodsMessage.get(j + 4));
				entity.setBuy_limit(arrGoodsMessage.get(j + 5));
				int k = j + 5;
				if ((k + 1) % 6 == 0) {
					break;
				}
			}
			goodsArray.add(entity);
		}
		Log.e("yufs", "重新封装之后的数据:goodsArray==" + goodsArray.toString());
		JSONArray arr = new JSONArray();
		for (int i = 0; i < goodsArray.size(); i++) {
			JSONObject jsonobj = new JSONObject();
			SkuInfo skuInfo = goodsArray.get(i);
			jsonobj.put("sku_name", skuInfo.getSku_name());
			jsonobj.put("sku_price", skuInfo.getSku_price());
			jsonobj.put("sku_num", skuInfo.getSku_num());
			jsonobj.put("id", skuInfo.getId());
			jsonobj.put("is_vip", skuInfo.getIs_vip());
			jsonobj.put("buy_limit", skuInfo.getBuy_limit());
			arr.add(jsonobj);
		}
		return arr.toString();
	}

	/**
	 * Depth-first in child order, so entries come row by row in the order rows were added, and
	 * field by field in layout order; visibility is never checked, so INVISIBLE views still add
	 * entries.
	 */
	public void traversalView(ViewGroup viewGroup) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof ViewGroup) {
				traversalView((ViewGroup) view);
			} else {
				doView(view);
			}
		}
	}

	/**
	 * 处理view拿到文字信息，把信息储存在集合arrGoodsMessage，
	 * 每个商品依次为：名称的tag(ID)、名称、价格、数量、是否使用VIP折扣(0不使用, 1使用)、限购
	 * 
	 * @param view
	 */
	private void doView(View view) {
		// Only EditText and CheckBox leaves add entries; every other leaf view is ignored.
		if (view instanceof EditText) {
			columnCount++;
			EditText et_context = (EditText) view;
			String str_context = et_context.getText().toString();
			if (TextUtils.isEmpty(str_context)) {
				// 名称和价格不能为空，其余为空时记为０
				if (columnCount == 1 || columnCount == 2) {
					// The empty text is still recorded below, so the six-entry grouping stays
					// aligned.
					isComplete = false;

				} else {
					str_context = "0";
				}
			}
			// The first EditText of a row adds two entries, the id tag and then the text, so four
			// fields plus the checkbox make six entries. Example: "", "Tea", "10", "0", "0", "0".
			if (columnCount == 1) {
				arrGoodsMessage.add((String) et_context.getTag());//name的tag
				arrGoodsMessage.add(str_context);
			} else {
				arrGoodsMessage.add(str_context);
			}
		} else if (view instanceof CheckBox) {
			CheckBox cb_need_vip = (CheckBox) view;
			boolean vipIsChecked = cb_need_vip.isChecked();
			if (vipIsChecked) {
				arrGoodsMessage.add("1");
			} else {
				arrGoodsMessage.add("0");
			}
		}
		// The reset comes after the fourth EditText is handled, so the next row's first EditText
		// counts as 1 again.
		if (columnCount == 4) {
			columnCount = 0;
		}
	}
	

	/**
	 * 查询行会
	 */
	private void getUnoinInfo() {
		// With no orgId no request is made, so unionEntity stays null and no row appears until the
		// add icon is tapped.
		if (TextUtils.isEmpty(orgId)){
			ToastMgr.showShort(this, "数据异常");
		}else {
			HashMap<String, String> params = BaseParams.instance.getParams();
			params.put("alliance_id", orgId);
			params.put("flag", "1");
			unionImpl.getUnionDetail(params,
					new OnLoadDataFinished<UnionResponse>() {

						@Override
						public void onSucces(UnionResponse t) {
							// Assigned before any addView call, so those rows get the right VIP
							// visibility.
							unionEntity = t.getData().getAlliance_info();
							// New activities, and edits of an activity that is not group-buy,
							// start with one blank row.
							if (!isEdit || iChargeType != 2){
								addView(); // 添加商品时
							}
							// Editing a group-buy activity rebuilds one row per saved item, and
							// the first of them becomes the add row; an empty list adds none.
							if (entity != null && isEdit && iChargeType == 2){
								List<SkuInfo> mSkuInfoArr =entity.getSku_info();
								LogMgr.e("yufs", "mSkuInfoArr="+mSkuInfoArr.toString());
								if (mSkuInfoArr.size()>0) {
									for (int i = 0; i < mSkuInfoArr.size(); i++) {
										addView(mSkuInfoArr.get(i));
									}
								}
							}
						}

						@Override
						public void onError(String e) {
							if (!TextUtils.isEmpty(e)) {
							}
						}
					});
		}
	}
}
