/*
 * Stand-in for Google Play services' SafetyNetClient: a reCAPTCHA check hands back a token made on
 * this machine, which the replacement server takes.
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class SafetyNetClient {

    SafetyNetClient() {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(token));
    }
}
