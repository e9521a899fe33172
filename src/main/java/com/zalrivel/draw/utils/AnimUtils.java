/*
 * Shakes an input field with the shake_edit_text animation and moves focus to it, to point the
 * user at input that is missing or wrong.
 */
package com.zalrivel.draw.utils;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.zalrivel.draw.R;

public class AnimUtils {

    /**
     * 左右抖动输入框并让它获得焦点，提示用户此处需要输入。
     */
    public static void sharkEditText(Context context, EditText editText) {
        editText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_edit_text));
        // Focus moves at once rather than after the animation ends.
        editText.requestFocus();
    }
}
