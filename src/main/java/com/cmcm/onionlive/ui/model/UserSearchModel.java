/*
 * Each call to search starts a separate UserSearchTask. Earlier tasks are not cancelled, and every
 * task reports to whichever listener the model holds at that moment.
 */
package com.cmcm.onionlive.ui.model;

import android.content.Context;

public class UserSearchModel {
    UserSearchListener listener;
    Context context;

    public UserSearchModel(Context context) {
        this.context = context;
    }

    public void setListener(UserSearchListener listener) {
        this.listener = listener;
    }

    public void search(String key) {
        UserSearchTask userSearchTask = new UserSearchTask(this, key);
        userSearchTask.start();
    }
}
