/*
 * Shows short toasts through the application context from MyApplication, so callers pass only a
 * string resource id or a message and no Context.
 */
package com.zalrivel.draw.utils;

import android.widget.Toast;

import com.zalrivel.draw.ui.MyApplication;

public class ToastHelper {

    public static void showToast(int resId) {
        Toast.makeText(MyApplication.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
