package com.lib.shz.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the dialog library's DialogUtils (no registry serves it): plain AlertDialogs.
 */
public class DialogUtils {

    public interface OnDialogClickListener {
        void onClick(boolean isPositiveBtn);
    }

    public static void showNotifyDialog(Context context, int titleId, String msg, int btnId) {
        new AlertDialog.Builder(context).setTitle(titleId).setMessage(msg)
                .setPositiveButton(btnId, null).show();
    }

    /**
     * @param msgId -1 for a dialog with a title alone
     */
    public static void showDialog(Context context, int titleId, int msgId, int positiveId, int negativeId,
                                  final OnDialogClickListener listener) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(which == DialogInterface.BUTTON_POSITIVE);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleId)
                .setPositiveButton(positiveId, click).setNegativeButton(negativeId, click);
        if (msgId != -1) {
            builder.setMessage(msgId);
        }
        builder.show();
    }
}
