/*
 * Locally saved user profile with plain accessors: token and source, nickname, sex, phone, qq,
 * head, save time, grade, external token, openId, custody password, vip and mac address. Every
 * String field starts as an empty string rather than null. The only method with logic is
 * getOpenIdEncoded, which prepares openId for a query string.
 */
package com.prinotix.data.dto;

import java.net.URLEncoder;

/**
 * 本地保存的用户信息
 */
public class UserInfo {
	/**
	 * Because of the empty-string defaults, a UserInfo that was never filled returns "" from its
	 * String getters. Checks such as openId.length() > 0 then work without a null guard, unless a
	 * setter stored null.
	 */
	private String token = "";
	private String source = "";
	private String nickName = "";
	private int sex;
	private String phone = "";
	private String qq = "";
	private String head = "";
	private int saveTime;
	private int grade;
	private String externalToken = "";
	private String openId = "";
	private String custodyPassword = "";
	private String vip = "";
	private String macAddress = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(int saveTime) {
		this.saveTime = saveTime;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getExternalToken() {
		return externalToken;
	}

	public void setExternalToken(String externalToken) {
		this.externalToken = externalToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getCustodyPassword() {
		return custodyPassword;
	}

	public void setCustodyPassword(String custodyPassword) {
		this.custodyPassword = custodyPassword;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * openId URL-encoded for query strings
	 */
	public String getOpenIdEncoded() {
		// Uses the one-argument form of URLEncoder.encode. It turns spaces into '+' and reserved
		// characters into percent escapes, so "a b&c" becomes "a+b%26c".
		return URLEncoder.encode(openId);
	}
}
