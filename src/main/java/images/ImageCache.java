package images;

import android.content.Context;
import android.util.LruCache;

/** The decoded pictures held in memory, by URL (or local Uri), up to maxBytes of bitmap data. */
public class ImageCache extends LruCache<String, ImageTarget> {

    public ImageCache(Context context, int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, ImageTarget image) {
        return image.getBitmap().getByteCount();
    }

    public void clear() {
        evictAll();
    }
}
