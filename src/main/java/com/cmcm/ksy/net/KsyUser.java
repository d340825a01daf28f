/*
 * Represents a user as Gson reads it from JSON: the id, avatar, nickname, gender and account id,
 * exposed only through getters. toString shows just the id, which is why RoomInfo.toString prints
 * an owner compactly.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KsyUser implements Serializable {
    @SerializedName("cmuid")
    private String userId;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("nickname")
    private String nickname;

    /**
     * This int is read from "gender" and stays 0 when the key is absent.
     */
    @SerializedName("gender")
    private int gender = 0;

    @SerializedName("accountid")
    private String accountId;

    @Override
    public String toString() {
        return "User{" +
                "cmuid='" + userId + '\'' +
                '}';
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    public String getAccountId() {
        return accountId;
    }
}
