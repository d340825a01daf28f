/*
 * Keeps one UserSession for the whole process, created on the first getInstance call. It holds the
 * UserInfo that the account getters forward to. setInfo replaces that object, so each getter reads
 * whatever is stored at the moment it is called.
 */
package com.cmcm.cloud.user.core.login;

import android.graphics.Bitmap;

/**
 * Lazily created, process-wide holder of the current UserInfo.
 */
public class UserSession {
    private static UserSession instance = null;
    
    private UserInfo info;

    private UserSession() {
        // Starts with an empty UserInfo rather than null, so before any setInfo the getters
        // forward to that object instead of taking their null branch.
        info = new UserInfo();
    }
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }

        return instance;
    }

    /**
     * After setInfo(null), the getters return 0 or null instead of throwing.
     */
    public int getAccountType() {
        return info == null ? 0 : info.getAccountType();
    }

    public String getAccountName() {
        return info == null ? null : info.getAccountName();
    }

    public String getDisplayName() {
        return info == null ? null : info.getDisplayName();
    }

    public String getToken() {
        return info == null ? null : info.getToken();
    }
    
    /**
     * Always returns null.
     */
    public Bitmap getAvatar() {
        return null;
    }

    public String getEmail() {
        return info == null ? null : info.getEmail();
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }
}
