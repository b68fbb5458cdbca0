/*
 * Result of editing the avatar or nickname: a success flag, a message, and the head string
 * returned. The fields start as false or null.
 */
package com.prinotix.turn.clip.bean;

/**
 * 修改头像昵称的结果
 */
public class EditUserInfo {
	private boolean success;
	private String message;
	private String head;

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

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}
}
