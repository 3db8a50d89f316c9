package com.gardaren.tianyi.extension;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.gardaren.tianyi.activities.MainActivity;
import com.gardaren.tianyi.activities.VideoActivity;
import com.gardaren.tianyi.utils.EncryptUtils;
import com.gardaren.tianyi.utils.UmengUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JHWebChromeClient extends WebChromeClient {

    private MainActivity mainActivity;     // 如果要调用MainActivity的startActivity需要该变量
    private String tag = getClass().getSimpleName() + "-info";

    public JHWebChromeClient(MainActivity activity) {
        mainActivity = activity;
        // Creates the CookieSyncManager singleton, which has to exist before
        // CookieSyncManager.getInstance can be used.
        CookieSyncManager.createInstance(mainActivity);
    }

    /**
     * 处理网页通过prompt发来的 jhweb://callapp?method=... 调用
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Uri u = Uri.parse(message);
        // Every jhweb message is consumed here by returning true and never shown as a native
        // prompt dialog; other messages fall through to the default handling at the end.
        if ("jhweb".equals(u.getScheme())) {
            if ("callapp".equals(u.getAuthority())) {
                if (url == null || !url.startsWith(JHApp.getHostUrl())) {  // 只回应本站网页的调用
                    result.cancel();
                    return true;
                }
                String method = u.getQueryParameter("method");

                if (method.startsWith("share")) {  // 分享到其它APP
                    String text, cover, link;
                    String str = u.toString();

                    // JSON数据位于方法名及其后6个字符之后
                    String data = str.substring(str.indexOf(method) + method.length() + 6);
                    if (JHApp.getDevMode()) Log.i(tag, "data="+data);

                    try {
                        // All three keys are required: a missing one throws JSONException, so
                        // nothing is shared, though the prompt is still cancelled below.
                        JSONObject jsonObj = new JSONObject(data);
                        text = jsonObj.getString("text");  // 分享的内容
                        cover = jsonObj.getString("cover");  // 分享的封面
                        link = jsonObj.getString("link");  // 分享的链接

                        // The shareText cases ignore link; a method starting with share that
                        // matches no case is parsed but does nothing.
                        switch (method) {
                            case "shareTextQQ":
                                UmengUtils.shareTextQQ(mainActivity, text, cover, null);
                                break;
                            case "shareTextWeixin":
                                UmengUtils.shareTextWeixin(mainActivity, text, cover, null);
                                break;
                            case "shareTextFriends":
                                UmengUtils.shareTextFriends(mainActivity, text, cover, null);
                                break;
                            case "shareTextSina":
                                UmengUtils.shareTextSina(mainActivity, text, cover, null);
                                break;
                            case "shareWeixin":
                                UmengUtils.shareWebWeixin(mainActivity, text, cover, link, null);
                                break;
                            case "shareFriends":
                                UmengUtils.shareWebFriends(mainActivity, text, cover, link, null);
                                break;
                            case "shareQQ":
                                UmengUtils.shareWebQQ(mainActivity, text, cover, link, null);
                                break;
                            case "shareSina":
                                UmengUtils.shareWebSina(mainActivity, text, cover, link, null);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // No share result is sent back to the page; every share call ends with cancel.
                    result.cancel();

                } else if (method.startsWith("xLogin")) { // 取得第三方登录账号信息
                    // For the three known providers the pending JsPromptResult is handed to
                    // UmengUtils, so no reply is given here; other xLogin names are cancelled at
                    // once.
                    switch (method) {
                        case "xLoginQQ":
                            UmengUtils.askUsInfoQQ(mainActivity, result);
                            break;
                        case "xLoginWeixin":
                            UmengUtils.askUsInfoWeixin(mainActivity, result);
                            break;
                        case "xLoginSina":
                            UmengUtils.askUsInfoSina(mainActivity, result);
                            break;
                        default:
                            result.cancel();
                            break;
                    }

                } else if (method.equals("TY_Token")) {
                    // The page receives a fresh token from EncryptUtils.getSign as the return
                    // value of its prompt() call.
                    result.confirm(EncryptUtils.getSign());

                } else if (method.equals("TY_TokenRight")) {
                    String token;
                    String str = u.toString();

                    // Same offset rule as for share: the JSON holding the token under val follows
                    // the method name plus six characters.
                    String data = str.substring(str.indexOf(method) + method.length() + 6);
                    try {
                        JSONObject jsonObj = new JSONObject(data);
                        token = jsonObj.getString("val");  // 客户端提交上来的TOKEN
                        String ret = EncryptUtils.checkSign(token);
                        // ret is the string true for a matching, unexpired token and null
                        // otherwise.
                        result.confirm(ret);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        result.cancel();
                    }
                }

            }
            return true;
        }

        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * 加载进度条
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * 接收Html标题
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    /**
     * For the landscape playback of HTML5 video in fullscreen mode
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The view is stored in JHApp before VideoActivity is started, so the application object
        // holds it across the switch of activities.
        JHApp.instance.showCustomView(view, callback);
        mainActivity.startActivity(new Intent(mainActivity, VideoActivity.class));
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onHideCustomView() {
        // JHApp finishes the registered VideoActivity and signals the stored callback that the
        // custom view is gone.
        JHApp.instance.hideCustomView();
    }



}
