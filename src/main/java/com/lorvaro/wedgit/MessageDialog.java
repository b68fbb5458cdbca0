/*
 * Wraps an AlertDialog around an inflated custom layout; each setter fills in and makes visible
 * its title, text or button view. Setters may run before or after show(), since they change the
 * same view that show() installs. The left and middle slots are shared: setLeftButton and
 * setCancelButton both use the left view, and setMidButton and setConfirmButton both use the
 * middle one, so the last call for a slot wins. Failures in show and dismiss are logged and
 * swallowed.
 */
package com.lorvaro.wedgit;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrevex.jingshi.R;

/**
 * 自定义对话框
 * 
 */
public class MessageDialog {

	private Context context;
	private LayoutInflater inflater;
	private View dialogView;
	private LinearLayout titleLayout;
	private TextView titleView;
	private TextView contentView;
	private ScrollView contentScroll;
	private LinearLayout buttonsLayout;
	private TextView leftButton;
	private TextView midButton;
	public AlertDialog alertDialog;

	public MessageDialog(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		dialogView = inflater.inflate(R.layout.dialog, null);
		buttonsLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_btns);
		contentScroll = (ScrollView) dialogView.findViewById(R.id.dialog_content_lay);
		alertDialog = new AlertDialog.Builder(context).create();
	}

	public void show() {
		try {
			alertDialog.show();
			// The content view is set after show(), once the AlertDialog has built its own window
			// content, so the custom layout replaces it.
			alertDialog.setContentView(dialogView);
		} catch (Exception e) {
			Log.d("lft", e.toString());
		}

	}

	public void dismiss() {
		try {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		} catch (Exception e) {
			Log.d("lft", e.toString());
		}
	}

	public boolean isShowing() {
		if (alertDialog != null) {
			return alertDialog.isShowing();
		} else {
			return false;
		}
	}

	public void setCancelable(boolean b) {
		alertDialog.setCancelable(b);
	}

	public void setContent(View v) {
		// A ScrollView accepts only one child, so old content is removed before the new view is
		// added.
		contentScroll.removeAllViews();
		contentScroll.addView(v);
	}

	public void setContentText(String msg) {
		contentView = (TextView) dialogView.findViewById(R.id.dialog_content);
		contentView.setText(msg);
		contentView.setVisibility(View.VISIBLE);
	}

	public void setTitle(String msg) {
		titleLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_title_lay);
		titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
		titleLayout.setVisibility(View.VISIBLE);
		titleView.setText(msg);
	}

	public void setLeftButton(String content, final View.OnClickListener l) {
		buttonsLayout.setVisibility(View.VISIBLE);
		leftButton = (TextView) dialogView.findViewById(R.id.dialog_left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(content);
		// Unlike the other button setters, this listener is attached directly and the dialog is
		// not dismissed automatically.
		leftButton.setOnClickListener(l);
	}

	public void setMidButton(String content, final View.OnClickListener l) {
		buttonsLayout.setVisibility(View.VISIBLE);
		midButton = (TextView) dialogView.findViewById(R.id.dialog_mid_btn);
		midButton.setVisibility(View.VISIBLE);
		midButton.setText(content);
		midButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs; setCancelButton uses the
				// reverse order.
				dismiss();
				l.onClick(v);
			}
		});
	}

	public void setConfirmButton(final View.OnClickListener l) {
		buttonsLayout.setVisibility(View.VISIBLE);
		midButton = (TextView) dialogView.findViewById(R.id.dialog_mid_btn);
		midButton.setVisibility(View.VISIBLE);
		midButton.setText("确定");
		midButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				l.onClick(v);
			}
		});
	}

	public void setCancelButton(final View.OnClickListener l) {
		buttonsLayout.setVisibility(View.VISIBLE);
		leftButton = (TextView) dialogView.findViewById(R.id.dialog_left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText("取消");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				l.onClick(v);
				dismiss();
			}
		});
	}
}
