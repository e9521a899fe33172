/*
 * Returns the screen's width and height in pixels as reported by the context's current display
 * metrics.
 */
package com.zalrivel.spanner.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * 获取屏幕宽高(像素)
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
