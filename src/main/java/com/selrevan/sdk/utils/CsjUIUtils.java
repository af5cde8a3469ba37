/*
 * Returns the screen width in physical pixels, read from the application context's display
 * metrics.
 */
package com.selrevan.sdk.utils;

import android.content.Context;

/**
 * UI 工具类：屏幕尺寸（像素）。
 */
public final class CsjUIUtils {

    private CsjUIUtils() {
    }

    /**
     * 获取屏幕宽度（像素）
     */
    public static int getScreenWidthInPx(Context context){
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }
}
