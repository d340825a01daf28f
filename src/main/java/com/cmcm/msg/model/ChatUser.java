/*
 * Chat participant model built from a JSON object by fromJson, with plain getters and setters for
 * its four strings. Equality rests on cmuid alone, and the shared EMPTY instance is returned when
 * there is no object.
 */
package com.cmcm.msg.model;

import org.json.JSONObject;

public class ChatUser {

    /**
     * Returned for absent user objects. Its fields stay null, unlike parsed users, whose fields
     * are "" when a key is missing. Callers test for it by reference.
     */
    public static final ChatUser EMPTY = new ChatUser();

    private String cmuid;
    private String email;
    private String nickname;
    private String avatar;

    public String getCmuid() {
        return cmuid;
    }

    public void setCmuid(String cmuid) {
        this.cmuid = cmuid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Never returns null. A null input gives the shared EMPTY instance.
     */
    public static ChatUser fromJson(JSONObject content) {
        ChatUser user;
        if (content == null) {
            // EMPTY is shared, so calling a setter on the returned object changes it for every
            // later null input as well.
            user = EMPTY;
        } else {
            user = new ChatUser();
            // For {"cmuid":"7"}, the user gets cmuid "7" and "" for the other three fields.
            user.setCmuid(content.optString("cmuid"));
            user.setEmail(content.optString("email"));
            user.setNickname(content.optString("nickname"));
            user.setAvatar(content.optString("avatar"));
        }
        return user;
    }

    @Override
    public boolean equals(Object o) {
        // Two users are equal when they are the same object or share a cmuid. Email, nickname and
        // avatar are ignored.
        boolean result = o == this;
        if (!result && o instanceof ChatUser) {
            ChatUser anotherUser = (ChatUser) o;
            // A null cmuid never equals anything but the same object, so EMPTY equals only EMPTY.
            // Two parsed users whose cmuid is "" are equal.
            result = this.cmuid != null && this.cmuid.equals(anotherUser.getCmuid());
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints null for EMPTY's fields, and '' for the missing keys of a parsed user.
        return "User{" +
                "cmuid='" + cmuid + '\'' +
                ", email='" + email + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
