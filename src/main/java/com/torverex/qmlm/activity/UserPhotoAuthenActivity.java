/*
 * Lets the user view and replace their verification photo. On start it fetches the current photo
 * URL and shows it in iv_user_photo. Tapping the photo opens popUtil, which gets mHander, and
 * mHander starts the camera on what 1 and the gallery on what 2. onActivityResult decodes the
 * chosen image on a worker thread and posts it back to mHander, which shows it and stores it in
 * imgbytes for submit. tempFile holds the camera's output path and is kept in the saved state so a
 * camera result can still be read after the activity is recreated.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.StudentIdentifyEntity;
import com.torverex.qmlm.model.StudentIdentifyResponse;
import com.torverex.qmlm.modelimf.DuesImpl;
import com.torverex.qmlm.modelimf.GetImgUpLoadTokenImpl;
import com.torverex.qmlm.response.UpLoadTokenResponse;
import com.torverex.qmlm.utils.DimenUtils;
import com.torverex.qmlm.utils.FileUtils;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.PopUtils;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.ShowWaitingViewBg;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * 用户认证 上传照片认证
 *
 */
public class UserPhotoAuthenActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title_back, tv_title_name,tv_reconfirm;
	private Context mContext;
	/**
	 * Overlay shown while the submit chain runs; each end of the chain hides it.
	 */
	private ShowWaitingViewBg showWaitingView = new ShowWaitingViewBg();
	private DisplayImageOptions option = ImageOptionsUtil.getOption(6);

	private Button btn_submit;
	private ImageView iv_user_photo; // 用户照片
	private PopUtils popUtil; // 选择照片弹出窗
	/**
	 * Stays null until a picked or taken photo has been decoded; the submit button refuses to
	 * proceed while it is null.
	 */
	private byte[] imgbytes; // 图片流文件
	private File tempFile; // 拍照临时文件

	private GetImgUpLoadTokenImpl getImgTokenimpl;
	/**
	 * Set in upLoadToQiNiu just before the upload and read by submit to build the photo URL, so
	 * submit must only run after a successful upload.
	 */
	private String upLoadKey; // 上传文件名
	private View rootView;
	
	private DuesImpl duesImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_photo_authen_activity);
		// A second, unattached inflation of the same layout, used only as the view passed to
		// PopUtils.
		rootView = LayoutInflater.from(this).inflate(R.layout.user_photo_authen_activity, null);
		mContext = this;
		// Restores the camera output path so the 101 result case can still read the photo after
		// the activity was recreated.
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		initUI();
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
		tv_title_back.setOnClickListener(this);
		iv_user_photo.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	private void initData() {
		tv_title_name.setText("完善真实照片");
		getImgTokenimpl = new GetImgUpLoadTokenImpl(
				BaseParams.instance.getParamsWithOutData());
		// Passing mHander lets the popup's choices reach the what 1 and what 2 cases.
		popUtil = new PopUtils(this, this, rootView, mHander);
		
		HashMap<String, String> map = BaseParams.instance.getParams();
		// duesImpl was created in initUI, which onCreate calls before this method.
		duesImpl.userPicIdentify(map, new OnLoadDataFinished<StudentIdentifyResponse>() {
			
			@Override
			public void onSucces(StudentIdentifyResponse t) {
				// The photo URL from this response is shown as the current photo; a failure is
				// only logged.
				StudentIdentifyEntity entity = t.getData();
				fillData(entity);
			}
			
			@Override
			public void onError(String e) {
				Log.e("dev", "e="+e);
			}
		});
		
	}

	protected void fillData(StudentIdentifyEntity entity) {  // 填充数据得到的认证信息
		String user_pic_img_url = entity.getUser_pic_img_url();

		ImageLoader.getInstance().displayImage(user_pic_img_url, iv_user_photo,
				option); // 显示图片
	}

	private void initUI() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);  // 标题
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);  // 返回
		iv_user_photo = (ImageView) findViewById(R.id.iv_user_photo); // 用户照片
		btn_submit = (Button) findViewById(R.id.btn_submit);  // 提交
		
		// Created here because initData uses it right after initUI returns.
		duesImpl = new DuesImpl();
	}

	/**
	 * 选择照片方法 本地图库
	 */
	private void selectePic() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
		photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Request code 100 is matched by the gallery case in onActivityResult.
		startActivityForResult(photoPickerIntent, 100);
	}

	/**
	 * 拍照方法
	 */
	private void photo() {
		File photoFile = new File(Environment.getExternalStorageDirectory()
				+ "/qiumis/qmlm/");
		// tempFile is set before the camera starts; EXTRA_OUTPUT makes the camera write there, and
		// the 101 result case decodes from the same file.
		tempFile = FileUtils.getTempFile(photoFile);
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mUri = Uri.fromFile(tempFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		startActivityForResult(openCameraIntent, 101);
	}

	/**
	 * 获取到本地选择或拍摄的照片
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, but super is still called for every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				if (data != null) {
					// Decoding runs off the main thread, and the result goes back through mHander
					// because views may only be touched on the main thread.
					new Thread(new Runnable() {
						public void run() {
							// The image is sampled toward a 250 by 190 dp target, converted to
							// pixels for this screen.
							Bitmap bitmap = ImageUtils
									.decodeSampledBitmapFromUri(
											UserPhotoAuthenActivity.this,
											data.getData(),
											DimenUtils.dp2px(250),
											DimenUtils.dp2px(190));
							Message message = Message.obtain();
							try {
								String imageUri = ImageUtils
										.getRealPathFromURI(mContext,
												data.getData());
								// The degree read from the file path is passed to
								// rotateBitmapByDegree so the shown bitmap is turned by that
								// amount.
								int d = ImageUtils
										.readPictureDegree(imageUri);
								Log.e("dev", "本地选取图片路径："+imageUri);
								Bitmap rotaingBitmap = ImageUtils
										.rotateBitmapByDegree(bitmap, d);
								message.what = WHAT_DECODE_SUCCESS;
								message.obj = rotaingBitmap;
								mHander.sendMessage(message);
							} catch (NullPointerException e) {
								message.what = WHAT_DECODE_FAIL;
								message.obj = data;
								mHander.sendMessage(message);
							}
						}
					}).start();
				}
				break;

			case 101:
				// The camera case ignores data, since the photo is read back from tempFile.
				new Thread(new Runnable() {
					public void run() {
						Bitmap bitmap = ImageUtils
								.decodeSampledBitmapFromUri(
										UserPhotoAuthenActivity.this,
										Uri.fromFile(tempFile),
										DimenUtils.dp2px(250),
										DimenUtils.dp2px(190));
						int d = ImageUtils.readPictureDegree(tempFile
								.toString());
						Log.e("dev", "本地选取图片路径："+tempFile.toString());
						Bitmap rotaingBitmap = ImageUtils
								.rotateBitmapByDegree(bitmap, d);
						Message message = Message.obtain();
						message.what = WHAT_DECODE_SUCCESS;
						message.obj = rotaingBitmap;
						mHander.sendMessage(message);
					}
				}).start();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 选择本地图片设置照片
	 * 
	 * @param data
	 */
	private void setImgOnView(Intent data) {
		// Fallback for a failed gallery decode: a null Intent or Uri does nothing, and a null
		// bitmap shows a toast so the user can choose again.
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				Bitmap image = ImageUtils.decodeSampledBitmapFromUri(this, uri,
						DimenUtils.dp2px(190), DimenUtils.dp2px(190)); // 190*190
				if (image != null) {
					imgbytes = ImageUtils.bmpToByteArray(image, false);
					iv_user_photo.setImageBitmap(image);
					LogMgr.d("image:" + image.getByteCount());
				} else {
					ToastMgr.showShort(this, "图片选择失败，请重新选择");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.btn_submit:
			// Nothing is uploaded until a photo has been decoded into imgbytes.
			if(imgbytes == null){ // 提示用户选择认证照片
				ToastMgr.showShort(this, "请选择您要上传的照片");
				return ; 
			}else{
				getImgUpLoadToken();
			}
			break;
			
		case R.id.iv_user_photo:
			popUtil.show();  // 选择认证照片
			break;

		default:
			break;
		}

	};
	
	// 获取上传七牛的token
	private void getImgUpLoadToken(){
		// Submitting has three steps: fetch a token, upload imgbytes under a new key, then report
		// that key's URL. Token and upload failures hide the waiting view without an error
		// message; a failed report shows one.
		showWaitingView.showRefreshingView("正在提交上传...", this);
		getImgTokenimpl.getImgUploadToken(new OnLoadDataFinished<UpLoadTokenResponse>() {
			
			@Override
			public void onSucces(UpLoadTokenResponse t) {
				upLoadToQiNiu(t.getData().getUpToken());
			}
			
			@Override
			public void onError(String e) {
				showWaitingView.hideRefreshingView();
			}
		});
	}
	
	protected void upLoadToQiNiu(String upToken) {
		// An empty token ends the chain by hiding the overlay, with no message.
		if(TextUtils.isEmpty(upToken)){
			showWaitingView.hideRefreshingView();
		}else{
			// Each attempt gets a new random name such as a UUID followed by ".jpg", so a retry
			// never reuses an earlier key.
			upLoadKey = UUID.randomUUID() + ".jpg";
			getImgTokenimpl.upImpToQiniu(imgbytes, upLoadKey, upToken, new OnLoadDataFinished<Integer>() {
				
				@Override
				public void onSucces(Integer t) {
					// submit only starts the report request, so the overlay is hidden before the
					// report answers.
					submit();
					showWaitingView.hideRefreshingView();
				}
				
				@Override
				public void onError(String e) {
					showWaitingView.hideRefreshingView();
				}
			});
		}
	}

	protected void submit() {
		// The reported URL is a fixed prefix followed by the key the bytes were just uploaded
		// under.
		String url = "http://images.cdn.example/" + upLoadKey;
		Log.e("dev", "认证照片上传成功="+url);
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("user_pic_img_url", url);
		duesImpl.userPicIdentifyAction(map, new OnLoadDataFinished<String>() {
			
			@Override
			public void onSucces(String t) {
				ToastMgr.showLong(mContext, "用户认证提交成功");
				// The screen closes only when the report succeeds; on failure it stays open so the
				// user can submit again.
				finish();
			}
			
			@Override
			public void onError(String e) {
				ToastMgr.showShort(mContext, "用户认证提交失败，请重试");
			}
		});
	}
	

	/**
	 * 实现多重handler控制控制调用
	 */
	protected static final int WHAT_DECODE_SUCCESS = 3;
	/**
	 * The values 3 and 4 do not clash with 1 and 2, which select camera and gallery in the same
	 * switch.
	 */
	protected static final int WHAT_DECODE_FAIL = 4;

	private Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // 调用摄像头
				photo();
				break;
			case 2: // 选择本地图片
				selectePic();
				break;
			case WHAT_DECODE_SUCCESS:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					iv_user_photo.setImageBitmap(bitmap);
				}
				// imgbytes, the data submit uploads, is taken from the decoded bitmap that was
				// just shown.
				imgbytes = ImageUtils.bmpToByteArray(bitmap, false);
				break;
			case WHAT_DECODE_FAIL:
				Intent data = (Intent) msg.obj;
				setImgOnView(data);
				break;
			}
		};
	};
}
