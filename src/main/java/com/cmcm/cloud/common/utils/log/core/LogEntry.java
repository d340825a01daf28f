/*
 * Holder carried from LogWriter through LogQueue to the dispatcher's sinks; level uses LogWriter's
 * 1000–4000 scale.
 */
package com.cmcm.cloud.common.utils.log.core;

public class LogEntry {
	
	public int level;
	public String tag;
	public String message;
	public int processId;
	public int threadId;
	
	public LogEntry(int level, String tag, String msg, int pid, int tid) {
		this.level = level;
		this.tag = tag;
		this.message = msg;
		this.processId = pid;
		this.threadId = tid;
	}
}
