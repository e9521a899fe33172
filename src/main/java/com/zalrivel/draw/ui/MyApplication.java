/*
 * Application object that holds process-wide state in static fields: the application context, the
 * list of live activities and the bound BLEService. onCreate stores the context first, because the
 * crash handler, the service binding and SPHelper all read it. It then binds BLEService
 * asynchronously, and the service reference becomes available only once onServiceConnected runs.
 * exit finishes every registered activity and then kills the process.
 */
package com.zalrivel.draw.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.zalrivel.draw.ble.BLEService;
import com.zalrivel.draw.utils.CrashHandler;
import com.vise.baseble.ViseBluetooth;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    private static Context context = null;
    /**
     * Filled by BaseActivity.onCreate and emptied by its onDestroy; exit walks this list to finish
     * each screen.
     */
    private static List<Activity> activityList = new LinkedList<Activity>();
    private static BLEService mService;
    /**
     * Set true only in onServiceConnected and false on disconnect or unbind; it guards
     * unbindService so that unbinding is not attempted without a live binding.
     */
    private static boolean isServiceConnected = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(context);
        bindBLEService();
        ViseBluetooth.getInstance().init(context);
    }

    /**
     * Bind BLE service
     */
    private static void bindBLEService() {
        Intent intent = new Intent(context, BLEService.class);
        // BIND_AUTO_CREATE: Automatically create Service when bindService is called.
        if (context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            Log.d(TAG, "Bind BLEService success");
        } else {
            Log.e(TAG, "Bind BLEService failure");
        }

    }

    /**
     * Unbind BLE service
     */
    private static void unBindBLEService() {
        if (isServiceConnected) {
            context.unbindService(mConnection);
            isServiceConnected = false;
        }
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Get BLE service instance
     *
     * @return BLE service instance
     */
    public static BLEService getBLEService() {
        // Returns null until onServiceConnected has run, so a caller reached right after launch
        // can get null.
        return mService;
    }

    @Override
    public void onTerminate() {
        // Android documents onTerminate as running only in emulated process environments, so this
        // unbind is not reached on a device.
        unBindBLEService();
        super.onTerminate();
    }

    /**
     * 获取全局Context
     *
     * @return Context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 添加Activity
     *
     * @param activity Activity
     */
    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 删除Activity
     *
     * @param activity Activity
     */
    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 退出
     */
    public static void exit() {
        for (Activity ac : activityList) {
            ac.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * For ServiceConnection
     */
    private static ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service disconnects unexpectedly
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "BLEService disconnected");
            // Only the flag is reset; mService still holds the last instance.
            isServiceConnected = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "BLEService connected");
            BLEService.ServiceBinder binder = (BLEService.ServiceBinder) service;
            mService = binder.getService();
            isServiceConnected = true;
        }
    };

}
