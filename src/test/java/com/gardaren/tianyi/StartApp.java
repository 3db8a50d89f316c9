/*
 * Drives the launched app by hand. Each call word goes to a helper that invokes the WebView's
 * client or chrome client the way the page or the system would. After each call, report runs the
 * main looper and prints the toasts, started activities and permission requests that are new since
 * the previous call. Fields keep state across calls: counters of toasts and video shows already
 * seen, the last permission request printed, the open VideoActivity, and the last TY_Token answer
 * used for "$token".
 */
package com.gardaren.tianyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.widget.Toast;

import com.gardaren.tianyi.activities.VideoActivity;
import com.gardaren.tianyi.extension.JHApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start (see README): under Robolectric, launches the manifest's launcher activity,
 * prints the URL its WebView loaded, then plays the web page's part for each call in the system
 * property "calls" (separated by ";;") and prints what came back. Not a test: surefire runs it
 * only when asked by name.
 */
public class StartApp extends AppTestBase {

    /**
     * The VideoActivity that openVideo built. It is null until a video show starts one, and later
     * calls read isFinishing on it.
     */
    private VideoActivity video;
    /**
     * Compared by identity with the shadow's last request, so each request is printed once even
     * though the shadow keeps returning it.
     */
    private Object lastPermissions;
    /**
     * Index into the shown-toast list, which keeps every toast of the run; toasts below this index
     * were already printed.
     */
    private int toastsSeen;
    /**
     * Counts show calls so that each custom-view callback can say which show it belongs to.
     */
    private int shows;

    @Test
    public void start() throws Exception {
        // Logs written during launch, before the stream below is set, are only buffered, so they
        // are printed here once; from then on ShadowLog writes straight to standard out.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        ShadowLog.stream = System.out;
        System.out.println("launcher activity: " + main.getClass().getName());
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());

        // Registered before any call runs, so a "finished" call that broadcasts web ready prints
        // the received action.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("broadcast received: " + intent.getAction());
            }
        }, new IntentFilter(JHApp.LOCAL_BROADCAST_WEB_READY));

        // For example, "prompt hello;;video show" gives two calls. Blank pieces, such as the
        // single empty piece when the property is unset, are skipped.
        for (String call : System.getProperty("calls", "").split(";;")) {
            call = call.trim();
            if (call.isEmpty()) continue;
            System.out.println("\n> " + call);
            // Splits at the first space only, so the argument can itself contain spaces: "link a
            // b" gives "link" and "a b".
            String[] words = call.split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "prompt": answerPrompt(arg); break;
                case "link": link(arg); break;
                case "finished": finished(arg); break;
                case "video": video(arg); break;
                case "ssl": ssl(); break;
                case "wechat": wechat(); break;
                default: System.out.println("unknown call; give prompt, link, finished, video, ssl or wechat");
            }
            // Runs after every call, unknown ones included, so effects left over from earlier
            // calls are still drained.
            report();
        }
    }

    /** The last token TY_Token gave; "$token" in a later call stands for it. */
    private String token = "";

    private void answerPrompt(String message) {
        // For example, a token answer "confirm abc_123" stores "abc_123", and a later message
        // containing "$token" is sent with "abc_123" in its place.
        String answer = prompt(message.replace("$token", token));
        if (message.endsWith("method=TY_Token") && answer != null && answer.startsWith("confirm ")) token = answer.substring("confirm ".length());
        // When taken is false, JHWebChromeClient passed the prompt to the default handling, so no
        // answer is expected.
        System.out.println(taken ? "answer: " + (answer == null ? "none yet" : answer) : "not taken: WebChromeClient's own prompt");
    }

    private void link(String url) {
        String before = shadowOf(webView).getLastLoadedUrl();
        // The literal word "null" sends a null URL, which JHWebViewClientTest expects not to be
        // overridden.
        boolean overridden = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "null".equals(url) ? null : url);
        System.out.println("shouldOverrideUrlLoading: " + overridden);
        if (shadowOf(webView).getLastLoadedUrl() != before) {
            System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl() + " headers " + shadowOf(webView).getLastAdditionalHttpHeaders());
        }
    }

    private void finished(String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        // Idling the main looper lets posted work, such as the web-ready broadcast and evaluated
        // JavaScript, run before the result is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("JavaScript run: " + shadowOf(webView).getLastEvaluatedJavascript());
    }

    private void video(String what) {
        if (what.equals("show")) {
            // Copied into a final local so that the callback, run possibly much later, names the
            // show it belongs to.
            final int show = ++shows;
            shadowOf(webView).getWebChromeClient().onShowCustomView(new View(main),
                    () -> System.out.println("callback of show " + show + " told hidden"));
        } else if (what.equals("hide")) {
            shadowOf(webView).getWebChromeClient().onHideCustomView();
        } else if (what.equals("back") && video != null) {
            video.onBackPressed();
        } else {
            System.out.println("give video show, hide or back (back needs an open VideoActivity)");
        }
        // After any video call, this shows whether hiding or Back finished the open activity.
        if (video != null) System.out.println("VideoActivity finished: " + video.isFinishing());
    }

    private void ssl() {
        // A handler built by Robolectric records cancel() calls. The SslError argument is null.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, null);
        System.out.println("load cancelled: " + shadowOf(handler).wasCancelCalled());
    }

    private void wechat() throws Exception {
        // The activity is addressed by class name and resolved through the manifest, the way an
        // outside app would reach it.
        Intent intent = new Intent().setClassName(app.getPackageName(), "com.gardaren.tianyi.wxapi.WXEntryActivity");
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        System.out.println("resolved: " + info.name + ", exported=" + info.exported);
        // Running the activity through setup() shows whether it finishes itself as soon as it is
        // created.
        Activity wx = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
        System.out.println("WXEntryActivity finished: " + wx.isFinishing());
    }

    /** What the call left behind: toasts, activities started (VideoActivity is opened), permissions requested. */
    private void report() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast text is read from the toast's shadow through reflection on its "text"
            // field.
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        // Drains every queued start. Implicit intents, which have no component, are printed as
        // action and data. VideoActivity starts are opened. Other explicit starts are consumed
        // without output.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (started.getComponent() == null) {
                System.out.println("activity started: " + started.getAction() + " " + started.getDataString());
            } else if (started.getComponent().getClassName().equals(VideoActivity.class.getName())) {
                openVideo(started);
            }
        }
        ShadowActivity.PermissionsRequest permissions = shadowOf(main).getLastRequestedPermission();
        if (permissions != null && permissions != lastPermissions) {
            lastPermissions = permissions;
            System.out.println("permissions requested, code " + permissions.requestCode + ": " + Arrays.toString(permissions.requestedPermissions));
        }
    }

    /**
     * Opens VideoActivity the way the system would, but skips it while the previous one is still
     * open, as a singleTop activity would not be created twice.
     */
    private void openVideo(Intent intent) {
        if (video != null && !video.isFinishing()) {
            System.out.println("activity started: VideoActivity, already open (singleTop)");
            return;
        }
        video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        View content = video.findViewById(android.R.id.content);
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        // Landscape is read from the manifest entry, fullscreen from the window flags, and the
        // last check confirms that the content's first child is JHApp's saved view itself.
        System.out.println("activity started: VideoActivity, open: landscape=" + (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                + ", fullscreen=" + ((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
                + ", shows the view=" + (((android.view.ViewGroup) content).getChildAt(0) == JHApp.instance.getCustomView()));
    }
}
