/*
 * A camera preview SurfaceView that keeps its SurfaceHolder from construction and stores a
 * CameraInterface set by the camera screen. Only the constructor used for XML inflation is
 * provided.
 */
package com.zalrivel.spanner.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览的SurfaceView，保存相机页面交给它的CameraInterface
 */
public class CameraSurfaceView extends SurfaceView {

    private SurfaceHolder mSurfaceHolder;
    private CameraInterface mCameraInterface;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getHolder returns the same holder for the life of the view, so reading it once is
        // enough.
        mSurfaceHolder = getHolder();
    }

    public void setmCameraInterface(CameraInterface cameraInterface) {
        mCameraInterface = cameraInterface;
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }
}
