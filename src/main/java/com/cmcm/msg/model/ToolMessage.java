package com.cmcm.msg.model;

import org.json.JSONObject;

public class ToolMessage extends BaseMessage {

    public static final ToolMessage EMPTY = new ToolMessage();

    private String tool;
    private ChatUser user;

    public void setTool(String tool) {
        this.tool = tool;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }

    /**
     * tool is "" when absent, and user is ChatUser.EMPTY when "user" is missing. Neither has a
     * getter, so both are only visible through toString.
     */
    public static ToolMessage fromJson(JSONObject object) {
        ToolMessage message = new ToolMessage();
        message.setMsgTypeFromName(object.optString("mtype"));
        message.setVersion(object.optString("ver"));
        message.setTime(object.optString("time"));
        message.setTool(object.optString("tool"));
        message.setUser(ChatUser.fromJson(object.optJSONObject("user")));
        return message;
    }

    @Override
    public String toString() {
        return super.toString() + " ToolMsg{" +
                "tool='" + tool + '\'' +
                ", user=" + user +
                '}';
    }
}
