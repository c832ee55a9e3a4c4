package util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** The app's notification channels and the notifications it posts on them. */
public final class NotificationChannels {

    private NotificationChannels() {
    }

    /** Creates the channel (Android 8 and later; before that there are no channels). */
    public static void create(Context context, String id, String name, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /** The intent that starts the app from its launcher icon. */
    public static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Posts (or replaces) notification id on the channel. The large icon may be null; a tap runs
     * the pending intent and clears the notification.
     */
    public static void showNotification(Context context, String channelId, int id, String title,
                                        String text, int smallIcon, Bitmap largeIcon,
                                        PendingIntent contentIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
