package args;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zennerel.backend.models.Image;

/**
 * An image stored under one key in fragment arguments or intent extras: either a server photo
 * (Image) or a local picture (Uri). get hands back whichever was put, or null.
 */
public class ImageArgument {

    private final String key;

    public ImageArgument(String key) {
        this.key = key;
    }

    public void put(Bundle bundle, Image image) {
        bundle.putSerializable(key, image);
    }

    public void put(Bundle bundle, Uri uri) {
        bundle.putParcelable(key, uri);
    }

    public void put(Intent intent, Image image) {
        intent.putExtra(key, image);
    }

    public void put(Intent intent, Uri uri) {
        intent.putExtra(key, uri);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public <T> T get(Bundle bundle) {
        return (T) bundle.get(key);
    }

    public <T> T get(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras == null ? null : this.<T>get(extras);
    }
}
