/*
 * Controls navigation and load events of the main WebView. Links go through the string form of
 * shouldOverrideUrlLoading, to which the request form delegates: http(s) pages load in the same
 * WebView with a Referer header, and other schemes go to the system as a view intent. When the
 * home page first finishes loading, onPageFinished notifies listeners by local broadcast, requests
 * permissions through UmengUtils and calls setABridge(true) in the page. Any SSL error cancels the
 * load.
 */
package com.gardaren.tianyi.extension;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardaren.tianyi.activities.MainActivity;
import com.gardaren.tianyi.utils.UmengUtils;

import java.util.HashMap;
import java.util.Map;

public class JHWebViewClient extends WebViewClient {

    private String tag = getClass().getSimpleName() + "-info";
    /**
     * Read once at construction, so logging follows the devMode value at that moment.
     */
    private boolean showLog = JHApp.getDevMode();

    private MainActivity mainActivity;     // 如果要调用MainActivity的startActivity需要该变量

    /**
     * Constructor
     */
    public JHWebViewClient(MainActivity a) {
        mainActivity = a;
    }

    /**
     * 控制WEB页跳转处理
     * @param str   跳转的链接地址
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String str) {
        if (showLog) Log.i(tag, "shouldOverrideUrlLoading-str:" + str);

        // Returning false lets the WebView load the URL itself.
        if (str == null) return false;

        //处理http和mailto链接
        if(str.startsWith("http")){
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Referer", "http://www.webapp.example");
            view.loadUrl(str, headers);
        }else{
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                mainActivity.startActivity(intent);
            }catch(Exception e){
                return false;
            }
        }
        return true;
    }

    /**
     * sdk >= 21可用该函数处理页面跳转
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (showLog) Log.i(tag, "shouldOverrideUrlLoading-req:" + request.getUrl().toString());
        // This overload is called only from API 21 on; it forwards the URL to the string version
        // so both paths follow the same rules.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
        return false;
    }

    /**
     * 页面开始加载
     */
    @Override
    public void onPageStarted (WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (showLog) Log.i(tag, "onPageStarted:" + url);
    }

    /**
     * 页面加载完成
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.i(tag, "onPageFinished:" + url);

        if (JHApp.isLaunch && url.equals(JHApp.getHostUrl() + "#/home")) {
            Log.i(tag, "## launch app");
            JHApp.isLaunch = false;

            // 通知网页已就绪
            LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(new Intent(JHApp.LOCAL_BROADCAST_WEB_READY));
            UmengUtils.requestPermission(mainActivity, 0);

            // evaluateJavascript exists from API 19; older versions run the same call by loading a
            // javascript: URL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mainActivity.webView.evaluateJavascript("javascript:setABridge(true)", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            } else {
                mainActivity.webView.loadUrl("javascript:setABridge(true)");
            }
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    /**
     * 页面加载错误信息处理
     * @param failingUrl  出错的链接
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (showLog) Log.i(tag, "onReceivedError:" + failingUrl + ", " + errorCode + ", " + description);

    }

    /**
     * https网页加载处理
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error aborts the load, so the page is not shown.
        handler.cancel();
    }



}
