/*
 * Stand-in for Umeng social's share image com.umeng.socialize.media.UMImage: an app drawable or an
 * image URL, handed on as a Uri.
 */
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class UMImage {
	private final Uri uri;

	public UMImage(Context context, int drawableRes) {
		uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + drawableRes);
	}

	public UMImage(Context context, String imageUrl) {
		uri = imageUrl == null ? null : Uri.parse(imageUrl);
	}

	public Uri toUri() {
		return uri;
	}
}
