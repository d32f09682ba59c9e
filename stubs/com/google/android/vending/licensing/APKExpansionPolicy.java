/*
 * Stand-in for the licensing library's policy, which no registry here serves. It caches no
 * response, so resetting it has nothing to clear.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy {
    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    public void resetPolicy() {
    }
}
