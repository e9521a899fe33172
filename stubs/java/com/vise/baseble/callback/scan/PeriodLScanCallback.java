package com.vise.baseble.callback.scan;

/**
 * Stand-in for the BLE library's periodic scan callback (no registry serves it). The app only extends it.
 */
public abstract class PeriodLScanCallback {
}
