/*
 * Writes formatted log lines to a small rotating set of files in a directory given by getLogDir,
 * which subclasses override. open picks a file through currentLogFile and opens an appending
 * stream, log writes each line at or above the threshold through writeLog, and close releases the
 * stream. log writes nothing until open has succeeded. Files are named with the prefix plus 1 to
 * 5, each filled up to 524288 bytes, and when all five are full file 1 is dropped.
 */
package com.cmcm.cloud.common.utils.log.sink;

import com.cmcm.cloud.common.utils.log.core.LogConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class FileLogger extends BaseLogger {
    /**
     * Shared by all instances; formatTime is synchronized because SimpleDateFormat is not safe for
     * concurrent use.
     */
    private static SimpleDateFormat dateFormat;
    protected final String filePrefix;
    protected String logDir = null;
    protected OutputStream stream = null;

    protected FileLogger(LogConfig logConfig) {
        setLevel(3000);
        String fileNamePrefix = logConfig.getFileNamePrefix();
        if (fileNamePrefix == null || fileNamePrefix.length() == 0) {
            fileNamePrefix = "android_log";
        }
        // With no prefix configured, the files are named android_log_1 to android_log_5.
        this.filePrefix = fileNamePrefix + "_";
    }

    static {
        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        } catch (Throwable t) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
    }

    /**
     * A time of 0 or less means the current time, and appendTime always passes 0.
     */
    private static synchronized String formatTime(long time) {
        Date date;
        if (time > 0) {
            date = new Date(time);
        } else {
            date = new Date();
        }
        return dateFormat.format(date);
    }

    /**
     * Builds one line from the time, " [LEVEL] ", the optional ids, the message and " [ tag ] "
     * when callLocation is non-null, then prints it with a line break and flushes.
     */
    protected void writeLog(int level, String callLocation, String message, int processId, int threadId, OutputStream outputStream) {
        PrintWriter printWriter = new PrintWriter(outputStream);
        if (printWriter != null) {
            StringBuilder stringBuilder = new StringBuilder();
            appendTime(stringBuilder);
            appendLevel(stringBuilder, level);
            // The process and thread ids are written only while the threshold is DEBUG or lower.
            if (getLevel() <= 2000) {
                appendRange(stringBuilder, processId, threadId);
            }
            appendText(stringBuilder, message);
            if (callLocation != null) {
                appendTag(stringBuilder, callLocation);
            }
            // The PrintWriter is not closed, because closing it would also close the shared
            // stream; flush pushes its buffered text through.
            printWriter.println(stringBuilder.toString());
            printWriter.flush();
        }
    }

    protected void appendTime(StringBuilder stringBuilder) {
        String time = "";
        try {
            // A formatting failure leaves the time empty instead of dropping the line.
            time = formatTime(0);
        } catch (Exception ignored) {
        }
        stringBuilder.append(time);
    }

    public String getLogDir() {
        return this.logDir;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    /**
     * Returns null when no directory is known or it can't be created. Otherwise it returns the
     * first numbered file still under the size limit, or the slot freed by rotateFiles.
     */
    private File currentLogFile() {
        File file = null;
        if (getLogDir() != null) {
            File dir = new File(getLogDir());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (dir.exists()) {
                int i;
                for (i = 1; i <= 5; i++) {
                    File writableFile = getWritableFile(i);
                    if (writableFile != null) {
                        file = writableFile;
                        break;
                    }
                }
                // i reaches 6 only when all five files were full.
                if (i > 5) {
                    file = rotateFiles();
                }
            }
        }
        return file;
    }

    // Returns null when the numbered file already exists and has reached its size limit.
    private File getWritableFile(int index) {
        File file = new File(getLogDir(), this.filePrefix + index);
        return file.exists() && (!file.exists() || file.length() >= 524288) ? null : file;
    }

    // Drops the first file and shifts the others down, freeing the last slot.
    private File rotateFiles() {
        for (int i = 1; i <= 5; i++) {
            File file = new File(getLogDir(), this.filePrefix + i);
            if (i == 1) {
                file.delete();
            } else {
                // With all five files full, file 1 is deleted, 2 becomes 1 and so on up to 5
                // becoming 4, and the now missing file 5 is returned so writing starts on an empty
                // file.
                file.renameTo(new File(getLogDir(), this.filePrefix + (i - 1)));
            }
        }
        return new File(getLogDir(), this.filePrefix + "5");
    }

    @Override
    public boolean open() {
        try {
            File currentLogFile = currentLogFile();
            if (currentLogFile == null) {
                return false;
            }
            // An already open stream is kept, so a second open call doesn't switch to the file
            // just chosen, even though currentLogFile may already have rotated the files.
            if (this.stream == null) {
                this.stream = new FileOutputStream(currentLogFile, true);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void close() {
        if (this.stream != null) {
            try {
                this.stream.close();
                // The field is cleared only after a successful close, so a failed close leaves the
                // stream in place.
                this.stream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void log(int level, String callLocation, String message, int processId, int threadId) {
        try {
            // Nothing is written before open succeeds or after close.
            if (this.stream != null && level >= getLevel()) {
                writeLog(level, callLocation, message, processId, threadId, this.stream);
                this.stream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
