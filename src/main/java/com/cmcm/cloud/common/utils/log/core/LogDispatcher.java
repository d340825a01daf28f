/*
 * Owns the sink list and the worker thread that drains LogQueue. start registers the internal file
 * sink and the logcat sink and launches a LogThread. flush optionally adds the archive sink,
 * copies the internal logs into the archive folder and sets each sink's level to 2000. stop closes
 * and clears the sinks and interrupts the worker. Every access to the sink list synchronizes on
 * the list itself, so dispatching and reconfiguration never interleave.
 */
package com.cmcm.cloud.common.utils.log.core;

import android.text.TextUtils;

import com.cmcm.cloud.common.utils.FileUtils;
import com.cmcm.cloud.common.utils.log.sink.BaseLogger;
import com.cmcm.cloud.common.utils.log.sink.CloudFileLogger;
import com.cmcm.cloud.common.utils.log.sink.InternalFileLogger;
import com.cmcm.cloud.common.utils.log.sink.LogcatLogger;

import java.io.File;
import java.util.ArrayList;

public class LogDispatcher {
	
	private LogQueue queue;
    private ArrayList<BaseLogger> sinks = new ArrayList<BaseLogger>();
    private LogThread worker = null;
	
	public LogDispatcher(LogQueue logQueue) {
		queue = logQueue;
	}

	public void start(LogConfig config) {
		// Sinks are added with no duplicate check; KLog.release calls stop first, which clears the
		// list before the next start adds them again.
		synchronized (sinks) {
			addSink(InternalFileLogger.getInstance(config));
			addSink(LogcatLogger.INSTANCE);
			if (worker == null) {
			    worker = new LogThread(LogDispatcher.this);
			}
			try {
				// The isAlive check avoids starting a worker that is already running.
				if (!worker.isAlive()) {
			    	worker.start();
				}
			}
			catch (IllegalThreadStateException e) {}
		}
	}
	
	public void stop() {
		synchronized (sinks) {
			for (BaseLogger sinkLog : sinks) {
				sinkLog.close();
			}
			sinks.clear();
			if (worker != null) {
				// The interrupt makes the worker's blocking take throw InterruptedException, which
				// ends its loop.
				worker.interrupt();
				worker = null;
			}
		}
	}
	
    public void flush(LogConfig config) {
		synchronized (sinks) {
            if (config.isFileLoggingEnabled()) {
                // The contains check stops repeated start calls from adding the archive sink
                // twice.
                if (!sinks.contains(CloudFileLogger.getInstance(config))) {
                    addSink(CloudFileLogger.getInstance(config));
                }
                copyLogsToArchive(config);
            }

			for (BaseLogger sinkLog : sinks) {
				// 2000 is the level LogWriter assigns to debug entries.
				sinkLog.setLevel(2000);
			}
		}
    }
	
	/**
	 * @return false when failed. (Usually int InterruptedException)
	 */
	final boolean dispatchNext() {
		// Blocks in dequeue until an entry arrives. Any exception, including the
		// InterruptedException caused by stop, returns false so that LogThread exits. A null
		// entry, returned when no queue exists, returns true immediately.
		boolean ret = true;
		try {
			LogEntry entry = queue.dequeue();
			if (entry != null) {
				dispatch(entry);
			}
		}
		catch (Exception e) {
            e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	private void dispatch(LogEntry entry) {
		synchronized (sinks) {
			int level = entry.level;
			String tag = entry.tag;
			String message = entry.message;
			int processId = entry.processId;
			int threadId = entry.threadId;
            for (BaseLogger sinkLog : sinks) {
                // Each entry opens and then closes every sink; close runs even when the sink
                // filtered the level or failed to open.
                if (sinkLog.isLoggable(level) &&
                    sinkLog.open()) {
                    sinkLog.log(level, tag, message, processId, threadId);
                }
                sinkLog.close();
            }
		}
    }
	
	private boolean addSink(BaseLogger sinkLogger) {
		synchronized (sinks) {
			return sinks.add(sinkLogger);
		}
    }

    private static void copyLogsToArchive(LogConfig config) {
        /**
         * Generate sourceDir & destinationDir
         */
        String subFolder = config.getLogSubFolder();
        // For example, an empty subfolder with archive directory "/a" gives the destination
        // "/a/NormalLog".
        if (TextUtils.isEmpty(subFolder)) {
            subFolder = "NormalLog";
        }
        String destinationPath = CloudFileLogger.getInstance(config).getLogDir() + "/" + subFolder;
        String sourcePath = InternalFileLogger.getInstance(config).getLogDir();

        File destinationDir = new File(destinationPath);
        // Files already in the destination are deleted first, so the copy replaces the old
        // archive; listFiles returns null when the folder does not exist.
        File[] destinationList = destinationDir.listFiles();
        if (null != destinationList) {
            for (File destination : destinationList) {
                destination.delete();
            }
        }

        FileUtils.copyDir(sourcePath, destinationPath);
        config.isLogEnabledFor(sourcePath, destinationPath);
    }
}
