package com.cmcm.msg.model;

import org.json.JSONObject;

public class AnchorLeaveMessage extends BaseMessage {

    private User2 user;

    public User2 getUser() {
        return user;
    }

    public void setUser(User2 user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return super.toString() + " AnchorLeaveMsg {user=" + user + " }";
    }

    /**
     * A missing or non-object "user" gives the shared User2.EMPTY rather than null. msgType is
     * taken from the frame's own "mtype".
     */
    public static AnchorLeaveMessage fromJson(JSONObject object) {
        AnchorLeaveMessage message = new AnchorLeaveMessage();
        message.setMsgTypeFromName(object.optString("mtype"));
        message.setVersion(object.optString("ver"));
        message.setTime(object.optString("time"));
        message.setUser(
                User2.fromJson(object.optJSONObject("user")));
        return message;
    }
}
