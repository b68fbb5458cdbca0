/*
 * Publisher info with a success flag and logo, name and about strings; it has only accessors and
 * no validation.
 */
package com.prinotix.data.dto;

/**
 * 出版社信息
 */
public class PublishInfoBean {
	private boolean success;
	private String logo;
	private String name;
	private String about;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}
}
