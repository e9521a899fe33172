/*
 * Inserts one DecorationData on a worker thread and reports the result through an InsertData
 * callback. onInsert calls onInsertStart on the caller's thread. The worker prepares folders,
 * inserts through DecorationDAO and, on success, reads back the last stored row and passes that
 * row to onInsertSucceed instead of the argument. A false result or any exception reports the
 * original argument to onInsertFailed.
 */
package com.zalrivel.spanner.presenter.processor;

import android.content.Context;

import com.zalrivel.spanner.model.bean.DecorationData;
import com.zalrivel.spanner.model.db.DecorationDAO;
import com.zalrivel.spanner.presenter.callback.iui.InsertData;
import com.zalrivel.spanner.utils.FileUtil;

public class InsertDataPresenter {

    private Context mContext;

    private InsertData mInsertData;

    /**
     * Fields are set only when both arguments are non-null; otherwise onInsert does nothing at
     * all.
     */
    public InsertDataPresenter(Context context, InsertData insertData) {
        if (context != null && insertData != null) {
            mContext = context;
            mInsertData = insertData;
        }
    }

    public void onInsert(final DecorationData dd) {
        if (mInsertData != null) {
            mInsertData.onInsertStart(dd);
            if (mContext == null) {
                mInsertData.onInsertFailed(dd);
            } else {
                //开启线程插入数据
                Thread insertDataThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            //初始化目录
                            FileUtil.initFolders();
                            DecorationDAO mDecoraDao = new DecorationDAO();
                            // Inserts and their last-row reads run one at a time, so the row
                            // read back is this insert's own.
                            synchronized (InsertDataPresenter.class) {
                                // The lock is the class object, so it orders inserts across every
                                // InsertDataPresenter instance, not just this one.
                                boolean isInserted = mDecoraDao.insertDecorationData(dd);
                                if (isInserted) {
                                    mInsertData.onInsertSucceed(mDecoraDao.getLastDecorationData());
                                } else {
                                    mInsertData.onInsertFailed(dd);
                                }
                            }
                        } catch (Exception e) {
                            mInsertData.onInsertFailed(dd);
                        }
                    }
                };
                insertDataThread.start();
            }
        }
    }
}
