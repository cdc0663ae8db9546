package com.selvario.quran.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selvario.quran.R;
import com.selvario.quran.activities.MainActivity;

import java.util.Map;

/**
 * Shows each push message as a notification. Data keys: "title", "message", and either
 * "open_url" (a link) or "open_ayat" ("sura:ayat"). A tap opens MainActivity with those extras;
 * CLEAR_TOP makes a running MainActivity start again, so onResume reads them.
 */
public class PushMessageService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "push_message_channel";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String url = data.get("open_url");
        String ayat = data.get("open_ayat");
        if (url != null) {
            intent.putExtra("open_url", url);
        } else if (ayat != null) {
            // Format is "sura:ayat"
            String[] parts = ayat.split(":");
            intent.putExtra("open_ayat", ayat);
            intent.putExtra("numSura", Integer.parseInt(parts[0].trim()));
            intent.putExtra("numAyat", Integer.parseInt(parts[1].trim()));
        }

        // Each message gets its own id, so a later one does not replace its extras.
        int id = (int) System.currentTimeMillis();
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, flags);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("News and verses sent to the app");
            notificationManager.createNotificationChannel(channel);
        }

        String title = data.get("title");
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title != null ? title : getString(R.string.app_name))
                .setContentText(data.get("message"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("message")))
                .setSmallIcon(R.drawable.ic_stat_quran_notif)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(id, notification);
    }
}
