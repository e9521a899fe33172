/*
 * A process-wide singleton that becomes the default uncaught-exception handler once init has run,
 * keeping whatever handler was installed before it. On a crash it writes the thread name, a
 * timestamp and the stack trace to a new file in the app's files directory. It then passes the
 * same thread and exception to the earlier handler, so that handler's behaviour still follows.
 */
package com.zalrivel.draw.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 全局未捕获异常处理: 把堆栈写到应用files目录下的文件，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    /**
     * Created eagerly, but init must run before any crash, because uncaughtException reads
     * mContext.
     */
    private static CrashHandler mInstance = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not keep this handler as the one to hand on to.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The name uses the current milliseconds, so each crash normally gets a new file.
        File file = new File(mContext.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println(Utils.getCurFormatDate() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "Write crash log failed", e);
        }
        // When no handler was installed before init, nothing more happens once the log is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
