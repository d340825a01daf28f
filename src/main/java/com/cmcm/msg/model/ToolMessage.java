package com.cmcm.msg.model;

import org.json.JSONObject;

public class ToolMessage extends BaseMessage {

    public static final ToolMessage EMPTY = new ToolMessage();

    private String tool;
    private User2 user;

    public void setTool(String tool) {
        this.tool = tool;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    /**
     * tool is "" when absent, and user is User2.EMPTY when "user" is missing. Neither has a
     * getter, so both are only visible through toString.
     */
    public static ToolMessage fromJson(JSONObject object) {
        ToolMessage message = new ToolMessage();
        message.setMsgTypeFromName(object.optString("mtype"));
        message.setVersion(object.optString("ver"));
        message.setTime(object.optString("time"));
        message.setTool(object.optString("tool"));
        message.setUser(User2.fromJson(object.optJSONObject("user")));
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
