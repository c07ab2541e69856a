// Stand-in for the Umeng social share and third-party login SDK, which no registry serves: a sign-in/share service that answers later on the main looper, "cancelled" unless a test set an answer.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_AUTH = 0, ACTION_DELETE = 1, ACTION_INFO = 2;
    private static final Map<SHARE_MEDIA, Map<String, String>> answers = new HashMap<SHARE_MEDIA, Map<String, String>>();
    private static UMShareAPI instance;
    private final List<Runnable> pending = new ArrayList<Runnable>();

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Test only: a non-null map makes logins on that platform complete with it and shares succeed; null makes them fail. */
    public static void setAnswerForTest(SHARE_MEDIA platform, Map<String, String> data) {
        answers.put(platform, data);
    }

    /** Test only: every platform answers "cancelled" again. */
    public static void clearAnswersForTest() {
        answers.clear();
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        auth(platform, ACTION_AUTH, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        auth(platform, ACTION_INFO, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        auth(platform, ACTION_DELETE, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform app is started, so no result is waited for.
    }

    /** Drops the answers not yet delivered. */
    public void release() {
        synchronized (pending) {
            pending.clear();
        }
    }

    void share(final SHARE_MEDIA platform, final UMShareListener listener) {
        if (listener == null) {
            return;
        }
        later(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (!answers.containsKey(platform)) {
                    listener.onCancel(platform);
                } else if (answers.get(platform) == null) {
                    listener.onError(platform, new Throwable("分享失败"));
                } else {
                    listener.onResult(platform);
                }
            }
        });
    }

    private void auth(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        later(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (!answers.containsKey(platform)) {
                    listener.onCancel(platform, action);
                } else if (answers.get(platform) == null) {
                    listener.onError(platform, action, new Throwable("授权失败"));
                } else {
                    listener.onComplete(platform, action, new HashMap<String, String>(answers.get(platform)));
                }
            }
        });
    }

    private void later(final Runnable answer) {
        synchronized (pending) {
            pending.add(answer);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean live;
                synchronized (pending) {
                    live = pending.remove(answer);
                }
                if (live) {
                    answer.run();
                }
            }
        });
    }
}
