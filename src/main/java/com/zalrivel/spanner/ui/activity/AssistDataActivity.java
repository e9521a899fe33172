/*
 * Screen listing the DecorationData entries attached to one ViewData passed in the intent, with
 * add, open and delete actions. InitDataPresenter reloads the list on every resume and after each
 * successful delete, and DeleteDataPresenter removes an item the adapter reports for deletion.
 * Both presenters can report from worker threads, so every callback posts its work through
 * runOnUiThread, where one shared ProgressBarDialog is shown at start and dismissed on each
 * outcome. Adding or opening an entry starts DetailsActivity with that entry and the view id.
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

import com.zalrivel.draw.R;
import com.zalrivel.draw.widget.ViewData;
import com.zalrivel.spanner.common.Constant;
import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.presenter.callback.iui.DeleteData;
import com.zalrivel.spanner.presenter.callback.iui.InitAssistData;
import com.zalrivel.spanner.presenter.processor.DeleteDataPresenter;
import com.zalrivel.spanner.presenter.processor.InitDataPresenter;
import com.zalrivel.spanner.ui.widget.LinearItemDecoration;
import com.zalrivel.spanner.ui.widget.ProgressBarDialog;
import com.zalrivel.spanner.ui.widget.SlideItemAdapter;

import java.util.List;

/**
 * 辅助数据
 */
public class AssistDataActivity extends AppCompatActivity implements InitAssistData, SlideItemAdapter.ItemVHClickCallback, DeleteData {

    private RecyclerView mRecyclerView;

    private ViewData mViewData;

    private Toolbar toolbar;

    private ImageView addImageView;

    private InitDataPresenter mInitDataPresenter;

    private ProgressBarDialog progressBarDialog;

    private DeleteDataPresenter mDeletePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assist_data);
        // The screen needs the ViewData under the "Data" key; without it the activity finishes,
        // and neither view setup nor the delete presenter runs.
        mViewData = getIntent().getParcelableExtra("Data");
        if (mViewData == null) {
            finish();
        } else {
            //初始化View
            initView();
            //初始化监听
            initEvent();
            // The delete presenter is made once here, while the init presenter is created lazily
            // in onResume.
            mDeletePresenter = new DeleteDataPresenter(this, this);
        }
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        //初始化线性布局及其分割线
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new LinearItemDecoration(getResources().getColor(R.color.rv_item_dc)));
        //Toolbar 初始化
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the action bar title so it shows no title text.
        getSupportActionBar().setTitle(null);
        addImageView = toolbar.findViewById(R.id.iv_add);
        toolbar.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initEvent() {
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailIntent = new Intent(AssistDataActivity.this, DetailsActivity.class);
                // A new entry is linked to this view by id before it is sent, and the view id also
                // travels separately as EXTRA_VIEW_ID, matching what onItemClick sends for an
                // existing entry.
                DecorationData newData = new DecorationData();
                newData.setDsViewID(mViewData.getId());
                detailIntent.putExtra(Constant.FROM_DATA_KEY, newData);
                detailIntent.putExtra(Constant.EXTRA_VIEW_ID, mViewData.getId());
                startActivity(detailIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog and presenter are created once and reused, but the load runs on every resume,
        // so the list picks up changes made in DetailsActivity on return.
        if (progressBarDialog == null) {
            progressBarDialog = new ProgressBarDialog(this);
        }
        if (mInitDataPresenter == null) {
            mInitDataPresenter = new InitDataPresenter(this, this);
        }
        mInitDataPresenter.onInit(mViewData.getId());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onInitStart() {
        // Start callbacks are posted through runOnUiThread, which runs at once when already on the
        // UI thread; the null check covers a start that arrives before a dialog exists.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBarDialog == null) {
                    progressBarDialog = new ProgressBarDialog(AssistDataActivity.this);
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
                // An empty or null result shows a tip but still gets a new adapter, so rows left
                // from a previous load, such as after deleting the last entry, are replaced.
                if (decorationDataList == null || decorationDataList.size() == 0) {
                    Snackbar snackbar = Snackbar.make(toolbar, getResources().getString(R.string.db_no_data_tip), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
                //创建适配器
                mRecyclerView.setAdapter(new SlideItemAdapter(decorationDataList, AssistDataActivity.this));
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
                // On failure the previous adapter, if any, stays in place, so the last loaded list
                // remains on screen.
                Snackbar snackbar = Snackbar.make(toolbar, getResources().getString(R.string.db_init_data_fail_tip), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop so a dialog left showing by an unfinished load does not outlive the
        // visible screen; the next onResume reloads and shows it again.
        if (progressBarDialog != null) {
            progressBarDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(DecorationData dd) {
        if (dd != null) {
            Intent detailIntent = new Intent(AssistDataActivity.this, DetailsActivity.class);
            detailIntent.putExtra(Constant.FROM_DATA_KEY, dd);
            detailIntent.putExtra(Constant.EXTRA_VIEW_ID, mViewData.getId());
            startActivity(detailIntent);
        }
    }

    @Override
    public void onItemDelete(DecorationData dd) {
        // Entries with an id of zero or below are ignored without any feedback.
        if (dd != null && dd.getId() > 0) {
            mDeletePresenter.onDelete(dd);
        }
    }

    @Override
    public void onDeleteStart(DecorationData dd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //显示对话框
                if (progressBarDialog == null) {
                    progressBarDialog = new ProgressBarDialog(AssistDataActivity.this);
                }
                if (!progressBarDialog.isShowing()) {
                    progressBarDialog.show();
                }
            }
        });
    }

    @Override
    public void onDeleteSucceed(DecorationData dd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //关闭加载对话框
                if (progressBarDialog != null) {
                    progressBarDialog.dismiss();
                }
                //重新初始化数据,刷新页面
                mInitDataPresenter.onInit(mViewData.getId());
            }
        });
    }

    @Override
    public void onDeleteFailed(DecorationData dd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //删除数据失败,关闭对话框
                if (progressBarDialog != null) {
                    progressBarDialog.dismiss();
                }
                // The list is not reloaded on failure, so the item stays shown.
                Snackbar snackbar = Snackbar.make(toolbar, getResources().getString(R.string.db_delete_data_fail_tip), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });
    }
}
