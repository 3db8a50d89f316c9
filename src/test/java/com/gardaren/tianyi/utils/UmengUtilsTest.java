/*
 * Tests the Umeng listeners that UmengUtils builds. A completed login answers the JsPromptResult
 * with the platform's user info as JSON, with jh_token replaced by a newly signed one. An error or
 * a cancel shows a toast and cancels the prompt. Share listeners show the error message or a
 * cancel toast.
 */
package com.gardaren.tianyi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;

import com.gardaren.tianyi.AppTestBase;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class UmengUtilsTest extends AppTestBase {

    @Test
    public void authListenerAddsAFreshTokenOverThePlatformsOwn() throws Exception {
        final String[] answer = {null};
        // The receiver stores the string the listener confirms, so answer holds the JSON exactly
        // as the page would get it.
        JsPromptResult prompt = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        Map<String, String> info = new HashMap<>();
        info.put("name", "Li");
        // A jh_token from the platform that would fail the signature check, so a passing check
        // proves it was replaced.
        info.put("jh_token", "the platform's");
        // onComplete is called directly, as the SDK would call it after a login.
        UmengUtils.defaultAuthListener(main, prompt, UmengUtils.REQUEST_CODE_AUTH_QQ).onComplete(SHARE_MEDIA.QQ, 0, info);
        JSONObject json = new JSONObject(answer[0]);
        assertEquals("Li", json.getString("name"));
        assertEquals("true", EncryptUtils.checkSign(json.getString("jh_token")));
    }

    @Test
    public void authErrorOrCancelToastsAndCancelsThePrompt() {
        // Built by Robolectric, so a cancel on this result is recorded.
        JsPromptResult failed = ShadowJsPromptResult.newInstance();
        // An error shows the exception's own message as the toast.
        UmengUtils.defaultAuthListener(main, failed, 1).onError(SHARE_MEDIA.QQ, 0, new Exception("QQ is not installed"));
        assertTrue(shadowOf(failed).wasCancelled());
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());

        JsPromptResult cancelled = ShadowJsPromptResult.newInstance();
        UmengUtils.defaultAuthListener(main, cancelled, 1).onCancel(SHARE_MEDIA.QQ, 0);
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareErrorOrCancelToasts() {
        // The share listener only toasts here: an error gives its message and a cancel gives the
        // cancel text, with no prompt involved.
        UMShareListener listener = UmengUtils.defaultShareListener(main, UmengUtils.REQUEST_CODE_WEB_QQ);
        listener.onError(SHARE_MEDIA.QQ, new Exception("QQ is not installed"));
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());
        listener.onCancel(SHARE_MEDIA.QQ);
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
    }
}
