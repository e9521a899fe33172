/*
 * Budget screen that loads the DecorationData entries for one view id and shows them in a list
 * with a total price. The id comes from EXTRA_VIEW_ID. Unlike the assist screen it loads only
 * once, from onCreate through initEvent, and does not reload on resume. InitDataPresenter reports
 * from its worker thread, so each callback switches to the UI thread before touching the dialog or
 * views.
 */
package com.zalrivel.spanner.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivel.draw.R;
import com.zalrivel.spanner.common.Constant;
import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.presenter.callback.iui.InitAssistData;
import com.zalrivel.spanner.presenter.processor.InitDataPresenter;
import com.zalrivel.spanner.ui.widget.BudgetItemAdapter;
import com.zalrivel.spanner.ui.widget.BudgetLinearItemDecoration;
import com.zalrivel.spanner.ui.widget.ProgressBarDialog;
import com.zalrivel.spanner.utils.PriceUtil;

import java.util.List;

/**
 * 预算
 */
public class BudgetActivity extends AppCompatActivity implements InitAssistData {

    private RecyclerView mRecyclerView;

    private InitDataPresenter mInitDataPresenter;

    private ProgressBarDialog progressBarDialog;

    private ImageView backIV;

    private Toolbar toolbar;

    private TextView totalPriceTV;

    private int viewID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budget);
        Intent mIntent = getIntent();
        if (mIntent == null) {
            finish();
        } else {
            // -1 marks a missing extra; any other value, including 0, is accepted and loaded.
            viewID = mIntent.getIntExtra(Constant.EXTRA_VIEW_ID, -1);
            if (viewID == -1) {
                finish();
            } else {
                //初始化View
                initView();
                //初始化监听
                initEvent();
            }
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        //初始化线性布局及其分割线
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new BudgetLinearItemDecoration(getResources().getColor(R.color.rv_item_dc)));
        //Toolbar 初始化
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        backIV = toolbar.findViewById(R.id.iv_back);
        totalPriceTV = findViewById(R.id.tv_all_total_price);
    }

    private void initEvent() {
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The dialog and presenter are built after initView because the callbacks use toolbar and
        // totalPriceTV, and onInit runs last so onInitStart finds the dialog ready.
        progressBarDialog = new ProgressBarDialog(this);
        mInitDataPresenter = new InitDataPresenter(this, this);
        mInitDataPresenter.onInit(viewID);
    }

    @Override
    public void onInitStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBarDialog == null) {
                    progressBarDialog = new ProgressBarDialog(BudgetActivity.this);
                }
                if (!progressBarDialog.isShowing()) {
                    progressBarDialog.show();
                }
            }
        });
    }

    @Override
    public void onInitSucceed(final List<DecorationData> decorationDataList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBarDialog != null) {
                    progressBarDialog.dismiss();
                }
                // With no entries the total shows the default tip plus the unit and returns before
                // an adapter is set, so no list is attached.
                if (decorationDataList == null || decorationDataList.size() == 0) {
                    Snackbar snackbar = Snackbar.make(toolbar, getResources().getString(R.string.db_no_data_tip), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    totalPriceTV.setText(getResources().getString(R.string.default_all_total_price_tip) + getResources().getString(R.string.default_all_price_unit));
                    return;
                }
                //创建本页面的数据列表
                totalPriceTV.setText(String.valueOf(PriceUtil.getAllTotalPrice(decorationDataList)) + getResources().getString(R.string.default_all_price_unit));
                mRecyclerView.setAdapter(new BudgetItemAdapter(decorationDataList));
            }
        });
    }

    @Override
    public void onInitFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //关闭加载对话框
                if (progressBarDialog != null) {
                    progressBarDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop; since loading happens only in onCreate, returning to the screen
        // neither reopens the dialog nor reloads.
        if (progressBarDialog != null) {
            progressBarDialog.dismiss();
        }
    }
}
