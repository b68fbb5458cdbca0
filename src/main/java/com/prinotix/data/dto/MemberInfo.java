/*
 * A membership result with a success flag, a message, an int isvip and an expireTime string,
 * exposed through plain getters and setters.
 */
package com.prinotix.data.dto;

/**
 * 会员信息
 */
public class MemberInfo {
	private boolean success;
	private String message;
	/**
	 * isvip is an int, not a boolean, and its values are not checked here.
	 */
	private int isvip;
	private String expireTime;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIsvip() {
		return isvip;
	}

	public void setIsvip(int isvip) {
		this.isvip = isvip;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
}
