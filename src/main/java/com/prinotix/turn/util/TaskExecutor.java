/*
 * Lazily created singleton, using the holder idiom, that runs tasks on a fixed pool of five
 * threads; further tasks wait in the pool's queue.
 */
package com.prinotix.turn.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
	ExecutorService pool = Executors.newFixedThreadPool(5);
	
	public static TaskExecutor getInstance() {
		return InstanceHolder.instance;
	}
	public void execute(Runnable task) {
		pool.execute(task);
	}
	private static class InstanceHolder {
		public static TaskExecutor instance = new TaskExecutor();
	}
}
