/*
 * A saved quest entry keyed by dxh, with userId, sid, favoritsCount, time, subject, previewImgPath
 * and a checked flag.
 */
package com.prinotix.data.dto;

/**
 * 导学号(收藏)
 */
public class QuestInfo {
	private String dxh;
	private String userId;
	private String sid;
	private int favoritsCount;
	private String time;
	private String subject;
	private String previewImgPath;

	public String getDxh() {
		return dxh;
	}

	public void setDxh(String dxh) {
		this.dxh = dxh;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getFavoritsCount() {
		return favoritsCount;
	}

	public void setFavoritsCount(int favoritsCount) {
		this.favoritsCount = favoritsCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPreviewImgPath() {
		return previewImgPath;
	}

	public void setPreviewImgPath(String previewImgPath) {
		this.previewImgPath = previewImgPath;
	}

	/**
	 * isChecked is public and is also wrapped by getIsChecked and setIsChecked, so either path
	 * changes the same value; it plays no part in equality.
	 */
	public boolean isChecked;

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Equality and hash use only dxh, so an entry is found in lists and sets by its dxh even when
	 * the other fields differ.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof QuestInfo && dxh != null && dxh.equals(((QuestInfo) o).dxh);
	}

	@Override
	public int hashCode() {
		return dxh == null ? 0 : dxh.hashCode();
	}
}
