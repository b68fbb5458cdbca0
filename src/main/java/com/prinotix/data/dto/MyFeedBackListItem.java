/*
 * One feedback entry with the author's head and nickname, content, creation time, image, a praise
 * count and an isPraise int. Its identity rests on id alone.
 */
package com.prinotix.data.dto;

/**
 * 纠错反馈
 */
public class MyFeedBackListItem {
	private String id;
	private String head;
	private String nickname;
	private String content;
	private String createTime;
	private String img;
	/**
	 * praise_count is a boxed Integer and can be null when unset, unlike isPraise, which defaults
	 * to 0.
	 */
	private Integer praise_count;
	private int isPraise;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public Integer getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(Integer praise_count) {
		this.praise_count = praise_count;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	/**
	 * Equality and hash use only id, so a fresh object with the same id is found by contains or
	 * indexOf even when its other fields differ.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof MyFeedBackListItem && id != null && id.equals(((MyFeedBackListItem) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
