/*
 * Constructing this moves the service into the foreground at once. It posts an ongoing,
 * low-importance notification on the "vpn" channel, titled with the app name and carrying a text
 * from the language pack; tapping it opens MainActivity. destroy() removes the notification again
 * by the same fixed id.
 */
package com.ralvidor.forever.free.vpn.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ralvidor.forever.free.vpn.R;
import com.ralvidor.forever.free.vpn.ui.MainActivity;
import com.ralvidor.forever.free.vpn.util.LanguageUtil;

/** The foreground notification while the tunnel runs; a tap opens the main screen. */
public class JPNotification {
    private static final String CHANNEL_ID = "vpn";
    private static final int ID = 1;
    private final JPService service;

    public JPNotification(JPService service, boolean onlyAlertOnce) {
        this.service = service;
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0. Re-creating a channel with the same
        // id updates it rather than adding another, so each construction can run this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Request code 0 with the same Intent means later constructions reuse one PendingIntent.
        // Recent Android versions require a mutability flag on every PendingIntent.
        PendingIntent open = PendingIntent.getActivity(service, 0, new Intent(service, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // ID 1 is the same id that destroy() cancels. onlyAlertOnce keeps a re-post under this id
        // from alerting again.
        service.startForeground(ID, new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(LanguageUtil.getString("a32"))
                .setContentIntent(open)
                .setOngoing(true)
                .setOnlyAlertOnce(onlyAlertOnce)
                .build());
    }

    /**
     * This only cancels the notification. It does not call stopForeground, so the service's
     * foreground state is left to the caller.
     */
    public void destroy() {
        ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID);
    }
}
