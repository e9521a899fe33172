/*
 * Deletes one DecorationData row by id away from the calling thread and reports the result through
 * a DeleteData callback. onDelete fires onDeleteStart on the caller's thread. A new worker thread
 * then prepares folders, deletes through DecorationDAO and calls onDeleteSucceed or onDeleteFailed
 * from that worker thread, so a receiver that touches views must switch to the UI thread itself.
 */
package com.zalrivel.spanner.presenter.processor;

import android.content.Context;

import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.model.db.DecorationDAO;
import com.zalrivel.spanner.presenter.callback.iui.DeleteData;
import com.zalrivel.spanner.utils.FileUtil;

public class DeleteDataPresenter {

    private Context mContext;

    private DeleteData mDeleteData;

    /**
     * Fields are set only when both arguments are non-null; otherwise both stay null and onDelete
     * later does nothing, not even onDeleteStart.
     */
    public DeleteDataPresenter(Context context, DeleteData deleteData) {
        if (context != null && deleteData != null) {
            mContext = context;
            mDeleteData = deleteData;
        }
    }

    public void onDelete(final DecorationData dd) {
        if (mDeleteData != null) {
            mDeleteData.onDeleteStart(dd);
            if (mContext == null) {
                mDeleteData.onDeleteFailed(dd);
            } else {
                //开启线程删除数据
                Thread deleteDataThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            //初始化目录
                            FileUtil.initFolders();
                            DecorationDAO mDecoraDao = new DecorationDAO();
                            int count = mDecoraDao.deleteDecorationData(dd.getId());
                            // A count above zero means a row was removed; zero, such as for an id
                            // with no stored row, is reported as a failure.
                            if (count > 0) {
                                mDeleteData.onDeleteSucceed(dd);
                            } else {
                                mDeleteData.onDeleteFailed(dd);
                            }
                        } catch (Exception e) {
                            mDeleteData.onDeleteFailed(dd);
                        }
                    }
                };
                deleteDataThread.start();
            }
        }
    }
}
