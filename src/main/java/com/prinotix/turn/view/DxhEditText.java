/*
 * Gives a listener the first look at each key event before the input method handles it. Only a
 * non-null true return consumes the event; null or false lets the normal pre-IME dispatch
 * continue.
 */
package com.prinotix.turn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 输入框：按键在输入法之前先交给 OnKeyEventListener（软键盘弹出时也能收到返回键）。
 */
public class DxhEditText extends EditText {
	private OnKeyEventListener keyEventListener;

	public DxhEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyEventListener(OnKeyEventListener listener) {
		this.keyEventListener = listener;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (keyEventListener != null) {
			Boolean handled = keyEventListener.onKey(event);
			if (handled != null && handled) {
				return true;
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
