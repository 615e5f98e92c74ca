/*
 * Main-thread helpers: isMainThread compares the calling thread's looper with the main looper, and
 * runOnMainThread runs a runnable at once when called on the main thread, or otherwise posts it to
 * a lazily created handler on the main looper.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static Handler mainHandler;

    public static boolean isMainThread() {
        Looper myLooper = Looper.myLooper();
        return myLooper != null && myLooper.equals(Looper.getMainLooper());
    }

    public static synchronized void runOnMainThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        // equals(null) is false, so a thread with no looper takes the posting path, and the
        // runnable then runs later, not before this method returns.
        if (mainLooper.equals(myLooper)) {
            runnable.run();
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(mainLooper);
        }
        mainHandler.post(runnable);
    }
}
