/*
 * Wraps an Android WebView in a RelativeLayout with a thin progress bar pinned to the top, and
 * applies shared settings on construction. Every constructor runs init, which creates both
 * children. It also installs DXHWebChromeClient and DXHWebViewClient, each holding a reference
 * back to this wrapper, and points the DXHWebViewUrlintercepter singleton at the context. The
 * clients read the progress bar, the show-progress flag, the listener and getHeaderMap through
 * this class, so the wrapper is the state they share.
 */
package com.renrevex.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renrevex.util.DensityUtils;
import com.renrevex.jingshi.R;
import com.prinotix.data.dao.DataAccessDao;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 封装的webview
 */
public class DXHWebView extends RelativeLayout {

    /**
     * 此字符串值，不可修改，H5直接使用
     */
    public static final String JS_OBJECT_DAOXUEHAO = "androiddaoxuehao";
    public static final String JS_OBJECT_JS_TO_ANDROID = "jsToAndroid";
    /**
     * Concatenation gives "androidpaita"; the next constant likewise gives "androidradarbook".
     */
    public static final String JS_OBJECT_PAITA = "android" + "paita";
    public static final String JS_OBJECT_RADAR_BOOK = "android" + "radarbook";

    /**
     * Created in addWebView during construction, so every public method finds it non-null; destroy
     * leaves it pointing at the destroyed view.
     */
    private WebView mDXHWebView = null;
    private Context mContext;
    private DXHWebVeiwClientListener mDXHWebVeiwClientListener;
    /**
     * Read by DXHWebViewClient at each page start; the default of true means the bar appears
     * unless showProgressBar(false) is called.
     */
    private boolean mShowProgress = true;
    private ProgressBar mProgressBar;

    public DXHWebView(Context context) {
        super(context);
        init(context);
    }

    public DXHWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public DXHWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void addWebView(Context context) {
        mDXHWebView = new WebView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mDXHWebView, layoutParams);
    }

    private void init(Context context) {
        // Must be set before addProgressBar runs, because that method reads mContext to turn the
        // 3dp bar height into pixels.
        this.mContext = context;
        // The WebView is added first, so the progress bar is the later child and is drawn over the
        // top edge of the page.
        addWebView(context);
        addProgressBar(context);

        mDXHWebView.setWebChromeClient(new DXHWebChromeClient(this));
        mDXHWebView.setWebViewClient(new DXHWebViewClient(this));
        initSettings();
        // The interceptor is a single enum constant, so each new DXHWebView replaces the context
        // it uses for dialogs and calls.
        DXHWebViewUrlintercepter.SEFL.init(context);
    }

    /**
     * 获取请求URL对应的HTTP头
     *
     * @param url 要请求的URL
     * @return 返回的HTTP头的Map
     */
    public Map<String, String> getHeaderMap(String url) {
        // Used both by loadUrl here and by DXHWebViewClient when it reloads a navigation itself,
        // so both paths send the same headers.
        return DataAccessDao.getInstance().getHttpGetHeader(url);
    }

    private void initSettings() {
        // 设置 WebView 是否支持 JavaScript, 默认是false
        WebSettings webSet = mDXHWebView.getSettings();
        webSet.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSet.setAllowFileAccessFromFileURLs(true);
        }
        webSet.setDomStorageEnabled(true);
        webSet.setDatabaseEnabled(true);
        webSet.setAllowFileAccess(true);
        webSet.setUseWideViewPort(true);
        webSet.setLoadWithOverviewMode(true);

        webSet.setBuiltInZoomControls(true);
        webSet.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Pinch zoom stays on through the built-in controls, but the on-screen zoom buttons
            // are hidden; this setter exists only from API 11.
            webSet.setDisplayZoomControls(false);
        }
    }

    public WebView getDXHWebView() {
        return mDXHWebView;
    }

    public void addJavascripInterfaceObject(Object object) {
        // The same object is exposed under four names, so page scripts can reach it through any of
        // them; DXHWebViewClient's description script relies on the androiddaoxuehao name.
        mDXHWebView.addJavascriptInterface(object, JS_OBJECT_DAOXUEHAO);
        mDXHWebView.addJavascriptInterface(object, JS_OBJECT_JS_TO_ANDROID);
        mDXHWebView.addJavascriptInterface(object, JS_OBJECT_PAITA);
        mDXHWebView.addJavascriptInterface(object, JS_OBJECT_RADAR_BOOK);
    }

    public void onPause() {
        try {
            // Looked up by reflection; any failure is caught and ignored, so the call then does
            // nothing.
            Method method = mDXHWebView.getClass().getMethod("onPause");
            method.invoke(mDXHWebView, (Object[]) null);
        } catch (Exception e) {
        }
    }

    public void onResume() {
        try {
            Method method = mDXHWebView.getClass().getMethod("onResume");
            method.invoke(mDXHWebView, (Object[]) null);
        } catch (Exception e) {
        }
    }

    public void destroy() {
        // A blank asset page is loaded before history and cache are cleared and the view is
        // detached and destroyed; later calls on this wrapper would reach the destroyed WebView.
        mDXHWebView.loadUrl("file:///android_asset/empty.html");
        mDXHWebView.clearHistory();
        mDXHWebView.clearCache(true);
        removeView(mDXHWebView);
        mDXHWebView.destroy();
    }

    public boolean getShowProgress() {
        return mShowProgress;
    }

    public void showProgressBar(boolean state) {
        // The flag is stored even when the bar is null, and the client rechecks it at each page
        // start; page finish hides the bar regardless of the flag.
        mShowProgress = state;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(mShowProgress ? View.VISIBLE : View.GONE);
        }

    }

    private void addProgressBar(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mProgressBar = (ProgressBar) inflater.inflate(R.layout.dxh_wbb_progrssbar, null);
        mProgressBar.setMax(100);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(mContext, 3));
        //进度条贴在顶部
        layoutParams.addRule(ALIGN_PARENT_TOP);
        this.addView(mProgressBar, layoutParams);
    }

    public void addDXHWebVeiwClientListener(DXHWebVeiwClientListener listener) {
        // Only one listener is kept, and a later call replaces it; passing null stops forwarding,
        // because the client checks for null.
        this.mDXHWebVeiwClientListener = listener;
    }

    public DXHWebVeiwClientListener getDXHWebVeiwClientListener() {
        return mDXHWebVeiwClientListener;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }


    public void evaluateJavascript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and above the script runs through evaluateJavascript and its result is
            // ignored; older versions load it as a URL instead. For the script "foo()", both paths
            // receive "javascript:foo()".
            mDXHWebView.evaluateJavascript("javascript:" + script, new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String esult) {

                }
            });
        } else {
            mDXHWebView.loadUrl("javascript:" + script);
        }
    }

    public boolean canGoBack() {
        return mDXHWebView.canGoBack();
    }

    public void goBack() {
        mDXHWebView.goBack();
    }

    public void loadUrl(String url) {
        mDXHWebView.loadUrl(url, getHeaderMap(url));
    }

    public void loadDataWithBaseURL(String baseUrl,String data, String mimeType, String encoding, String historyUrl) {
        // Unlike loadUrl, this passes no extra headers.
        mDXHWebView.loadDataWithBaseURL(baseUrl,data,mimeType,encoding,historyUrl);
    }


}
