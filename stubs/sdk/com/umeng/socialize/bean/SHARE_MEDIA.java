// Stand-in for the Umeng social share SDK, which no registry serves: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
