/*
 * Turns each incoming Firebase message that has a notification payload into one system
 * notification that opens BMainActivity when tapped, and logs each new registration token.
 * onMessageReceived builds the notification on the channel named by fire_channel_id and calls
 * initChannels so that channel exists on Android O and later before posting. Every message is
 * posted under the fixed id 1, so a new message replaces the one already shown.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ServiceFirebaseMessaging extends FirebaseMessagingService
{

    private static final String FIRE_MESSAGING_TAG = "FIRE_MESSAGING_TAG";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // A data-only message carries no notification payload and posts nothing.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String app_title = remoteMessage.getNotification().getTitle();
        String app_detail = remoteMessage.getNotification().getBody();
        Intent intent = new Intent(this, BMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once; CLEAR_TOP removes any activities
        // above an existing BMainActivity in its task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap icon_large = BitmapFactory.decodeResource(getResources(),
                R.drawable.application_notifications_large);
        // The channel id must match the one initChannels registers, because on Android O and later
        // a notification posted to an unregistered channel is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                getString(R.string.fire_channel_id));
        builder.setContentTitle(app_title).setContentText(app_detail);
        builder.setLargeIcon(icon_large).setSmallIcon(R.drawable.application_notification_small);
        // Auto-cancel removes the notification when it is tapped; setNumber(1) sets the count
        // shown on launcher badges that support it.
        builder.setAutoCancel(true).setContentIntent(pendingIntent).setNumber(1);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before notify; creating a channel whose id already exists does
        // not add a second one.
        initChannels(manager);
        manager.cancel(1);
        manager.notify(1, builder.build());

    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        Log.d(FIRE_MESSAGING_TAG, token);
    }

    //for android O only.
    private void initChannels(NotificationManager manager)
    {
        //for android versions below O return.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        // On Android O and later this channel's importance, not the builder's setDefaults, decides
        // sound and vibration.
        NotificationChannel channel = new NotificationChannel(getString(R.string.fire_channel_id),
                getString(R.string.fire_channel_title), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(getString(R.string.fire_channel_description));
        manager.createNotificationChannel(channel);
    }


}
