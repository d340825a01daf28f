/*
 * Holds a JOIN frame (code 2) from BaseMessage.parse with the room, the "usercnt" total and the
 * frame's ChatUser; room is write-only and shown only by toString.
 */
package com.cmcm.msg.model;

import org.json.JSONObject;

public class JoinMessage extends BaseMessage {

    /**
     * Shared instance from the no-argument constructor: room and user are null and totalUser and
     * msgType are 0, unlike a parsed message, whose room is at least "".
     */
    public static final JoinMessage EMPTY = new JoinMessage();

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
     * totalUser comes from "usercnt" and is 0 when absent, and room is "" when absent. The user is
     * ChatUser.EMPTY when "user" is missing or not an object.
     */
    public static JoinMessage fromJson(JSONObject object) {
        JoinMessage message = new JoinMessage();
        message.setMsgTypeFromName(object.optString("mtype"));
        message.setVersion(object.optString("ver"));
        message.setTime(object.optString("time"));
        message.setRoom(object.optString("room"));
        message.setTotalUser(object.optInt("usercnt"));
        message.setUser(
                ChatUser.fromJson(object.optJSONObject("user")));
        return message;
    }

    @Override
    public String toString() {
        // room, totalUser and user follow the BaseMsg fields, so one line shows the whole frame.
        return super.toString() + " JoinMsg{" +
                "room='" + room + '\'' +
                ", totalUser=" + totalUser +
                ", user=" + user +
                '}';
    }
}
