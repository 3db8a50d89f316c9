// Stand-in for the Umeng share SDK (not served here): no platform app or server, see README.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    /** No sign-in service here: there is nothing for the config to change. */
    public void setShareConfig(UMShareConfig config) {
    }

    /** No sign-in service here: completes at once with the platform's name and its configured app id. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> info = new HashMap<>();
        info.put("platform", platform.name());
        info.put("appid", PlatformConfig.appId(platform));
        listener.onComplete(platform, 0, info);
    }
}
