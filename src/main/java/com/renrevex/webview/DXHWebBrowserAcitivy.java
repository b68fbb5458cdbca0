/*
 * An activity that shows one web page in a wrapped web view. It loads the URL passed in its launch
 * intent, sending HTTP headers looked up for that URL. A JavaScript bridge lets the page show or
 * hide the toolbar, share button, bottom bar and open-in-browser button, and set the title.
 * Page-start and page-finish callbacks first disable and then restore the back, forward and
 * refresh controls. Leaving the screen destroys the web view, and returns to the main screen when
 * this activity is the task root.
 */
package com.renrevex.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.util.ToastMgr;

import java.util.Map;

public class DXHWebBrowserAcitivy extends ParentActivity implements View.OnClickListener {

	/**
	 * Intent extra key that show writes and onCreate reads for the URL to load.
	 */
	public static final String KEY_URL = "key_dxh_Browser_path";
	DXHWebView mWvDxh;
	ImageButton mIbBack;
	TextView mTvTitle;
	ImageButton mIbShare;
	ImageButton mIbMore;
	ImageView mDxhWbbIvBottomL, mDxhWbbIvBottomR, mDxhWbbIvBottomRefresh;
	RelativeLayout mRlDxhwebBottom;
	TextView mTvBack;
	ImageView mDxhWbbIvBottomE;

	private String mUrl = "";
	/**
	 * Page description reported by the bridge; sharing uses the page title instead while this is
	 * empty.
	 */
	private String mDescription = "";
	/**
	 * Created with the activity, so posted runnables run on the thread that owns the views.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no connection the activity finishes before any layout or view is set up.
		if (!UIUtils.isConnectInternet(this)) {
			ToastMgr.builder.show("请检查网络链接！");
			finish();
		} else {
			setContentView(R.layout.activity_dxhwebbrowser);
			initView();

			Intent intent = getIntent();
			// A missing or empty URL leaves the layout shown but loads nothing, and attaches
			// neither the bridge nor the client listener.
			if (intent == null || TextUtils.isEmpty(intent.getStringExtra(KEY_URL))) {
				UIUtils.toast("参数为空", Toast.LENGTH_LONG);
				return;
			}
			this.mUrl = intent.getStringExtra(KEY_URL);

			loadLFTURL(mUrl);
			// Android calls JavaScript interface methods on a background thread, so each view
			// change below is posted to the UI thread through postUIThread.
			mWvDxh.addJavascripInterfaceObject(new DXHJSBridge(this, getWebView(), new DXHOnJsControlViewListenrer() {
				@Override
				public void onHideViewToShare() {
					postUIThread(new Runnable() {

						@Override
						public void run() {
							mIbShare.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onShowViewToShare() {
					postUIThread(new Runnable() {

						@Override
						public void run() {
							mIbShare.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void onHideViewToBack() {
					postUIThread(new Runnable() {

						@Override
						public void run() {
							// INVISIBLE keeps the back controls' space, so the title does not
							// shift sideways, unlike the GONE used for other controls.
							mIbBack.setVisibility(View.INVISIBLE);
							mTvBack.setVisibility(View.INVISIBLE);
						}
					});
				}

				@Override
				public void onShowViewToBack() {
					postUIThread(new Runnable() {

						@Override
						public void run() {
							mIbBack.setVisibility(View.VISIBLE);
							mTvBack.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void setTitleText(final String title) {
					postUIThread(new Runnable() {

						@Override
						public void run() {
							mTvTitle.setText(title);
						}
					});
				}

				@Override
				public void onHideViewToTopTitle() {
					postUIThread(new Runnable() {

						@Override
						public void run() {
							mTvTitle.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onShowViewToTopTitle() {
					postUIThread(new Runnable() {

						@Override
						public void run() {
							mTvTitle.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void onHideBottom() {
					postUIThread(new Runnable() {

						@Override
						public void run() {
							mRlDxhwebBottom.setVisibility(View.GONE);
						}
					});
				}

				@Override
				public void onShowBottom() {
					postUIThread(new Runnable() {
						@Override
						public void run() {
							mRlDxhwebBottom.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void onGetHtmlDescription(String msg) {
					// Stored directly without posting, because it only changes a field that the
					// share click reads later.
					mDescription = msg;
				}

				@Override
				public void onShowBtnOpenBrowser() {
					postUIThread(new Runnable() {
						@Override
						public void run() {
							mDxhWbbIvBottomE.setVisibility(View.VISIBLE);
						}
					});
				}

				@Override
				public void onHidetnOpenBrowser() {
					postUIThread(new Runnable() {
						@Override
						public void run() {
							mDxhWbbIvBottomE.setVisibility(View.INVISIBLE);
						}
					});
				}
			}));

			mWvDxh.addDXHWebVeiwClientListener(new DXHWebVeiwClientListener() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// While a page loads, all three bottom controls show their pressed image and
					// stay disabled until onPageFinished restores them.
					mDxhWbbIvBottomR.setBackgroundResource(R.drawable.dxh_wbb_arrow_r_press);
					mDxhWbbIvBottomL.setBackgroundResource(R.drawable.dxh_wbb_arrow_l_press);
					mDxhWbbIvBottomRefresh.setBackgroundResource(R.drawable.dxh_wbb_refresh_press);
					mDxhWbbIvBottomR.setEnabled(false);
					mDxhWbbIvBottomL.setEnabled(false);
					mDxhWbbIvBottomRefresh.setEnabled(false);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					changeBottomArrowStatus();
					// The document title replaces the toolbar text only while it is visible, so it
					// overwrites any title the page set through the bridge.
					if (mTvTitle.getVisibility() == View.VISIBLE) {
						mTvTitle.setText(view.getTitle());
					}
				}
			});
		}
	}

	/**
	 * Builds an explicit intent carrying the URL under KEY_URL and starts this activity with it.
	 */
	public static void show(Context activity, String url) {
		Intent intent = new Intent();
		intent.setClass(activity, DXHWebBrowserAcitivy.class);
		intent.putExtra(DXHWebBrowserAcitivy.KEY_URL, url);
		UIUtils.startLFTActivity(activity, intent);

	}

	private void postUIThread(Runnable runnable) {
		mHandler.post(runnable);
	}

	public void loadLFTURL(String url) {
		// Headers depend on the URL, so each load must go through this method to send them.
		Map<String, String> header = DataAccessDao.getInstance().getHttpGetHeader(url);
		getWebView().loadUrl(url, header);
		Log.d("OkHttpUtils", url);
	}

	private WebView getWebView() {
		return mWvDxh.getDXHWebView();
	}

	/**
	 * Syncs arrows with the web history; on the first page canGoBack is false, so the left arrow
	 * gets its pressed image and is disabled. Refresh is always re-enabled here.
	 */
	private void changeBottomArrowStatus() {

		mDxhWbbIvBottomR
				.setBackgroundResource(getWebView().canGoForward() ? R.drawable.dxh_wbb_arrow_r_normal : R.drawable.dxh_wbb_arrow_r_press);
		mDxhWbbIvBottomR.setEnabled(getWebView().canGoForward());
		mDxhWbbIvBottomL.setBackgroundResource(getWebView().canGoBack() ? R.drawable.dxh_wbb_arrow_l_normal : R.drawable.dxh_wbb_arrow_l_press);
		mDxhWbbIvBottomL.setEnabled(getWebView().canGoBack());
		mDxhWbbIvBottomRefresh.setEnabled(true);
		mDxhWbbIvBottomRefresh.setBackgroundResource(R.drawable.dxh_wbb_refresh_normal);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWvDxh.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWvDxh.onResume();
	}

	private void exit() {
		// The web view is destroyed before the activity closes.
		mWvDxh.destroy();
		// When nothing is below this activity in the task, the main-screen action is started so
		// the user stays in the app.
		if (isTaskRoot()) {
			Intent intent = new Intent("com.renrevex.jingshi.action.BACKTOMAIN");
			UIUtils.startLFTActivity(getApplicationContext(), intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// With the bottom bar hidden, the hardware back key walks the web history first. With it
		// visible, back exits at once and the bottom arrows handle history.
		if (mRlDxhwebBottom.getVisibility() != View.VISIBLE) {
			if (mWvDxh.canGoBack()) {
				mWvDxh.goBack();
				return;
			}
		}
		exit();
	}

	private void initView() {
		mWvDxh = (DXHWebView) findViewById(R.id.wv_dxh);
		mIbBack = (ImageButton) findViewById(R.id.ib_back);
		mIbBack.setOnClickListener(this);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIbShare = (ImageButton) findViewById(R.id.ib_share);
		mIbShare.setOnClickListener(this);
		mIbMore = (ImageButton) findViewById(R.id.ib_more);
		mIbMore.setOnClickListener(this);
		mDxhWbbIvBottomL = (ImageView) findViewById(R.id.dxh_wbb_iv_bottom_l);
		mDxhWbbIvBottomL.setOnClickListener(this);
		mDxhWbbIvBottomR = (ImageView) findViewById(R.id.dxh_wbb_iv_bottom_r);
		mDxhWbbIvBottomR.setOnClickListener(this);
		mDxhWbbIvBottomRefresh = (ImageView) findViewById(R.id.dxh_wbb_iv_bottom_refresh);
		mDxhWbbIvBottomRefresh.setOnClickListener(this);
		mRlDxhwebBottom = (RelativeLayout) findViewById(R.id.rl_dxhweb_bottom);
		mTvBack = (TextView) findViewById(R.id.tv_back);
		mTvBack.setClickable(true);
		mTvBack.setOnClickListener(this);

		mDxhWbbIvBottomE = (ImageView) findViewById(R.id.dxh_wbb_iv_bottom_e);
		mDxhWbbIvBottomE.setOnClickListener(this);

		// The bottom bar and share button start hidden, and only the page can show them through
		// the bridge.
		mRlDxhwebBottom.setVisibility(View.GONE);
		mIbShare.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dxh_wbb_iv_bottom_l:
			if (getWebView().canGoBack()) {
				getWebView().goBack();
			}
			// The arrows are updated right away, because the button press itself does not wait for
			// the page callbacks.
			changeBottomArrowStatus();
			break;
		case R.id.dxh_wbb_iv_bottom_r:
			if (getWebView().canGoForward()) {
				getWebView().goForward();
			}
			changeBottomArrowStatus();
			break;
		case R.id.dxh_wbb_iv_bottom_refresh:
			// The reload raises onPageStarted, which disables the controls until the page
			// finishes.
			getWebView().reload();
			break;
		case R.id.ib_back:
			exit();
			break;
		case R.id.tv_back:
			exit();
			break;
		case R.id.ib_share:
			// Shares the current title, the description or the title if there is none, the app
			// logo and the current URL.
			UIUtils.uMengShare(this, getWebView().getTitle(), TextUtils.isEmpty(mDescription) ? getWebView().getTitle() : mDescription,
					R.drawable.dxh_logo, getWebView().getUrl());
			break;
		case R.id.dxh_wbb_iv_bottom_e:
			// Gives the current URL to an outside app through ACTION_VIEW.
			Uri uri = Uri.parse(getWebView().getUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			UIUtils.startLFTActivity(this, intent);
			break;
		}
	}
}
