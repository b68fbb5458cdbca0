/*
 * A membership order result: a success flag and a message plus projectName, price, subject, body
 * and busTradeNo strings, read and written only through plain accessors.
 */
package com.prinotix.data.dto;

/**
 * 会员订单
 */
public class MemberOrderInfo {
	private boolean success;
	private String message;
	private String projectName;
	/**
	 * price is stored as a String, so any arithmetic on it needs the caller to parse it first.
	 */
	private String price;
	private String subject;
	private String body;
	private String busTradeNo;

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

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBusTradeNo() {
		return busTradeNo;
	}

	public void setBusTradeNo(String busTradeNo) {
		this.busTradeNo = busTradeNo;
	}
}
