/*
 * A promotion response in which a MetaBean carries the success flag and a single DataBean holds
 * mainUrl and urlInfo.
 */
package com.prinotix.data.dto;

/**
 * 推广活动
 */
public class Promotion {
	public static class MetaBean {
		private boolean success;

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}
	}

	public static class DataBean {
		private String mainUrl;
		private String urlInfo;

		public String getMainUrl() {
			return mainUrl;
		}

		public void setMainUrl(String mainUrl) {
			this.mainUrl = mainUrl;
		}

		public String getUrlInfo() {
			return urlInfo;
		}

		public void setUrlInfo(String urlInfo) {
			this.urlInfo = urlInfo;
		}
	}

	private MetaBean meta;
	/**
	 * data is one object, not a list as in MemberSpecail, and stays null until setData is called.
	 */
	private DataBean data;

	public MetaBean getMeta() {
		return meta;
	}

	public void setMeta(MetaBean meta) {
		this.meta = meta;
	}

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}
}
