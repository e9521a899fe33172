/*
 * Shows a cancelable dialog with one text field and OK and cancel buttons for entering a unit
 * price, prefilled from the constructor's string. OK rejects an empty field with a snackbar.
 * Otherwise it parses the text as an int, passes it to onUnitPriceDialogOk and closes; text that
 * does not parse shows a second snackbar and leaves the dialog open for correction. Cancel calls
 * onUnitPriceDialogCancel and closes. The soft keyboard is requested once the dialog is visible.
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
 * Unit price input dialog
 *
 */
public class UnitPriceDialog extends Dialog {

    AsyncTask mAsyncTask = null;

    private Context mContext;
    private UnitPriceDialogCallback dialogCallback;
    private EditText unitPriceET;
    private Button okBtn;
    private Button cancelBtn;

    /**
     * Runs only when the dialog is cancelled, as by the back key, and not on the dismiss() calls
     * made by the buttons; it stops any task held in mAsyncTask, and the callback is not told.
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

    public UnitPriceDialog(final Context context, String unitPrice,
            final UnitPriceDialogCallback mCallback) {

        super(context, R.style.Theme_Light_CustomDialog_Blue);
        mContext = context;
        this.setCancelable(true);
        this.setContentView(R.layout.unit_price_diloag);
        this.setOnCancelListener(mCancelListener);
        dialogCallback = mCallback;
        unitPriceET = this.findViewById(R.id.et_unit_price);
        okBtn = this.findViewById(R.id.btn_ok);
        cancelBtn = this.findViewById(R.id.btn_cancel);

        // Waits for onShow because the field has no visible window before then; SHOW_IMPLICIT
        // makes it an implicit rather than an explicit user request.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(unitPriceET, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // The prefill is a string, so any text is shown unchecked; it is parsed only when OK is
        // pressed.
        if (!TextUtils.isEmpty(unitPrice)) {
            unitPriceET.setText(unitPrice);
        }

        // With a null callback no click listeners are attached, so both buttons do nothing and the
        // dialog closes only by cancelling or an outside dismiss() call.
        if (mCallback != null) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only zero-length text reaches this branch; text made of spaces falls through
                    // to the parse and fails there.
                    if (TextUtils.isEmpty(unitPriceET.getText())) {
                        Snackbar snackbar = Snackbar.make(okBtn,
                                mContext.getResources().getString(R.string.et_cannot_empty),
                                Snackbar.LENGTH_LONG);
                        snackbar.show();
                    } else {
                        // Text that is not a whole int, such as "12.5" or "3000000000", shows a
                        // snackbar and keeps the dialog open.
                        try {
                            // Integer.valueOf accepts a leading sign, so "-5" gives -5 and "+5"
                            // gives 5; the result is unboxed to int. The dialog closes only after
                            // the callback returns, and a NumberFormatException thrown inside the
                            // callback also lands in the catch below.
                            mCallback.onUnitPriceDialogOk(Integer.valueOf(
                                    unitPriceET.getText().toString()));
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
                public void onClick(View view) {
                    mCallback.onUnitPriceDialogCancel();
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

    @Override
    public final void show() {
        super.show();
    }

    /**
     * onUnitPriceDialogOk receives a parsed int; onUnitPriceDialogCancel is called only by the
     * cancel button.
     */
    public interface UnitPriceDialogCallback {
        void onUnitPriceDialogOk(int unitPrice);

        void onUnitPriceDialogCancel();
    }
}
