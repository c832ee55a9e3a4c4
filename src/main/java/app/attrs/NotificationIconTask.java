/*
 * Shows a notification on the "common" channel once an image download finishes, using the image as
 * the large icon when it decodes. The constructor stores the notification content; the base task
 * loads the URL and calls onImageLoaded, which scales the bitmap to the platform's large icon size
 * and posts the notification. A missing or undecodable image still posts the notification, only
 * without an icon.
 */
package app.attrs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import api.ApiClient;
import api.ImageLoadTask;
import api.ImageLoader;

import util.NotificationChannels;
import util.ResourceUtils;

public class NotificationIconTask extends ImageLoadTask {

    private Context context;

    private int notificationId;

    private String title;

    private String text;

    private int number;

    private PendingIntent pendingIntent;

    public NotificationIconTask(ApiClient apiSession, ImageLoader imageLoader,
                                Context context, int notificationId, String title,
                                String text, PendingIntent pendingIntent, int number, String url) {
        super(apiSession, imageLoader, url);
        this.context = context;
        this.notificationId = notificationId;
        this.title = title;
        this.text = text;
        this.pendingIntent = pendingIntent;
        this.number = number;
    }

    @Override
    protected void onImageLoaded(byte[] data) {
        Bitmap image = null;
        if (data != null) {
            image = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (image != null) {
                int origWidth = image.getWidth();
                int origHeight = image.getHeight();
                Resources resources = context.getResources();
                int targetWidth = resources
                        .getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                int targetHeight = resources
                        .getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
                // A zero dimension falls back to 64 dp converted to pixels.
                if (targetWidth == 0) {
                    targetWidth = ResourceUtils.dpToPx(resources, 64);
                }
                if (targetHeight == 0) {
                    targetHeight = ResourceUtils.dpToPx(resources, 64);
                }
                float scaleX = targetWidth / (float) origWidth;
                float scaleY = targetHeight / (float) origHeight;
                // The larger factor covers the target box on both sides while keeping the aspect
                // ratio: a 200x100 image for a 128x128 target gets scale 1.28 and becomes 256x128.
                float scale = Math.max(scaleX, scaleY);
                // The casts truncate, so a side can end up one pixel below the exact product.
                int width = (int) (scale * origWidth);
                int height = (int) (scale * origHeight);
                image = Bitmap.createScaledBitmap(image, width, height, true);
            }
        }
        NotificationChannels.showNotification(context, "common",
                notificationId, title, text, number, image, pendingIntent);
    }
}
