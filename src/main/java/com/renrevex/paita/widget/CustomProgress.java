/*
 * Builds a centred progress dialog with an animated spinner and an optional message. The static
 * show method inflates the layout and configures the window but does not display the dialog, so
 * the caller must call show() on the result. The spinner is started on window focus changes, which
 * relies on the layout containing spinnerImageView having been set by the static method.
 */
package com.renrevex.paita.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrevex.jingshi.R;

/**自定义进度对话框
 * 
 *
 */
public class CustomProgress extends Dialog {
	public CustomProgress(Context context) {
		super(context);
	}

	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Runs on every focus change, both gaining and losing, and starts the frame animation set
		// as the image's background.
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
		AnimationDrawable spinner = (AnimationDrawable) imageView
				.getBackground();
		spinner.start();
	}
	
	/**
	 * 设置显示消息.
	 * @param message
	 */
	public void setMessage(CharSequence message) {
		// A null or empty message leaves the message view as it is rather than hiding it.
		if (message != null && message.length() > 0) {
			findViewById(R.id.message).setVisibility(View.VISIBLE);
			TextView txt = (TextView) findViewById(R.id.message);
			txt.setText(message);
			txt.invalidate();
		}
	}
	
	/**
	 * 创建进度提示对话框（不显示）.
	 * @param context
	 * @param message
	 * @param cancelable
	 * @param cancelListener
	 * @return
	 */
	public static CustomProgress show(Context context, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context, R.style.Custom_Progress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.paita_progress_custom);
		// An empty message hides the text view with GONE, so it takes no space and the spinner
		// stays alone in the layout.
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.message).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.id.message);
			txt.setText(message);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// A dim amount of 0.2 darkens the content behind the dialog only slightly; the attributes
		// are set back on the window so the change takes effect.
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

}
