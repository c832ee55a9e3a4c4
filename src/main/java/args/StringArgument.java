package args;

import android.content.Intent;
import android.os.Bundle;

/** A string stored under one key in fragment arguments or intent extras; null when absent. */
public class StringArgument {

    private final String key;

    public StringArgument(String key) {
        this.key = key;
    }

    public void put(Bundle bundle, String value) {
        bundle.putString(key, value);
    }

    public void put(Intent intent, String value) {
        intent.putExtra(key, value);
    }

    public String get(Bundle bundle) {
        return bundle.getString(key);
    }

    public String get(Intent intent) {
        return intent.getStringExtra(key);
    }
}
