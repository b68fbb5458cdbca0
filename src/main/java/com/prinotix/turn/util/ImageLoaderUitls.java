/*
 * Single-instance Picasso wrapper that loads URLs or drawable resources into image views, decoded
 * as RGB_565 without fade; init must supply the context first, since every load uses mContext.
 */
package com.prinotix.turn.util;

import android.content.Context;
import android.graphics.Bitmap.Config;
import android.text.TextUtils;
import android.widget.ImageView;

import com.renrevex.jingshi.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public enum ImageLoaderUitls {
	INSTENCE;

	private final static int RES_ID_EMPTY = R.drawable.empty_photo;
	private final static int RES_ID_FAIL = R.drawable.img_load_fail;

	private Context mContext = null;

	public void init(Context context) {
		mContext = context;
	}

	public void displayImage(String url, ImageView imageView) {
		// A null url or view does nothing; an empty url shows the failure image directly, while a
		// real url shows the empty placeholder until it loads, or the failure image on error.
		if(null != imageView && null != url) {
			if(TextUtils.isEmpty(url)) {
				Picasso.with(mContext).load(RES_ID_FAIL).noFade().config(Config.RGB_565).into(imageView);
			} else {
				Picasso.with(mContext).load(url).error(RES_ID_FAIL).placeholder(RES_ID_EMPTY).noFade().config(Config.RGB_565).into(imageView);
			}
		}
	}


	public void displayImage(String url, ImageView imageView, Transformation transform) {
		// Same rules as the two-argument form, with the transformation applied to whichever image
		// loads.
		if(null != imageView && null != url) {
			if(TextUtils.isEmpty(url)) {
				Picasso.with(mContext).load(RES_ID_FAIL).noFade().config(Config.RGB_565).transform(transform).into(imageView);
			} else {
				Picasso.with(mContext).load(url).error(RES_ID_FAIL).placeholder(RES_ID_EMPTY).noFade().config(Config.RGB_565).transform(transform).into(imageView);
			}	
		}
	}

	public void displayImage(int resId, ImageView imageView) {
		if(null != imageView) {
			// Exceptions thrown while starting the load are swallowed.
			try{
				Picasso.with(mContext).load(resId).error(RES_ID_FAIL).placeholder(RES_ID_EMPTY).noFade().config(Config.RGB_565).into(imageView);
			}catch (Exception e) {
			}
		}
	}
	/**
	 * Same as the resource overload, with centerCrop added to the request.
	 */
	public void displayImageCenterCorp(int resId, ImageView imageView) {
		if(null != imageView) {
			try{
				Picasso.with(mContext).load(resId).error(RES_ID_FAIL).placeholder(RES_ID_EMPTY).centerCrop().noFade().config(Config.RGB_565).into(imageView);
			}catch (Exception e) {
			}
		}
	}
}
