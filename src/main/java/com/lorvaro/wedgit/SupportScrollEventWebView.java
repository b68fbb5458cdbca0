/*
 * A WebView that reports each scroll position change to an optional listener and hides the
 * on-screen zoom buttons while keeping zoom. Every constructor calls disableZoomController. On
 * older systems that call fetches the zoom controller by reflection, and onTouchEvent then hides
 * the controller on each touch.
 */
package com.lorvaro.wedgit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public class SupportScrollEventWebView extends WebView {

	private ScrollListener mOnScrollChangedCallback;

	private ZoomButtonsController zoomController = null;

	public interface ScrollListener {
		void onScrolled(int l, int t);
	}

	public SupportScrollEventWebView(Context context) {
		super(context);
		disableZoomController();
	}

	public SupportScrollEventWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		disableZoomController();
	}

	public SupportScrollEventWebView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		disableZoomController();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// l and t are the new horizontal and vertical offsets; with no callback set, nothing is
		// forwarded.
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScrolled(l, t);
		}
	}

	@SuppressLint("NewApi")
	private void disableZoomController() {
		// From API 11 the settings can keep pinch zoom while hiding the buttons; earlier versions
		// lack setDisplayZoomControls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.getSettings().setBuiltInZoomControls(true);
			this.getSettings().setDisplayZoomControls(false);
		} else {
			fetchZoomController();
		}
	}

	private void fetchZoomController() {
		try {
			Class<?> webview = Class.forName("android.webkit.WebView");
			Method method = webview.getMethod("getZoomButtonsController");
			// If reflection fails, the controller stays null and touches leave the buttons alone.
			zoomController = (ZoomButtonsController) method.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnScrollChangedCallback(
			final ScrollListener onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (zoomController != null) {
			zoomController.setVisible(false);
		}
		// Returns true whatever super returned, so every touch event is treated as consumed.
		return true;
	}

}
