package args;

import android.content.Intent;
import android.os.Bundle;

/** An int stored under one key in intent extras or fragment arguments; the default (0 unless given) when absent. */
public class IntExtra {

    private final String key;

    private final int defaultValue;

    public IntExtra(String key) {
        this(key, 0);
    }

    public IntExtra(String key, int defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public void put(Bundle bundle, int value) {
        bundle.putInt(key, value);
    }

    public void put(Intent intent, int value) {
        intent.putExtra(key, value);
    }

    public int get(Bundle bundle) {
        return bundle.getInt(key, defaultValue);
    }

    public int get(Intent intent) {
        return intent.getIntExtra(key, defaultValue);
    }
}
