/*
 * Trims and uploads video clips in a background service. On creation it registers with EventBus
 * and requests an upload token. A VideoClipEvent with code 1 trims a source file to a time range
 * and uploads the result; code 3 uploads a local file as it is. Uploads go through one
 * UploadManager with the stored token and send progress to the caller's Handler. On success the
 * service posts a VideoClipEvent with code 4 carrying the remote URL and the local path. The
 * upload key and local path live in fields, and the shared completion callback reads them from
 * there rather than from its arguments.
 */
package com.torverex.qmlm.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.Zone;
import com.torverex.qmlm.base.BaseParams;
import com.torverex.qmlm.event.VideoClipEvent;
import com.torverex.qmlm.itf.OnLoadDataFinished;
import com.torverex.qmlm.modelimf.GetImgUpLoadTokenImpl;
import com.torverex.qmlm.response.UpLoadTokenResponse;
import com.torverex.qmlm.utils.CommonMethods;
import com.torverex.qmlm.utils.LogMgr;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 描述：视频裁剪和上传服务类
 */
public class VideoClipService extends Service {
    private static final String TAG = "VideoClipService";
    private PletfromSettingBroad pletformSettingBroad = null;

    /**
     * Message.what value for upload progress; message.obj carries the progress value reported by
     * the upload SDK, boxed as a Double.
     */
    public static final int WHAT_PROCESS_CURRENT = 2;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        System.out.println("startCommand");
        // Keeps the default start behaviour; work arrives through EventBus events, not through the
        // start intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogMgr.e("yufs", "VideoClipService服务开始启动-----");
        System.out.println("service create");
        // Registration must come before any VideoClipEvent is posted, or onEventBackgroundThread
        // never sees it; onDestroy undoes it.
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {
        // With these sizes a file above 512 KB goes up in 256 KB pieces, so a 1 MB clip is sent as
        // four chunks, while a 400 KB clip is sent in one piece.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  //启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .zone(Zone.zone0) // 设置区域
                .build();

        uploadManager = new UploadManager(config);
        // The token client is built once, from the shared base request parameters.
        getImgTokenimpl = new GetImgUpLoadTokenImpl(BaseParams.instance.getParamsWithOutData());

        // The token is fetched here, once; if this fails, the next upload asks for it again.
        getImgUpLoadToken(null, null);
    }

    /** With a file, the file is uploaded once the token has come. */
    private void getImgUpLoadToken(final File file, final Handler processHandler) {
        // The request is asynchronous; the file and handler are captured by the callback, so the
        // upload starts only after a successful reply.
        getImgTokenimpl.getImgUploadToken(new OnLoadDataFinished<UpLoadTokenResponse>() {
            @Override
            public void onSucces(UpLoadTokenResponse t) {
                // The token is kept for all later uploads, so only a call made before a token has
                // arrived goes through the token request.
                VideoClipService.this.upLoadToken = t.getData().getUpToken();
                LogMgr.e("yufs", "视频上传token获取成功!");
                if (file != null) {
                    videoUpLoad(file, processHandler);
                }
            }

            @Override
            public void onError(String e) {
                // On failure the token stays null and any pending file is not uploaded; the next
                // videoUpLoad call asks again.
                LogMgr.e("yufs", "视频上传token失败!");
            }
        });
    }


    private GetImgUpLoadTokenImpl getImgTokenimpl;
    /**
     * Null until the token callback sets it, which makes videoUpLoad request a token first.
     */
    private String upLoadToken;
    /**
     * Key of the most recently started upload, read again in the completion callback to build the
     * public URL.
     */
    private String upLoadKey;
    private UploadManager uploadManager;
    /**
     * Local path of the clip being uploaded, set by the event handler before videoUpLoad and sent
     * back as the preview URL in the success event.
     */
    private String mLocalUrl;

    public void videoUpLoad(final File file, final Handler processHandler) {

        // Without a token (its request at start failed) the token is asked for again and the
        // upload starts once it arrives.
        if (upLoadToken == null) {
            getImgUpLoadToken(file, processHandler);
        } else {
            // Each upload gets a fresh random key ending in .mp4, so uploads are very unlikely to
            // share a name.
            upLoadKey = UUID.randomUUID() + ".mp4";

            // Only a progress handler is passed in the options; each progress callback becomes a
            // new Message with what WHAT_PROCESS_CURRENT and the percentage as obj, sent only if
            // the caller gave a Handler.
            uploadManager.put(file, upLoadKey, upLoadToken, qiniuHandler, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    if (processHandler != null) {
                        Message message = Message.obtain();
                        message.obj = percent;
                        message.what = WHAT_PROCESS_CURRENT;
                        processHandler.sendMessage(message);
                    }
                }
            }, null));

        }
    }

    private UpCompletionHandler qiniuHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // A successful response builds the URL from a fixed base address plus upLoadKey and
            // posts an event; a failure is only logged, so listeners get no event for it.
            if (info.isOK()) {
                //上传成功
                String url = "http://video-cdn.example/" + upLoadKey;
                LogMgr.e("yufs", "视频上传成功---url=" + url);
                LogMgr.e("yufs", "视频上传成功---info=" + info.toString());
                LogMgr.i("qiniu", "Upload Success");

                // Code 4 marks a finished upload.
                VideoClipEvent event = new VideoClipEvent(4);
                event.setVideoUrl(url);
                event.setVideoPreviewUrl(mLocalUrl);
                EventBus.getDefault().post(event);

            } else {
                LogMgr.i("qiniu", "Upload Fail");
            }
            LogMgr.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
        }
    };

    private BroadcastReceiver preShowBroad = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private String sParentId = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("service destroy");
        LogMgr.e("yufs", "VideoClipService服务已经结束-----");
        // Matches the registration in onCreate, so the stopped service receives no more events.
        EventBus.getDefault().unregister(this);
    }

    //收到要进行剪切或上传视频的事件通知

    public void onEventBackgroundThread(VideoClipEvent event) {
        // Code 1 trims and then uploads the trimmed file; code 3 uploads an existing local file
        // unchanged. Both run on EventBus's background thread, so a long trim does not hold up
        // the screen.
        if (event.code == 1) {
            // Start and end are multiplied by 1000 before trimming, so start 2 and end 10 become
            // 2000 and 10000; if anything in this block throws, the exception is printed and, when
            // it comes from the trim, no upload starts.
            try {
                File srcPathFile = new File(event.getSrcPath());
                File dstPathFile = new File(event.getDstPath());
                LogMgr.e("yufs", "开始视频裁剪：");
                LogMgr.e("yufs", "源文件：" + srcPathFile + ",保存路径:" + dstPathFile);
                LogMgr.e("yufs", "起始：" + event.getStart() + ",结束：" + event.getEnd());
                CommonMethods.startTrim(srcPathFile, dstPathFile, event.getStart() * 1000, event.getEnd() * 1000);
                LogMgr.e("yufs", "视频裁剪成功:" + dstPathFile);
                // The trimmed destination file, not the source, becomes both the preview path and
                // the uploaded file.
                mLocalUrl = event.getDstPath();
                videoUpLoad(dstPathFile, event.mHandler);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.code == 3) {

            // A null or empty local path is ignored and nothing is uploaded.
            if (!TextUtils.isEmpty(event.getLocalPath())) {
                File file = new File(event.getLocalPath());
                mLocalUrl = event.getLocalPath();
                videoUpLoad(file, event.mHandler);

            }
        }
    }

    class PletfromSettingBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_PROCESS_CURRENT:
                    break;
            }
        }
    };
}
