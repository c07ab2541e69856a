/*
 * Shows the images from the "pics" extra as a full-screen swipeable pager, opening at the
 * "position" extra. When the "original_drawing" extra is "1", each page loads its URL with a fixed
 * query suffix appended, and a button opens OriginPhotoActivity with the unsuffixed list at the
 * current page; otherwise the URLs are shown as given and the button is hidden. The activity
 * registers itself with ActivityManagerApp under "PhotoActivity" so that the full-size viewer can
 * close it. A page-change listener keeps location in step with the visible page, and onDown saves
 * the current page through ImageLoader, the bm field and savePic.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torverex.qmlm.R;
import com.torverex.qmlm.utils.ActivityManagerApp;
import com.torverex.qmlm.utils.ImageUtils;
import com.torverex.qmlm.utils.MyZoomViewPager;
import com.torverex.qmlm.utils.ShowWaitingView;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.widget.photoview.PhotoView;
import com.torverex.qmlm.widget.photoview.PhotoViewAttacher;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends FragmentActivity {
    private MyZoomViewPager vp;
    private MpagerAdapter adapter;
    private Button btn_back, img_down;

    private String url = "";
    private ArrayList<String> pics;//缩略图
    private ArrayList<String> picsOriginal;//原图完整路径
    private int location;

    /**
     * "1" turns on the suffixed URLs and the button that opens the full-size viewer; null or any
     * other value shows the URLs unchanged.
     */
    private String original_drawing;

    private List<Bitmap> bimlist;
    private List<PhotoView> imgLists = new ArrayList<PhotoView>();
    private ShowWaitingView showWaitingView = new ShowWaitingView();
    private TextView tv_original;
    private static final String TAG = "PhotoActivity";

    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // OriginPhotoActivity closes this screen through this same "PhotoActivity" key when its
        // image is tapped.
        ActivityManagerApp.addDestoryActivity(this,"PhotoActivity");
        showWaitingView.showRefreshingView(this);
        // The list must exist before initIntent appends to it.
        pics = new ArrayList<String>();
        initIntent();
        initView();
        disImage();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("picUrl")) {
            url = intent.getStringExtra("picUrl");
        }
        if (intent.hasExtra("position")) {
            location = intent.getIntExtra("position", -1);
            picsOriginal = intent.getStringArrayListExtra("pics");
        }
        // This extra is read whether or not "position" is present.
        original_drawing = getIntent().getStringExtra("original_drawing");


        if(picsOriginal != null && picsOriginal.size()>0){
            for(int i =0 ;i<picsOriginal.size();i++){
                // In suffix mode "photo.jpg" becomes "photo.jpg" followed by the fixed query
                // string; otherwise the entry is copied as is, so pics and picsOriginal always
                // have the same length.
                if("1".equals(original_drawing)){
                    pics.add(picsOriginal.get(i)+"?imageMogr2/thumbnail/!400x400r");
                }else{
                    pics.add(picsOriginal.get(i));
                }
            }

        }
    }

    protected void onResume() {
        super.onResume();

    }

    private void disImage() {
        // pics is created in onCreate and never set to null, so the adapter is always installed;
        // an empty list just gives zero pages.
        if (pics != null) {
            adapter = new MpagerAdapter();
            vp.setAdapter(adapter);
            vp.setCurrentItem(location);
        }
    }

    private void initView() {
        vp = (MyZoomViewPager) findViewById(R.id.id_viewpager);
        btn_back = (Button) findViewById(R.id.btn_back);
        img_down = (Button) findViewById(R.id.img_down);
        tv_original = (TextView) findViewById(R.id.tv_original);
        tv_original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoActivity.this,OriginPhotoActivity.class);
                // location follows onPageSelected, so the full-size viewer opens on the page the
                // user is looking at.
                intent.putExtra("position",location);
                intent.putStringArrayListExtra("pics",picsOriginal);
                startActivity(intent);
            }
        });
        // The button is shown only in suffix mode, where the full-size list differs from what is
        // displayed.
        if("1".equals(original_drawing)){
            tv_original.setVisibility(View.VISIBLE);
        }else{
            tv_original.setVisibility(View.GONE);
        }

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoActivity.this.finish();
            }
        });
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Without this update, the button that opens the full-size viewer would keep the
                // starting index from the intent.
                location = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //下载
    public void onDown(View v) {
        // pics is never null here, so checking for an empty list is the only guard needed.
        if (pics.isEmpty()) {
            return;
        }
        ToastMgr.showShort(this, "正在下载...");
        img_down.setEnabled(false);
        // The URL comes from pics, so in suffix mode the suffixed URL is the one fetched and
        // saved.
        String picUrl = pics.get(vp.getCurrentItem());
        if(null !=picUrl){
            // tmp is the last path segment and is only logged; the file name comes from the
            // current millisecond time instead.
            String tmp = picUrl.substring(picUrl.lastIndexOf("/")+1,picUrl.length());
            final String fileName=System.currentTimeMillis() + ".jpg";
            Log.d(TAG, "tem " +tmp );
            ImageLoader.getInstance().loadImage(picUrl,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    img_down.setEnabled(true);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    img_down.setEnabled(true);
                    // savePic reads the bitmap from this field, so it must be set before the call.
                    bm=loadedImage;
                    savePic(fileName);


                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    img_down.setEnabled(true);
                }
            });
        }





    }
    Bitmap bm = null;

    /**
     * Quality 100. An empty path or an IOException gets the "cannot save" toast.
     */
    private void savePic(String fileName) {
        try {
            String path = ImageUtils.saveImage(this,fileName, bm, 100);
            if (TextUtils.isEmpty(path)) {
                ToastMgr.showShort(this, "该图片无法保存");
            } else {
                ToastMgr.showShort(this, "图片已保存" + path);
                File f = new File(path);
                // The media scanner is told about the new file so that it can be indexed.
                toNitification(f);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastMgr.showShort(this, "该图片无法保存");
        }
    }

    private void toNitification(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        Log.d(TAG, "file系统更新 " +uri.toString());
        intent.setData(uri);
        sendBroadcast(intent);
    }
    @Override
    protected void onStop() {
        super.onStop();

    }



    @Override
    protected void onPause() {
        super.onPause();
        // Recycling waits until the activity is finishing so that no visible view loses its
        // bitmap; null or already-recycled entries are skipped.
        if (isFinishing() && bimlist != null) {
            int s = bimlist.size();
            for (int i = 0; i < s; i++) {
                Bitmap bm = bimlist.get(i);
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
            System.gc();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies one page per entry in pics, creating a new PhotoView in each instantiateItem call
     * and using the view itself as the page key.
     */
    class MpagerAdapter extends PagerAdapter {

        PhotoView imageView;
        List<PhotoView> mlist;

        @Override
        public int getCount() {
            return pics.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            imageView = new PhotoView(PhotoActivity.this);

            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    // A tap here finishes only this activity; unlike the full-size viewer, it does
                    // not close any other registered screen.
                    PhotoActivity.this.finish();
                }
            });
            Picasso.with(PhotoActivity.this)
                    .load(pics.get(position))
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // The waiting view is hidden on both outcomes so that a failed load
                            // does not leave it showing.
                            showWaitingView.hideRefreshingView();
                        }

                        @Override
                        public void onError() {
                            showWaitingView.hideRefreshingView();
                        }
                    });

            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached when the pager drops the page; it is rebuilt if the user swipes
            // back to it.
            Log.d(TAG, "position2 " + position);
            ((ViewPager) container).removeView((View) object);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }
}
