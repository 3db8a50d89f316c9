/*
 * Tests JHWebViewClient on the launched MainActivity's WebView. HTTP(S) links load in place with a
 * Referer header, other schemes go out as ACTION_VIEW intents, and a failed start or a null URL is
 * left to the WebView. The first finished home page broadcasts web ready, asks for permissions and
 * runs setABridge. SSL errors are cancelled, and load errors are logged only in dev mode.
 */
package com.gardaren.tianyi.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.gardaren.tianyi.AppTestBase;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class JHWebViewClientTest extends AppTestBase {

    private WebViewClient client() {
        // Returns the client MainActivity installed, so each test exercises the real wiring rather
        // than a new client.
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * A main-frame GET with a user gesture and no headers, for the overload that takes a request
     * object.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void httpLinkLoadsInTheSameWebViewWithReferer() {
        // True means the client handled the link itself by loading it into the same WebView.
        assertTrue(client().shouldOverrideUrlLoading(webView, request("https://webapp.example/a")));
        assertEquals("https://webapp.example/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://www.webapp.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void otherSchemeIsHandedToAnotherApp() {
        // A mailto link leaves the app as an ACTION_VIEW intent whose data is the URL unchanged.
        assertTrue(client().shouldOverrideUrlLoading(webView, request("mailto:a@webapp.example")));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("mailto:a@webapp.example", started.getDataString());
    }

    @Test
    public void failedStartOrNullUrlIsNotOverridden() {
        // With activity checking on, starting an intent that nothing resolves throws, so "tel:"
        // fails and the link is left to the WebView, as a null URL is.
        shadowOf(app).checkActivities(true);
        assertFalse(client().shouldOverrideUrlLoading(webView, "tel:123"));
        assertFalse(client().shouldOverrideUrlLoading(webView, (String) null));
    }

    @Test
    public void webReadyOnTheFirstHomePageOnly() {
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(JHApp.LOCAL_BROADCAST_WEB_READY));

        // The bare host URL is not the home page, so nothing is triggered.
        client().onPageFinished(webView, JHApp.getHostUrl());
        // LocalBroadcastManager delivers through the main looper, so the looper must idle before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, broadcasts[0]);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        // The "#/home" page triggers one broadcast, a permission request with code 0 for 10
        // permissions, and the setABridge(true) call.
        client().onPageFinished(webView, JHApp.getHostUrl() + "#/home");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts[0]);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        assertEquals(10, asked.requestedPermissions.length);
        assertEquals("javascript:setABridge(true)", shadowOf(webView).getLastEvaluatedJavascript());

        // A second finish of the same page repeats nothing; identity with the earlier request
        // shows that no new request was made.
        client().onPageFinished(webView, JHApp.getHostUrl() + "#/home");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts[0]);
        assertTrue(asked == shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void sslErrorIsCancelled() {
        // Robolectric builds the handler so that the cancel call is recorded.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        client().onReceivedSslError(webView, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    @Test
    public void loadErrorIsLoggedInDevModeOnly() {
        // With dev mode off, error code -2 writes nothing under the info tag.
        client().onReceivedError(webView, -2, "host lookup", "http://webapp.example/x");
        assertEquals("", logged("JHWebViewClient-info"));
        // devMode is static and outlives the test, so it is restored in finally. A fresh client on
        // main is made while the flag is on.
        ReflectionHelpers.setStaticField(JHApp.class, "devMode", true);
        try {
            new JHWebViewClient(main).onReceivedError(webView, -2, "host lookup", "http://webapp.example/x");
        } finally {
            ReflectionHelpers.setStaticField(JHApp.class, "devMode", false);
        }
        // The log line holds the URL, code and description, in that order, after
        // "onReceivedError:".
        assertEquals("onReceivedError:http://webapp.example/x, -2, host lookup\n", logged("JHWebViewClient-info"));
    }
}
