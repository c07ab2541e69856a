/*
 * Runs the screen for creating a union. The user enters a name, an optional city and slogan, and a
 * checkbox flag, and can add a logo taken with the camera or picked from the gallery, then cropped
 * to a 400×400 square. Submitting with a logo takes three asynchronous steps: fetch an upload
 * token, upload the image bytes under a random key, then put the logo URL into the shared params
 * map and call submit. tempFile carries the image through capture or pick, crop and decode. It is
 * kept across activity recreation through the saved instance state. A successful create opens the
 * union main screen with the returned id and closes the join-union screen.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.CityEntity;
import com.torverex.qmlm.modelimf.GetImgUpLoadTokenImpl;
import com.torverex.qmlm.modelimf.UnionImpl;
import com.torverex.qmlm.response.UpLoadTokenResponse;
import com.torverex.qmlm.utils.ActivityManagerApp;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.FileUtils;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.utils.MyTextWatch;
import com.torverex.qmlm.utils.PopUtils;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.ShowWaitingViewBg;
import com.torverex.qmlm.widget.wheel.ChangeAddressDialog2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * 创建联盟
 * 城市选择 ChangeAddressDialog2
 */
public class CreatUnionActivity extends BaseActivity {

    /**
     * Inflated separately from the content view with no parent; its only use here is as the anchor
     * view handed to PopUtils.
     */
    private View rootView;
    private EditText et_union_name;
    private ImageView img_creat_logo;
    private RelativeLayout rl_city,//所选城市
            rl_isbind_phone;//是否绑定手机
    private CheckBox cb_creat;
    private InputMethodManager imm;
    ChangeAddressDialog2 mChangeAddressDialog;
    private TextView txt_city,//显示所选城市
            et_slogan;//联盟宣言;
    private final String TAG = "CreatUnionActivity";
    private ShowWaitingViewBg showWaitingViewBg = new ShowWaitingViewBg();
    /**
     * Filled only when a crop result decodes into a bitmap; null or empty makes onSubmit skip the
     * upload and submit without a logo.
     */
    private byte[] imgbytes;//保存图片的二进制数据
    private GetImgUpLoadTokenImpl getImgTokenimpl;
    /**
     * Taken from BaseParams.instance.getParams(); submit adds name, place, alliance_decription and
     * check_status to it, and a successful upload adds logo.
     */
    private HashMap<String, String> params;
    /**
     * Built fresh on each upload as a random UUID plus ".jpg", then reused to form the logo value
     * once the upload succeeds.
     */
    private String upLoadKey;//图片上传使用的key

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the temp file path so the camera or crop result can still find the file if the
        // activity was recreated while that screen was open.
        if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
            tempFile = new File(savedInstanceState.getString("tempFile"));
        }
        this.rootView = LayoutInflater.from(this).inflate(R.layout.activity_creat_union, null);
        setContentView(R.layout.activity_creat_union);
        params = BaseParams.instance.getParams();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
        MobclickAgent.onPageStart("创建联盟");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("创建联盟");
        MobclickAgent.onPause(this);
    }

    /**
     * Binds the views and shows the bind-phone row only when a Wx id is stored but no phone is;
     * submit checks the same condition again before sending.
     */
    private void initView() {
        et_union_name = (EditText) findViewById(R.id.et_union_name);
        img_creat_logo = (ImageView) findViewById(R.id.img_creat_logo);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        cb_creat = (CheckBox) findViewById(R.id.cb_creat);
        txt_city = (TextView) findViewById(R.id.txt_creat_union_city);
        et_slogan = (TextView) findViewById(R.id.et_slogan);
        rl_isbind_phone = (RelativeLayout) findViewById(R.id.rl_isbind_phone);
        // Note the name field's watcher is limited to 30 characters, and the warning text speaks
        // of 15 Chinese characters or 30 characters.
        cb_creat.setOnCheckedChangeListener(onIsCheck());

        //限制输入框输入的文字长度(联盟名称最多30字符)
        et_union_name.addTextChangedListener(new MyTextWatch(this, et_union_name,
                "联盟名称不能超过15个汉字或30字符", 30));

        //如果绑定了微信并且没有绑定手机，就显示绑定手机的按钮
        if (!TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory.getWxId())
                && TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory.getPhone()))
            rl_isbind_phone.setVisibility(View.VISIBLE);
        else
            rl_isbind_phone.setVisibility(View.GONE);
    }

    /**
     * Takes a View so it can serve as a click handler; it simply opens the city picker.
     */
    public void onSelecteUnionCity(View v) {
        setCityData();
    }

    private CompoundButton.OnCheckedChangeListener onIsCheck() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        };
    }

    private void setCityData() {
        // The dialog is created once and reused; a new listener is set on every show and replaces
        // the previous one.
        if (mChangeAddressDialog == null) {
            mChangeAddressDialog = new ChangeAddressDialog2(this);
        }
        mChangeAddressDialog.show();
        mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog2.OnAddressCListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(String province, CityEntity city) {
                // Names and codes go into fields, but only the shown text, which is the province
                // and city names joined with no separator, is sent later as place.
                provinceName = province;
                cityName = city.getName();
                provinceCode = city.getProvinceCode();
                cityCode = city.getCode();
                txt_city.setText(province + cityName);
                txt_city.setBackground(getResources().getDrawable(R.color.transport));
            }
        });
    }

    public void onPickLogo(View v) {
        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // mHander is passed in so the popup's choice comes back as a message: what 1 starts the
        // camera, what 2 opens the gallery.
        PopUtils popUtil = new PopUtils(this, this, rootView, mHander);
        popUtil.show();
    }

    public void goBind(View v) {
        // Request code 22; onActivityResult hides the bind row for this code whatever the result
        // code is.
        startActivityForResult(new Intent(this, BindPhoneActivity.class), 22);
    }

    public void onSubmit(View v) {
        CommonMethods.showAndDideSoftInput(this);
        // The waiting view shown here is hidden on every end of the chain: token error, empty
        // token, upload error, a failed validation in submit, and both create callbacks.
        showWaitingViewBg.showRefreshingView(this);
        if (imgbytes == null || imgbytes.length == 0) {
            submit();
        } else
            getImgUpLoadToken();
    }

    private void getImgUpLoadToken() {
        getImgTokenimpl = new GetImgUpLoadTokenImpl(BaseParams.instance.getParamsWithOutData());
        getImgTokenimpl.getImgUploadToken(new OnLoadDataFinished<UpLoadTokenResponse>() {
            @Override
            public void onSucces(UpLoadTokenResponse t) {
                // Only the token string is passed on; upLoadToQiNiu treats an empty token as a
                // failure.
                upLoadToQiNiu(t.getData().getUpToken());
            }

            @Override
            public void onError(String e) {
                showWaitingViewBg.hideRefreshingView();
            }
        });
    }

    private void upLoadToQiNiu(String token) {
        if (!TextUtils.isEmpty(token)) {
            // A new key on each attempt means a retry after a failed submit uploads the same bytes
            // again under a different name.
            upLoadKey = UUID.randomUUID() + ".jpg";
            getImgTokenimpl.upImpToQiniu(imgbytes, upLoadKey, token, new OnLoadDataFinished<Integer>() {
                @Override
                public void onSucces(Integer t) {
                    //图片上传成功之后提交创建联盟
                    params.put("logo", "http://images.example/" + upLoadKey);
                    // The logo entry is placed in params before submit validates, so it stays in
                    // the map even if submit returns early.
                    submit();
                }

                @Override
                public void onError(String e) {
                    showWaitingViewBg.hideRefreshingView();
                }
            });
        } else {
            showWaitingViewBg.hideRefreshingView();
        }
    }

    private void submit() {
        //如果绑定了微信并且没有绑定手机，就显示绑定手机的按钮
        if (!TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory.getWxId())
                && TextUtils.isEmpty(MyApplication.getInstance().sharedPreferencesFactory.getPhone())) {
            // Checked again at submit time because the stored phone may have changed since
            // initView; returns before any field is written to params.
            rl_isbind_phone.setVisibility(View.VISIBLE);
            ToastMgr.showShort(this, "请绑定手机");
            showWaitingViewBg.hideRefreshingView();
            return;
        }
        String unionName = et_union_name.getText().toString().trim();
        // The place value is the label text set by the city picker, not the stored province or
        // city codes.
        String city = txt_city.getText().toString().trim();
        if (TextUtils.isEmpty(unionName)) {
            ToastMgr.showShort(this, "请输入联盟名称");
            showWaitingViewBg.hideRefreshingView();
            return;
        }
        params.put("name", unionName);
        if (!TextUtils.isEmpty(city)) {
            params.put("place", city);
        }
        String slogan = et_slogan.getText().toString().trim();
        if (!TextUtils.isEmpty(slogan)) {
            params.put("alliance_decription", slogan);
        }
        // The checkbox state is sent as "1" when checked and "0" otherwise.
        params.put("check_status", cb_creat.isChecked() ? "1" : "0");
        UnionImpl impl = new UnionImpl();
        impl.creatUnion(params, new OnLoadDataFinished<String>() {
            @Override
            public void onSucces(String t) {
                showWaitingViewBg.hideRefreshingView();
                Intent intent = new Intent(CreatUnionActivity.this, UnionMainActivity.class);
                // The success payload string is passed on as the union id extra.
                intent.putExtra("id", t);
                // Closes the join-union screen through ActivityManagerApp before opening the new
                // union's main screen.
                ActivityManagerApp.destoryActivity("JoinUnionActivity");
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String e) {
                showWaitingViewBg.hideRefreshingView();
                if (!TextUtils.isEmpty(e)) {
                    // An error string of exactly "5" is sent to GetAuthToken.getAuth instead of a
                    // toast; an empty error only hides the waiting view.
                    if (e.equals("5"))
                        GetAuthToken.getAuth(CreatUnionActivity.this);
                    else
                        ToastMgr.showShort(CreatUnionActivity.this, e);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker flow: 100 is the gallery, which crops the returned content URI; 101 is the
        // camera, which crops the temp file it wrote; 3 is the crop, which decodes the temp file.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null)
                        startPhotoZoom2(data.getData(), 400);
                    break;
                case 101:
                    if (tempFile != null)
                        startPhotoZoom2(Uri.fromFile(tempFile), 400);
                    break;
                case 3:
                    if (tempFile == null)
                        break;
                    // The crop writes its output to tempFile, not to the result intent, so the
                    // image is read back from that path; a null decode leaves the logo unchanged.
                    Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath());
                    if (bitmap == null)
                        break;
                    imgbytes = ImageUtils.bmpToByteArray(bitmap, false);//保存上传的图片
                    img_creat_logo.setImageBitmap(bitmap);
                    break;
            }
        }
        // Checked outside the RESULT_OK block, so backing out of the bind screen also hides the
        // bind row.
        if (requestCode == 22) {//从绑定手机返回
            rl_isbind_phone.setVisibility(View.GONE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 简单处理图片
     */
    private void startPhotoZoom2(Uri uri, int size) {
        // Asks the system crop activity for a 1:1 square of size×size pixels (400 from both
        // callers), written to tempFile as PNG and returned under request code 3.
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
        //如果想让切割得到的照片存入自定路径，则设置return—data为false，设置好output即可；如果我们想得到切割好的照片的bitmap，那么就设置return—data为true
        intent.putExtra("return-data", false);
        // tempFile was set by photo or selectePic before the picker opened; for camera shots the
        // crop reads and overwrites the same file.
        intent.putExtra("output", Uri.fromFile(tempFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 3);
    }


    /**
     * 相机拍照
     */
    private void photo() {
        // Both photo and selectePic get a new temp file from FileUtils.getTempFile in this
        // external-storage directory, replacing any earlier tempFile.
        File photoFile = new File(Environment.getExternalStorageDirectory() + "/qiumis/qmlm/");
        tempFile = FileUtils.getTempFile(photoFile);
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mUri = Uri.fromFile(tempFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        // The camera writes the full image to tempFile through EXTRA_OUTPUT; request code 101 then
        // sends that file to the crop.
        startActivityForResult(openCameraIntent, 101);
    }

    /**
     * 从相册选择图片
     */
    private void selectePic() {
        File photoFile = new File(Environment.getExternalStorageDirectory() + "/qiumis/qmlm/");
        // For gallery picks the temp file only serves as the crop destination; the picked image
        // itself comes back as a URI under code 100.
        tempFile = FileUtils.getTempFile(photoFile);
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, 100);
    }

    /**
     * Package-private and shared by the capture, crop, decode and save-state steps.
     */
    File tempFile;
    /**
     * Created in a field initializer, so it runs its messages on the thread that builds the
     * activity; codes other than 1 and 2 are ignored.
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
    private TextView txt_creat_union_city;
    /**
     * Written by the city picker; submit reads the displayed city text and none of these values.
     */
    String provinceName = "", cityName = "", provinceCode = "", cityCode = "";

}
