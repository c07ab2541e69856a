/*
 * Lets the signed-in user edit their profile: nickname, avatar, gender, city, birthday, tags and
 * signature. onCreate loads the current user from the server, and fillUserInfo copies that user
 * into the views. The pickers for gender, city, birthday, tags and avatar only change the views
 * and a few fields. On save, selectWitchSubmit compares each view with the loaded user and puts
 * only the changed values into map. If a new avatar was cropped, an upload token is fetched, the
 * bytes are uploaded under a random key, and that URL is added to map before editUserInfo is
 * called; the waiting view shown by onsave is hidden again when the chain finishes or fails.
 */
package com.torverex.qmlm.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.model.CityEntity;
import com.torverex.qmlm.model.User;
import com.torverex.qmlm.modelimf.GetImgUpLoadTokenImpl;
import com.torverex.qmlm.modelimf.UserImpl;
import com.torverex.qmlm.response.UpLoadTokenResponse;
import com.torverex.qmlm.response.UserResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.FileUtils;
import com.torverex.qmlm.utils.GetAuthToken;
import com.torverex.qmlm.utils.ImageOptionsUtil;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.utils.LogMgr;
import com.torverex.qmlm.utils.MyTextWatch;
import com.torverex.qmlm.utils.PopUtils;
import com.torverex.qmlm.utils.StringUtils;
import com.torverex.qmlm.utils.TagUtils;
import com.torverex.qmlm.utils.TimeUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.DialogSexSelected;
import com.torverex.qmlm.widget.RoundPhoto;
import com.torverex.qmlm.widget.ShowWaitingViewBg;
import com.torverex.qmlm.widget.wheel.ChangeAddressDialog2;
import com.torverex.qmlm.widget.wheel.ChangeBirthDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * 修改个人资料
 */
public class EditPerInfoActivity extends BaseActivity {
    private final String TAG = "EditPerInfoActivity";
    private TextView txt_gender, txt_city, txt_birth, txt_attr;
    private TextView txt_edit_identify, txt_edit_nickname, txt_edit_sign;
    private EditText et_name, et_sign;
    private TextView txt_identify;
    /**
     * Comma-joined names of the user's original tags, built in fillUserInfo; the save shortcut
     * compares it with the tag view to tell whether tags changed.
     */
    private String tags = "";
    /**
     * Read from the launching intent (default 3), passed on to the tag picker, and compared with
     * MyApplication.TAG_NUMBER in the no-change shortcut of selectWitchSubmit.
     */
    private int iTag_num;//标记
    /**
     * The loaded birthday as formatted for display, or empty when the server sent "0"; on save it
     * is compared with the birthday view to decide whether to send "birth".
     */
    private String birth = "";
    private DialogSexSelected dialogSexSelected;
    ChangeBirthDialog birthDialog;
    ChangeAddressDialog2 mChangeAddressDialog;
    private User user;
    private RoundPhoto img_head;
    /**
     * Gender code "1", "2" or "0", set from the loaded user and from the gender dialog; a value
     * different from user.getGender() is sent as "gender".
     */
    private String sex_state;
    private UserImpl userImpl = new UserImpl();
    private ShowWaitingViewBg showWaitingView = new ShowWaitingViewBg();
    private GetImgUpLoadTokenImpl getImgTokenimpl;
    /**
     * These are the request parameters for editUserInfo. The map lives as long as the activity and
     * is cleared at the start of each save attempt.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    private DisplayImageOptions option = ImageOptionsUtil.getOption(0);
    /**
     * Storage key chosen fresh for each upload; submit appends it to the avatar URL.
     */
    private String upLoadKey;
    /**
     * Bytes of the cropped avatar; a non-empty array means the save must upload the image before
     * sending the profile.
     */
    private byte[] imgbytes;
    private InputMethodManager imm;
    /**
     * Inflated apart from the content view and used only as the anchor passed to PopUtils.
     */
    private View rootView;
    private RelativeLayout rl_tip;
    private ImageView img_identify_more;
    private RelativeLayout rl_user_real;

    /**
     * Receives the choice made in the avatar popup: what 1 opens the camera, what 2 opens the
     * gallery, and any other value is ignored.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 设置拍照
                    photo();
                    break;
                case 2://从相册选择
                    selectePic();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the temp file path written by onSaveInstanceState, so a camera or crop result
        // that arrives after the activity is recreated still finds its file.
        if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
            tempFile = new File(savedInstanceState.getString("tempFile"));
        }
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_edit_per_info, null);
        setContentView(R.layout.activity_edit_per_info);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initView();
        getUserInfo();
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
        MobclickAgent.onPageStart("编辑个人信息");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("编辑个人信息");
        MobclickAgent.onPause(this);
    }

    private void initView() {
        rl_user_real = (RelativeLayout) findViewById(R.id.rl_user_real);
        // Falls back to 3 when the launching intent carries no "iTag_num" extra.
        iTag_num = getIntent().getIntExtra("iTag_num", 3);
        img_head = (RoundPhoto) findViewById(R.id.img_head);
        et_name = (EditText) findViewById(R.id.et_edit_nickname);
        txt_attr = (TextView) findViewById(R.id.txt_attr);
        txt_gender = (TextView) findViewById(R.id.txt_gender);
        txt_city = (TextView) findViewById(R.id.txt_city);
        txt_birth = (TextView) findViewById(R.id.txt_birth);
        et_sign = (EditText) findViewById(R.id.et_sign);
        img_identify_more = (ImageView) findViewById(R.id.img_identify_more);
        txt_identify = (TextView) findViewById(R.id.et_sign_identify);
        txt_edit_identify = (TextView) findViewById(R.id.txt_edit_identify);
        rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
        txt_edit_nickname = (TextView) findViewById(R.id.txt_edit_nickname);
        txt_edit_sign = (TextView) findViewById(R.id.txt_edit_sign);
        // The identify entry stays disabled until fillUserInfo finds the user is not verified.
        txt_identify.setEnabled(false);
        txt_identify.setOnClickListener(goIdentify());
        et_name.addTextChangedListener(new MyTextWatch(this, et_name, "由20个字符内的汉字、数字和英文字母组成", 20));
        txt_edit_nickname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the label focuses the field, puts the cursor after the trimmed text and
                // opens the keyboard; the signature label below does the same for et_sign.
                et_name.requestFocus();
                String text = et_name.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    et_name.setSelection(0);
                } else {
                    et_name.setSelection(text.length());
                }
                if (imm != null) {
                    imm.showSoftInput(et_name, 0);
                }
            }
        });
        txt_edit_sign.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                et_sign.requestFocus();
                String text = et_sign.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    et_sign.setSelection(0);
                } else {
                    et_sign.setSelection(text.length());
                }
                if (imm != null) {
                    imm.showSoftInput(et_sign, 0);
                }
            }
        });
        rl_user_real.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditPerInfoActivity.this,RealUserInfoActivity.class));
            }
        });
    }

    /**
     * 填充用户信息
     */
    private void fillUserInfo() {
        // Runs only from the getUserInfo success callback; the values set here are the baseline
        // that selectWitchSubmit compares against.
        LogMgr.d(TAG, "user: " + user);
        if (user != null) {
            String nickName = user.getNick_name();
            if (!TextUtils.isEmpty(nickName)) {
                et_name.setText(user.getNick_name());
                et_name.setSelection(nickName.length());
            }
            // Verified users see their identify info read-only with the tip row; other users get a
            // clickable "apply" entry that opens PerCertificationActivity.
            if (user.isVip()) { // 判断是否认证
                img_identify_more.setVisibility(View.GONE);
                txt_edit_identify.setText("认证信息:");
                txt_identify.setEnabled(false);
                rl_tip.setVisibility(View.VISIBLE);
                String identify = user.getIdentify_info();
                if (!TextUtils.isEmpty(identify)) {
                    txt_identify.setText(identify);
                }
            } else {
                rl_tip.setVisibility(View.GONE);
                img_identify_more.setVisibility(View.VISIBLE);
                txt_edit_identify.setText("申请认证:");
                txt_identify.setEnabled(true);
            }
            String sex = user.getGender();
            // Any value other than "1" or "2" is shown as unknown and stored as "0".
            if (sex.equals("1")) {
                sex_state = "1";
                txt_gender.setText("男");
            } else if (sex.equals("2")) {
                sex_state = "2";
                txt_gender.setText("女");
            } else {
                sex_state = "0";
                txt_gender.setText("未知");
            }
            // The birthday arrives as seconds since the epoch in a string, with "0" meaning unset;
            // for example "631152000" becomes 631152000000 ms before TimeUtil formats it.
            if (!user.getBirthday().equals("0")) {
                birth = TimeUtil.getTimeWithNoSimble22(Long.valueOf(user.getBirthday()) * 1000);
                txt_birth.setText(birth);
            } else {
                txt_birth.setText("");
            }
            txt_city.setText(user.getCity());
            et_sign.setText(user.getDesc());
            // 拼接TAG
            for (int i = 0; i < user.getTag().size(); i++) {
                tags += user.getTag().get(i).getName() + ",";
            }
            if (tags.length() > 0) {
                tags = tags.substring(0, tags.length() - 1);
            }
            txt_attr.setText(tags);
            ImageLoader.getInstance().displayImage(user.getAvatar(), img_head, option);
        }
    }

    private void getUserInfo() {
        userImpl.getUserInfo(BaseParams.instance.getParams(), new OnLoadDataFinished<UserResponse>() {

            @Override
            public void onSucces(UserResponse response) {
                // On failure below, user stays null, so a later save hides the waiting view and
                // returns without sending anything.
                user = response.getData().getUser();
                fillUserInfo();
            }

            @Override
            public void onError(String error) {
                if (!TextUtils.isEmpty(error)) {
                }
            }
        });
    }

    private View.OnClickListener goIdentify() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditPerInfoActivity.this,
                        PerCertificationActivity.class);
                startActivity(intent);
            }
        };
    }

    private void getImgUpLoadToken() {
        // Second step of a save with a new avatar, reached from selectWitchSubmit: the token from
        // this request goes to upLoadToQiNiu.
        showWaitingView.showRefreshingView(this);
        getImgTokenimpl = new GetImgUpLoadTokenImpl(
                BaseParams.instance.getParamsWithOutData());
        getImgTokenimpl.getImgUploadToken(new OnLoadDataFinished<UpLoadTokenResponse>() {

            @Override
            public void onSucces(UpLoadTokenResponse response) {
                upLoadToQiNiu(response.getData().getUpToken());
            }

            @Override
            public void onError(String error) {
                showWaitingView.hideRefreshingView();
            }
        });
    }

    private void upLoadToQiNiu(String token) {
        // Without a token the chain stops here and the collected map is never sent.
        if (TextUtils.isEmpty(token)) {
            showWaitingView.hideRefreshingView();
            return;
        }
        // A random UUID gives each upload its own file name, for example "<uuid>.jpg".
        upLoadKey = UUID.randomUUID() + ".jpg";
        getImgTokenimpl.upImpToQiniu(imgbytes, upLoadKey, token,
                new OnLoadDataFinished<Integer>() {

                    @Override
                    public void onSucces(Integer result) {
                        // The profile is submitted only after the upload succeeds, so the avatar
                        // URL never points at a file that failed to upload.
                        submit();
                    }

                    @Override
                    public void onError(String error) {
                        showWaitingView.hideRefreshingView();
                    }
                });

    }

    /**
     * 提交资料
     */
    private void submit() {
        // 获取七牛云的头像地址
        map.put("avatar", "http://images.example/" + upLoadKey);
        // map already holds the changed fields put there by selectWitchSubmit; the avatar URL is
        // added on top of them.
        submitAllInfo();
    }

    // 判断选择修改值就只提交选择的值
    private void selectWitchSubmit() {

        // Clearing first keeps values from an earlier failed attempt from being sent again.
        map.clear();
        if (user == null) {
            showWaitingView.hideRefreshingView();
            return;
        }
        String nickName = et_name.getText().toString().trim();
        String birthday = txt_birth.getText().toString().trim();
        String attr = txt_attr.getText().toString().trim();
        String city = txt_city.getText().toString().trim();
        String sign = et_sign.getText().toString().trim();
        String strTag = MyApplication.TAG_NUMBER;
        // An empty or non-numeric TAG_NUMBER never matches iTag_num.
        if (String.valueOf(iTag_num).equals(strTag)
                && (imgbytes == null || imgbytes.length == 0)) {
            // With no new avatar and every view equal to its loaded value, the screen closes
            // without any request.
            if (city.equals(user.getCity()) && sex_state.equals(user.getGender())
                    && nickName.equals(user.getNick_name())
                    && birthday.equals(birth) && attr.equals(tags)
                    && sign.equals(user.getDesc())) {
                showWaitingView.hideRefreshingView();
                finish();
                return;
            }
        }
        // A changed city sends its text with the province and city codes from the address dialog;
        // these codes are empty strings unless that dialog was used.
        if (!city.equals(user.getCity())) {
            map.put("city", city);
            map.put("province_id", provineCode);
            map.put("city_id", cityCode);
        }
        if (!nickName.equals(user.getNick_name())) {
            // An invalid nickname aborts the whole save: the field is cleared and nothing is sent.
            if (StringUtils.isNickName(nickName)) {
                map.put("name", nickName);
            } else {
                ToastMgr.showShort(this, "用户名由中文、数字和字母组成且长度1~10位");
                et_name.setText("");
                et_name.setFocusable(true);
                showWaitingView.hideRefreshingView();
                return;
            }
        }
        if (!sex_state.equals(user.getGender())) {
            map.put("gender", sex_state);
        }
        // The picker text, e.g. "1990-06-06", gets " 00:00:00" appended, is parsed by
        // StringUtils.toDate, and the milliseconds are divided by 1000 to send seconds.
        if (!TextUtils.isEmpty(birthday) && !birthday.equals(birth)) {
            Date date = StringUtils.toDate(birthday + " 00:00:00");
            long seconds = date.getTime() / 1000;
            LogMgr.d(TAG, "time: " + seconds);
            map.put("birth", String.valueOf(seconds));
        }
        // Tags are sent whenever the tag picker produced a list, whether or not it differs from
        // the original tags.
        if (!TextUtils.isEmpty(tagNames)) {
            map.put("tag", tagNames);
        }
        if (!sign.equals(user.getDesc())) {
            map.put("desc", sign);
        }
        if (!TextUtils.isEmpty(MyApplication.TAG_NUMBER)) {
            map.put("tag_num", MyApplication.TAG_NUMBER);
        }
        // With a new avatar the map is sent later by submit, even if it holds no other field;
        // without one, an empty map just closes the screen.
        if (imgbytes != null && imgbytes.length != 0) {
            getImgUpLoadToken();
        } else {
            if (map.size() == 0) {
                showWaitingView.hideRefreshingView();
                finish();
            } else {
                submitAllInfo();
            }
        }
    }

    private void submitAllInfo() {
        // Success toasts and closes the screen; error "5" starts GetAuthToken.getAuth, any other
        // non-empty error is toasted, and an empty error shows nothing.
        userImpl.editUserInfo(map, new OnLoadDataFinished<Object>() {

            @Override
            public void onSucces(Object result) {
                showWaitingView.hideRefreshingView();
                ToastMgr.showShort(EditPerInfoActivity.this, "编辑成功");
                finish();
            }

            @Override
            public void onError(String error) {
                showWaitingView.hideRefreshingView();
                if (!TextUtils.isEmpty(error)) {
                    if (error.equals("5")) {
                        GetAuthToken.getAuth(EditPerInfoActivity.this);
                    } else {
                        ToastMgr.showShort(EditPerInfoActivity.this, error);
                    }
                }
            }
        });
    }

    /**
     * 提交(保存个人资料)
     *
     * @param v
     */
    public void onsave(View v) {
        // Shown before the checks because each return path in selectWitchSubmit and the upload
        // chain hides it again.
        showWaitingView.showRefreshingView(this);
        selectWitchSubmit();
    }

    /**
     * 选头像
     *
     * @param v
     */
    public void onSelectIcon(View v) {
        // The popup reports the camera or gallery choice through mHander.
        PopUtils popUtil = new PopUtils(this, this, rootView, mHander);
        popUtil.show();
    }

    /**
     * 选择性别
     *
     * @param v
     */
    public void onSelectGender(View v) {
        // The dialog and its handler are built and added to the window only once; later taps just
        // show it again. The handler sets only "1" or "2", so "0" can't be chosen here.
        if (dialogSexSelected == null) {
            dialogSexSelected = new DialogSexSelected(this);
            dialogSexSelected.getDate(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            sex_state = "1";
                            txt_gender.setText("男");
                            break;
                        case 2:
                            sex_state = "2";
                            txt_gender.setText("女");
                            break;
                    }
                }
            });
            CommonMethods.addViewInWindowTop(this, dialogSexSelected);
        }
        dialogSexSelected.show();
    }

    /**
     * 选择城市
     *
     * @param v
     */
    public void onSelectCity(View v) {
        setCityData();
    }

    String provinceName = "", cityName = "";
    String provineCode = "", cityCode = "";

    private void setCityData() {
        // The dialog is reused, but its listener is set again on each open.
        if (mChangeAddressDialog == null) {
            mChangeAddressDialog = new ChangeAddressDialog2(this);
        }
        mChangeAddressDialog.show();
        mChangeAddressDialog
                .setAddresskListener(new ChangeAddressDialog2.OnAddressCListener() {

                    @Override
                    public void onClick(String province, CityEntity city) {
                        // The codes are read by selectWitchSubmit; the displayed text joins
                        // province and city name directly, e.g. province "P" and city "C" give
                        // "PC", and that text is compared with user.getCity().
                        provinceName = province;
                        cityName = city.getName();
                        provineCode = city.getProvinceCode();
                        cityCode = city.getCode();
                        txt_city.setText(province + cityName);
                    }
                });
    }

    /**
     * 选择生日
     *
     * @param v
     */
    public void onSelectBirth(View v) {
        if (birthDialog == null) {
            birthDialog = new ChangeBirthDialog(this);
        }
        // Each time it opens, the wheel starts at 1990-06-06, not at the user's current birthday.
        birthDialog.setDate(1990, 6, 6);
        birthDialog.show();
        birthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

            @Override
            public void onClick(String year, String month, String day) {
                // Zero-pads month and day, so year 1990, month 6, day 6 becomes "1990-06-06", the
                // form selectWitchSubmit parses.
                if (Integer.valueOf(month) < 10) {
                    month = "0" + month;
                }
                if (Integer.valueOf(day) < 10) {
                    day = "0" + day;
                }
                txt_birth.setText(year + "-" + month + "-" + day);
            }
        });
    }

    public void toSelecteTag(View v) {
        // 封装回填数据
        ArrayList<String> tags = new ArrayList<String>();
        // The user's current tag names go to UserTagActivity for preselection; its result comes
        // back as request 200.
        if (user != null && user.getTag() != null && user.getTag().size() > 0) {// 原有标签
            for (int i = 0; i < user.getTag().size(); i++) {
                tags.add(user.getTag().get(i).getName());
            }
        }
        Intent intent = new Intent(this, UserTagActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", "0");
        bundle.putStringArrayList("tags", tags);
        bundle.putInt("iTag_num", iTag_num);
        intent.putExtra("edit", bundle);
        startActivityForResult(intent, 200);
    }

    String tagNames = "";

    private void pickTag() {
        // Reads the static TagUtils.userTagstr list filled by the tag screen; when it is empty,
        // tagNames and the tag view keep their values.
        int size = TagUtils.userTagstr.size();
        if (size > 0) {
            String _tagNames = "";
            for (int i = 0; i < size; i++) {
                _tagNames += TagUtils.userTagstr.get(i) + ",";
            }
            tagNames = _tagNames.substring(0, _tagNames.length() - 1);
            txt_attr.setText(tagNames);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Request codes: 100 gallery and 101 camera both lead to a 400x400 crop written into
            // tempFile, and 3 is the crop result, which is decoded into the avatar view and
            // imgbytes.
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        startPhotoZoom2(data.getData(), 400);
                    }
                    break;
                case 101:
                    if (tempFile != null) {
                        startPhotoZoom2(Uri.fromFile(tempFile), 400);
                    }
                    break;
                case 3:
                    Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath());
                    imgbytes = ImageUtils.bmpToByteArray(bitmap, false);
                    img_head.setImageBitmap(bitmap);
                    break;
            }
        }
        // Request 200 is handled whatever the result code, so the shared tag list is read even
        // after the user backs out of the tag screen.
        if (requestCode == 200) {
            // 选择标签后
            pickTag();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Directory on external storage in which FileUtils.getTempFile creates the photo and crop
     * file.
     */
    File photoFile = new File(Environment.getExternalStorageDirectory() + "/qiumis/qmlm/");
    File tempFile;

    /**
     * 打开相机拍照
     */
    private void photo() {
        // tempFile is set before the camera opens so that onSaveInstanceState can keep its path
        // while the camera runs.
        tempFile = FileUtils.getTempFile(photoFile);
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mUri = Uri.fromFile(tempFile);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        startActivityForResult(openCameraIntent, 101);
    }

    /**
     * 打开相册选择
     */
    private void selectePic() {
        // The gallery path also needs tempFile because the crop step writes its output there.
        tempFile = FileUtils.getTempFile(photoFile);
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 100);
    }

    /**
     * Asks the system crop activity for a square size x size image written to tempFile, with no
     * bitmap returned in the result intent.
     */
    private void startPhotoZoom2(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例,这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 3);
    }

}
