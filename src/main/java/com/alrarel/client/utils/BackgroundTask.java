package com.alrarel.client.utils;

import android.util.Log;

/**
 * Instances are pooled and reused, so recycleTask clears the per-run fields and initializeTask
 * must set them again before the next run.
 */
public class BackgroundTask implements Runnable {

	public final static String TAG = "BackgroundTask";
	private Runnable runnable;
	private String taskName;
	private long startTime = 0;
	private int positionInQueue = 0;
	private Thread currentThread;
	private Type type = Type.WORKER;

	public void initializeTask(String taskName, Runnable runnable,
			int positionInQueue, Type type) {
		this.runnable = runnable;
		this.taskName = taskName;
		this.positionInQueue = positionInQueue;
		// Marks the moment of submission; run() subtracts it to log how long the task waited.
		this.startTime = System.currentTimeMillis();
		this.type = type;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	/**
	 * The type is kept, so the task goes back to the pool for that type; createTask sets it again
	 * on reuse.
	 */
	public void recycleTask() {
		setCurrentThread(null);
		runnable = null;
		taskName = null;
		startTime = 0;
		positionInQueue = 0;
		ThreadPoolUtils.recycleTask(this);
	}

	public Type getType() {
		return type;
	}

	public enum Type {
		ACTIVITY, CALLBACK, WORKER;
	}

	/*
	 * Returns the Thread that is running this task.
	 */
	public Thread getCurrentThread() {
		return currentThread;
	}

	/*
	 * Sets the Thread that this Runnable object is about to run in
	 */
	public void setCurrentThread(Thread thread) {
		currentThread = thread;
	}

	@Override
	public void run() {

		// Read before the wrapped work starts, so the logged time is queue wait only, not run
		// time.
		long endTime = System.currentTimeMillis();
		/*
		 * Stores the current Thread so that the task can be interrupted if it
		 * needs to be stopped
		 */
		setCurrentThread(Thread.currentThread());

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// Thread.interrupted also clears the flag, so an interrupt does not carry over to the next
		// task on this pooled thread.
		if (Thread.interrupted()) {

			// Interrupted before starting: return the task to the pool
			recycleTask();
		} else {
			String logTaskType = "BackgroundTask";
			if (this.type == Type.WORKER) {
				logTaskType = "WorkerTask";
			} else if (this.type == Type.ACTIVITY) {
				logTaskType = "ActivityTask";
			} else if (this.type == Type.CALLBACK) {
				logTaskType = "CallbackTask";
			}
			Log.d(logTaskType + ":" + this.taskName, "starting...");
			if (runnable != null) {
				runnable.run();
			}
			Log.d(logTaskType + ":" + this.taskName, "Task finished. In queue position " + positionInQueue + ". Waited " + (endTime-startTime) + "ms before executing...");

			recycleTask();
		}

	}

}
