/*
 * Shows the custom view that JHApp saved, full screen. It registers itself with JHApp first so
 * that hiding the view can finish it, and Back asks JHApp to hide the view.
 */
package com.gardaren.tianyi.activities;

import android.app.Activity;
import android.os.Bundle;

import com.gardaren.tianyi.extension.JHApp;

/**
 * 全屏播放视频：显示JHApp保存的视频View（横屏、全屏见AndroidManifest.xml）
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JHApp.instance.setVideoActivity(this);
        setContentView(JHApp.instance.getCustomView());
    }

    @Override
    public void onBackPressed() {
        JHApp.instance.hideCustomView();
    }
}
