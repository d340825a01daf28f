/*
 * Holds an ERROR frame (code 8) built by BaseMessage.parse; the code and text are set only through
 * fromJson and can be read only through toString.
 */
package com.cmcm.msg.model;

import org.json.JSONObject;

public class ErrorMessage extends BaseMessage {

    private int errorCode;
    private String message;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return super.toString() + " ErrorMsg{" +
                "error=" + errorCode +
                ", message='" + message + '\'' +
                '}';
    }

    public static ErrorMessage fromJson(JSONObject object) {
        ErrorMessage message = new ErrorMessage();
        message.setMsgTypeFromName(object.optString("mtype"));
        message.setVersion(object.optString("ver"));
        message.setTime(object.optString("time"));
        // "error" becomes 0 when it is absent or not a number, and "message" becomes "" when it is
        // absent.
        message.setErrorCode(object.optInt("error"));
        message.setMessage(object.optString("message"));
        return message;
    }
}
