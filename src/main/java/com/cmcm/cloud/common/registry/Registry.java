/*
 * Static holder for a shared log sink, log callback and settings source. Every accessor is
 * synchronized on the class, so each read sees the latest write.
 */
package com.cmcm.cloud.common.registry;

import com.cmcm.cloud.common.config.ConfigSource;
import com.cmcm.cloud.common.config.LogCallback;
import com.cmcm.cloud.common.utils.log.LogSink;

/**
 *  一个Static持有对象的注册表 请使用synchronized 或者加粒度锁来 同步线程安全
 */
public class Registry {
    private static LogSink logger=null;
    private static LogCallback callback=null;
    private static ConfigSource settings=null;
    public synchronized static void setLogger(LogSink pLogger){logger=pLogger;}
    public synchronized static LogSink getLogger(){return logger;}
    public synchronized static void setCallback(LogCallback pCallback){   callback=pCallback;}
    public synchronized static LogCallback getCallback(){return callback;}

    /**
     * Returns the settings field as currently held, which starts out null.
     */
    public synchronized static ConfigSource getSettings(){ return settings;}



}
