/*
 * Shows a short centred toast using JHApp.instance as the context, so it can be called without an
 * activity.
 */
package com.gardaren.tianyi.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.gardaren.tianyi.extension.JHApp;

/**
 * 该类存放所用到的一些公用函数
 */
public class ActivityUtils {

    /**
     * 【Toast】在画面中间显示文字提示
     * @param msg   Message
     */
    public static void toast(String msg) {
        Toast toast = Toast.makeText(JHApp.instance, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
