/*
 * Turns an incoming JSON frame into a typed message. parse reads "mtype", and typeCodes maps that
 * name to a number. createByType then calls the matching subclass's fromJson, which fills the
 * shared msgType, version and time through the setters here before reading its own keys.
 */
package com.cmcm.msg.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this is the base class for all message. It contains the fields which is common to every received message
 */
public class BaseMessage {

    private int msgType;
    private String version;
    private String time;
    /**
     * Name-to-code table shared by parse and setMsgTypeFromName; the codes run from 1 to 11, and 0
     * is left for names that are not in the table.
     */
    private static final Map<String, Integer> typeCodes = new HashMap<>();

    static {
        typeCodes.put("STATUS", 1);
        typeCodes.put("JOIN", 2);
        typeCodes.put("LEAVE", 3);
        typeCodes.put("CHAT", 4);
        typeCodes.put("TOOL", 5);
        typeCodes.put("LEFT", 6);
        typeCodes.put("LIKE", 7);
        typeCodes.put("ERROR", 8);
        typeCodes.put("ANCHOR_LEAVE", 9);
        typeCodes.put("ANCHOR_BACK", 10);
        typeCodes.put("ANCHOR_INFO", 11);
    }

    private static BaseMessage createByType(int code, JSONObject json) {
        BaseMessage message;
        // LEAVE (3) has no case, so it falls to default like an unknown name and gives a bare
        // BaseMessage whose msgType stays 0 and whose version and time stay null.
        switch (code) {
            case 1:
                message = StatusMessage.fromJson(json);
                break;
            case 2:
                message = JoinMessage.fromJson(json);
                break;
            case 4:
                message = ChatMessage.fromJson(json);
                break;
            case 5:
                message = ToolMessage.fromJson(json);
                break;
            case 6:
                message = LeftMessage.fromJson(json);
                break;
            case 7:
                message = LikeMessage.fromJson(json);
                break;
            case 8:
                message = ErrorMessage.fromJson(json);
                break;
            case 9:
                message = AnchorLeaveMessage.fromJson(json);
                break;
            case 10:
                message = AnchorBackMessage.fromJson(json);
                break;
            case 11:
                message = LikeCountMessage.fromJson(json);
                break;
            default:
                message = new BaseMessage();
                break;
        }
        return message;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgTypeFromName(String typeName) {
        // typeName must be a key of typeCodes: for an absent name, get returns null and unboxing
        // it throws NullPointerException. parse reaches the subclasses only for names that are in
        // the table.
        msgType = typeCodes.get(typeName);
    }

    public void setVersion(String ver) {
        this.version = ver;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public static BaseMessage parse(String messageData) throws JSONException {
        JSONObject json = new JSONObject(messageData);
        String reportedMsgType = json.optString("mtype");
        // An absent or unlisted "mtype" gives code 0; for example, {"mtype":"FOO"} yields a plain
        // BaseMessage.
        int msgType = typeCodes.containsKey(reportedMsgType) ? typeCodes.get(reportedMsgType) : 0;
        return createByType(msgType, json);
    }

    @Override
    public String toString() {
        return "BaseMsg{" +
                "msgType=" + msgType +
                ", ver='" + version + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
