/*
 * Joins the bodies of all PDUs in an SMS broadcast into one string for the listener. It returns
 * early when there are no extras, no listener or no PDUs.
 */
package com.prinotix.turn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * 短信广播：取出短信正文交给监听者（用于自动填写验证码）。
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
	public interface SmsCodeListener {
		void onSmsReceived(String messageBody);
	}

	private SmsCodeListener listener;

	public void setListener(SmsCodeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null || listener == null) {
			return;
		}
		Object[] pdus = (Object[]) extras.get("pdus");
		if (pdus == null) {
			return;
		}
		String format = extras.getString("format");
		StringBuilder body = new StringBuilder();
		// A long message arrives as several PDUs; appending them in order rebuilds the full text,
		// and parts without a body are skipped.
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		// This can be an empty string when no part had a body.
		listener.onSmsReceived(body.toString());
	}
}
