/*
 * Runs background work on three separate executors, for worker, activity and callback tasks. Each
 * executor has its own unbounded backlog and its own queue of reusable BackgroundTask wrappers. A
 * create call takes a spare wrapper of that kind or makes a new one, initializes it with name,
 * runnable and type, and submits it. After running, the wrapper hands itself back through
 * recycleTask, which files it by type. Cancellation can interrupt and drain the worker and
 * activity backlogs, or drain all three without interrupting, and startMainThreadTask posts work
 * to the UI thread instead.
 */
package com.alrarel.client.utils;

import android.os.Handler;
import android.os.Looper;

import com.alrarel.client.utils.BackgroundTask.Type;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtils {

	private static final String TAG = "ThreadPoolUtils";
	
	private static final int KEEP_ALIVE_TIME = 60;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	private static final int NUMBER_OF_CORES = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * Pools scale with the device, so 4 cores give 8 core threads per executor; idle threads
	 * beyond the core count are dropped after 60 seconds.
	 */
	private static final int CORE_POOL_SIZE = NUMBER_OF_CORES * 2;
	private static final int MAXIMUM_POOL_SIZE = NUMBER_OF_CORES * 6;
	private static final BlockingQueue<Runnable> runnableWorkQueue = new LinkedBlockingQueue<Runnable>();
	private static final BlockingQueue<Runnable> runnableActivityTaskQueue = new LinkedBlockingQueue<Runnable>();
	private static final BlockingQueue<Runnable> runnableCallbackQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * These hold finished wrappers for reuse, one queue per task type, separate from the
	 * executors' backlogs of pending tasks.
	 */
	private static final Queue<BackgroundTask> workTaskQueue = new LinkedBlockingQueue<BackgroundTask>();
	private static final Queue<BackgroundTask> activityTaskQueue = new LinkedBlockingQueue<BackgroundTask>();
	private static final Queue<BackgroundTask> callbackTaskQueue = new LinkedBlockingQueue<BackgroundTask>();
	private static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
			KEEP_ALIVE_TIME_UNIT, runnableWorkQueue);
	private static final ThreadPoolExecutor activityThreadPoolExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
			KEEP_ALIVE_TIME_UNIT, runnableActivityTaskQueue);
	private static final ThreadPoolExecutor callbackThreadPoolExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
			KEEP_ALIVE_TIME_UNIT, runnableCallbackQueue);

	/**
	 * cancelAll interrupts activity and worker tasks and clears their queues.
	 */
	public static void cancelAll() {
		// Callback tasks are left alone; only the activity and worker backlogs are affected.
		interruptActivityThreads();
		interruptWorkerThreads();
	}

	public static void interruptWorkerThreads(){
		BackgroundTask[] runningTasks = new BackgroundTask[runnableWorkQueue
				.size()];
		// Every entry in this backlog was submitted by createTask, so each is a BackgroundTask and
		// the typed array can hold them.
		runnableWorkQueue.toArray(runningTasks);
		interruptThreads(runningTasks, runnableWorkQueue);
	}

	public static void interruptActivityThreads(){
		BackgroundTask[] runningTasksUI = new BackgroundTask[runnableActivityTaskQueue
				.size()];
		runnableActivityTaskQueue.toArray(runningTasksUI);
		interruptThreads(runningTasksUI, runnableActivityTaskQueue);
	}
	
	private static void interruptThreads(BackgroundTask[] tasks, BlockingQueue<Runnable> tasksQueue){
		for(BackgroundTask task : tasks){
			if(task != null){
				Thread thread = task.getCurrentThread();
				if(thread != null){
					thread.interrupt();
				}
			}
		}
		// Clearing after interrupting drops the pending tasks, so they never run and their
		// wrappers never return to the reuse queue.
		tasksQueue.clear();
	}
	
	public static void cancelQueuedTasks() {
		synchronized (runnableWorkQueue) {
			runnableWorkQueue.clear();
		}
		synchronized (runnableWorkQueue) {
			runnableActivityTaskQueue.clear();
		}
		synchronized (runnableCallbackQueue) {
			runnableCallbackQueue.clear();
		}
	}

	public static void recycleTask(BackgroundTask task) {
		if (task.getType() == Type.ACTIVITY) {
			synchronized (activityTaskQueue) {
				activityTaskQueue.offer(task);
			}
		} else if (task.getType() == Type.CALLBACK) {
			synchronized (callbackTaskQueue) {
				callbackTaskQueue.offer(task);
			}
		} else {
			synchronized (workTaskQueue) {
				workTaskQueue.offer(task);
			}
		}

	}


	public static void createCallbackTask(String taskName, Runnable runnable) {
		createTask(callbackThreadPoolExecutor, callbackTaskQueue, taskName,
				runnable, Type.CALLBACK);
	}

	
	/**
	 * createActivityTask is a method for creating a task that runs on an
	 * Activity but in the background of the device.
	 * 
	 * @param taskName
	 * @param runnable
	 */
	public static void createActivityTask(String taskName, Runnable runnable) {
		createTask(activityThreadPoolExecutor, activityTaskQueue, taskName,
				runnable, Type.ACTIVITY);
	}

	/**
	 * createWorkerTask is a method for creating a task that runs in the
	 * background
	 * 
	 * @param taskName
	 * @param runnable
	 */
	public static void createWorkerTask(String taskName, Runnable runnable) {
		createTask(threadPoolExecutor, workTaskQueue, taskName, runnable,
				Type.WORKER);
	}

	private static void createTask(ThreadPoolExecutor executor,
			Queue<BackgroundTask> queue, String taskName, Runnable runnable,
			Type type) {
		// poll returns null when no spare wrapper is left, and a new one is made in that case.
		BackgroundTask task = queue.poll();
		if (task == null) {
			task = new BackgroundTask();
		}

		// This is taken after the poll, so it counts the spare wrappers that remain, and it is
		// logged as the queue position.
		int queuePosition = queue.size();

		task.initializeTask(taskName, runnable, queuePosition, type);
		
		executor.execute(task);
		
	}

	public static void startMainThreadTask(Runnable runnable) {
		// The runnable runs later on the main thread, not during this call.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(runnable);
	}
}
