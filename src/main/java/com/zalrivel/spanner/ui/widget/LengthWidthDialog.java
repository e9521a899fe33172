/*
 * Dialog that asks for a whole-number length and width, prefilled from the given strings, and
 * reports the result through LWDialogCallback. OK checks both fields, parses them, passes them to
 * onLWDialogOk and closes; Cancel calls onLWDialogCancel and closes. When the dialog shows, the
 * soft keyboard is requested for the length field. Cancelling with back or an outside touch
 * cancels any task stored in mAsyncTask.
 */
package com.zalrivel.spanner.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalrivel.draw.R;

public class LengthWidthDialog extends Dialog {

    private Context mContext;
    private EditText lengthET, widthET;
    private Button okBtn, cancelBtn;

    public interface LWDialogCallback {
        void onLWDialogOk(int length, int width);
        void onLWDialogCancel();
    }

    AsyncTask mAsyncTask;
    /**
     * Runs only when the dialog is cancelled by back key or outside touch, not for the Cancel
     * button, and it does not call onLWDialogCancel.
     */
    private final DialogInterface.OnCancelListener mCancelListener = new OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if ( mAsyncTask != null) {
                mAsyncTask.cancel(true);
            }
        }
    };
    private LWDialogCallback dialogCallback;

    public LengthWidthDialog(final Context context, String length, String width, final LWDialogCallback mCallback) {
        super(context, R.style.Theme_Light_CustomDialog_Blue);
        mContext = context;
        mAsyncTask = null;
        setCancelable(true);
        setContentView(R.layout.length_width_diloag);
        setOnCancelListener(mCancelListener);
        dialogCallback = mCallback;



        lengthET = findViewById(R.id.et_length);
        widthET = findViewById(R.id.et_width);
        okBtn = findViewById(R.id.btn_ok);
        cancelBtn = findViewById(R.id.btn_cancel);

        // The keyboard is requested once the dialog is shown, with the length field as its target.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(lengthET, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        if (!TextUtils.isEmpty(length)) { lengthET.setText(length); }
        if (!TextUtils.isEmpty(width)) { widthET.setText(width); }
        // With a null callback no click listeners are set, so OK and Cancel do nothing, and only
        // back or an outside touch closes the dialog.
        if (mCallback != null) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field keeps the dialog open and shows a snackbar.
                    if (TextUtils.isEmpty(lengthET.getText()) || TextUtils.isEmpty(widthET.getText())) {
                        Snackbar snackbar = Snackbar.make(okBtn, mContext.getResources().getString(R.string.et_cannot_empty), Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else {
                        // Text that is not a whole int keeps the dialog open, with a snackbar.
                        try {
                            // dismiss runs only after the callback returns. For example, "12" and
                            // "8" yield onLWDialogOk(12, 8), while "12" and "3.5" throw before the
                            // callback is reached.
                            mCallback.onLWDialogOk(Integer.valueOf(lengthET.getText().toString()),
                                    Integer.valueOf(widthET.getText().toString()));
                            dismiss();
                        } catch (NumberFormatException e) {
                            Snackbar.make(okBtn, mContext.getResources().getString(R.string.et_invalid_number),
                                    Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onLWDialogCancel();
                    dismiss();
                }
            });
        }


    }



    /**
     * Declared final so subclasses cannot change how the dialog closes or shows.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    public final void show() {
        super.show();
    }
}
