/*
 * Serializable holder for the head and foot data of a headline detail page: its id, page and share
 * links, title, overview, image link, praise flag and count, and body content. It has no logic of
 * its own. Each getter returns whatever its setter last stored, and every field starts at Java's
 * default of zero or null.
 */
package com.prinotix.data.dto;

import java.io.Serializable;

/**
 * 头条详情页的头尾信息
 */
public class TopNewDetailHeaderFooter implements Serializable {
	private int topnewid;
	private String url;
	private String shareUrl;
	private String title;
	private String overview;
	private String imgUrl;
	/**
	 * The praise flag is an int, not a boolean, so whatever integer the source supplies is kept
	 * unchanged.
	 */
	private int isPraise;
	private int praiseCount;
	private String content;

	public int getTopnewid() {
		return topnewid;
	}

	public void setTopnewid(int topnewid) {
		this.topnewid = topnewid;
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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
}
