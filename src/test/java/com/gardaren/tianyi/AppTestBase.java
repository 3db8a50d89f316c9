package com.gardaren.tianyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.gardaren.tianyi.activities.MainActivity;
import com.gardaren.tianyi.extension.JHApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app as the manifest joins it: JHApp started, the launcher activity launched, the page played by the caller. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity main;
    protected WebView webView;
    /** What the last prompt() call returned: true when the app took the prompt. */
    protected boolean taken;

    @Before
    public void launch() throws Exception {
        JHApp.isLaunch = true;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        webView = main.webView;
    }

    /** The page's prompt(message): its answer, "confirm VALUE" (the first one) or "cancel", null for none. */
    protected String prompt(String message) {
        final String[] answer = {null};
        JsPromptResult result = new JsPromptResult(r -> {
            if (answer[0] == null) answer[0] = "confirm " + ((JsPromptResult) r).getStringResult();
        });
        taken = shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "", result);
        // Robolectric's JsResult keeps cancel() from the receiver
        return answer[0] == null && shadowOf(result).wasCancelled() ? "cancel" : answer[0];
    }

    protected static String logged(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) all.append(item.msg).append('\n');
        return all.toString();
    }
}
