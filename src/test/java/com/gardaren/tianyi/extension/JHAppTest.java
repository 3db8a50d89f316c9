/*
 * Checks the start-up wiring that AppTestBase's launch produces: the application is JHApp with its
 * host and update URLs and a density log line, the launcher is MainActivity, and its WebView
 * loaded the host with JavaScript and both JH clients. A second test resolves the WeChat entry
 * activity by name and checks that it is exported and is a WXCallbackActivity, so the share SDK's
 * callback can be delivered to it from outside the app.
 */
package com.gardaren.tianyi.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.gardaren.tianyi.AppTestBase;
import com.gardaren.tianyi.activities.MainActivity;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.junit.Test;

public class JHAppTest extends AppTestBase {

    @Test
    public void startOpensTheReleaseHostInMainActivitysWebView() {
        assertTrue(app instanceof JHApp);
        assertEquals("http://webapp.example/", JHApp.getHostUrl());
        assertEquals("http://webapp.example/version.json", JHApp.getUpdateUrl());
        assertTrue(logged("JHApp-info").startsWith("density="));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // Compares against getHostUrl itself, so this part checks the wiring rather than the
        // literal host.
        assertEquals(JHApp.getHostUrl(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof JHWebViewClient);
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof JHWebChromeClient);
    }

    @Test
    public void weChatCallsBackIntoTheExportedEntryActivity() throws Exception {
        Intent fromWeChat = new Intent().setClassName(app.getPackageName(), "com.gardaren.tianyi.wxapi.WXEntryActivity");
        ActivityInfo info = app.getPackageManager().resolveActivity(fromWeChat, 0).activityInfo;
        assertTrue(info.exported);
        assertTrue(WXCallbackActivity.class.isAssignableFrom(Class.forName(info.name)));
    }
}
