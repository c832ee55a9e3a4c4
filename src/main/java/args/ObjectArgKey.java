package args;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

/** A serializable object (an enum, a model) stored under one key in fragment arguments or intent extras; null when absent. */
public class ObjectArgKey {

    private final String key;

    public ObjectArgKey(String key) {
        this.key = key;
    }

    public void put(Bundle bundle, Serializable value) {
        bundle.putSerializable(key, value);
    }

    public void put(Intent intent, Serializable value) {
        intent.putExtra(key, value);
    }

    public Object get(Bundle bundle) {
        return bundle.getSerializable(key);
    }

    public Object get(Intent intent) {
        return intent.getSerializableExtra(key);
    }
}
