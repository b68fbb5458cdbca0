/*
 * Stand-in for Alibaba Baichuan feedback's com.alibaba.sdk.android.feedback.impl.FeedbackAPI, which
 * can't be had here. Its feedback fragment is a plain conversation page: the messages sent in this
 * run, an input and a send button; a message stays on this device (no feedback service exists).
 * Unread replies: the count set in the system property "feedback.standin.unread" (default 0);
 * opening the feedback page marks that count read (a new value set later is unread again).
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAPI {
	public static final String PROPERTY_UNREAD = "feedback.standin.unread";
	public static Activity activity;
	private static Fragment feedbackFragment;
	private static String readCount;
	private static final List<String> messages = new ArrayList<String>();

	public static void init(Application application, String appKey) {
	}

	public static Fragment getFeedbackFragment() {
		if (feedbackFragment == null) {
			feedbackFragment = new FeedbackFragment();
		}
		return feedbackFragment;
	}

	public static void cleanFeedbackFragment() {
		feedbackFragment = null;
	}

	public static void cleanActivity() {
		activity = null;
	}

	public static void getFeedbackUnreadCount(final IUnreadCountCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(unread());
			}
		});
	}

	private static int unread() {
		String count = System.getProperty(PROPERTY_UNREAD, "0");
		return count.equals(readCount) ? 0 : Integer.parseInt(count);
	}

	public static class FeedbackFragment extends Fragment {
		private TextView history;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout root = new LinearLayout(getActivity());
			root.setOrientation(LinearLayout.VERTICAL);
			history = new TextView(getActivity());
			final EditText input = new EditText(getActivity());
			input.setHint("请输入反馈内容");
			Button send = new Button(getActivity());
			send.setText("发送");
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = input.getText().toString().trim();
					if (TextUtils.isEmpty(text)) {
						return;
					}
					messages.add(text);
					input.setText("");
					showHistory();
				}
			});
			root.addView(history, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			root.addView(input);
			root.addView(send);
			showHistory();
			return root;
		}

		@Override
		public void onResume() {
			super.onResume();
			readCount = System.getProperty(PROPERTY_UNREAD, "0");
		}

		private void showHistory() {
			history.setText(TextUtils.join("\n", messages));
		}
	}
}
