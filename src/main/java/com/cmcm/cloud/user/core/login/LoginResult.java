/*
 * Carries the fields of a login reply on top of the shared code and message. LoginApi's parser
 * fills them only when the code is 0, so after any failure they keep the defaults declared here.
 * The setters just store values and check nothing.
 */
package com.cmcm.cloud.user.core.login;

import com.cmcm.cloud.user.core.result.Result;

public class LoginResult extends Result {
	/** 服务器返回的token */
	private String token = null;
	/** 远程登录账号 */
	private String account = null;
	/** 对应的用户头像 */
	private String avatarUrl = null;
	/** 对应的用户昵称 */
	private String nickname = null;
	/** 邮箱地址 */
	private String email = null;
	/** 邮箱是否验证 */
	private int emailValidated = 0;
	
	/** 用户配额 */
	private long quota = 0;
	/** 用户配额剩余空间 */
	private long leftSize = 0;

	/**
	 * Filled from secure_key; stays null when the reply lacks that key or carries JSON null.
	 */
	private String secureKey = null;
	
    /**
     * Stays false unless the reply holds a boolean-valued is_new_user.
     */
    private boolean newUser = false;

    /**
     * Both hold the strings the server sent for is_mobile and mobile, without conversion.
     */
    private String mobileStatus = null;
    private String mobile = null;
    
    /**
     * Holds the text of has_pwd as sent, not parsed into a boolean; null when the key is absent.
     */
    private String hasPassword = null;
    
	public void setHasPassword(String hasPassword) {
		this.hasPassword = hasPassword;
	}
	public String getHasPassword() {
		return hasPassword;
	}
	public void setMobileStatus(String mobileStatus) {
		this.mobileStatus = mobileStatus;
	}
	public String getMobileStatus() {
		return this.mobileStatus;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getMobile() {
		return this.mobile;
	}
	
	public void setEmail(String email) {
        this.email = email;
    }
    
	public String getEmail() {
        return this.email;
    }
	
	public void setEmailValidated(int emailValidated) {
        this.emailValidated = emailValidated;
    }
    
	public int getEmailValidated() {
        return this.emailValidated;
    }

	public void setToken(String tokenString) {
		token = tokenString;
	}

	public String getToken() {
		return token;
	}
	
	public void setAccount(String account) {
        this.account = account;
    }
    
	public String getAccount() {
        return this.account;
    }
    
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Autoboxed from the primitive field, so the result is never null; a reply without quota reads
	 * 0, and getLeftSize behaves the same way.
	 */
	public Long getQuota() {
		return quota;
	}

	public void setQuota(long quota) {
		this.quota = quota;
	}

	public Long getLeftSize() {
		return leftSize;
	}

	public void setLeftSize(long leftSize) {
		this.leftSize = leftSize;
	}
	
	public void setSecureKey(String secureKey){
		this.secureKey = secureKey;
	}
	
	public String getSecureKey(){
		return secureKey;
	}

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

}
