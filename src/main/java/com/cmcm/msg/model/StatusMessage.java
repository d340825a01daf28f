/*
 * Holds a STATUS frame (code 1): the room, the "usercnt" total and a list of ChatUser entries
 * built from the "users" array, all read by fromJson when BaseMessage.parse dispatches here.
 */
package com.cmcm.msg.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * info about room and the users in it
 */
public class StatusMessage extends BaseMessage {

    /**
     * Shared instance from the no-argument constructor, so its users list is null, while a parsed
     * message always has a list.
     */
    public static final StatusMessage EMPTY = new StatusMessage();

    private String room;
    private int totalUser;
    private List<ChatUser> users;

    public void setRoom(String room) {
        this.room = room;
    }

    public int getTotalUser() {
        return totalUser;
    }

    public void setTotalUser(int totalUser) {
        this.totalUser = totalUser;
    }

    public List<ChatUser> getUsers() {
        return users;
    }

    public void setUsers(List<ChatUser> users) {
        this.users = users;
    }

    public static StatusMessage fromJson(JSONObject json) {
        StatusMessage statusMessage = new StatusMessage();
        statusMessage.setMsgTypeFromName(json.optString("mtype"));
        statusMessage.setVersion(json.optString("ver"));
        statusMessage.setTime(json.optString("time"));
        statusMessage.setRoom(json.optString("room"));
        // totalUser and users are read separately, so totalUser need not equal users.size().
        statusMessage.setTotalUser(json.optInt("usercnt"));
        JSONArray usersJson = json.optJSONArray("users");
        List<ChatUser> users = new ArrayList<>();
        if (usersJson != null) {
            for (int i = 0, n = usersJson.length(); i < n; i++) {
                // optJSONObject returns null for entries that are not objects. Results that are
                // the ChatUser.EMPTY instance, compared by identity, are left out, so three
                // entries with one EMPTY result give a list of two.
                ChatUser user = ChatUser.fromJson(usersJson.optJSONObject(i));
                if (user != ChatUser.EMPTY) {
                    users.add(user);
                }
            }
        }
        statusMessage.setUsers(users);
        return statusMessage;
    }

    @Override
    public String toString() {
        return super.toString() + " StatusMsg{" +
                "room='" + room + '\'' +
                ", totalUser=" + totalUser +
                ", users=" + users +
                '}';
    }
}
