/*
 * Hosts a web page in a DXHWebView, loading the URL passed in the intent under KEY_URL while a
 * progress dialog covers the screen. The JavaScript bridge forwards messages to the handler. The
 * handler either opens the search result screen for a given sid and picture path, or changes the
 * title bar text. The dialog is dismissed when the page finishes, when loading fails, when the
 * user cancels it, or after five seconds, whichever comes first. A load error or a cancel also
 * closes the activity, and getRadarBookUrlByDxh builds the zipBook endpoint URL from a parameter
 * map.
 */
package com.prinotix.turn.radar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.renrevex.jingshi.R;
import com.renrevex.paita.SnapResultActivityExt;
import com.renrevex.paita.widget.AnalyticsTracker;
import com.renrevex.webview.DXHJSBridge;
import com.renrevex.webview.DXHWebVeiwClientListener;
import com.renrevex.webview.DXHWebView;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.turn.AppConfig;
import com.prinotix.turn.ParentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 雷达书活动页面
 * @FileName RadarBookActivity.java
 *
 */
public class RadarBookActivity extends ParentActivity {


	/**
	 * Holds the same string as RadarQuestActivity.KEY_URL, so both activities read the URL from an
	 * intent extra of the same name.
	 */
	public static String KEY_URL = "RadarQuestActivity-KEY_URL"; 
	public static final String KEY_DXH = "BookRadarActivity_KEY_DXH";
	public static final String KEY_OPEN_TYPE = "OPEN_TYPE";
	public static final String TYPE_BOOK = "TYPE_BOOK";
	
	Dialog progressDialog;
	
	private DXHWebView webView = null;

	/**
	 * Receives bridge messages forwarded by the JsBridgeCallBack in onCreate and handles them on
	 * the thread the handler was created on, the one that constructs the activity.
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
					// The bridge packs its arguments as a string array: element 0 is the sid and
					// element 1, if present, the picture path; with a single element the path
					// stays empty.
					msgObj = (String[]) data.getCharSequenceArray("KEY_BUNDLE_STRING_ARRAY");
					if(msgObj !=null){
						sid = msgObj[0];
						path = msgObj.length > 1?msgObj[1]:"";
						Intent intent = new Intent(RadarBookActivity.this, SnapResultActivityExt.class);
						intent.putExtra("KEY_SNAP_SID", sid);
						intent.putExtra("KEY_SNAPPIC_PATH", path);
						startActivity(intent);
						AnalyticsTracker.getInstance(RadarBookActivity.this).trackEvent("radar_book_dxh_list_click");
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
		
		setContentView(R.layout.activity_layout_radar_book);
		Intent intent = getIntent();
		
		webView = (DXHWebView) findViewById(R.id.wb_content);
		webView.showProgressBar(false);
		webView.addJavascripInterfaceObject(new DXHJSBridge(this, webView.getDXHWebView(), new DXHJSBridge.JsBridgeCallBack() {
			public void aciton(Message msg) {
				handler.sendMessage(msg);
			}
		}));
		webView.addDXHWebVeiwClientListener(new DXHWebVeiwClientListener() {
			public void onPageStarted(WebView view, String url,Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Ends the loading overlay as soon as the page has loaded, before the five-second
				// fallback.
				hideLoadingDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				hideLoadingDialog();
				UIUtils.toast("加载数据失败");
				// Leaves 1.5 seconds for the toast to show before the page closes.
				handler.postDelayed(new Runnable() {   
				    public void run() {
				        finish(); 
				    }
				}, 1500);
				
			}
		});
		String urlString = intent.getStringExtra(KEY_URL);
		
		// The dialog cannot be dismissed by touching outside it; cancelling it, for example with
		// the back key, closes the whole activity as well.
		progressDialog = UIUtils.getLFTProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				hideLoadingDialog();
				finish();
			}
		});
		progressDialog.show();
		// Fallback that dismisses the dialog after five seconds even if no page callback has
		// arrived yet.
		handler.postDelayed(new Runnable() {
			public void run() {
				hideLoadingDialog();
			}
		}, 5000);
		webView.loadUrl(urlString);
	}
	
	/**
	 * 隐藏加载Dialog
	 */
	private void hideLoadingDialog(){
		
		// Goes through runOnUiThread so it can be called from WebView callbacks and delayed
		// runnables alike.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		});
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


    /**
     * 根据答学号，去拼接URL
     * @param param 请求参数
     */
    public static String getRadarBookUrlByDxh(HashMap<String, String> param) {
        String urlString;
        
        // Each map value is concatenated as given: a missing key produces the text null, and
        // values are not URL-encoded.
        String params ="?sid="+param.get("sid")+"&dxh="+param.get("dxh")+"&gradeId="+param.get("gradeId")+"&subjectId="+param.get("subjectId")+"&mainKnowledgeId="+param.get("mainKnowledgeId")+"&otherKnowledgeId="+param.get("otherKnowledgeId");
        // The base address switches between the test and production servers on
        // AppConfig.USE_TEST_SERVER; the zipBook path segment then selects the endpoint.
        if (AppConfig.USE_TEST_SERVER) {
            urlString = "http://203.0.113.10:9097/statistic/v2/web/";
        }else {
            urlString = "http://radar.example/statistic/v2/web/";
        }
        String urlKey = "zipBook";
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
