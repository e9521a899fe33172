/*
 * ImageView that lets the user draw freehand strokes on top of a bitmap and can flatten image and
 * strokes into a new bitmap. onTouch records each stroke as a list of points, with the color
 * current at touch down. onDraw replays all strokes over the image, and getCacheBitmap repaints
 * them onto a view-sized copy. pointLL and colorL are parallel lists indexed by stroke.
 */
package com.zalrivel.spanner.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MarkImageView extends ImageView implements View.OnTouchListener {

    private Bitmap bm = null, cacheBm = null;
    private int mColor = Color.RED;
    // 记录操作起始、终点的坐标值
    float startX, startY, stopX, stopY;

    private Path path, tempPath;
    private Paint paint;
    private Canvas mCanvas;

    private Context context;

    private String TAG = "MarkImageView";

    /**
     * pointLL and colorL grow together on each touch down, so index i in both describes the same
     * stroke.
     */
    private List<List<Float[]>> pointLL = new ArrayList<>();
    private List<Integer> colorL = new ArrayList<>();
    private List<Float[]> curFloatL = null;

    public MarkImageView(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public MarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnTouchListener(this);
    }

    public void setMarkBitmap(Bitmap cacheBm) {
        // The bitmap is kept as well as displayed, because getCacheBitmap draws it as the
        // background of the exported image.
        this.cacheBm = cacheBm;
        setImageBitmap(cacheBm);
    }

    public Bitmap getCacheBitmap() {
        // Uses the paint created in onDraw, so it must run after the view has drawn once. The
        // source bitmap is stretched over the whole view rectangle so that strokes, stored in view
        // coordinates, line up with the image; the output has the view's size, not the bitmap's.
        Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        RectF rectF = new RectF(0,0, getWidth(), getHeight());
        canvas.drawBitmap(cacheBm, null, rectF, null);

        for (int i = 0; i < colorL.size(); i++) {
            paint.setColor(colorL.get(i));
            List<Float[]> pointL = pointLL.get(i);
            if (pointL.size() > 1) {
                for (int j = 0; j < pointL.size(); j++) {
                    if (j > 0 && (j + 1) >= pointL.size() - 1) {
                        canvas.drawLine(pointL.get(j - 1)[0], pointL.get(j - 1)[1], pointL.get(j)[0], pointL.get(j)[1], paint);
                    } else {
                        canvas.drawLine(pointL.get(j)[0], pointL.get(j)[1], pointL.get(j + 1)[0], pointL.get(j + 1)[1], paint);
                    }
                }
            }
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bmp;
    }

    /**
     * Only strokes begun after this call use the new color.
     */
    public void setColor(int color) { mColor = color; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        // Paint is rebuilt every frame with a 5px stroke and is reused by getCacheBitmap.
        paint = new Paint();

        paint.setStrokeWidth(5f);
        for (int i = 0; i < colorL.size(); i++) {
            paint.setColor(colorL.get(i));
            List<Float[]> pointL = pointLL.get(i);
            // A stroke with a single point, such as a tap, draws nothing. Points p0, p1 and p2
            // give the segments p0-p1 and p1-p2.
            if (pointL.size() > 1) {
                for (int j = 0; j < pointL.size(); j++) {
                    // Each segment j→j+1 is drawn, up to the last point.
                    if ((j + 1) < pointL.size()) {
                        canvas.drawLine(pointL.get(j)[0], pointL.get(j)[1], pointL.get(j + 1)[0], pointL.get(j + 1)[1], paint);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        String tag = "SSS";
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touch down starts a new stroke and records its first point and the current
                // color.
                curFloatL = new ArrayList<>();
                Float[] point_d = new Float[2];
                // 获取开始坐标
                startX = event.getX();
                startY = event.getY();
                point_d[0] = startX; point_d[1] = startY;
                curFloatL.add(point_d);

                colorL.add(mColor);
                pointLL.add(curFloatL);
                Log.e(tag, "ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                // curFloatL is cleared, so later moves belong to the next stroke begun by touch
                // down.
                curFloatL = null;

                Log.e(tag, "ACTION_UP");
                break;
            case MotionEvent.ACTION_MOVE:
                Float[] point_m = new Float[2];
                // 获得移动的实时坐标
                stopX = event.getX();
                stopY = event.getY();
                point_m[0] = stopX; point_m[1] = stopY;
                // Each move appends to the stroke begun on touch down, and postInvalidate
                // schedules onDraw to show it.
                curFloatL.add(point_m);
                postInvalidate();

                Log.e(tag, "ACTION_MOVE");
                break;
        }
        // Returning true consumes the event, so move and up events keep arriving for this gesture.
        return true;
    }
}
