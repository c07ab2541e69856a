/*
 * Runs the screen where a logged-in user fills in and publishes a group buy. The form holds a
 * name, product name, description, optional start and stop times, an address flag, a logo and a
 * list of SKU rows with name, price and quantity each. The logo comes either from the camera and
 * the system crop screen, or from the gallery, and is kept as bytes in imgbytes. On publish the
 * fields are checked and the SKU rows are read back by walking their EditTexts. If a logo exists,
 * an upload token is fetched and the image uploaded under a random key before submit posts the
 * form map. tempFile is shared by capture, crop and result handling, and is saved across activity
 * recreation.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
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
import com.torverex.qmlm.adapter.AddGoodsAdapter;
import com.torverex.qmlm.adapter.GoodsAdapter;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.SkuEntity;
import com.torverex.qmlm.model.SkuInfo;
import com.torverex.qmlm.modelimf.BuyingImpl;
import com.torverex.qmlm.modelimf.GetImgUpLoadTokenImpl;
import com.torverex.qmlm.response.UpLoadTokenResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.DimenUtils;
import com.torverex.qmlm.utils.FileUtils;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyTextWatch;
import com.torverex.qmlm.utils.PopUtils;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.MyEditText;
import com.torverex.qmlm.widget.ShowWaitingViewBg;
import com.torverex.qmlm.widget.wheel.SlideDateTimeListener;
import com.torverex.qmlm.widget.wheel.SlideDateTimePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implements OnClickListener only to handle the add-row image; the other buttons call public
 * methods that take a View.
 */
public class PublishBuyingActivity extends BaseActivity implements OnClickListener {

	private Context mContext;
	private ImageView img_add;
	private LinearLayout group_buying_detail;
	
	private MyEditText et_buying_name;
	private MyEditText et_goods_name;
	private MyEditText et_goods_des;
	
	private CheckBox cb_isaddres;
	private AddGoodsAdapter adapter;
	
	private GoodsAdapter goodsAdapter;
	
	private ImageView img_buying_logo;
	private TextView txt_starttime;
	private TextView txt_stoptime;
	/**
	 * Seeds initGroup with blank rows; edits in the rows are never written back here, and the
	 * values are read from the views at publish time instead.
	 */
	private List<SkuEntity> mGoodsList;
	
	private GetImgUpLoadTokenImpl getImgTokenimpl;
	private String upLoadKey;
	private String name;
	private String goodsName;
	private String des;
	/**
	 * Start and stop times in seconds since the epoch; 0 means the user has not picked one.
	 */
	private long sTime;
	private long eTime;
	/**
	 * Sent as need_express_info: "0" when the checkbox is checked, "1" when it is not.
	 */
	private String isAddress;
	private String id;
	/**
	 * Encoded logo; null or empty means no logo was chosen, so publishing skips the upload.
	 */
	private byte[] imgbytes;
	/**
	 * Set only after a successful upload; submit falls back to a default banner while it is empty.
	 */
	private String logUrl;
	private View rootView;
	private final String TAG="PublishBuyingActivity";
	private ShowWaitingViewBg showWaitingView=new ShowWaitingViewBg();
	/**
	 * Message 1 opens the camera and 2 opens the gallery; this handler is passed to the logo popup
	 * in onselectBuyingLogo.
	 */
	private Handler mHander =new Handler(){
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
	private LinearLayout ll_sl_rootview;
	private RelativeLayout rl_isaddress;
	private MyTextWatch textWatch1;

	private String org_code;

	private String sku_info;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture file path so that a camera result arriving after recreation can
		// still find the photo to crop.
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		rootView=LayoutInflater.from(this).inflate(R.layout.activity_publish_buying, null);
	    setContentView(rootView);
		mContext=this;
		initView();
		initData();
		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}
	private void setListener() {
		img_add.setOnClickListener(this);
		//团购名称的字数限制
		textWatch1=new MyTextWatch(this, et_buying_name, "团购名称不能超过30个汉字或60字符", 60);
		et_buying_name.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(arg1){
					// Clearing before adding keeps repeated focus gains from stacking the same
					// watcher several times.
					et_buying_name.clearTextChangedListeners();
					et_buying_name.addTextChangedListener(textWatch1);
				}
			}
		});
	}
	
	private void initView() {
		ll_sl_rootview=(LinearLayout) findViewById(R.id.ll_sl_rootview);
		et_buying_name=(MyEditText) findViewById(R.id.et_buying_name);
		et_goods_name=(MyEditText) findViewById(R.id.et_goods_name);
		et_goods_des=(MyEditText) findViewById(R.id.et_goods_des);
		img_buying_logo=(ImageView) findViewById(R.id.img_buying_logo);
		txt_starttime=(TextView) findViewById(R.id.txt_starttime);
		txt_stoptime=(TextView) findViewById(R.id.txt_stoptime);
		cb_isaddres=(CheckBox) findViewById(R.id.cb_isaddres);
		group_buying_detail=(LinearLayout) findViewById(R.id.group_buying_detail);
		img_add=(ImageView) findViewById(R.id.img_add);
	}
	
	private void initData() {
		// The root takes focus so that no EditText grabs it, and the keyboard, when the screen
		// opens.
		ll_sl_rootview.setFocusable(true);  
		ll_sl_rootview.setFocusableInTouchMode(true);  
		ll_sl_rootview.requestFocus();  
		 
		id=getIntent().getStringExtra("id");
		
		mGoodsList=new ArrayList<SkuEntity>();
		// Runs exactly once, giving the form a single blank SKU row.
		for (int i = 0; i < 1; i++) {
			SkuEntity sku_info=new SkuEntity();
			sku_info.setSku_name("");
			sku_info.setSku_num("");
			sku_info.setSku_price("");
			mGoodsList.add(sku_info);
		}
		initGroup();
	}
	
	private void initGroup() {
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, DimenUtils.dp2px(10), 0, 0);
		for (int i = 0; i < mGoodsList.size(); i++) {
			//得到View对象
			final View view=LayoutInflater.from(this).inflate(R.layout.item_goods_detail, null);
			EditText et_goods_name=(EditText) view.findViewById(R.id.et_goods_name);
			EditText et_goods_price=(EditText) view.findViewById(R.id.et_goods_price);
			EditText et_goods_num=(EditText) view.findViewById(R.id.et_goods_num);
			ImageView img_del=(ImageView) view.findViewById(R.id.img_del);
			//数据处理
			SkuEntity bean=mGoodsList.get(i);
			et_goods_name.setText(bean.getSku_name());
			et_goods_price.setText(bean.getSku_price());
			et_goods_num.setText(bean.getSku_num());
			//设置布局
			view.setLayoutParams(layoutParams);
			group_buying_detail.addView(view);
			//监听器
			img_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes only this row's view; mGoodsList keeps its entry, which does not
					// matter since publishing reads the views.
					group_buying_detail.removeView(view);
				}
			});
		}
	}
	
	/**
	 * Appends one empty SKU row with its own delete button, built the same way as the rows in
	 * initGroup.
	 */
	private void addView() {
		//得到View对象
		final View view=LayoutInflater.from(this).inflate(R.layout.item_goods_detail, null);
		EditText etGoodsName=(EditText) view.findViewById(R.id.et_goods_name);
		EditText etGoodsPrice=(EditText) view.findViewById(R.id.et_goods_price);
		EditText etGoodsNum=(EditText) view.findViewById(R.id.et_goods_num);
		ImageView img_del=(ImageView) view.findViewById(R.id.img_del);
		//监听器
		img_del.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				group_buying_detail.removeView(view);
			}
		});
		//设置布局
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, DimenUtils.dp2px(10), 0, 0);
		view.setLayoutParams(layoutParams);
		
		group_buying_detail.addView(view);
	}
	
	 /** 
     * 遍历LinearLayout,取出EditText的内容
     * @param viewgroup 
     */  
    List<String> arrGoodsMessage=new ArrayList<String>();
    /**
     * Set to false by doView when any EditText under the SKU container is empty; onPublishBuying
     * resets it to true after reporting the error.
     */
    private boolean isComplete=true;
	/**
	 * Depth-first walk in layout order, so each row yields its name, price and quantity fields in
	 * that order, which getSku_info relies on.
	 */
	public void traversalView(ViewGroup viewgroup) {  
       //取出ViewGroup的容器内组件总数  
        int count = viewgroup.getChildCount();  
        //逐个取出组件并判断  
        for (int i = 0; i < count; i++) {  
            View view = viewgroup.getChildAt(i);  
            if (view instanceof ViewGroup) {           
                traversalView((ViewGroup) view);  
            }  
            else {  
            	doView(view);
            }  
        }  
    }  

	private void doView(View view) {
	    if (view instanceof EditText) {  
            EditText et_context = (EditText) view;  
            String str_context = et_context.getText().toString();
            // Empty fields are skipped, so the list forms whole triplets only when isComplete
            // stays true.
            if(TextUtils.isEmpty(str_context)){
            	isComplete=false;
            }else{
            	arrGoodsMessage.add(str_context);
            }
        }
	}
    
	
	@Override
	public void onBack(View v){
		finish();
	}
	
	   /**
     * 选择团购时间
     * @param v
     */
    public void onselectBuyingTime(final View v){
    	new SlideDateTimePicker.Builder(getSupportFragmentManager())
    	.setListener(new SlideDateTimeListener() {

			@Override
			public void onDateAndTimeSet(String[] arg0) {
					
			}
			
			@Override
			public void onDateTimeSet(Date arg0) {
				if(v.getId()==R.id.rl_starttime){
					// Date.getTime is in milliseconds; dividing by 1000 gives the seconds the
					// server map expects.
					sTime=arg0.getTime()/1000;
				}else if(v.getId()==R.id.rl_stoptime){
					eTime=arg0.getTime()/1000;
				}
			}

			@Override
			@SuppressLint("NewApi")
			public void onDateTimeSets(String arg1) {
				// Receives the picked time as display text and shows it in place of the
				// placeholder background.
				if(v.getId()==R.id.rl_starttime){
					txt_starttime.setText(arg1);
					txt_starttime.setBackground(null);
				}else if(v.getId()==R.id.rl_stoptime){
					txt_stoptime.setText(arg1);
					txt_stoptime.setBackground(null);
				}
				
			}
		}).setInitialDate(new Date()).setType(1).build().show();
    }
   
    public void isSelectAddress(View v){
    	// Lets a tap on the whole address row toggle the checkbox.
    	cb_isaddres.performClick();
    }

    /**
     * 选择logo
     * @param v
     */
	public void onselectBuyingLogo(View v){
		//先隐藏软键盘
		CommonMethods.showAndDideSoftInput(this);
		//显示pop
		PopUtils popUtil=new PopUtils(this, this, rootView,mHander);
		popUtil.show();
	}
	 File tempFile;
	 /**
	  * 拍照
	  */
	 private void photo() {
		 // Capture target lives under external storage; the camera writes the full photo to
		 // tempFile via EXTRA_OUTPUT.
		 File photoFile = new File(Environment.getExternalStorageDirectory() + "/qiumis/qmlm/");
	     tempFile = FileUtils.getTempFile(photoFile);
	     // 调用照相机
		 Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 Uri mUri = Uri.fromFile(tempFile);
		 openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		 // Request 101 is handled in onActivityResult, which sends the captured file to the crop
		 // screen.
		 startActivityForResult(openCameraIntent,101);
	 }
	 /**
	  * 选择图片
	  */
	private void selectePic(){
		File photoFile = new File(Environment.getExternalStorageDirectory() + "/qiumis/qmlm/");
		// tempFile is reset here too, but the gallery result is read from the returned Uri, not
		// from this file.
		tempFile = FileUtils.getTempFile(photoFile);
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,    
		        "image/*");    
		startActivityForResult(intent,100);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 100:
				if(data!=null){
					setImgOnView(data);
				}
				break;
			case 101:
				// The camera result carries no data when EXTRA_OUTPUT is set, so the photo is
				// taken from tempFile and cropped to 400 px.
				if(tempFile!=null){
					//启动系统裁剪
					startPhotoZoom2(Uri.fromFile(tempFile), 400);
				}
			    break;
			// Crop result 3: the cropped image was written back into tempFile, so it is decoded
			// from there.
			case 3:
				Bitmap bmp = BitmapFactory.decodeFile(tempFile.getPath());
				imgbytes=ImageUtils.bmpToByteArray(bmp, false);
				img_buying_logo.setImageBitmap(bmp);
				break;				
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Crops to a square, because aspect is 1:1 and the output is size by size, for example 400x400
	 * PNG. With return-data false the image arrives only through the file named in EXTRA_OUTPUT.
	 */
	private void startPhotoZoom2(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX, outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);        
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 3);
	}
	private void setImgOnView(Intent data) {
		if(data!=null){
			Uri uri = data.getData();
			if(uri!=null){
				// Decodes a downsampled bitmap bounded by about 800x800 to keep the upload bytes
				// small.
				Bitmap decodeSampledBitmapFromUri = ImageUtils.decodeSampledBitmapFromUri(this, uri,800,800);
				if(decodeSampledBitmapFromUri!=null){
					imgbytes=ImageUtils.bmpToByteArray(decodeSampledBitmapFromUri, false);
					img_buying_logo.setImageBitmap(decodeSampledBitmapFromUri);
					LogMgr.d("image:"+decodeSampledBitmapFromUri.getByteCount());
				}else{
					ToastMgr.showShort(this, "图片选择失败，请重新选择");
				}
			}
		}
	}
	

	/**
	 * 发布团购
	 * @param v
	 */
	public void onPublishBuying(View v){
		
		if(!MyApplication.getInstance().isLogin()){
			GetAuthToken.getAuth(this);
		}else{
			name = et_buying_name.getText().toString().trim();
			goodsName = et_goods_name.getText().toString().trim();
			des = et_goods_des.getText().toString().trim();
			if(TextUtils.isEmpty(name)){
				ToastMgr.showShort(this, "请填写团购名称");
				return;
			}
			if(TextUtils.isEmpty(goodsName)){
				ToastMgr.showShort(this, "请填写商品名称");
				return;
			}
			if(TextUtils.isEmpty(des)){
				ToastMgr.showShort(this, "请填写详细描述");
				return;
			}
			// Order is only checked when both times were picked; a missing one is filled or
			// omitted in submit.
			if(eTime>0 && sTime>0 && sTime>eTime){
				ToastMgr.showShort(this, "开售时间不能晚于停售时间");
				return;
			}
			isAddress = cb_isaddres.isChecked()?"0":"1";
			
			// Must run before the isComplete check, since the traversal inside it is what sets the
			// flag.
			sku_info=getSku_info();
			if(!isComplete){
				isComplete=true;
				ToastMgr.showShort(this, "请填写商品信息");
				return;
			}
 			// The waiting view is shown before both paths; each callback below is responsible for
 			// hiding it.
 			showWaitingView.showRefreshingView("上传图片", this);
			if(imgbytes==null || imgbytes.length==0){
				submit();
			}else{
			    // Chain: token request, then upload, then submit; any later step runs only from
			    // the previous step's callback.
			    getImgUpLoadToken();
			}
		}
	}
	
	private void getImgUpLoadToken() {
		getImgTokenimpl=new GetImgUpLoadTokenImpl(BaseParams.instance.getParamsWithOutData());
		getImgTokenimpl.getImgUploadToken(new OnLoadDataFinished<UpLoadTokenResponse>() {
			@Override
			public void onSucces(UpLoadTokenResponse t) {
				LogMgr.d(TAG, "1");
				upLoadToQiNiu(t.getData().getUpToken());
			}
			@Override
			public void onError(String e) {
				LogMgr.d(TAG, "2");
				showWaitingView.hideRefreshingView();
				ToastMgr.showShort(PublishBuyingActivity.this, "图片上传失败，请重试");
			}
		});
	}

	private void upLoadToQiNiu(String token) {
		// With no token the upload and the publish both stop here; only the waiting view is
		// hidden.
		if(TextUtils.isEmpty(token)){
			showWaitingView.hideRefreshingView();
		}else{
			// Random UUID key, so repeated uploads never overwrite each other's object.
			upLoadKey = UUID.randomUUID() + ".jpg";
			getImgTokenimpl.upImpToQiniu(imgbytes,upLoadKey,token,new OnLoadDataFinished<Integer>() {
				@Override
				public void onSucces(Integer t) {
					LogMgr.d(TAG, "3");
					// Public image address is built from the fixed host plus the key just
					// uploaded.
					logUrl = "http://"+"images.example/"+upLoadKey;
					showWaitingView.hideRefreshingView();
					submit();
				}
				@Override
				public void onError(String e) {
					LogMgr.d(TAG, "4");
					showWaitingView.hideRefreshingView();
					submit();
				}
			});
		}
	}

	
	private void submit(){
		if(TextUtils.isEmpty(logUrl)){
			// Default banner used whenever no logo URL was set.
			logUrl="http://images.example/activityDefaultImage.png";
		}
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("group_buy_name", name);
		map.put("group_buy_banner", logUrl);
		map.put("product_name", goodsName);
		map.put("org_code", id);
		map.put("sku_info",sku_info);
		if(sTime >0){
			map.put("start_time",String.valueOf(sTime));
		}else{
			// Missing start time defaults to now in seconds; close_time below is left out entirely
			// when unset.
			map.put("start_time",String.valueOf(System.currentTimeMillis()/1000L));
		}
		if(eTime>0){
			map.put("close_time",String.valueOf(eTime));
		}
		map.put("need_express_info", isAddress);
		map.put("group_buy_desc", des);
		BuyingImpl buy=new BuyingImpl();
		buy.publicshBuying(map, new OnLoadDataFinished<String>() {
			@Override
			public void onSucces(String t) {
				ToastMgr.showShort(PublishBuyingActivity.this, "发布成功");
				finish();
			}
			@Override
			public void onError(String e) {
				showWaitingView.hideRefreshingView();
				ToastMgr.showShort(PublishBuyingActivity.this, "发布失败");
			}
		});
	}

	/**
	 * 返回商品
	 * @return
	 */
	private String getSku_info() {
		// Turns the flat field list into one JSON object per row. For example, rows (Tea, 5, 10)
		// and (Cup, 2, 3) give six strings. For i=0 the inner loop reads indexes 0..2, j becomes
		// 2, and (2+1)%3==0 breaks. For i=1 it reads 3..5 and breaks at j=5. The result is two
		// objects with sku_name, sku_price and sku_num.
		List<SkuInfo> skuInfo = null;
		arrGoodsMessage.clear();
		traversalView(group_buying_detail);
		skuInfo=new ArrayList<SkuInfo>();
		// Integer division gives the row count; a trailing partial triplet is dropped, though the
		// isComplete check already rejects that case.
		for(int i=0;i<arrGoodsMessage.size()/3;i++){
			SkuInfo entity=new SkuInfo(); 
			for(int j=i*3;j<arrGoodsMessage.size();j++){
				entity.setSku_name(arrGoodsMessage.get(j));
				entity.setSku_price(arrGoodsMessage.get(j+1));
				entity.setSku_num(arrGoodsMessage.get(j+2));
				j=j+2;
				if((j+1)%3==0){
					break;
				}
			}
			skuInfo.add(entity);
			
		}
		Log.e("PublishBuyingActivity", "重新封装之后的数据:goodsArray=="+skuInfo.toString());
		//执行转换
		JSONArray arr=new JSONArray();
		// Copies each SkuInfo into a fastjson object so the result is a JSON array string sent as
		// sku_info.
		for (int i = 0; i < skuInfo.size(); i++) {
			JSONObject jsonobj=new JSONObject();
			SkuInfo entity = skuInfo.get(i);
			jsonobj.put("sku_name", entity.getSku_name());
			jsonobj.put("sku_price", entity.getSku_price());
			jsonobj.put("sku_num", entity.getSku_num());
			arr.add(jsonobj);
		}
		return arr.toString();
	}

	@Override
	public void onClick(View v) {
		// Only the add-row image is routed here; the other clicks use their own public handler
		// methods.
		switch (v.getId()) {
		case R.id.img_add:
			addView();
			break;

		default:
			break;
		}
	}
	
	

	
}
