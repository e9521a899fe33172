/*
 * Checks BLEService's connection handling through Ruler, which drives Robolectric's Bluetooth
 * shadows. One test covers reconnecting to the MAC stored under LatestDeviceMac after a drop, and
 * the other covers closing a device that lacks the ruler service.
 */
package com.zalrivel.draw.ble;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.zalrivel.draw.db.SPHelper;
import com.zalrivel.draw.ui.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BLEServiceTest {

    @Test
    public void lastDeviceIsConnectedAtStartAndReconnectedAfterADrop() throws Exception {
        // The MAC is stored before the looper runs, so the service finds it without any explicit
        // connect call; awaitConnection(1) then waits until it has opened the first gatt.
        SPHelper.put("LatestDeviceMac", Ruler.MAC);
        Ruler.idle();
        Ruler ruler = new Ruler(false);
        Ruler.awaitConnection(1);
        ruler.accept();
        BLEService service = MyApplication.getBLEService();
        assertTrue(service.isConnected());

        Ruler.drop();
        assertFalse(service.isConnected());
        // After the drop the service opens a new gatt rather than reusing the old one, so the
        // count of gatts must reach 2 before the ruler accepts again.
        Ruler.awaitConnection(2);
        ruler.accept();
        assertTrue(service.isConnected());
    }

    @Test
    public void aDeviceWithoutTheRulerServiceIsClosedAgain() throws Exception {
        Ruler.idle();
        BLEService service = MyApplication.getBLEService();
        // connect is retried every 100 ms for up to 5 s, because it returns false until the
        // service is ready.
        for (int i = 0; i < 50 && !service.connect(Ruler.MAC); i++) {
            Thread.sleep(100);
        }
        BluetoothGatt gatt = Ruler.gatts().get(0);
        // The device offers only this one service and not the Ruler's, so after discovery the
        // service is expected to close the gatt and stay disconnected.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.fromString(
                "0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(gatt).notifyConnection(Ruler.MAC);
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        assertFalse(service.isConnected());
        assertTrue(shadowOf(gatt).isClosed());
    }
}
