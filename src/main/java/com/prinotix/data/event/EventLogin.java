/*
 * Result of a third-party login: the sucess flag, a message that defaults to an empty string, and
 * the UserInfo obtained, which stays null until setUserInfo is called.
 */
package com.prinotix.data.event;

import com.prinotix.data.dto.UserInfo;

/**
 * 第三方登录结果的事件
 */
public class EventLogin {

	private boolean sucess;
	private String message = "";
	private UserInfo userInfo;

	public boolean isSucess() {
		return sucess;
	}

	public void setSucess(boolean sucess) {
		this.sucess = sucess;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
