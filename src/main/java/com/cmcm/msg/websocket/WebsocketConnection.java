package com.cmcm.msg.websocket;

/**
 * Outcomes arrive only through the listener: open ends in onOpen or onFailure, and WebsocketClient
 * also calls onFailure when send finds no open socket.
 */
public interface WebsocketConnection {

    /**
     * Set listener
     * 
     * @param listener
     */
    void setListener(WebsocketListener listener);

    /**
     * Remove listener
     * 
     * @param listener
     */
    void removeListener(WebsocketListener listener);

    /**
     * connect to URL. Then call WebsocketListener.onOpen() when succeed
     * or call WebsocketListener.onFailure() when failed
     * 
     * @param url
     */
    void open(String url);

    /**
     * close connection, call WebsocketListener.onClose() when this is all ready closed.
     * 
     * @return return true if the connection is not open after this call, otherwise return false
     */
    boolean close();

    /**
     * send msg
     * 
     * @param msg
     * @return return true if sending successful, false otherwise
     */
    boolean send(String msg);

    /**
     * judegment this socket whether is open
     * 
     * @return
     */
    boolean isOpen();

}
