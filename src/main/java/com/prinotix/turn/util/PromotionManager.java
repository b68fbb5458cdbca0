/*
 * Keeps the current promotion in memory and as JSON in a private preferences file, and opens its
 * pages in the in-app browser. fetchPromotion refreshes it on TaskExecutor through
 * PromotionFetcher, which calls savePromotion or clearPromotion. loadPromotion serves the cached
 * object or parses the stored JSON. The click listeners in this package read the dialog field.
 */
package com.prinotix.turn.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alibaba.fastjson.JSON;
import com.renrevex.camarelibs.imageutil.CacheDirs;
import com.renrevex.paita.widget.AnalyticsTracker;
import com.renrevex.webview.DXHWebBrowserAcitivy;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.dto.Promotion;

public class PromotionManager {
	public PromotionManager(Context ctx) {
		context = ctx;
		this.prefs = context.getSharedPreferences(promotionPrefsName, Context.MODE_PRIVATE);

		this.coverBaseUrl = CacheDirs.getInstance(context).getCacheDirectory("promotionCover") + "/";
	}
	
	public void openPromotion() {
		Intent intent = new Intent(context, DXHWebBrowserAcitivy.class);
		// Precondition: a promotion must be saved, since the result of loadPromotion is
		// dereferenced directly.
		intent.putExtra("key_dxh_Browser_path", loadPromotion().getData().getMainUrl());
		UIUtils.startLFTActivity(context, intent);

		// 给出统计
		AnalyticsTracker.getInstance(context).trackEvent("main_click_promotion");
	}
	
	/** 后台拉取当前活动，有新活动时发出 EventFindNewPromotion */
	public void fetchPromotion() {
		TaskExecutor.getInstance().execute(new PromotionFetcher(this));
	}

	Dialog dialog = null;
	public void onShown() {

	}
	
	public void onHidden() {
		
	}

	public void openUrlInfo() {
		final Promotion data = loadPromotion();
		// Does nothing when no promotion is cached or stored.
		if(data != null) {
			Intent intent = new Intent(context, DXHWebBrowserAcitivy.class);
			intent.putExtra("key_dxh_Browser_path", data.getData().getUrlInfo());
			UIUtils.startLFTActivity(context, intent);
			// 给出统计
			AnalyticsTracker.getInstance(context).trackEvent("main_click_promotion");
		}
	}
	
	public void savePromotion(final Promotion object) {
		this.promotion = object;
		String content = JSON.toJSONString(object);
		Editor e = prefs.edit();
		e.putString(totalKey, content);
		// commit writes synchronously before returning.
		e.commit();
	}
	
	public Promotion loadPromotion() {
		// Cached after the first successful parse; an absent key gives null, and unparseable JSON
		// also gives null without caching anything.
		if(this.promotion != null) {
			return this.promotion;
		} else {
			String content = prefs.getString(totalKey, "");
			if(content.length() == 0) {
				// 说明系统默认没有活动数据
				return null;
			}
			try {
				return this.promotion = JSON.parseObject(content, Promotion.class);
			} catch(Exception ex) {
				return null;
			}
		}
	}
	
	/**
	 * Clears every key in DATA_PROMOTION, not only totalKey, and the cached object.
	 */
	public void clearPromotion() {
		this.promotion = null;
		Editor e = prefs.edit();
		e.clear();
		e.commit();
	}
	
	private String promotionPrefsName = "DATA_PROMOTION";
	
	private SharedPreferences prefs;
	
	private Context context;
	private String coverBaseUrl = "";
	private String totalKey = "KEY_PROMOTION_TOTAL";

	private Promotion promotion;
}
