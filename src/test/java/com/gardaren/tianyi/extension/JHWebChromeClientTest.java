/*
 * Tests the page-to-app bridge in JHWebChromeClient. A prompt message made of CALL, a method name
 * and optional JSON data is answered through the JsPromptResult: "confirm VALUE" for a result,
 * "cancel" when the call is consumed without one or fails. Shares are checked through the
 * ShareAction log and the request code of the permission request each share makes. Login and
 * TY_Token are checked by signature check and decryption. Full-screen video is checked through the
 * started VideoActivity and the custom-view callbacks.
 */
package com.gardaren.tianyi.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import com.gardaren.tianyi.AppTestBase;
import com.gardaren.tianyi.activities.VideoActivity;
import com.gardaren.tianyi.utils.EncryptUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class JHWebChromeClientTest extends AppTestBase {

    private static final String CALL = "jhweb://callapp?method=";
    /**
     * Supplies text, cover and link; text shares read only text and cover, link shares read all
     * three.
     */
    private static final String DATA = "&data={\"text\":\"Hi\",\"cover\":\"http://webapp.example/c.png\",\"link\":\"http://webapp.example/v/1\"}";

    @Test
    public void shareGoesToItsPlatformWithTheWrappersRequestCode() {
        // Each row gives the method, the platform name as it appears in the log, and the request
        // code its permission request must carry.
        String[][] cases = {
                {"shareTextQQ", "QQ", "21"}, {"shareTextWeixin", "WEIXIN", "22"},
                {"shareTextFriends", "WEIXIN_CIRCLE", "23"}, {"shareTextSina", "SINA", "34"},
                {"shareQQ", "QQ", "11"}, {"shareWeixin", "WEIXIN", "12"},
                {"shareFriends", "WEIXIN_CIRCLE", "13"}, {"shareSina", "SINA", "14"}};
        for (String[] c : cases) {
            // A share closes the prompt by cancelling it, since it returns no value.
            assertEquals("cancel", prompt(CALL + c[0] + DATA));
            String shared = logged("ShareAction");
            // endsWith is used because the log keeps growing across the loop. Link shares turn
            // text into the title, cover into the thumb, and build the description from the text.
            assertTrue(c[0] + ": " + shared, shared.endsWith("share to " + c[1] + ": " + (c[0].startsWith("shareText")
                    ? "text=Hi, image=http://webapp.example/c.png\n"
                    : "text=null, image=null, link=http://webapp.example/v/1, title=Hi, thumb=http://webapp.example/c.png, description=来自教育视频网的Hi\n")));
            assertEquals(c[0], Integer.parseInt(c[2]), shadowOf(main).getLastRequestedPermission().requestCode);
        }
        // The progress toast only has to appear at some point, while the completion toast must be
        // the latest one shown.
        assertTrue(ShadowToast.showedToast("正在跳转，请稍候"));
        assertEquals("分享完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithBadJsonSharesNothing() {
        // The data lacks cover and link, so the share is dropped before anything is logged, but
        // the prompt is still cancelled.
        assertEquals("cancel", prompt(CALL + "shareWeixin&data={\"text\":\"Hi\"}"));
        assertEquals("", logged("ShareAction"));
    }

    @Test
    public void loginAnswersTheUserInfoWithASignToken() throws Exception {
        // Each row gives the login method, the platform expected in the answer, and the app id
        // configured for that platform.
        String[][] cases = {{"xLoginQQ", "QQ", "YOUR_QQ_APPID"}, {"xLoginWeixin", "WEIXIN", "YOUR_WEIXIN_APPID"},
                {"xLoginSina", "SINA", "YOUR_SINA_APPKEY"}};
        for (String[] c : cases) {
            String answer = prompt(CALL + c[0]);
            // The answer after "confirm " is the user info JSON, which carries a signed jh_token.
            JSONObject info = new JSONObject(answer.substring("confirm ".length()));
            assertEquals(c[1], info.getString("platform"));
            assertEquals(c[2], info.getString("appid"));
            assertEquals("true", EncryptUtils.checkSign(info.getString("jh_token")));
        }
        // A platform with no branch is refused with cancel.
        assertEquals("cancel", prompt(CALL + "xLoginFacebook"));
    }

    @Test
    public void signTokenIsTheEncryptedExpiryAndTheTime() throws Exception {
        long before = System.currentTimeMillis();
        // The token is the URL-encoded Base64 of the AES ciphertext, then "_", then the time in
        // milliseconds.
        String token = prompt(CALL + "TY_Token").substring("confirm ".length());
        String[] parts = token.split("_");
        long now = Long.parseLong(parts[1]);
        // The time must fall between the moment just before the call and the moment just after it.
        assertTrue(now >= before && now <= System.currentTimeMillis());
        EncryptUtils eu = EncryptUtils.obtain();
        // The plaintext carries the time plus 2412345: a time of 1000 gives prefix, 2413345 and
        // suffix.
        assertEquals("YOUR_SIGN_PREFIX" + (now + 2412345) + "YOUR_SIGN_SUFFIX",
                eu.decryptAES(EncryptUtils.base64ToBin(URLDecoder.decode(parts[0], "UTF-8"))));
    }

    @Test
    public void tokenCheckPassesOnlyTheTokensGiven() {
        String token = prompt(CALL + "TY_Token").substring("confirm ".length());
        String check = CALL + "TY_TokenRight&data={\"val\":\"%s\"}";
        assertEquals("confirm true", prompt(String.format(check, token)));
        // Changing "X_1700" into "X_11700" breaks the match between the visible time and the
        // encrypted one, so the check answers null.
        assertEquals("confirm null", prompt(String.format(check, token.replace("_", "_1"))));
        // A forged first part that cannot be decrypted also yields null instead of an error.
        assertEquals("confirm null", prompt(String.format(check, "made%0Aup_" + System.currentTimeMillis())));
        // Built exactly like a real token but with a time one second older than the 2412345 ms
        // window, so only its age can make it fail.
        long expired = System.currentTimeMillis() - 2412345 - 1000;
        String old = URLEncoder.encode(EncryptUtils.binToBase64(EncryptUtils.obtain().encryptAES(
                "YOUR_SIGN_PREFIX" + (expired + 2412345) + "YOUR_SIGN_SUFFIX"))) + "_" + expired;
        assertEquals("confirm null", prompt(String.format(check, old)));
        // Data that is not a JSON object cancels the prompt instead of answering.
        assertEquals("cancel", prompt(CALL + "TY_TokenRight&data=" + token));
    }

    @Test
    public void bridgeAnswersOnlyTheHostsPages() {
        // Once the WebView has been sent to another host, bridge calls are refused.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://webapp.example.other/");
        assertEquals("cancel", prompt(CALL + "TY_Token"));
    }

    @Test
    public void otherPromptsAreLeftToWebChromeClientOrIgnored() {
        // A plain message is not taken and goes to the default prompt. A jhweb message with
        // another target is taken but neither answered nor cancelled.
        assertNull(prompt("hello"));
        assertFalse(taken);
        assertNull(prompt("jhweb://other?method=TY_Token"));
        assertTrue(taken);
    }

    @Test
    public void fullScreenVideoOpensAndBackHidesIt() throws Exception {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View view = new View(main);
        final int[] hidden = {0, 0};
        // Showing a custom view only queues a VideoActivity start, so the test builds that
        // activity itself from the queued intent.
        chrome.onShowCustomView(view, () -> hidden[0]++);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        assertSame(view, ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Landscape comes from the manifest entry, not from the window, so it is read through the
        // PackageManager.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(main, VideoActivity.class), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);

        // A second show while a view is already up is refused at once through its own callback,
        // and the first view stays.
        chrome.onShowCustomView(new View(main), () -> hidden[1]++);
        assertEquals(1, hidden[1]);
        assertEquals(0, hidden[0]);

        // Back hides the first view: its callback runs once, the activity finishes, and JHApp no
        // longer holds the view.
        video.onBackPressed();
        assertEquals(1, hidden[0]);
        assertTrue(video.isFinishing());
        assertNull(JHApp.instance.getCustomView());
    }

    @Test
    public void hidingTheCustomViewFinishesVideo() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        final int[] hidden = {0};
        chrome.onShowCustomView(new View(main), () -> hidden[0]++);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Hiding from the page side has the same effect as Back: the callback runs and
        // VideoActivity finishes.
        chrome.onHideCustomView();
        assertEquals(1, hidden[0]);
        assertTrue(video.isFinishing());
    }
}
