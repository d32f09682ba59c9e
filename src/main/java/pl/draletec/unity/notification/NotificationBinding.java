/*
 * Provides Android-side helpers that a Unity game calls for local notifications, native dialogs,
 * toasts, store and mail intents, wake locks and device-credential checks. instance(activity) has
 * to run first. It stores the activity and the NotificationManager and AlarmManager that nearly
 * every static method relies on, and most calls then post their work to that activity's UI thread.
 * Each scheduled notification becomes an exact-id alarm whose broadcast intent carries the built
 * Notification. A static map from notification id to that alarm's PendingIntent lets the schedule,
 * notify, clear and cancel methods keep the tracked ids and the alarm manager in step. Dialog
 * buttons report back through UnitySendMessage to a Unity object named "NotificationManager".
 */
package pl.draletec.unity.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Extends Activity, yet most entry points are static and work on the stored _activity rather than
 * on this object. The instance methods are reached through the object that instance() returns.
 */
public class NotificationBinding extends Activity
{
	//Stuff used by Java Code to show/hide progress dialog
	private static ProgressDialog mProgressDialog;
	/**
	 * Holds exactly one alarm PendingIntent per notification id. The clear and cancel methods use
	 * it to find and cancel an alarm that has not fired yet.
	 */
	private static Map<Integer, PendingIntent> mNotificationsDictionary = new HashMap<Integer, PendingIntent>();
	private static NotificationBroadcastReceiver mNotificationBroadcastReceiver;
	/**
	 * Set by instance() and fetched again by Notify and by each scheduling method from the context
	 * it is handed.
	 */
	private static NotificationManager mNotificationManager;
	private static AlarmManager mAlarmManager;

	/**
	 * Host activity from the most recent instance() call. Static methods that post to its UI
	 * thread dereference it outside their try blocks, so calling them before instance() throws a
	 * NullPointerException.
	 */
	public static Activity _activity;
	static private NotificationBinding _instance;

	private static final int SECURITY_SETTING_REQUEST_CODE = 233;
	private static final int LOCK_REQUEST_CODE = 221;
	Context context;
	/**
	 * Stored by RequireAuthentication and launched later by ShowKeyguard, so the two must be
	 * called in that order.
	 */
	Intent mAuthIntent;
	PowerManager.WakeLock mWakeLock;

    public NotificationBinding()
    {
		// Any construction, including one done by the system, makes this object the one that
		// instance() hands back.
		_instance = this;
	}

	//Handy Debug
	public static void Log(String string)
	{
	}

	//For singleton-like access
	public static NotificationBinding instance(Activity activity)
	{
		// Failures here are printed and swallowed, so instance() still returns _instance even when
		// a service lookup threw and the managers were left unset.
		try
		{
			if(_instance == null)
			{
				_instance = new NotificationBinding();
			}

			if (mNotificationBroadcastReceiver == null)
			{
				mNotificationBroadcastReceiver = new NotificationBroadcastReceiver();
			}

			// Every call replaces the activity and both managers, so the latest activity passed in
			// is the one all later calls use.
			_activity = activity;
			mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			mAlarmManager        = (AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}

		return _instance;
	}

	//region Notifications Logic
	public static void CreateChannel(final String strChannelId, final String strChannelName, final String strChannelDesc, final boolean bEnableVibration)
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The caller's short id is prefixed with the package name, so "daily" in
					// package a.b becomes "a.b.daily". The scheduling methods apply the same
					// prefix, so callers pass the same short id to both.
					final String channelId = _activity.getPackageName() + "." + strChannelId;
					// The vibration flag also picks the importance: true gives IMPORTANCE_DEFAULT
					// and false gives IMPORTANCE_LOW.
					int importance = bEnableVibration ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW;
					NotificationChannel channel = new NotificationChannel(channelId, strChannelName, importance);
					channel.enableVibration(bEnableVibration);
					channel.setShowBadge(true);
					channel.setName(strChannelName);
					if(strChannelDesc != null && !strChannelDesc.isEmpty())
						channel.setDescription(strChannelDesc);

					Log("-> channelId: " + channelId);
					Log("-> strChannelName: " + strChannelName);
					Log("-> strChannelDesc: " + strChannelDesc);
					Log("-> importance: " + importance);
					Log("-> bEnableVibration: " + bEnableVibration);
					mNotificationManager.createNotificationChannel(channel);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log(e.getMessage());
				}
				catch (Error e)
				{
					e.printStackTrace();
					Log(e.getMessage());
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread, not the UI thread. It posts the given notification under its
	 * id, then calls ClearNotification so the delivered id stops being tracked and its alarm is
	 * cancelled.
	 */
	public static void Notify(final Context context, int nNotificationId, Notification builtNotification)
	{
		try
		{
			Log("-> Notify! - " + nNotificationId);
			mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(nNotificationId, builtNotification);
			ClearNotification(nNotificationId);
		}
		catch (Exception e)
		{
			Log("Error: " + e.getMessage());
			e.printStackTrace();
		}
		catch (Error e)
		{
			Log("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Removes every notification on screen and cancels every tracked alarm before emptying the
	 * map. The loop only reads the map and clears it afterwards, so iteration is never disturbed
	 * by removals.
	 */
	public static void CancelAllNotifications()
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Log("-> Cancel All");
					mNotificationManager.cancelAll();
					Iterator<Integer> it = mNotificationsDictionary.keySet().iterator();
					while (it.hasNext()) {
						int nNotificationId = it.next();
						mAlarmManager.cancel(mNotificationsDictionary.get(nNotificationId));
					}

					mNotificationsDictionary.clear();
				}
				catch (Exception e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
				catch (Error e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Removes the shown notification for this id and also cancels its pending alarm, if one is
	 * tracked.
	 */
	public static void CancelNotification(final int nNotificationId)
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Log("-> Cancel" + nNotificationId);
					mNotificationManager.cancel(nNotificationId);
					ClearNotification(nNotificationId);
				}
				catch (Exception e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
				catch (Error e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Does nothing when the id is not tracked. Otherwise it cancels the alarm and then drops the
	 * entry. It never touches a notification already on screen.
	 */
	public static void ClearNotification(final int nNotificationId)
	{
		try
		{
			if (mNotificationsDictionary.containsKey(nNotificationId)) {
				PendingIntent pendingIntent = mNotificationsDictionary.get(nNotificationId);
				mAlarmManager.cancel(pendingIntent);
				mNotificationsDictionary.remove(nNotificationId);
			}
		}
		catch (Exception e)
		{
			Log("Error: " + e.getMessage());
			e.printStackTrace();
		}
		catch (Error e)
		{
			Log("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Variant that renders the body in the "notify_custom_view" layout, used for both the
	 * collapsed and the expanded view inside the system decoration.
	 */
	public static void ScheduleNotificationNew(
		final String strChannelId,
		final int nNotificationId,
		final String strTitle,
		final String strBody,
		final float fDelay)
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					mNotificationManager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
					final String channelId = _activity.getPackageName() + "." + strChannelId;
					Resources res = _activity.getResources();
					// Resources are looked up by name at run time. getIdentifier returns 0 for any
					// name the package does not contain.
					int resourceIdDefBackground = res.getIdentifier("ic_notify", "drawable", _activity.getPackageName());
					int resourceIdCustomIcon    = res.getIdentifier("small_icon", "drawable", _activity.getPackageName());
					int resourceIdCustomView    = res.getIdentifier("notify_custom_view", "layout", _activity.getPackageName());
					int resourceIdCustomText    = res.getIdentifier("notification_content", "id", _activity.getPackageName());
					int resourceIdCustomImage   = res.getIdentifier("notification_img", "id", _activity.getPackageName());
					Notification.Builder builder = new Notification.Builder(_activity, channelId);

					//Custom Layout
					RemoteViews customLayout = new RemoteViews(_activity.getPackageName(), resourceIdCustomView);
					// The image slot shows the "ic_notify" drawable and the text slot shows the
					// body, while title and text are also set on the builder itself.
					customLayout.setImageViewResource(resourceIdCustomImage, resourceIdDefBackground);
					customLayout.setTextViewText(resourceIdCustomText, strBody);

					// Tapping the notification starts the host activity again with the intent it
					// was launched with.
					PendingIntent pendingIntent = PendingIntent.getActivity(_activity, 0, _activity.getIntent(), 0);
					Notification.Builder builtBuilder =
							builder
									.setContentTitle(strTitle)
									.setContentText(strBody)
									.setChannelId(channelId)
									.setSmallIcon(resourceIdCustomIcon)
									.setCustomContentView(customLayout)
									.setCustomBigContentView(customLayout)
									.setStyle(new Notification.DecoratedCustomViewStyle())
									.setAutoCancel(true)
									.setContentIntent(pendingIntent);

					Log("-> strTitle: " + strTitle);
					Log("-> strBody: " + strBody);
					Log("-> channelId: " + channelId);
					Log("-> iconId: " + resourceIdCustomIcon);
					Log("-> fDelay: " + fDelay);
					Log("-> nNotificationId: " + nNotificationId);

					Intent notificationIntent = new Intent(_activity, NotificationBroadcastReceiver.class);
					notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION_ID, nNotificationId);
					// The fully built Notification travels as a Parcelable extra, so whoever
					// receives the broadcast can post it unchanged when the alarm fires.
					notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION, builtBuilder.build());

					// The delay in seconds is converted to milliseconds on the elapsed-since-boot
					// clock, which ignores wall-clock changes. For example, 2.5f becomes 2500 ms
					// added to elapsedRealtime(), and any fraction of a millisecond is truncated.
					long futureInMillis = SystemClock.elapsedRealtime() + (long) (fDelay * 1000); //delay is in seconds
					// The notification id doubles as the request code, so different ids give
					// distinct PendingIntents. Reusing an id matches the earlier one, and
					// FLAG_UPDATE_CURRENT then replaces its extras with the new notification.
					PendingIntent pendingIntentMain = PendingIntent.getBroadcast(_activity, nNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					// Any earlier alarm for this id is cancelled and its entry dropped first, so
					// the map never holds a stale intent for a rescheduled id.
					if (mNotificationsDictionary.containsKey(nNotificationId))
					{
						ClearNotification(nNotificationId);
					}

					mNotificationsDictionary.put(nNotificationId, pendingIntentMain);
					// The WAKEUP clock type lets the alarm fire while the device sleeps. Since API
					// 19, set() may deliver somewhat later than requested.
					mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntentMain);
				}
				catch (Exception e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
				catch (Error e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Plain-layout variant: it uses the "ic_stat_small_icon" drawable and a fixed accent colour
	 * without colorizing the background. Otherwise it schedules exactly like
	 * ScheduleNotificationNew.
	 */
	public static void ScheduleNotification(
		final String strChannelId,
		final int nNotificationId,
		final String strTitle,
		final String strBody,
		final float fDelay)
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					mNotificationManager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);

					final String channelId = _activity.getPackageName() + "." + strChannelId;
					Resources res = _activity.getResources();
					int resourceIdCustomIcon = res.getIdentifier("ic_stat_small_icon", "drawable",
							_activity.getPackageName());
					Notification.Builder builder = new Notification.Builder(_activity, channelId);
					PendingIntent pendingIntent = PendingIntent.getActivity(_activity, 0,
							_activity.getIntent(), 0);
					Notification.Builder builtBuilder =
							builder
									.setContentTitle(strTitle)
									.setContentText(strBody)
									.setChannelId(channelId)
									.setSmallIcon(resourceIdCustomIcon)
									.setColorized(false)
									.setColor(0x39B247)
									.setAutoCancel(true)
									.setContentIntent(pendingIntent);

					Log("-> strTitle: " + strTitle);
					Log("-> strBody: " + strBody);
					Log("-> channelId: " + channelId);
					Log("-> iconId: " + resourceIdCustomIcon);
					Log("-> fDelay: " + fDelay);
					Log("-> nNotificationId: " + nNotificationId);

					Intent notificationIntent = new Intent(_activity, NotificationBroadcastReceiver.class);
					notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION_ID, nNotificationId);
					notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION, builtBuilder.build());

					long futureInMillis = SystemClock.elapsedRealtime() + (long) (fDelay * 1000); //delay is in seconds
					PendingIntent pendingIntentMain = PendingIntent.getBroadcast(_activity, nNotificationId, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					if (mNotificationsDictionary.containsKey(nNotificationId))
					{
						ClearNotification(nNotificationId);
					}

					mNotificationsDictionary.put(nNotificationId, pendingIntentMain);
					mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntentMain);
				}
				catch (Exception e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
				catch (Error e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Takes no channel id and instead posts to the package's ".default" channel, named after the
	 * app label. It takes the accent colour and a sound and vibration switch from the caller.
	 */
	public static void ScheduleNotification_v4(
		final int nNotificationId,
		final String strTitle,
		final String strBody,
		final float fDelay,
		final int nColor,
		final boolean bVibrate)
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					mNotificationManager = (NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE);
					Resources res = _activity.getResources();
					int resourceIdCustomIcon = res.getIdentifier("small_icon", "drawable", _activity.getPackageName());
					// No channel id is passed here, unlike the other scheduling methods, so the
					// app's own default channel is used, made here if it does not exist yet.
					final String channelId = _activity.getPackageName() + ".default";
					// Runs on every call. Creating a channel with an id that already exists does
					// not change its importance.
					mNotificationManager.createNotificationChannel(new NotificationChannel(channelId,
							_activity.getApplicationInfo().loadLabel(_activity.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
					Notification.Builder builder = new Notification.Builder(_activity, channelId);


					PendingIntent pendingIntent = PendingIntent.getActivity(_activity, 0, _activity.getIntent(), 0);
					Notification.Builder builtBuilder =
							builder
									.setContentTitle(strTitle)
									.setContentText(strBody)
									.setSmallIcon(resourceIdCustomIcon)
									.setColor(nColor)
									.setAutoCancel(true)
									.setContentIntent(pendingIntent);

					// Only when bVibrate is true does it add the default notification sound and
					// the pattern {1000, 1000}, which means a one-second wait followed by one
					// second of vibration.
					if(bVibrate)
						builtBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setVibrate(new long[]{1000L, 1000L});

					Log("-> strTitle: " + strTitle);
					Log("-> strBody: " + strBody);
					Log("-> iconId: " + resourceIdCustomIcon);
					Log("-> fDelay: " + fDelay);
					Log("-> nNotificationId: " + nNotificationId);

					Intent notificationIntent = new Intent(_activity, NotificationBroadcastReceiver.class);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION_ID, nNotificationId);
					notificationIntent.putExtra(NotificationBroadcastReceiver.NOTIFICATION, builtBuilder.build());

					long futureInMillis = SystemClock.elapsedRealtime() + (long) (fDelay * 1000); //delay is in seconds
					PendingIntent pendingIntentMain = PendingIntent.getBroadcast(_activity, nNotificationId, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					if (mNotificationsDictionary.containsKey(nNotificationId))
					{
						ClearNotification(nNotificationId);
					}

					mNotificationsDictionary.put(nNotificationId, pendingIntentMain);
					mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntentMain);
				}
				catch (Exception e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
				catch (Error e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}
	//endregion

	public static void RateApp()
	{
		//Android platform store page link
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log("RateApp!");
				try
				{
					// Opens the store page for this package through the market scheme. If no app
					// handles that scheme, startActivity throws, and the error is only printed.
					_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _activity.getPackageName())));
				}
				catch (Exception e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
				catch (Error e)
				{
					Log("Error: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Below API 23 it reports true without checking anything. From API 23 it needs an active
	 * network whose capabilities include VALIDATED, so having no active network gives null
	 * capabilities and false.
	 */
	public boolean IsInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(CONNECTIVITY_SERVICE);
		boolean isConnected = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			NetworkCapabilities netCap = cm.getNetworkCapabilities(cm.getActiveNetwork());
			isConnected = netCap != null && netCap
					.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		}

		return isConnected;
	}

	/**
	 * Returns true only when a confirm-credential intent exists and the device has a secure lock.
	 * The intent is kept for ShowKeyguard either way, and it is null below API 21 or when no lock
	 * is set.
	 */
	public boolean RequireAuthentication(String strTitle, String strDescription)
	{
		boolean result = false, isSecure = false;
		KeyguardManager km = (KeyguardManager) _activity.getSystemService(KEYGUARD_SERVICE);
		mAuthIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			mAuthIntent = km.createConfirmDeviceCredentialIntent(strTitle, strDescription);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			isSecure = km.isDeviceSecure();
		// Falls back to the keyguard check when the device-secure check returned false or is not
		// available on this API level.
		if(!isSecure && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			isSecure = km.isKeyguardSecure();

		if (isSecure && mAuthIntent != null)
		{
			result = true;
		}

		return  result;
	}

	/**
	 * The new lock is acquired before the previous one is released, so the screen has no gap
	 * between them. Each lock is acquired without a timeout and is held until it is replaced or
	 * the activity is destroyed.
	 */
	public void WakeLock(String strTag)
	{
		PowerManager pm = (PowerManager) _activity.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock
				(PowerManager.ACQUIRE_CAUSES_WAKEUP |
						PowerManager.ON_AFTER_RELEASE |
						PowerManager.FULL_WAKE_LOCK, strTag);

		wl.acquire();
		// One lock is held at a time: the earlier one goes, and the last one goes at onDestroy.
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		mWakeLock = wl;
	}

	public void ShowKeyguard()
	{
		if (mAuthIntent != null)
		{
			// Started with startActivity rather than startActivityForResult, so the outcome of the
			// credential prompt is not reported back here.
			_activity.startActivity(mAuthIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		super.onDestroy();
	}

	/**
	 * Opens an email composer through a chooser. Subject and body are percent-encoded with
	 * Uri.encode, and the address is inserted into the mailto URI as given.
	 */
	public static void SendMail(final String strAddress, final String strSubject, final String strBody)
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent i = new Intent(Intent.ACTION_SENDTO);
				i.setType("text/html");
				i.setData(Uri.parse
						("mailto:" + strAddress +
								"?subject=" + Uri.encode(strSubject) +
								"&body=" + Uri.encode(strBody)));

				_activity.startActivity(Intent.createChooser(i, "Send Email"));
			}
		});
	}

	//region Showing and hiding progress dialog
	public static void ShowProgressDialog(final String strTitle, final String strMessage)
	{
		// A single dialog is created lazily and reused, so a second Show only updates its title
		// and message. Because it cannot be cancelled by the user, only HideProgressDialog closes
		// it.
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(_activity);
				}

				mProgressDialog.setTitle(strTitle);
				mProgressDialog.setMessage(strMessage);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		});
	}

	public static void HideProgressDialog()
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Does nothing when no dialog has been made or it is already hidden.
				if (mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
			}
		});
	}
	//endregion

	//region Showing alert dialog
	public static void ShowAlertSingle(final String strTitle, final String strMessage, final String strOk)
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The dialog cannot be dismissed without pressing its button, so Unity always
				// receives the click messages.
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setMessage(strMessage)
						.setCancelable(false)
						.setNeutralButton(strOk, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Each click sends two messages in order: a generic one carrying
								// the button label, then one specific to the button with an empty
								// argument.
								UnityPlayer.UnitySendMessage("NotificationManager", "onButtonClicked", strOk);
								UnityPlayer.UnitySendMessage("NotificationManager", "onOkButtonPressed", "");
								dialog.cancel();
							}
						});

				AlertDialog alert = builder.create();
				alert.setTitle(strTitle);
				alert.show();
			}
		});
	}

	public static void ShowAlert(final String strTitle, final String strMessage, final String strAccept, final String strCancel)
	{
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Same pattern with two buttons: accept reports onAcceptButtonPressed and cancel
				// reports onCancelButtonPressed, each after onButtonClicked with its label.
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setMessage(strMessage)
						.setCancelable(false)
						.setPositiveButton(strAccept, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								UnityPlayer.UnitySendMessage("NotificationManager", "onButtonClicked", strAccept);
								UnityPlayer.UnitySendMessage("NotificationManager", "onAcceptButtonPressed", "");
								dialog.cancel();
							}
						})
						.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								UnityPlayer.UnitySendMessage("NotificationManager", "onButtonClicked", strCancel);
								UnityPlayer.UnitySendMessage("NotificationManager", "onCancelButtonPressed", "");
								dialog.cancel();
							}
						});

				AlertDialog alert = builder.create();
				alert.setTitle(strTitle);
				alert.show();
			}
		});
	}
	//endregion

	//region Showing simple alert popup
	public void showToast(final String message, final int duration)
	{
		// The duration is passed straight to Toast.makeText, so callers should send
		// Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(_activity, message, duration).show();
			}
		});
	}

	//endregion
}
