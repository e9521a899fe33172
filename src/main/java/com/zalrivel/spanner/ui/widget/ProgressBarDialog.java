/*
 * A blue-themed wait dialog whose layout holds a spinning progress bar and one message line, set
 * from a string resource. The message defaults to progress_loading.
 */
package com.zalrivel.spanner.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalrivel.draw.R;

/**
 * 加载时等待的对话框：转圈的进度条和一行提示文字
 */
public class ProgressBarDialog extends Dialog {

    private TextView mMsgTV;

    public ProgressBarDialog(Context context) {
        this(context, R.string.progress_loading);
    }

    public ProgressBarDialog(Context context, int msgId) {
        super(context, R.style.Theme_Light_CustomDialog_Blue);
        setContentView(R.layout.layout_progress_bar_dialog);
        mMsgTV = findViewById(R.id.tv_progress_msg);
        // The text is fixed here, because no method changes mMsgTV afterwards.
        mMsgTV.setText(msgId);
    }
}
