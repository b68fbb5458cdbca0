/*
 * Handles page events for one DXHWebView. It routes navigations through DXHWebViewUrlintercepter,
 * shows and hides the wrapper's progress bar, and forwards start, finish and error events to the
 * wrapper's listener when one is set. After each page finishes, it injects a script that reports
 * the page's meta description back to Java.
 */
package com.renrevex.webview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DXHWebViewClient extends WebViewClient{

    private DXHWebView mDXHWebView;

    public DXHWebViewClient(DXHWebView dxhWebView) {
        this.mDXHWebView = dxhWebView;
    }

    private WebView getWebView() {
        return mDXHWebView.getDXHWebView();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        //未被拦截的URL带上请求头自行加载
        boolean isShouldOver = DXHWebViewUrlintercepter.SEFL.intercepter(url);
        if (!isShouldOver){
            view.loadUrl(url,mDXHWebView.getHeaderMap(url));
        }
        // Always returns true, so the WebView never follows a navigation by itself. URLs the
        // interceptor does not claim are reloaded here with the wrapper's headers, while tel:
        // links go only to the interceptor.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DXHWebVeiwClientListener listener = mDXHWebView.getDXHWebVeiwClientListener();
        if(listener != null){
            listener.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The base implementation passes main-frame errors on to the four-argument overload above,
        // so those errors still reach the listener.
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        mDXHWebView.getProgressBar().setVisibility(View.GONE);
        DXHWebVeiwClientListener listener = mDXHWebView.getDXHWebVeiwClientListener();
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
        // Finds the first meta tag whose name is "description" in any letter case and hands its
        // content to onGetHtmlDescription on the androiddaoxuehao object. For <meta
        // name="Description" content="x">, the call receives "x".
        view.loadUrl("javascript:(function(){" +
                "var meta=document.getElementsByTagName('meta');" +
                "for(i in meta){" +
                "if(typeof meta[i].name!=\"undefined\"&&meta[i].name.toLowerCase()==\"description\")" +
                "{window." + DXHWebView.JS_OBJECT_DAOXUEHAO + ".onGetHtmlDescription(meta[i].content);break}}" + "})()");

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mDXHWebView.getShowProgress()) {
            mDXHWebView.getProgressBar().setVisibility(View.VISIBLE);

        }
        DXHWebVeiwClientListener listener = mDXHWebView.getDXHWebVeiwClientListener();
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }

    }


}
