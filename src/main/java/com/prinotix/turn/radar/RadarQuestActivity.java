/*
 * Shows a full-screen radar scanning animation while a web page loads underneath, then reveals the
 * page. onCreate sizes the centre image to a square of screen width and wires the JavaScript
 * bridge to a handler that opens search results or sets the title. It then loads the URL from
 * KEY_URL and starts the RadarView sweep after 600 ms. When the page finishes, showContent runs
 * one second later to stop the sweep, show the content and leave full-screen mode. A load error
 * stops the sweep, shows a toast and closes the activity, and two static helpers build endpoint
 * URLs from a parameter map.
 */
package com.prinotix.turn.radar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrevex.jingshi.R;
import com.renrevex.paita.SnapResultActivityExt;
import com.renrevex.paita.widget.AnalyticsTracker;
import com.renrevex.util.ScreenUtils;
import com.lorvaro.wedgit.UIUtils;
import com.renrevex.webview.DXHJSBridge;
import com.renrevex.webview.DXHWebVeiwClientListener;
import com.renrevex.webview.DXHWebView;
import com.lorvaro.wedgit.SupportScrollEventWebView;
import com.prinotix.turn.AppConfig;
import com.prinotix.turn.NoneImmerParentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 雷达题库活动页面
 * @FileName RadarQuestActivity.java
 *
 */
public class RadarQuestActivity extends NoneImmerParentActivity {

    
    private static String sPlaceholder = "";

	/**
	 * Same string as RadarBookActivity.KEY_URL, so either activity reads the URL from the same
	 * intent extra name.
	 */
	public static String KEY_URL = "RadarQuestActivity-KEY_URL"; 
	public static final String KEY_DXH = "BookRadarActivity_KEY_DXH";
	
	private DXHWebView webView = null;
	private RelativeLayout scanLayout = null;
	private RadarView radarView = null;
	private LinearLayout contentLayout = null;

	/**
	 * Handles bridge messages on the main thread: an open request starts the search result screen
	 * with the sid and optional picture path, and a title message replaces the title bar text.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case DXHJSBridge.MSG_JS_BRIDGE_OPEN_SID_PIC:
				/** 打开题目搜索结果页面*/
				String[] msgObj = null;
				String sid = "";
				String path = "";
				Bundle data = msg.getData();
				if(data !=null){
					// Array layout from the bridge: index 0 is the sid, index 1 the optional path,
					// which falls back to an empty string.
					msgObj = (String[]) data.getCharSequenceArray("KEY_BUNDLE_STRING_ARRAY");
					if(msgObj !=null){
						sid = msgObj[0];
						path = msgObj.length > 1?msgObj[1]:"";
						Intent intent = new Intent(RadarQuestActivity.this, SnapResultActivityExt.class);
						intent.putExtra("KEY_SNAP_SID", sid);
						intent.putExtra("KEY_SNAPPIC_PATH", path);
						startActivity(intent);
						// The event name is the same as on the book page, so clicks from both
						// screens are counted under one key.
						AnalyticsTracker.getInstance(RadarQuestActivity.this).trackEvent("radar_book_dxh_list_click");
					}
				}
				break;
			case DXHJSBridge.MSG_JS_BRIDGE_SET_TITLE:
				/** 改变了页面标题*/
				setTitleBarText((String) msg.obj);
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_radar_quest);
		// Full screen hides the status bar while the radar scans; showContent clears this flag
		// again.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
	//加载页面
		final Intent intent = getIntent();
		webView = (DXHWebView) findViewById(R.id.wb_content);
	//背景
		ImageView imageView = (ImageView) findViewById(R.id.img_center);
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		// Width and height are both set from the x of the screen size, so the background image is
		// a square as wide as the screen.
		layoutParams.height = ScreenUtils.getScreenSize(this).x;
		layoutParams.width = ScreenUtils.getScreenSize(this).x;
		imageView.setLayoutParams(layoutParams);
		
		webView.showProgressBar(false);
		// Bridge callbacks are only forwarded here; the handler does the actual work.
		webView.addJavascripInterfaceObject(new DXHJSBridge(this, webView.getDXHWebView(),new DXHJSBridge.JsBridgeCallBack() {
			public void aciton(Message msg) {
				handler.sendMessage(msg);
			}
		}));
		webView.addDXHWebVeiwClientListener(new DXHWebVeiwClientListener() {
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				// Waits one second after the page reports it has finished before revealing it, so
				// the radar stays on screen for that extra second.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showContent();
					}
				}, 1000);
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
				// Stops the sweep so it does not keep spinning behind the error toast; the
				// activity closes 1.5 seconds later.
				radarView.setFinished(true);
				UIUtils.toast("加载数据失败");
				handler.postDelayed(new Runnable() {   
				    public void run() {
				        finish(); 
				    }
				}, 1500);
			}
		});
		String urlString = intent.getStringExtra(KEY_URL);
		// radarView is looked up only after this call, but the listener callbacks use it, so it
		// must be assigned before any of them run.
		webView.loadUrl(urlString);

	//动画
		scanLayout = (RelativeLayout) findViewById(R.id.layout_scan);
		radarView = (RadarView) findViewById(R.id.radarview);
		// The sweep begins 600 ms after creation; startScan drops any start that is still pending.
		radarView.startScan(600);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 统计用码*/
		MobclickAgent.onResume(this);
		// Keeps the analytics session and the web view in step with the activity being shown or
		// hidden.
		webView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 统计用码*/
		MobclickAgent.onPause(this);
		webView.onPause();
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void configureWebView(SupportScrollEventWebView wvMain) {
		wvMain.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the WebView's own long-press handling
				// never runs.
				return true;
			}
		});
		WebSettings webSettings = wvMain.getSettings();
		// JavaScript, DOM storage and the app cache are enabled. The two file-URL access settings
		// are applied only from API 16 and API 17 on, respectively.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(true);
		}

		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		}

		webSettings.setAppCacheEnabled(true);
		// Mirrors the DXHWebView listener: an error stops the radar and closes the page after 1.5
		// s, and a finished page is revealed one second later.
		wvMain.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				radarView.setFinished(true);
				UIUtils.toast("加载数据失败");
				handler.postDelayed(new Runnable() {   
				    public void run() {
				        finish(); 
				    }
				}, 1500);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showContent();
					}
				}, 1000);
			}
		});
		
	}
	
	/**
	 * Reveals the page by stopping the sweep, showing the content and replacing full screen with
	 * an immersive status bar, and only then removing the scan overlay. Repeating the call, for
	 * example after a second page finish, sets the same state again.
	 */
	private void showContent() {
		radarView.setFinished(true);
		contentLayout.setVisibility(View.VISIBLE);
		immerseStatusbar();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		scanLayout.setVisibility(View.GONE);
	}


	
	
    
	//一些辅助静态方法
	
    /**
     * 根据答学号，去拼接URL
     * @param param 请求参数
     */
    public static String getRadarUrlByDxh(HashMap<String, String> param) {
        String urlString;
        
        // Each map value is concatenated as given: a missing key produces the text null, and
        // values are not URL-encoded.
        String params ="?sid="+param.get("sid")+"&dxh="+param.get("dxh")+"&gradeId="+param.get("gradeId")+"&subjectId="+param.get("subjectId")+"&mainKnowledgeId="+param.get("mainKnowledgeId")+"&otherKnowledgeId="+param.get("otherKnowledgeId");
        if (AppConfig.USE_TEST_SERVER) {
            urlString = "http://203.0.113.10:9097/statistic/v2/web/";
        }else {
            urlString = "http://radar.example/statistic/v2/web/";
        }
        // Only this path segment separates the dxh lookup from getRadarUrlBySid; the query string
        // and base address are built identically.
        String urlKey = "selectQuestKnowInfoByDxhId";
        String url=urlString+urlKey+params;
        return  url;
        
    }
    
     /**
     *  根据sid，去拼接URL
     * @param param 请求参数
     */
    public static String getRadarUrlBySid(HashMap<String, String> param) {
        String urlString;
        
        String params ="?sid="+param.get("sid")+"&dxh="+param.get("dxh")+"&gradeId="+param.get("gradeId")+"&subjectId="+param.get("subjectId")+"&mainKnowledgeId="+param.get("mainKnowledgeId")+"&otherKnowledgeId="+param.get("otherKnowledgeId");
        if (AppConfig.USE_TEST_SERVER) {
            urlString = "http://203.0.113.10:9097/statistic/v2/web/";
        }else {
            urlString = "http://radar.example/statistic/v2/web/";
        }
        // Sid-based endpoint; the query still carries every key, including dxh.
        String urlKey = "QuestKnowInfoBySid";
        String url=urlString+urlKey+params;
        return  url;
    }
	
	public void onClick(View view) {
		// Only the back button id is handled, and it closes the page; any other view id is
		// ignored.
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
