/*
 * Runs an Android bound service that scans for BLE devices, connects to one by MAC and relays its
 * connection state and received data to the rest of the app as broadcast Intents. One shared GATT
 * callback moves the state field from CONNECTING through DISCOVERING to DISCOVERED. On the way it
 * picks one of two known service/characteristic UUID sets and enables notifications on the TX
 * characteristic. Clients bind, obtain the instance through ServiceBinder, then call scanning,
 * connect, write or disconnect. Binding also starts a background thread that retries the
 * remembered MAC every few seconds while the state is below CONNECTED; the callback parks it once
 * services are set up and wakes it again on disconnect.
 */
package com.zalrivel.draw.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.zalrivel.draw.db.SPHelper;
import com.zalrivel.draw.utils.Utils;
import com.vise.baseble.utils.BleLog;
import com.vise.baseble.utils.HexUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Provide API for BLE Connection.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BLEService extends Service {
    private static final String TAG = BLEService.class.getSimpleName();
    /**
     * Sent on every state change with EXTRA_DEVICE_STATE holding a BLEDeviceState value, together
     * with the MAC and type extras.
     */
    public static final String ACTION_GATT_DEVICE_STATE = "ACTION_DEVICE_STATE"; //BLE Device state
    public static final String EXTRA_DEVICE_STATE = "EXTRA_DEVICE_STATE"; //BLE Device State

    /**
     * Sent with only the MAC and type extras when, after a disconnect, initBLE could not obtain an
     * adapter.
     */
    public static final String ACTION_GATT_BLE_DISABLED = "ACTION_BLE_STATE"; //BLE State
    /**
     * Received BLE data
     */
    public static final String ACTION_GATT_RECEIVE_DATA = "ACTION_RECEIVE_DATA"; //Receive BLE data action
    /**
     * Holds connMac, which is the last MAC requested or restored, not necessarily a device that is
     * connected.
     */
    public static final String EXTRA_DEVICE_MAC = "EXTRA_DEVICE_MAC"; //BLE Mac Address
    /**
     * 1 when the Mileseey service was matched at discovery, 0 otherwise.
     */
    public static final String EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE"; //BLE Mileseey or other Device
    /**
     * Raw bytes from a read or a notification, with no decoding.
     */
    public static final String EXTRA_RECEIVE_DATA = "EXTRA_RX_DATA"; // BLE received data

    /**
     * First UUID set; onServicesDiscovered chooses this set or the Mileseey set below depending on
     * which service the device offers.
     */
    public static final UUID UUID_BLE_SHIELD_SERVICE = UUID.fromString(RBLGattAttributes.BLE_SHIELD_SERVICE);
    public static final UUID UUID_BLE_SHIELD_TX = UUID.fromString(RBLGattAttributes.BLE_SHIELD_TX);
    public static final UUID UUID_BLE_SHIELD_RX = UUID.fromString(RBLGattAttributes.BLE_SHIELD_RX);

    public static final UUID UUID_BLE_SHIELD_MILESEEY_SERVICE = UUID.fromString(RBLGattAttributes.BLE_SHIELD_SERVICE_MILESEEY);
    public static final UUID UUID_BLE_SHIELD_MILESEEY_TX = UUID.fromString(RBLGattAttributes.BLE_SHIELD_TX_MILESEEY);
    public static final UUID UUID_BLE_SHIELD_MILESEEY_RX = UUID.fromString(RBLGattAttributes.BLE_SHIELD_RX_MILESEEY);
    /**
     * 3000 ms, used both as the scan duration and as the pause between auto-reconnect passes.
     */
    private static final long SCANNING_PERIOD_TIME = 3000; //Scanning Period Time

    /**
     * Written only by initBLE, from whether an adapter came back; connect and reconnect refuse to
     * run while it is false.
     */
    private boolean isBLEAvailable = false; //Check If BLE is available
    /**
     * Set during service discovery; selects text or hex logging of received data and the
     * EXTRA_DEVICE_TYPE value.
     */
    private boolean isMileseey = false; //Mileseey BLE Device

    /**
     * Target of auto-reconnect and the MAC put in every broadcast; set in onCreate and by connect
     * before it tries, and not cleared by disconnect or unbind.
     */
    private String connMac = null; //Connection Mac Address
    /**
     * Holds one BLEDeviceState value; isConnected is true only at STATE_DISCOVERED.
     */
    private int state = BLEDeviceState.STATE_DISCONNECTED; //BLE Device State

    /**
     * Main-thread handler created in onBind; scan callbacks are posted through it, so scanning
     * needs the service to have been bound first.
     */
    private Handler uiHandler;

    /**
     * BASE++ numbers the constants in declaration order, DISCONNECTING=0 up to DISCOVERED=5. The
     * reconnect loop compares them numerically, so reordering changes which states trigger a
     * retry, and BASE must stay declared above them so it is 0 when they initialize.
     */
    public static class BLEDeviceState {
        private static int BASE = 0;

        public static final int STATE_DISCONNECTING = BASE++;
        public static final int STATE_DISCONNECTED = BASE++;
        public static final int STATE_CONNECTING = BASE++;
        public static final int STATE_CONNECTED = BASE++;
        public static final int STATE_DISCOVERING = BASE++;
        public static final int STATE_DISCOVERED = BASE++;
    }

    private BluetoothAdapter mBLEAdapter; // BLE Adapter
    private BluetoothDevice connBLEDevice; // Connected BLE device
    private BluetoothGatt connBLEGatt; // Connected BLE Gatt
    /**
     * The TX characteristic found at discovery; write sends through it and notifications are
     * enabled on it.
     */
    private BluetoothGattCharacteristic connBLEGattCharstic; //Connected BLE Gatt Characteristic

    /**
     * Created lazily once by bleGattCallback and reused for every connectGatt call.
     */
    private BluetoothGattCallback mGattCallback = null;
    private OnScanningDeviceListener listener = null;
    /**
     * Devices found in the current scan; cleared when each scan starts and handed as the same list
     * to onComplete.
     */
    private ArrayList<BluetoothDevice> mBLEDeviceList = new ArrayList<>();   //Scanning Devices
    /**
     * Created once by startAutoReconnect on the first bind.
     */
    private AutoReconnectThread autoReconnectThread;

    /**
     * Returns the single callback that turns GATT events into state changes, cleanup of failed
     * links, and broadcasts of state and data.
     */
    private BluetoothGattCallback bleGattCallback() {
        if (mGattCallback == null) {
            mGattCallback = new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    Log.e(TAG, "===>> Connect State Changed: GATT=" + gatt + "; Status=" + status + "; NewState=" + newState);
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            if (status == BluetoothGatt.GATT_SUCCESS) {
                                Log.e(TAG, "****** Device Connected *******");
                                // A second STATE_CONNECTED event while already DISCOVERING is only
                                // logged, so discovery starts once per connection; otherwise this
                                // callback thread pauses 200 ms before discovery.
                                if (state != BLEDeviceState.STATE_DISCOVERING) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Log.e(TAG, "Discover Services...");
                                    //连接上后查找服务是否支持：
                                    if (gatt.discoverServices()) {
                                        //连接发现服务成功
                                        connBLEGatt = gatt;
                                        // Results arrive in onServicesDiscovered; the state stays
                                        // DISCOVERING until then.
                                        state = BLEDeviceState.STATE_DISCOVERING;
                                        broadcast(ACTION_GATT_DEVICE_STATE, state);
                                    } else {
                                        // discoverServices returned false: the GATT is closed and
                                        // dropped, and the reconnect thread retries later if it is
                                        // enabled.
                                        Log.e(TAG, ">>>>>> Discover service failed!");
                                        refreshDeviceCache(gatt);
                                        gatt.close();
                                        connBLEGatt = null;
                                        state = BLEDeviceState.STATE_DISCONNECTED;
                                        broadcast(ACTION_GATT_DEVICE_STATE, state);
                                    }
                                } else {
                                    Log.e(TAG, "Services Discovered !!!");
                                }

                            } else {
                                // Connect reported a non-success status: the GATT is closed and
                                // DISCONNECTED is broadcast, leaving any retry to the reconnect
                                // thread.
                                Log.e(TAG, "****** Connected Failed ******");
                                if (gatt != null) {
                                    refreshDeviceCache(gatt);
                                    gatt.close();
                                }
                                connBLEGatt = null;
                                state = BLEDeviceState.STATE_DISCONNECTED;
                                broadcast(ACTION_GATT_DEVICE_STATE, state);
                            }

                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            // Wakes the reconnect thread first, so any lost link, including one
                            // ended by disconnect(), is retried for connMac.
                            enableAutoReconnect();
                            //连接断开
                            BleLog.d("****** Device Disconnected *******");
                            if (gatt != null) {
                                refreshDeviceCache(gatt);
                                gatt.close();
                            }
                            connBLEGatt = null;
                            state = BLEDeviceState.STATE_DISCONNECTED;
                            broadcast(ACTION_GATT_DEVICE_STATE, state);

                            // Re-reads the adapter so later connect calls and the reconnect loop
                            // see whether Bluetooth went away; if it did, ACTION_GATT_BLE_DISABLED
                            // is sent.
                            initBLE();
                            if (!isBLEAvailable) {
                                broadcast(ACTION_GATT_BLE_DISABLED);
                            }

                            break;
                        case BluetoothProfile.STATE_CONNECTING:
                            //连接中...
                            BleLog.d("****** Device Connecting *******");
                            state = BLEDeviceState.STATE_CONNECTING;
                            broadcast(ACTION_GATT_DEVICE_STATE, state);
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            //正在断开
                            BleLog.d("****** Device Disconnecting *******");
                            state = BLEDeviceState.STATE_DISCONNECTING;
                            broadcast(ACTION_GATT_DEVICE_STATE, state);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    BleLog.d("===>> On Services Discovered: GATT=" + gatt + "; Status=" + status);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connBLEGatt = gatt;
                        UUID rx = null;
                        UUID tx = null;
                        UUID service = null;
                        // If the device offers both known services, the later one in getServices
                        // order decides the UUID set and isMileseey.
                        for (BluetoothGattService ser : gatt.getServices()) {
                            UUID uuid = ser.getUuid();
                            if (uuid.equals(UUID_BLE_SHIELD_SERVICE)) {
                                isMileseey = false;
                                service = UUID_BLE_SHIELD_SERVICE;
                                tx = UUID_BLE_SHIELD_TX;
                                rx = UUID_BLE_SHIELD_RX;
                            } else if (uuid.equals(UUID_BLE_SHIELD_MILESEEY_SERVICE)) {
                                isMileseey = true;
                                service = UUID_BLE_SHIELD_MILESEEY_SERVICE;
                                tx = UUID_BLE_SHIELD_MILESEEY_TX;
                                rx = UUID_BLE_SHIELD_MILESEEY_RX;
                            }
                        }

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (service != null) {
                            BleLog.d(">>> Service UUID: " + service.toString());
                            // Looks up the TX characteristic of the chosen service on connBLEGatt,
                            // which was just set to this gatt.
                            connBLEGattCharstic = connBLEGatt.getService(service).getCharacteristic(tx);
                            if (connBLEGattCharstic != null) {
                                int charaProp = connBLEGattCharstic.getProperties();
                                // Notifications are enabled locally only if TX has the notify
                                // property; without it the link still reaches DISCOVERED and write
                                // still works.
                                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                    connBLEGatt.setCharacteristicNotification(connBLEGattCharstic, true);
                                    // The client configuration descriptor is written only when the
                                    // TX characteristic's UUID equals the RX UUID of the same set;
                                    // otherwise only the local notification flag is set.
                                    if (rx.equals(connBLEGattCharstic.getUuid())) {
                                        BluetoothGattDescriptor descriptor = connBLEGattCharstic.
                                                getDescriptor(UUID.fromString(RBLGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
                                        if (descriptor != null) {
                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                            connBLEGatt.writeDescriptor(descriptor);
                                        }
                                    }
                                }
                                // The link is now usable: isConnected turns true and the reconnect
                                // thread parks at its next check.
                                state = BLEDeviceState.STATE_DISCOVERED;
                                broadcast(ACTION_GATT_DEVICE_STATE, state);
                                disableAutoReconnect();
                            } else {
                                // The GATT is closed, so the next connect opens a fresh one; the
                                // single broadcast after the branches reports the state.
                                BleLog.e(">>>> BLE Gatt Characteristic is NULL");
                                refreshDeviceCache(gatt);
                                gatt.close();
                                connBLEGatt = null;
                                state = BLEDeviceState.STATE_DISCONNECTED;
                            }

                        } else {
                            // Neither known service was found, so the device is treated as
                            // unsupported and closed.
                            BleLog.e(">>> Unknown BluetoothGatt UUIDs");
                            refreshDeviceCache(gatt);
                            gatt.close();
                            connBLEGatt = null;
                            state = BLEDeviceState.STATE_DISCONNECTED;
                        }

                    } else {
                        // Discovery itself failed; the GATT is closed and the state drops back so
                        // the reconnect loop can try again.
                        Log.w(TAG, "ServicesDiscovered Failed: " + status);
                        if (gatt != null) {
                            refreshDeviceCache(gatt);
                            gatt.close();
                        }
                        connBLEGatt = null;
                        state = BLEDeviceState.STATE_DISCONNECTED;
                    }
                    // Reports the final state for every branch; on the success path this follows
                    // the broadcast made above.
                    broadcast(ACTION_GATT_DEVICE_STATE, state);
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // The raw value is broadcast as EXTRA_RECEIVE_DATA; any decoding is left
                        // to receivers.
                        byte[] rx = characteristic.getValue();

                        if (isMileseey) {
                            BleLog.d("ReadCharacteristic onSuccess:" + new String(rx));
                        } else {
                            BleLog.d("ReadCharacteristic onSuccess:" + HexUtil.encodeHexStr(rx));
                        }
                        broadcast(ACTION_GATT_RECEIVE_DATA, rx);
                    }
                }

                // Write completions are ignored, so write() offers no confirmation beyond the
                // boolean from writeCharacteristic.
                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic charstic) {
                    super.onCharacteristicChanged(gatt, charstic);
                    // Notification path: each value change pushed by the device is broadcast the
                    // same way as a read result.
                    byte[] rx = charstic.getValue();
                    if (isMileseey) {
                        BleLog.d("ReadCharacteristic onSuccess:" + new String(rx));
                    } else {
                        BleLog.d("ReadCharacteristic onSuccess:" + HexUtil.encodeHexStr(rx));
                    }
                    broadcast(ACTION_GATT_RECEIVE_DATA, rx);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorWrite(gatt, descriptor, status);
                    BleLog.d("===>> On Descriptor Write, Status= " + status);
                }

                @Override
                public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                    super.onReliableWriteCompleted(gatt, status);
                    BleLog.d("===>> On Reliable Write Completed, Status= " + status);
                }

                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

                }
            };
        }
        return mGattCallback;
    }

    private IBinder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        // The device SettingsActivity last connected is the one the reconnect thread connects to.
        connMac = SPHelper.get("LatestDeviceMac", null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Runs on every bind; startAutoReconnect creates the thread only once, so repeat binds
        // reuse it.
        startAutoReconnect();

        // The handler and binder are created on the first bind only and handed to every later
        // binder.
        if (mBinder == null) {
            uiHandler = new Handler(Looper.getMainLooper());
            mBinder = new ServiceBinder();
        }
        return mBinder;
    }

    /**
     * BLE Service Binder
     */
    public class ServiceBinder extends Binder {
        /**
         * Returns the running instance, so bound clients call its methods directly in the same
         * process.
         */
        public BLEService getService() {
            return BLEService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Log.e(TAG, "BLEService onUnbind");

        // Closes the GATT and forgets the device and characteristic, but leaves state, connMac and
        // the reconnect thread as they are.
        closeBLEGatt();
        return super.onUnbind(intent);
    }

    /**
     * Maps type codes to listener methods: 0 onNoPermission, 1 onStart, 2 onScanning with the
     * device, 3 onComplete with the list. Each call runs on the main thread through uiHandler, and
     * nothing happens when no listener is set.
     */
    private void callback(final int type, final BluetoothDevice device) {
        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (type) {
                        case 0:
                            listener.onNoPermission();
                            break;
                        case 1:
                            listener.onStart();
                            break;
                        case 2:
                            listener.onScanning(device);
                            break;
                        case 3:
                            listener.onComplete(mBLEDeviceList);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Scanning the BluetoothDevice
     *
     * @param l OnScanningDeviceListener
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scanning(OnScanningDeviceListener l) {
        // Each call replaces the previous listener.
        listener = l;
        // Refreshes adapter availability; with no adapter the listener gets onNoPermission and
        // BLEPermission is asked to turn Bluetooth on.
        initBLE();
        if (!isBLEAvailable) {
            Log.e(TAG, "BLE is not available !");
            callback(0, null);
        } else {
            mBLEDeviceList.clear();
            callback(1, null);
            final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Scan results repeat for the same device; contains compares BluetoothDevice
                    // by address, so each device is added and reported once per scan.
                    if (!mBLEDeviceList.contains(device)) {

                        Log.i(TAG, ">>> Scan Device: " + "Address=" + device.getAddress());
                        mBLEDeviceList.add(device);
                        callback(2, device);
                    }
                }
            };
            mBLEAdapter.startLeScan(mLeScanCallback);
            // Uses the calling thread's Looper, so scanning must be called from a thread that has
            // one; after 3000 ms the scan stops and onComplete receives the accumulated list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBLEAdapter.stopLeScan(mLeScanCallback);
                    callback(3, null);
                }
            }, SCANNING_PERIOD_TIME);
        }
    }

    /**
     * Connect to the BLE Device with mac address
     *
     * @param mac
     */
    public synchronized boolean connect(String mac) {
        // Rejects any MAC that Utils.isEmpty flags, before any state changes.
        if (Utils.isEmpty(mac))
            return false;

        // Availability comes from the last initBLE run (a scan, the disconnect callback or the
        // reconnect thread); connect does not refresh it.
        if (!isBLEAvailable) {
            Log.e(TAG, "BLE is not avaliable!");
            return false;
        }
        // Stored before the attempt, so even a failed connect makes this MAC the auto-reconnect
        // target.
        connMac = mac;

        // Only a DISCOVERED link counts here. Example: linked to device A, connect(B) broadcasts
        // DISCONNECTED, closes A's GATT and goes on to open B, while connect(A) returns false and
        // keeps the link.
        if (isConnected() && connBLEGatt != null) {
            if (mac.equals(connBLEDevice.getAddress())) {
                //Same Device is connected
                BleLog.d("This device is connected");
                return false;
            } else {
                BleLog.d("Disconnect before connect another device");
                state = BLEDeviceState.STATE_DISCONNECTED;
                broadcast(ACTION_GATT_DEVICE_STATE, state);
                //Before connect to another device, disconnect current first
                connBLEGatt.disconnect();
                refreshDeviceCache(connBLEGatt);
                connBLEGatt.close();
                connBLEGatt = null;
            }
        }

        // Builds the device from the MAC without scanning; a malformed MAC makes getRemoteDevice
        // throw IllegalArgumentException.
        connBLEDevice = mBLEAdapter.getRemoteDevice(mac);
        if (connBLEDevice != null) {

            state = BLEDeviceState.STATE_CONNECTING;
            broadcast(ACTION_GATT_DEVICE_STATE, state);
            // autoConnect false requests a direct connection; true here means the attempt started,
            // and its outcome arrives through the shared callback.
            connBLEGatt = connBLEDevice.connectGatt(this, false, bleGattCallback());
            return true;
        }
        return false;
    }

    /**
     * ReConnect to the BLE Device with mac address
     *
     * @param mac
     */
    private synchronized boolean reconnect(String mac) {
        // Same checks as connect plus a skip during transitions, so the reconnect thread does not
        // start a second attempt over one in progress.
        if (mac == null || !isBLEAvailable) {
            return false;
        }

        // Returns true without connecting while DISCONNECTING or CONNECTING, so callers cannot
        // tell a skip from a started connection.
        if (state == BLEDeviceState.STATE_DISCONNECTING || state == BLEDeviceState.STATE_CONNECTING) {
            //Skip reconnect in these states
            return true;
        }

        BleLog.d("=== ReConnect Device: " + mac);
        // Goes through connect, which returns false for a MAC whose link is already DISCOVERED.
        return connect(mac);
    }

    /**
     * Disconnect the Connected BLE Device
     */
    public synchronized void disconnect() {
        // Acts only on a DISCOVERED link. Cleanup and the DISCONNECTED broadcast come later from
        // onConnectionStateChange, which also wakes the reconnect thread, so the same MAC is tried
        // again.
        if (isConnected()) {
            if (connBLEGatt != null) {
                connBLEGatt.disconnect();
            } else {
                state = BLEDeviceState.STATE_DISCONNECTED;
                broadcast(ACTION_GATT_DEVICE_STATE, state);
            }

        }
    }

    /**
     * Write data to the connected device
     *
     * @param data
     */
    public synchronized boolean write(byte[] data) {
        // Fails without sending when data is null or no characteristic has been set up by
        // discovery.
        if (data == null || connBLEGatt == null || connBLEGattCharstic == null) {
            return false;
        }
        BleLog.d("=== Write data: " + data);

        connBLEGattCharstic.setValue(data);
        // Returns whether the stack accepted the write; completion is not reported back.
        return connBLEGatt.writeCharacteristic(connBLEGattCharstic);
    }

    public synchronized void clear() {
        // Asks the stack to drop its cached services for the current GATT; nothing happens when
        // there is none.
        refreshDeviceCache(connBLEGatt);
    }

    public synchronized boolean isConnected() {

        return state == BLEDeviceState.STATE_DISCOVERED;
    }

    /**
     * 获取连接的Mac地址
     *
     * @return
     */
    public String getConnMac() {
        return connMac;
    }

    /**
     * Mileseey BLE Device
     *
     * @return
     */
    public boolean isMileseey() {
        return isMileseey;
    }

    /**
     * BLEPermission.initBLE supplies the adapter or null; null marks BLE unavailable and asks
     * BLEPermission to turn Bluetooth on.
     */
    private void initBLE() {
        mBLEAdapter = BLEPermission.initBLE();

        if (mBLEAdapter == null) {
            isBLEAvailable = false;
            Log.e(TAG, ">>>> Init BLE, Avaliable: " + isBLEAvailable + ", Adapter: " + mBLEAdapter);
            BLEPermission.openBLEIfDisabled();
        } else {
            isBLEAvailable = true;
        }

    }

    /**
     * Every broadcast carries the current connMac and the type flag (1 for Mileseey, 0 otherwise);
     * the overloads below add the state or the received bytes, and all go out through
     * sendBroadcast.
     */
    private synchronized void broadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_MAC, connMac);
        intent.putExtra(EXTRA_DEVICE_TYPE, isMileseey ? 1 : 0);
        broadcast(intent);
    }

    private synchronized void broadcast(String action, int state) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_MAC, connMac);
        intent.putExtra(EXTRA_DEVICE_TYPE, isMileseey ? 1 : 0);
        intent.putExtra(EXTRA_DEVICE_STATE, state);
        broadcast(intent);
    }

    private synchronized void broadcast(String action, byte[] rx) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_MAC, connMac);
        intent.putExtra(EXTRA_DEVICE_TYPE, isMileseey ? 1 : 0);
        intent.putExtra(EXTRA_RECEIVE_DATA, rx);
        broadcast(intent);
    }

    private synchronized void broadcast(Intent intent) {
        sendBroadcast(intent);
    }

    /**
     * Enable Auto Reconnect
     */
    public void enableAutoReconnect() {
        if (autoReconnectThread != null) {
            autoReconnectThread.enableReconnect(true);
        }
    }

    /**
     * Disable Auto Reconnect
     */
    public void disableAutoReconnect() {
        if (autoReconnectThread != null) {
            autoReconnectThread.enableReconnect(false);
        }
    }

    /**
     * Start Auto Reconnect
     */
    public void startAutoReconnect() {
        // At most one thread per service instance; its priority is set before it starts.
        if (autoReconnectThread == null) {
            autoReconnectThread = new AutoReconnectThread();
            autoReconnectThread.setPriority(Thread.MAX_PRIORITY);
            autoReconnectThread.start();
        }
    }

    /**
     * Stop Auto Reconnect
     */
    public void stopAutoReconnect() {
        // Ends the loop; the field stays non-null, so startAutoReconnect will not create a new
        // thread afterwards.
        if (autoReconnectThread != null) {
            autoReconnectThread.stopReconnect();
        }
    }

    /**
     * Drops the GATT and everything discovered from it; with no GATT it does nothing.
     */
    private void closeBLEGatt() {
        if (connBLEGatt != null) {
            refreshDeviceCache(connBLEGatt);
            connBLEGatt.close();
            connBLEGatt = null;
            connBLEDevice = null;
            connBLEGattCharstic = null;
        }
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection to clear the stack's cached
     * services. Returns that result, or false for a null gatt or when lookup or invocation throws;
     * getMethod throws rather than returning null when the method is absent.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    boolean refreshed = (Boolean) refresh.invoke(gatt);
                    Log.i(TAG, "Refresh GATT: " + refreshed);
                    return refreshed;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Scanning Device Callback Interface
     */
    public interface OnScanningDeviceListener {

        /**
         * Called when no adapter is available at scan start.
         */
        void onNoPermission();

        void onStart();

        /**
         * Called once for each new device during a scan.
         */
        void onScanning(BluetoothDevice device);

        /**
         * Receives the service's own list, which the next scan clears.
         */
        void onComplete(ArrayList<BluetoothDevice> devices);
    }

    /**
     * Retry loop for the remembered MAC; it parks while disabled and is woken by
     * enableReconnect(true) or an interrupt.
     */
    private class AutoReconnectThread extends Thread {

        private boolean isStopped = false;
        /**
         * Starts true, so the first pass may retry at once; volatile because other threads toggle
         * it.
         */
        private volatile boolean isEnable = true;

        /**
         * Only a false-to-true change takes the lock and calls notify, waking a waiting loop;
         * setting false just flips the flag, which the loop reads on its next pass.
         */
        public void enableReconnect(boolean enable) {
            if (enable && isEnable != enable) {
                synchronized (this) {
                    isEnable = enable;
                    notify();
                }
            }
            isEnable = enable;
        }

        /**
         * The interrupt breaks a pending sleep or wait, whose catch only logs, and the loop exits
         * once it sees isStopped.
         */
        public void stopReconnect() {
            if (isAlive()) {
                interrupt();
            }
            isStopped = true;
        }

        @Override
        public void run() {

            while (!isStopped) {

                // While there is no adapter, initBLE is retried with 500 ms on each side, and then
                // the pass continues.
                if (!isBLEAvailable) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    initBLE();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Parks until enableReconnect(true) or stopReconnect() wakes the thread. The flag is
                // checked under the same lock that enableReconnect sets it under, so no wake-up is
                // missed.
                synchronized (this) {
                    if (!isEnable) {
                        try {
                            BleLog.d("Auto reconnect is disabled, waiting...");
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // With the state order, "< STATE_CONNECTED" covers DISCONNECTING, DISCONNECTED and
                // CONNECTING, and nothing happens until there is a MAC (the last device, read in
                // onCreate, or one stored by connect()).
                if (state < BLEDeviceState.STATE_CONNECTED && connMac != null) {
                    BleLog.d(">>> Attempt to Auto Reconnect Last BLE: " + connMac);
                    // The skip inside reconnect during CONNECTING or DISCONNECTING keeps a slow
                    // attempt from being started twice.
                    reconnect(connMac);
                }

                try {
                    // Example: after a drop with a stored MAC, attempts come about every 3000 ms,
                    // or 4000 ms when the adapter is missing, until discovery disables the thread.
                    Thread.sleep(SCANNING_PERIOD_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Log.e(TAG, ">>> Auto Reconnect Thread stopped");
        }
    }

}
