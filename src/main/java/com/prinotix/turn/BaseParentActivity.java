/*
 * Base activity that offers shared helpers: status-bar tinting by Android version, typed view
 * lookup, title-bar and button setup, Picasso image requests, and reading the current member's
 * openId from DataAccessDao. Subclasses should call the view helpers after setContentView, because
 * they look up views in the current layout. The title-bar helpers skip views that are missing, and
 * bind then returns null. No state is kept between calls, and each tinting method builds its own
 * StatusBarTinter.
 */
package com.prinotix.turn;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrevex.jingshi.R;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.turn.wedgit.StatusBarTinter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BaseParentActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}



	/**
	 * 设置状态栏颜色
	 */
	protected void immerseStatusbar() {
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Below KitKat nothing changes. Lollipop and later color the bars through Window directly;
		// KitKat alone relies on translucent flags plus StatusBarTinter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// The translucent flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
				// or setStatusBarColor has no visible effect.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

				// These layout flags let content extend under the status and navigation bars while
				// both bars stay visible.
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

				// 应用状态栏颜色
				getWindow().setStatusBarColor(getResources().getColor(R.color.main_color));
				// 应用底部导航栏的颜色
				getWindow().setNavigationBarColor(getResources().getColor(R.color.main_color));

			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

				// KitKat path: the bars become translucent, and StatusBarTinter applies main_color
				// to both bars in light mode.
				StatusBarTinter statusBarTinter = new StatusBarTinter(this);

				statusBarTinter.setTranslucent(true);
				statusBarTinter.setStatusBarColor(R.color.main_color);
				statusBarTinter.setLightMode(true);

				statusBarTinter.setNavigationBarColor(R.color.main_color);

			}
		}
	}

	/**
	 * 设置白色状态栏颜色
	 */
	protected void immerseWhiteStatusbar() {
		// Unlike immerseStatusbar(), this leaves the window background alone and has no Lollipop
		// branch, so from KitKat up it always uses translucent bars with a white tinter
		// background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 使用自定义的状态条管理工具
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			StatusBarTinter statusBarTinter = new StatusBarTinter(this);
			statusBarTinter.setBackgroundColor(getResources().getColor(
					R.color.white));
			statusBarTinter.setTranslucent(true);
		}
	}

	/**
	 * 设置状态栏的颜色
	 * 
	 * @param colorRes
	 *            颜色资源id
	 */
	protected void immerseStatusbar(int colorRes) {
		// Same steps as immerseWhiteStatusbar with the caller's color; colorRes must be a color
		// resource id because it goes through getResources().getColor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 使用自定义的状态条管理工具
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			StatusBarTinter statusBarTinter = new StatusBarTinter(this);
			statusBarTinter.setBackgroundColor(getResources().getColor(colorRes));
			statusBarTinter.setTranslucent(true);
		}
	}

	/**
	 * 统一设置 跳转到另一个Activity
	 * 
	 * @param cls
	 */
	public void startLFTActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * The unchecked cast is erased, so a wrong target type throws ClassCastException at the
	 * caller's assignment; an id not in the layout gives null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T bind(int resId) { // 简化findViewById
		View obj = null;
		try {
			obj = findViewById(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) obj;
	}

	/**
	 * 获取会员openId
	 */
	public String getOpenId() {
		// Falls back to the empty string if the lookup throws, for example when getUserInfo()
		// returns null; a null openId stored in the user info is returned as null.
		String openId = "";
		try {
			openId = DataAccessDao.getInstance().getUserInfo().getOpenId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return openId;
	}

	/**
	 *
	 * @Description: 获取会员openId编码后的字符串
	 */
	public String getUserIdEncoded() {
		// Same fallback as getOpenId: the empty string when the lookup throws.
		String userId = "";
		try {
			userId = DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userId;
	}

	/**
	 * Does nothing if the layout has no btn_right. Otherwise the button is always shown, and a
	 * null text or drawableId leaves that attribute unchanged.
	 */
	public void setTitleBarRightBtn(String text, Integer drawableId) {
		TextView btnRight = (TextView) findViewById(R.id.btn_right);
		if (btnRight != null) {
			btnRight.setVisibility(View.VISIBLE);
			if (text != null) btnRight.setText(text);
			if (drawableId != null) btnRight.setBackgroundResource(drawableId);
		}
	}

	protected void setTitleBarText(String text) {
		TextView textTitle = (TextView) findViewById(R.id.text_title);
		if (textTitle != null) textTitle.setText(text);
	}

	protected void setTitleBarText(int id) {
		TextView textTitle = (TextView) findViewById(R.id.text_title);
		if (textTitle != null) textTitle.setText(id);
	}

	/**
	 * 返回按钮
	 */
	public void onBackClick(View view) {
		// Finishes only for btn_back, so other views routed to this handler are ignored.
		if (view.getId() == R.id.btn_back) finish();
	}

	/**
	 * 优化图片缓存模式
	 */
	public RequestCreator getPicassoRequestCreator(String url) {
		// RGB_565 uses two bytes per pixel instead of four, halving decoded bitmap memory but
		// dropping alpha; noFade skips the fade-in.
		return Picasso.with(this).load(url).error(R.drawable.img_load_fail).placeholder(R.drawable.empty_photo).noFade().config(Bitmap.Config.RGB_565);
	}

	/**
	 * 设置按钮的显示状态
	 *
	 * @param isShow
	 *            是否显示
	 * @param btn
	 *            按钮
	 * @param text
	 *            按钮文字
	 */
	public void setButtonStyle(boolean isShow, TextView btn, String text) {
		// This text variant clears the background, and the drawable variant below clears the text,
		// so a shown button displays either text or an image.
		if (!isShow) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
			btn.setBackgroundDrawable(null);
			btn.setText(text);
		}

	}

	public void setButtonStyle(boolean isShow, TextView btn, int backgroundResId) {
		if (!isShow) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
			btn.setText("");
			btn.setBackgroundDrawable(getResources().getDrawable(backgroundResId));
		}

	}

	/**
	 * Silently skipped when the layout has no btn_back.
	 */
	public void hideBackBtn() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		if (backBtn != null) backBtn.setVisibility(View.GONE);
	}

}
