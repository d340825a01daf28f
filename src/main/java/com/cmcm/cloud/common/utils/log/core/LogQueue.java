/*
 * Holds entries between LogWriter and the dispatcher thread in a fair, bounded blocking queue that
 * exists only between createQueue and release.
 */
package com.cmcm.cloud.common.utils.log.core;

import java.util.concurrent.ArrayBlockingQueue;

public class LogQueue {
	
	private ArrayBlockingQueue<LogEntry> queue;
	
	public void enqueue(LogEntry entry) throws InterruptedException {
		if (queue != null) {
			// Once 1000 entries are pending, put blocks the logging caller until the worker takes
			// one.
			queue.put(entry);
		}
	}
	
	public LogEntry dequeue() throws InterruptedException {
		if (queue == null) {
			return null;
		}
		else {
			return queue.take();
		}
	}
	
	public void createQueue() {
		queue = new ArrayBlockingQueue<LogEntry>(1000, true);
	}
	
	public void release() {
		if (queue != null) {
			queue.clear();
			queue = null;
		}
	}
}
