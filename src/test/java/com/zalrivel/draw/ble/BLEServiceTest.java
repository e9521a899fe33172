package com.zalrivel.draw.ble;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrivel.draw.db.SPHelper;
import com.zalrivel.draw.ui.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BLEServiceTest {

    @Test
    public void lastDeviceIsConnectedAtStartAndReconnectedAfterADrop() throws Exception {
        SPHelper.put("LatestDeviceMac", Ruler.MAC);
        Ruler.idle();
        Ruler ruler = new Ruler(false);
        Ruler.awaitConnection(1);
        ruler.accept();
        BLEService service = MyApplication.getBLEService();
        assertTrue(service.isConnected());

        Ruler.drop();
        assertFalse(service.isConnected());
        Ruler.awaitConnection(2);
        ruler.accept();
        assertTrue(service.isConnected());
    }
}
