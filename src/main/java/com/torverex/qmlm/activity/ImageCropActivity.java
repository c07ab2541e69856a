/*
 * Lets the user crop a bitmap to a fixed square, then saves the crop as a file and returns its
 * path. The caller hands the image over through the static temp field before starting this screen,
 * and initView shows it. The right title button crops, saves at quality 80 and finishes with
 * result code 3 and the path under IMG_PATH. onDestroy clears temp so the shared bitmap reference
 * is dropped.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torverex.qmlm.BaseActivity;
import com.torverex.qmlm.R;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.widget.cropper.CropImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * 图片裁剪
 */

public class ImageCropActivity extends BaseActivity {
    private final String TAG = "ImageCropActivity";
    /**
     * Static hand-off slot read once in initView; it must be set before launch and is nulled in
     * onDestroy.
     */
    public static Bitmap temp = null;
    private CropImageView mCI;
    String picString;
    public static final String IMG_URI = "img_uri";
    public static final String IMG_PATH = "img_path";
    private int maxSize = 1024 * 1024;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("照片裁剪");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("照片裁剪"); //统计页面
        MobclickAgent.onResume(this);     //统计时长
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_img_crop);
        Log.d(TAG, "creat ");
        initTitle();
        initView();
    }

    private void initTitle() {
        View v = findViewById(R.id.tt);
        TextView tView = (TextView) v.findViewById(R.id.title_center);
        TextView tvL = (TextView) v.findViewById(R.id.title_left);
        tvL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tView.setText("选择区域");
        // Looked up from the activity, not from the title view v, unlike the other two title
        // views.
        TextView tvR = (TextView) findViewById(R.id.title_right);
        tvR.setVisibility(View.VISIBLE);
        tvR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap b = mCI.getCroppedImage();
                String path = save2File(b);
                Intent i = new Intent();
                i.putExtra(IMG_PATH, path);
                setResult(3, i);
                finish();
            }
        });
    }

    /**
     * Writes the bitmap to a time-based path; on IOException it returns an empty string, which the
     * caller still sends back as the result.
     */
    protected String save2File(Bitmap b) {
        String path = ImageUtils
                .getImgPathForCurrentTime(getApplicationContext());
        try {
            ImageUtils.saveImageToSD(path, b, 80);
        } catch (IOException e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }

    private void initView() {
        Log.d(TAG, "1");
        // init image
        mCI = (CropImageView) findViewById(R.id.ci);

        // Equal width and height with a fixed ratio keep the crop frame square.
        mCI.setAspectRatio(400, 400);
        mCI.setFixedAspectRatio(true);
        mCI.setImageBitmap(temp);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (temp != null) {
            temp = null;
            Log.d(TAG, "回收");
            System.gc();
        }
        super.onDestroy();
    }
}
