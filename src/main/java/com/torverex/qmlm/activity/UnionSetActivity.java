/*
 * Edits an existing alliance. The entity passed in the launching intent fills in the name, slogan,
 * city, tags, logo and join-review fields, and the user changes them through text fields, a city
 * wheel dialog, one shared bottom menu and a photo pick-and-crop flow. openMenuType records
 * whether the menu was opened for join review or for dues mode, so the ll_1/ll_2/ll_3 row clicks
 * know which field to set. On save, a new logo is first uploaded with a fetched token and then
 * submit() sends the edit; with no new logo, submit() runs at once with the old URL. Dues details
 * arrive as a SetDuesEvent over EventBus, which is registered in onCreate and unregistered in
 * onDestroy.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.event.SetDuesEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.CityEntity;
import com.torverex.qmlm.model.TagEntity;
import com.torverex.qmlm.model.UnionEntity;
import com.torverex.qmlm.modelimf.GetImgUpLoadTokenImpl;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.response.UpLoadTokenResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.FileUtils;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.utils.MyTextWatch;
import com.torverex.qmlm.utils.ObjSpUtils;
import com.torverex.qmlm.utils.PopUtils;
import com.torverex.qmlm.utils.TagUtils;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.MyEditText;
import com.torverex.qmlm.widget.SelectUploadPicPopupWindow;
import com.torverex.qmlm.widget.ShowWaitingViewBg;
import com.torverex.qmlm.widget.wheel.ChangeAddressDialog2;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/*
 * 编辑联盟
 */
public class UnionSetActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = UnionSetActivity.class.getSimpleName();
	
	private ImageView img_logo;
	private TextView tv_checkstatus ;
	private TextView tv_dues ;
	private CheckBox cb_creat;
	private MyEditText et_union_name;
	private MyEditText et_slogan;
	private RelativeLayout rl_union_del;
	private RelativeLayout rl_intro ;
	private RelativeLayout rl_join_type ;
	private RelativeLayout rl_dues ;					//联盟缴费 总
	private RelativeLayout rl_dues_set ;				//联盟缴费 设置详细费用
	private RelativeLayout rl_dues_list ;				//缴费列表
	/**
	 * Bytes of the cropped logo, set when the crop result arrives. Null or empty means the logo
	 * was not changed, so onSaveEditUnion skips the upload and submit() sends the stored URL.
	 */
	private byte[] imgbytes;
	private TextView txt_city;
	private TextView txt_label;
	private List<String> list=new ArrayList<String>();
	private ShowWaitingViewBg showWaitingViewBg=new ShowWaitingViewBg();
	private UnionEntity unionEntity;
	private String is_vip;
	/**
	 * Receives the choice from the PopUtils sheet opened in onEditUnionLogo: what 1 opens the
	 * camera, what 2 opens the gallery, and any other value is ignored.
	 */
	private Handler mHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				photo();
				break;
			case 2:
				selectePic();
				break;
			default:
				break;
			}
		}
	};
	private UnionImpl unionImpl;	
	private MyTextWatch textWatch1;
	private MyTextWatch textWatch2;
	/**
	 * name, place and des are read in onSaveEditUnion and kept in fields so that submit() can
	 * still use them when it runs later from the token and upload callbacks.
	 */
	String name;
	String place;
	String des;
	String ids;
	String tagNames = "" ; 
	/**
	 * Comma-joined tag ids built in fillInfo; for example, tags 3 and 7 give "3,7". It is sent as
	 * alliance_tag only when non-empty.
	 */
	String tagIds = "" ; 
	SelectUploadPicPopupWindow menuWindow;
	/**
	 * Target file for both the camera capture and the crop output. onSaveInstanceState saves its
	 * path so it survives if the activity is recreated while the camera or crop screen is open.
	 */
	File tempFile;
	ChangeAddressDialog2 mChangeAddressDialog;
	/**
	 * Province and city names and codes are set by the address dialog. submit() sends the codes
	 * only when both are non-empty.
	 */
	String provinceName = "" ;
	String cityName = "" ;
	String provinceCode = "" ;
	String cityCode = "" ;
	
	/**
	 * Holds "0", "1" or "2", matching the labels check_status_0 to check_status_2. An empty value
	 * blocks saving.
	 */
	private String mCheck_status = "" ;					//审核等级
	/**
	 * Latest dues event whose result was "1". While it is null, no dues amounts are sent and
	 * membership_privileges falls back to the entity's value.
	 */
	private SetDuesEvent event;
	/**
	 * Empty until one of the rows opens the menu; menu row clicks do nothing while it is empty.
	 */
	private String openMenuType = "";					//menuWindow打开状态,1为审核方式操作，2为缴费模式操作
	/**
	 * initIntent replaces this with the entity's value. fillDuesView shows no label for "0" and
	 * dues_0 for "1", both with the sub-rows hidden; "2" and "3" show dues_1 and dues_2 with the
	 * sub-rows shown.
	 */
	private String dues_type = "0";						//缴费模式
	/**
	 * 七牛相关参数
	 */
	private String upLoadKey;
	private GetImgUpLoadTokenImpl getImgTokenimpl;
	/**
	 * Current logo URL, read at save time and sent when no new image was chosen.
	 */
	String unionUrl;
	private String student_benefit;
	
	
	/**
	 * A separate inflation of the same layout, passed to PopUtils as its anchor view.
	 */
	private View rootView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera or crop target path after the activity is recreated, so the pending
		// result can still find the file.
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		rootView = LayoutInflater.from(this).inflate(
                R.layout.activity_union_set, null);
		setContentView(R.layout.activity_union_set);
		// Empties the shared static tag list so this screen starts with no tags left over.
		TagUtils.userTagList.clear();
		// The guard avoids registering this activity twice with EventBus.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
		// Order matters: initIntent sets unionEntity and dues_type, which initData and fillInfo
		// read, and initView must bind the views before those two fill them.
		initIntent();
		initView();
		initData();
		fillInfo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page and duration tracking for analytics, paired with the calls in onPause.
		MobclickAgent.onPageStart("设置联盟"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置联盟"); 
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * Reads the alliance from the "info" bundle and copies its review status, dues mode and
	 * student benefit into fields. It publishes the entity as MyApplication.uEntity for the dues
	 * setting screens and stores it under the key "unionEntity". Without the extra, all of these
	 * keep their defaults.
	 */
	private void initIntent(){
		if(getIntent().hasExtra("info")){
			Bundle bundle=getIntent().getBundleExtra("info");
			unionEntity=(UnionEntity) bundle.getSerializable("data");
			mCheck_status = unionEntity.getCheck_status() ; 
			dues_type = unionEntity.getDues_type() ; 
			student_benefit = unionEntity.getStudent_benefit() ; 
			MyApplication.uEntity = unionEntity ; 
			if(unionEntity!=null){
				ObjSpUtils.saveObj2SP(this, unionEntity, "unionEntity");
			}
		}
	}
	
	private void initView(){
		tv_dues = (TextView) findViewById(R.id.tv_dues);
		tv_checkstatus = (TextView) findViewById(R.id.tv_checkstatus);
		et_union_name = (MyEditText) findViewById(R.id.et_union_name);
		cb_creat = (CheckBox) findViewById(R.id.cb_creat);
		et_slogan = (MyEditText) findViewById(R.id.et_slogan);
		txt_city = (TextView) findViewById(R.id.txt_creat_union_city);
		txt_label = (TextView) findViewById(R.id.txt_creat_union_label);
		rl_union_del = (RelativeLayout) findViewById(R.id.rl_union_del);
		rl_intro = (RelativeLayout) findViewById(R.id.rl_intro);
		rl_join_type = (RelativeLayout) findViewById(R.id.rl_join_type);//入盟方式
		rl_dues = (RelativeLayout) findViewById(R.id.rl_dues);
		rl_dues_set = (RelativeLayout) findViewById(R.id.rl_dues_set);
		rl_dues_list = (RelativeLayout) findViewById(R.id.rl_dues_list);
		
		img_logo = (ImageView) findViewById(R.id.img_creat_logo);
		// Length limits are 30 for the name and 60 for the slogan, each with its own message.
		textWatch1 = new MyTextWatch(UnionSetActivity.this, et_union_name,
				"联盟名称不能超过15个汉字或30字符", 30);
		textWatch2 = new MyTextWatch(UnionSetActivity.this, et_slogan, "由60个字符内的汉字、数字和英文字母组成",
				60);
		et_union_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus, both fields drop their watchers and only the focused field gets its
				// own, so each field has at most one watcher at a time.
				if (hasFocus) {
					et_union_name.clearTextChangedListeners();
					et_slogan.clearTextChangedListeners();
					et_union_name.addTextChangedListener(textWatch1);
				}
			}
		});
		et_slogan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_union_name.clearTextChangedListeners();
					et_slogan.clearTextChangedListeners();
					et_slogan.addTextChangedListener(textWatch2);
				}
			}
		});
	}
	/**
	 * 填充联盟信息
	 */
	@SuppressLint("NewApi")
	private void fillInfo(){
		if(unionEntity!=null){
			is_vip = unionEntity.getIs_vip() ;
			al_level = unionEntity.getAl_level() ;
			// The dues row is shown only for a VIP alliance whose al_level is "0"; otherwise it
			// keeps the visibility set in the layout.
			if("1".equals(is_vip) && "0".equals(al_level)){
				rl_dues.setVisibility(RelativeLayout.VISIBLE);
				fillDuesView(unionEntity.getDues_type());
			}
			
			String intro=unionEntity.getAlliance_introduce();
			if(!TextUtils.isEmpty(intro)){
				rl_intro.setVisibility(RelativeLayout.VISIBLE);
			}else{
				rl_intro.setVisibility(RelativeLayout.GONE);
			}
			String unionName = unionEntity.getName();
			if(!TextUtils.isEmpty(unionName)){
				et_union_name.setText(unionEntity.getName());
				et_union_name.setSelection(unionName.length());// 将光标移至文字末尾
			}
			et_slogan.setText(unionEntity.getAlliance_decription());
			txt_city.setText(unionEntity.getPlace());
			String tags = "";
			// Builds both strings with a trailing comma and then trims the last character; for
			// example, names A and B give "A,B," and then "A,B".
			if(unionEntity.getAlliance_tag().size()>0){
				for(int i=0;i<unionEntity.getAlliance_tag().size();i++){
					tags +=((TagEntity) unionEntity.getAlliance_tag().get(i)).getName()+",";
					tagIds +=((TagEntity) unionEntity.getAlliance_tag().get(i)).getTag_id()+",";
				}
				tagIds =tagIds.substring(0, tagIds.length()-1);
				tags = tags.substring(0, tags.length()-1);
				
				txt_label.setText(tags);
			}
			
			// Removes the placeholder backgrounds once the fields hold real values.
			txt_city.setBackground(null);
			txt_label.setBackground(null);
			MyApplication.getInstance().imageLoader.displayImage(unionEntity.getLogo_url(), img_logo);
			// A status of "0" unchecks the box and any other value checks it.
			if(unionEntity.getCheck_status().equals("0")){
				cb_creat.setChecked(false);
			}else{
				cb_creat.setChecked(true);
			}
		
		}
	}
	private String al_level;
	/**
	 * The greenrobot EventBus calls this method name on the main thread. Only result "1" is kept,
	 * and it reveals the dues list row; other results are ignored.
	 */
	@SuppressLint("NewApi") public void onEventMainThread(SetDuesEvent event){
		if("1".equals(event.getResult())){
			this.event = event;
			rl_dues_list.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	/**
	 * 填充缴费控件
	 * @param dues_type 缴费模式
	 */
	private void fillDuesView(String dues_type){
		if("0".equals(dues_type)){
			tv_dues.setText("");
			rl_dues_set.setVisibility(RelativeLayout.GONE);
			rl_dues_list.setVisibility(RelativeLayout.GONE);
		}else if("1".equals(dues_type)){
			tv_dues.setText(getString(R.string.dues_0));
			rl_dues_set.setVisibility(RelativeLayout.GONE);
			rl_dues_list.setVisibility(RelativeLayout.GONE);
		}else if("2".equals(dues_type)){
			tv_dues.setText(getString(R.string.dues_1));
			rl_dues_set.setVisibility(RelativeLayout.VISIBLE);
			rl_dues_list.setVisibility(RelativeLayout.VISIBLE);
		}else if("3".equals(dues_type)){
			tv_dues.setText(getString(R.string.dues_2));
			rl_dues_set.setVisibility(RelativeLayout.VISIBLE);
			rl_dues_list.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	private void initData() {
		// Resets the shared cached entity to an empty one each time this screen opens.
		MyApplication.cacheSetUEntity = new UnionEntity() ; 
		list.add("俱乐部");
		list.add("球星");
		list.add("国家队");
		list.add("联赛");
		list.add("社团组织");
		unionImpl = new UnionImpl();
		// This activity is passed as the menu's click listener, so the menu rows ll_1 to ll_3
		// arrive in onClick.
		menuWindow = new SelectUploadPicPopupWindow(UnionSetActivity.this, this);
		
		rl_join_type.setOnClickListener(this);
		// A status outside "0" to "2" leaves the layout's default text.
		if("0".equals(unionEntity.getCheck_status())){
			tv_checkstatus.setText(getResources().getString(R.string.check_status_0));
		}else if("1".equals(unionEntity.getCheck_status())){
			tv_checkstatus.setText(getResources().getString(R.string.check_status_1));
		}else if("2".equals(unionEntity.getCheck_status())){
			tv_checkstatus.setText(getResources().getString(R.string.check_status_2));
		}
		fillDuesView(dues_type);
		rl_dues.setOnClickListener(this);
		rl_dues_set.setOnClickListener(this);
		rl_dues_list.setOnClickListener(this);
	}
    /**
     * 设置联盟图像
     * @param v
     */
    public void onEditUnionLogo(View v){
    	// The chosen action comes back through mHander as what 1 (camera) or what 2 (gallery).
    	PopUtils popUtil = new PopUtils(UnionSetActivity.this, this, rootView,
				mHander);
		popUtil.show();
	}
    // 调用系统相机
 	private void photo() {
 		File photoFile = new File(Environment.getExternalStorageDirectory()
 				+ "/qiumis/qmlm/");
 		// Creates the target under qiumis/qmlm on external storage. The camera writes the full
 		// image there and replies with request code 101.
 		tempFile = FileUtils.getTempFile(photoFile);
 		Intent openCameraIntent = new Intent(
 				MediaStore.ACTION_IMAGE_CAPTURE);
 		Uri mUri = Uri.fromFile(tempFile);
 		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
 				mUri);
 		startActivityForResult(openCameraIntent,
 				101);
 	}
 	
 	/**
 	 * 调用系统相册
 	 */
 	private void selectePic() {
 		File photoFile = new File(Environment.getExternalStorageDirectory()
 				+ "/qiumis/qmlm/");
 		// Prepares tempFile even for the gallery, because the crop step later writes its output
 		// into it. The gallery replies with code 100 and a content Uri.
 		tempFile = FileUtils.getTempFile(photoFile);
 		Intent intent = new Intent(Intent.ACTION_PICK, null);
 		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
 				"image/*");
 		startActivityForResult(intent, 100);
 	}
 	
 	
 	
 	
 	
    public void onSelecteSetUnionCity(View v){
    	// The dialog is created once and reused, and its listener is replaced on every show.
    	if(mChangeAddressDialog == null) {
			mChangeAddressDialog = new ChangeAddressDialog2(this);
		}
    	mChangeAddressDialog.show();
    	mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog2.OnAddressCListener() {
			@SuppressLint("NewApi") @Override
			public void onClick(String province, CityEntity city) {
				provinceName = province;
				cityName = city.getName();
				provinceCode = city.getProvinceCode();
				cityCode = city.getCode();
				// Shows the province and city joined with no separator, and clears the placeholder
				// background.
				txt_city.setText(province + cityName);
				txt_city.setBackground(getResources().getDrawable(R.color.transport));
			}
		});
    }
    
    public void onIsCheck(View v){
    	if(cb_creat.isChecked()){
    		cb_creat.setChecked(false);
    	}else{
    		cb_creat.setChecked(true);
    	}    	
    }
    
    /**
     * Checks the name first and then the review status, showing one message for the first that
     * fails. Otherwise it shows the waiting view and either submits at once or goes through token,
     * upload and then submit.
     */
    public void onSaveEditUnion(View v){
    	CommonMethods.showAndDideSoftInput(this);
    	 name = et_union_name.getText().toString().trim();
		 place=txt_city.getText().toString().trim();
		 des=et_slogan.getText().toString().trim();
		 unionUrl = unionEntity.getLogo_url();
		 if(TextUtils.isEmpty(name)){
			 ToastMgr.showShort(UnionSetActivity.this, "请设置联盟名称");
		 }else if(TextUtils.isEmpty(mCheck_status)){
			 ToastMgr.showShort(UnionSetActivity.this, "请选择加入联盟方式");
		 }else{
			 showWaitingViewBg.showRefreshingView(this);
			 if(imgbytes==null || imgbytes.length==0){
				 submit();
			 }else{
				 getImgUpLoadToken();
			 }
		 }
    }
    
    /**
	 * 获得图片上传七牛的授权
	 */
	private void getImgUpLoadToken(){
		getImgTokenimpl = new GetImgUpLoadTokenImpl(BaseParams.instance.getParamsWithOutData()) ;
		getImgTokenimpl.getImgUploadToken(new OnLoadDataFinished<UpLoadTokenResponse>() {
			
			@Override
			public void onSucces(UpLoadTokenResponse t) {
				upLoadToQiNiu(t.getData().getUpToken());
			}
			
			@Override
			public void onError(String e) {
				// On failure, the waiting view is hidden without a message.
				showWaitingViewBg.hideRefreshingView();
			}
		});
		
	}
	
	private void upLoadToQiNiu(String token){
		// An empty token ends the flow here and only hides the waiting view.
		if(!TextUtils.isEmpty(token)){
			upLoadKey = UUID.randomUUID()+".jpg" ;
			getImgTokenimpl.upImpToQiniu(imgbytes, upLoadKey, token, new OnLoadDataFinished<Integer>() {
				
				@Override
				public void onSucces(Integer t) {
					//联盟信息接口提交
					submit();
				}
				
				@Override
				public void onError(String e) {
					showWaitingViewBg.hideRefreshingView();
				}
			});
		}else{
			showWaitingViewBg.hideRefreshingView();
		}
	}
    
    
    private void submit(){
    	HashMap<String, String> params=BaseParams.instance.getParams();
    	// Uses the old URL unless a key exists and new image bytes are present; in that case the
    	// URL is the CDN prefix plus the uploaded key.
    	if(TextUtils.isEmpty(upLoadKey) || imgbytes==null || imgbytes.length==0 ){
    		 params.put("logo", unionUrl);
    	}else{
    		params.put("logo", "http://cdn.example/"+upLoadKey);
    	}
    	 params.put("name", name);
    	 if(!TextUtils.isEmpty(place))
    		 params.put("place", place);
    	 if(!TextUtils.isEmpty(provinceCode) && !TextUtils.isEmpty(cityCode)) {
    		 params.put("province", provinceCode);
    		 params.put("city", cityCode);
    	 }
    		 // The alliance id, review status and dues_type are always sent; the other fields only
    		 // when non-empty.
    		 params.put("alliance_id", unionEntity.getId());
    		 params.put("check_status", mCheck_status);
    	 if(!TextUtils.isEmpty(des))
    		 params.put("alliance_decription", des);
    	 if(!TextUtils.isEmpty(tagIds))
    	 params.put("alliance_tag", tagIds);
    	 params.put("dues_type", dues_type);
    	 if(event !=null && !TextUtils.isEmpty(event.getYear_dues())){
    		 params.put("year_dues",event.getYear_dues());
    	 }
    	 if(event !=null &&  !TextUtils.isEmpty(event.getHalf_dues())){
    		 params.put("half_dues",event.getHalf_dues());
    	 }
    	 if(event !=null &&  !TextUtils.isEmpty(event.getStudent_benefit())){
    		 params.put("student_benefit",event.getStudent_benefit());
    	 }
    	 if(event !=null &&  !TextUtils.isEmpty(event.getStudent_year_dues())){
    		 params.put("student_year_dues",event.getStudent_year_dues());
    	 }
    	 if(event !=null &&  !TextUtils.isEmpty(event.getStudent_half_dues())){
    		 params.put("student_half_dues",event.getStudent_half_dues());
    	 }
    	 // With an event, its description is sent if non-null; without one, the entity's existing
    	 // privileges are sent instead.
    	 if(event != null) {
    		 if(event.getDes() != null) {
    			 params.put("membership_privileges", event.getDes());
    		 }
	     } else if(unionEntity.getMembership_privileges() != null) {
	    	 params.put("membership_privileges", unionEntity.getMembership_privileges());
	     }
    	 unionImpl.editUnoin(params, new OnLoadDataFinished<String>() {
			@Override
			public void  onSucces(String t) {
				// On success, the screen closes. On error, the server's message is shown only if
				// it is non-empty.
				showWaitingViewBg.hideRefreshingView();
				ToastMgr.showShort(UnionSetActivity.this, "编辑成功");
				finish();
			}
			@Override
			public void onError(String e) {
				showWaitingViewBg.hideRefreshingView();
				if(!TextUtils.isEmpty(e)){
					ToastMgr.showShort(UnionSetActivity.this, e);
				}
			}
		});
    	
    	
    }

    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so an earlier imgbytes stays as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				// 调用系统相册
				if (data != null) {
					Uri photoUri = data.getData();
					// Both the gallery and camera paths crop to a 400 by 400 square.
					startPhotoZoom2(photoUri, 400);
				}
				break;
			case 101:// 调用系统相机
				if (tempFile != null) {
					Uri photoUri = Uri.fromFile(tempFile);
					startPhotoZoom2(photoUri, 400);
				}
				break;
			case 3: // 修正之后的图片
				// Reads the cropped image back from tempFile, keeps its bytes for upload and
				// previews it in the logo view.
				Bitmap bitmap = BitmapFactory.decodeFile(tempFile
						.getPath());
				imgbytes = ImageUtils.bmpToByteArray(bitmap, false);
				img_logo.setImageBitmap(bitmap);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Requests a 1:1 crop scaled to size by size. With return-data false, the result is written to
     * tempFile instead of being returned in the intent, and the reply comes back with request code
     * 3.
     */
    private void startPhotoZoom2(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	    intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		// 传递路径原来简单的方式返回的是小图，这里直接使用原图
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 3);

	}
    
    
    
    /**
     * 删除联盟
     * @param v
     */
    public void toDelUnion(View v){
		// Opens the delete screen with no extras.
		Intent intent=new Intent(this,DelUnionActivity.class);
		startActivity(intent);
	}
    /**
	 * 申请认证
	 */
	public void toCertification(View v){
		// Opens the certification screen with no extras.
		Intent intent=new Intent(this,UnionApplyCertificationActivity.class);
		startActivity(intent);
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_join_type:
				// VIP alliances get type 1 with three review options; others get type 2 with the
				// third option left empty.
				openMenuType = "1" ; 
				if("1".equals(unionEntity.getIs_vip())){
					menuWindow.setType(1);
					menuWindow.setMessage(getResources().getString(R.string.check_status_0), getResources().getString(R.string.check_status_1), getResources().getString(R.string.check_status_2));
				}else{
					menuWindow.setType(2);
					menuWindow.setMessage(getResources().getString(R.string.check_status_0), getResources().getString(R.string.check_status_1), "");
				}
				menuWindow.showAtLocation(findViewById(R.id.ll_rootView),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				menuWindow.backgroundAlpha(0.5f);
				break;
			case R.id.rl_dues:
				openMenuType = "2" ; 
				// Dues mode always offers all three options.
				menuWindow.setType(1);
				menuWindow.setMessage(getResources().getString(R.string.dues_0), getResources().getString(R.string.dues_1), getResources().getString(R.string.dues_2));
				menuWindow.showAtLocation(findViewById(R.id.ll_rootView),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				menuWindow.backgroundAlpha(0.5f);
				
				break ; 
			case R.id.rl_dues_set:
				// "2" opens the yearly setting screen and "3" the half-year one, both given
				// uEntity; other modes do nothing.
				if("2".equals(dues_type)){
					Intent intent = new Intent(this, DuesYearSetActivity.class) ; 
					intent.putExtra("unionEntity", MyApplication.uEntity);
					startActivity(intent);	
				}else if("3".equals(dues_type)){
					Intent intent = new Intent(this, DuesHalfSetActivity.class) ; 
					intent.putExtra("unionEntity", MyApplication.uEntity);
					startActivity(intent);
				}
				break ; 
				
			case R.id.rl_dues_list:
				Intent intentDuesList = new Intent(this, DuesScottareActivity.class) ; 
				// The alliance id is handed over through the static ALLIANCE_ID field, not an
				// extra.
				MyApplication.ALLIANCE_ID = unionEntity.getId();
				startActivity(intentDuesList);
				
				break;
			// Row 1 sets review "0", or dues "1". For dues, the shared entity is updated too, so
			// the setting screens see the new mode.
			case R.id.ll_1:
				if("1".equals(openMenuType)){
					mCheck_status = "0";
					menuWindow.dismiss();
					tv_checkstatus.setText(getResources().getString(R.string.check_status_0));
				}else if("2".equals(openMenuType)){
					tv_dues.setText(getResources().getString(R.string.dues_0));
					dues_type = "1" ; 
					MyApplication.uEntity.setDues_type("1");
					rl_dues_set.setVisibility(RelativeLayout.GONE);
					rl_dues_list.setVisibility(RelativeLayout.GONE);
					menuWindow.dismiss();
				}
			
				break;
			case R.id.ll_2:
				if("1".equals(openMenuType)){
					mCheck_status = "1";
					menuWindow.dismiss();
					tv_checkstatus.setText(getResources().getString(R.string.check_status_1));
				}else if("2".equals(openMenuType)){
					dues_type = "2";
					MyApplication.uEntity.setDues_type("2");
					tv_dues.setText(getResources().getString(R.string.dues_1));
					rl_dues_set.setVisibility(RelativeLayout.VISIBLE);
					menuWindow.dismiss();
				}
				break;
			case R.id.ll_3:
				if("1".equals(openMenuType)){
					mCheck_status = "2";
					menuWindow.dismiss();
					tv_checkstatus.setText(getResources().getString(R.string.check_status_2));
				}else if("2".equals(openMenuType)){
					dues_type = "3";
					MyApplication.uEntity.setDues_type("3");
					tv_dues.setText(getResources().getString(R.string.dues_2));
					rl_dues_set.setVisibility(RelativeLayout.VISIBLE);
					menuWindow.dismiss();
				}
			

				break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so events no longer reach this finished activity.
		EventBus.getDefault().unregister(this);
	}

}
