/*
 * Configuration supplied to KLog.initialize; a null Context blocks initialization, and
 * isFileLoggingEnabled decides whether start archives logs.
 */
package com.cmcm.cloud.common.utils.log.core;

import android.content.Context;

public interface LogConfig {

    Context getContext();
	
    boolean isLogEnabledFor(String source, String destination);
    
    String[] getIgnoredClassNames();
    
    String getLogPath();

    String getArchivePath();

    boolean isFileLoggingEnabled();

    boolean isCallerInfoEnabled();

    String getFileNamePrefix();

    String getLogSubFolder();

}
