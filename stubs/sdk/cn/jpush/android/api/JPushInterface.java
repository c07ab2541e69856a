// Stand-in for the JPush SDK, which no registry serves: a push service with a stable per-install registration id, an alias, and notification taps only from a test.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    private static final String PREFS = "jpush", KEY_ID = "registration_id";
    private static boolean debug;
    private static String alias;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /** Registers this install: on the first run makes its id and announces it, later, with ACTION_REGISTRATION_ID. */
    public static void init(Context context) {
        final Context app = context.getApplicationContext();
        boolean first = !app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(KEY_ID);
        final String id = getRegistrationID(app);
        if (debug) {
            Log.d("JPush", "registration id " + id);
        }
        if (first) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    app.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(app.getPackageName())
                            .addCategory(app.getPackageName()).putExtra(EXTRA_REGISTRATION_ID, id));
                }
            });
        }
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        if (debug) {
            Log.d("JPush", "alias " + newAlias);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, null);
                }
            });
        }
    }

    /** Test only: the alias last set. */
    public static String getAliasForTest() {
        return alias;
    }

    /** Test only: delivers what tapping a notification carrying extraJson delivers. */
    public static void openNotificationForTest(Context context, String extraJson) {
        context.sendBroadcast(new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtra(EXTRA_EXTRA, extraJson));
    }
}
