/*
 * Holds the drawing state PolygonView shares with LineInfo.drawLine: the three paints, the unit
 * that divides line lengths for labels, and a pending tap position with its update flag.
 * PolygonView stores a tap here on a click, and its next draw reads it for hit testing and then
 * lowers the flag.
 */
package com.zalrivel.draw.widget;

import android.graphics.Paint;

public class Config {

    private boolean isUpdate = false;
    private float xTouch = -100.0f;
    private float yTouch = -100.0f;
    private int unit = 1;
    private Paint normalPaint;
    private Paint focusPaint;
    private Paint textPaint;

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean mIsUpdate) {
        this.isUpdate = mIsUpdate;
    }

    public float getXTouch() {
        return xTouch;
    }

    public void setXTouch(float mXTouch) {
        this.xTouch = mXTouch;
    }

    public float getYTouch() {
        return yTouch;
    }

    public void setYTouch(float mYTouch) {
        this.yTouch = mYTouch;
    }

    public Paint getNormalPaint() {
        return normalPaint;
    }

    public void setNormalPaint(Paint mNormalPaint) {
        this.normalPaint = mNormalPaint;
    }

    public Paint getFocusPaint() {
        return focusPaint;
    }

    public void setFocusPaint(Paint mFocusPaint) {
        this.focusPaint = mFocusPaint;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }

    /**
     * Raising the flag as well as moving the point makes the next draw rerun the hit test against
     * (-100, -100) instead of keeping the old focus.
     */
    public void resetTouch() {
        isUpdate = true;
        xTouch = -100.0f;
        yTouch = -100.0f;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
