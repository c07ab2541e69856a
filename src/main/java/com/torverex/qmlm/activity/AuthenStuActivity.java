/*
 * Shows the user's student-verification status and lets them submit a photo of their student card.
 * On start it fetches the status through duesImpl, and fillData shows or hides the re-verify link
 * and loads any stored card image. Tapping the image or the link opens a PopUtils popup that is
 * given mHander; that handler's codes 1 and 2 start the camera or the gallery. onActivityResult
 * decodes the picture on a background thread and posts it back to the handler, which fills
 * imgbytes. Submitting chains three calls: fetch an upload token, upload imgbytes under a random
 * key, then send the resulting URL to the backend.
 */
package com.torverex.qmlm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.ConfirmSuccessEvent;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**学生认证(get的值字段是identify_student)
 * - 0 未认证，可以提交学生证
 *   1 已认证
 *   2 认证中
 *   3 认证失败
 */
public class AuthenStuActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Codes for results posted by the decoding threads; they follow 1 and 2, which the handler
	 * already uses for the camera and gallery choices, so they must not collide with them.
	 */
	protected static final int WHAT_DECODE_SUCCESS = 3;
	protected static final int WHAT_DECODE_FAIL = 4;
	private ShowWaitingViewBg showWaitingView=new ShowWaitingViewBg();
	private DuesImpl duesImpl;
	private TextView tv_reconfirm;
	private ImageView iv_stu;
	private TextView tv_title_name, tv_title_back;
	private Button btn_submit;
	private Context mContext;
	/**
	 * Placeholder options reused by every displayImage call on the card image.
	 */
	private DisplayImageOptions option=ImageOptionsUtil.getOption(5);//默认图片
	/**
	 * Status string from the server ("0" to "3"); it stays null until studentIdentify succeeds,
	 * and onClick treats null like any status other than "0".
	 */
	private String identify_student;
	/**
	 * Bytes of the chosen picture; submit is refused while this is null, and a new pick replaces
	 * it.
	 */
	private byte[] imgbytes;
	private GetImgUpLoadTokenImpl getImgTokenimpl;
	/**
	 * Random file name set by upLoadToQiNiu and read later by submit to build the stored URL.
	 */
	private String upLoadKey;
	/**
	 * Passed to PopUtils in onClick as the popup's parent view.
	 */
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext=this;
		// Restores the camera target path, because request 101 reads tempFile and the activity may
		// be recreated while the camera app is open.
		if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		rootView=View.inflate(this, R.layout.activity_authen_student, null);
		setContentView(R.layout.activity_authen_student);
		// initUI must run first: it creates duesImpl and getImgTokenimpl, and initData uses them.
		initUI();
		initData();
		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only set once photo() has run, so nothing is saved before the camera is used.
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getPath());
		}
	}

	private void initUI() {
		duesImpl=new DuesImpl();
		getImgTokenimpl = new GetImgUpLoadTokenImpl(BaseParams.instance.getParamsWithOutData());
		tv_reconfirm=(TextView) findViewById(R.id.tv_reconfirm);
		iv_stu = (ImageView) findViewById(R.id.iv_stu);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void setListener() {
		iv_stu.setOnClickListener(this);
		tv_title_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_reconfirm.setOnClickListener(this);
	}

	private void initData() {
		tv_title_name.setText("在校学生认证");

		//获取相关数据
		HashMap<String, String> map = BaseParams.instance.getParams();
		// Asynchronous; on error the status is only logged, so identify_student stays null and the
		// re-verify link keeps its layout visibility.
		duesImpl.studentIdentify(map, new OnLoadDataFinished<StudentIdentifyResponse>() {

			@Override
			public void onSucces(StudentIdentifyResponse t) {
				StudentIdentifyEntity entity=t.getData();
				fillData(entity);
			}

			@Override
			public void onError(String e) {
				Log.e("yfus", "e="+e);
			}
		});

	}

	//根据返回的值，判断诗选择框进行相关操作
	protected void fillData(StudentIdentifyEntity entity) {
		identify_student = entity.getIdentify_student();
		String student_img_url = entity.getStudent_img_url();

		// Statuses 1, 2 and 3 all show the re-verify link and the stored image; "0" or any other
		// value hides the link and keeps the layout's default image.
		if("2".equals(identify_student)){//认证中
			tv_reconfirm.setVisibility(View.VISIBLE);
			tv_reconfirm.setOnClickListener(this);//点击事件不变
			//图片显示当前图片
			ImageLoader.getInstance().displayImage(student_img_url, iv_stu, option);
		}else if("1".equals(identify_student)){//已认证
			tv_reconfirm.setVisibility(View.VISIBLE);
			//显示认证图片
			ImageLoader.getInstance().displayImage(student_img_url, iv_stu, option);
		}else if("3".equals(identify_student)){//认证失败
			tv_reconfirm.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(student_img_url, iv_stu, option);
		}else{//0
			tv_reconfirm.setVisibility(View.GONE);
		}
	}

	private void selectePic() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Request code 100 is handled by the gallery branch of onActivityResult.
		startActivityForResult(intent, 100);
	}

	File tempFile;
	private MyHander mHander=new MyHander();
	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private class MyHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				photo();
				break;
			case 2:
				selectePic();
				break;
			// The decoded, rotated bitmap from a worker thread; its bytes become what submit
			// uploads.
			case WHAT_DECODE_SUCCESS:
				Bitmap bitmap = (Bitmap) msg.obj;
				if (bitmap != null) {
					iv_stu.setImageBitmap(bitmap);
				}
				imgbytes = ImageUtils.bmpToByteArray(bitmap,
						false);
				break;
			// Fallback when resolving the path threw: the handler decodes the gallery URI again on
			// the UI thread, without rotation.
			case WHAT_DECODE_FAIL:
				Intent data =  (Intent) msg.obj;
				setImgOnView(data);
				break;
			default:
				break;
			}
		}
	}

	private void photo() {
		File photoFile = new File(Environment.getExternalStorageDirectory()
				+ "/qiumis/qmlm/");
		// The camera writes the full-size photo to this file; its path is kept in tempFile for
		// request 101 and for saved state.
		tempFile = FileUtils.getTempFile(photoFile);
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mUri = Uri.fromFile(tempFile);
		// 指定照片保存路径(SD卡)
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		startActivityForResult(openCameraIntent,
				101);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		// Cancelled picks are ignored, so imgbytes keeps any earlier picture.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 3: {
				Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath());
				imgbytes = ImageUtils.bmpToByteArray(bitmap, false);
				iv_stu.setImageBitmap(bitmap);
				break;
			}
			case 100:
				if (data != null) {
					// Decoding runs off the main thread, sampled toward 250 by 190 dp converted to
					// pixels.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = ImageUtils.decodeSampledBitmapFromUri(AuthenStuActivity.this,
									data.getData(), DimenUtils.dp2px(250),
									DimenUtils.dp2px(190));
							Message message = Message.obtain();
							// If resolving the file path, reading its rotation or rotating throws
							// NullPointerException, the intent is posted back for the unrotated
							// fallback.
							try {
								String imageUri = ImageUtils.getRealPathFromURI(
										AuthenStuActivity.this, data.getData());
								int degree = ImageUtils.readPictureDegree(imageUri);
								Log.e("yufs", "本地选取图片路径："+imageUri);
								Bitmap rotaingBitmap = ImageUtils.rotateBitmapByDegree(
										bitmap, degree);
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
				// Decodes the photo the camera wrote to tempFile, reads its rotation from that
				// same file and rotates before posting.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Bitmap bitmap = ImageUtils.decodeSampledBitmapFromUri(AuthenStuActivity.this,
								Uri.fromFile(tempFile), DimenUtils.dp2px(250),
								DimenUtils.dp2px(190));
						int degree = ImageUtils.readPictureDegree(tempFile.toString());
						Log.e("yufs","本地选取图片路径："+tempFile.toString());
						Bitmap rotaingBitmap = ImageUtils.rotateBitmapByDegree(
								bitmap, degree);
						Message message = Message.obtain();
						message.what = WHAT_DECODE_SUCCESS;
						message.obj = rotaingBitmap;
						
						mHander.sendMessage(message);
					}
				}).start();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 设置图片
	 * 
	 * @param intent
	 */
	private void setImgOnView(Intent intent) {
		// A null intent or URI is ignored silently; only a failed decode shows a toast.
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				Bitmap image = ImageUtils.decodeSampledBitmapFromUri(this, uri,
						DimenUtils.dp2px(250), DimenUtils.dp2px(190));
				if (image != null) {
					imgbytes = ImageUtils.bmpToByteArray(image, false);
					iv_stu.setImageBitmap(image);
					LogMgr.d("image:" + image.getByteCount());
				} else {
					ToastMgr.showShort(this, "图片选择失败，请重新选择");
				}
			}
		}
	}

	/**上传时：
	 * 1.先请求图片上传到七牛的token
	 * 2.再用获取的token把图片上传到七牛服务端
	 * 3.然后提交图片地址
	 */
	private void getImgUpLoadToken() {
		// The waiting view is hidden on each failure path and after the upload succeeds.
		showWaitingView.showRefreshingView("正在提交上传...", this);
		getImgTokenimpl.getImgUploadToken(new OnLoadDataFinished<UpLoadTokenResponse>() {
			@Override
			public void onSucces(UpLoadTokenResponse t) {
				String upToken = t.getData().getUpToken();
				upLoadToQiNiu(upToken);
			}

			@Override
			public void onError(String e) {
				showWaitingView.hideRefreshingView();//隐藏等待框
			}
		});
	}

	protected void upLoadToQiNiu(String upToken) {
		// An empty token hides the waiting view without telling the user.
		if(TextUtils.isEmpty(upToken)){
			showWaitingView.hideRefreshingView();
		}else{
			// A random UUID gives each upload a distinct key, so repeated submissions do not reuse
			// a name.
			upLoadKey = UUID.randomUUID() + ".jpg";//图片文件名
			//以post的方式上传图片七牛
			getImgTokenimpl.upImpToQiniu(imgbytes, upLoadKey, upToken, new OnLoadDataFinished<Integer>() {
				@Override
				public void onSucces(Integer t) {
					// submit starts its own request; the waiting view is hidden right after
					// starting it, not when it finishes.
					submit();//发布信息
					showWaitingView.hideRefreshingView();
				}
				@Override
				public void onError(String e) {
					showWaitingView.hideRefreshingView();
				}
			});
		}
	}

	/**学生证上传到七牛后，
	 *  再把七牛url串提交到后台
	 */
	protected void submit() {
		// The stored URL is a fixed prefix followed by upLoadKey.
		String url = "http://uploads.example/" + upLoadKey;// 将七牛头+标志作为完整路径
		Log.e("yufs", "认证照片上传成功="+url);
		HashMap<String, String> map = BaseParams.instance.getParams();
		map.put("student_img_url", url);

		duesImpl.studentIdentifyAction(map, new OnLoadDataFinished<String>() {

			@Override
			public void onSucces(String t) {
				ToastMgr.showLong(mContext, "学生认证申请提交成功");
				//从学生认证页面返回，通知修改申请认证
				EventBus.getDefault().post(new ConfirmSuccessEvent(0));
				finish();
			}

			@Override
			public void onError(String e) {
				ToastMgr.showShort(mContext, "学生认证申请提交失败，请重试");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_back:
			finish();
			break;
		case R.id.btn_submit:
			// Example: status "0" with no picture gives the first toast; status "3" or null with
			// no picture gives the second; once a picture exists, the upload starts whatever the
			// status.
			if(imgbytes==null&&"0".equals(identify_student)){
				ToastMgr.showShort(this, "请选择您要上传的学生证");
			}else if(imgbytes==null&&!"0".equals(identify_student)){
				ToastMgr.showShort(this, "请选择您要重新上传的学生证");
			}else{//真正上传
				getImgUpLoadToken();
			}
			break;
		// Falls through so the image and the re-verify link open the same picker popup.
		case R.id.iv_stu://点击图片同样弹出选择框
		case R.id.tv_reconfirm:
			PopUtils popUtil = new PopUtils(this,this,rootView,mHander);
			popUtil.show();
			break;
		default:
			break;
		}
	}

}
