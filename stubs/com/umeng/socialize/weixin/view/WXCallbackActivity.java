// Stand-in for the Umeng share SDK (not served here): no platform app or server, see README.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** No WeChat SDK here to hand the callback to: finishes at once. */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
