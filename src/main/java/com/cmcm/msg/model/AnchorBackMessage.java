package com.cmcm.msg.model;

import org.json.JSONObject;

public class AnchorBackMessage extends BaseMessage {

    private ChatUser user;

    public ChatUser getUser() {
        return user;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return super.toString() + " AnchorBackMsg {user=" + user + " }";
    }

    /**
     * A missing or non-object "user" gives the shared ChatUser.EMPTY rather than null. msgType is
     * taken from the frame's own "mtype".
     */
    public static AnchorBackMessage fromJson(JSONObject object) {
        AnchorBackMessage message = new AnchorBackMessage();
        message.setMsgTypeFromName(object.optString("mtype"));
        message.setVersion(object.optString("ver"));
        message.setTime(object.optString("time"));
        message.setUser(
                ChatUser.fromJson(object.optJSONObject("user")));
        return message;
    }
}
