// Stand-in for the Umeng share SDK (not served here): no platform app or server, see README.
package com.umeng.socialize;

public class UMShareConfig {

    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
