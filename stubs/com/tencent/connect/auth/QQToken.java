/*
 * Stand-in for the Tencent QQ open SDK's session token com.tencent.connect.auth.QQToken.
 */
package com.tencent.connect.auth;

public class QQToken {
	private String accessToken;
	private String openId;
	private long expiresAt;

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}
}
