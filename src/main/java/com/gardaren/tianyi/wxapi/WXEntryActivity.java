/*
 * Adds nothing to WXCallbackActivity, which supplies all callback handling.
 */
package com.gardaren.tianyi.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
