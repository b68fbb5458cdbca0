/*
 * Reuses one custom-layout Toast built by init, so later messages replace its text; before init,
 * or with empty text, show does nothing.
 */
package com.prinotix.turn.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrevex.jingshi.R;

public enum ToastMgr {
	builder;

	private View view;
	private Toast toast;
	private TextView tv;

	public void init(Context ctx) {
		view = LayoutInflater.from(ctx).inflate(R.layout.toast_view, null);
		tv = view.findViewById(R.id.toast_textview);
		toast = new Toast(ctx);
		toast.setView(view);
	}

	public void show(CharSequence text){
		if(text.length()==0 || tv == null)
			return;
		tv.setText(text);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * duration is passed straight to the toast, as LENGTH_SHORT or LENGTH_LONG.
	 */
	public void show(CharSequence text,int duration){
		if(text.length()==0 || tv == null)
			return;
		tv.setText(text);
		toast.setDuration(duration);
		toast.show();
	}
}
