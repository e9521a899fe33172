/*
 * Wraps the legacy android.hardware.Camera as a process-wide singleton that opens the camera, runs
 * a portrait preview on a SurfaceHolder and takes JPEG pictures. Callers get the instance with
 * getInstance, call doOpenCamera and wait for cameraHasOpened, then call doStartPreview with the
 * surface. They call doTakePicture while previewing and doStopCamera to release. Results and
 * failures go back through the CamOpenOverCallback given to doOpenCamera; it is kept in a field
 * and also receives each photo's bytes.
 */
package com.zalrivel.spanner.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;

import com.zalrivel.draw.ui.MyApplication;
import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.utils.CamParaUtil;
import com.zalrivel.spanner.utils.DisplayUtil;

import java.io.IOException;
import java.util.List;

public class CameraInterface {
    private final static String TAG = "CameraInterface";
    private static Activity curActivity;
    private static DecorationData dd;
    private static CameraInterface mCameraInterface;
    private Camera mCamera;
    private Camera.Parameters mParams;

    private boolean isPreviewing = false;
    private float mPreviwRate = -1f;
    private CamOpenOverCallback callback;

    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    public Camera getmCamera() { return mCamera; }

    public static synchronized CameraInterface getInstance(Activity activity, DecorationData decorationData){
        // The instance is created once; later calls reuse it and only replace the stored activity
        // and record.
        if(mCameraInterface == null) mCameraInterface = new CameraInterface();

        curActivity = activity;
        dd = decorationData;

        return mCameraInterface;
    }

    /*拍照回调*/
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Preview is stopped while the callback handles the JPEG bytes. It is restarted
            // afterwards even when data is null, so isPreviewing is true again and doTakePicture
            // keeps working.
            if(data!=null) {
                mCamera.stopPreview();// 停止预览
                isPreviewing = false;

                if(null != callback) callback.cameraPhoto(data);
            }

            mCamera.startPreview();
            isPreviewing = true;
        }
    };

    private CameraInterface(){}

    /*打开Camera*/
    public void doOpenCamera(CamOpenOverCallback callback) {
        this.callback = callback;
        // Camera.open() opens the first back-facing camera. Any exception, such as the camera
        // being in use, is reported through cameraFailed instead of being thrown. The callback
        // must not be null, because it is invoked directly.
        try {
            mCamera = Camera.open();
            callback.cameraHasOpened();
        } catch (Exception e) {
            callback.cameraFailed();
        }
    }

    /*启动预览*/
    public void doStartPreview(SurfaceHolder holder) {
        // This acts as a toggle: a running preview is only stopped, and a second call is needed to
        // configure and restart it. Nothing happens when no camera is open.
        if (isPreviewing) {
            mCamera.stopPreview();
            isPreviewing = false;
        } else if (mCamera != null) {
            Point point = getScreenSize(MyApplication.getAppContext());

            mParams = mCamera.getParameters();
            mParams.setPictureFormat(ImageFormat.JPEG);
            // The closest preview size is also used as the picture size, so captured photos have
            // the preview's dimensions.
            Size size_pre = getCloselyPreSize(point.x,point.y,mParams.getSupportedPreviewSizes());
            mParams.setPictureSize(size_pre.width,size_pre.height);
            mParams.setPreviewSize(size_pre.width,size_pre.height);

            // Rotates the displayed preview a quarter turn for a portrait activity; this call does
            // not rotate the captured JPEG data.
            mCamera.setDisplayOrientation(90); // Activity竖屏时需设置这句代码

            //自动连续对焦
            CamParaUtil.getInstance().printSupportFocusMode(mParams);
            // Continuous video focus is set only when the device lists it, because an unsupported
            // mode makes setParameters throw.
            if(mParams.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

            mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // 关闭闪光灯

            mCamera.setParameters(mParams);

            try{
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
                isPreviewing = true;
                // Read again so mParams holds the values the camera actually applied.
                mParams = mCamera.getParameters();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**获取屏幕大小**/
    public static Point getScreenSize(Context context) {
        return DisplayUtil.getScreenMetrics(context);
    }

    /**
     * Expects a non-empty list. The surface size is swapped because camera sizes are landscape
     * while the screen is portrait. An exact match is returned first; otherwise the size with the
     * smallest sum of width and height differences wins. Example for a 1080x1920 screen, which
     * requires 1920x1080: 1280x720 scores 640+360=1000 and 1600x1200 scores 320+120=440, so
     * 1600x1200 is chosen. On a tie the earlier entry stays.
     */
    protected Camera.Size getCloselyPreSize(int surfaceWidth, int surfaceHeight, List<Size> preViewSizeList) {
        int reqWidth;
        int reqHeight;
        // 竖屏时需要将宽高倒过来
        reqWidth = surfaceHeight;
        reqHeight = surfaceWidth;
        //先查找preview中是否存在与surfaceview相同宽高的尺寸
        for(Camera.Size size : preViewSizeList) {
            if((size.width == reqWidth) && (size.height == reqHeight)) {
                return size;
            }
        }
        // 得到宽、高差值之和最小的size
        float deltaRatioMin = Float.MAX_VALUE;
        int retIndex = 0;
        for(int i = 0;i<preViewSizeList.size();i++){
            Camera.Size size = preViewSizeList.get(i);

            if(i==0) {
                retIndex = 0;
                deltaRatioMin = Math.abs(size.width - reqWidth)+ Math.abs(size.height - reqHeight);
            } else {
                if(deltaRatioMin>(Math.abs(size.width - reqWidth)+ Math.abs(size.height - reqHeight))) {
                    deltaRatioMin = Math.abs(size.width - reqWidth)+ Math.abs(size.height - reqHeight);
                    retIndex = i;
                }
            }
        }

        return preViewSizeList.get(retIndex);
    }

    /*停止预览，释放Camera*/
    public void doStopCamera(){
        // Clears the preview callback and stops the preview before release. mCamera is then
        // nulled, so later preview and picture calls do nothing until doOpenCamera runs again.
        if(null != mCamera)
        {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            isPreviewing = false;
            mPreviwRate = -1f;
            mCamera.release();
            mCamera = null;
        }
    }


    /*拍照*/
    public void doTakePicture() {
        // takePicture is issued only while a preview is running; the JPEG arrives later in
        // mJpegPictureCallback.
        if(isPreviewing && (mCamera != null))
            mCamera.takePicture(mShutterCallback,null,mJpegPictureCallback);
    }

    // 回调接口
    public interface CamOpenOverCallback{
        public void cameraHasOpened();
        public void cameraPhoto(byte[] data);

        public void cameraFailed();
    }
}
