package com.zalrivel.draw;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.zalrivel.draw.ui.MyApplication;

/**
 * The host's part, which Android itself would do: the device has BLE turned on, and bindService creates the
 * real BLEService and delivers its binder to MyApplication.
 */
public class HostApplication extends MyApplication {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // bindService creates the service (onCreate, onBind) after MyApplication.onCreate, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
        super.onCreate();
    }

    /**
     * Android ends the process with the app; here the BLEService's reconnect thread has to end with the test, or
     * it reaches into the next test's Bluetooth.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (getBLEService() != null) {
            getBLEService().stopAutoReconnect();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            boolean reconnectThread = thread.getClass().getName().endsWith("$AutoReconnectThread");
            for (int i = 0; i < 100 && reconnectThread && thread.isAlive(); i++) {
                thread.interrupt();
                try {
                    thread.join(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
