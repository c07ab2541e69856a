/*
 * Collects an event's name, logo, start, end and sign-up-close times, city, address, description
 * and fee type from a form, validates them, then publishes through a chain of asynchronous
 * callbacks: publishActivities, checkSubmitInfo, getImgUpLoadToken, upLoadToQiNiu, submit. The
 * logo comes from the camera or the gallery, chosen through a PopUtils popup that gets mHander.
 * Both paths share tempFile, which is handed to a crop intent; the crop result is decoded into
 * imgbytes and shown. Times are held as epoch seconds while their text fields show the picker's
 * formatted string. The fee screen answers on request 1, setting takeType and type.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.ActivitiesImpl;
import com.torverex.qmlm.modelimf.GetImgUpLoadTokenImpl;
import com.torverex.qmlm.response.UpLoadTokenResponse;
import com.torverex.qmlm.utils.FileUtils;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageCropUtils;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyTextWatch;
import com.torverex.qmlm.utils.PopUtils;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.wheel.ChangeAddressDialog;
import com.torverex.qmlm.widget.wheel.ChangeBirthDialog;
import com.torverex.qmlm.widget.wheel.SlideDateTimeListener;
import com.torverex.qmlm.widget.wheel.SlideDateTimePicker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class EditActivitiesActivity extends BaseActivity {
    /**
     * Tag for LogMgr debug output from the validation and upload steps.
     */
    private final String TAG = "PublishActivities";

    private View rootView;
    private EditText et_addre_detail, et_name, et_activity_des;
    private TextView txt_addre, txt_time_s, txt_time_e, txt_time_c, txt_activity_cast,
            txt_sign_set;
    private ImageView img_logo;
    private GetImgUpLoadTokenImpl getImgTokenimpl;
    /**
     * Cropped logo bytes; null until a crop result arrives, and checkSubmitInfo will not go on
     * while null or empty.
     */
    private byte[] imgbytes;
    /**
     * Object key made fresh for each upload in upLoadToQiNiu and read again by submit to build the
     * banner URL.
     */
    private String upLoadKey;
    /**
     * Taken from the "id" extra, sent as org_code and passed back to the list screen; stays null
     * if the extra is absent.
     */
    private String orgId;

    private RelativeLayout rl_des;
    /**
     * Empty strings mean "not chosen yet"; validation tests them with TextUtils.isEmpty.
     */
    private String takeType = "", provinceName = "", cityName = "";
    private String addres, activitiesName, des;

    /**
     * Epoch seconds, where 0 means unset; only cTime may stay 0 at submit.
     */
    private long sTime, eTime, cTime;

    /**
     * type is sent to SelectePriceActivity and becomes "0" when the returned code is "0",
     * otherwise "1".
     */
    private String take, type = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tempFile is restored before anything else so a camera or crop result delivered after the
        // activity is recreated can still read its output file.
        if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
            tempFile = new File(savedInstanceState.getString("tempFile"));
        }
        setContentView(R.layout.activity_edit_activities);
        // rootView is used only as the view handed to PopUtils in onselectLogo.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_publish_activities, null);
        setContentView(R.layout.activity_publish_activities);

        new ImageCropUtils(this);

        initIntent();

        initView();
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
        MobclickAgent.onPageStart("活动修改");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("活动修改");
        MobclickAgent.onPause(this);
    }


    /**
     * 该页面传递过来的数据
     */
    private void initIntent() {
        if (getIntent().hasExtra("id")) {
            orgId = getIntent().getStringExtra("id");
        }
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_activities_name);
        img_logo = (ImageView) findViewById(R.id.img_creat_logo);
        txt_time_s = (TextView) findViewById(R.id.txt_time_s);
        txt_time_e = (TextView) findViewById(R.id.txt_time_e);
        txt_time_c = (TextView) findViewById(R.id.txt_time_c);
        et_activity_des = (EditText) findViewById(R.id.et_activity_des);
        txt_activity_cast = (TextView) findViewById(R.id.txt_activity_cast);
        txt_sign_set = (TextView) findViewById(R.id.txt_sign_set);
        txt_addre = (TextView) findViewById(R.id.txt_addre);
        et_addre_detail = (EditText) findViewById(R.id.et_addre_detail);

        // MyTextWatch gets the field, the warning text and the limit 15.
        et_name.addTextChangedListener(new MyTextWatch(this, et_name, "活动名称不能超过15个汉字或30字符", 15));

        rl_des = (RelativeLayout) findViewById(R.id.rl_des);
        // Tapping the description row forwards a click to the description field.
        rl_des.setOnClickListener(setFocus());
    }

    private View.OnClickListener setFocus() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_activity_des.performClick();
            }
        };
    }


    /**
     * 发布活动
     *
     * @param v
     */
    public void publishActivities(View v) {
        // When not logged in, only GetAuthToken.getAuth runs; this call does not go on to
        // validation or upload.
        if (!MyApplication.getInstance().isLogin()) {
            GetAuthToken.getAuth(this);
        } else {
            checkSubmitInfo();
        }
    }

    /**
     * 检测信息是否合理
     */
    private void checkSubmitInfo() {
        activitiesName = et_name.getText().toString().trim();
        addres = et_addre_detail.getText().toString().trim();
        des = et_activity_des.getText().toString().trim();
        if (TextUtils.isEmpty(activitiesName)) {
            ToastMgr.showShort(this, "请填写活动名称");
        } else if (imgbytes == null || imgbytes.length == 0) {
            ToastMgr.showShort(this, "请选择活动Logo");
        } else {
            // Seconds, to match sTime, eTime and cTime; e.g. 1,700,000,000,123 ms becomes
            // 1,700,000,000.
            long currentTime = System.currentTimeMillis() / 1000;
            // Checks run in this order and the first failure shows a toast and stops; each time
            // needs both its text and its seconds value set.
            if (TextUtils.isEmpty(txt_time_s.getText().toString().trim()) || sTime == 0) {
                ToastMgr.showShort(this, "请选择活动开始时间");
            } else if (TextUtils.isEmpty(txt_time_e.getText().toString().trim()) || eTime == 0) {
                ToastMgr.showShort(this, "请选择活动结束时间");
            } else if (TextUtils.isEmpty(provinceName) || TextUtils.isEmpty(cityName)) {
                ToastMgr.showShort(this, "请填写活动地址");
            } else if (TextUtils.isEmpty(addres)) {
                ToastMgr.showShort(this, "请填写活动详细地址");
            } else if (TextUtils.isEmpty(des)) {
                ToastMgr.showShort(this, "请填写活动介绍");
            } else if (TextUtils.isEmpty(takeType)) {
                ToastMgr.showShort(this, "请选择活动费用");
            } else if (sTime < currentTime) {
                ToastMgr.showShort(this, "活动开始时间需要大于当前时间");
            } else if (sTime > eTime) {
                ToastMgr.showShort(this, "结束时间必须大于开始时间");
            } else {
                // The close time is optional: it is checked only when both its text and cTime are
                // set, and it is compared with the current time but not with the start or end.
                if(!TextUtils.isEmpty(txt_time_c.getText().toString()) && cTime !=0) {
                    LogMgr.d(TAG, "cTime:" +cTime+ "currentTime:" + System.currentTimeMillis());
                    if(cTime<currentTime) {
                        ToastMgr.showShort(this, "报名截止时间需要大于当前时间哦");
                        return;
                    }
                }
                // Only when every check passes does the token, upload, submit chain begin.
                getImgUpLoadToken();
            }
        }

    }

    /**
     * 获取token
     */
    private void getImgUpLoadToken() {
        // Kept in a field because upLoadToQiNiu calls the same instance for the upload.
        getImgTokenimpl = new GetImgUpLoadTokenImpl(BaseParams.instance.getParamsWithOutData());
        getImgTokenimpl.getImgUploadToken(new OnLoadDataFinished<UpLoadTokenResponse>() {
            @Override
            public void onSucces(UpLoadTokenResponse t) {
                // The token goes straight to the upload; onError is empty, so on failure the chain
                // ends here.
                upLoadToQiNiu(t.getData().getUpToken());
            }

            @Override
            public void onError(String e) {

            }
        });

    }


    /**
     * 上传图片到七牛
     */
    private void upLoadToQiNiu(String token) {
        // With an empty token neither the upload nor submit runs.
        if (!TextUtils.isEmpty(token)) {
            // A random UUID plus ".jpg", new on each call, so each publish attempt uploads under a
            // new key.
            upLoadKey = UUID.randomUUID() + ".jpg";
            getImgTokenimpl.upImpToQiniu(imgbytes, upLoadKey, token, new OnLoadDataFinished<Integer>() {
                @Override
                public void onSucces(Integer t) {
                    LogMgr.d(TAG, "提交前一步" + t);
                    // submit runs only after the upload succeeds, so the banner URL names an
                    // uploaded object.
                    submit();
                }

                @Override
                public void onError(String e) {

                }
            });
        }
    }


    /**
     * 提交发布
     */
    private void submit() {
        // Starts from BaseParams' common parameters, then adds the form fields.
        HashMap<String, String> params = BaseParams.instance.getParams();
        params.put("activity_name", activitiesName);
        params.put("activity_banner", "http://cdn.example/" + upLoadKey);
        params.put("activity_start_time", String.valueOf(sTime));
        params.put("activity_end_time", String.valueOf(eTime));
        // Sends 0 when no close time was chosen.
        params.put("sign_up_close_time", String.valueOf(cTime));
        // The picker's province gets "市" appended, e.g. 北京 is sent as 北京市.
        params.put("province", provinceName + "市");
        params.put("city", cityName);
        params.put("address", et_addre_detail.getText().toString().trim());
        params.put("org_code", orgId);
        params.put("activity_content", et_activity_des.getText().toString().trim());
        params.put("charge_type", takeType);
        ActivitiesImpl impl = new ActivitiesImpl();
        impl.publishActivities(params, new OnLoadDataFinished<String>() {
            @Override
            public void onSucces(String t) {
                ToastMgr.showShort(EditActivitiesActivity.this, "发布成功");
                // On success the list screen opens for the same org id and this form finishes, so
                // Back does not return to it.
                Intent intent = new Intent(EditActivitiesActivity.this, ActivitiesListActivity.class);
                intent.putExtra("id",orgId);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String e) {
                // The server's error text is shown as a toast.
                ToastMgr.showShort(EditActivitiesActivity.this, e);
                if(!TextUtils.isEmpty(e)) {
                }
            }
        });
    }

    public void onselectLogo(View v) {
        // mHander goes to PopUtils; in that handler message 1 starts the camera and message 2 the
        // gallery.
        PopUtils popUtil = new PopUtils(EditActivitiesActivity.this, this, rootView, mHander);
        popUtil.show();
    }

    /**
     * 选取活动城市
     */
    ChangeAddressDialog mChangeAddressDialog;

    public void onselecteActivitiesCity(View v) {
        // The dialog is built, and its default address set, only on first use; later opens reuse
        // it with its last selection.
        if (mChangeAddressDialog == null) {
            mChangeAddressDialog = new ChangeAddressDialog(this);
            mChangeAddressDialog.setAddress("北京", "东城区");
        }
        mChangeAddressDialog.show();
        // The listener is set again on every open, replacing the previous one.
        mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(String province, String city) {
                txt_addre.setBackgroundDrawable(null);
                // These two values are what validation checks and submit sends.
                provinceName = province;
                cityName = city;
                txt_addre.setText(province + city);
                txt_addre.setBackground(getResources().getDrawable(R.color.transport));
            }
        });
    }

    ChangeBirthDialog birthDialog;

    /**
     * 选取活动时间
     */
    public void onselectActivitiesTime(final View v) {
        // One picker serves three rows: the tapped view's id decides which of sTime, eTime or
        // cTime and which text field get set.
        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                .setListener(new SlideDateTimeListener() {

                    @Override
                    public void onDateTimeSet(Date date) {
                        if (v.getId() == R.id.rl_time_s) {
                            // Milliseconds to seconds, e.g. 1,700,000,000,000 becomes
                            // 1,700,000,000.
                            sTime = date.getTime() / 1000;
                        } else if (v.getId() == R.id.rl_time_e) {
                            eTime = date.getTime() / 1000;
                        } else if (v.getId() == R.id.rl_time_close) {
                            cTime = date.getTime() / 1000;
                        }
                    }

                    @Override
                    public void onDateAndTimeSet(String[] args) {

                    }

                    @SuppressLint("NewApi")
                    @Override
                    public void onDateTimeSets(String date) {
                        // The text is set in this separate callback; validation needs both it and
                        // the seconds value.
                        if (v.getId() == R.id.rl_time_s) {
                            txt_time_s.setText(date);
                            txt_time_s.setBackground(null);
                        } else if (v.getId() == R.id.rl_time_e) {
                            txt_time_e.setText(date);
                            txt_time_e.setBackground(null);
                        } else if (v.getId() == R.id.rl_time_close) {
                            txt_time_c.setText(date);
                            txt_time_c.setBackground(null);
                        }

                    }
                })
                .setInitialDate(new Date())
                .setType(1)
                .build()
                .show();
    }


    public void onselectTake(View v) {
        Intent intent = new Intent(this, SelectePriceActivity.class);
        intent.putExtra("type", type);
        // Request code 1 is handled in onActivityResult by its "data" extra, outside the
        // resultCode check.
        startActivityForResult(intent, 1);
    }

    public void onsignSet(View v) {
        Intent intent = new Intent(this, SignSetActivity.class);
        // Started without a result, so nothing from that screen comes back here.
        startActivity(intent);

    }

    /**
     * 相册
     */
    File tempFile;
    /**
     * Message what 1 opens the camera, 2 the gallery; other values are ignored.
     */
    private Handler mHander = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    photo();
                    break;

                case 2:
                    selectePic();
                    break;
            }

        }


    };


    /**
     * 拍照
     */
    private void photo() {
        // The camera writes its photo into tempFile through EXTRA_OUTPUT; its result arrives as
        // request 101.
        File photoFile = new File(Environment.getExternalStorageDirectory() + "/qiumis/qmlm/"); //文件存到手机外部存储
        tempFile = FileUtils.getTempFile(photoFile);    //首先得到的是文件形式
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  //照相的意图
        Uri mUri = Uri.fromFile(tempFile); //转换成uri的形式
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        startActivityForResult(openCameraIntent, 101);//返回到结果之中
    }


    /**
     * 从相册中选择照片
     */
    private void selectePic() {

        // A temp file is made here too so the later crop has a file to write to.
        File photoFile = new File(Environment.getExternalStorageDirectory() + "/qiumis/qmlm/");
        tempFile = FileUtils.getTempFile(photoFile);
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 100);


    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results enter this switch: 100 crops the picked image's URI, 101 crops
        // the camera file, and 3 means the crop has finished.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 100:
                    if (data != null) {
                        // 400 is the crop's output width and height in pixels.
                        startPhotoZoom2(data.getData(), 400);
                    }
                    break;

                case 101://相机
                    if (tempFile != null) {
                        startPhotoZoom2(Uri.fromFile(tempFile), 400);
                    }
                    break;
                case 3:

                    // With return-data false the crop result is in tempFile, so it is decoded from
                    // there; ImageUtils.bmpToByteArray turns it into the bytes that will be
                    // uploaded.
                    Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath());
                    imgbytes = ImageUtils.bmpToByteArray(bitmap, false);
                    img_logo.setImageBitmap(bitmap);
            }
        }

        // The fee result is read whenever a "data" extra is present, regardless of resultCode.
        if (requestCode == 1 && data != null && data.hasExtra("data")) {
            LogMgr.d("jjol,lsa,llmlml");
            take = data.getStringExtra("data");

            txt_activity_cast.setText(take);
            txt_activity_cast.setBackground(null);

            // A "0" code sets type "0", any other non-empty code sets "1"; a null or empty code
            // leaves type as it was, and validation then rejects the empty takeType.
            takeType = data.getStringExtra("code");
            if (!TextUtils.isEmpty(takeType)) {
                LogMgr.d("resultType: " + takeType);
                if (takeType.equals("0")) {
                    type = "0";
                } else {
                    type = "1";
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 缩放
     *
     * @param uri
     * @param size
     */
    private void startPhotoZoom2(Uri uri, int size) {
        // Requests a square crop, 1:1 and size by size pixels, written as PNG to tempFile rather
        // than returned in the intent; the result arrives as request 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempFile));//裁剪结果写入临时文件
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); //no face detection
        startActivityForResult(intent, 3);
    }

}
