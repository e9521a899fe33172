/*
 * Static helpers that test for Bluetooth Low Energy and ask for it to be turned on. initBLE and
 * check apply the same test: the device has the BLE feature, a BluetoothManager exists and its
 * adapter is enabled. The request methods launch the system enable-Bluetooth screen with
 * REQUEST_ENABLE_BT, so the outcome reaches the calling Activity's onActivityResult later.
 * openBLEIfDisabled turns the adapter on directly instead. noBLEPermissionTips shows a dialog
 * whose buttons lead to one of the request methods or close the activity.
 */
package com.zalrivel.draw.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lib.shz.dialog.DialogUtils;
import com.zalrivel.draw.R;
import com.zalrivel.draw.ui.MyApplication;

public class BLEPermission {

    private static final String TAG = BLEPermission.class.getSimpleName();

    /**
     * Request code for the enable-Bluetooth activity; the calling Activity's onActivityResult must
     * match this value.
     */
    public static final int REQUEST_ENABLE_BT = 1;

    /**
     * 初始化BLE适配器
     *
     * @return 蓝牙可用且已打开时返回适配器，否则返回null
     */
    public static BluetoothAdapter initBLE() {
        BluetoothAdapter bleAdapter = null;
        Context context = MyApplication.getContext();
        if (context == null) {
            Log.e(TAG, "Context is null ...");
            return null;
        }

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // 低功耗蓝牙不可用
            return null;
        }

        // 先初始化Bluetooth Adapter
        final BluetoothManager bleManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bleManager != null) {
            bleAdapter = bleManager.getAdapter();
        }

        // A present but disabled adapter also yields null, so callers cannot tell a missing
        // adapter from one that is off.
        if (bleAdapter == null || !bleAdapter.isEnabled()) {
            return null;
        } else {
            Log.d(TAG, ">>>> Init BluetoothAdapter success: " + bleAdapter);
            return bleAdapter;
        }

    }

    /**
     * 检查BLE适配器是否可用
     */
    public static boolean check() {
        boolean isEnabled = false;
        // Same test as initBLE but returns only a boolean and logs nothing.
        Context context = MyApplication.getAppContext();
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            BluetoothManager bleManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bleManager != null) {
                BluetoothAdapter bleAdapter = bleManager.getAdapter();

                if (bleAdapter != null) {
                    if (bleAdapter.isEnabled()) {
                        isEnabled = true;
                    }
                }
            }
        }

        return isEnabled;
    }

    /**
     * 蓝牙未打开的情况下，请求开启蓝牙
     * @return  返回true， 说明需要请求开启蓝牙
     */
    public static boolean requestOpenBLEIfDisabled(Activity act, BluetoothAdapter bleAdapter) {
        // False means no request was started.
        if (act == null || bleAdapter == null) {
            return false;
        }

        // True only when the enable screen was launched; the user's choice arrives later through
        // onActivityResult.
        if (!bleAdapter.isEnabled()) {
            // 没打开蓝牙，请求开启蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            act.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return true;
        } else {
            return false;
        }
    }

    public static boolean requestOpenBLEIfDisabled(Activity act) {
        if (act == null) {
            return false;
        }

        // initBLE also returns null when BLE is unsupported or the context is missing, so this
        // overload launches the enable screen in those cases too.
        BluetoothAdapter bleAdapter = initBLE();

        if (bleAdapter == null) {
            // 没打开蓝牙，请求开启蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            act.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return true;
        } else {
            return false;
        }
    }

    public static boolean openBLEIfDisabled(){
        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        if(!bleAdapter.isEnabled()){
            // enable() returns before the adapter is on, so true means only that turning on was
            // requested.
            bleAdapter.enable();
            return true;
        }
        return false;
    }

    /**
     * 提示用户打开BLE
     */
    public static void noBLEPermissionTips(final Activity activity, final BluetoothAdapter bleAdapter) {
        DialogUtils.showDialog(activity,
                R.string.ble_not_open_tips,
                -1, R.string.open_ble_now, R.string.exit_app,
                new DialogUtils.OnDialogClickListener() {
                    @Override
                    public void onClick(boolean isPositiveBtn) {
                        if (isPositiveBtn) {
                            // Without an adapter, use the overload that looks one up again through
                            // initBLE.
                            if (bleAdapter == null) {
                                requestOpenBLEIfDisabled(activity);
                            } else {
                                requestOpenBLEIfDisabled(activity, bleAdapter);
                            }
                        } else {
                            // The negative button ends the activity.
                            activity.finish();
                        }
                    }
                });
    }
}
