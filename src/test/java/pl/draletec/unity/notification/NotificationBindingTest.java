/*
 * Robolectric tests for NotificationBinding, run against a plain activity that setUp binds through
 * instance before any static call. Scheduling is checked through the shadow AlarmManager, which
 * reads each alarm's PendingIntent request code as the notification id. fire() delivers an alarm
 * and idles the main looper so NotificationBroadcastReceiver posts the notification. Messages the
 * plug-in sends to the game are read back from the Android log under the tag "Unity". The
 * pending-notification map is static and outlives each test.
 */
package pl.draletec.unity.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.draletec.pottery2.resources.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationBindingTest {
    /**
     * Both channel ids and resource lookups use this name. A channel created as "daily" is looked
     * up as this name plus ".daily".
     */
    private static final String PACKAGE = "pl.draletec.unity";

    private Activity activity;
    private NotificationBinding binding;
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        binding = NotificationBinding.instance(activity);
        notifications = activity.getSystemService(NotificationManager.class);
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // the pending map is static: drop what earlier tests left in it
        NotificationBinding.CancelAllNotifications();
    }

    /**
     * Lists the request codes of the alarms still scheduled, read as notification ids. For
     * example, scheduling ids 3 and 4 and then clearing 3 leaves [4].
     */
    private List<Integer> pendingIds() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ids.add(shadowOf(alarm.operation).getRequestCode());
        }
        return ids;
    }

    /**
     * Fires only the alarms whose request code equals id and leaves the other ids pending. It then
     * idles the main looper so the broadcast reaches NotificationBroadcastReceiver, which calls
     * NotificationBinding.Notify. Returns the notification posted under that id, or null if none
     * was posted.
     */
    private Notification fire(int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(activity.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(id);
    }

    /**
     * Messages logged by UnityPlayer.UnitySendMessage, in order, each in the form
     * GameObject.Method(message).
     */
    private List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Vibration decides the importance: true gives IMPORTANCE_DEFAULT with vibration on, and false
     * gives IMPORTANCE_LOW with it off. An empty description is never set, so getDescription
     * returns null rather than "".
     */
    @Test
    public void createChannelTakesImportanceFromVibrationAndSkipsAnEmptyDescription() {
        NotificationBinding.CreateChannel("daily", "Daily", "Daily rewards", true);
        NotificationBinding.CreateChannel("quiet", "Quiet", "", false);

        NotificationChannel daily = notifications.getNotificationChannel(PACKAGE + ".daily");
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, daily.getImportance());
        assertTrue(daily.shouldVibrate());
        assertEquals("Daily rewards", daily.getDescription());
        NotificationChannel quiet = notifications.getNotificationChannel(PACKAGE + ".quiet");
        assertEquals("Quiet", quiet.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, quiet.getImportance());
        assertFalse(quiet.shouldVibrate());
        assertNull(quiet.getDescription());
    }

    @Test
    public void scheduleNotificationSetsOneWakeupAlarmAndPostsTheNotificationWhenItFires() {
        // The clock is read before scheduling. The test relies on the Robolectric clock not
        // advancing by itself, so the trigger time is exactly this value plus the delay.
        long now = SystemClock.elapsedRealtime();
        // The delay is in seconds and may be fractional: 2.5f becomes 2500 ms on the
        // ELAPSED_REALTIME_WAKEUP clock.
        NotificationBinding.ScheduleNotification("daily", 7, "Title", "Body", 2.5f);

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(now + 2500, alarm.getTriggerAtMs());

        Notification notification = fire(7);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(PACKAGE + ".daily", notification.getChannelId());
        // ScheduleNotification uses ic_stat_small_icon, whereas ScheduleNotificationNew and
        // ScheduleNotification_v4 use small_icon.
        assertEquals(R.drawable.ic_stat_small_icon, notification.getSmallIcon().getResId());
        // Masking with 0xFFFFFF compares only the red, green and blue bytes and ignores any alpha
        // the stored colour carries.
        assertEquals(0x39B247, notification.color & 0xFFFFFF);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        // Tapping the notification reopens the activity with the very Intent object it was started
        // with.
        assertSame(activity.getIntent(), shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void scheduleNotificationNewShowsTheBodyInTheCustomView() {
        NotificationBinding.ScheduleNotificationNew("daily", 8, "Title", "Custom body", 1);

        Notification notification = fire(8);
        int layout = activity.getResources().getIdentifier("notify_custom_view", "layout", PACKAGE);
        // getIdentifier gives 0 for an unknown name, and two zeros would pass the equality checks
        // below. That is why the layout id must be non-zero first.
        assertTrue(layout != 0);
        assertEquals(layout, notification.contentView.getLayoutId());
        assertEquals(layout, notification.bigContentView.getLayoutId());
        assertEquals(R.drawable.small_icon, notification.getSmallIcon().getResId());
        assertEquals(PACKAGE + ".daily", notification.getChannelId());

        // Inflating the RemoteViews shows what the custom view holds: the body in
        // notification_content and the ic_notify drawable in notification_img.
        View view = notification.contentView.apply(activity, null);
        TextView text = view.findViewById(activity.getResources().getIdentifier("notification_content", "id", PACKAGE));
        assertEquals("Custom body", text.getText().toString());
        ImageView image = view.findViewById(activity.getResources().getIdentifier("notification_img", "id", PACKAGE));
        assertEquals(activity.getResources().getIdentifier("ic_notify", "drawable", PACKAGE),
                shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scheduleNotificationV4SetsSoundAndVibrationOnlyWhenAsked() {
        // ScheduleNotification_v4 takes no channel name, so the test only requires that the
        // channel it posts to exists. Its last argument switches sound and vibration together.
        NotificationBinding.ScheduleNotification_v4(9, "Loud", "Body", 1, 0xFF0000, true);
        NotificationBinding.ScheduleNotification_v4(10, "Silent", "Body", 1, 0x0000FF, false);

        Notification loud = fire(9);
        assertNotNull(notifications.getNotificationChannel(loud.getChannelId()));
        assertEquals("Loud", loud.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(0xFF0000, loud.color & 0xFFFFFF);
        assertEquals(R.drawable.small_icon, loud.getSmallIcon().getResId());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, loud.sound);
        // With sound on, the default notification sound and a pattern of two 1000 ms entries are
        // set. With it off, both fields stay null.
        assertArrayEquals(new long[]{1000L, 1000L}, loud.vibrate);
        Notification silent = fire(10);
        assertEquals(0x0000FF, silent.color & 0xFFFFFF);
        assertNull(silent.sound);
        assertNull(silent.vibrate);
    }

    @Test
    public void aFiredAlarmIsPostedThroughTheManifestReceiverAndLeavesThePendingMap() {
        NotificationBinding.ScheduleNotification("daily", 11, "Title", "Body", 1);
        // The map is private and static, so it is read by reflection. It holds the notification
        // under its id until the alarm fires.
        Map<Integer, ?> pending = ReflectionHelpers.getStaticField(NotificationBinding.class, "mNotificationsDictionary");
        assertTrue(pending.containsKey(11));

        assertEquals("Body", fire(11).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(pending.containsKey(11));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void reschedulingAnIdKeepsOneAlarmCarryingTheNewNotification() {
        NotificationBinding.ScheduleNotification("daily", 12, "Title", "First", 60);
        // The same id again replaces the earlier alarm instead of adding a second one. The alarm
        // that remains carries the second body, with its 10 s delay.
        NotificationBinding.ScheduleNotification("daily", 12, "Title", "Second", 10);

        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("Second", fire(12).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * For each id, schedules and fires a "Shown" notification, then schedules a "Pending" one
     * under the same id with a 60 s delay. Because fire() acts only on the given id,
     * showAndSchedule(1, 2) leaves ids 1 and 2 each both shown and pending.
     */
    private void showAndSchedule(int... ids) {
        for (int id : ids) {
            NotificationBinding.ScheduleNotification("daily", id, "Title", "Shown", 1);
            fire(id);
            NotificationBinding.ScheduleNotification("daily", id, "Title", "Pending", 60);
        }
    }

    @Test
    public void cancelNotificationRemovesOnlyThatIdShownAndPending() {
        showAndSchedule(1, 2);

        // Id 1 loses both its shown notification and its alarm, while id 2 keeps both.
        NotificationBinding.CancelNotification(1);

        assertNull(shadowOf(notifications).getNotification(1));
        assertEquals("Shown", shadowOf(notifications).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(List.of(2), pendingIds());
    }

    @Test
    public void cancelAllNotificationsRemovesEveryShownAndPendingOne() {
        showAndSchedule(1, 2);

        NotificationBinding.CancelAllNotifications();

        assertEquals(0, shadowOf(notifications).size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void clearNotificationDropsThePendingAlarmAndIgnoresAnUnknownId() {
        NotificationBinding.ScheduleNotification("daily", 3, "Title", "Body", 60);
        NotificationBinding.ScheduleNotification("daily", 4, "Title", "Body", 60);

        // Id 99 was never scheduled, so nothing changes and no exception is expected.
        NotificationBinding.ClearNotification(99);
        assertEquals(2, alarms.getScheduledAlarms().size());
        NotificationBinding.ClearNotification(3);
        assertEquals(List.of(4), pendingIds());
    }

    @Test
    public void rateAppOpensTheStorePageOfThisPackage() {
        NotificationBinding.RateApp();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + PACKAGE, intent.getDataString());
    }

    @Test
    public void isInternetConnectionNeedsAValidatedActiveNetwork() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A freshly made NetworkCapabilities lacks NET_CAPABILITY_VALIDATED, so having an active
        // network alone reports no connection.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        assertFalse(binding.IsInternetConnection());

        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertTrue(binding.IsInternetConnection());

        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).clearAllNetworks();
        assertFalse(binding.IsInternetConnection());
    }

    @Test
    public void requireAuthenticationIsTrueOnlyOnASecureDeviceAndShowKeyguardStartsItsIntent() {
        KeyguardManager km = activity.getSystemService(KeyguardManager.class);
        assertFalse(binding.RequireAuthentication("Title", "Description"));
        binding.ShowKeyguard();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // RequireAuthentication returns true only once both the device and the keyguard report
        // secure.
        shadowOf(km).setIsDeviceSecure(true);
        shadowOf(km).setIsKeyguardSecure(true);
        assertTrue(binding.RequireAuthentication("Title", "Description"));
        // ShowKeyguard takes no arguments. The title in the intent it starts is the one passed to
        // RequireAuthentication, so that call must come first.
        binding.ShowKeyguard();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, started.getAction());
        assertEquals("Title", started.getCharSequenceExtra(KeyguardManager.EXTRA_TITLE).toString());
    }

    @Test
    public void wakeLockHoldsOneFullWakeLockWithTheTagUntilDestroy() {
        // The NotificationBinding activity exists so that its destruction can be observed. The
        // binding under test is still the one bound to the plain activity.
        ActivityController<NotificationBinding> controller = Robolectric.buildActivity(NotificationBinding.class).setup();
        binding = NotificationBinding.instance(activity);
        binding.WakeLock("menu");
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // A second WakeLock call releases the first lock, so at most one lock is held, tagged with
        // the latest name.
        binding.WakeLock("game");

        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertFalse(first.isHeld());
        assertEquals("game", shadowOf(lock).getTag());
        // The lock's level is read by reflection from a private field and masked with
        // WAKE_LOCK_LEVEL_MASK to drop any other flag bits.
        int flags = ReflectionHelpers.getField(lock, "mFlags");
        assertEquals(PowerManager.FULL_WAKE_LOCK, flags & PowerManager.WAKE_LOCK_LEVEL_MASK);
        controller.destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void sendMailOffersAChooserOverAnEncodedMailtoIntent() {
        NotificationBinding.SendMail("player@example.com", "Hi there", "a&b=c");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send Email", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Subject and body are percent-encoded: the space becomes %20, & becomes %26 and = becomes
        // %3D, so "a&b=c" cannot start a new query parameter.
        assertEquals("mailto:player@example.com?subject=Hi%20there&body=a%26b%3Dc", mail.getDataString());
    }

    @Test
    public void progressDialogIsOneNonCancelableDialogThatHideDismisses() {
        NotificationBinding.ShowProgressDialog("Loading", "Please wait");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Loading", shadowOf(dialog).getTitle().toString());

        // A second show reuses the same dialog and only replaces its title.
        NotificationBinding.ShowProgressDialog("Saving", "Please wait");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Saving", shadowOf(dialog).getTitle().toString());

        NotificationBinding.HideProgressDialog();
        assertFalse(dialog.isShowing());
        // Hiding again when nothing is showing has no effect and throws nothing.
        NotificationBinding.HideProgressDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleAlertReportsItsButtonThenOkAndCloses() {
        NotificationBinding.ShowAlertSingle("Title", "Message", "OK");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // A single-button alert puts its label on the neutral button.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(activity.getMainLooper()).idle();

        // The generic onButtonClicked carrying the label comes first, then the call specific to
        // the button.
        assertEquals(List.of("NotificationManager.onButtonClicked(OK)", "NotificationManager.onOkButtonPressed()"), unityMessages());
        assertFalse(alert.isShowing());
    }

    /**
     * The positive button maps to onAcceptButtonPressed and the negative to onCancelButtonPressed,
     * each after an onButtonClicked carrying the button label. Each click closes its own dialog.
     */
    @Test
    public void twoButtonAlertReportsAcceptAndCancelEachWithItsOwnMethod() {
        NotificationBinding.ShowAlert("Title", "Message", "Yes", "No");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        NotificationBinding.ShowAlert("Title", "Message", "Yes", "No");
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(List.of("NotificationManager.onButtonClicked(Yes)", "NotificationManager.onAcceptButtonPressed()",
                "NotificationManager.onButtonClicked(No)", "NotificationManager.onCancelButtonPressed()"), unityMessages());
        assertFalse(first.isShowing());
        assertFalse(second.isShowing());
    }

    @Test
    public void showToastShowsTheTextForTheDuration() {
        binding.showToast("Saved", Toast.LENGTH_LONG);

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
