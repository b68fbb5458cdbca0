/*
 * Stand-in for LuckyJayce's first-run guide overlay com.shizhefei.guide.GuideHelper, which can't
 * be had here. show() lays a dimmed full-screen layer over the activity's window with the tip views
 * of its one page (the app adds only one), each placed by its gravity; a tap on the layer (or
 * dismiss()) removes it. Tips here are placed on the whole screen: the app names no target views.
 */
package com.shizhefei.guide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GuideHelper {
	private final Activity activity;
	private TipData[] tips;
	private FrameLayout layer;

	public GuideHelper(Activity activity) {
		this.activity = activity;
	}

	public GuideHelper addPage(TipData... tips) {
		this.tips = tips;
		return this;
	}

	public void show() {
		if (tips == null || layer != null) {
			return;
		}
		layer = new FrameLayout(activity);
		layer.setBackgroundColor(0x99000000);
		layer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		((ViewGroup) activity.getWindow().getDecorView()).addView(layer,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		for (TipData tip : tips) {
			if (tip.view.getParent() != null) {
				((ViewGroup) tip.view.getParent()).removeView(tip.view);
			}
			layer.addView(tip.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, tip.gravity));
		}
	}

	public void dismiss() {
		if (layer != null) {
			((ViewGroup) layer.getParent()).removeView(layer);
			layer.removeAllViews();
			layer = null;
		}
	}

	/** One tip of the page: its view and where it goes (a Gravity); targets: the views it is about. */
	public static class TipData {
		final View view;
		final int gravity;

		public TipData(View view, int gravity, View... targets) {
			this.view = view;
			this.gravity = gravity;
		}
	}
}
