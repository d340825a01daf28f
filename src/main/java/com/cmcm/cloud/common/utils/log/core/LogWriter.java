/*
 * Turns the four level calls into LogEntry objects stamped with the process id, captured once, and
 * the calling thread's id, then blocks while putting each entry on the shared queue.
 */
package com.cmcm.cloud.common.utils.log.core;

import android.os.Process;

public class LogWriter {
	
	/**
	 * Because this field is static, constructing another LogWriter points every instance at the
	 * new queue.
	 */
	private static LogQueue queue;
	private int processId;
	
	public LogWriter(LogQueue logQueue) {
		queue = logQueue;
		processId = Process.myPid();
	}
	
	public void writeVerbose(String tag, String msg) throws InterruptedException {
		// Levels are 1000 for verbose, 2000 for debug, 3000 for info and 4000 for warn.
		enqueueEntry(1000, tag, msg);
	}
	
	public void writeDebug(String tag, String msg) throws InterruptedException {
		enqueueEntry(2000, tag, msg);
	}
	
	public void writeInfo(String tag, String msg) throws InterruptedException {
		enqueueEntry(3000, tag, msg);
	}
	
	public void writeWarn(String tag, String msg) throws InterruptedException {
		enqueueEntry(4000, tag, msg);
	}
	
	private void enqueueEntry(int level, String tag, String msg) throws InterruptedException {
		if (queue != null) {
			LogEntry entry = new LogEntry(level, tag, msg, processId, Process.myTid());
			queue.enqueue(entry);
		}
	}
}
