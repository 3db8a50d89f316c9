// Stand-in for the Umeng share SDK (not served here): no platform app or server, see README.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** No platform app here: the share is logged and reported done. */
    public void share() {
        listener.onStart(platform);
        Log.i("ShareAction", "share to " + platform + ": text=" + text
                + ", image=" + (image == null ? null : image.url)
                + (web == null ? "" : ", link=" + web.url + ", title=" + web.title
                        + ", thumb=" + (web.thumb == null ? null : web.thumb.url)
                        + ", description=" + web.description));
        listener.onResult(platform);
    }

    /** The share sheet: no platform chosen. */
    public void open() {
        platform = null;
        share();
    }
}
