package args;

import android.content.Intent;
import android.os.Bundle;

/** A boolean stored under one key in fragment arguments, saved state or intent extras; false when absent. */
public class BooleanArgument {

    private final String key;

    public BooleanArgument(String key) {
        this.key = key;
    }

    public void put(Bundle bundle, boolean value) {
        bundle.putBoolean(key, value);
    }

    public void put(Intent intent, boolean value) {
        intent.putExtra(key, value);
    }

    public boolean get(Bundle bundle) {
        return bundle.getBoolean(key);
    }

    public boolean get(Intent intent) {
        return intent.getBooleanExtra(key, false);
    }
}
