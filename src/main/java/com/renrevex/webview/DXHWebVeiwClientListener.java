/*
 * Callbacks for the start, finish and failure of a DXHWebView page load.
 */
package com.renrevex.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * DXHWebView 页面加载过程的回调，由 DXHWebViewClient 转发
 */
public interface DXHWebVeiwClientListener {

	void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

	void onPageFinished(WebView view, String url);

	void onPageStarted(WebView view, String url, Bitmap favicon);
}
