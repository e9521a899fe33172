/*
 * Models one side of the polygon: a length, the angle at its starting vertex, a focus flag and the
 * two screen endpoints that PolygonView recomputes on each layout pass. drawLine strokes the
 * segment with the focus or normal paint from Config and writes its length, divided by the Config
 * unit, along the segment at its midpoint.
 */
package com.zalrivel.draw.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class LineInfo {

    private int index = 0;
    private int length = 0;
    private int angle = 0;
    private int height = 0;
    private int degree = 0;
    private PointF from;
    private PointF to;
    private boolean isFocus = false;

    public LineInfo() {
    }

    public LineInfo(int len, int angle) {
        this.length = len;
        this.angle = angle;
    }

    public boolean drawLine(Canvas canvas, Config config) {
        boolean isDrawn = false;
        if (canvas != null && from != null && to != null && config != null) {
            Paint paint = null;
            if (isFocus()) {
                paint = config.getFocusPaint();
            } else {
                paint = config.getNormalPaint();
            }
            canvas.drawLine(from.x, from.y, to.x, to.y, paint);
            // 绘制文本
            float textX = (to.x + from.x) / 2;
            float textY = (to.y + from.y) / 2;
            // atan of the slope keeps the text angle between -90 and 90 degrees, so the label
            // never reads upside down; a vertical segment divides by zero in float arithmetic,
            // giving infinity and a 90 degree turn.
            float angle = (float) Math.toDegrees(Math.atan((to.y - from.y) / (to.x - from.x)));
            canvas.rotate(angle, textX, textY);
            String text = "";
            // A unit of 1000 prints two decimals in the default locale, e.g. 1.23 for length 1234;
            // any other unit uses integer division, so 1234 with unit 10 gives 123, and a unit of
            // 0 throws ArithmeticException.
            if (config.getUnit() == 1000) {
                text = String.format("%.2f", (float) this.length / config.getUnit());
            } else {
                text = String.format("%d", this.length / config.getUnit());
            }
            canvas.drawText(text, textX, textY, config.getTextPaint());
            // Undoing the rotation leaves the canvas unrotated for the next line drawn.
            canvas.rotate(-angle, textX, textY);
            isDrawn = true;
        }
        return isDrawn;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }

    public PointF getFrom() {
        return from;
    }

    public void setFrom(PointF from) {
        this.from = from;
    }

    public PointF getTo() {
        return to;
    }

    public void setTo(PointF to) {
        this.to = to;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }
}
