/*
 * Base for reply objects: holds a numeric code that starts at -1 and a message that can only be
 * written.
 */
package com.cmcm.cloud.user.core.result;

public class Result {
	/** 返回码，当返回code=0时表示成功，否则为失败*/
	private int code = -1;
	private String message = null;
	
	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
}
