/*
 * Rotates a bitmap by a given angle into a new bitmap, and returns null for null input.
 */
package com.zalrivel.spanner.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtil {

    /**
     * 将图片旋转指定的角度，返回旋转后的新图片；传入null时返回null
     */
    public static Bitmap getRotateBitmap(Bitmap bm, float rotateDegree) {
        if (bm == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        // The new size is the bounding box of the rotated image, so 90 degrees turns 400x300 into
        // 300x400; filtering smooths the result.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
}
