/*
 * Holds process-wide state for the app. onCreate picks the web host and update URLs from devMode,
 * starts UmengUtils and logs screen metrics, and the static instance lets other classes reach this
 * object. It also keeps the one fullscreen HTML5 video view: JHWebChromeClient stores it with
 * showCustomView, VideoActivity is registered with setVideoActivity, and hideCustomView closes
 * that activity and releases the view. JHWebViewClient clears isLaunch when the home page first
 * finishes loading.
 */
package com.gardaren.tianyi.extension;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;

import com.gardaren.tianyi.activities.VideoActivity;
import com.gardaren.tianyi.utils.UmengUtils;

public class JHApp extends Application {

    public static String LOCAL_BROADCAST_WEB_READY = "JH_LOCAL_BROADCAST_WEB_READY";

    // 自定义一家Application
    public static JHApp instance;
    private static String tag = "JHApp-info";
    private static String updateUrl = "http://webapp.example/version.json";
    private static String hostUrl;      // web URL路径
    private static Boolean devMode = false;  // false-正式版,true-测试版
    public static Boolean isLaunch = true;

    public static String getHostUrl() {
        return hostUrl;
    }
    public static Boolean getDevMode() { return devMode; }
    public static String getUpdateUrl() { return updateUrl; }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // In dev mode updateUrl keeps its initializer value; only the release branch rebuilds it
        // from hostUrl, so both URLs share one host.
        if (devMode) {
            hostUrl = "http://192.168.18.132:8080/";
        } else {
            hostUrl = "http://webapp.example/";
            updateUrl = hostUrl + "version.json";
        }

        // 初始化友盟
        UmengUtils.init();

        // 打印屏幕信息
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Log.i(tag, "density=" + dm.density + ", width=" + dm.widthPixels + ", height=" + dm.heightPixels);

    }



    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }


    // 全屏显示控制
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private VideoActivity videoActivity;

    public void setVideoActivity(VideoActivity videoActivity) { this.videoActivity = videoActivity; }
    public View getCustomView() { return customView; }
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only one custom view is held at a time: a second request is told at once that its view
        // is hidden, and the first view and callback stay in place.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        customViewCallback = callback;

    }
    public void hideCustomView() {
        // With no current view there is no callback to notify, so the call does nothing.
        if (customView == null) return;
        if (videoActivity != null) videoActivity.finish();

        customViewCallback.onCustomViewHidden();
        customView = null;
        customViewCallback = null;
    }


}
