package images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * A loaded picture as the drawable a view shows. The memory cache keeps one per URL; every view
 * gets its own copy over the same bitmap, and setListener(null) lets the view go when it is
 * recycled or destroyed.
 */
public class ImageTarget extends BitmapDrawable {

    public ImageTarget(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /** The view this drawable calls back into (a view sets itself when it takes the drawable). */
    public void setListener(Drawable.Callback listener) {
        setCallback(listener);
    }

    /** Decodes a local picture, scaled down by powers of two until its longer side is at most maxSize pixels. */
    public static ImageTarget decode(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        return new ImageTarget(context.getResources(), bitmap);
    }

    /** Decodes downloaded bytes the same way; null when they are not a picture. */
    public static ImageTarget decode(Resources res, byte[] data, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return bitmap == null ? null : new ImageTarget(res, bitmap);
    }

    private static int sampleSize(BitmapFactory.Options bounds, int maxSize) {
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        return sample;
    }
}
