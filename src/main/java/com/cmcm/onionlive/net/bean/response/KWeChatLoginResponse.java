/*
 * Gson binds six reply keys to fields, and the getters expose them under UserInfo-style names.
 */
package com.cmcm.onionlive.net.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the WeChat login, read from the whole body. The getters are named after the UserInfo
 * fields that keep the values: getToken is the session token, getCmuid the user id,
 * getDisplayName the nickname, getUserFace the avatar URL, getDisplayId the account id and getGender
 * the gender.
 */
public class KWeChatLoginResponse extends KBaseResponse {
    @SerializedName("token")
    private String token;

    @SerializedName("cmuid")
    private String userId;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("accountid")
    private String accountId;

    /**
     * gender is an int, so a missing key reads as 0.
     */
    @SerializedName("gender")
    private int gender;

    public int getResultCode() {
        // The result code comes from KBaseResponse's getError, not from a field of this class.
        return getError();
    }

    public String getToken() {
        return token;
    }

    public String getCmuid() {
        return userId;
    }

    public String getDisplayName() {
        return nickname;
    }

    public String getUserFace() {
        return avatar;
    }

    public String getDisplayId() {
        return accountId;
    }

    public int getGender() {
        return gender;
    }
}
