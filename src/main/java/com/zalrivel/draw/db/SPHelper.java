/*
 * Stores and reads small typed values in one private SharedPreferences file used across the app.
 * Each overloaded put opens the file through MyApplication's stored context, writes one key with a
 * synchronous commit and returns whether the write reached storage. The matching get returns the
 * stored value or the caller's default. The overload is chosen by the static type of the value, so
 * a key must be read back with the type it was written with; clear wipes every key at once.
 */
package com.zalrivel.draw.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zalrivel.draw.ui.MyApplication;

public class SPHelper {

    /**
     * Name of the single preferences file that every method here opens; the login token and user
     * name saved by LoginActivity live in it too.
     */
    private static final String PERFER_NAME = "com_drawtools_usage_info";

    /*********************** String类型存取 *************************/
    public static boolean put(String key, String value) {
        // A null key is rejected before the file is touched, so the call returns false and nothing
        // is written.
        if (key == null) {
            return false;
        }
        // Relies on MyApplication.onCreate having stored the context; if called earlier,
        // getAppContext returns null and this line throws.
        SharedPreferences perferences = MyApplication.getAppContext()
                .getSharedPreferences(PERFER_NAME, Context.MODE_PRIVATE);
        Editor editor = perferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and its result becomes the return
        // value, unlike apply, which would report nothing.
        return editor.commit();
    }

    /**
     * Passing null as the default resolves to this overload, because every other get takes a
     * primitive default; BaseActivity reads the token that way.
     */
    public static String get(String key, String defValue) {
        SharedPreferences perferences = MyApplication.getAppContext()
                .getSharedPreferences(PERFER_NAME, Context.MODE_PRIVATE);
        return perferences.getString(key, defValue);
    }

    /*********************** Int类型存取 *************************/
    public static boolean put(String key, int value) {
        if (key == null) {
            return false;
        }
        SharedPreferences perferences = MyApplication.getAppContext()
                .getSharedPreferences(PERFER_NAME, Context.MODE_PRIVATE);
        Editor editor = perferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Reading a key stored with a different type throws ClassCastException: put("k", 5L) goes
     * through putLong, so a later get("k", 0) fails.
     */
    public static int get(String key, int defValue) {
        SharedPreferences perferences = MyApplication.getAppContext()
                .getSharedPreferences(PERFER_NAME, Context.MODE_PRIVATE);
        return perferences.getInt(key, defValue);
    }

    /*********************** Long类型存取 *************************/
    public static boolean put(String key, long value) {
        if (key == null) {
            return false;
        }
        SharedPreferences perferences = MyApplication.getAppContext()
                .getSharedPreferences(PERFER_NAME, Context.MODE_PRIVATE);
        Editor editor = perferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long get(String key, long defValue) {
        SharedPreferences perferences = MyApplication.getAppContext()
                .getSharedPreferences(PERFER_NAME, Context.MODE_PRIVATE);
        return perferences.getLong(key, defValue);
    }

    /*********************** Float类型存取 *************************/
    public static boolean put(String key, float value) {
        if (key == null) {
            return false;
        }
        SharedPreferences perferences = MyApplication.getAppContext()
                .getSharedPreferences(PERFER_NAME, Context.MODE_PRIVATE);
        Editor editor = perferences.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float get(String key, float defValue) {
        SharedPreferences perferences = MyApplication.getAppContext()
                .getSharedPreferences(PERFER_NAME, Context.MODE_PRIVATE);
        return perferences.getFloat(key, defValue);
    }

    /*********************** Boolean类型存取 *************************/
    public static boolean put(String key, boolean value) {
        if (key == null) {
            return false;
        }
        SharedPreferences perferences = MyApplication.getAppContext()
                .getSharedPreferences(PERFER_NAME, Context.MODE_PRIVATE);
        Editor editor = perferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean get(String key, boolean defValue) {
        SharedPreferences perferences = MyApplication.getAppContext()
                .getSharedPreferences(PERFER_NAME, Context.MODE_PRIVATE);
        return perferences.getBoolean(key, defValue);
    }

    /*********************** 清空所有记录 *************************/
    public static boolean clear() {
        // Removes every key in the file, including the saved login token and user name; commit's
        // result is returned as in put.
        SharedPreferences perferences = MyApplication.getAppContext()
                .getSharedPreferences(PERFER_NAME, Context.MODE_PRIVATE);
        Editor editor = perferences.edit();
        editor.clear();
        return editor.commit();
    }

}
