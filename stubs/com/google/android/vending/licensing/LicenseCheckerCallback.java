/*
 * Stand-in for the licensing library's callback, which no registry here serves: the members
 * UnityIdLicActivity implements.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
