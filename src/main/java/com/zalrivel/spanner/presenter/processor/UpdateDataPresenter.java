/*
 * Updates one stored DecorationData on a worker thread and reports the result through an
 * UpdateData callback. onUpdate calls onUpdateStart on the caller's thread. The worker then
 * prepares folders, calls DecorationDAO.updateDecorationData and reports onUpdateSucceed or
 * onUpdateFailed with the same object from the worker thread.
 */
package com.zalrivel.spanner.presenter.processor;

import android.content.Context;

import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.model.db.DecorationDAO;
import com.zalrivel.spanner.presenter.callback.iui.UpdateData;
import com.zalrivel.spanner.utils.FileUtil;

public class UpdateDataPresenter {

    private Context mContext;

    private UpdateData mUpdateData;

    /**
     * With a null context or callback the fields stay null, and onUpdate then silently does
     * nothing, not even onUpdateStart.
     */
    public UpdateDataPresenter(Context context, UpdateData updateData) {
        if (context != null && updateData != null) {
            mContext = context;
            mUpdateData = updateData;
        }
    }

    public void onUpdate(final DecorationData dd) {
        if (mUpdateData != null) {
            mUpdateData.onUpdateStart(dd);
            if (mContext == null) {
                mUpdateData.onUpdateFailed(dd);
            } else {
                //开启线程更新数据
                Thread updateDataThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            //初始化目录
                            FileUtil.initFolders();
                            DecorationDAO mDecoraDao = new DecorationDAO();
                            // A false result and any thrown exception both end in onUpdateFailed
                            // with the argument unchanged.
                            boolean isUpdated = mDecoraDao.updateDecorationData(dd);
                            if (isUpdated) {
                                mUpdateData.onUpdateSucceed(dd);
                            } else {
                                mUpdateData.onUpdateFailed(dd);
                            }
                        } catch (Exception e) {
                            mUpdateData.onUpdateFailed(dd);
                        }
                    }
                };
                updateDataThread.start();
            }
        }
    }
}
