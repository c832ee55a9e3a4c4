package util;

import android.content.SharedPreferences;

/** Hands the app's SharedPreferences out; the store of each name is used as it is. */
public final class PrefsWrapper {

    private PrefsWrapper() {
    }

    public static SharedPreferences wrap(SharedPreferences prefs, String name) {
        return prefs;
    }
}
