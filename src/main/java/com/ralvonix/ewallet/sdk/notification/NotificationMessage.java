package com.ralvonix.ewallet.sdk.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.EWalletMainActivity;

/**
 * A system notification of the wallet. Without a content intent, tapping it opens the wallet.
 */
public class NotificationMessage {
    private static final String CHANNEL_ID = "com.ralvonix.ewallet.sdk";

    private final int id;
    private final int titleResId;
    private final int textResId;

    public NotificationMessage(int id, int titleResId, int textResId) {
        this.id = id;
        this.titleResId = titleResId;
        this.textResId = textResId;
    }

    protected String getText(Context context) {
        return context.getString(textResId);
    }

    public void show(Context context, PendingIntent contentIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.ewallet_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (contentIntent == null) {
            Intent intent = new Intent(context, EWalletMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent = PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        String text = getText(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_check_circle_green_24dp)
                .setContentTitle(context.getString(titleResId))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
