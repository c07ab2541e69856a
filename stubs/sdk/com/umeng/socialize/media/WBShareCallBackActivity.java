// Stand-in for the Umeng social share SDK, which no registry serves: the screen the Weibo app returns a share to; with no Weibo app there is nothing to hand on, so it closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
