/*
 * Stand-in for Umeng social's share call com.umeng.socialize.ShareAction, which can't be had here.
 * open() shares through Android's own share sheet instead of Umeng's panel: an ACTION_SEND Intent
 * (text/plain) with the title as subject, the text and the link as text and the image as stream,
 * in a chooser.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private final Activity activity;
	private String title;
	private String text;
	private String targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public void open() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (!TextUtils.isEmpty(title)) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		StringBuilder body = new StringBuilder();
		if (!TextUtils.isEmpty(text)) {
			body.append(text);
		}
		if (!TextUtils.isEmpty(targetUrl)) {
			body.append(body.length() > 0 ? "\n" : "").append(targetUrl);
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		if (media != null && media.toUri() != null) {
			send.putExtra(Intent.EXTRA_STREAM, media.toUri());
		}
		activity.startActivity(Intent.createChooser(send, TextUtils.isEmpty(title) ? "分享" : title));
	}
}
