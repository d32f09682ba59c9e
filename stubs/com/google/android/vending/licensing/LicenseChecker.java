/*
 * Stand-in for the licensing library's checker and the licence server behind it, which can't be
 * had here. It always refuses: no key, salt or policy makes it allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {
    private static final String TAG = "LicenseChecker";
    /** The library's reason for a refused licence. */
    private static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context, APKExpansionPolicy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
