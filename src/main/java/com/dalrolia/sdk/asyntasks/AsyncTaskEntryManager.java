/*
 * One shared manager holds references to the requests it runs: push adds a request to the list and
 * starts it on AsyncTask's shared thread pool, so requests may run side by side, and didComplete
 * drops it.
 */
package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Starts the requests it is handed and holds them until they complete. */
public class AsyncTaskEntryManager {
	private static AsyncTaskEntryManager instance;
	private final List<AsyncTaskEntry> running = new ArrayList<AsyncTaskEntry>();

	/**
	 * Creates the single instance on first use; synchronized so that two threads cannot each build
	 * one.
	 */
	public static synchronized AsyncTaskEntryManager getInstance() {
		if (instance == null)
			instance = new AsyncTaskEntryManager();
		return instance;
	}

	public void push(AsyncTaskEntry task) {
		running.add(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void didComplete(AsyncTaskEntry task) {
		running.remove(task);
	}
}
