/*
 * Wraps a submitted Runnable so a pool thread can run it, time it, log it and hand it back to its
 * ThreadPoolManager for reuse. The manager fills it with initializeTask, run executes it, and
 * recycleTask wipes the fields and returns it to the manager's idle pool. The running thread is
 * stored under the manager's monitor so the manager can interrupt it.
 */
package com.alrarel.app.utilities.concurrent;

import android.util.Log;

public class BackgroundTask implements Runnable {
    private Runnable runnable;
    private String taskName;
    /**
     * Set when the task is queued. run subtracts it from its own start to report the wait: queued
     * at 1000 ms and started at 1250 ms logs "Waited 250ms".
     */
    private long startTime = 0;
    private int positionInQueue = 0;
    private Thread currentThread;
    private ThreadPoolManager threadPoolManager;
    private boolean isActivityTask = false;

    public static final String TAG = "BackgroundTask";

    public BackgroundTask(ThreadPoolManager alrarelThreadPoolManager){
        this.threadPoolManager = alrarelThreadPoolManager;
    }

    public void initializeTask(String taskName, Runnable r, int position, boolean isActivityTask){
        this.runnable = r;
        this.taskName = taskName;
        this.positionInQueue = position;
        this.startTime = System.currentTimeMillis();
        this.isActivityTask = isActivityTask;
    }

    public Runnable getRunnable(){
        return runnable;
    }

    public void recycleTask(){
        setCurrentThread(null);
        runnable = null;
        taskName = null;
        startTime = 0;
        positionInQueue = 0;
        threadPoolManager.recycleTask(this, isActivityTask);
    }

    public Thread getCurrentThread() {
        // Locks on the manager, the same monitor its interruptThreads holds, so reading, setting
        // and clearing the thread cannot interleave with an interrupt.
        synchronized (threadPoolManager) {
            return currentThread;
        }
    }

    public void setCurrentThread(Thread thread) {
        synchronized (threadPoolManager) {
            currentThread = thread;
        }
    }

    @Override
    public void run() {
        long runnableStartTime = System.currentTimeMillis();
        setCurrentThread(Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // If the Thread was interrupted, let's not run it.
        if (Thread.interrupted()) {
            recycleTask();
        } else {
            String message = "BackgroundTask";
            if (isActivityTask) message = "ActivityTask";
            Log.d(message + ":" + taskName, "Starting the task...");
            if (runnable != null){
                runnable.run();
            }
            Log.d(message + ":" + taskName, "Task finished. In queue position " + positionInQueue + ". Waited " + (runnableStartTime - startTime) + "ms before executing...");
            recycleTask();
        }
    }
}
