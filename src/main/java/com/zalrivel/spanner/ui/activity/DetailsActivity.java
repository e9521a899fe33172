/*
 * Shows and edits one DecorationData item: its photo, sub-space name, length and width, unit price
 * and total, and whether it sits in the budget list. onCreate reads the item and the first-level
 * view ID from the launching Intent and closes early if either is unusable; otherwise initView
 * builds the dialogs and presenters, and initEvent wires the clicks. Edits from the three dialogs
 * land in curDecorationData, and items with a positive id are also sent to the update presenter,
 * while the budget icon inserts, updates or deletes. Presenter callbacks and onNewIntent redraw
 * the views through initDataView, which also resets isAddedBudget from the id.
 */
package com.zalrivel.spanner.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrivel.draw.R;
import com.zalrivel.draw.ui.MyApplication;
import com.zalrivel.spanner.common.Constant;
import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.presenter.callback.iui.DeleteData;
import com.zalrivel.spanner.presenter.callback.iui.InsertData;
import com.zalrivel.spanner.presenter.callback.iui.UpdateData;
import com.zalrivel.spanner.presenter.processor.DeleteDataPresenter;
import com.zalrivel.spanner.presenter.processor.InsertDataPresenter;
import com.zalrivel.spanner.presenter.processor.UpdateDataPresenter;
import com.zalrivel.spanner.ui.widget.LengthWidthDialog;
import com.zalrivel.spanner.ui.widget.ProgressBarDialog;
import com.zalrivel.spanner.ui.widget.SpaceNameDialog;
import com.zalrivel.spanner.ui.widget.UnitPriceDialog;
import com.zalrivel.spanner.utils.PriceUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Passes itself as the callback target to the three presenters and the three edit dialogs, so
 * their results come back into the methods of this class rather than through separate listeners.
 */
public class DetailsActivity extends AppCompatActivity implements InsertData, UpdateData, DeleteData,
                                                                  SpaceNameDialog.SpaceNameDialogCallback,
                                                                  UnitPriceDialog.UnitPriceDialogCallback,
                                                                  LengthWidthDialog.LWDialogCallback{

    private ImageView backIV, cameraIV, showImgIV, budgetIV;
    private Button markBtn;
    private TextView spTV, lwTV, unitPriceTV, totalTV;
    private LinearLayout addBudgetLL, unitPriceLL;
    private Toolbar toolbar;

    /**
     * The item being edited; dialog results, photo handoffs and database requests all work on this
     * object, and it is replaced when onNewIntent or onInsertSucceed brings back a record.
     */
    private DecorationData curDecorationData = null;
    /**
     * Created in initView with this activity as both context and callback, so they exist only
     * after initView has run.
     */
    private InsertDataPresenter mInsertPresenter;
    private UpdateDataPresenter mUpdatePresenter;
    private DeleteDataPresenter mDeletePresenter;
    /**
     * Chooses what a tap on the budget icon does: true deletes, false inserts or updates. It
     * follows whether the id is above zero, and onCreate, initDataView and the dialog OK callbacks
     * each set it.
     */
    private boolean isAddedBudget = false;
    private ProgressBarDialog progressBarDialog;//加载时等待的对话框
    private SpaceNameDialog spaceNameDialog;//编辑二级空间名的对话框
    private UnitPriceDialog unitPriceDialog;//编辑单价的对话框
    /**
     * Rebuilt on every tap of the length/width text, so it opens with the current values.
     */
    private LengthWidthDialog lengthWidthDialog;
    //一级空间的ID，跳转到预算界面时传入
    private int viewID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        //由启动该Activity的Intent初始化数据
        Intent mIntent = getIntent();
        // The same FROM_DATA_KEY extra carries the item to CameraActivity and
        // ImgDisposeActivity, and it carries the item back in onNewIntent.
        curDecorationData = (DecorationData) mIntent.getSerializableExtra(Constant.FROM_DATA_KEY);

        // A missing item leaves nothing to show, so the activity closes before any view is looked
        // up; initView would otherwise dereference the null item.
        if (null == curDecorationData) {//初始化操作的数据失败，不必进入该Activity
            finish();
        }else{
            // An id above zero is treated as a row already stored in the database, that is,
            // already in the budget; a new item has an id of zero or less.
            if (curDecorationData.getId() > 0) {
                isAddedBudget = true;
            }else{
                isAddedBudget = false;
            }

            // A missing extra yields 0, which passes the check below; only an explicit -1 closes
            // the activity. For example, an Intent with no EXTRA_VIEW_ID still reaches initView
            // with viewID 0.
            viewID = mIntent.getIntExtra(Constant.EXTRA_VIEW_ID, 0);
            if (viewID == -1) {//没有一级界面初始化数据，不必继续进行
                finish();
            }else{
                //View的初始化和Event的注册
                initView();
                // initEvent must run after initView, because the listeners are set on the views
                // and use the presenters and dialogs that initView assigns.
                initEvent();
            }
        }
    }

    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setTitle(null);//不显示默认的ActionBarTitle

        backIV = toolbar.findViewById(R.id.iv_back);//返回的ImageView
        cameraIV = toolbar.findViewById(R.id.iv_camera);//拍照的ImageView
        markBtn = findViewById(R.id.btn_mark);//处理照片的Button
        addBudgetLL = findViewById(R.id.ll_add_budget);
        showImgIV = findViewById(R.id.iv_show_bm);
        spTV = findViewById(R.id.tv_sp);
        lwTV = findViewById(R.id.tv_lw);
        budgetIV = findViewById(R.id.iv_budget);
        unitPriceLL = findViewById(R.id.ll_unit_price);
        unitPriceTV = findViewById(R.id.tv_unit_price);
        totalTV = findViewById(R.id.tv_total_price);

        // The dialogs are built up front from the item's current name, unit price and
        // length/width; the unit price and length/width dialogs are rebuilt on each tap, so only
        // the space-name dialog keeps the name passed at this point.
        progressBarDialog = new ProgressBarDialog(this);
        spaceNameDialog = new SpaceNameDialog(this, curDecorationData.getDsName(), this);
        unitPriceDialog = new UnitPriceDialog(this, String.valueOf(curDecorationData.getDsUPrice()), this);
        lengthWidthDialog = new LengthWidthDialog(this, String.valueOf(curDecorationData.getDsLength()),
                String.valueOf(curDecorationData.getDsWidth()), this);//有数据直接初始化两个显示长宽的框框

        //根据传入的DecorationData初始化View
        initDataView(curDecorationData);

        //初始化三个Presenter
        mInsertPresenter = new InsertDataPresenter(this, this);
        mUpdatePresenter = new UpdateDataPresenter(this, this);
        mDeletePresenter = new DeleteDataPresenter(this, this);
    }

    private void initEvent(){
        //返回的ImageView的Listener
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //点击Space名称TextView时激活修改空间名的对话框
        spTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog field is set to null only in onDestroy, so this normally reuses the
                // dialog made in initView; the null check rebuilds it otherwise.
                if (curDecorationData != null) {
                    if (spaceNameDialog == null) {
                        spaceNameDialog = new SpaceNameDialog(DetailsActivity.this,
                                curDecorationData.getDsName(), DetailsActivity.this);
                    }
                    spaceNameDialog.show();
                }
            }
        });

        //点击长宽文本框时弹出修改对话框
        lwTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击长宽的TextView时弹出对话框
                if (curDecorationData != null) {
                    if (lengthWidthDialog != null) {//该Dialog总是需要重新创建
                        lengthWidthDialog.dismiss();
                        lengthWidthDialog = null;
                    }

                    // Both values at zero or below open empty fields; if either is positive, both
                    // current values are shown, e.g. length 4 and width 0 prefill "4" and "0".
                    if (curDecorationData.getDsLength() <= 0 && curDecorationData.getDsWidth() <= 0) {
                        lengthWidthDialog = new LengthWidthDialog(DetailsActivity.this, null, null,
                                DetailsActivity.this);
                    }else{
                        lengthWidthDialog = new LengthWidthDialog(DetailsActivity.this,
                                String.valueOf(curDecorationData.getDsLength()),
                                String.valueOf(curDecorationData.getDsWidth()),
                                DetailsActivity.this);
                    }

                    lengthWidthDialog.show();
                }
            }
        });

        //加入预算列表的Item的点击事件 ―――― 点击此ImageView删除、修改或插入数据
        budgetIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A saved item is removed on tap; the presenters report back through the matching
                // Start, Succeed and Failed callbacks below.
                if (isAddedBudget) {
                    mDeletePresenter.onDelete(curDecorationData);//从数据库删除
                }else{
                    // Reached when isAddedBudget is false yet the id is positive; otherwise a new
                    // row is inserted, and onInsertSucceed then swaps in the returned record.
                    if (curDecorationData.getId() > 0) {//有原数据时以update为主
                        mUpdatePresenter.onUpdate(curDecorationData);
                    }else{
                        //要把这个数据添加到列表中，所以在数据库中插入这个数据
                        mInsertPresenter.onInsert(curDecorationData);
                    }
                }
            }
        });



        //点击单价LinearLayout时弹出修改对话框
        unitPriceLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击单价父布局时弹出修改单价的对话框
                if (curDecorationData != null) {
                    if (unitPriceDialog != null) {//该Dialog总是需要重新创建
                        unitPriceDialog.dismiss();
                        unitPriceDialog = null;
                    }

                    // A unit price of zero or below opens an empty field instead of showing "0".
                    if (curDecorationData.getDsUPrice() <= 0) {
                        unitPriceDialog = new UnitPriceDialog(DetailsActivity.this, null,
                                DetailsActivity.this);
                    }else{
                        unitPriceDialog = new UnitPriceDialog(DetailsActivity.this,
                                String.valueOf(curDecorationData.getDsUPrice()),
                                DetailsActivity.this);
                    }

                    unitPriceDialog.show();
                }
            }
        });

        //检查相机可用后进入相机界面
        cameraIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera.open fails without the camera permission, so it is asked for here first
                // (with storage, where the photo is saved); the next tap opens the camera.
                if (ContextCompat.checkSelfPermission(DetailsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Only CAMERA is checked, so storage is asked for again only while the camera
                    // is still denied; request code 1 tags this request.
                    ActivityCompat.requestPermissions(DetailsActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return;
                }
                try {
                    // Opening and at once releasing the camera probes that it can be used and
                    // frees it for CameraActivity; Camera.open throws if the camera is busy or
                    // unavailable, and on a device with no back-facing camera it returns null so
                    // release throws, and both cases land in the catch and show the tip instead of
                    // starting CameraActivity.
                    Camera mCamera = Camera.open();
                    mCamera.release();

                    Intent cameraIntent = new Intent(DetailsActivity.this, CameraActivity.class);
                    cameraIntent.putExtra(Constant.FROM_DATA_KEY, curDecorationData);//传入CameraActivity
                    startActivity(cameraIntent);
                }catch (Exception e) {
                    Snackbar snackbar = Snackbar.make(toolbar,
                            getResources().getString(R.string.db_camera_open_fail_tip), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });

        //跳转到图片处理界面
        markBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current item for marking; an Intent back carrying
                // FROM_DETAIL_TO_IMG_DISPOSE_REQ_CODE is handled in onNewIntent.
                Intent markIntent = new Intent(DetailsActivity.this, ImgDisposeActivity.class);
                markIntent.putExtra(Constant.FROM_DATA_KEY, curDecorationData);//传入ImgDisposeActivity进行照片处理
                startActivity(markIntent);
            }
        });


        //跳转到预算界面
        addBudgetLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addBudgetIntent = new Intent(DetailsActivity.this, BudgetActivity.class);
                // Only the first-level view ID goes to BudgetActivity; the item itself is not
                // passed.
                addBudgetIntent.putExtra(Constant.EXTRA_VIEW_ID, viewID);
                startActivity(addBudgetIntent);
            }
        });
    }

    //根据DecorationData初始化所有的View
    private void initDataView(DecorationData dd){
        // Besides the placeholder texts, a null item gets the unselected budget icon and clears
        // isAddedBudget.
        if (dd == null) {//没有数据的DefaultView
            //空间Default图片
            Picasso.with(MyApplication.getAppContext()).load(R.mipmap.default_photo).into(showImgIV);
            //空间名称Default文本
            spTV.setText(getResources().getString(R.string.input_space_name_tip));
            //长宽Default文本
            lwTV.setText(getResources().getString(R.string.default_space_length_width));
            //单价Default文本
            unitPriceTV.setText(getResources().getString(R.string.default_unit_price_tip));
            totalTV.setText(getResources().getString(R.string.default_total_price_tip) + getResources().getString(R.string.default_all_price_unit));
            //加入预算项的标记
            budgetIV.setImageResource(R.mipmap.ic_item_unselected);
            isAddedBudget = false;
        }else{
            /* 当DecorationData不为null时根据已有的图片路径分别处理 */
            if (!TextUtils.isEmpty(dd.getDsMarkedImgPath())) {//加载已经处理完成的图片
                // The marked photo takes priority over the unmarked one, which takes priority over
                // the default image; both paths are loaded as local files.
                Picasso.with(MyApplication.getAppContext()).load(new File(dd.getDsMarkedImgPath())).into(showImgIV);
            }else if (!TextUtils.isEmpty(dd.getDsUnmarkedImgPath())) {//加载未处理的图片
                Picasso.with(MyApplication.getAppContext()).load(new File(dd.getDsUnmarkedImgPath())).into(showImgIV);
            }else{//设置默认图片
                Picasso.with(MyApplication.getAppContext()).load(R.mipmap.default_photo).into(showImgIV);
            }
            //二级空间名
            if (!TextUtils.isEmpty(dd.getDsName())) {
                spTV.setText(dd.getDsName());
            }else{
                spTV.setText(getResources().getString(R.string.input_space_name_tip));
            }
            //空间长宽
            lwTV.setText(String.valueOf(dd.getDsLength()) + "x" + String.valueOf(dd.getDsWidth()));
            //预算加项标记
            //根据Id是否>0判断是否已加入预算
            if (dd.getId() > 0) {//则认为是数据库中已有的数据
                // isAddedBudget is reset on every redraw, so any callback that passes a record
                // with a different id also changes what the next budget tap does.
                isAddedBudget = true;
                Picasso.with(MyApplication.getAppContext()).load(R.mipmap.ic_item_selected).into(budgetIV);
            }else{
                isAddedBudget = false;
                Picasso.with(MyApplication.getAppContext()).load(R.mipmap.ic_item_unselected).into(budgetIV);
            }
            //单价和综合单价 —— 初始化时的默认单价时，也显示了默认的综合单价
            unitPriceTV.setText(String.valueOf(dd.getDsUPrice()) + getResources().getString(R.string.default_price_unit));
            // The total comes from PriceUtil using the item's fields, so it is recomputed on each
            // redraw after a name, size or price change.
            totalTV.setText(String.valueOf(PriceUtil.getTotalPrice(dd)) + getResources().getString(R.string.default_all_price_unit));
        }
    }

    //重写onNewIntent以接收传来的DecorationData数据
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Defaults to -1 when no code is sent; with that or any other unknown code the Intent is
        // ignored, even if it carries an item.
        int code = intent.getIntExtra(Constant.FROM_CODE_KEY, -1);
        DecorationData dd = (DecorationData) intent.getSerializableExtra(Constant.FROM_DATA_KEY);

        if (dd != null) {
            // Both known codes do the same thing: adopt the returned item and redraw, so photo
            // paths set by the camera or image screens show up here.
            if (code == Constant.FROM_CAMERA_TO_CHOOSE_PHOTO_REQ_CODE) {
                curDecorationData = dd;
                initDataView(curDecorationData);
            }else if (code == Constant.FROM_DETAIL_TO_IMG_DISPOSE_REQ_CODE){
                curDecorationData = dd;
                initDataView(curDecorationData);
            }
        }
    }

    //开始插入数据时回调，UI更新都要在UIThread中进行
    @Override
    public void onInsertStart(DecorationData dd) {
        // Posted to the UI thread because the dialog must be touched there; the field is recreated
        // if null, and the dialog is shown only once even if several start callbacks arrive.
        runOnUiThread(new Runnable() {//准备UI绘制
            @Override
            public void run() {
                if (progressBarDialog == null) {
                    progressBarDialog = new ProgressBarDialog(DetailsActivity.this);
                }
                if (!progressBarDialog.isShowing()) {
                    progressBarDialog.show();
                }
            }
        });
    }

    //添加到数据库成功后进行UI更新
    @Override
    public void onInsertSucceed(final DecorationData dd) {
        //当Insert后没有返回相关的DecorationData时提示失败
        runOnUiThread(new Runnable() {//UI更新
            @Override
            public void run() {
                // A null result means no record came back from the insert; the wait dialog is
                // closed, the failure tip is shown, and curDecorationData keeps the unsaved item.
                if (dd == null) {
                    if (progressBarDialog != null) {
                        progressBarDialog.dismiss();
                    }
                    Snackbar snackbar = Snackbar.make(toolbar,
                            getResources().getString(R.string.db_generate_new_data_fail_tip), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }else{
                    curDecorationData = dd;//记得要改变当前修改的DecorationData

                    //更新View
                    initDataView(dd);

                    if (progressBarDialog != null) {
                        progressBarDialog.dismiss();
                    }
                }
            }
        });
    }

    //添加到数据库失败后进行UI更新
    @Override
    public void onInsertFailed(final DecorationData dd) {
        runOnUiThread(new Runnable() {//UI更新
            @Override
            public void run() {
                // Redraws from the item the presenter hands back before showing the tip, then
                // closes the wait dialog.
                initDataView(dd);
                if (progressBarDialog != null) {
                    progressBarDialog.dismiss();
                }
                Snackbar snackbar = Snackbar.make(toolbar,
                        getResources().getString(R.string.db_generate_new_data_fail_tip), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });
    }

    @Override
    public void onLWDialogOk(int length, int width) {
        //LengthWidth的对话框中传入了新的长宽的数值
        curDecorationData.setDsLength(length);
        curDecorationData.setDsWidth(width);

        // A saved item is pushed to the database and the view is redrawn later by onUpdateSucceed
        // or onUpdateFailed; an unsaved item changes only in memory and is redrawn now.
        if (curDecorationData.getId() > 0) {
            isAddedBudget = true;
            //根据具有正id的DecorationData操作数据库中的数据
            mUpdatePresenter.onUpdate(curDecorationData);
        }else{//显然数据库中没有该DecorationData的值，则认为是没有该数据的相关数据，只更新View
            //更新View
            initDataView(curDecorationData);
        }

        // Dismissed after the data work in both branches; the field stays set until the next tap
        // replaces it.
        lengthWidthDialog.dismiss();
    }

    @Override
    public void onLWDialogCancel() {
        lengthWidthDialog.dismiss();
    }

    //空间名对话框中“OK”Button的回调
    @Override
    public void onSpDialogOk(String spaceName) {
        //空间名对话框的回调
        curDecorationData.setDsName(spaceName);

        // Same save-or-redraw split as onLWDialogOk, applied to the new space name.
        if (curDecorationData.getId() > 0) {
            isAddedBudget = true;
            //根据具有正id的DecorationData操作数据库中的数据
            mUpdatePresenter.onUpdate(curDecorationData);
        }else{//显然数据库中没有该DecorationData的值，则认为是没有该数据的相关数据，只更新View
            //更新View
            initDataView(curDecorationData);
        }

        spaceNameDialog.dismiss();
    }
    //空间名对话框中“CANCEL”Button的回调
    @Override
    public void onSpDialogCancel() {
        spaceNameDialog.dismiss();
    }

    //单价对话框中“OK”Button的回调
    @Override
    public void onUnitPriceDialogOk(int unitPrice) {
        //单价对话框的回调
        curDecorationData.setDsUPrice(unitPrice);

        // Same save-or-redraw split as onLWDialogOk, applied to the new unit price.
        if (curDecorationData.getId() > 0) {
            isAddedBudget = true;
            //根据具有正id的DecorationData操作数据库中的数据
            mUpdatePresenter.onUpdate(curDecorationData);
        }else{//显然数据库中没有该DecorationData的值，则认为是没有该数据的相关数据，只更新View
            //更新View
            initDataView(curDecorationData);
        }

        unitPriceDialog.dismiss();
    }

    //单价对话框中“CANCEL”Button的回调
    @Override
    public void onUnitPriceDialogCancel() {
        unitPriceDialog.dismiss();
    }

    //从DB中删除数据时回调
    @Override
    public void onDeleteStart(DecorationData decorationData) {
        // Same lazy create-and-show as onInsertStart; the dialog stays up until onDeleteSucceed or
        // onDeleteFailed dismisses it.
        runOnUiThread(new Runnable() {//准备UI绘制
            @Override
            public void run() {
                if (progressBarDialog == null) {
                    progressBarDialog = new ProgressBarDialog(DetailsActivity.this);
                }
                if (!progressBarDialog.isShowing()) {
                    progressBarDialog.show();
                }
            }
        });
    }

    //删除数据库中的数据成功回调
    @Override
    public void onDeleteSucceed(final DecorationData decorationData) {
        runOnUiThread(new Runnable() {//UI更新
            @Override
            public void run() {
                //将id置零，表示没有预算项
                decorationData.setId(0);

                // With the id reset to zero, initDataView shows the unselected icon and sets
                // isAddedBudget false, so the next budget tap no longer deletes.
                initDataView(decorationData);

                if (progressBarDialog != null) {
                    progressBarDialog.dismiss();
                }
            }
        });
    }

    //删除数据库中的数据失败后回调
    @Override
    public void onDeleteFailed(final DecorationData decorationData) {
        runOnUiThread(new Runnable() {//UI更新
            @Override
            public void run() {
                // isAddedBudget follows the id of the item handed back, so an item that still has
                // a positive id keeps the delete action.
                initDataView(decorationData);
                if (progressBarDialog != null) {
                    progressBarDialog.dismiss();
                }
                Snackbar snackbar = Snackbar.make(toolbar,
                        getResources().getString(R.string.db_delete_data_fail_tip), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });
    }

    //更新数据库中的数据时回调
    @Override
    public void onUpdateStart(DecorationData decorationData) {
        // Same lazy create-and-show as onInsertStart; the dialog stays up until onUpdateSucceed or
        // onUpdateFailed dismisses it.
        runOnUiThread(new Runnable() {//准备UI绘制
            @Override
            public void run() {
                if (progressBarDialog == null) {
                    progressBarDialog = new ProgressBarDialog(DetailsActivity.this);
                }
                if (!progressBarDialog.isShowing()) {
                    progressBarDialog.show();
                }
            }
        });
    }

    //更新数据库中的数据成功回调
    @Override
    public void onUpdateSucceed(final DecorationData decorationData) {
        runOnUiThread(new Runnable() {//UI更新
            @Override
            public void run() {
                // Redraws name, size, price, total and budget icon from the record the presenter
                // returns.
                initDataView(decorationData);

                if (progressBarDialog != null) {
                    progressBarDialog.dismiss();
                }
            }
        });
    }

    //更新数据库中的数据失败后回调
    @Override
    public void onUpdateFailed(final DecorationData decorationData) {
        runOnUiThread(new Runnable() {//UI更新
            @Override
            public void run() {
                // Redraws from the item handed back, closes the wait dialog and then shows the
                // update failure tip.
                initDataView(decorationData);
                if (progressBarDialog != null) {
                    progressBarDialog.dismiss();
                }
                Snackbar snackbar = Snackbar.make(toolbar,
                        getResources().getString(R.string.db_update_data_fail_tip), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialogs keeps them from outliving the activity's window; the progress
        // dialog is dismissed, but its field is left set.
        super.onDestroy();
        if (spaceNameDialog != null) {
            spaceNameDialog.dismiss();
            spaceNameDialog = null;
        }
        if (unitPriceDialog != null) {
            unitPriceDialog.dismiss();
            unitPriceDialog = null;
        }
        if (lengthWidthDialog != null) {
            lengthWidthDialog.dismiss();
            lengthWidthDialog = null;
        }
        if (progressBarDialog != null) {
            progressBarDialog.dismiss();
        }
    }
}
