package com.renrevex.lftvocieplayer.data.bean;

import java.io.Serializable;

/**
 * 播放参数，由H5的 openMediaPlayer(json) 传入：type(audio|video)、normal(播放地址)、title(标题)
 */
public class VoiceParams implements Serializable {

	private String type;
	private String normal;
	private String title;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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
