/*
 * Gives a view focus and then asks the input method manager to show the soft keyboard for it.
 */
package com.zalrivel.draw.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

    /**
     * 让view获得焦点并弹出软键盘
     */
    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service is missing, only the focus changes; SHOW_IMPLICIT is a request the system
        // may decline.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
