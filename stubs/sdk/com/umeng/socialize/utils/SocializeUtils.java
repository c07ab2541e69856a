// Stand-in for the Umeng social share SDK, which no registry serves: shows or closes a progress dialog, ignoring a missing one or a closed window.
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {
    public static void safeShowDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (RuntimeException e) {
            android.util.Log.e("SocializeUtils", "show dialog: " + e);
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            android.util.Log.e("SocializeUtils", "close dialog: " + e);
        }
    }
}
