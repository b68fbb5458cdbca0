/*
 * A member-offer response split into a MetaBean that holds the success flag and a list of
 * DataBean, each pairing an urlInfo with an activityImg.
 */
package com.prinotix.data.dto;

import java.util.List;

/**
 * 会员特惠活动
 */
public class MemberSpecail {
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
		private String urlInfo;
		private String activityImg;

		public String getUrlInfo() {
			return urlInfo;
		}

		public void setUrlInfo(String urlInfo) {
			this.urlInfo = urlInfo;
		}

		public String getActivityImg() {
			return activityImg;
		}

		public void setActivityImg(String activityImg) {
			this.activityImg = activityImg;
		}
	}

	private MetaBean meta;
	/**
	 * data is a list here, unlike Promotion where it is a single object; it stays null until
	 * setData is called.
	 */
	private List<DataBean> data;

	public MetaBean getMeta() {
		return meta;
	}

	public void setMeta(MetaBean meta) {
		this.meta = meta;
	}

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}
}
