/*
 * Shows the full-size images whose URLs arrive in the "pics" extra as a full-screen swipeable
 * pager, opening at the "position" extra. onCreate shows a waiting view, reads the intent, binds
 * the views and then installs the adapter; each page loads its image with Picasso and hides the
 * waiting view whether the load succeeds or fails. onDown fetches the current page's image through
 * ImageLoader, parks the bitmap in the shared bm field, and savePic writes it to storage and asks
 * the media scanner to index it. Tapping an image closes this screen and also asks
 * ActivityManagerApp to close the screen registered under "PhotoActivity".
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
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

public class OriginPhotoActivity extends FragmentActivity {
    private MyZoomViewPager vp;
    private MpagerAdapter adapter;
    private Button btn_back, img_down;

    private String url = "";
    private ArrayList<String> pics;
    private ArrayList<String> picsOriginal;//原图完整路径
    /**
     * Index of the page to open on; it is only assigned when the intent carries "position",
     * otherwise it stays 0.
     */
    private int location;

    private Bitmap mDownloadImage;
    private TextView tv_original;
    private DownloadImageTask task;
    private List<Bitmap> bimlist;
    private List<PhotoView> imgLists = new ArrayList<PhotoView>();
    private ShowWaitingView showWaitingView = new ShowWaitingView();
    private static final String TAG = "PhotoActivity";

    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before any content is set, as the platform requires, so
        // the title bar is dropped before setContentView runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // Hidden again from the Picasso callbacks in instantiateItem, so it stays visible until
        // the first page load finishes or fails.
        showWaitingView.showRefreshingView(this);
        pics = new ArrayList<String>();
        // Order matters: initIntent fills picsOriginal and initView binds vp, and disImage needs
        // both.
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
            // The URL list is read only together with "position"; without that extra, picsOriginal
            // stays null and disImage sets up no pager.
            picsOriginal = intent.getStringArrayListExtra("pics");

        }
    }

    protected void onResume() {
        super.onResume();

    }

    private void disImage() {
        if (picsOriginal != null) {
            adapter = new MpagerAdapter();
            vp.setAdapter(adapter);
            // ViewPager clamps an out-of-range index, so a position of 5 with 3 images opens on
            // page 2.
            vp.setCurrentItem(location);
        }
    }

    private void initView() {
        vp = (MyZoomViewPager) findViewById(R.id.id_viewpager);
        btn_back = (Button) findViewById(R.id.btn_back);
        img_down = (Button) findViewById(R.id.img_down);
        tv_original = (TextView) findViewById(R.id.tv_original);
        // This label and btn_back both simply finish the activity.
        tv_original.setText("返回");
        tv_original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //下载
    public void onDown(View v) {
        // With no URL list there is nothing to download, so the toast and button state are left
        // untouched.
        if (picsOriginal == null || picsOriginal.isEmpty()) {
            return;
        }
        ToastMgr.showShort(this, "正在下载...");
        // The button is disabled to block repeated taps; the failed, complete and cancelled
        // callbacks turn it back on, but the started callback does not.
        img_down.setEnabled(false);
        // The current pager index selects from picsOriginal, the same list the adapter displays,
        // so the saved image matches the visible page.
        String picUrl = picsOriginal.get(vp.getCurrentItem());
        if(null !=picUrl){
            // tmp is the last path segment ("dir/photo.png" gives "photo.png") and is only logged;
            // the saved name comes from the clock instead.
            String tmp = picUrl.substring(picUrl.lastIndexOf("/")+1,picUrl.length());
            // A name built from the current millisecond time keeps successive saves from
            // overwriting each other.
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
                    // savePic reads the bitmap from the bm field rather than from a parameter, so
                    // the field must be set first.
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
    /**
     * Written by the ImageLoader completion callback in onDown and read by savePic.
     */
    Bitmap bm = null;

    /**
     * Writes bm at quality 100. An empty path or an IOException shows the "cannot save" toast.
     */
    private void savePic(String fileName) {
        try {
            String path = ImageUtils.saveImage(this,fileName, bm, 100);
            if (TextUtils.isEmpty(path)) {
                ToastMgr.showShort(this, "该图片无法保存");
            } else {
                ToastMgr.showShort(this, "图片已保存" + path);
                File f = new File(path);
                // The saved file is announced to the media scanner so that other apps can find it.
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

    /**
     * Fetches a bitmap off the UI thread into mDownloadImage, then saves it on the UI thread in
     * onPostExecute using the three-argument saveImage overload.
     */
    class DownloadImageTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            mDownloadImage = ImageUtils.getNetWorkBitmap(params[0]);
            // True is returned in every case, so the result that onPostExecute logs does not say
            // whether the fetch worked.
            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            System.out.println("result = " + result);
            super.onPostExecute(result);
            String fileName;
            fileName = System.currentTimeMillis() + ".jpg";

            try {
                // Unlike savePic, this path neither triggers a media scan nor shows a toast when
                // an IOException occurs; it only prints the stack trace.
                String path = ImageUtils.saveImage(OriginPhotoActivity.this, fileName, mDownloadImage);
                ToastMgr.showShort(OriginPhotoActivity.this, "图片已保存" + path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Bitmaps are recycled only when the activity is really finishing, because recycling one
        // that a view still draws would break it. Null or already-recycled entries are skipped,
        // and then a GC is requested.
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
     * Supplies one page per entry in picsOriginal. Each page is a newly created PhotoView, and the
     * imageView field only holds the most recently created one.
     */
    class MpagerAdapter extends PagerAdapter {

        PhotoView imageView;
        List<PhotoView> mlist;

        @Override
        public int getCount() {
            return picsOriginal.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its view, because instantiateItem returns the PhotoView
            // itself.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            imageView = new PhotoView(OriginPhotoActivity.this);

            // A tap anywhere on the image leaves the viewer.
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    OriginPhotoActivity.this.finish();
                    // also close the preview screen that opened this one
                    ActivityManagerApp.destoryActivity("PhotoActivity");
                }
            });
            Picasso.with(OriginPhotoActivity.this)
                    .load(picsOriginal.get(position))
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // Hiding on both success and error keeps a failed load from leaving
                            // the waiting view on screen; later pages repeat the hide call.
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
            // The view is detached when the pager drops a page outside its offscreen window;
            // instantiateItem builds a fresh one if the page comes back.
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
