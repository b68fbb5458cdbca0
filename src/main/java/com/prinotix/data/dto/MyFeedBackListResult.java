/*
 * One page of feedback results: a success flag, maxPage and the rows of MyFeedBackListItem, with
 * plain accessors.
 */
package com.prinotix.data.dto;

import java.util.List;

/**
 * 纠错反馈列表
 */
public class MyFeedBackListResult {
	private boolean success;
	private int maxPage;
	private List<MyFeedBackListItem> rows;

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

	public List<MyFeedBackListItem> getRows() {
		return rows;
	}

	public void setRows(List<MyFeedBackListItem> rows) {
		this.rows = rows;
	}
}
