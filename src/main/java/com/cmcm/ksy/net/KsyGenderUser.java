/*
 * Holds only a user id read from "cmuid". Its toString prints it as User{cmuid='...'}, the same
 * form KsyUser uses.
 */
package com.cmcm.ksy.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KsyGenderUser implements Serializable {
    @SerializedName("cmuid")
    private String userId;

    @Override
    public String toString() {
        return "User{" +
                "cmuid='" + userId + '\'' +
                '}';
    }
}
