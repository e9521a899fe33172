/*
 * Draws a polygon from a list of LineInfo lengths and angles over a grid, and lets the user pan,
 * pinch-zoom, tap a side or vertex, and long-press. Each draw lays the lines out twice, first from
 * the origin to find their centre, then at the centred, panned position, where fixPolygonPoints
 * also turns any pending tap into focus and listener callbacks. Touch handling only records state
 * in curData and Config and invalidates, so all selection work happens in onDraw. setData must be
 * called before the view is drawn or touched.
 */
package com.zalrivel.draw.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PolygonView extends View {
    private static final String TAG = PolygonView.class.getSimpleName();
    /**
     * Grid spacing in pixels and also the zoom ceiling, so one length unit never spans more than
     * 50 pixels.
     */
    private static final int BASE_SCALE = 50;
    private static final float MAX_SCALE = BASE_SCALE;
    private static final float MIN_SCALE = 0;

    private Lock lock = new ReentrantLock();
    private enum TouchMode{ NONE, CLICK, DRAG, SCALE }
    /**
     * CLICK from a first finger down until it moves 5 pixels (then DRAG) or a second finger lands
     * (then SCALE); NONE after release.
     */
    private TouchMode mTouchMode = TouchMode.NONE;
    /**
     * First-touch position minus the pan offset at that moment, so adding the offset back gives
     * the screen point.
     */
    private int touchX = 0, touchY = 0;

    private int mBaselineColor = Color.LTGRAY;
    private int mBaselineWidth = 1;
    private Paint mBaselinePaint;
    // 两条基线的间隔像素
    private float mGridSpace = BASE_SCALE;
    private Config mConfig = new Config();

    private List<LineInfo> mLineList = new ArrayList<>();
    /**
     * Last line reported to the listener; after a vertex tap it is the line starting at that
     * vertex, which can differ from the line drawn in focus.
     */
    private LineInfo mSelectData = null;

    /**
     * Pan offset, scale and rotation; onDraw, onTouchEvent and onScale read it without a null
     * check.
     */
    private ViewData curData = null;
    private ScaleGestureDetector mScaleDetector;

    private OnPolygonViewListener listener;

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize(context);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonView(Context context) {
        this(context, null);
    }

    /**
     * Keeps the caller's list itself, so addLine and deleteLine change it too; no redraw is
     * requested here.
     */
    public void setData(ViewData data, ArrayList<LineInfo> chartList) {
        this.curData = data;
        this.mLineList = chartList;
    }

    private void initialize(Context context) {
        Log.d(TAG, "initialize");
        this.mBaselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mBaselinePaint.setAntiAlias(true);
        this.mBaselinePaint.setColor(mBaselineColor);
        this.mBaselinePaint.setStyle(Paint.Style.STROKE);
        this.mBaselinePaint.setStrokeWidth(mBaselineWidth);

        Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNormalPaint.setAntiAlias(true);
        mNormalPaint.setColor(Color.BLACK);
        mNormalPaint.setStyle(Paint.Style.STROKE);
        mNormalPaint.setStrokeWidth(3);
        mConfig.setNormalPaint(mNormalPaint);

        Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFocusPaint.setAntiAlias(true);
        mFocusPaint.setColor(Color.RED);
        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setStrokeWidth(3);
        mConfig.setFocusPaint(mFocusPaint);

        Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //setStrokeWith
        mTextPaint.setStrokeWidth(3);

        //TextSize
        mTextPaint.setTextSize(25f);

        //setARGB,0~255
        mTextPaint.setARGB(255,255,0,0);

        //setStyle
        //FILL:填充实体， FILL_AND_STROKE:填充并描边， STROKE:描边
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mConfig.setTextPaint(mTextPaint);

        mScaleDetector = new ScaleGestureDetector(context, onScaleGestureListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lock is held through layout, hit testing and drawing, so listener callbacks fired
        // from fixPolygonPoints run while it is held.
        lock.lock();
        int width = getWidth();
        int height = getHeight();
        drawBaseLines(canvas, width, height);
        // This pass only fixes relative vertex positions for centring; fixPolygonPoints overwrites
        // the endpoints below.
        initPolygonPoints(0, 0);
        final PointF centerPoint = LineUtils.calculateCenterPoint(mLineList);
        // Moves the average start point to the view centre plus the pan: width 1080, average x 200
        // and offset 30 give left 370.
        float left = width / 2 - centerPoint.x + curData.getXOffset();
        float top = height / 2 - centerPoint.y + curData.getYOffset();
        fixPolygonPoints(left, top);
        for (LineInfo data : mLineList) {
            data.drawLine(canvas, mConfig);
        }
        lock.unlock();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = TouchMode.CLICK;
                touchX = (int) event.getX() - curData.getXOffset();
                touchY = (int) event.getY() - curData.getYOffset();
                // 触发长按事件 (a long press still pending from an earlier touch is dropped first)
                removeCallbacks(mLongPressRunnable);
                postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mTouchMode = TouchMode.SCALE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TouchMode.CLICK) {
                    // Since touchX already has the offset removed, this is how far the finger has
                    // moved since it went down.
                    int offsetX = (int) Math.abs(touchX - event.getX() + curData.getXOffset());
                    int offsetY = (int) Math.abs(touchY - event.getY() + curData.getYOffset());
                    if (offsetX >= 5 || offsetY >= 5) {
                        mTouchMode = TouchMode.DRAG;
                        // 由于移动，不需要检测长按事件
                        removeCallbacks(mLongPressRunnable);
                    }
                }
                if (mTouchMode == TouchMode.DRAG) {
                    // The content follows the finger: offset 10, down at x 100 (touchX 90), now at
                    // 130 gives offset 40.
                    curData.setXOffset((int) (event.getX() - touchX));
                    curData.setYOffset((int) (event.getY() - touchY));
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // A release that never became a drag or pinch is a tap; it is stored for the next
                // draw to resolve and returns before the scale detector sees it.
                if (mTouchMode == TouchMode.CLICK) {
                    mConfig.setXTouch(touchX);
                    mConfig.setYTouch(touchY);
                    mConfig.setUpdate(true);
                    mTouchMode = TouchMode.NONE;
                    invalidate();
                    return true;
                } else {
                    mTouchMode = TouchMode.NONE;
                }
                break;
            default:
                break;
        }
        // Only events not consumed above reach the scale detector, including every ACTION_DOWN,
        // every ACTION_POINTER_DOWN and every move while pinching.
        return mScaleDetector.onTouchEvent(event);
    }

    private ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamping each event's factor to 0.95..1.05 limits zoom to 5 percent per move event.
            float mScaleFactor = (float) Math.min(Math.max(0.95f, detector.getScaleFactor()), 1.05);
            float scale = curData.getScale() * mScaleFactor;
            if (scale > MAX_SCALE) {
                scale = MAX_SCALE;
            } else if (scale < MIN_SCALE) {
                scale = MIN_SCALE;
            }
            // At a cap nothing changes and no redraw is needed; false lets the detector keep
            // accumulating the factor.
            if (scale == curData.getScale()) {
                return false;
            }
            curData.setScale(scale);
            invalidate();
            // Returning true tells the detector the event was handled, so its next factor measures
            // from this event.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    };

    /**
     * 绘制基线
     */
    private void drawBaseLines(Canvas canvas, int width, int height) {
        int lineCount;
        if (width > height) {
            // Lines are counted from the longer side and drawn in both directions, so both axes
            // are covered: 1920 / 50 rounds up to 39.
            lineCount = (int) Math.ceil(width / mGridSpace);
        } else {
            lineCount = (int) Math.ceil(height / mGridSpace);
        }
        int vertz = 0, hortz = 0;
        for (int i = 0; i < lineCount; i++) {
            // 绘制边界线
            canvas.drawLine(0, vertz, width, vertz, mBaselinePaint);
            canvas.drawLine(hortz, 0, hortz, height, mBaselinePaint);
            vertz += mGridSpace;
            hortz += mGridSpace;
        }
    }

    private Runnable mLongPressRunnable = new Runnable() {

        @Override
        public void run() {
            // Fires only while the touch is still an undisturbed press; a drag, pinch or release
            // changes the mode first.
            if (mTouchMode == TouchMode.CLICK) {
                if (listener != null) {
                    listener.onLongClick();
                }
            }
        }
    };

    /**
     * 初始化线条列表
     */
    private void initPolygonPoints(float startX, float startY) {
        // Headings accumulate: the first line points along the rotation (rotation + 360), and each
        // later line turns by 180 minus its angle, so four lines of angle 90 head 0, 90, 180 and
        // 270 degrees and close a square.
        PointF fromPoint = new PointF(startX, startY);
        int angleSum = curData.getRotation() + 180;
        for (int i = 0; i < mLineList.size(); i++) {
            LineInfo data = mLineList.get(i);
            data.setIndex(i);
            data.setFrom(fromPoint);
            if (i == 0) {
                angleSum += 180;
            } else {
                angleSum += 180 - data.getAngle();
            }
            fromPoint = LineUtils.genToPoint(data, fromPoint, angleSum, curData.getScale());
            // Each line's end point is the same PointF object as the next line's start point.
            data.setTo(fromPoint);
        }
    }

    /**
     * Lays the lines out from (xPoint, yPoint) with the same heading rule as initPolygonPoints;
     * when Config holds a pending tap it also clears every line's focus, picks the nearest side,
     * and decides between a side and a vertex selection, with 25 pixels as the hit distance.
     */
    private void fixPolygonPoints(float xPoint, float yPoint) {
        if (!mLineList.isEmpty()) {
            boolean isChanged = mConfig.isUpdate();
            double distance = 0, minDistance = 0;
            int index = -1;
            boolean isPreFocus = false;
            PointF fromPoint = new PointF(xPoint, yPoint);
            // Adding the current pan back turns the stored tap into the screen coordinates the
            // lines were just laid out in.
            PointF touchPoint = new PointF(curData.getXOffset() + mConfig.getXTouch(), curData.getYOffset() + mConfig.getYTouch());
            int angleSum = curData.getRotation() + 180;
            for (int i = 0; i < mLineList.size(); i++) {
                LineInfo data = mLineList.get(i);
                data.setFrom(fromPoint);
                if (i == 0) {
                    angleSum += 180;
                } else {
                    angleSum += 180 - data.getAngle();
                }
                fromPoint = LineUtils.genToPoint(data, fromPoint, angleSum, curData.getScale());
                data.setTo(fromPoint);
                if (isChanged) {
                    data.setFocus(false);
                    // 计算点到直线间的距离
                    distance = LineUtils.distancePoint2Line(data.getFrom(), data.getTo(), touchPoint);
                    Log.d(TAG, ">>> Distance: " + distance);
                    // Strict less-than keeps the lower index when two sides are equally near, e.g.
                    // a tap exactly on a shared vertex.
                    if (i == 0) {
                        minDistance = distance;
                        index = 0;
                    } else {
                        // 计算最小距离
                        if (distance < minDistance) {
                            minDistance = distance;
                            index = i;
                        }
                    }
                } else {
                    if (data.isFocus()) {
                        isPreFocus = true;
                    }
                }
            }
            // Three outcomes: a pending tap within 25 pixels of a side selects it; no pending tap
            // with a line in focus changes nothing, since index is still -1; otherwise any
            // selection is dropped.
            if ((isChanged && minDistance <= 25) || isPreFocus) {
                if (index >= 0) {
                    Log.d(TAG, ">>> Focus index: " + index + ", Line count: " + mLineList.size());
                    mLineList.get(index).setFocus(true);
                    // A different side than last time is reported as a side unless the tap is
                    // within 25 pixels of one of its vertices.
                    if (mSelectData != mLineList.get(index)) {
                        mSelectData = mLineList.get(index);
                        // 修正角度
                        int fix = 0;
                        // fix 1 means the tap is on this side's end vertex, fix -1 on its start
                        // vertex; the first side checks only its end (when another side exists),
                        // the last only its start, and a middle side tests its end first.
                        if (index == 0) {
                            // 点在线段终点
                            if (mLineList.size() > 1 && LineUtils.distancePoint2Point(mSelectData.getTo(), touchPoint) <= 25) {
                                fix = 1;
                            }
                        } else if (index != mLineList.size() - 1) {
                            if (LineUtils.distancePoint2Point(mSelectData.getTo(), touchPoint) <= 25) {
                                fix = 1;
                            } else if (LineUtils.distancePoint2Point(mSelectData.getFrom(), touchPoint) <= 25) {
                                fix = -1;
                            }
                        } else {
                            if (LineUtils.distancePoint2Point(mSelectData.getFrom(), touchPoint) <= 25) {
                                fix = -1;
                            }
                        }
                        // 修正选择线段
                        if (fix == 0) {
                            // 点在线段上
                            if (listener != null) {
                                listener.onLineSelected(mSelectData);
                            }
                        } else {
                            Log.d(TAG, "MinIndex: " + index + ", Fix: " + fix);
                            // 点在线段顶点
                            if (fix == 1) {
                                // A vertex belongs to the side that starts there, since a side's
                                // angle is measured at its start; an end-vertex tap on side 2
                                // reports side 3, while a start-vertex tap keeps the index.
                                index += fix;
                            }
                            Log.d(TAG, "MinIndex: " + index + ", Fix: " + fix);
                            mSelectData = mLineList.get(index);
                            if (listener != null) {
                                listener.onAngleSelected(mSelectData);
                            }
                        }
                    } else {
                        // 修正角度
                        int fix = 0;
                        // Re-tapping the already selected side repeats the vertex test; a tap on
                        // its body reports nothing.
                        if (index == 0) {
                            // 点在线段终点
                            if (mLineList.size() > 1 && LineUtils.distancePoint2Point(mSelectData.getTo(), touchPoint) <= 25) {
                                fix = 1;
                            }
                        } else if (index != mLineList.size() - 1) {
                            if (LineUtils.distancePoint2Point(mSelectData.getTo(), touchPoint) <= 25) {
                                fix = 1;
                            } else if (LineUtils.distancePoint2Point(mSelectData.getFrom(), touchPoint) <= 25) {
                                fix = -1;
                            }
                        } else {
                            if (LineUtils.distancePoint2Point(mSelectData.getFrom(), touchPoint) <= 25) {
                                fix = -1;
                            }
                        }
                        if (fix == 0) {
                            // 点在线段上
                        } else {
                            // 点在线段顶点
                            if (fix == 1) {
                                index += fix;
                            }
                            mSelectData = mLineList.get(index);
                            if (listener != null) {
                                listener.onAngleSelected(mSelectData);
                            }
                        }
                    }
                }
            } else {
                // onLineSelected(null) fires once, only when a selection existed.
                if (mSelectData != null) {
                    mSelectData = null;
                    if (listener != null) {
                        listener.onLineSelected(null);
                    }
                }
            }
            // Marks the tap consumed so later draws keep the focus as it is.
            mConfig.setUpdate(false);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void updateLine(LineInfo info) {
        // The index comes from the last layout pass, so info replaces the line currently at that
        // position.
        final int index = info.getIndex();
        if (index >= 0 && index < mLineList.size()) {
            mLineList.set(index, info);
        }
        this.notifyDataSetChanged();
    }

    public void addLine(LineInfo info) {
        if (info != null) {
            mLineList.add(info);
        }
        this.notifyDataSetChanged();
    }

    public void deleteLine(LineInfo mLineInfo) {
        if (mLineInfo != null) {
            mLineList.remove(mLineInfo);
        }
        this.notifyDataSetChanged();
    }

    public void rotationView(int degree) {
        curData.setRotation(curData.getRotation() + degree);
        this.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // resetTouch raises the update flag with the tap at (-100, -100), so the next draw clears
        // every focus and, unless a side lies within 25 pixels of that point plus the pan, drops
        // the selection and calls onLineSelected(null).
        mConfig.resetTouch();
        this.invalidate();
    }

    public List<LineInfo> getLines() {
        return mLineList;
    }

    public LineInfo getLastLine() {
        return mLineList.isEmpty() ? null : mLineList.get(mLineList.size() - 1);
    }

    /**
     * Focuses the given line without touching mSelectData or the listener; with no tap pending,
     * the next draw sees it focused and keeps it. The result is false in every case.
     */
    public boolean selectLine(LineInfo lineInfo) {
        if (lineInfo != null) {
            for (LineInfo line : mLineList) {
                line.setFocus(false);
            }
            mConfig.setXTouch(-1);
            mConfig.setYTouch(-1);
            lineInfo.setFocus(true);
            this.invalidate();
        }
        return false;
    }

    public ViewData getData() {
        return curData;
    }

    public void setOnPolygonViewListener(OnPolygonViewListener listener) {
        this.listener = listener;
    }

    public int getUnit() {
        return mConfig == null ? 1 : mConfig.getUnit();
    }

    public void setUnit(int unit) {
        if (mConfig != null) {
            mConfig.setUnit(unit);
        }
    }
}
