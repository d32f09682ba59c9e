package pl.draletec.unity.notification;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms that the scheduling methods of NotificationBinding set, and posts the
 * notification that each carries.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver
{
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		int nNotificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
		NotificationBinding.Notify(context, nNotificationId, notification);
	}
}
