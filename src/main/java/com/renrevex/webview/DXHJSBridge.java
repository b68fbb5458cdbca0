/*
 * Receives calls from page JavaScript running in a WebView and turns each one into native work for
 * the hosting Activity. JavaScript interface calls arrive off the UI thread, so most methods post
 * a Runnable through postInUIThread. That Runnable starts an Activity, shows a toast, changes the
 * WebView or records an analytics event. Other methods pack their arguments into a Message whose
 * what code comes from the MSG_JS_BRIDGE constants, and hand it to the JsBridgeCallBack on the UI
 * thread. The view-control methods pass their call straight to the DXHOnJsControlViewListenrer.
 * Each constructor sets at most one of the two callbacks, and calls meant for an unset callback
 * are dropped.
 */
package com.renrevex.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import com.renrevex.jingshi.R;
import com.renrevex.paita.SnapResultActivityExt;
import com.renrevex.paita.widget.AnalyticsTracker;
import com.renrevex.video.DXHVideoFullPlayerActivity;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.turn.ModifiyJhPasswordActivity;
import com.prinotix.turn.NewAnswerActivityExt;
import com.prinotix.turn.member.MemberCenterActivity;
import com.prinotix.turn.mywallet.RechargePreviewActivity;
import com.prinotix.turn.pay.PayBaseActivity;
import com.prinotix.turn.pay.Payparam;
import com.prinotix.turn.topnew.PublishInfoActivity;
import com.prinotix.turn.util.ToastMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * 来自js的消息桥，里面所有方法都为js调用的客户端的方法
 * 
 */
public class DXHJSBridge implements DXHOnJsToAndroidListener{
	/**
	 * Hosting Activity. It supplies the UI thread and the start context for most intents, and
	 * onDestroy finishes it.
	 */
	private Activity mAcitivy;
	private WebView mWebView;
	/**
	 * Receiver for the show/hide and title methods. Only the third constructor sets it; otherwise
	 * those methods do nothing.
	 */
	private DXHOnJsControlViewListenrer mDXHOnJsControlViewListenrer;
	/**
	 * Receiver for every Message built by sendMessage. Only the second constructor sets it;
	 * otherwise those messages are built but never delivered.
	 */
	private JsBridgeCallBack mJsBridgeCallBack;
	/**
	 * Each message code is this base plus a distinct offset from 1 to 13, so a handler can switch
	 * on msg.what. For example, MSG_JS_BRIDGE_OPEN_RADAR is 30864 + 2 = 30866.
	 */
	public static final int MSG_JS_BRIDGE_BASE = 30864;
	public static final int MSG_JS_BRIDGE_OPEN_RADAR = MSG_JS_BRIDGE_BASE + 2;
	public static final int MSG_JS_BRIDGE_SHOW_URL = MSG_JS_BRIDGE_BASE + 1;
	public static final int MSG_JS_BRIDGE_OPEN_RADAR_BOOK = MSG_JS_BRIDGE_BASE + 3;
	public static final int MSG_JS_BRIDGE_VALIDATE_PARENT_PWD = MSG_JS_BRIDGE_BASE + 4;
	public static final int MSG_JS_BRIDGE_REPORT = MSG_JS_BRIDGE_BASE + 5;
	public static final int MSG_JS_BRIDGE_STOW = MSG_JS_BRIDGE_BASE + 6;
	public static final int MSG_JS_BRIDGE_MEDIA_PLAY = MSG_JS_BRIDGE_BASE + 7;
	public static final int MSG_JS_BRIDGE_PAPER_TO_DXH = MSG_JS_BRIDGE_BASE + 8;
	public static final int MSG_JS_BRIDGE_STOW_NOT_UNDERSTAND = MSG_JS_BRIDGE_BASE + 9;
	public static final int MSG_JS_BRIDGE_OPEN_SID_PIC = MSG_JS_BRIDGE_BASE + 10;
	public static final int MSG_JS_BRIDGE_SET_TITLE = MSG_JS_BRIDGE_BASE + 11;
	public static final int MSG_JS_BRIDGE_CREATE_VIDEO_ORDER = MSG_JS_BRIDGE_BASE + 12;
	public static final int MSG_JS_BRIDGE_OPEN_TIXING = MSG_JS_BRIDGE_BASE + 13;

	/**
	 * Bundle key under which the String[] overload of sendMessage stores its array, set with
	 * putCharSequenceArray.
	 */
	public static final String KEY_BUNDLE_STRING_ARRAY = "KEY_BUNDLE_STRING_ARRAY";

	/**
	 * The host implements this to receive bridge Messages, and aciton is only invoked from a
	 * UI-thread Runnable. msg.obj holds a String, Boolean or Map depending on msg.what, or is left
	 * unset when the arguments went into the Bundle instead.
	 */
	public interface JsBridgeCallBack{
		void aciton(Message msg);
	}

	/**
	 * Sets neither callback. Message-based and view-control calls are then ignored, and only the
	 * methods that act directly take effect.
	 */
	public DXHJSBridge(Activity mAcitivy, WebView mWebView) {
		super();
		this.mAcitivy = mAcitivy;
		this.mWebView = mWebView;
	}
	public DXHJSBridge(Activity mAcitivy, WebView mWebView,JsBridgeCallBack jsBridgeCallBack) {
		super();
		this.mAcitivy = mAcitivy;
		this.mWebView = mWebView;
		this.mJsBridgeCallBack = jsBridgeCallBack;
	}
	public DXHJSBridge(Activity mAcitivy, WebView mWebView,DXHOnJsControlViewListenrer mDXHOnJsControlViewListenrer) {
		super();
		this.mAcitivy = mAcitivy;
		this.mWebView = mWebView;
		this.mDXHOnJsControlViewListenrer = mDXHOnJsControlViewListenrer;
	}
	/**
	 * runOnUiThread runs r at once if the caller is already on the main thread; otherwise it
	 * queues r there.
	 */
	private void postInUIThread(Runnable r){
		mAcitivy.runOnUiThread(r);
	}

	/**
	 * Returns the application context rather than the Activity. Intents started from it outside an
	 * Activity need FLAG_ACTIVITY_NEW_TASK, which is why setJhPassword sets that flag.
	 */
	public Context getContext(){
		return mAcitivy.getApplicationContext();
	}

	/**
	 * Opens the publisher page and passes the three values as string extras.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void viewPressPage(final String pressId,final String pressName,final String pressLogo) {
		postInUIThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mAcitivy,PublishInfoActivity.class);
				intent.putExtra("KEY_PRESS_ID", pressId);
				intent.putExtra("KEY_PRESS_NAME", pressName);
				intent.putExtra("KEY_PRESS_LOGO", pressLogo);
				UIUtils.startLFTActivityNewTask(mAcitivy, intent);
			}
		});
	}

	/**
	 * Opens the in-app video browser with the page URL and the video URL as two separate extras.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void onCallDXHBrowserVideo(final String url,final String videoUrl){
		postInUIThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mAcitivy,DXHWebBrowserVideoAcitivity.class);
				intent.putExtra("key_dxh_Browser_URL", url);
				intent.putExtra("key_dxh_Browser_VIDEO_URL", videoUrl);
				UIUtils.startLFTActivity(mAcitivy,intent);
			}
		});
	}
	/**
	 * Nothing is dialed until the user confirms the hint. The confirmation listener then starts
	 * ACTION_CALL with a tel: URI built from the raw number.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void onCallPhone(final String phoneNum) {
		postInUIThread(new Runnable() {

			@Override
			public void run() {
				DXHWebViewUrlintercepter.SEFL.showHint(mAcitivy, "确定要拨打电话：" + phoneNum + " ?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:" + phoneNum));
						UIUtils.startLFTActivityNewTask(mAcitivy, intent);
					}
				});
			}
		});
	}
	@android.webkit.JavascriptInterface
	@Override
	public void onClipboard(final String text) {
		postInUIThread(new Runnable() {
			@Override
			public void run() {
				// The test is strictly greater than HONEYCOMB (API 11), so API 11 itself takes the
				// legacy android.text.ClipboardManager path.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) mAcitivy
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(null, text);
					clipboard.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mAcitivy
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				}
				ToastMgr.builder.show("内容已经复制");
			}
		});
	}

	/**
	 * Sends MSG_JS_BRIDGE_SHOW_URL with the URL as msg.obj. sendMessage posts again, so the
	 * callback runs on a later pass of the main queue.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void showUrl(final String url) {
		postInUIThread(new Runnable() {
			@Override
			public void run() {
				sendMessage(MSG_JS_BRIDGE_SHOW_URL, url);
			}
		});
	}

	/**
	 * Builds the Message on the calling thread and delivers it on the UI thread, and a null msg
	 * leaves obj unset. A Boolean or Map argument arrives unchanged, so the callback must cast
	 * according to what.
	 */
	private void sendMessage(int what,Object msg){
		final Message message = new Message();
		message.what = what;
		if (msg != null) {
			message.obj = msg;
		}
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				if (mJsBridgeCallBack != null) {
					mJsBridgeCallBack.aciton(message);
				}
			}
		});
	}
	
	/**
	 * Overload for several strings: the array goes into a Bundle rather than obj. A null literal
	 * matches String[] more specifically than Object, so storeNotUnderstand lands here with a null
	 * array.
	 */
	private void sendMessage(int what,String[] params){
		final Message message = new Message();
		message.what = what;
		Bundle bundle = new Bundle();
		bundle.putCharSequenceArray(KEY_BUNDLE_STRING_ARRAY, params);
		message.setData(bundle);
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				if (mJsBridgeCallBack != null) {
					mJsBridgeCallBack.aciton(message);
				}
			}
		});
	}
	
	/**
	 * Hands the path to whatever app handles ACTION_VIEW, with a MIME type guessed from the
	 * extension. For example, a path ending in clip.mp4 gives mp4 and then video/mp4. Without a
	 * known extension the lookup gives null and the intent carries no type.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void onSystemsPlayer(final String path) {
		postInUIThread(new Runnable() {
			@Override
			public void run() {
				String extension = MimeTypeMap.getFileExtensionFromUrl(path);
				String mimeType = MimeTypeMap.getSingleton()
						.getMimeTypeFromExtension(extension);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(path), mimeType);
				UIUtils.startLFTActivityNewTask(getContext(), intent);
			}
		});
	}
	/**
	 * Delegates to OnCallSystemBrowser and behaves the same.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void openBrowser(String url) {
		OnCallSystemBrowser(url);
	}

	/**
	 * Only shows a fixed toast on the UI thread; no message is sent.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void nextLast() {
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				ToastMgr.builder.show("当前已是最后一步");
			}
		});
	}
	/**
	 * Packs the six arguments, null values included, into a Map keyed by their parameter names,
	 * then sends it as msg.obj. openRadarBook below differs only in its what code.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void openRadar(final String dxh, final String sid,final String gradeId,final String subjectId,final String mainKnowledgeId,final String otherKnowledgeId) {
		final Map<String,String> map = new HashMap<String, String>();
		map.put("dxh",dxh);
		map.put("sid",sid);
		map.put("gradeId",gradeId);
		map.put("subjectId",subjectId);
		map.put("mainKnowledgeId",mainKnowledgeId);
		map.put("otherKnowledgeId",otherKnowledgeId);
		sendMessage(MSG_JS_BRIDGE_OPEN_RADAR,map);
	}
	@android.webkit.JavascriptInterface
	@Override
	public void openRadarBook(final String dxh, final String sid,final String gradeId,final String subjectId,final String mainKnowledgeId,final String otherKnowledgeId) {
		final Map<String,String> map = new HashMap<String, String>();
		map.put("dxh",dxh);
		map.put("sid",sid);
		map.put("gradeId",gradeId);
		map.put("subjectId",subjectId);
		map.put("mainKnowledgeId",mainKnowledgeId);
		map.put("otherKnowledgeId",otherKnowledgeId);
		sendMessage(MSG_JS_BRIDGE_OPEN_RADAR_BOOK,map);
	}

	/**
	 * The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is set before starting
	 * the password screen.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void setJhPassword() {
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(getContext(),ModifiyJhPasswordActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UIUtils.startLFTActivity(getContext(), intent);
			}
		});
	}
	/**
	 * The flag is boxed into a Boolean in msg.obj. The no-argument overload below sends false
	 * under the same what code.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void validateParentPwd(boolean cancelable) {
		sendMessage(MSG_JS_BRIDGE_VALIDATE_PARENT_PWD, cancelable);
	}

	@android.webkit.JavascriptInterface
	@Override
	public void validateParentPwd() {
		sendMessage(MSG_JS_BRIDGE_VALIDATE_PARENT_PWD, false);
	}
	@Override
	@android.webkit.JavascriptInterface
	public void bindWeChat() {
		
	}
	/**
	 * Sends the report text as msg.obj with MSG_JS_BRIDGE_REPORT; the host callback decides what
	 * to do with it.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void iWantReport(String content) {
		sendMessage(MSG_JS_BRIDGE_REPORT,content);
	}
	/**
	 * setClassName pairs the given fully qualified class name with this app's package, then starts
	 * it through the application context.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void onStartActivity(final String className) {
		postInUIThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClassName(getContext(), className);
				UIUtils.startLFTActivity(getContext(), intent);
			}
		});
	}
	/**
	 * Steps back in the WebView history only when an earlier entry exists. On the first page the
	 * call does nothing, and the Activity stays open.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void onGoBack() {
		postInUIThread(new Runnable() {
			@Override
			public void run() {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
	}
	/**
	 * Sends the id as msg.obj with MSG_JS_BRIDGE_STOW.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void onStow(String stowId){
		sendMessage(MSG_JS_BRIDGE_STOW, stowId);
	}
	/**
	 * Records the analytics event directly on the calling thread, with no UI-thread hop, unlike
	 * onUmengEvent.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void handleNextStep(){
		AnalyticsTracker.getInstance(getContext()).trackEvent("newanswer_click_next_step");
	}

	@android.webkit.JavascriptInterface
	@Override
	public void handleNextStepOver(){
		AnalyticsTracker.getInstance(getContext()).trackEvent("newanswer_click_next_step_final");
	}
	/**
	 * Sends the stream URL as msg.obj with MSG_JS_BRIDGE_MEDIA_PLAY; the host callback does the
	 * playing.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void openMediaPlayer(String url){
		sendMessage(MSG_JS_BRIDGE_MEDIA_PLAY, url);
	}
	
	@android.webkit.JavascriptInterface
	@Override
	public void fromPromotionToNewAnswer(String questId){
		sendMessage(MSG_JS_BRIDGE_PAPER_TO_DXH, questId);
	}
	
	@android.webkit.JavascriptInterface
	@Override
	public void storeNotUnderstand(){
		sendMessage(MSG_JS_BRIDGE_STOW_NOT_UNDERSTAND, null);
	}
	/**
	 * Sends a two-element array in the Bundle, with sid at index 0 and tag at index 1.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void openSid(String sid, String tag){
		sendMessage(MSG_JS_BRIDGE_OPEN_SID_PIC,new String[]{sid,tag});
	}
	/**
	 * setTitle goes through the message callback, while setTitleText goes to the view-control
	 * listener. Which one takes effect depends on the constructor used.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void setTitle(String title){
		sendMessage(MSG_JS_BRIDGE_SET_TITLE,title);
	}
	/**
	 * Sends the video id as msg.obj with MSG_JS_BRIDGE_CREATE_VIDEO_ORDER.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void createVideoOrder(String videoId){
		sendMessage(MSG_JS_BRIDGE_CREATE_VIDEO_ORDER,videoId);
	}
	/**
	 * Records any event id the page supplies, on the UI thread, using the application context.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void onUmengEvent(final String eventId) {
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				AnalyticsTracker.getInstance(mAcitivy.getApplicationContext()).trackEvent(eventId);
			}
		});
	}
	/**
	 * The boolean becomes the first array element: "payed" for true and "nopaye" for false. The
	 * URL is the second element, so the receiver must compare against these exact strings.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void onOpenTiXingBrowser(boolean payed, String url){
		sendMessage(MSG_JS_BRIDGE_OPEN_TIXING,new String[]{payed ? "payed" : "nopaye",url});
	}
	/**
	 * Opens the member center directly from the Activity, without sending a message.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void openMemberCenter(){
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(mAcitivy,MemberCenterActivity.class);
				UIUtils.startLFTActivity(mAcitivy,intent);
			}
		});
	}
	/**
	 * Reloads the current page of the WebView this bridge was built with.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void reload(){
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				mWebView.reload();
			}
		});
		
	}
	/**
	 * Opens the in-app browser Activity with the given path as its only extra.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void onCallDXHBrowser(final String path) {
		postInUIThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mAcitivy,DXHWebBrowserAcitivy.class);
				intent.putExtra("key_dxh_Browser_path", path);
				UIUtils.startLFTActivity(mAcitivy,intent);
			}
		});
		
	}
	/**
	 * Shows a long toast from the application context, so it does not depend on the Activity's
	 * window.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void onShowToast(final String message) {
		postInUIThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Lets the system resolve ACTION_VIEW for the parsed URL, started as a new task from the
	 * application context.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void OnCallSystemBrowser(final String url) {
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				UIUtils.startLFTActivityNewTask(getContext(), intent);
			}
		});
	}
	
	@Override
	@android.webkit.JavascriptInterface
	public String getUserTocken() {
		return "";
	}
	@Override
	@android.webkit.JavascriptInterface
	public String getUserId() {
		return "";
	}
	/**
	 * This method and the others down to onHidetnOpenBrowser call the listener directly on the
	 * thread that delivered the JavaScript call, without postInUIThread. An implementation that
	 * changes views must switch threads itself.
	 */
	@android.webkit.JavascriptInterface
	@Override
	public void onHideViewToShare() {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.onHideViewToShare();
		}
	}
	@android.webkit.JavascriptInterface
	@Override
	public void onShowViewToShare() {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.onShowViewToShare();
		}
	}

	@android.webkit.JavascriptInterface
	@Override
	public void onHideViewToBack() {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.onHideViewToBack();
		}
	}
	@android.webkit.JavascriptInterface
	@Override
	public void onShowViewToBack() {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.onShowViewToBack();
		}
	}

	@android.webkit.JavascriptInterface
	@Override
	public void setTitleText(String title) {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.setTitleText(title);
		}
	}

	@android.webkit.JavascriptInterface
	@Override
	public void onHideViewToTopTitle() {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.onHideViewToTopTitle();
		}
	}
	@android.webkit.JavascriptInterface
	@Override
	public void onShowViewToTopTitle() {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.onShowViewToTopTitle();
		}
	}
	@android.webkit.JavascriptInterface
	@Override
	public void onHideBottom() {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.onHideBottom();
		}
	}
	@android.webkit.JavascriptInterface
	@Override
	public void onShowBottom() {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.onShowBottom();
		}
	}
	@android.webkit.JavascriptInterface
	@Override
	public void onGetHtmlDescription(String description) {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.onGetHtmlDescription(description);
		}
	}
	@android.webkit.JavascriptInterface
	@Override
	public void onShowBtnOpenBrowser() {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.onShowBtnOpenBrowser();
		}
	}
	@android.webkit.JavascriptInterface
	@Override
	public void onHidetnOpenBrowser() {
		if(mDXHOnJsControlViewListenrer != null){
			mDXHOnJsControlViewListenrer.onHidetnOpenBrowser();
		}
	}
	/**
	 * Finishes the hosting Activity straight from the JavaScript call. It is not a lifecycle
	 * callback.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void onDestroy() {
		mAcitivy.finish();
	}
	
	/**
	 * Builds the payment parameters on the calling thread, then opens the recharge preview screen
	 * with them under key_payparam. body falls back to subject when null or empty; for example,
	 * subject "VIP" with body "" gives body "VIP".
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void payOrderNativeUI(String busTradeNo, String price,
			String subject, String body,String payProjectName) {
		final Payparam payparam = new Payparam();
		payparam.setSubject(subject);
		payparam.setBody((TextUtils.isEmpty(body)) ? subject
				: body);
		payparam.setPayProjectName(payProjectName);
		payparam.setPrice(price);
		payparam.setBusTradeNo(busTradeNo);
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(getContext(),RechargePreviewActivity.class);
				intent.putExtra("key_payparam", payparam);
				UIUtils.startLFTActivityNewTask(getContext(), intent);
			}
		});
	}
	
	@Override
	@android.webkit.JavascriptInterface
	public void payOrderNativeUI(String busTradeNo, String price,
			String subject, String body,String payProjectName,String payType) {
		final Payparam payparam = new Payparam();
		payparam.setSubject(subject);
		payparam.setBody((TextUtils.isEmpty(body)) ? subject
				: body);
		payparam.setPayProjectName(payProjectName);
		// payType is optional here. "2" sets type 2, while a non-null value that Integer.valueOf
		// rejects, such as "abc", ends the call before any screen opens.
		if (payType != null) {
			try {
				payparam.setPayType(Integer.valueOf(payType));
			} catch (Exception e) {
				return;
			}
		}
		payparam.setPrice(price);
		payparam.setBusTradeNo(busTradeNo);
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(getContext(),RechargePreviewActivity.class);
				intent.putExtra("key_payparam", payparam);
				UIUtils.startLFTActivityNewTask(getContext(), intent);
			}
		});
	}
	
	/**
	 * Unlike payOrderNativeUI, this skips the preview screen and passes the parameters to
	 * PayBaseActivity.startPay. It does nothing when payType is null or is not an integer.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void payOrder(String busTradeNo, String price,
			String subject, String body,String payProjectName,String payType) {
		
		if (payType != null) {
			final Payparam payparam = new Payparam();
			payparam.setSubject(subject);
			payparam.setBody((TextUtils.isEmpty(body)) ? subject
					: body);
			payparam.setPayProjectName(payProjectName);
			try {
				payparam.setPayType(Integer.valueOf(payType));
			} catch (Exception e) {
				return;
			}
			payparam.setPrice(price);
			payparam.setBusTradeNo(busTradeNo);
			postInUIThread(new Runnable() {
				@Override
				public void run() {
					PayBaseActivity.startPay(getContext(), payparam);
				}
			});
		}
	}
	
	
	

	/**
	 * Shares the title, content and URL through UIUtils, using the bundled logo as the image.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void onShare(final String title, final String content, final String url) {
		postInUIThread(new Runnable() {
			@Override
			public void run() {
				UIUtils.uMengShare(mAcitivy,title,content,R.drawable.dxh_logo,url);
			}
		});
	}
	
	/**
	 * Logs newanswer_open_weike only when a JsBridgeCallBack is set. It then opens the full-screen
	 * video player with the URL and a title, where a null title becomes an empty string. The
	 * player is started through the Activity itself rather than UIUtils.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void openWeiKeByURL(final String url, String title) {
		if (mJsBridgeCallBack != null) {
			AnalyticsTracker.getInstance(getContext()).trackEvent("newanswer_open_weike");
		}
		final String curTitle = (title != null) ? title : "";
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(mAcitivy, DXHVideoFullPlayerActivity.class);
                intent.putExtra("key_dxh_Browser_VIDEO_URL_DXHVideoFullPlayerActivity", url);
				intent.putExtra("key_dxh_Browser_KEY_TITLE_DXHVideoFullPlayerActivity", curTitle);
                mAcitivy.startActivity(intent);
			}
		});
	}
	/**
	 * Same as the two-argument form, but puts no title extra.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void openWeiKeByURL(final String url) {
		if (mJsBridgeCallBack != null) {
			AnalyticsTracker.getInstance(getContext()).trackEvent("newanswer_open_weike");
		}
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(mAcitivy, DXHVideoFullPlayerActivity.class);
				intent.putExtra("key_dxh_Browser_VIDEO_URL_DXHVideoFullPlayerActivity", url);
				mAcitivy.startActivity(intent);
			}
		});
	}
	/**
	 * Opens the answer screen with the id as questId, then records radar_dxh_list_click after the
	 * start is requested.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void openDXH(final String dxh) {
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(mAcitivy,NewAnswerActivityExt.class);
				intent.putExtra("questId", dxh);
				UIUtils.startLFTActivity(mAcitivy, intent);
				AnalyticsTracker.getInstance(mAcitivy).trackEvent("radar_dxh_list_click");
			}
		});
	}
	/**
	 * Opens the snap result screen for the given sid under KEY_SNAP_SID.
	 */
	@Override
	@android.webkit.JavascriptInterface
	public void openSID(final String sid) {
		postInUIThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(mAcitivy,SnapResultActivityExt.class);
				intent.putExtra("KEY_SNAP_SID", sid);
				UIUtils.startLFTActivity(mAcitivy, intent);
			}
		});
	}
	
	
}
