/*
 * Asks the SafetyNet client for a reCAPTCHA token and passes a non-empty token to the callback.
 * Both listeners are registered with the activity, so the Tasks API removes them when that
 * activity stops and a result arriving later is lost. On failure the error is only logged and the
 * callback is never called, so callers get no signal for failure, cancellation or an empty token.
 */
package app.attrs;

import android.app.Activity;
import android.util.Log;

import androidx.core.util.Consumer;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public abstract class RecaptchaHelper {

    private static final String TAG = "RecaptchaHelper";

    public static void requestRecaptchaToken(final Activity context, final Consumer<String> callback) {
        SafetyNet.getClient(context).verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
                .addOnSuccessListener(context, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse recaptchaTokenResponse) {
                        // Indicates communication with reCAPTCHA service was
                        // successful.
                        String userResponseToken = recaptchaTokenResponse.getTokenResult();
                        // An empty token is dropped without calling the callback.
                        if (!userResponseToken.isEmpty()) {
                            callback.accept(userResponseToken);
                        }
                    }
                })
                .addOnFailureListener(context, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The exception is logged with its stack trace under the class tag.
                        Log.w(getTag(), "onFailure: " + e.getMessage(), e);
                        if (e instanceof ApiException) {
                            ((ApiException) e).getStatusCode();
                        }
                    }
                });
    }

    static String getTag() {
        return TAG;
    }
}
