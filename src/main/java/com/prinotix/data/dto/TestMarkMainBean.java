/*
 * A paper list response: a success flag, maxPage, a banner list of src and url pairs, and rows of
 * papers with title, grade, dxh, subject and url.
 */
package com.prinotix.data.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷列表
 */
public class TestMarkMainBean {
	/**
	 * BannerBean does not implement Serializable, unlike RowsBean, so it cannot go into an Intent
	 * extra as a Serializable.
	 */
	public static class BannerBean {
		private String src;
		private String url;

		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/**
	 * RowsBean implements Serializable so a single row can be put into an Intent or Bundle; all
	 * its fields are Strings, which serialize without extra work.
	 */
	public static class RowsBean implements Serializable {
		private String title;
		private String grade;
		private String dxh;
		private String subject;
		private String url;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getGrade() {
			return grade;
		}

		public void setGrade(String grade) {
			this.grade = grade;
		}

		public String getDxh() {
			return dxh;
		}

		public void setDxh(String dxh) {
			this.dxh = dxh;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	private boolean success;
	private int maxPage;
	private List<BannerBean> banner;
	private List<RowsBean> rows;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	public List<BannerBean> getBanner() {
		return banner;
	}

	public void setBanner(List<BannerBean> banner) {
		this.banner = banner;
	}

	public List<RowsBean> getRows() {
		return rows;
	}

	public void setRows(List<RowsBean> rows) {
		this.rows = rows;
	}
}
