/*
 * Shows the search result for a photographed question in a WebView, reached in one of two ways. An
 * intent carrying a sid makes QuestTask fetch that question and put it into the tutorial HTML
 * template. Without a sid, the camera opens; the returned photo is copied, scaled into the shared
 * bitmap, uploaded by SearchTask, and rendered by showRawResult or showStatusResult, depending on
 * SearchMode. Calls from the page's JS bridge come back through handler on the UI thread to load
 * URLs, open the radar page, check the custody password before showing the answer, or start audio
 * or video playback through mController. mPicPath, bitmap, htmlTemplate and the two tasks are
 * shared across these paths.
 */
package com.renrevex.paita;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renrevex.camarelibs.imageutil.BitmapUtils;
import com.renrevex.utils.FileUtil;
import com.renrevex.util.ScreenUtils;
import com.renrevex.utils.SearchMode;
import com.renrevex.camarelibs.LftCamareActivity;
import com.renrevex.jingshi.R;
import com.renrevex.lftvocieplayer.controller.PlayerController;
import com.renrevex.lftvocieplayer.data.bean.VoiceParams;
import com.renrevex.lftvocieplayer.view.DefalutPlayerView;
import com.renrevex.paita.image.ImageUtils;
import com.renrevex.paita.net.HttpHelper;
import com.renrevex.paita.net.ServerUrls;
import com.renrevex.paita.widget.AnalyticsTracker;
import com.renrevex.paita.widget.BitmapEncoder;
import com.renrevex.paita.widget.VersionUtil;
import com.renrevex.webview.DXHJSBridge;
import com.renrevex.webview.DXHWebView;
import com.lorvaro.wedgit.CustomEditDialog;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.MD5;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.ImgPreviewActivity;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.radar.RadarQuestActivity;
import com.prinotix.turn.util.TaskExecutor;
import com.nineoldandroids.animation.Animator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class SnapResultActivityExt extends ParentActivity {
	public static final String KEY_SNAP_SID = "KEY_SNAP_SID";
	public static final String KEY_SNAPPIC_PATH = "KEY_SNAPPIC_PATH";
	public static final String PAGE_VERSION = "v2.1";
	/**
	 * Relative to the assets folder, because loadUserData reads it with FileUtil.readAssetText
	 * rather than as a URL.
	 */
	private static String TUTORIAL_PATH = "versions/" + PAGE_VERSION + "/dest/page/tutorial.html";
	public static String ASSETS_GUIDE_PATH = "file:///android_asset/versions/" + PAGE_VERSION + "/dest/page/snapShotGuide.html";

	/**
	 * Static, and refreshed from DataAccessDao on every onResume; SearchTask sends openId as the
	 * userId of each upload.
	 */
	private static String openId = "";
	private static String custodyPassword = "";

	private String htmlTemplate = "";
	public String mPicPath = "";

	private TextView rightButton;
	private ImageView previewImage = null;
	private DXHWebView webView = null;
	private RelativeLayout mainLayout = null;
	private RelativeLayout topLayout = null;
	private ImageView fakeImage = null;
	private ImageView introImage = null;

	private CustomEditDialog editDialog = null;
	private Dialog progressDialog = null;

	private SearchTask searchTask = null;
	private QuestTask questTask = null;

	private Bitmap bitmap = null;

	private static final int THUMB_SIZE = 60;
	private static final int ANIM_DURATION = 1000;
	private static final int REQUEST_CAMERA = 0x1234;

	DefalutPlayerView playerView;
	public PlayerController mController;// 播放控制器
	/**
	 * Created on the main thread while the activity is constructed, so the bridge callback's
	 * messages are handled on the UI thread and can touch views directly.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DXHJSBridge.MSG_JS_BRIDGE_SHOW_URL: // 加载url
				webView.loadUrl((String) msg.obj); // 加载html
				break;
			case DXHJSBridge.MSG_JS_BRIDGE_OPEN_RADAR: // 打开雷达页面
				Intent intent = new Intent(SnapResultActivityExt.this, RadarQuestActivity.class);
				intent.putExtra(RadarQuestActivity.KEY_URL,
						RadarQuestActivity.getRadarUrlBySid((HashMap) msg.obj));
				UIUtils.startLFTActivity(SnapResultActivityExt.this, intent);
				break;
			case DXHJSBridge.MSG_JS_BRIDGE_VALIDATE_PARENT_PWD: // 打开答案
			    DataAccessDao dao = DataAccessDao.getInstance();
                custodyPassword = dao.getUserInfo().getCustodyPassword();
				// A stored value that is empty, or equal to the MD5 of the empty string, counts as
				// having no password, so the answer opens without asking for one.
				if (TextUtils.isEmpty(custodyPassword) || custodyPassword.equals(new MD5().getMD5ofStr(""))) {
					openAnswer();
				} else {
					showCustodyDialog(custodyPassword); // 输入托管密码弹出框
				}
				break;
			case DXHJSBridge.MSG_JS_BRIDGE_MEDIA_PLAY: // 播放音视频
				previewImage.setVisibility(View.GONE);
				// Hides the photo preview so the player view can take its place; the close
				// listener in initViews decides whether the preview comes back.
				VoiceParams params = JSON.parseObject((String) msg.obj, VoiceParams.class); //获取h5传过来的视频或音频播放参数
				mController.setVoiceParams(params);		
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_snapresult);
		
		initViews();
		handleIntent();
	}


	/**
	 * A non-empty sid means a question already looked up, so no photo is taken. A missing intent,
	 * or an empty or missing sid, opens the camera instead.
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String sid = intent.getStringExtra(KEY_SNAP_SID);
			if (!TextUtils.isEmpty(sid)) {
				mPicPath = intent.getStringExtra(KEY_SNAPPIC_PATH);
				// Turned into the empty string so that showPreviewImage, the close listener and
				// onDestroy can call string and File methods on mPicPath without a null check.
				if (mPicPath == null) {
					mPicPath = "";
				}
				showPreviewImage();// 显示图片
				questTask = new QuestTask();
				questTask.execute(new String[] { sid }); // 根据sid获取数据
			} else {
				takePhoto(); // 拍照
			}
		} else {
			takePhoto();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	private void loadUserData() {
		// Runs on every onResume, so the template and the user's openId and password are read
		// again each time the activity returns to the foreground.
		htmlTemplate = FileUtil.readAssetText(this, TUTORIAL_PATH);
		UserInfo userInfo = DataAccessDao.getInstance().getUserInfo();
        openId = userInfo.getOpenId();
		custodyPassword = userInfo.getCustodyPassword();
	}

	public void initViews() {
		super.setTitleBarText("搜索结果");
		rightButton = (TextView) findViewById(R.id.btn_right);
		super.setButtonStyle(true, rightButton, "再拍一题");

		mainLayout = (RelativeLayout) findViewById(R.id.ll_main);
		topLayout = (RelativeLayout) findViewById(R.id.snap_result_top);
		fakeImage = (ImageView) findViewById(R.id.img_preview_fake);
		previewImage = (ImageView) findViewById(R.id.img_preview);
		introImage = (ImageView) findViewById(R.id.iv_intro);
		webView = (DXHWebView) findViewById(R.id.web_detail);

		loadHtml(webView, htmlTemplate);
		setupJsBridge();

		playerView = (DefalutPlayerView) findViewById(R.id.voice_palayer_view);
        mController = new PlayerController(playerView);
        //关闭播放器
        mController.addCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//设置图片是否可见
				if(mPicPath.toLowerCase().startsWith("http")){
					previewImage.setVisibility(View.GONE);
				}else{
					previewImage.setVisibility(View.VISIBLE);
				}
			}
		});
		//对话框
		progressDialog = UIUtils.getLFTProgressDialog(this);// 创建进度条对话框
		// Cancelling the spinner stops whichever of the two tasks is still running; cancelTask
		// ignores a task that is null or not running.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelTask(searchTask);
				cancelTask(questTask);
				UIUtils.toast("请求已取消");
				dialog.dismiss();
			}
		});

	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_preview) {
			// show big image
			Intent intent = new Intent(this, ImgPreviewActivity.class);

			intent.putExtra("key-images", mPicPath);

			startActivity(intent);
		} else if (id == R.id.btn_back) {
			// 返回
			finish();
		} else if (id == R.id.btn_right) {
			// 再拍一题
			if (!UIUtils.isConnectInternet(this)) {
				UIUtils.toast("无网络连接！");
			} else {
				//关闭播放器
				if (playerView.getHeight() != 0 && mController != null) {
			        mController.onClose();
				}
				takePhoto();
			}
		}
	}

	private void loadHtml(DXHWebView webView, String content) {
		webView.loadDataWithBaseURL("file:///android_asset", content, "text/html", "utf-8", "");
	}

	// 注册js桥接回调
	private void setupJsBridge() {
		webView.showProgressBar(false);
		// The bridge hands each call from the page to handler as a Message, so all of the bridge's
		// actions go through the switch in handleMessage.
		webView.addJavascripInterfaceObject(new DXHJSBridge(this, webView.getDXHWebView(), new DXHJSBridge.JsBridgeCallBack() {

			@Override
			public void aciton(Message msg) {
				handler.sendMessage(msg);
			}
		}));
	}

	// call js function
	public void openAnswer() {
		webView.evaluateJavascript("daoxuehaojs.openAnswer()");
		AnalyticsTracker.getInstance(this).trackEvent("newanswer_get_detail_answer_success");
	}

	private void showCustodyDialog(String custody) {
		// An earlier dialog still on screen is dismissed and replaced, so only one password dialog
		// is ever showing.
		if (editDialog != null && editDialog.isShowing()) {
			editDialog.dismiss();
		}
		editDialog = new CustomEditDialog(this, custody);
		editDialog.setCancelable(true);
		editDialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editDialog.dismiss();
			}
		});
		editDialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// When the dialog's password check succeeds, the answer opens through openAnswer and the
		// dialog closes; the negative button does nothing.
		editDialog.setListener(new CustomEditDialog.PassVerifyListener() {

			@Override
			public void callback(boolean isClosePasswod) {
				openAnswer();
				editDialog.dismiss();
			}
		});
		if (!editDialog.isShowing()) {
			editDialog.show();
		}
	}

	// show raw result
	private void showRawResult(String result) {
		// A reply that parses as JSON is treated as no match and shows the intro image. Any reply
		// that fails to parse is treated as HTML. For example, {"status":1} shows the intro image,
		// while "<div>..</div>" is loaded into the WebView; an empty reply only shows a toast.
		try {
			JSON.parseObject(result);
			AnalyticsTracker.getInstance(this).trackEvent("camera_open_caidan");
			webView.setVisibility(View.GONE);
			introImage.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			AnalyticsTracker.getInstance(this).trackEvent("camera_open_dxh");
			if (result.length() > 0) {
				webView.setVisibility(View.VISIBLE);
				introImage.setVisibility(View.GONE);
				loadHtml(webView, result);
			} else {
				UIUtils.toast("数据有误");
			}
		}
	}

	/**
	 * Only a JSON object with status "0" is rendered, by putting the whole object into the
	 * template's [context] placeholder. A null reply, a non-object reply or any other status falls
	 * through to the intro image.
	 */
	private void showStatusResult(String result) {
		if (result != null) {
			JSONObject json = JSON.parseObject(result);
			if (json != null) {
				String status = json.getString("status");
				if (status != null && status.equals("0")) {
					webView.setVisibility(View.VISIBLE);
					introImage.setVisibility(View.GONE);

					String html = htmlTemplate.replace("[context]", json.toString());
					AnalyticsTracker.getInstance(this).trackEvent("camera_open_dxh");
					loadHtml(webView, html);
					return;
				}
			}
		}
		AnalyticsTracker.getInstance(this).trackEvent("camera_open_caidan");
		webView.setVisibility(View.GONE);
		introImage.setVisibility(View.VISIBLE);
	}

	public void dismissDialog() {
		// Skipped while the activity is finishing, so a task that completes during teardown does
		// not dismiss a dialog on a window that is going away.
		if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showDialg() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		//释放播放器
		if (mController != null) {
	        mController.release();
	    }
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);		
		webView.onResume();

		// 加载用户数据
		loadUserData();
		
		if (mController != null) {
	        mController.onResume();
	    }
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		webView.onPause();
		MobclickAgent.onPause(this);
		//暂停播放器
		if (mController != null) {
	        mController.onPause();
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops any upload or lookup that is still running, releases the player, and deletes the
		// working copy of the photo that handleCameraResult made.
		cancelTask(searchTask);
		cancelTask(questTask);
		if (mController != null) {
			mController.release();
		}

		FileUtils.deleteQuietly(new File(mPicPath));
	}

	private class SearchTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Posted through handler, so the progress dialog is shown from the UI thread's message
			// queue.
			handler.post(new Runnable() {

				@Override
				public void run() {
					showDialg();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads the argument layout built in handleCameraResult: index 1 is the interface
			// path, index 2 is num and index 4 is device. Indexes 0 and 3 are not read here.
			String interfaceMethod = params[1];
			String num = params[2];
			String device = params[4];

			String result = null;
			if (SearchMode.isFormMode()) {
				// Form mode sends the whole scaled bitmap as URL-encoded Base64 in the "key"
				// field. The other mode writes a small JPEG and uploads it as multipart.
				String encodedImg = BitmapEncoder.toBase64(bitmap);
				Map<String, String> nameValues = new HashMap<String, String>();
				nameValues.put("num", num);
				nameValues.put("key", URLEncoder.encode(encodedImg));
				nameValues.put("device", device);
				nameValues.put("userId", openId);
				result = HttpHelper.postForm(ServerUrls.SEARCH_SERVICE_URL + interfaceMethod,
						nameValues);
			} else {
				result = postFile(interfaceMethod, num, device, openId);
			}
			return result.trim();
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			// Results are ignored once the task has been cancelled, so a cancelled search never
			// replaces what the page shows.
			if (searchTask == null || !searchTask.isCancelled()) {
				if (SearchMode.isFormMode()) {
					showRawResult(result);
				} else {
					showStatusResult(result);
				}
			}
		}

		private String postFile(String interfaceMethod, String num, String device, String userId) {
			File file = new File(mPicPath);
			// The thumbnail goes next to the photo with "_60" put in front of the file name. For
			// example, /dir/123a.jpg becomes /dir/_60123a.jpg.
			String picPath = file.getAbsolutePath().replace(file.getName(), "") + "_60" + file.getName();

			BitmapUtils.saveJpeg(bitmap, picPath, THUMB_SIZE);
			// The bitmap is recycled and cleared after the thumbnail is written, so a later search
			// has to load it again from mPicPath.
			bitmap.recycle();
			bitmap = null;

			Map<String, String> fileMap = new HashMap<String, String>();
			fileMap.put("image", picPath);

			Map<String, String> nameValues = new HashMap<String, String>();
			nameValues.put("num", num);
			nameValues.put("device", device);
			nameValues.put("userId", userId);
			String result = HttpHelper.postMultipart(
					ServerUrls.SEARCH_SERVICE_URL + "search.json", fileMap, nameValues);
			// The thumbnail only serves this upload and is deleted once the response has arrived.
			new File(picPath).delete();
			return result;
		}
	}

	private class QuestTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			handler.post(new Runnable() {
				@Override
				public void run() {
					showDialg();
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			String sid = params[0];
			org.json.JSONObject json = HttpRequest.getInstance().getQuestBySID(sid);
			// An empty string is returned when no JSON comes back, so onPostExecute then puts
			// nothing in place of [context].
			return json != null ? json.toString() : "";
		}

		@Override
		protected void onPostExecute(String result) {
			dismissDialog();
			if (questTask == null || !questTask.isCancelled()) {
				String content = htmlTemplate.replace("[context]", result);
				loadHtml(webView, content);
			}
		}
	}

	private void cancelTask(AsyncTask task) {
		// Only a task that is RUNNING is cancelled; PENDING and FINISHED tasks, and null, are left
		// alone.
		if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
			task.cancel(true);
		}
	}

	// 全屏切换
	private void setFullScreen(boolean enable) {
		// Fullscreen, no layout limits and a black background are set while the camera is open;
		// onActivityResult reverses all three.
		if (enable) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			mainLayout.setBackgroundColor(Color.BLACK);
		} else {
			mainLayout.setBackgroundColor(Color.WHITE);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	// 拍照页面
	public void takePhoto() {
		setFullScreen(true);

		webView.setVisibility(View.GONE);
		introImage.setVisibility(View.GONE);

		Intent intent = new Intent();
		intent.setClass(this, LftCamareActivity.class);
		startActivityForResult(intent, REQUEST_CAMERA);
		// The previous photo's working copy is deleted as soon as a new shot is requested, so at
		// most one copy is kept per activity.
		FileUtils.deleteQuietly(new File(mPicPath));
	}

	private void handleCameraResult(Intent data) {

		String imagePath = data.getStringExtra("imagePath");

		if (!FileUtil.isFileExists(imagePath)) {
			UIUtils.toast("没有找到图片");
		} else {
			File file = new File(imagePath);
			// The photo is copied to a name with the current milliseconds in front, such as
			// /dir/<millis>a.jpg, and the camera's file is deleted, so a new shot with the same
			// name cannot overwrite the photo in use.
			File copied = new File(file.getAbsolutePath().replace(file.getName(), "") + System.currentTimeMillis()
					+ file.getName());
			try {
				FileUtils.copyFile(file, copied);
				file.delete();
			} catch (IOException e1) {
				e1.printStackTrace();
				UIUtils.toast("图片处理异常");
				return;
			}
			mPicPath = copied.getAbsolutePath();
			loadHtml(webView, ""); // 隐藏
			searchTask = new SearchTask();

			// Scaling happens on a worker thread. The search starts only when a bitmap was loaded,
			// because SearchTask reads the shared bitmap field. Before Jelly Bean, the plain OCR
			// path and device "android" are used; otherwise the JSON path and an empty device.
			TaskExecutor.getInstance().execute(new Runnable() {				
				@Override
				public void run() {
					bitmap = ImageUtils.loadScaledBitmap(mPicPath);
					if (bitmap != null) {
						if (VersionUtil.isOlderThanJellyBean()) {
							searchTask.execute(new String[] { "1", ServerUrls.OCR_SEARCH_PATH, "1", mPicPath, "android" });
						} else {
							searchTask.execute(new String[] { "1", ServerUrls.OCR_SEARCH_JSON_PATH, "1", mPicPath, "" });
						}
					}}
			});

			// The preview bitmap is loaded separately, sized to the screen, so it does not share
			// the bitmap that postFile recycles.
			final Bitmap bmp = ImageUtils.loadScreenFitBitmap(this, mPicPath); // 加载屏幕适合的Bitmap
			if (bmp == null) {
				UIUtils.toast("图片处理有误");
			} else {
				previewImage.setVisibility(View.INVISIBLE); 
				previewImage.setImageBitmap(bmp); // 设置Bitmap对象
				fakeImage.setImageBitmap(bmp); // 设置Bitmap对象
				fakeImage.setVisibility(View.VISIBLE);
				//动态的绑定完成监听事件
				fakeImage.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								// The listener is removed on its first call so that the entry
								// animation runs once, after fakeImage has been measured.
								fakeImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								animatePreview(bmp); // 预览图片
							}
						});
			}
		}
	}

	private void showPreviewImage() {
		// With no picture path, the retake button and title are cleared. In every case both images
		// stay hidden until a photo is animated in or the player is closed.
		if (mPicPath.length() == 0) {
			rightButton.setVisibility(View.GONE);
			setTitleBarText(""); // 空字符串
		} else {
			UIUtils.displayImage(this, mPicPath, previewImage); // 显示图片
		}
		fakeImage.setVisibility(View.GONE); // 隐藏
		previewImage.setVisibility(View.GONE); // 隐藏

	}

	private void animatePreview(Bitmap bmp) {
		Point size = ScreenUtils.getScreenSize(this);
		// The targets come from the screen size, the top bar's height and the bitmap's size. For
		// example, on a 1080x1920 screen with a 150 px bar and an 800x600 bitmap: toX =
		// (1920-150-800)/2 = 485.0, and toY = 1080-(1080-600)/2 = 840 (the inner division is
		// integer).
		float toX = (size.y - topLayout.getMeasuredHeight() - bmp.getWidth()) / 2.0F;
		float toY = size.x - (size.x - bmp.getHeight()) / 2;
		ImageUtils.playEntryAnimation(fakeImage, ANIM_DURATION, 90.0F, toX, toY, new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// When the animation ends, the animated copy is swapped for the real preview,
				// which is then clickable to open the full image.
				fakeImage.setVisibility(View.GONE);
				previewImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setFullScreen(false);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			try {
				handleCameraResult(data);
			} catch (Exception e) {
				UIUtils.toast("图片处理有误");
			}
		} else {
			// A preview of height zero means no photo has been shown yet, so leaving the first
			// camera shot without a result also closes this page.
			if (previewImage.getHeight() == 0) {
				finish();
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
