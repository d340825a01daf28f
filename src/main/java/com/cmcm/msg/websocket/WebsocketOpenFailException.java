/*
 * Exception carrying the fixed message "open fail", handed to listeners when a websocket connect
 * fails.
 */
package com.cmcm.msg.websocket;

public class WebsocketOpenFailException extends Exception {

    public WebsocketOpenFailException() {
        super("open fail");
    }
}
