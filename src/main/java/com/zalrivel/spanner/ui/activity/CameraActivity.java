/*
 * Captures a photo for a DecorationData record, lets the user confirm or retake it, and saves it.
 * onCreate takes the record from the intent, builds the views and opens the camera on a worker
 * thread once the CAMERA permission is held. cameraHasOpened starts the preview, the shutter
 * button asks for a picture, and cameraPhoto shows the result in the confirm panel in place of the
 * capture panel. Confirming saves the bitmap and puts its path on the record. An existing record
 * is updated through UpdateDataPresenter, whose callbacks open DetailsActivity on success; a new
 * record goes to DetailsActivity directly. Undo and onDestroy stop the camera on a worker thread.
 */
package com.zalrivel.spanner.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrivel.draw.R;
import com.zalrivel.spanner.common.Constant;
import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.presenter.callback.iui.UpdateData;
import com.zalrivel.spanner.presenter.processor.UpdateDataPresenter;
import com.zalrivel.spanner.ui.widget.CameraInterface;
import com.zalrivel.spanner.ui.widget.CameraSurfaceView;
import com.zalrivel.spanner.ui.widget.ProgressBarDialog;
import com.zalrivel.spanner.utils.FileUtil;
import com.zalrivel.spanner.utils.ImageUtil;

public class CameraActivity extends AppCompatActivity implements CameraInterface.CamOpenOverCallback, UpdateData{

    /**
     * Hosts the camera preview; initView gives it cameraInterface, and cameraHasOpened takes its
     * SurfaceHolder to start the preview.
     */
    CameraSurfaceView surfaceView = null;
    CameraInterface cameraInterface;
    float previewRate = -1f;

    ImageButton shutterBtn;
    private ImageButton unselectedIB;
    private ImageButton selectedIB;
    private ImageView choosePhotoIV;
    /**
     * Rotated photo shown in choosePhotoIV while the confirm panel is visible; it is recycled and
     * nulled on retake, on a failed save and in onDestroy.
     */
    private Bitmap bm;
    private LinearLayout choosePhotoLL;
    private LinearLayout cameraLL;
    /**
     * Record the photo belongs to; a positive id on confirm sends it to an update, any other id
     * straight to DetailsActivity.
     */
    private DecorationData curDecorationData=null;
    private UpdateDataPresenter mUpdatePresenter;
    private ImageButton undoIB;
    private ProgressBarDialog progressBarDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取当前操作的数据
        curDecorationData=(DecorationData)getIntent().getSerializableExtra(Constant.FROM_DATA_KEY);
        // Falls back to an empty record, so later code never reads a null record.
        if (curDecorationData==null){
            curDecorationData=new DecorationData();
        }

        //cameraInterface此处预加载
        cameraInterface=CameraInterface.getInstance(this,curDecorationData);

        //利用多线程打开摄像头
        Thread openThread = new Thread(){
            @Override
            public void run() {
                //android 6.0以后需动态申请相机权限
                int permission=ContextCompat.checkSelfPermission(CameraActivity.this,Manifest.permission.CAMERA);
                if (permission!= PackageManager.PERMISSION_GRANTED){
                    // requestPermissions returns at once without waiting for the user; the camera
                    // is opened in onRequestPermissionsResult once the user grants it.
                    ActivityCompat.requestPermissions(CameraActivity.this,new String[]{Manifest.permission.CAMERA},1);
                    return;
                }
                // Reached only when permission is already granted; the activity is passed in
                // because it implements the open callback.
                cameraInterface.doOpenCamera(CameraActivity.this);
            }
        };

        setContentView(R.layout.activity_camera);
        initView();
        // cameraHasOpened reads surfaceView, so the camera is opened only after initView
        openThread.start();
        initEvent();
        shutterBtn.setOnClickListener(new BtnListeners());
        progressBarDialog=new ProgressBarDialog(this,R.string.tv_progress_updating);
        mUpdatePresenter=new UpdateDataPresenter(this,this);
    }

    private void initView() {
        surfaceView = findViewById(R.id.camera_surfaceview);
        surfaceView.setmCameraInterface(cameraInterface);
        shutterBtn = findViewById(R.id.ib_shutter);
        undoIB= findViewById(R.id.ib_undo);
        undoIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoIBOnClick();
            }
        });
        choosePhotoLL= findViewById(R.id.ll_choose_photo);
        cameraLL= findViewById(R.id.ll_camera);
        // Starts in capture mode; cameraPhoto swaps the panels once a picture arrives.
        choosePhotoLL.setVisibility(View.GONE);
        cameraLL.setVisibility(View.VISIBLE);
        //预览图片
        choosePhotoIV= findViewById(R.id.iv_choose_photo);
        unselectedIB= findViewById(R.id.ib_unselected);
        selectedIB= findViewById(R.id.ib_selected);
    }

    private void initEvent(){
        unselectedIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retake: the isRecycled check keeps an already freed bitmap from being recycled
                // twice before the capture panel comes back.
                if (bm!=null&& !bm.isRecycled()) {
                    bm.recycle();
                    bm=null;
                }
                if (choosePhotoLL.getVisibility()!=View.GONE) {
                    choosePhotoLL.setVisibility(View.GONE);
                }
                cameraLL.setVisibility(View.VISIBLE);
            }
        });
        selectedIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty path counts as a failed save, which drops the bitmap, restores
                // the capture panel and shows a tip.
                String dsUnmarkedImgPath= FileUtil.saveBitmap(bm);
                if (TextUtils.isEmpty(dsUnmarkedImgPath)){
                    if (bm!=null&& !bm.isRecycled()) {
                        bm.recycle();
                        bm=null;
                    }
                    if (choosePhotoLL.getVisibility()!=View.GONE) {
                        choosePhotoLL.setVisibility(View.GONE);
                    }
                    cameraLL.setVisibility(View.VISIBLE);
                    Snackbar snackbar=Snackbar.make(choosePhotoIV,getResources().getString(R.string.bm_save_fail_tip),Snackbar.LENGTH_LONG);
                    snackbar.show();
                }else {
                    curDecorationData.setDsUnmarkedImgPath(dsUnmarkedImgPath);
                    // Both paths point at the same file, so the marked image starts out as the
                    // plain photo.
                    curDecorationData.setDsMarkedImgPath(dsUnmarkedImgPath);
                    // For example, id 5 goes to the presenter and waits for onUpdateSucceed, while
                    // id 0 opens DetailsActivity and finishes at once.
                    if (curDecorationData.getId()>0){
                        //update
                        mUpdatePresenter.onUpdate(curDecorationData);
                    }else {
                        //insert
                        Intent intent=new Intent(CameraActivity.this, DetailsActivity.class);
                        intent.putExtra(Constant.FROM_DATA_KEY,curDecorationData);
                        intent.putExtra(Constant.FROM_CODE_KEY,Constant.FROM_CAMERA_TO_CHOOSE_PHOTO_REQ_CODE);
                        startActivity(intent);
                        CameraActivity.this.finish();
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request made in onCreate; only a granted first result opens
        // the camera, again off the UI thread, and a denial leaves the camera closed with no
        // message.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new Thread() {
                @Override
                public void run() {
                    cameraInterface.doOpenCamera(CameraActivity.this);
                }
            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finishes at once without waiting for the worker thread to stop the camera.
     */
    private void undoIBOnClick(){
        //开启子线程关闭相机
        Thread thread=new Thread(){
            @Override
            public void run() {
                super.run();
                cameraInterface.doStopCamera();
            }
        };
        thread.start();
        this.finish();
    }

    @Override
    public void cameraHasOpened() {
        SurfaceHolder surfaceHolder = surfaceView.getSurfaceHolder();
        cameraInterface.doStartPreview(surfaceHolder);
    }

    private class BtnListeners implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The picture from doTakePicture comes back through cameraPhoto; the default case
                // ignores any other view using this listener.
                case R.id.ib_shutter:
                    cameraInterface.doTakePicture();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void cameraPhoto(final byte[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (curDecorationData!=null&&data!=null) {
                    choosePhotoLL.setVisibility(View.VISIBLE);
                    cameraLL.setVisibility(View.GONE);
                    bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    bm = ImageUtil.getRotateBitmap(bm, 90f);
                    choosePhotoIV.setImageBitmap(bm);
                }else {
                    if (choosePhotoLL.getVisibility()!=View.GONE) {
                        choosePhotoLL.setVisibility(View.GONE);
                    }
                    cameraLL.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void cameraFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar snackbar=Snackbar.make(choosePhotoIV,getResources().getString(R.string.db_camera_open_fail_tip),Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });
    }

    @Override
    public void onUpdateStart(DecorationData dd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBarDialog==null){
                    progressBarDialog=new ProgressBarDialog(CameraActivity.this,R.string.tv_progress_updating);
                }
                if (!progressBarDialog.isShowing()){
                    progressBarDialog.show();
                }
            }
        });
    }

    @Override
    public void onUpdateSucceed(DecorationData dd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBarDialog!=null){
                    progressBarDialog.dismiss();
                }
                Intent intent=new Intent(CameraActivity.this, DetailsActivity.class);
                intent.putExtra(Constant.FROM_DATA_KEY,curDecorationData);
                intent.putExtra(Constant.FROM_CODE_KEY,Constant.FROM_CAMERA_TO_CHOOSE_PHOTO_REQ_CODE);
                startActivity(intent);
                CameraActivity.this.finish();
            }
        });
    }

    @Override
    public void onUpdateFailed(DecorationData dd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBarDialog!=null){
                    progressBarDialog.dismiss();
                }
                Snackbar snackbar=Snackbar.make(choosePhotoIV,getResources().getString(R.string.db_update_data_fail_tip),Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //开启子线程关闭相机
        Thread thread=new Thread(){
            @Override
            public void run() {
                super.run();
                cameraInterface.doStopCamera();
            }
        };
        if (bm!=null&& !bm.isRecycled()) {
            bm.recycle();
            bm=null;
        }
        thread.start();
    }
}
