/*
 * Checks UnityIdLicActivity against the LicenseChecker here, which refuses every check and logs
 * "onDestroy" under its own tag. Results are read back from the Android log, not from return
 * values.
 */
package pl.draletec.unity.IdLic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityIdLicActivityTest {
    /**
     * Collects, in order, the messages logged under one tag. "Unity" holds what the plug-in sent
     * to the game, and "LicenseChecker" holds the checker's own lines.
     */
    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void checkLicenseReportsNotLicensedAndNeverSuccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityIdLicActivity.setPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA".getBytes());
        UnityIdLicActivity.setSalt(new byte[]{1, 2, 3, 4});

        UnityIdLicActivity.instance(activity).CheckLicense();

        // The list must hold exactly this one message, so a refusal must not also produce an allow
        // or error message.
        assertEquals(List.of("IdLicenseManager.onFailed(NOT_LICENSED)"), messages("Unity"));
    }

    @Test
    public void onDestroyReleasesTheLatestChecker() {
        ActivityController<UnityIdLicActivity> controller = Robolectric.buildActivity(UnityIdLicActivity.class).setup();
        UnityIdLicActivity licence = UnityIdLicActivity.instance(controller.get());
        licence.CheckLicense();
        // CheckLicense runs twice, yet only one onDestroy is expected, which means only the latest
        // checker is released.
        licence.CheckLicense();

        controller.destroy();

        assertEquals(List.of("onDestroy"), messages("LicenseChecker"));
    }
}
