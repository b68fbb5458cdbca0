/*
 * Runs a feedback screen where the user types text, attaches up to nine pictures and posts them
 * with a sid and the user's openId. The imagePaths list backs the grid, and its ADD_PLACEHOLDER
 * entry stands for the add button, kept last while fewer than nine pictures are attached. A picked
 * picture is copied into a cache directory and rescaled on a TaskExecutor thread, then inserted on
 * the main thread through handler. Posting drops the placeholder and uploads in the background. On
 * success the activity finishes with RESULT_OK; on failure the placeholder returns, and onDestroy
 * deletes the cache directory.
 */
package com.prinotix.turn;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensitive.filter.SensitiveWordChecker;
import com.renrevex.camarelibs.imageutil.BitmapUtils;
import com.renrevex.camarelibs.imageutil.CacheDirs;
import com.renrevex.compress.ImageCompressor;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.lorvaro.wedgit.ProgressDialogHelper;
import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.turn.clip.ClipChoseActivity;
import com.renrevex.util.ScreenUtils;
import com.prinotix.turn.util.TaskExecutor;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 我的反馈
 */
public class MyFeedBackActivity extends ParentActivity {
	/**
	 * Request code for the picker opened from the add cell; onActivityResult only handles results
	 * carrying this code.
	 */
	public static final int IMAGE_REQUEST_CODE = 0x100;// 选择图片的requestCode
	public static final int REQUEST_CODE_SECOND = 0x101;
    /**
     * Any list entry equal to this string is drawn and clicked as the add button rather than as a
     * picture.
     */
    private static final String ADD_PLACEHOLDER = "default";//添加图片按钮的占位符管理添加图像 
    /**
     * JPEG quality passed to scaleImageToScreen for every picked picture.
     */
    private static final int IMAGE_QUALITY = 60; // 图片质量
    private TextView countView; // 文本计数
	private EditText contentInput; // 输入内容
	private GridView imageGrid;// 图片浏览
	/**
	 * Holds real image paths plus at most one placeholder; it is read by the grid adapter and by
	 * the upload worker thread.
	 */
	private ArrayList<String> imagePaths; // 图片路径
	private ImageAdapter imageAdapter; // 图片适配器
	private SensitiveWordChecker sensitiveWordFilter; // 过滤敏感词
	private ProgressDialogHelper loadingDialog;//加载框
	/**
	 * Sent as the "sid" field; it stays empty unless the launching intent supplies a non-empty
	 * extra.
	 */
	private String sid = "";
	/**
	 * Filled in onCreate, then used as the copy target for picked pictures and deleted as a whole
	 * in onDestroy.
	 */
	String cacheDir = "";//缓存图片 存放目录
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_feed_back);
		// Pans the window so the focused input stays visible above the keyboard instead of
		// resizing the layout.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		sensitiveWordFilter = new SensitiveWordChecker();
		initViews();
		
		String sidExtra = this.getIntent().getStringExtra("sid-for-feedback");
		if (sidExtra != null && sidExtra.length() > 0) {
			sid = sidExtra;
		}
		
		// The directory is created up front so that the copy in onActivityResult has an existing
		// parent.
		cacheDir = CacheDirs.getInstance(this).getCacheDirectory("imagecache");
		File imgCacheDir = new File(cacheDir);
		if(!imgCacheDir.exists()) {
			imgCacheDir.mkdirs();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@SuppressWarnings("deprecation")
	
	private void initViews() {
		setTitleBarText("天才见解");
		countView = (TextView) findViewById(R.id.tv_count);
		contentInput = (EditText) findViewById(R.id.et_user_input);
		contentInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only updates the hint, e.g. 12 typed characters show "12/100字"; nothing here
                // stops input beyond 100.
                countView.setHint(s.length()+"/100字");
            }

            public void afterTextChanged(Editable s) {

            }
        });
		imageGrid = (GridView) findViewById(R.id.grid_img);
		imagePaths = new ArrayList<String>();
		// The grid starts with the placeholder alone, so its only cell is the add button.
		imagePaths.add(ADD_PLACEHOLDER);
		imageAdapter = new ImageAdapter(this);
		imageGrid.setAdapter(imageAdapter);
		imageAdapter.notifyDataSetChanged();
		postButton = (TextView) findViewById(R.id.tv_post);
		loadingDialog = new ProgressDialogHelper(this);
	}
	
	private TextView postButton = null;
	
	// 显示加载框
	private void showLoading(Context context) {
		loadingDialog.showLoading();
	}

	/**
	 * Supplies the real screen size that scaleImageToScreen caps at 1080x1920.
	 */
	private DisplayMetrics getDisplayMetrics() {
		WindowManager wm = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}
	
	private void setPostEnabled(boolean enabled) {
		postButton.setEnabled(enabled);
	}
	
	/**
	 * Dispatches clicks by view id to either the back action or the post action.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.tv_post: //提交按钮
			// Nothing to send when the text is empty and the list holds only the placeholder.
			if (TextUtils.isEmpty(contentInput.getText()) && 
					imagePaths.size() == 1 &&
					imagePaths.contains(ADD_PLACEHOLDER)) {
				UIUtils.toast("你还什么都没提交~");
				return;
			}
			// The button is disabled before checking; the sensitive-word hit and the failure
			// callbacks re-enable it, while success finishes the activity instead.
			setPostEnabled(false);
			String msgStr = contentInput.getText().toString();
			if (sensitiveWordFilter.containsSensitiveWord(msgStr, 
					SensitiveWordChecker.DEFAULT_CHECK_TYPE)) {
				UIUtils.toast("反馈信息包含敏感词！");
				setPostEnabled(true);
				return;
			} 
			//显示提交中的进度条
			showLoading(this);
			//提交反馈信息
			submitFeedback();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 提交反馈信息
	 */
	private void submitFeedback() {
		// The placeholder is dropped before the upload so only real paths are sent; a failed upload
		// puts it back.
		if (imagePaths.indexOf(ADD_PLACEHOLDER) > -1) {
			imagePaths.remove(ADD_PLACEHOLDER);
		}
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The text is read and URL-encoded on the worker thread before becoming the
				// "content" field.
				String content = URLEncoder.encode(contentInput.getText().toString());
				List<org.apache.http.NameValuePair> texts = new ArrayList<org.apache.http.NameValuePair>();
				texts.add(new BasicNameValuePair("content", content));
				texts.add(new BasicNameValuePair("sid",sid));
				texts.add(new BasicNameValuePair("userId", DataAccessDao.getInstance().getUserInfo().getOpenId()));
				List<org.apache.http.NameValuePair> imgs = new ArrayList<org.apache.http.NameValuePair>();
				// Keys are numbered by list index plus one, so nine pictures are sent as img1 to
				// img9.
				for (int i = 0; i < imagePaths.size(); i++) {
					if (!imagePaths.get(i).equalsIgnoreCase(ADD_PLACEHOLDER)) {
						imgs.add(new BasicNameValuePair("img" + (i + 1), imagePaths.get(i)));
					}
				}
				try {
					// The reply's "success" flag decides the branch; a missing key or a network
					// error throws and lands in the catch below.
					JSONObject json = HttpRequest.getInstance().insertDxhComment(imgs, texts);
					boolean success = json.getBoolean("success");
					if (success) {
						// Success is acted on only while the dialog is still showing, so if it was
						// already dismissed the activity is neither told nor finished here.
						if(loadingDialog.isShowing()){
							handler.post(new Runnable() {
								@Override
								public void run() {
									loadingDialog.dismissDialog();
									UIUtils.toast("提交成功！将返回评论列表");
									// The one-second delay leaves the toast visible before the
									// activity returns RESULT_OK to its caller.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											Intent it = new Intent();
											MyFeedBackActivity.this.setResult(RESULT_OK, it);
											MyFeedBackActivity.this.finish();
										}
									}, 1000);
								}
							});
						}
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								UIUtils.toast("提交失败，请重试");
								loadingDialog.dismissDialog();
								setPostEnabled(true);
								// The add button comes back only if the list has room, because
								// submitFeedback removed it before uploading.
								if (imagePaths.size() < 9 && !imagePaths.contains(ADD_PLACEHOLDER)) {
									imagePaths.add(ADD_PLACEHOLDER);
								}
								imageAdapter.notifyDataSetChanged();
							}
						});
					}
				} catch (Exception e) {
					// This covers JSON and request failures, and restores the button, the dialog
					// and the placeholder just as a false "success" does.
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							setPostEnabled(true);
							loadingDialog.dismissDialog();
							UIUtils.toast("提交失败！");
							if (imagePaths.size() < 9 && !imagePaths.contains(ADD_PLACEHOLDER)) {
								imagePaths.add(ADD_PLACEHOLDER);
							}
							imageAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The dialog is dismissed first so it does not outlive the activity's window.
		loadingDialog.dismissDialog();
		super.onBackPressed();
	}
	/**
	 * The cache directory is deleted on a worker thread, so the copies made from picked pictures
	 * are removed after the screen closes.
	 */
	protected void onDestroy() {
		//删除临时文件夹
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				File imgCacheDir = new File(cacheDir);
				if (imgCacheDir.exists()) {
					try {
						FileUtils.deleteDirectory(imgCacheDir);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		super.onDestroy();
	}
	Handler handler = new Handler();
	/**
	 * 调整图片质量
	 * @param img_path 图片路径
	 * @param quality 目标压缩图片
	 * @return
	 */
	public String compressImage(String img_path, int quality) {
		String result = "";
		if (img_path == null || img_path.length() == 0) {
			return result;
		}
		File cdir = new File(cacheDir);
		if (!cdir.exists()) {
			cdir.mkdirs();
		}
		File file = new File(img_path);
		Point imageSize = BitmapUtils.getImageSize(img_path);
		Bitmap bmp = null;
		int minWH = imageSize.x > imageSize.y ? imageSize.y : imageSize.x;
		if(minWH > ScreenUtils.getScreenSize(MyFeedBackActivity.this).x) {
			bmp = BitmapFactory.decodeFile(img_path);
			BitmapUtils.saveJpeg(BitmapUtils.scale(bmp, imageSize.x/2, imageSize.y/2), img_path, quality);
		}else {
			bmp = BitmapFactory.decodeFile(img_path);
			BitmapUtils.saveJpeg(bmp, img_path, 100);
		}
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();// 回收bitmap空间
		}
		result = file.getAbsolutePath();
		return result;
	}

	/**
	 * 根据屏幕分辨率调整大小
	 * @param img_path 图片路径
	 * @param quality 目标压缩图片
	 * @return
	 */
	public String scaleImageToScreen(String img_path, int quality) {
		String result = "";
		if (img_path == null || img_path.length() == 0) {
			return result;
		}
		DisplayMetrics metrics = getDisplayMetrics();
		int screenWidth = 1080;
		int screenHeight = 1920;
		if (metrics.widthPixels < 1080) {
			screenWidth = metrics.widthPixels;
		}
		if (metrics.heightPixels < 1920) {
			screenHeight = metrics.heightPixels;
		}
		File cdir = new File(cacheDir);
		if (!cdir.exists()) {
			cdir.mkdirs();
		}
		File file = new File(img_path);
		ImageCompressor.jpegCompress(ImageCompressor.decodeFile(file, screenWidth, screenHeight), img_path, quality);
		result = file.getAbsolutePath();
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (data == null) {
					return;
				}
				final String imagePath = data.getStringExtra("KEY_IMAGE_PATH");
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						File cacheFile = new File(cacheDir);
						File fromFile = new File(imagePath);
						// A timestamp prefix keeps the copies apart when the same file is picked
						// more than once.
						File copiedFile = new File(cacheFile.getAbsolutePath() + File.separator + System.currentTimeMillis() + fromFile.getName());
						try {
							FileUtils.copyFile(fromFile, copiedFile);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						String sourcePath = "";
						if(copiedFile.exists()) {
							sourcePath = copiedFile.getAbsolutePath();
						}else {
							sourcePath = imagePath;
						}
						// Without a copy the picked file is used as it is: the rescale would overwrite it.
						final String newPath = copiedFile.exists() ? scaleImageToScreen(sourcePath, IMAGE_QUALITY) : sourcePath;
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Inserting at the placeholder's index puts the new path just
								// before it, keeping the add button last.
								if(imagePaths.indexOf(ADD_PLACEHOLDER) > -1) {
									imagePaths.add(imagePaths.indexOf(ADD_PLACEHOLDER), newPath);
								}
								// With eight pictures plus the placeholder, one more makes ten
								// entries, so the placeholder is removed and nine pictures remain
								// with no add cell.
								if (imagePaths.size()>= 10) {
									imagePaths.remove(imagePaths.indexOf(ADD_PLACEHOLDER));
								}
								imageAdapter.notifyDataSetChanged();
							}
						});
					}
				});
				break;
			}
		}
	}

	/**
	 * Draws imagePaths directly, so callers must call notifyDataSetChanged after every change to
	 * the list.
	 */
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		public ImageAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}
		
		public int getCount() {
			return imagePaths.size();
		}
		
		public Object getItem(int position) {
			return imagePaths.get(position);
		}
		
		public long getItemId(int position) {
			return 0;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			View mainView;
			ViewHolder viewHolder;
			// A new cell inflates the layout and stores its three image views in a holder; a
			// recycled cell reuses the holder from its tag.
			if (convertView == null) {
			    viewHolder = new ViewHolder();
			    mainView = inflater.inflate(R.layout.my_feedback_img, null);
			    viewHolder.addImage = (ImageView) mainView.findViewById(R.id.img_add);
			    viewHolder.previewImage = (ImageView) mainView.findViewById(R.id.img_show);
			    viewHolder.deleteImage = (ImageView) mainView.findViewById(R.id.img_myfeedback_del);
			    mainView.setTag(viewHolder);
			} else {
			    mainView = convertView;
			    viewHolder = (ViewHolder) mainView.getTag();
			}
			final String filePath = imagePaths.get(position);
			// Listeners are rebound on every call with the current position, and the bounds check
			// guards against a list that has shrunk since binding.
			mainView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (imagePaths == null || imagePaths.size() == 0 || 
							position > (imagePaths.size() - 1)) {
						return;
					}
					if (imagePaths.get(position).equals(ADD_PLACEHOLDER)) {
						Intent it = new Intent();
						it.setClass(MyFeedBackActivity.this, ClipChoseActivity.class);
						// The picker answers with a "KEY_IMAGE_PATH" extra, which onActivityResult
						// copies and rescales.
						it.putExtra("lft_clip_type", ClipChoseActivity.TYPE_PATH_ONLY);
						UIUtils.startLFTActivityForResult(
						    MyFeedBackActivity.this, it, IMAGE_REQUEST_CODE);
					} else {
						Intent intent = new Intent(
							MyFeedBackActivity.this, ImgPreviewActivity.class);
						intent.putExtra("key-images", imagePaths.get(position));
						UIUtils.startLFTActivity(MyFeedBackActivity.this, intent);
					}
				}
			});
			String path = imagePaths.get(position);
			if (path != null && path.length() > 0 && !path.equalsIgnoreCase(ADD_PLACEHOLDER)) {
				File imgSource = new File(imagePaths.get(position));
				if(imgSource.exists()) {
					UIUtils.displayImage(MyFeedBackActivity.this, "file://" + imagePaths.get(position), viewHolder.previewImage);
				}
			}
			viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		              	// After a removal from a full list of nine there is no placeholder, so it
		              	// is added back and the add cell reappears.
		              	imagePaths.remove(position);
		            	if(!imagePaths.contains(ADD_PLACEHOLDER)) {
		              		imagePaths.add(ADD_PLACEHOLDER);
		              	}
		              	imageAdapter.notifyDataSetChanged();
		            }
		        });
			// A picture cell shows the preview and delete icons, while the placeholder cell shows
			// only the add icon.
			if (!filePath.equals(ADD_PLACEHOLDER)) {
			    viewHolder.addImage.setVisibility(View.GONE);
			    viewHolder.previewImage.setVisibility(View.VISIBLE);
			    viewHolder.deleteImage.setVisibility(View.VISIBLE);
			} else {
			    viewHolder.addImage.setVisibility(View.VISIBLE);
			    viewHolder.previewImage.setVisibility(View.GONE);
			    viewHolder.deleteImage.setVisibility(View.GONE);
			}
			return mainView;
		}

		class ViewHolder {
			public ImageView addImage;
			public ImageView previewImage;
			public ImageView deleteImage;
		}

	}

}
