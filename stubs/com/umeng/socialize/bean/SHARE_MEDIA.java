// Stand-in for the Umeng share SDK (not served here): no platform app or server, see README.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, SINA, WEIXIN, WEIXIN_CIRCLE
}
