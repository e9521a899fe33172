/*
 * Adds a scanStart hook on top of PeriodLScanCallback.
 */
package com.zalrivel.draw.ble;

import com.vise.baseble.callback.scan.PeriodLScanCallback;

public abstract class BLEScanCallback extends PeriodLScanCallback {

    /**
     * 扫描开始
     */
    abstract protected void scanStart();
}
