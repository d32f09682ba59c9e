/*
 * Stand-in for the licensing library's obfuscator, which no registry here serves. The policy
 * stand-in caches no response, so there is nothing to obfuscate.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
