/*
 * Creates non-daemon, normal-priority threads named from a per-factory prefix plus an optional
 * per-thread counter.
 */
package com.cmcm.onionlive.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory implements ThreadFactory {
    /**
     * Shared by every factory, so each new factory takes the next pool number even when its name
     * leaves the number out.
     */
    private static final AtomicInteger poolSequence = new AtomicInteger(1);
    private final AtomicInteger threadSequence = new AtomicInteger(1);
    private final ThreadGroup group;
    private final String namePrefix;
    private final boolean numbered;

    NamedThreadFactory(String poolName, boolean poolNumbered,
                              String threadName, boolean threadNumbered) {
        SecurityManager s = System.getSecurityManager();
        // Threads join the security manager's group when one is installed, otherwise the group of
        // the thread that builds the factory.
        group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        namePrefix = buildPrefix(poolName, poolNumbered, threadName);
        numbered = threadNumbered;
    }

    NamedThreadFactory() {
        this(null, true, null, true);
    }

    /**
     * Defaults trace as "safe_pool" + "-" + "1" + "-" + "thread-", giving "safe_pool-1-thread-",
     * and newThread then appends 1, 2 and so on. With an empty pool name and no pool number, the
     * pool part stays empty and no dash is added, so the prefix is just "thread-".
     */
    private String buildPrefix(String poolName, boolean poolNumbered,
                               String threadName) {
        if (poolName == null)
            poolName = "safe_pool";
        if (!poolName.isEmpty()) // don't add trailing delim if empty string
            poolName += "-";
        int poolNum = poolSequence.getAndIncrement();
        if (poolNumbered)
            poolName += String.valueOf(poolNum);
        if (!poolName.isEmpty())
            poolName += "-";
        if (threadName == null)
            threadName = "thread";
        if (!threadName.isEmpty())
            threadName = new StringBuilder(threadName).append("-").toString();
        return poolName + threadName;
    }

    @Override
    public Thread newThread(Runnable r) {
        String threadName = namePrefix;
        int threadNumber = threadSequence.getAndIncrement();
        if (numbered)
            threadName = namePrefix + String.valueOf(threadNumber);
        Thread t = new Thread(group, r, threadName, 0);
        // A new thread inherits daemon status and priority from the thread that creates it, so
        // both are reset here.
        if (t.isDaemon())
            t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY)
            t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }
}
