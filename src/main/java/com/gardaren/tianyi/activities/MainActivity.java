/*
 * Builds a WebView when the activity is created, turns on JavaScript, attaches JHWebViewClient and
 * JHWebChromeClient, both given this activity, makes the view the whole screen and loads JHApp's
 * host URL.
 */
package com.gardaren.tianyi.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.gardaren.tianyi.extension.JHApp;
import com.gardaren.tianyi.extension.JHWebChromeClient;
import com.gardaren.tianyi.extension.JHWebViewClient;

/**
 * 启动画面：用WebView打开网页应用
 */
public class MainActivity extends Activity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new JHWebViewClient(this));
        webView.setWebChromeClient(new JHWebChromeClient(this));
        setContentView(webView);
        // The clients are set before this call, so they already handle the very first page load
        // and its bridge prompts.
        webView.loadUrl(JHApp.getHostUrl());
    }
}
