/*
 * Mirrors page-load progress onto the DXHWebView's top progress bar, but only when that view
 * allows it.
 */
package com.renrevex.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class DXHWebChromeClient extends WebChromeClient {

    private DXHWebView mDXHWebView;

    public DXHWebChromeClient(DXHWebView dxhWebView) {
        this.mDXHWebView = dxhWebView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        //页面加载进度显示在顶部的进度条上
        ProgressBar progressBar = mDXHWebView.getProgressBar();
        if (progressBar != null && mDXHWebView.getShowProgress()) {
            progressBar.setProgress(newProgress);
            // Shown for 0–99, e.g. 40 keeps it visible, and hidden once 100 is reached.
            progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }
}
