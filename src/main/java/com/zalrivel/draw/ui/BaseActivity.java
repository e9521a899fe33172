/*
 * Base class for the app's screens. It registers each activity with MyApplication while it is
 * alive, so that exit can finish them all, and it tracks at most one progress dialog and one
 * status dialog per activity. It also reads the login token stored under "UserLoginToken". Each
 * show method dismisses the previous dialog of its kind before creating a new one.
 */
package com.zalrivel.draw.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lib.shz.dialog.IProgressDialog;
import com.lib.shz.dialog.IStatusDialog;
import com.zalrivel.draw.db.SPHelper;
import com.zalrivel.draw.utils.Utils;

public class BaseActivity extends FragmentActivity {

	private IProgressDialog mProgressDialog;
	private IStatusDialog mStatusDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy; an activity missing from the list would not be
		// finished by MyApplication.exit.
		MyApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		MyApplication.removeActivity(this);
	}

    public void showProgressDialog(String msg, boolean cancelable)
    {
        // Closes any dialog still showing before the field is overwritten, since the old one could
        // no longer be reached to dismiss it.
        dismissProgressDialog();
        mProgressDialog = new IProgressDialog(this, msg, cancelable);
        mProgressDialog.show();
    }

    public void showProgressDialog(int msgId)
    {
        showProgressDialog(getResources().getString(msgId), true);
    }

    public void showProgressDialog(int msgId, boolean cancelable)
    {
        showProgressDialog(getResources().getString(msgId), cancelable);
    }

    public void dismissProgressDialog()
    {
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    public void showStatusDialog(String msg, IStatusDialog.DialogStyle style, DialogInterface.OnDismissListener listener) {
        dismissStatusDialog();
        mStatusDialog = new IStatusDialog(this, msg, style, listener);
        mStatusDialog.show();
    }

    public void showStatusDialog(int msgId, boolean isOK) {
        // isOK picks the OK or the ERROR style; no dismiss listener is attached.
        showStatusDialog(getResources().getString(msgId), isOK ? IStatusDialog.DialogStyle.OK : IStatusDialog.DialogStyle.ERROR, null);
    }

    public void dismissStatusDialog() {
        if (mStatusDialog != null && mStatusDialog.isShowing()) {
            mStatusDialog.dismiss();
        }
    }

	public boolean isLogin() {
		String token = SPHelper.get("UserLoginToken", null);
		return !Utils.isEmpty(token);
	}

	public String getToken() {
		return SPHelper.get("UserLoginToken", null);
	}

}
