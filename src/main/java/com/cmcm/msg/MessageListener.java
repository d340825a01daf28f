package com.cmcm.msg;

import com.cmcm.msg.model.BaseMessage;

/**
 * ChatClient calls these only while a listener is set. After disconnect no callback arrives.
 */
public interface MessageListener {

    /**
     * websocket is now open
     */
    void onOpen();

    /**
     * receive a new message
     * @param message the parsed message
     */
    void onMessage(BaseMessage message);

    /**
     * error occurred, either in the websocket or while parsing a received message
     * @param error the error occurred
     */
    void onError(Exception error);

    /**
     * websocket close
     */
    void onClose();
}
