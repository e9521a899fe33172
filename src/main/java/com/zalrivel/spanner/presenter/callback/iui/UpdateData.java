/*
 * Callback contract for updating one DecorationData: a start notice, then either a success or a
 * failure notice.
 */
package com.zalrivel.spanner.presenter.callback.iui;

import com.zalrivel.spanner.model.bean.DecorationData;

public interface UpdateData {

    /**
     * 开始更新数据回调
     */
    void onUpdateStart(DecorationData dd);

    /**
     * 更新数据成功回调
     */
    void onUpdateSucceed(DecorationData dd);

    /**
     * 更新数据失败回调
     */
    void onUpdateFailed(DecorationData dd);
}
