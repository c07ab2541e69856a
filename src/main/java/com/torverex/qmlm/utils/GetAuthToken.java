/*
 * Tells the user with a short toast that login is required, then opens the login screen.
 */
package com.torverex.qmlm.utils;

import android.content.Context;
import android.content.Intent;

import com.torverex.qmlm.activity.LoginActivity;

public class GetAuthToken {

    public static void getAuth(Context context) {
        ToastMgr.showShort(context, "登录后才能进行该操作");
        context.startActivity(new Intent(context, LoginActivity.class));
    }

}
