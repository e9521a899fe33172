/*
 * A lazily created singleton whose getInstance is synchronized, so only one instance is ever
 * built. Its one method writes each focus mode the camera parameters support to the log at info
 * level.
 */
package com.zalrivel.spanner.utils;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * 相机参数的工具类
 */
public class CamParaUtil {

    private static final String TAG = "CamParaUtil";
    private static CamParaUtil mCamParaUtil = null;

    private CamParaUtil() {
    }

    public static synchronized CamParaUtil getInstance() {
        if (mCamParaUtil == null) {
            mCamParaUtil = new CamParaUtil();
        }
        return mCamParaUtil;
    }

    /**
     * 打印相机支持的对焦模式
     */
    public void printSupportFocusMode(Camera.Parameters params) {
        List<String> focusModes = params.getSupportedFocusModes();
        for (String mode : focusModes) {
            Log.i(TAG, "focusModes--" + mode);
        }
    }
}
