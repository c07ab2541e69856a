/*
 * Subclasses the imported share callback activity without adding any members or behaviour.
 */
package com.torverex.qmlm;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
