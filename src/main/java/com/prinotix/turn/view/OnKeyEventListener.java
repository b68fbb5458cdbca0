package com.prinotix.turn.view;

import android.view.KeyEvent;

/**
 * DxhEditText 的按键监听，返回 true 表示按键已处理。
 */
public interface OnKeyEventListener {
	Boolean onKey(KeyEvent event);
}
