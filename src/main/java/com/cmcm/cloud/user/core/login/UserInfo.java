/*
 * Holds the signed-in account's profile, token and storage figures as plain fields with getters
 * and setters. update is the bulk path. It copies a LoginResult into most fields in one call and
 * takes the account type and the fallback values from the caller. Setters then change single
 * fields afterwards.
 */
package com.cmcm.cloud.user.core.login;

import android.text.TextUtils;

/**
 * Mutable account state with no synchronization. mobileStatus, mobile, hasPassword and newUser have
 * no setters and are written only by update.
 */
public class UserInfo {
    private int accountType;
    private String displayName;
    private String token;
    private String userFace;
    private String email;
    private long expireTime;
    private int emailValidated;
    private long totalQuota;
    private long leftSize;
    /**
     * Comes from the server result, whereas displayName may fall back to the name the user typed.
     */
    private String accountName;
    private String displayId;
    private long spaceUsed;
    private String secureKey;
    private int storageType;
    private long storageUsed;
    private String mobileStatus;
    private String mobile;
    private String hasPassword;
    private String cmuid;
    private boolean premium;
    private String avatarUrl;
    private boolean newUser;
    /**
     * Starts at 0 and changes only through setGender.
     */
    private int gender = 0;

    /**
     * A null rhs leaves every field unchanged. accountType comes from the caller; RegisterRequest
     * passes 6. displayId, cmuid, gender and expireTime are never touched here.
     */
    public void update(LoginResult rhs, String account, String defaultFace, int accountType) {
        if (rhs == null) return;

        this.accountType = accountType;

        // Taken from rhs, not from the account argument, which serves only as the display-name
        // fallback; RegisterRequest makes the two equal before calling.
        this.accountName = rhs.getAccount();
        // TextUtils.isEmpty treats null and "" alike, so a nickname of "" makes displayName the
        // account argument.
        this.displayName = TextUtils.isEmpty(rhs.getNickname()) ? account : rhs.getNickname();
        this.token = rhs.getToken();
        // Only null falls back to defaultFace; an avatar URL of "" is kept as "", unlike the
        // nickname check above.
        this.userFace = rhs.getAvatarUrl() == null ? defaultFace : rhs.getAvatarUrl();
        // Each copied value replaces the current one as returned, so a null from rhs overwrites an
        // email set earlier through setEmail; the same holds for the fields below.
        this.email = rhs.getEmail();
        this.emailValidated = rhs.getEmailValidated();
        // totalQuota and leftSize are copied as given, and values set earlier by setTotalQuota or
        // setLeftSize are replaced.
        this.totalQuota = rhs.getQuota();
        this.leftSize = rhs.getLeftSize();
        this.secureKey = rhs.getSecureKey();
        this.newUser = rhs.isNewUser();
        this.mobileStatus = rhs.getMobileStatus();
        this.mobile = rhs.getMobile();
        this.hasPassword = rhs.getHasPassword();
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getCmuid() {
        return cmuid;
    }

    public void setCmuid(String cmuid) {
        this.cmuid = cmuid;
    }

    public int getEmailValidated() {
        return emailValidated;
    }

    public void setEmailValidated(int emailValidated) {
        this.emailValidated = emailValidated;
    }

    public long getTotalQuota() {
        return totalQuota;
    }

    public void setTotalQuota(long totalQuota) {
        this.totalQuota = totalQuota;
    }

    public long getLeftSize() {
        return leftSize;
    }

    public void setLeftSize(long leftSize) {
        this.leftSize = leftSize;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserFace() {
        return userFace;
    }

    public void setUserFace(String userFace) {
        this.userFace = userFace;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSecureKey() {
        return secureKey;
    }

    public void setSecureKey(String secureKey) {
        this.secureKey = secureKey;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public long getSpaceUsed() {
        return spaceUsed;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getStorageType() {
        return storageType;
    }

    public long getStorageUsed() {
        return storageUsed;
    }

    public String getMobileStatus() {
        return mobileStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public String getHasPassword() {
        return hasPassword;
    }
}
