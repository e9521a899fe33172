/*
 * Shows a decoration record's image so the user can draw colored strokes on it, then saves the
 * marked result and returns to the details screen. onCreate reads a DecorationData from the
 * intent, decodes its marked image (or else its unmarked one) into a MarkImageView, and wires the
 * buttons. Pressing back flattens image and strokes into a file. A record with a positive id is
 * then written through UpdateDataPresenter, whose start, success and failure callbacks drive the
 * progress dialog and navigation; any other record goes straight to DetailsActivity. The decoded
 * bitmap is recycled in onDestroy.
 */
package com.zalrivel.spanner.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrivel.draw.R;
import com.zalrivel.spanner.common.Constant;
import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.presenter.callback.iui.UpdateData;
import com.zalrivel.spanner.presenter.processor.UpdateDataPresenter;
import com.zalrivel.spanner.ui.widget.ColorPickerDialog;
import com.zalrivel.spanner.ui.widget.MarkImageView;
import com.zalrivel.spanner.ui.widget.ProgressBarDialog;
import com.zalrivel.spanner.utils.FileUtil;

// 图片处理
public class ImgDisposeActivity extends AppCompatActivity implements UpdateData {

    private Toolbar toolbar;
    private ImageView backIV;
    private MarkImageView bmMIV;
    private Button lineBtn, cpBtn;

    private DecorationData curDecorationData = null;
    private Bitmap bm;

    private UpdateDataPresenter mUpdatePresenter;
    private ProgressBarDialog progressBarDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        // The screen needs a record with at least one image path, so it closes at once when the
        // intent is missing or the record has neither path.
        if (mIntent == null) { finish(); }
        else {
            curDecorationData = (DecorationData) mIntent.getSerializableExtra(Constant.FROM_DATA_KEY);
            if (curDecorationData == null ||
                    (TextUtils.isEmpty(curDecorationData.getDsMarkedImgPath()) &&
                     TextUtils.isEmpty(curDecorationData.getDsUnmarkedImgPath()))) {
                finish();
            } else {
                setContentView(R.layout.activity_img_dispose);

                initView();
                initEvent();

                // The dialog and presenter are built after the views are wired; onUpdateStart
                // recreates the dialog if it is ever null.
                progressBarDialog = new ProgressBarDialog(this, R.string.tv_progress_updating);
                mUpdatePresenter = new UpdateDataPresenter(this, this);
            }
        }
    }


    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null); // 该行代码必须放置在setSupportActionBar(toolbar)之后才会有效
        backIV = toolbar.findViewById(R.id.iv_back);

        bmMIV = findViewById(R.id.miv_show_bm);
        lineBtn = findViewById(R.id.btn_line);
        cpBtn = findViewById(R.id.btn_color_picker);

        // The marked image wins when both paths exist, so repeated edits build on the previous
        // marks. When only the unmarked path is set, it is copied into the marked path, so from
        // here on the record carries a marked path.
        if (!TextUtils.isEmpty(curDecorationData.getDsMarkedImgPath())) {
            bm = BitmapFactory.decodeFile(curDecorationData.getDsMarkedImgPath());
        } else if (!TextUtils.isEmpty(curDecorationData.getDsUnmarkedImgPath())) {
            bm = BitmapFactory.decodeFile(curDecorationData.getDsUnmarkedImgPath());
            if (TextUtils.isEmpty(curDecorationData.getDsMarkedImgPath())) {
                curDecorationData.setDsMarkedImgPath(curDecorationData.getDsUnmarkedImgPath());
            }
        }

        bmMIV.setMarkBitmap(bm);
    }

    private void initEvent() {
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCacheBitmap composes the image and all strokes at the view's size. An empty
                // returned path counts as a failed save, and the screen closes without touching
                // the record.
                String markedFilePath = FileUtil.saveMarkedBitmap(bmMIV.getCacheBitmap());
                if (TextUtils.isEmpty(markedFilePath)) {
                    Toast.makeText(getApplicationContext(), R.string.bm_save_fail_tip, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    curDecorationData.setDsMarkedImgPath(markedFilePath);
                    // 提交到数据更新
                    if (curDecorationData.getId() > 0) mUpdatePresenter.onUpdate(curDecorationData);
                    else {
                        Intent detailIntent = new Intent(ImgDisposeActivity.this, DetailsActivity.class);
                        detailIntent.putExtra(Constant.FROM_DATA_KEY, curDecorationData);   // 传出更新实体
                        detailIntent.putExtra(Constant.FROM_CODE_KEY, Constant.FROM_DETAIL_TO_IMG_DISPOSE_REQ_CODE);
                        startActivity(detailIntent);
                        finish();
                    }
                }
            }
        });

        lineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        cpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens with yellow preselected. A picked color applies only to strokes
                // begun after it, because MarkImageView reads its color on touch down.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(ImgDisposeActivity.this, Color.YELLOW, "颜色选择器",
                        new ColorPickerDialog.OnColorChangedListener() {
                            @Override
                            public void colorChanged(int color) {
                                bmMIV.setColor(color);
                            }
                        });
                colorPickerDialog.show();
            }
        });
    }


    @Override
    public void onUpdateStart(DecorationData dd) {
        // The presenter callbacks post their work with runOnUiThread, so they may be called from
        // any thread while dialogs and navigation still run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBarDialog == null) {
                    progressBarDialog = new ProgressBarDialog(ImgDisposeActivity.this, R.string.tv_progress_updating);
                }

                if (!progressBarDialog.isShowing()) {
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
                if (progressBarDialog != null) {
                    progressBarDialog.dismiss();
                }

                // Passes curDecorationData, which already holds the new marked path, rather than
                // the dd argument.
                Intent detailIntent = new Intent(ImgDisposeActivity.this, DetailsActivity.class);
                detailIntent.putExtra(Constant.FROM_DATA_KEY, curDecorationData);   // 传出更新实体
                detailIntent.putExtra(Constant.FROM_CODE_KEY, Constant.FROM_DETAIL_TO_IMG_DISPOSE_REQ_CODE);
                startActivity(detailIntent);
                finish();
            }
        });
    }

    @Override
    public void onUpdateFailed(DecorationData dd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBarDialog != null) { progressBarDialog.dismiss(); }

                // On failure the screen stays open with its strokes intact, so the user can press
                // back to try again.
                Snackbar snackbar = Snackbar.make(bmMIV, getResources().getString(R.string.db_update_data_fail_tip), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressBarDialog != null) {
            progressBarDialog.dismiss();
        }
        // bm is the bitmap shown in bmMIV, so it is recycled only when the activity is destroyed.
        if (bm != null && !bm.isRecycled()) { // 回收并且置为null
            bm.recycle();
            bm = null;
        }
    }
}
