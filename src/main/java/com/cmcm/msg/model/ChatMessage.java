package com.cmcm.msg.model;

import org.json.JSONObject;

/**
 * container for chat message
 */
public class ChatMessage extends BaseMessage {

    /**
     * A single shared instance, so calling its setters changes it everywhere it is used.
     */
    public static final ChatMessage EMPTY = new ChatMessage();

    private String content;
    private ChatUser user;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ChatUser getUser() {
        return user;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }

    /**
     * content is "" rather than null when the key is absent. user is ChatUser.EMPTY when "user" is
     * missing or not an object.
     */
    public static ChatMessage fromJson(JSONObject object) {
        ChatMessage message = new ChatMessage();
        message.setMsgTypeFromName(object.optString("mtype"));
        message.setVersion(object.optString("ver"));
        message.setTime(object.optString("time"));
        message.setContent(object.optString("content"));
        message.setUser(
                ChatUser.fromJson(object.optJSONObject("user")));
        return message;
    }

    @Override
    public String toString() {
        return super.toString() + " ChatMsg{" +
                "content='" + content + '\'' +
                ", user=" + user +
                '}';
    }
}
