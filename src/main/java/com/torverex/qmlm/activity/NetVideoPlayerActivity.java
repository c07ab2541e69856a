/*
 * Plays a remote video whose address arrives as the "videoUrl" intent extra, and lets the user
 * save that video locally. onCreate sets up the player and its thumbnail, starts playback, and
 * then wires the download button. A click hands the address to DownloadUtil, whose listener
 * callbacks update a wait dialog and re-enable the button. Playback is released whenever the
 * activity pauses.
 */
package com.torverex.qmlm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.torverex.qmlm.R;
import com.torverex.qmlm.common.MyApplication;
import com.torverex.qmlm.utils.DownloadUtil;
import com.torverex.qmlm.utils.ToastMgr;
import com.torverex.qmlm.utils.WaitDialog;
import com.squareup.picasso.Picasso;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class NetVideoPlayerActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Read once in initView. It is null when the extra is absent, and the download click checks
     * for that before doing anything.
     */
    String videoUrl;

    private Button btn_download;
    private WaitDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_net);
        initView();
        setListener();
    }

    private void setListener() {
        btn_download.setOnClickListener(this);
    }

    private void initView() {
        dialog = new WaitDialog(this,R.style.dialog_waiting);
        videoUrl = getIntent().getStringExtra("videoUrl");
        JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) findViewById(R.id.videoplayer);
        jcVideoPlayerStandard.setUp(videoUrl,0,"");
        // The thumbnail is requested from the same address with a fixed query suffix appended, and
        // Picasso loads it into the player's own thumbnail view.
        Picasso.with(this)
                .load(videoUrl+"?vframe/jpg/offset/1/imageMogr2/thumbnail/!150x150r")
                .into(jcVideoPlayerStandard.thumbImageView);
        jcVideoPlayerStandard.startVideo();

        // This must be looked up here because onCreate calls initView before setListener attaches
        // the click listener to it.
        btn_download = (Button) findViewById(R.id.btn_download);
    }

    @Override
    public void onBackPressed() {
        // The player returns true when it has handled back itself, and in that case the activity
        // stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player, so the video does not keep playing once the screen
        // leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_download:
                if (TextUtils.isEmpty(videoUrl)) return;

                // The button stays unclickable until the success or failure callback runs, so
                // repeated taps cannot start parallel downloads of the same file.
                btn_download.setClickable(false);
                dialog.setMessage("开始下载");
                dialog.show();
                DownloadUtil.getInstance().download(videoUrl, MyApplication.PATH_DOWNLOAD_VIDEO, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(String path) {
                        btn_download.setClickable(true);
                        dialog.hide();
                        // path is where the file was saved; the file scheme is prefixed to build
                        // the URI that the scan broadcast carries.
                        Uri localUri = Uri.parse("file://"+path);
                        // 通知媒体库扫描新下载的视频
                        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        localIntent.setData(localUri);
                        sendBroadcast(localIntent);

                        ToastMgr.showLong(NetVideoPlayerActivity.this,"视频已保存："+path);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        // progress is a percentage, so a value of 42 shows "已下载42%".
                        dialog.setMessage("已下载"+progress+"%");
                    }

                    @Override
                    public void onDownloadFailed() {
                        dialog.hide();
                        btn_download.setClickable(true);
                    }
                });
                break;
            default:
                break;
        }
    }
}
