package com.vise.baseble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Stand-in for the BLE library's ViseBluetooth (no registry serves it): only the members the app calls.
 * init keeps the application context and the device's Bluetooth adapter.
 */
public class ViseBluetooth {

    private static ViseBluetooth instance;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;

    public static synchronized ViseBluetooth getInstance() {
        if (instance == null) {
            instance = new ViseBluetooth();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBluetoothAdapter = manager.getAdapter();
        }
    }
}
