/*
 * Runs background work on two separate fixed-size executors, one for tasks flagged as activity
 * tasks and one for general work, each backed by its own unbounded queue. A submission takes an
 * idle BackgroundTask from that kind's pool or creates one, records it as active and hands it to
 * the executor. The task returns itself through recycleTask when it finishes. The interrupt
 * methods snapshot the active tasks, interrupt those currently on a thread and clear that
 * executor's pending queue. Task bookkeeping is guarded by this object's monitor, which
 * BackgroundTask also locks.
 */
package com.alrarel.app.utilities.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.alrarel.profiler.TraceRunnable;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static final String TAG = "ThreadPoolManager";
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT;
    private static final int KEEP_ALIVE_TIME = 60;
    private static int NUMBER_OF_CORES =
            Runtime.getRuntime().availableProcessors();
    
    /**
     * Core and maximum sizes are equal and the work queues are unbounded, so each executor keeps
     * at most one thread per available processor and queues the rest. The 60-second keep-alive
     * only affects threads above the core size, which are never created.
     */
    private static final int CORE_POOL_SIZE = NUMBER_OF_CORES;
    private static final int MAXIMUM_POOL_SIZE = NUMBER_OF_CORES;

    private final BlockingQueue<Runnable> runnableWorkQueue;
    private final BlockingQueue<Runnable> runnableActivityTaskQueue;
    /**
     * Idle BackgroundTask objects waiting for reuse, with one pool for each kind of task.
     */
    private final Queue<BackgroundTask> workTaskQueue;
    private final Queue<BackgroundTask> activityTaskQueue;
    /**
     * Tasks handed to an executor and not yet recycled; the interrupt methods read these.
     */
    private final Queue<BackgroundTask> activeWorkTasks;
    private final Queue<BackgroundTask> activeActivityTasks;
    private final ThreadPoolExecutor threadPoolExecutor;
    private final ThreadPoolExecutor activityThreadPoolExecutor;

    static {
        KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    }

    public ThreadPoolManager() {
        runnableWorkQueue = new LinkedBlockingQueue<Runnable>();
        runnableActivityTaskQueue = new LinkedBlockingQueue<Runnable>();
        workTaskQueue = new LinkedBlockingQueue<BackgroundTask>();
        activityTaskQueue = new LinkedBlockingQueue<BackgroundTask>();
        activeWorkTasks = new LinkedBlockingQueue<BackgroundTask>();
        activeActivityTasks = new LinkedBlockingQueue<BackgroundTask>();
        threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, runnableWorkQueue);
        activityThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, runnableActivityTaskQueue);
    }

    /**
     * Shutdown the background thread and UI thread queue.
     */
    public void cancelAll(){
        interruptUIThreads();
        interruptWorkerThreads();
    }

    /**
     * Shutdown the background thread queue.
     */
    public void interruptWorkerThreads(){
        BackgroundTask[] runnableArray = activeWorkTasks.toArray(new BackgroundTask[0]);
        interruptThreads(runnableArray, runnableWorkQueue);
        // Removes only the snapshot, so tasks submitted after toArray stay tracked.
        activeWorkTasks.removeAll(Arrays.asList(runnableArray));
    }

    /**
     * Shutdown the Activity thread queue.
     */
    public void interruptUIThreads(){
        BackgroundTask[] runnableUIArray = activeActivityTasks.toArray(new BackgroundTask[0]);
        interruptThreads(runnableUIArray, runnableActivityTaskQueue);
        activeActivityTasks.removeAll(Arrays.asList(runnableUIArray));
    }

    /**
     * Helper method that shutdown a specific queue.
     */
    private void interruptThreads(BackgroundTask[] runnableArray, BlockingQueue<Runnable> threadQueue){
        synchronized (this) {
            for (BackgroundTask runnable : runnableArray) {
                if (runnable != null) {
                    // If runnable is running currently, interrupt the thread
                    Thread thread = runnable.getCurrentThread();
                    if (thread != null) {
                        thread.interrupt();
                    }
                }
            }
        }
        // Clearing the executor's queue drops tasks that have not started; only tasks already on a
        // thread receive the interrupt.
        threadQueue.clear();
    }
    
    /**
     * Empty the work queues
     */
    public void cancelQueuedTasks() {
        synchronized (this) {
            runnableWorkQueue.clear();
            runnableActivityTaskQueue.clear();
        }
    }

    public synchronized void recycleTask(BackgroundTask task, boolean isActivityTask){
        if (isActivityTask){
            activeActivityTasks.remove(task);
            activityTaskQueue.offer(task);
        } else {
            activeWorkTasks.remove(task);
            workTaskQueue.offer(task);
        }
    }

    public void createActivityTask(String taskName, Runnable runnable){
        BackgroundTask task = activityTaskQueue.poll();
        if (task == null){
            task = new BackgroundTask(this);
        }
        // The position is the number of runnables already waiting in this executor's queue. For
        // example, 3 waiting gives position 3, which the task logs later.
        int position = runnableActivityTaskQueue.size();
        task.initializeTask(taskName, runnable, position, true);
        activeActivityTasks.offer(task);
        activityThreadPoolExecutor.execute(TraceRunnable.trace(task));
    }

    public void createWorkerTask(String taskName, Runnable runnable){
        BackgroundTask task = workTaskQueue.poll();
        if (task == null){
            task = new BackgroundTask(this);
        }
        int position = runnableWorkQueue.size();
        task.initializeTask(taskName, runnable, position, false);
        activeWorkTasks.offer(task);
        threadPoolExecutor.execute(TraceRunnable.trace(task));
    }


    public void startMainThreadTask(Runnable runnable){
        // Posts to the main looper, so the runnable runs later on the UI thread rather than on
        // either pool.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
