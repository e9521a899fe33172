/*
 * Callback contract for loading a DecorationData list: a start notice, then either the loaded list
 * or a failure.
 */
package com.zalrivel.spanner.presenter.callback.iui;

import com.zalrivel.spanner.model.bean.DecorationData;

import java.util.List;

public interface InitAssistData {

    /**
     * 开始初始化数据回调
     */
    void onInitStart();

    /**
     * 初始化数据成功回调
     */
    void onInitSucceed(List<DecorationData> decorationDataList);

    /**
     * 初始化数据失败回调
     */
    void onInitFailed();
}
