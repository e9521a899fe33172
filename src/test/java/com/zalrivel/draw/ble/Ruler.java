package com.zalrivel.draw.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.zalrivel.draw.ui.MyApplication;

import java.util.List;
import java.util.UUID;

/**
 * Plays a BLE ruler (wheel ruler on the BLE shield, or the laser ruler) through Robolectric's Bluetooth shadows.
 */
public class Ruler {
    public static final String MAC = "0C:61:CF:00:00:01";
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic tx;

    public Ruler(boolean laser) {
        service = new BluetoothGattService(UUID.fromString(laser ? RBLGattAttributes.BLE_SHIELD_SERVICE_MILESEEY
                : RBLGattAttributes.BLE_SHIELD_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = new BluetoothGattCharacteristic(UUID.fromString(laser ? RBLGattAttributes.BLE_SHIELD_TX_MILESEEY
                : RBLGattAttributes.BLE_SHIELD_TX), BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(tx);
    }

    public static BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
    }

    /** The connections the app opened to the ruler. */
    public static List<BluetoothGatt> gatts() {
        return shadowOf(device()).getBluetoothGatts();
    }

    private static BluetoothGatt gatt() {
        return gatts().get(gatts().size() - 1);
    }

    /** The app's BLEService connects (once its thread has checked the adapter), and the ruler accepts. */
    public void connect() throws InterruptedException {
        idle();
        for (int i = 0; i < 50 && !MyApplication.getBLEService().connect(MAC); i++) {
            Thread.sleep(100);
        }
        accept();
    }

    /** Accepts the latest connection; Android reports the discovered services after discoverServices() returns. */
    public void accept() {
        BluetoothGatt gatt = gatt();
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(MAC);
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        idle();
    }

    public void send(byte[] value) {
        tx.setValue(value);
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), tx);
        idle();
    }

    /** What the app last wrote to the ruler. */
    public String written() {
        byte[] bytes = shadowOf(gatt()).getLatestWrittenBytes();
        return bytes == null ? null : new String(bytes);
    }

    public static void drop() {
        shadowOf(gatt()).notifyDisconnection(MAC);
        idle();
    }

    /** Waits (up to 10 s) for the app to open connection number n, running the main looper meanwhile. */
    public static void awaitConnection(int n) throws InterruptedException {
        for (int i = 0; i < 100 && gatts().size() < n; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(n, gatts().size());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
