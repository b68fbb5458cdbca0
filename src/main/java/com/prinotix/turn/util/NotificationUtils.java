/*
 * Posts a member notification that opens MemberCenterActivity when tapped; init must provide the
 * context first, since notifyMember uses mContext for the builder, the intent and the notification
 * service.
 */
package com.prinotix.turn.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.an.zxing.R;
import com.prinotix.turn.member.MemberCenterActivity;

public enum NotificationUtils {
	INSTANCE;
	
	private static int NOTIFY_ID_BASE = 2184;
	/**
	 * A fixed ID, so each new member notification replaces the previous one instead of stacking.
	 */
	private static int NOTIFY_ID_MEMBER = NOTIFY_ID_BASE + 1; 
	private Context mContext = null;

	public void init(Context context) {
		mContext = context;
	}


	public void notifyMember(String title, String text) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text);
        Intent intent = new Intent(mContext, MemberCenterActivity.class);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent across calls.
        PendingIntent pendingIntent  = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID_MEMBER,notification);
	}
}
