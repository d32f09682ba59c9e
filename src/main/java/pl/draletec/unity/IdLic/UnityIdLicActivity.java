/*
 * Runs a Google Play license check and reports the result to the Unity object "IdLicenseManager"
 * through UnitySendMessage. Callers set the key and salt, get the shared instance with
 * instance(activity), then call CheckLicense. All state is kept in static fields that every
 * instance shares.
 */
package pl.draletec.unity.IdLic;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.unity3d.player.UnityPlayer;

public class UnityIdLicActivity extends Activity {
    private static final String LOG_TAG = "IdLic";
    static String BASE64_PUBLIC_KEY = "REPLACE THIS WITH YOUR PUBLIC KEY - DONE FROM C#";
    static byte[] SALT = new byte[0];
    /**
     * Set by instance(). CheckLicense dereferences these fields, so instance() must have been
     * called before it.
     */
    private static Activity _activity = null;
    private static Context _context = null;
    private static UnityIdLicActivity _instance = null;
    private static LicenseChecker mLicenseChecker = null;

    public UnityIdLicActivity() {
        _instance = this;
    }

    /**
     * Keeps one static instance, but every call replaces the stored activity and context.
     */
    public static UnityIdLicActivity instance(Activity activity) {
        if (_instance == null) {
            _instance = new UnityIdLicActivity();
        }
        _activity = activity;
        _context = activity;
        return _instance;
    }

    public static void setPublicKey(byte[] publicKey) {
        // Bytes are decoded with the platform default charset. The key is read only when
        // CheckLicense runs, so it must be set before that call.
        BASE64_PUBLIC_KEY = new String(publicKey);
    }

    public static void setSalt(byte[] salt) {
        SALT = salt;
    }

    private byte[] getSALT() {
        return SALT;
    }

    private String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    public void CheckLicense() {
        // Policy setup and checkAccess run on the activity's UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String deviceId = Settings.Secure.getString(UnityIdLicActivity._context.getContentResolver(), "android_id");
                APKExpansionPolicy aep = new APKExpansionPolicy(UnityIdLicActivity._context, new AESObfuscator(UnityIdLicActivity.this.getSALT(), UnityIdLicActivity._context.getPackageName(), deviceId));
                // Clears the policy's stored state before the new check starts.
                aep.resetPolicy();
                // Each call replaces the static checker, so onDestroy releases only the most
                // recent one.
                UnityIdLicActivity.mLicenseChecker = new LicenseChecker(UnityIdLicActivity._context, aep, UnityIdLicActivity.this.getPublicKey());
                UnityIdLicActivity.mLicenseChecker.checkAccess(new LicenseCheckerCallback() {
                    @Override
                    public void allow(int reason) {
                        UnityPlayer.UnitySendMessage("IdLicenseManager", "onSuccess", "");
                    }

                    @Override
                    public void dontAllow(int reason) {
                        // 291 is the policy's RETRY reason; no failure is reported for it
                        if (reason != 291) {
                            UnityPlayer.UnitySendMessage("IdLicenseManager", "onFailed", "NOT_LICENSED");
                        }
                    }

                    @Override
                    public void applicationError(int errorCode) {
                        // Errors are reported as "ERROR", which keeps them apart from
                        // "NOT_LICENSED".
                        UnityPlayer.UnitySendMessage("IdLicenseManager", "onFailed", "ERROR");
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Copies the static field to a local, so the null check and the call use the same
        // reference.
        LicenseChecker licenseChecker = mLicenseChecker;
        if (licenseChecker != null) {
            licenseChecker.onDestroy();
        }
    }
}
