/*
 * Shared base for log sinks: it holds a numeric level threshold and builds the pieces of a log
 * line into a caller's StringBuilder, while subclasses supply open, log and close. Levels 1000,
 * 2000, 3000 and 4000 are named VERBOSE, DEBUG, INFO and ERROR by levelName, and isLoggable and
 * the subclasses' log methods compare a message level against the threshold.
 */
package com.cmcm.cloud.common.utils.log.sink;

public abstract class BaseLogger {
    /**
     * Threshold; if never set it stays 0, so every level passes isLoggable.
     */
    private int level;

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public boolean isLoggable(int level) {
        return level >= this.level;
    }

    /**
     * Any other value, such as 2500, gets an empty name, so appendLevel writes " [] ".
     */
    protected String levelName(int level) {
        String name = "";
        switch (level) {
            case 1000:
                return "VERBOSE";
            case 2000:
                return "DEBUG";
            case 3000:
                return "INFO";
            case 4000:
                return "ERROR";
            default:
                return name;
        }
    }

    protected void appendLevel(StringBuilder stringBuilder, int level) {
        stringBuilder.append(" [");
        stringBuilder.append(levelName(level));
        stringBuilder.append("] ");
    }

    /**
     * Callers pass process and thread ids, so 1234 and 5678 give "[1234-5678] ".
     */
    protected void appendRange(StringBuilder stringBuilder, int start, int end) {
        stringBuilder.append("[");
        stringBuilder.append(start);
        stringBuilder.append("-");
        stringBuilder.append(end);
        stringBuilder.append("] ");
    }

    protected void appendText(StringBuilder stringBuilder, String text) {
        stringBuilder.append(text);
    }

    protected void appendTag(StringBuilder stringBuilder, String tag) {
        stringBuilder.append(" [ ");
        stringBuilder.append(tag);
        stringBuilder.append(" ] ");
    }

    public abstract void close();

    public abstract void log(int level, String callLocation, String message, int processId, int threadId);

    public abstract boolean open();
}
