package args;

import android.content.Intent;
import android.os.Bundle;

/** A long (a user id, mostly) stored under one key in fragment arguments or intent extras; 0 when absent. */
public class LongArgKey {

    private final String key;

    public LongArgKey(String key) {
        this.key = key;
    }

    public void put(Bundle bundle, long value) {
        bundle.putLong(key, value);
    }

    public void put(Intent intent, long value) {
        intent.putExtra(key, value);
    }

    public long get(Bundle bundle) {
        return bundle.getLong(key);
    }

    public long get(Intent intent) {
        return intent.getLongExtra(key, 0);
    }
}
