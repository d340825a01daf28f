/*
 * Holds an ANCHOR_INFO frame (code 11): "likecnt" goes straight into likeCount (0 if absent) and
 * "user" goes through ChatUser.fromJson, with no getters or toString of its own.
 */
package com.cmcm.msg.model;

import org.json.JSONObject;

public class LikeCountMessage extends BaseMessage {

    private ChatUser user;
    private int likeCount;

    public static LikeCountMessage fromJson(JSONObject object) {
        LikeCountMessage msg = new LikeCountMessage();
        msg.setMsgTypeFromName(object.optString("mtype"));
        msg.setVersion(object.optString("ver"));
        msg.setTime(object.optString("time"));
        msg.user = ChatUser.fromJson(object.optJSONObject("user"));
        msg.likeCount = object.optInt("likecnt");
        return msg;
    }
}
