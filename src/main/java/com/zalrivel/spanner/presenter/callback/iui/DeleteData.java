/*
 * Callback contract for deleting one DecorationData: a start notice, then either a success or a
 * failure notice.
 */
package com.zalrivel.spanner.presenter.callback.iui;

import com.zalrivel.spanner.model.bean.DecorationData;

public interface DeleteData {

    /**
     * 开始删除数据回调
     */
    void onDeleteStart(DecorationData dd);

    /**
     * 删除数据成功回调
     */
    void onDeleteSucceed(DecorationData dd);

    /**
     * 删除数据失败回调
     */
    void onDeleteFailed(DecorationData dd);
}
