package com.lib.shz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Window;
import android.widget.TextView;

/**
 * Stand-in for the dialog library's status dialog (no registry serves it): the given message, green for OK
 * and red for ERROR; the listener hears its dismissal.
 */
public class IStatusDialog extends Dialog {

    public enum DialogStyle {
        OK, ERROR
    }

    public IStatusDialog(Context context, String msg, DialogStyle style, DialogInterface.OnDismissListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(context);
        text.setText(msg);
        text.setPadding(40, 40, 40, 40);
        text.setTextColor(style == DialogStyle.OK ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0xC6, 0x28, 0x28));
        setContentView(text);
        setOnDismissListener(listener);
    }
}
