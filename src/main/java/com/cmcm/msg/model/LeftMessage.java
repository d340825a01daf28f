/*
 * Holds a LEFT frame (code 6) with the same room, "usercnt" and user fields as JoinMessage; a
 * received LEAVE frame (code 3) never becomes one of these.
 */
package com.cmcm.msg.model;

import org.json.JSONObject;

public class LeftMessage extends BaseMessage {

    /**
     * Write-only: it is set from "room" in fromJson and read only by toString.
     */
    private String room;
    private int totalUser;
    private ChatUser user;

    public int getTotalUser() {
        return totalUser;
    }

    public void setTotalUser(int totalUser) {
        this.totalUser = totalUser;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public ChatUser getUser() {
        return user;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }

    /**
     * Reads the same keys as JoinMessage: "room" ("" if absent), "usercnt" (0 if absent) and
     * "user" (ChatUser.EMPTY if absent).
     */
    public static LeftMessage fromJson(JSONObject object) {
        LeftMessage msg = new LeftMessage();
        msg.setMsgTypeFromName(object.optString("mtype"));
        msg.setVersion(object.optString("ver"));
        msg.setTime(object.optString("time"));
        msg.setRoom(object.optString("room"));
        msg.setTotalUser(object.optInt("usercnt"));
        msg.setUser(ChatUser.fromJson(object.optJSONObject("user")));
        return msg;
    }

    @Override
    public String toString() {
        // Prints totalUser and user first and room last, while JoinMessage prints room first, so
        // the two kinds of line read in different orders.
        return super.toString() + " LeftMsg{" +
                "totalUser=" + totalUser +
                ", user=" + user +
                ", room='" + room + '\'' +
                '}';
    }
}
