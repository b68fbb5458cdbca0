/*
 * Result of a headline list request: a success flag, a maxSendtime string, a maxpage count and the
 * rows of one page, each row a RowsBean describing one headline item. RowsBean adds the only
 * behaviour here, which is identity by id. Because of it, sets and List.contains treat two rows
 * with the same id as one item even when their other fields differ.
 */
package com.prinotix.data.dto;

import java.util.List;

/**
 * 头条列表
 */
public class TopNewListResultBean {
	/**
	 * One headline item. All its fields are plain values except previewimage, a list of strings
	 * that stays null until setPreviewimage is called.
	 */
	public static class RowsBean {
		private int id;
		private int template;
		private int ishot;
		private String pressLogo;
		private String pressName;
		private int browseCount;
		private int category;
		private String url;
		private int praiseCount;
		private String shareUrl;
		private int isPraise;
		private String title;
		private String overview;
		private List<String> previewimage;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getTemplate() {
			return template;
		}

		public void setTemplate(int template) {
			this.template = template;
		}

		public int getIshot() {
			return ishot;
		}

		public void setIshot(int ishot) {
			this.ishot = ishot;
		}

		public String getPressLogo() {
			return pressLogo;
		}

		public void setPressLogo(String pressLogo) {
			this.pressLogo = pressLogo;
		}

		public String getPressName() {
			return pressName;
		}

		public void setPressName(String pressName) {
			this.pressName = pressName;
		}

		public int getBrowseCount() {
			return browseCount;
		}

		public void setBrowseCount(int browseCount) {
			this.browseCount = browseCount;
		}

		public int getCategory() {
			return category;
		}

		public void setCategory(int category) {
			this.category = category;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public int getPraiseCount() {
			return praiseCount;
		}

		public void setPraiseCount(int praiseCount) {
			this.praiseCount = praiseCount;
		}

		public String getShareUrl() {
			return shareUrl;
		}

		public void setShareUrl(String shareUrl) {
			this.shareUrl = shareUrl;
		}

		public int getIsPraise() {
			return isPraise;
		}

		public void setIsPraise(int isPraise) {
			this.isPraise = isPraise;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getOverview() {
			return overview;
		}

		public void setOverview(String overview) {
			this.overview = overview;
		}

		public List<String> getPreviewimage() {
			return previewimage;
		}

		public void setPreviewimage(List<String> previewimage) {
			this.previewimage = previewimage;
		}

		/**
		 * Two rows are equal exactly when the other object is a RowsBean with the same id. Title,
		 * counts and every other field are ignored, so a refreshed copy of item 42 equals the
		 * older copy.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof RowsBean && id == ((RowsBean) o).id;
		}

		@Override
		public int hashCode() {
			return id;
		}
	}

	private boolean success;
	/**
	 * maxSendtime is kept as the raw string received; nothing here parses it.
	 */
	private String maxSendtime;
	private int maxpage;
	/**
	 * rows stays null until setRows is called, so code that iterates getRows must allow for null.
	 */
	private List<RowsBean> rows;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMaxSendtime() {
		return maxSendtime;
	}

	public void setMaxSendtime(String maxSendtime) {
		this.maxSendtime = maxSendtime;
	}

	public int getMaxpage() {
		return maxpage;
	}

	public void setMaxpage(int maxpage) {
		this.maxpage = maxpage;
	}

	public List<RowsBean> getRows() {
		return rows;
	}

	public void setRows(List<RowsBean> rows) {
		this.rows = rows;
	}
}
