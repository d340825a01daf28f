/*
 * Holds a LIKE frame (code 7) from BaseMessage.parse: the frame's ChatUser and its "totalcnt"
 * value, both readable through getters.
 */
package com.cmcm.msg.model;

import org.json.JSONObject;

public class LikeMessage extends BaseMessage {

    private ChatUser user;
    private int totalLike;

    public ChatUser getUser() {
        return user;
    }

    public void setUser(ChatUser user) {
        this.user = user;
    }

    /**
     * Returns the value the frame carried, as nothing here adds likes together:
     * {"mtype":"LIKE","totalcnt":12} gives 12 here and 7 from getMsgType.
     */
    public int getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(int totalLike) {
        this.totalLike = totalLike;
    }

    @Override
    public String toString() {
        return super.toString() + " LikeMsg{" +
                "user=" + user +
                ", totalLike=" + totalLike +
                '}';
    }

    /**
     * totalLike comes from "totalcnt", not the "count" key that ChatClient.sendLike sends, and is
     * 0 when absent. The user falls back to ChatUser.EMPTY.
     */
    public static LikeMessage fromJson(JSONObject object) {
        LikeMessage message = new LikeMessage();
        message.setMsgTypeFromName(object.optString("mtype"));
        message.setVersion(object.optString("ver"));
        message.setTime(object.optString("time"));
        message.setTotalLike(object.optInt("totalcnt"));
        message.setUser(ChatUser.fromJson(object.optJSONObject("user")));
        return message;
    }
}
