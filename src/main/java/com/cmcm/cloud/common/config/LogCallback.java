/*
 * Callback contract that receives a tag, a message and an error flag.
 */
package com.cmcm.cloud.common.config;

/**
 * 用于快速设置回调
 */
public interface LogCallback {
    void log(String pTag,String pMessage,boolean pIsError);
}
