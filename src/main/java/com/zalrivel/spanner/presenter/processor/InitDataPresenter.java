/*
 * Loads the DecorationData list for one view id on a worker thread and hands it to an
 * InitAssistData callback. onInit reports onInitStart on the caller's thread. The worker then
 * prepares folders, queries DecorationDAO and calls onInitSucceed, or onInitFailed on any
 * exception, from the worker thread.
 */
package com.zalrivel.spanner.presenter.processor;

import android.content.Context;

import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.model.db.DecorationDAO;
import com.zalrivel.spanner.presenter.callback.iui.InitAssistData;
import com.zalrivel.spanner.utils.FileUtil;

import java.util.List;

public class InitDataPresenter {

    private Context mContext;

    private InitAssistData mInitAssistData;

    /**
     * A null context or callback leaves both fields null, which turns onInit into a silent no-op.
     */
    public InitDataPresenter(Context context, InitAssistData initAssistData) {
        if (context != null && initAssistData != null) {
            mContext = context;
            mInitAssistData = initAssistData;
        }
    }

    public void onInit(final int vid) {
        if (mInitAssistData != null) {
            mInitAssistData.onInitStart();
            if (mContext == null) {
                mInitAssistData.onInitFailed();
            } else {
                //开启线程初始化数据
                Thread initDataThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            //初始化目录
                            FileUtil.initFolders();
                            DecorationDAO mDecorationDAO = new DecorationDAO();
                            List<DecorationData> ddList = mDecorationDAO.getDecorationDatas(vid);
                            // The list is passed on exactly as returned, so an empty or null
                            // result still counts as success and receivers must check for it.
                            mInitAssistData.onInitSucceed(ddList);
                        } catch (Exception e) {
                            mInitAssistData.onInitFailed();
                        }
                    }
                };
                initDataThread.start();
            }
        }
    }
}
