/*
 * Stand-in for LuckyJayce's first-run guide overlay com.shizhefei.guide.GuideHelper, which can't
 * be had here. show() lays a dimmed full-screen layer over the activity's window with the first
 * page's tip views, each placed by its gravity; a tap on the layer turns to the next page, and
 * after the last one (or on dismiss()) the layer is removed. Tips here are placed on the whole
 * screen: the app names no target views for them.
 */
package com.shizhefei.guide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GuideHelper {
	private final Activity activity;
	private final List<TipData[]> pages = new ArrayList<TipData[]>();
	private FrameLayout layer;
	private int page;

	public GuideHelper(Activity activity) {
		this.activity = activity;
	}

	public GuideHelper addPage(TipData... tips) {
		pages.add(tips);
		return this;
	}

	public void show() {
		if (pages.isEmpty() || layer != null) {
			return;
		}
		layer = new FrameLayout(activity);
		layer.setBackgroundColor(0x99000000);
		layer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (page + 1 < pages.size()) {
					showPage(page + 1);
				} else {
					dismiss();
				}
			}
		});
		((ViewGroup) activity.getWindow().getDecorView()).addView(layer,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		showPage(0);
	}

	public void dismiss() {
		if (layer != null) {
			((ViewGroup) layer.getParent()).removeView(layer);
			layer.removeAllViews();
			layer = null;
		}
	}

	private void showPage(int index) {
		page = index;
		layer.removeAllViews();
		for (TipData tip : pages.get(index)) {
			if (tip.view.getParent() != null) {
				((ViewGroup) tip.view.getParent()).removeView(tip.view);
			}
			layer.addView(tip.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, tip.gravity));
		}
	}

	/** One tip of a page: its view and where it goes (a Gravity); targets: the views it is about. */
	public static class TipData {
		final View view;
		final int gravity;

		public TipData(View view, int gravity, View... targets) {
			this.view = view;
			this.gravity = gravity;
		}
	}
}
