/*
 * The reply list for one comment. pcomment holds the parent comment with its praise data and
 * childrenCount. rows holds the replies, each naming the user it answers through commentedUserId
 * and commentedUserName. The outer class and both nested beans implement Serializable, so the
 * whole result can travel in a Bundle when rows is a serializable List. success and maxpage come
 * alongside, and every member is a plain accessor with no logic.
 */
package com.prinotix.data.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 头条评论的回复列表
 */
public class TopNewCommentDetailBean implements Serializable {
	/**
	 * topNewId ties the parent comment to its item. isPraise and praiseCount are ints, and
	 * childrenCount is a stored value, not counted from rows.
	 */
	public static class PcommentBean implements Serializable {
		private int id;
		private int topNewId;
		private String userId;
		private String userName;
		private String head;
		private String dateTime;
		private int isPraise;
		private int praiseCount;
		private String content;
		private int childrenCount;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getTopNewId() {
			return topNewId;
		}

		public void setTopNewId(int topNewId) {
			this.topNewId = topNewId;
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

		public String getDateTime() {
			return dateTime;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}

		public int getIsPraise() {
			return isPraise;
		}

		public void setIsPraise(int isPraise) {
			this.isPraise = isPraise;
		}

		public int getPraiseCount() {
			return praiseCount;
		}

		public void setPraiseCount(int praiseCount) {
			this.praiseCount = praiseCount;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getChildrenCount() {
			return childrenCount;
		}

		public void setChildrenCount(int childrenCount) {
			this.childrenCount = childrenCount;
		}
	}

	/**
	 * Each reply carries its own int id and author details, plus the commented user and
	 * commentedSource as Strings.
	 */
	public static class RowsBean implements Serializable {
		private int id;
		private String userId;
		private String userName;
		private String head;
		private String content;
		private String dateTime;
		private String commentedUserId;
		private String commentedUserName;
		private String commentedSource;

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

		public String getCommentedSource() {
			return commentedSource;
		}

		public void setCommentedSource(String commentedSource) {
			this.commentedSource = commentedSource;
		}
	}

	private boolean success;
	/**
	 * Spelled maxpage, unlike maxPage in TestMarkMainBean and MyFeedBackListResult; the getter and
	 * setter follow this spelling.
	 */
	private int maxpage;
	/**
	 * pcomment is a single object, not a list, and stays null until setPcomment is called.
	 */
	private PcommentBean pcomment;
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

	public PcommentBean getPcomment() {
		return pcomment;
	}

	public void setPcomment(PcommentBean pcomment) {
		this.pcomment = pcomment;
	}

	public List<RowsBean> getRows() {
		return rows;
	}

	public void setRows(List<RowsBean> rows) {
		this.rows = rows;
	}
}
