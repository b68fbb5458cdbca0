/*
 * Plain holder with no checks; PlayerController treats a null or empty normal as unplayable, and a
 * null title shows as blank.
 */
package com.renrevex.lftvocieplayer.data.bean;

/**
 * 播放参数，由H5的 openMediaPlayer(json) 传入：normal(播放地址)、title(标题)
 */
public class VoiceParams {

	private String normal;
	private String title;

	public String getNormal() {
		return normal;
	}

	public void setNormal(String normal) {
		this.normal = normal;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
