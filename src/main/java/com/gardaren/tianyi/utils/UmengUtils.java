/*
 * Sets up the Umeng share SDK once, then wraps its sharing and third-party login calls for
 * activities. init must run first, because it stores the UMShareAPI that askUsInfo uses.
 * Per-platform share wrappers put in a default listener, tagged with a request code, when the
 * caller passes none. They then hand off to shareWeb or shareText, which build and fire a
 * ShareAction. Login goes through askUsInfo: the user info comes back as JSON to the waiting
 * WebView JavaScript prompt, or the prompt is cancelled.
 */
package com.gardaren.tianyi.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.webkit.JsPromptResult;

import com.gardaren.tianyi.extension.JHApp;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

import org.json.JSONObject;

public class UmengUtils {

    /**
     * Assigned only in init. askUsInfo calls it directly, so init has to come before any login
     * call.
     */
    private static UMShareAPI umShareAPI;

    /**
     * Login codes, one per platform, carried by the askUsInfo variants into defaultAuthListener.
     */
    public static int REQUEST_CODE_AUTH_QQ       = 1;
    public static int REQUEST_CODE_AUTH_WEIXIN   = 2;
    public static int REQUEST_CODE_AUTH_FRIENDS  = 3;
    public static int REQUEST_CODE_AUTH_SINA     = 4;

    /**
     * Web-share codes. A shareWeb wrapper uses one when it builds a default listener, and that
     * listener passes it to requestPermission when the share starts.
     */
    public static int REQUEST_CODE_WEB_QQ       = 11;
    public static int REQUEST_CODE_WEB_WEIXIN   = 12;
    public static int REQUEST_CODE_WEB_FRIENDS  = 13;
    public static int REQUEST_CODE_WEB_SINA     = 14;

    /**
     * Text-share codes, used the same way by the shareText wrappers.
     */
    public static int REQUEST_CODE_TEXT_QQ       = 21;
    public static int REQUEST_CODE_TEXT_WEIXIN   = 22;
    public static int REQUEST_CODE_TEXT_FRIENDS  = 23;
    public static int REQUEST_CODE_TEXT_SINA     = 34;


    public static SHARE_MEDIA displayList[] =  {
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.WEIXIN
    };

    /**
     * Registers the app with UMConfigure and sets the keys for each platform. It then stores a
     * UMShareAPI configured for this app, which every later login call depends on.
     */
    public static void init() {
        UMConfigure.init(JHApp.instance, "YOUR_UMENG_APPKEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);

        PlatformConfig.setQQZone("YOUR_QQ_APPID", "YOUR_QQ_APPKEY");
        PlatformConfig.setWeixin("YOUR_WEIXIN_APPID", "YOUR_WEIXIN_APPSECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APPKEY", "YOUR_SINA_APPSECRET", "http://sns.whalecloud.com");

        UMShareConfig config = new UMShareConfig();
        // Makes the SDK authorize the user before getPlatformInfo returns profile data.
        config.isNeedAuthOnGetUserInfo(true);

        umShareAPI = UMShareAPI.get(JHApp.instance);
        umShareAPI.setShareConfig(config);
    }

    /**
     * Shows a toast at each share stage. When the share starts it also asks for runtime
     * permissions under requestCode, so the activity's permission-result callback sees that code.
     */
    public static UMShareListener defaultShareListener(final Activity activity, final int requestCode) {

        return new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA p) { 
                ActivityUtils.toast("正在跳转，请稍候");
                requestPermission(activity, requestCode);
            }

            @Override
            public void onResult(SHARE_MEDIA p) { 
                ActivityUtils.toast("分享完成");
            }

            @Override
            public void onError(SHARE_MEDIA p, Throwable t) {
                // The throwable's message is shown as it is, with no fixed text added.
                ActivityUtils.toast(t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA p) {
                ActivityUtils.toast("分享取消");
            }
        };
    }

    /**
     * Answers the WebView prompt passed in: confirm with JSON on success, cancel on error or
     * cancel. onStart only shows a toast and leaves the prompt waiting for one of those.
     */
    public static UMAuthListener defaultAuthListener(final Activity activity, final JsPromptResult prompt, final int requestCode) {

        return new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA p) { 
                ActivityUtils.toast("正在跳转，请稍候");
            }

            @Override
            public void onComplete(SHARE_MEDIA p, int action, Map<String, String> map) {
                // Writes the signature into the SDK's own map before it is serialized. For
                // example, a map holding uid "7" reaches the page as an object with uid "7" plus
                // jh_token set to the sign.
                map.put("jh_token",EncryptUtils.getSign());
                JSONObject json = new JSONObject(map);
                prompt.confirm(json.toString());
            }

            @Override
            public void onError(SHARE_MEDIA p, int action, Throwable t) {
                ActivityUtils.toast(t.getMessage());
                prompt.cancel();
            }

            @Override
            public void onCancel(SHARE_MEDIA p, int action) {
                ActivityUtils.toast("授权取消");
                prompt.cancel();
            }
        };
    }

    /**
     * Runtime permission requests exist only from API 23 on. Below that the call does nothing, and
     * the activity gets no result callback for requestCode.
     */
    public static void requestPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(activity, new String[]{
                   Manifest.permission.WRITE_EXTERNAL_STORAGE,
                   Manifest.permission.ACCESS_FINE_LOCATION,
                   Manifest.permission.CALL_PHONE,
                   Manifest.permission.READ_LOGS,
                   Manifest.permission.READ_PHONE_STATE,
                   Manifest.permission.WRITE_EXTERNAL_STORAGE,
                   Manifest.permission.SET_DEBUG_APP,
                   Manifest.permission.SYSTEM_ALERT_WINDOW,
                   Manifest.permission.GET_ACCOUNTS,
                   Manifest.permission.WRITE_APN_SETTINGS,
            }, requestCode);
        }
    }

    /**
     * Opens the SDK's platform chooser instead of targeting one platform. A null title becomes
     * empty text, and a null imageUrl means no image is attached.
     */
    public static void openSharesheet(Activity activity,String title, String imageUrl,UMShareListener listener) {

        new ShareAction(activity).withText((title != null) ? title : "").setCallback(listener)
                .withMedia((imageUrl != null) ? new UMImage(activity, imageUrl) : null)
                .open();

    }

    /**
     * Shares url as a web card to the single platform given, with title, an optional thumbnail and
     * a generated description.
     */
    public static void shareWeb(Activity activity, String title, String imageUrl, String url, UMShareListener listener,SHARE_MEDIA platform) {

        UMWeb web = new UMWeb(url);
        web.setTitle(title);

        // Both null and empty imageUrl skip the thumbnail, whereas shareText only checks for null.
        if ((imageUrl != null) && (imageUrl.length() > 0)) {
            web.setThumb(new UMImage(activity, imageUrl));
        }

        // The description is a fixed phrase followed by the title.
        web.setDescription("来自教育视频网的" + title);

        new ShareAction(activity).setPlatform(platform).setCallback(listener)
                .withMedia(web).share();
    }

    /**
     * The same pattern is used by every web wrapper. For example, shareWebQQ with a null listener
     * builds a default one tagged 11, which requestPermission receives when the share starts.
     */
    public static void shareWebQQ(Activity activity, String title, String imageUrl, String url, UMShareListener listener) {
        if (listener == null) {
            listener = defaultShareListener(activity, REQUEST_CODE_WEB_QQ);
        }
        shareWeb(activity, title, imageUrl, url, listener, SHARE_MEDIA.QQ);
    }

    public static void shareWebWeixin(Activity activity, String title, String imageUrl, String url, UMShareListener listener) {
        if (listener == null) {
            listener = defaultShareListener(activity, REQUEST_CODE_WEB_WEIXIN);
        }
        shareWeb(activity, title, imageUrl, url, listener, SHARE_MEDIA.WEIXIN);
    }

    public static void shareWebFriends(Activity activity,String title, String imageUrl, String url, UMShareListener listener) {
        if (listener == null) {
            listener = defaultShareListener(activity, REQUEST_CODE_WEB_FRIENDS);
        }
        // The Friends variant targets WEIXIN_CIRCLE rather than WEIXIN.
        shareWeb(activity, title, imageUrl, url, listener, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static void shareWebSina(Activity activity,String title, String imageUrl, String url, UMShareListener listener) {
        if (listener == null) {
            listener = defaultShareListener(activity, REQUEST_CODE_WEB_SINA);
        }
        shareWeb(activity, title, imageUrl, url, listener, SHARE_MEDIA.SINA);
    }

    /**
     * Sends text with an optional image straight to one platform. A null title becomes "", and any
     * non-null imageUrl, even an empty one, is turned into a UMImage.
     */
    public static void shareText(Activity activity, String title, String imageUrl, UMShareListener listener,SHARE_MEDIA platform) {

        new ShareAction(activity).setPlatform(platform).withText((title != null) ? title : "").setCallback(listener)
                .withMedia((imageUrl != null) ? new UMImage(activity, imageUrl) : null)
                .share();

    }

    /**
     * Same default-listener pattern with the text codes. For example, shareTextQQ with no listener
     * builds one tagged 21.
     */
    public static void shareTextQQ(Activity activity, String title, String imageUrl, UMShareListener listener) {
        if (listener == null) {
            listener = defaultShareListener(activity, REQUEST_CODE_TEXT_QQ);
        }
        shareText(activity, title, imageUrl, listener, SHARE_MEDIA.QQ);
    }

    public static void shareTextWeixin(Activity activity, String title, String imageUrl, UMShareListener listener) {
        if (listener == null) {
            listener = defaultShareListener(activity, REQUEST_CODE_TEXT_WEIXIN);
        }
        shareText(activity, title, imageUrl, listener, SHARE_MEDIA.WEIXIN);
    }

    public static void shareTextFriends(Activity activity,String title, String imageUrl, UMShareListener listener) {
        if (listener == null) {
            listener = defaultShareListener(activity, REQUEST_CODE_TEXT_FRIENDS);
        }
        // Like the web variant, Friends maps to WEIXIN_CIRCLE.
        shareText(activity, title, imageUrl, listener, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    public static void shareTextSina(Activity activity,String title, String imageUrl, UMShareListener listener) {
        if (listener == null) {
            listener = defaultShareListener(activity, REQUEST_CODE_TEXT_SINA);
        }
        shareText(activity, title, imageUrl, listener, SHARE_MEDIA.SINA);
    }

    /**
     * Asks the platform for the user's info. The outcome reaches the prompt only through
     * defaultAuthListener, which confirms or cancels it.
     */
    public static void askUsInfo(Activity activity, JsPromptResult prompt, SHARE_MEDIA platform, int requestCode) {
        umShareAPI.getPlatformInfo(activity, platform, defaultAuthListener(activity,prompt,requestCode));
    }

    /**
     * Each variant fixes a platform and its login request code, for example QQ with 1.
     */
    public static void askUsInfoQQ(Activity activity, JsPromptResult prompt) {
        askUsInfo(activity, prompt, SHARE_MEDIA.QQ, REQUEST_CODE_AUTH_QQ);
    }


    public static void askUsInfoWeixin(Activity activity, JsPromptResult prompt) {
        askUsInfo(activity, prompt, SHARE_MEDIA.WEIXIN, REQUEST_CODE_AUTH_WEIXIN);
    }


    public static void askUsInfoSina(Activity activity, JsPromptResult prompt) {
        askUsInfo(activity, prompt, SHARE_MEDIA.SINA, REQUEST_CODE_AUTH_SINA);
    }


}
