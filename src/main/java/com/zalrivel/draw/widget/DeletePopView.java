/*
 * Wraps a full-screen PopupWindow inflated from a layout with cancel, delete and send buttons, all
 * wired to the one click listener given to the constructor, which must tell them apart by view id.
 * The window is built once in the constructor, then shown centred over a parent view and dismissed
 * on demand.
 */
package com.zalrivel.draw.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalrivel.draw.R;

public class DeletePopView {

    private PopupWindow mPopupMenu;
    private Activity activity;
    private View.OnClickListener mListener;

    public DeletePopView(Activity context, View.OnClickListener mClickListener) {
        this.activity = context;
        this.initPopupMenu(mClickListener);
    }

    private void initPopupMenu(View.OnClickListener mClickListener){
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_pop_delete, null);
        mPopupMenu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A BitmapDrawable with no bitmap gives the window a background that draws nothing.
        mPopupMenu.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        mPopupMenu.setOutsideTouchable(true);
        mPopupMenu.setFocusable(true);
        view.findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
        view.findViewById(R.id.btn_delete).setOnClickListener(mClickListener);
        view.findViewById(R.id.btn_send).setOnClickListener(mClickListener);
    }

    public void showPopup(View parent) {
        // Offsets are zero because Gravity.CENTER already centres the window on the parent's
        // window.
        mPopupMenu.showAtLocation(parent, Gravity.CENTER, 0, 0);
        mPopupMenu.update();
    }

    public void dismiss() {
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopupMenu == null ? false : mPopupMenu.isShowing();
    }


}
