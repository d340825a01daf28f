package com.cmcm.msg.model;

import org.json.JSONObject;

public class AnchorLeaveMessage extends BaseMessage {

    private ChatUser user;

    public ChatUser getUser() {
        return user;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return super.toString() + " AnchorLeaveMsg {user=" + user + " }";
    }

    /**
     * A missing or non-object "user" gives the shared ChatUser.EMPTY rather than null. msgType is
     * taken from the frame's own "mtype".
     */
    public static AnchorLeaveMessage fromJson(JSONObject object) {
        AnchorLeaveMessage message = new AnchorLeaveMessage();
        message.setMsgTypeFromName(object.optString("mtype"));
        message.setVersion(object.optString("ver"));
        message.setTime(object.optString("time"));
        message.setUser(
                ChatUser.fromJson(object.optJSONObject("user")));
        return message;
    }
}
