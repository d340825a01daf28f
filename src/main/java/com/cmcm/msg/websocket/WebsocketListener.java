package com.cmcm.msg.websocket;

/**
 * Callbacks are only delivered while a listener is set; WebsocketClient drops events when it is
 * null.
 */
public interface WebsocketListener {

    /**
     * socket connection open success
     */
    void onOpen();

    /**
     * socket connection open fail
     * 
     * @param ex
     */
    void onFailure(Exception ex);

    /**
     * receive msg
     */
    void onMessage(String msg);

    /**
     * socket connection close
     */
    void onClose();

}
