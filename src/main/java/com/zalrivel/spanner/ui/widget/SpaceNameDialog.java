/*
 * Shows a cancelable dialog with one text field and OK and cancel buttons for entering a name,
 * prefilled from the constructor argument. Pressing OK with an empty field shows a snackbar and
 * keeps the dialog open. Otherwise the text goes to the callback's onSpDialogOk and the dialog
 * closes. Cancel calls onSpDialogCancel and then closes. The soft keyboard is requested once the
 * dialog is visible.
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

/**
 * Room information input dialog
 *
 */
public class SpaceNameDialog extends Dialog {

    AsyncTask mAsyncTask = null;

    private Context mContext;
    private SpaceNameDialogCallback dialogCallback;
    private EditText spaceNameET;
    private Button okBtn;
    private Button cancelBtn;

    /**
     * Runs only when the dialog is cancelled, as by the back key, and not on the dismiss() calls
     * made by the buttons; it stops any task held in mAsyncTask, and the callback hears nothing on
     * this path.
     */
    private final DialogInterface.OnCancelListener mCancelListener =
            new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mAsyncTask != null) {
                        mAsyncTask.cancel(true);
                    }
                }
            };

    public SpaceNameDialog(final Context context, String snName, final SpaceNameDialogCallback mCallback) {

        super(context, R.style.Theme_Light_CustomDialog_Blue);
        mContext = context;
        this.setCancelable(true);
        this.setContentView(R.layout.space_name_diloag);
        this.setOnCancelListener(mCancelListener);
        dialogCallback = mCallback;
        spaceNameET = this.findViewById(R.id.et_sp);
        okBtn = this.findViewById(R.id.btn_ok);
        cancelBtn = this.findViewById(R.id.btn_cancel);

        // The keyboard request waits for onShow because the field has no visible window before
        // then; SHOW_IMPLICIT marks it as an implicit request rather than an explicit user one.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(spaceNameET, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // A null or empty name leaves the field blank.
        if (!TextUtils.isEmpty(snName)) {
            spaceNameET.setText(snName);
        }

        // With a null callback no click listeners are attached, so both buttons do nothing and the
        // dialog closes only by cancelling or an outside dismiss() call.
        if (mCallback != null) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only zero-length text is rejected; a name made of spaces, such as " ",
                    // passes and is sent as is.
                    if (TextUtils.isEmpty(spaceNameET.getText())) {
                        Snackbar snackbar = Snackbar.make(okBtn,
                                mContext.getResources().getString(R.string.et_cannot_empty),
                                Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else {
                        mCallback.onSpDialogOk(spaceNameET.getText().toString());
                        dismiss();
                    }

                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallback.onSpDialogCancel();
                    dismiss();
                }
            });
        }

    }

    /**
     * Being final stops subclasses from changing how the dialog closes; it only calls the Dialog
     * version.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
    }

    /**
     * Being final for the same reason as dismiss; it only calls the Dialog version.
     */
    @Override
    public final void show() {
        super.show();
    }

    /**
     * onSpDialogOk receives the non-empty field text; onSpDialogCancel is called only by the
     * cancel button, not when the dialog is cancelled by the back key.
     */
    public interface SpaceNameDialogCallback {
        void onSpDialogOk(String spaceName);

        void onSpDialogCancel();
    }
}
