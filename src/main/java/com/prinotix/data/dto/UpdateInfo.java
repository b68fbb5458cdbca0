/*
 * Serializable answer to a version check: whether the request succeeded, whether an update exists
 * and whether it is forced, plus the package link, md5, version name, size and description text.
 * The class only stores these values, and the caller decides what to do with update and
 * forceUpdate.
 */
package com.prinotix.data.dto;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateInfo implements Serializable {
	private boolean success;
	private boolean update;
	private String url;
	private String md5;
	private boolean forceUpdate;
	private String versionName;
	/**
	 * size is a string, so any unit or formatting from the source is kept as received.
	 */
	private String size;
	private String info;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
