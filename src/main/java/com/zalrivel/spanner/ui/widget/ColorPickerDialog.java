/*
 * A dialog with a title and one row of square color swatches built in code. The given color is
 * placed first, and each preset color not equal to it follows, so it is never shown twice. For
 * example, BLUE gives BLUE, RED, YELLOW, GREEN, BLACK, WHITE, while a color outside the presets
 * gives seven swatches. Tapping a swatch passes its color to the listener and then closes the
 * dialog.
 */
package com.zalrivel.spanner.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivel.draw.R;

/**
 * 颜色选择对话框：标题下面一排色块，点击色块回调所选颜色并关闭对话框
 */
public class ColorPickerDialog extends Dialog {

    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE};

    private OnColorChangedListener mListener;

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    public ColorPickerDialog(Context context, int color, String title, OnColorChangedListener listener) {
        super(context, R.style.Theme_Light_CustomDialog_Blue);
        mListener = listener;
        setContentView(R.layout.layout_color_picker);
        ((TextView) findViewById(R.id.tv_cp_title)).setText(title);
        LinearLayout swatchLL = findViewById(R.id.ll_swatches);
        //传入的颜色排在第一位
        addSwatch(swatchLL, color);
        for (int c : COLORS) {
            if (c != color) {
                addSwatch(swatchLL, c);
            }
        }
    }

    private void addSwatch(LinearLayout swatchLL, final int color) {
        // 32 dp converted to pixels; at density 3 this is 96 px, with a 12 px margin on each side.
        // The 2 px gray stroke is not scaled.
        int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
        View swatch = new View(getContext());
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setStroke(2, Color.GRAY);
        swatch.setBackground(bg);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 8, 0, size / 8, 0);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null, and it runs before the dialog is dismissed.
                mListener.colorChanged(color);
                dismiss();
            }
        });
        swatchLL.addView(swatch, params);
    }
}
