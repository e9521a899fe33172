/*
 * Robolectric tests of the settings screen. A device reported by a BLE scan is listed, and once
 * picked it connects and has its MAC saved. The device list adapter clears the connection text of
 * a reused row. The state label does nothing without a BLE service, and going back saves the typed
 * email. Tests that wait on posted work advance the main looper themselves with idleFor, and saved
 * values are read back through SPHelper under their keys.
 */
package com.zalrivel.draw.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrivel.draw.R;
import com.zalrivel.draw.adapter.DeviceListAdapter;
import com.zalrivel.draw.ble.Ruler;
import com.zalrivel.draw.db.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void scanListsRulerAndPickingItConnectsAndStoresIt() {
        Ruler.idle();
        Ruler ruler = new Ruler(false);
        // Naming the device through its shadow sets the text that the first list row is expected
        // to show below.
        shadowOf(Ruler.device()).setName("RBL Ruler");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Hands the ruler's device to the one LE scan callback registered with the adapter during
        // setup, with an RSSI of -60 and an empty scan record, as if the scan had just found it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(Ruler.device(), -60, new byte[0]);
        // Advances the main looper's clock by 3 s so that tasks posted with delays inside that
        // window run before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_devices).getVisibility());
        ListView list = activity.findViewById(R.id.listview_devices);
        // Row 0 is the only device the scan reported.
        View row = list.getChildAt(0);
        assertEquals("RBL Ruler", ((TextView) row.findViewById(R.id.txt_device_name)).getText().toString());
        // Position 0 and id 0 reach the list's item click listener as if the row had been tapped.
        list.performItemClick(row, 0, 0);
        // Runs whatever the click posted within 200 ms, so that work has happened before
        // ruler.accept() is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ruler.accept();

        TextView state = activity.findViewById(R.id.tv_show_state);
        assertEquals(activity.getString(R.string.device_connected), state.getText().toString());
        // Null is the default here, so this passes only if the ruler's MAC was stored under that
        // key.
        assertEquals(Ruler.MAC, SPHelper.get("LatestDeviceMac", null));
    }

    @Test
    public void aRecycledDeviceRowDropsTheConnectionTextOfTheRowItShowedBefore() {
        // Two devices, so one row can be reused from position 0 for position 1.
        ArrayList<BluetoothDevice> devices = new ArrayList<>();
        devices.add(Ruler.device());
        // getRemoteDevice builds a device object for any well-formed address, with no scan needed.
        devices.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0C:61:CF:00:00:02"));
        DeviceListAdapter adapter = new DeviceListAdapter(RuntimeEnvironment.getApplication(), devices);
        adapter.setConnDesc("已连接");
        // The connection text belongs to the row at index 0 only.
        adapter.setIndex(0);
        // A null convertView makes the adapter inflate a fresh row.
        View row = adapter.getView(0, null, null);
        assertEquals("已连接", ((TextView) row.findViewById(R.id.txt_device_address)).getText().toString());
        // Passing the same row back as convertView recycles it for position 1, which has no
        // connection text.
        adapter.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.txt_device_address)).getText().toString());
    }

    @Test
    public void theStateLabelWithoutABLEServiceDoesNothing() {
        // With the application's static service field cleared by reflection, the tap below has no
        // service to reach.
        ReflectionHelpers.setStaticField(MyApplication.class, "mService", null);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.tv_show_state).performClick();
        // The device list must still be GONE after the tap.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_devices).getVisibility());
    }

    @Test
    public void theSystemBackKeepsTheTypedEmail() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_receive_emailAddress)).setText("me@mail.example");
        // onBackPressed alone, with no other action, must write the typed address to the
        // preferences.
        activity.onBackPressed();
        assertEquals("me@mail.example", SPHelper.get("UserEmail", null));
    }
}
