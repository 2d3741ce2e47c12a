package com.wenming.library;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Stand-in for the NotifyUtil notification helper: posts one single-line notification under its id.
 */
public class NotifyUtil {

    private static final String CHANNEL_ID = "notify_normal";

    private final Context mContext;
    private final int mNotifyId;
    private final NotificationManager mManager;

    public NotifyUtil(Context context, int notifyId) {
        mContext = context;
        mNotifyId = notifyId;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notify_normal_singline(PendingIntent pendingIntent, int smallIcon, String ticker,
                                       String title, String content, boolean sound, boolean vibrate, boolean lights) {
        if (Build.VERSION.SDK_INT >= 26) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "提醒",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int defaults = 0;
        if (sound) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= NotificationCompat.DEFAULT_LIGHTS;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setDefaults(defaults)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        mManager.notify(mNotifyId, builder.build());
    }
}
