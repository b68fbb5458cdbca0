/*
 * Runs the login screen with three routes: SMS verification code, QQ and WeChat. The phone and QQ
 * routes end by uploading UserInfo through DataAccessDao and then opening WelcomesActivity. The
 * phone route requests a code on a TaskExecutor thread, keeps the server's code in verifyCode,
 * compares it locally on confirm, then uploads in PhoneLoginTask. A Timer drives the resend
 * countdown through uiHandler, and an SMS receiver registered in onStart can fill in and submit
 * the code by itself. QQ login chains the auth listener, token setup and a profile fetch. WeChat
 * only sends an auth request, and onEventLogin handles login results that arrive as EventLogin
 * over the EventBus.
 */
package com.prinotix.turn;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrevex.jingshi.R;
import com.renrevex.paita.widget.AnalyticsTracker;
import com.lorvaro.wedgit.ProgressDialogHelper;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UpdateInfo;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.data.event.EventLogin;
import com.prinotix.turn.receiver.SMSBroadcastReceiver;
import com.prinotix.turn.update.UpdateDialogActivity;
import com.prinotix.turn.util.AppLogger;
import com.prinotix.turn.util.EventBusUtils;
import com.prinotix.turn.util.TaskExecutor;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginActivity extends ParentActivity {

	public static final String EXTRA_KEY = "";
	
	public final static String EXTRA_TOKEN_KEY = "";
	
	private final static String	EXTRA_EMPTY_KEY = "";
	
	private static final String TAG = LoginActivity.class.getSimpleName();
	private final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Resend wait in seconds. Each Timer tick lowers countdown by one, so the button stays
	 * disabled for about 120 seconds.
	 */
	private static int COUNTDOWN_SECONDS = 120;

	TextView getCodeButton;
	Button confirmButton;
	EditText phoneInput;
	EditText codeInput;
	UserInfo userInfo;

	ProgressDialogHelper loadingDialog;
	LinearLayout inputLayout;
	LinearLayout oneKeyLayout;
	private ImageView logoView;
	private TextView nickNameView;

	/**
	 * Code returned by the server for the last request. It is written on a TaskExecutor thread and
	 * read on the UI thread in the confirm branch of onClick.
	 */
	private String verifyCode = "";
	private int countdown = COUNTDOWN_SECONDS;
	private Timer countdownTimer = null;
	private String pendingPhone = "";
	private com.tencent.connect.UserInfo qqUserInfo;
	private SMSBroadcastReceiver smsReceiver;
	private IWXAPI wxApi;
	private Tencent tencent = null;
	/**
	 * True once a code has been requested. The code field's TextWatcher toggles the confirm button
	 * only while this is set, and enableButtons clears it.
	 */
	private boolean codeRequested = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_new2);

		tencent = Tencent.createInstance("", getApplicationContext());

		initViews();
		// Starts with both buttons enabled, which also resets codeRequested to false.
		enableButtons();

		phoneInput.setFocusableInTouchMode(true);
		phoneInput.requestFocus();

		userInfo = DataAccessDao.getInstance().getUserInfo();

		// Registering lets onEvent and onEventLogin receive events. A sticky UpdateInfo that was
		// posted earlier is delivered as soon as registration happens.
		EventBusUtils.registerIfNeeded(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}

	/**
	 * Sticky, so an update notice posted before this screen existed still reaches it. The sticky
	 * event is removed first so it is not delivered again to later subscribers.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEvent(UpdateInfo updateInfo) {
		EventBusUtils.removeStickyEvent(UpdateInfo.class);
		Intent intent = new Intent(LoginActivity.this, UpdateDialogActivity.class);
		intent.putExtra("key-update-info", updateInfo);
		startActivity(intent);
	}

	/**
	 * 用eventbus异步的获取用户信息的接口调用结果
	 * 
	 * @param eventLogin
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEventLogin(final EventLogin eventLogin) {
		// Runs on an EventBus background thread, so the blocking upload happens here and the UI
		// follow-up is posted to uiHandler after 500 ms. The upload's own return value is not
		// checked; the screen reports eventLogin.isSucess() in either case.
		if (eventLogin.isSucess()) {
			try {
				DataAccessDao.getInstance().uploadUserInfo(
						eventLogin.getUserInfo());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoginFinished(eventLogin.isSucess(), eventLogin.getMessage());
			}
		}, 500);
	}

	/**
	 * Used by PhoneLoginTask and by the QQ path (uiHandler what 1), where there is no server
	 * message to show. On success it opens WelcomesActivity and closes this screen.
	 */
	private void onLoginFinished(boolean isSuccess) {
		dismissLoading();
		if (!isSuccess) {
			UIUtils.toast("");
		} else {
			UIUtils.startLFTActivity(this, new Intent(this,
					WelcomesActivity.class));
			finish();
		}
	}

	/**
	 * Variant for EventLogin that toasts the message carried by the event on failure.
	 */
	final void onLoginFinished(boolean isSuccess, String message) {
		dismissLoading();
		if (!isSuccess) {
			UIUtils.toast(message);
		} else {
			UIUtils.startLFTActivity(this, new Intent(this,
					WelcomesActivity.class));
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is created and registered once; onDestroy unregisters it and sets the field
		// to null.
		if (smsReceiver == null) {
			smsReceiver = new SMSBroadcastReceiver();
			IntentFilter smsFilter = new IntentFilter(SMS_RECEIVED_ACTION);
			// The highest priority lets this receiver see an ordered SMS broadcast before
			// lower-priority receivers.
			smsFilter.setPriority(Integer.MAX_VALUE);
			smsReceiver.setListener(new SMSBroadcastReceiver.SmsCodeListener() {
				@Override
				public void onSmsReceived(String messageBody) {
					String patternCoder = "";
					Pattern pattern = Pattern.compile(patternCoder);
					Matcher matcher = pattern.matcher(messageBody);
					final String code;
					// On a match, the first capture group is taken as the code; otherwise an empty
					// code is filled in.
					if (matcher.find()) {
						code = matcher.group(1);
					} else {
						code = "";
					}

					// After 1.5 s the code is written into the field on the UI thread, the cursor
					// is moved to its end, and confirm is clicked automatically. That click runs
					// the same local check as a manual tap.
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							codeInput.setText(code);
							Selection.setSelection(codeInput.getText(),
									code.length());
							confirmButton.performClick();
						}
					}, 1500);

				}
			});

			registerReceiver(smsReceiver, smsFilter);
		}
	}

	/**
	 * Binds the views and the code field's TextWatcher. It must run before enableButtons, which
	 * uses getCodeButton and confirmButton.
	 */
	public void initViews() {

		loadingDialog = new ProgressDialogHelper(this);

		getCodeButton = (TextView) findViewById(R.id.getCode);
		confirmButton = (Button) findViewById(R.id.confirm);
		phoneInput = (EditText) findViewById(R.id.phone);

		codeInput = (EditText) findViewById(R.id.password);
		nickNameView = (TextView) findViewById(R.id.user_nickname);
		logoView = (ImageView) findViewById(R.id.user_logo);
		oneKeyLayout = (LinearLayout) findViewById(R.id.lay_onekey);
		inputLayout = (LinearLayout) findViewById(R.id.lay_input);

		codeInput.addTextChangedListener(new TextWatcher() {

			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Before a code is requested, typing leaves the buttons alone. Afterwards, a
				// non-empty field re-enables confirm, and clearing the field disables both buttons
				// through disableButtons.
				if (s.length() > 0) {
					
					if (codeRequested) {
						confirmButton.setEnabled(true);
						// setBackground exists from API 16; older devices fall back to
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							confirmButton.setBackground(getResources()
									.getDrawable(R.drawable.rect_blue_bg));
						} else {
							confirmButton.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.rect_blue_bg));
						}
					}
				} else if (s.length() == 0) {
					if (codeRequested) {
						disableButtons();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		super.onBackPressed();
	}

	/**
	 * Dispatches the layout's click handlers. The QQ and WeChat branches check connectivity first
	 * and stop after showing the network notice if there is none.
	 */
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.btn_qq:
			if (!UIUtils.isConnectInternet(this)) {
				UIUtils.showNetInfo(this);
				break;
			}
			loginWithQq();
			break;
		case R.id.btn_wx:
			if (!UIUtils.isConnectInternet(this)) {
				UIUtils.showNetInfo(this);
				break;
			}
			loginWithWeChat();

			break;
		case R.id.btn_phone:

			// Swaps the one-key panel for the phone and code input panel.
			inputLayout.setVisibility(View.VISIBLE);
			oneKeyLayout.setVisibility(View.GONE);

			break;
		case R.id.getCode:
			// The number is validated here and again in onGetCodeClicked. markCodeRequested runs
			// before the request so the TextWatcher starts controlling confirm.
			String phoneNO = phoneInput.getText().toString().trim();
			boolean isValid = UIUtils.isMobileNO(phoneNO);
			if (isValid) {
				if (UIUtils.isConnectInternet(this)) {
					markCodeRequested();
					onGetCodeClicked();
				} else {
					UIUtils.showNetInfo(this);
				}
			} else {
				phoneInput.setError(Html
						.fromHtml("<font color=#FF6347>请输入手机号</font>"));
			}
			break;
		case R.id.confirm:
			// Compares by reference with the initial value of verifyCode, so this branch is taken
			// until requestVerifyCode has stored a server code.
			if (verifyCode == "") {
				UIUtils.toast("");
				return;
			}
			String realPhone = phoneInput.getText().toString().trim();
			String verifyText = codeInput.getText().toString().trim();
			// The typed code is checked locally against the server's code, and the login upload
			// starts only on a match.
			if (!verifyText.equals(verifyCode)) {
				DxhSDK.Util.showResultDialog(this,
						"",
						"");

				return;
			}

			if (TextUtils.isEmpty(realPhone)) {
				return;
			} else {
				if (UIUtils.isConnectInternet(this)) {
					// The number is passed as a one-element array, which uploadPhoneUser reads as
					// params[0].
					new PhoneLoginTask().execute(new String[] { realPhone });
				} else {
					UIUtils.showNetInfo(this);
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Greys out both buttons. Called when a code is requested and when the code field is emptied
	 * afterwards.
	 */
	@SuppressLint("NewApi")
	public void disableButtons() {
		getCodeButton.setEnabled(false);
		confirmButton.setEnabled(false);
		confirmButton.setTextColor(Color.WHITE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getCodeButton.setBackground(getResources().getDrawable(
					R.drawable.rect_green_disable_bg));
			confirmButton.setBackground(getResources().getDrawable(
					R.drawable.rect_green_disable_bg));
		} else {
			getCodeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rect_green_disable_bg));
			confirmButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rect_green_disable_bg));
		}
	}

	/**
	 * Re-enables both buttons and clears codeRequested, so the TextWatcher ignores the field until
	 * the next request. Called at start and when the countdown reaches zero.
	 */
	@SuppressLint("NewApi")
	public void enableButtons() {

		getCodeButton.setEnabled(true);
		confirmButton.setEnabled(true);
		
		codeRequested = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getCodeButton.setBackground(getResources().getDrawable(
					R.drawable.rect_blue_bg));
			confirmButton.setBackground(getResources().getDrawable(
					R.drawable.rect_blue_bg));
		} else {
			getCodeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rect_blue_bg));
			confirmButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rect_blue_bg));
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the tick Timer so it stops posting to uiHandler once the screen is destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		loadingDialog.dismissDialog();

		unregisterReceiver(smsReceiver);
		smsReceiver = null;
		EventBusUtils.post(this);
		super.onDestroy();
	}

	/**
	 * Message codes: what 1 finishes a successful QQ login, 3 is a countdown tick, and 4 dismisses
	 * the loading dialog. Any other message is ignored.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				onLoginFinished(true);
			} else if (msg.what == 3) {
				tickCountdown();
			} else if (msg.what == 4) {
				loadingDialog.dismissDialog();
			}
		};
	};

	Runnable countdownMessageRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.arg1 = 3;
			uiHandler.sendMessage(msg);
		}
	};

	/**
	 * Runs on the UI thread once per tick. Starting from 120, the first tick shows 119 and the
	 * 120th reaches 0. At 0 it resets countdown, cancels the Timer and re-enables the buttons.
	 */
	private void tickCountdown() {

		countdown -= 1;
		getCodeButton.setText(countdown + "秒后重新获取");
		if (countdown == 0) {
			countdown = COUNTDOWN_SECONDS;
			getCodeButton.setText("");
			getCodeButton.setEnabled(true);
			countdownTimer.cancel();
			enableButtons();
		}
	}

	/**
	 * Cancels any running Timer so two countdowns never overlap. The first tick fires at once
	 * (delay 0), then every 1000 ms.
	 */
	private void startCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 3;
				uiHandler.sendMessage(msg);
			}
		}, 0, 1000);
		// Resetting after scheduling still happens before the first tick, because ticks run
		// through uiHandler on this UI thread, which stays busy until this click handler returns.
		countdown = COUNTDOWN_SECONDS;
		getCodeButton.setEnabled(false);
	}

	private void markCodeRequested() {
		codeRequested = true;
		codeInput.requestFocus();
		
	}

	private void onGetCodeClicked() {
		String phone = phoneInput.getText().toString().trim();
		boolean isValid = UIUtils.isMobileNO(phone);
		if (phone == null || phone.length() == 0) {
			DxhSDK.Util.showResultDialog(this, "",
					"");

		} else {
			if (!isValid) {
				DxhSDK.Util.showResultDialog(this,
						"",
						"");
			} else {

				// The buttons are disabled and the countdown started before the network call, so
				// repeated taps cannot send more requests during the wait.
				disableButtons();
				startCountdown();
				requestVerifyCode(phone);
				
				AnalyticsTracker.getInstance(this).trackEvent("login_get_verify_code");
			}
		}
	}

	/**
	 * Runs the blocking HTTP call off the UI thread. On success it stores the server's vcode for
	 * the check in onClick. On failure it toasts the server message via uiHandler. A null reply or
	 * an exception is only logged.
	 */
	private void requestVerifyCode(final String phone) {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject obj = HttpRequest.getInstance()
							.phoneVerify(phone);
					if (obj != null) {
						boolean success = obj.getBoolean("success");
						if (success) {
							verifyCode = obj.getString("vcode");
						} else {
							final String message = obj.getString("message");
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									UIUtils.toast(message);
								}
							});
						}
					} else {
						AppLogger.log("httpGetCode json==null");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * doInBackground uploads the phone user, and onPostExecute passes the Boolean result to
	 * onLoginFinished, which dismisses the loading dialog shown in onPreExecute.
	 */
	class PhoneLoginTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return uploadPhoneUser((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLogin((Boolean) result);
		}

		protected void finishLogin(Boolean result) {
			onLoginFinished(result);
		}

		/**
		 * Fills the shared userInfo with the phone number as both token and nickname, plus the
		 * device ID, then uploads it. Any exception is treated as a failed login.
		 */
		protected Boolean uploadPhoneUser(String... params) {

			String phone = params[0];
			userInfo.setToken(phone);
			userInfo.setSource("phone");
			userInfo.setNickName(phone);
			userInfo.setMacAddress(UIUtils.getDeviceID(LoginActivity.this));

			boolean result = false;
			try {
				result = DataAccessDao.getInstance().uploadUserInfo(userInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Receives the QQ login result after BaseAuthListener has filtered out null and empty
	 * responses. The openid becomes the token, the SDK session is set, and the profile fetch
	 * starts.
	 */
	IUiListener qqLoginListener = new BaseAuthListener() {
		@Override
		protected void handleAuthResult(JSONObject response) {
			showLoading();
			String openId = "";
			try {
				openId = response.getString("openid");
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
			userInfo.setToken(openId);
			applyQqToken(response);
			fetchQqUserInfo();
		}
	};

	/**
	 * Sets the SDK session only when all three values are non-empty. A missing key throws
	 * JSONException, which is caught and leaves the session unset, so fetchQqUserInfo then takes
	 * its invalid-session branch.
	 */
	public void applyQqToken(JSONObject response) {
		try {
			String token = response.getString("access_token");
			String expires = response.getString("expires_in");
			String openId = response.getString("openid");

			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				tencent.setAccessToken(token, expires);
				tencent.setOpenId(openId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Base listener: onComplete rejects a null or empty JSON response and passes the rest to
	 * handleAuthResult, which subclasses override. Errors and cancellations dismiss the loading
	 * dialog.
	 */
	class BaseAuthListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (response == null) {
				DxhSDK.Util.showResultDialog(LoginActivity.this,
						"", "");
				return;
			}
			JSONObject jsonResponse = null;
			if (response != null) {
				jsonResponse = (JSONObject) response;
			}

			if (null != jsonResponse && jsonResponse.length() == 0) {
				DxhSDK.Util.showResultDialog(LoginActivity.this,
						"", "");
				return;
			}
			handleAuthResult(jsonResponse);
		}

		protected void handleAuthResult(JSONObject jsonObject) {
		}

		@Override
		public void onError(UiError e) {
			DxhSDK.Util.toastMessage(LoginActivity.this,
					"");
			DxhSDK.Util.dismissDialog();
			dismissLoading();
		}

		@Override
		public void onCancel() {
			DxhSDK.Util.toastMessage(LoginActivity.this,
					"");
			DxhSDK.Util.dismissDialog();
			dismissLoading();
		}
	}

	/**
	 * Dismissal goes through uiHandler (what 4), so this can be called from background threads
	 * such as the EventBus handler.
	 */
	private void dismissLoading() {
		Message msg = new Message();
		msg.what = 4;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Without a valid session it hides the profile views and stops. Otherwise it requests the QQ
	 * profile, fills userInfo on a new thread, uploads it, and reports success to uiHandler as
	 * what 1.
	 */
	final void fetchQqUserInfo() {
		if (tencent == null || !tencent.isSessionValid()) {
			nickNameView.setText("");
			nickNameView.setVisibility(View.GONE);
			logoView.setVisibility(View.GONE);
			dismissLoading();
			return;
		} else {

			final IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
					dismissLoading();
				}

				@Override
				public void onComplete(final Object response) {
					showLoading();
					(new Thread() {
						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							boolean isOk = false;
							// Only a response containing figureurl is treated as a profile.
							// Otherwise isOk stays false and the failure toast is shown.
							if (json.has("figureurl")) {
								try {
									userInfo.setSource("QQ");
									userInfo.setNickName(json
											.getString("nickname"));
									userInfo.setHead(json
											.getString("figureurl_qq_2"));
									userInfo.setMacAddress(UIUtils
											.getDeviceID(LoginActivity.this));
									isOk = DataAccessDao.getInstance()
											.uploadUserInfo(userInfo);
								} catch (final Exception e) {
									uiHandler.post(new Runnable() {
										@Override
										public void run() {
											UIUtils.toast(e.toString());
										}
									});
								}
							}
							if (isOk) {
								Message msg = new Message();
								msg.what = 1;
								uiHandler.sendMessage(msg);
							} else {
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										UIUtils.toast("");
										loadingDialog.dismissDialog();
									}
								});
							}
						}
					}).start();
				}

				@Override
				public void onCancel() {
					dismissLoading();
				}
			};
			qqUserInfo = new com.tencent.connect.UserInfo(this,
					tencent.getQQToken());
			qqUserInfo.getUserInfo(listener);
		}
	}

	public void loginWithQq() {
		showLoading();
		tencent.login(this, "all", qqLoginListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the Tencent SDK so that qqLoginListener receives the login outcome.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				qqLoginListener);
	}

	public void loginWithWeChat() {

		// The API object is created once and reused on later taps.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, "", true);
		}

		if (!wxApi.isWXAppInstalled()) {
			UIUtils.toast("没有安装微信");
		} else {
			wxApi.registerApp("");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "dxh_wechat_login";
			wxApi.sendReq(req);
			// The loading dialog is shown after the request is sent and stays up until
			// dismissLoading runs.
			showLoading();
		}
	}

	public void showLoading() {
		loadingDialog.showLoading();
	}
}
