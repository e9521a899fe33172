/*
 * Only holds the GATT service and characteristic UUID strings for two kinds of ruler, plus one
 * descriptor UUID; nothing here is computed or checked.
 */
package com.zalrivel.draw.ble;

/**
 * GATT UUIDs of the supported rulers.
 */
public class RBLGattAttributes {
    // BLE Shield (滚轮尺)
    public static final String BLE_SHIELD_SERVICE = "713d0000-503e-4c75-ba94-3148f18d941e";
    public static final String BLE_SHIELD_TX = "713d0003-503e-4c75-ba94-3148f18d941e";
    public static final String BLE_SHIELD_RX = "713d0002-503e-4c75-ba94-3148f18d941e";

    // Mileseey (激光测距仪)
    public static final String BLE_SHIELD_SERVICE_MILESEEY = "0000ffe0-0000-1000-8000-00805f9b34fb";
    /**
     * The Mileseey TX and RX strings are the same UUID, so one characteristic carries data in both
     * directions.
     */
    public static final String BLE_SHIELD_TX_MILESEEY = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String BLE_SHIELD_RX_MILESEEY = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * The standard client characteristic configuration descriptor, shared by both rulers.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
