/*
 * Receives a UserSearchTask's error code and its list of users.
 */
package com.cmcm.onionlive.ui.model;

import java.util.List;

public interface UserSearchListener {
    void onUsersLoaded(int errNo, List<User> users);
}
