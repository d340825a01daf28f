/*
 * Background thread named "KLog_Output" that repeatedly asks the dispatcher to deliver one entry,
 * and exits once dispatchNext reports failure.
 */
package com.cmcm.cloud.common.utils.log.core;

public class LogThread extends Thread {
	final LogDispatcher dispatcher;
	
	public LogThread(LogDispatcher logDispatcher) {
		super("KLog_Output");
		dispatcher = logDispatcher;
	}
	
	@Override
	public void run() {
		super.run();
		while (true) {
			boolean succeeded = dispatcher.dispatchNext();
			if (!succeeded) {
				break;
			}
		}
	}
}
