/*
 * Plays a game's part against the plug-in and prints what came back. A single Robolectric activity
 * is bound to NotificationBinding and UnityIdLicActivity before any static call is made. The run
 * creates a channel, schedules three notifications and cancels one, answers a two-button alert and
 * checks the licence. It then fires the alarms that remain and idles the main looper so their
 * notifications get posted. Last, it prints the messages logged under the tag "Unity" and each
 * posted notification.
 */
package pl.draletec.unity.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import pl.draletec.unity.IdLic.UnityIdLicActivity;
import pl.draletec.unity.notification.NotificationBinding;

/**
 * Plays the Unity game's part: a Robolectric activity stands in for Unity's player activity and
 * makes the calls a game's scripts make, then prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    @Test
    public void play() {
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationBinding.instance(player);
        UnityIdLicActivity licence = UnityIdLicActivity.instance(player);

        // The channel is registered under the package name plus ".daily". Passing true for
        // vibration gives it default importance instead of low.
        NotificationBinding.CreateChannel("daily", "Daily rewards", "Your daily reward is ready", true);
        // The delay is in seconds: 60 sets the alarm one minute ahead on the elapsed-realtime
        // clock.
        NotificationBinding.ScheduleNotification("daily", 1, "Reward", "Your daily reward is ready", 60);
        NotificationBinding.ScheduleNotificationNew("daily", 2, "Chest", "Your chest is ready", 120);
        // Id 3 is cancelled on the next line, so only ids 1 and 2 are left to fire below.
        NotificationBinding.ScheduleNotification_v4(3, "Come back", "We miss you", 30, 0x3366CC, true);
        NotificationBinding.CancelNotification(3);

        NotificationBinding.ShowAlert("Quit", "Leave the game?", "Yes", "No");
        // The negative button makes the plug-in send onButtonClicked(No) and then
        // onCancelButtonPressed().
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(player.getMainLooper()).idle();

        UnityIdLicActivity.setPublicKey("example public key".getBytes());
        UnityIdLicActivity.setSalt(new byte[]{1, 2, 3});
        // LicenseChecker.checkAccess always calls dontAllow, so this adds an
        // onFailed(NOT_LICENSED) message.
        licence.CheckLicense();

        ShadowAlarmManager alarms = shadowOf(player.getSystemService(AlarmManager.class));
        while (!alarms.getScheduledAlarms().isEmpty()) {
            // fireAlarm takes the alarm off the scheduled list, which is what lets this loop end.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        }
        // The alarms' broadcasts reach NotificationBroadcastReceiver only when the looper runs.
        shadowOf(player.getMainLooper()).idle();

        System.out.println("Messages to the game:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("  " + item.msg);
        }
        System.out.println("Notifications posted:");
        for (Notification notification : shadowOf(player.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("  " + notification.getChannelId() + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
