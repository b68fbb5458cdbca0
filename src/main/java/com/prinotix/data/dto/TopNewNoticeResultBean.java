/*
 * Serializable result of a headline notice request: a success flag, a count and a list of RowsBean
 * rows. Each row describes one message with its id, title, user name, head, commented content,
 * content, links and overview. Both classes implement Serializable, so the whole result can be
 * written out as long as the list that holds the rows is serializable too.
 */
package com.prinotix.data.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 头条消息
 */
public class TopNewNoticeResultBean implements Serializable {
	/**
	 * One message row. Unlike the list bean's rows it defines no equals or hashCode, so two rows
	 * compare by reference even when their messageId matches.
	 */
	public static class RowsBean implements Serializable {
		private int messageId;
		private String title;
		private String userName;
		private String head;
		private String commentedContent;
		private String content;
		private String url;
		private String shareUrl;
		private String overview;

		public int getMessageId() {
			return messageId;
		}

		public void setMessageId(int messageId) {
			this.messageId = messageId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getHead() {
			return head;
		}

		public void setHead(String head) {
			this.head = head;
		}

		public String getCommentedContent() {
			return commentedContent;
		}

		public void setCommentedContent(String commentedContent) {
			this.commentedContent = commentedContent;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getShareUrl() {
			return shareUrl;
		}

		public void setShareUrl(String shareUrl) {
			this.shareUrl = shareUrl;
		}

		public String getOverview() {
			return overview;
		}

		public void setOverview(String overview) {
			this.overview = overview;
		}
	}

	private boolean success;
	/**
	 * count is stored apart from rows, and nothing here ties it to rows.size().
	 */
	private int count;
	private List<RowsBean> rows;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<RowsBean> getRows() {
		return rows;
	}

	public void setRows(List<RowsBean> rows) {
		this.rows = rows;
	}
}
