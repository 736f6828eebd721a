/*
 * onReceive wraps the broadcast's extras in TellmeMessageData, makes sure the "messages" channel
 * exists, and posts one notification with the push's title and body. When the push names a thread,
 * tapping the notification opens MessageChatActivity with that thread's replyAction, built by
 * MessageTypeHack.
 */
package br.com.welronor.agendatellme.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.welronor.agendatellme.R;
import br.com.welronor.agendatellme.activities.MessageChatActivity;

/**
 * Receives the pushes that TellmeMessagingService hands on while a screen is in front. The base
 * handling shows the push to the user as a notification.
 */
public class LocalBroadcastReceiver extends BroadcastReceiver {
    /**
     * TellmeMessagingService sends this action and ApiActivity filters on it; the two must match
     * for a push to arrive.
     */
    public static final String ACTION = "br.com.welronor.agendatellme.NOTIFICATION";
    private static final String CHANNEL_ID = "messages";

    @Override
    public void onReceive(Context context, Intent intent) {
        TellmeMessageData data = new TellmeMessageData(intent.getExtras());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating one that already exists leaves it as it is,
        // so repeating this on every push changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.school_logo)
                .setContentTitle(data.getTitle())
                .setContentText(data.getBody())
                .setAutoCancel(true);
        // A push about a thread opens that thread when tapped.
        if (data.getEntityId() != null) {
            Intent thread = new Intent(context, MessageChatActivity.class)
                    .putExtra(MessageChatActivity.REPLY_ACTION, MessageTypeHack.getReplyAction(data.getEntityId()));
            // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, thread,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The id is taken from the clock, so each push gets a new id and does not replace an
        // earlier notification.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
