/*
 * Callback contract for inserting one DecorationData: a start notice, then either a success or a
 * failure notice.
 */
package com.zalrivel.spanner.presenter.callback.iui;

import com.zalrivel.spanner.model.bean.DecorationData;

public interface InsertData {

    /**
     * 开始插入数据回调
     */
    void onInsertStart(DecorationData dd);

    /**
     * 插入数据成功回调
     */
    void onInsertSucceed(DecorationData dd);

    /**
     * 插入数据失败回调
     */
    void onInsertFailed(DecorationData dd);
}
