/*
 * Stand-in for Google Play services' SafetyNet (its reCAPTCHA service can't be reached here): see
 * SafetyNetClient.
 */
package com.google.android.gms.safetynet;

import android.app.Activity;

public class SafetyNet {

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
