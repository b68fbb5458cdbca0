/*
 * A paged comment list. Each RowsBean is a top-level comment with author, content, time, praise
 * data, source and a children list of ChildrenBean replies. success and maxpage describe the page.
 * Only ChildrenBean implements Serializable; RowsBean and the outer class do not.
 */
package com.prinotix.data.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 头条评论列表
 */
public class TopNewCommentListBean {
	public static class RowsBean {
		/**
		 * ChildrenBean implements Serializable, so a reply can be passed on its own in an Intent
		 * or Bundle; unlike RowsBean it has no head or dateTime.
		 */
		public static class ChildrenBean implements Serializable {
			private int id;
			private String userId;
			private String userName;
			private String content;
			private String commentedUserId;
			private String commentedUserName;

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getUserId() {
				return userId;
			}

			public void setUserId(String userId) {
				this.userId = userId;
			}

			public String getUserName() {
				return userName;
			}

			public void setUserName(String userName) {
				this.userName = userName;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getCommentedUserId() {
				return commentedUserId;
			}

			public void setCommentedUserId(String commentedUserId) {
				this.commentedUserId = commentedUserId;
			}

			public String getCommentedUserName() {
				return commentedUserName;
			}

			public void setCommentedUserName(String commentedUserName) {
				this.commentedUserName = commentedUserName;
			}
		}

		private int id;
		private String userId;
		private String userName;
		private String head;
		private String content;
		private String dateTime;
		private int praiseCount;
		private int isPraise;
		/**
		 * childrenCount is a separate stored field and is not derived from the size of children.
		 */
		private int childrenCount;
		private String source;
		private List<ChildrenBean> children;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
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

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getDateTime() {
			return dateTime;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}

		public int getPraiseCount() {
			return praiseCount;
		}

		public void setPraiseCount(int praiseCount) {
			this.praiseCount = praiseCount;
		}

		public int getIsPraise() {
			return isPraise;
		}

		public void setIsPraise(int isPraise) {
			this.isPraise = isPraise;
		}

		public int getChildrenCount() {
			return childrenCount;
		}

		public void setChildrenCount(int childrenCount) {
			this.childrenCount = childrenCount;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public List<ChildrenBean> getChildren() {
			return children;
		}

		public void setChildren(List<ChildrenBean> children) {
			this.children = children;
		}

		/**
		 * Equality uses only id and hashCode returns the id itself, so comments with the same id
		 * match in lists and sets; id 42 hashes to 42.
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
	 * Keeps the lower-case maxpage spelling also used in TopNewCommentDetailBean.
	 */
	private int maxpage;
	private List<RowsBean> rows;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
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
