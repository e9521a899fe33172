/*
 * Shows a full-screen popup, anchored at the bottom of a parent view over a translucent dark
 * backdrop, holding email, phone and cancel buttons. The root layout slides in when shown and
 * slides out before the window is dismissed, so showPopup and dismiss each start a 300 ms
 * animation on the same layout.
 */
package com.zalrivel.draw.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrivel.draw.R;

public class RegisterPopView {

    private PopupWindow mPopupMenu;
    private Animation mInAnim;
    private Animation mOutAnim;
    private TextView mTitleTxt;
    private LinearLayout mRootLayout;

    public RegisterPopView(Context context, View.OnClickListener mClickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popup_register, null);
        mRootLayout = view.findViewById(R.id.layout_root);
        mPopupMenu = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mPopupMenu.setAnimationStyle(R.style.AnimationAlphaEnterAndExit);
        mPopupMenu.setTouchable(true);
        mPopupMenu.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        mPopupMenu.setFocusable(true);
        mPopupMenu.setOutsideTouchable(true);
        // Animation
        mInAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        mInAnim.setDuration(300);
        mOutAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
        mOutAnim.setDuration(300);
        // With a null listener the three buttons get no click handler at all.
        if (mClickListener != null) {
            view.findViewById(R.id.btn_register_email).setOnClickListener(mClickListener);
            view.findViewById(R.id.btn_register_phone).setOnClickListener(mClickListener);
            view.findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
        }
        mTitleTxt = view.findViewById(R.id.txt_title);
    }

    public void showPopup(View parent) {
        // The slide-in starts on the root layout as the window opens, alongside the window's own
        // alpha animation style.
        mRootLayout.startAnimation(mInAnim);
        mPopupMenu.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        mPopupMenu.update();
    }

    public void dismiss() {
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mRootLayout.startAnimation(mOutAnim);
            // Attaching the listener after startAnimation still works because onAnimationEnd only
            // fires once the animation has run; calling dismiss again during the slide restarts it
            // and replaces the listener.
            mOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Closing waits for the slide-out to finish, so the window stays showing for
                    // those 300 ms.
                    mPopupMenu.dismiss();
                }
            });
        }
    }
}
