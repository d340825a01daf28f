/*
 * Wraps one websocket for chat: outgoing actions become JSON text sent through socket, and socket
 * events come back through socketListener into the notify methods, which hand them to the single
 * MessageListener. Incoming text is parsed with BaseMessage.parse first. Events reach a listener
 * only after setListener, and disconnect clears the listener and detaches socketListener before
 * closing.
 */
package com.cmcm.msg;

import com.cmcm.msg.model.BaseMessage;
import com.cmcm.msg.websocket.WebsocketClient;
import com.cmcm.msg.websocket.WebsocketConnection;
import com.cmcm.msg.websocket.WebsocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class hold the websocket connection and send/receive message
 */
public class ChatClient {

    private MessageListener listener;
    private WebsocketConnection socket = new WebsocketClient();
    /**
     * This is the base url used only by connectAsAnchor; connect(String) takes its own url and
     * ignores this one.
     */
    private String url;

    public ChatClient(String url) {
        this.url = url;
    }

    private WebsocketListener socketListener = new WebsocketListener() {

        @Override
        public void onFailure(Exception error) { // error from websocket
            notifyError(error);
        }

        @Override
        public void onOpen() {
            notifyOpen();

        }

        @Override
        public void onMessage(String message) {
            notifyMessage(message);
        }

        @Override
        public void onClose() {
            notifyClose();
        }
    };

    private void notifyError(Exception error) {
        if (listener != null)
            listener.onError(error);
    }

    final void notifyOpen() {
        if (listener != null)
            listener.onOpen();
    }

    final void notifyClose() {
        if (listener != null)
            listener.onClose();
    }

    final void notifyMessage(String messageData) {
        if (listener != null) {
            BaseMessage message = null;
            try {
                message = BaseMessage.parse(messageData);
            } catch (JSONException e) { // error with json string
                e.printStackTrace();
                notifyError(e);
                return;
            }
            listener.onMessage(message);
        }
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
        // socketListener is attached to the socket only here, so socket events are forwarded only
        // after this call; calling it again swaps the MessageListener and passes the same
        // socketListener once more.
        socket.setListener(socketListener);
    }

    public void disconnect() {
        listener = null;
        socket.removeListener(socketListener);
        socket.close();
    }

    public void connect(String url) {
        socket.open(url);
    }

    public void connectAsAnchor(boolean anchor) {
        if (url == null) return;
        // Appends the anchor flag with the right separator: "base" gives "base?anchor=1", while
        // "base?r=5" with anchor false gives "base?r=5&anchor=0".
        StringBuilder builder = new StringBuilder(url);
        if (url.contains("?")) {
            builder.append("&");
        } else {
            builder.append("?");
        }
        if (anchor) {
            builder.append("anchor=1");
        } else {
            builder.append("anchor=0");
        }
        connect(builder.toString());
    }

    public boolean sendChat(String content) {
        // JSONObject escapes quotes and other special characters in the caller's content; the
        // hand-written payloads below hold only fixed text or an int.
        JSONObject obj = new JSONObject();
        try {
            obj.put("mtype", "CHAT");
            obj.put("ver", "1");
            obj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return socket.send(obj.toString());
    }

    public boolean sendAnchorLeave() {
        return socket.send("{\"mtype\":\"ANCHOR_LEAVE\",\"ver\":\"1\"}");
    }

    public boolean sendAnchorBack() {
        return socket.send("{\"mtype\":\"ANCHOR_BACK\",\"ver\":\"1\"}");
    }

    public void sendLeave() {
        socket.send("{\"mtype\":\"LEAVE\",\"ver\":\"1\"}");
    }

    public boolean sendLike(int count) {
        // count is written as a bare JSON number, so 3 gives {"mtype":"LIKE","ver":"1","count":3}.
        String payload = "{\"mtype\":\"LIKE\",\"ver\":\"1\",\"count\":" + count + "}";
        return socket.send(payload);
    }

    public boolean sendAnchorHeartbeat() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("mtype", "ANCHOR_HB");
            // Here ver goes out as the number 1, while every other outgoing frame sends it as the
            // string "1".
            obj.put("ver", 1);
            return socket.send(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isConnected() {
        return socket.isOpen();
    }
}
