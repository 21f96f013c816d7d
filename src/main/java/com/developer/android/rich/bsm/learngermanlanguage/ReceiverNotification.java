/*
 * Handles the scheduled broadcast by posting one notification whose title is a random German
 * sentence and whose text is its Arabic translation. It first picks a random table name from the
 * sections column of the notifications index table, then a random row from that table. Tapping the
 * notification opens OOpenActivity in notifications mode with both sentences as extras. Nothing is
 * posted when the database does not exist yet.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Random;

public class ReceiverNotification extends BroadcastReceiver {

    private static final String SQLITE_ARCHIVES_NOTIFICATIONS = "All_Tables_Notifications";

    @Override
    public void onReceive(Context context, Intent intent) {


        Intent notification_activity = new Intent(context, OOpenActivity.class);


        Random generator = new Random();
        ZipDataBaseHelper mydb = new ZipDataBaseHelper(context);
        if (mydb.isDatabaseExists()){
            ArrayList<String> notifications_sections = mydb.getData(SQLITE_ARCHIVES_NOTIFICATIONS,"sections");
            // nextInt(n) returns 0 to n-1 and needs n > 0; with 4 sections, for example, the
            // chosen index is 0 to 3.
            String selected_name = notifications_sections.get(generator.nextInt(notifications_sections.size()));

            ArrayList<String> notifications_database = mydb.getData(selected_name,"german");
            ArrayList<String> notifications_database_arab = mydb.getData(selected_name,"arab");

            // One index serves both lists, pairing the German sentence with the Arabic one by
            // position.
            int random = generator.nextInt(notifications_database.size());

            String notificationTitle = notifications_database.get(random);
            String notificationText = notifications_database_arab.get(random);

            SharedPreferences sharedPreferences_sound = context.getSharedPreferences(
                    "LearnGermanDatabase",
                    Context.MODE_PRIVATE);
            boolean isSound = sharedPreferences_sound.getBoolean("Notifications_Sound", false);


            notification_activity.putExtra(OOpenActivity.SENTENCES_MODE, OOpenActivity.NOTIFICATIONS_MODE);
            notification_activity.putExtra(OOpenActivity.GERMAN_SENTENCE,notificationTitle);
            notification_activity.putExtra(OOpenActivity.ARAB_SENTENCE,notificationText);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap opens the sentences chosen by the latest broadcast.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notification_activity, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.application_notifications_large);
            // The channel id is the app_name string, the same id under which initChannels creates
            // the channel.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name));


            mBuilder.setContentTitle(notificationTitle);
            mBuilder.setContentText(notificationText);
            mBuilder.setSmallIcon(R.drawable.application_notification_small);
            mBuilder.setLargeIcon(picture);
            mBuilder.setNumber(1);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setAutoCancel(true);
            // Select Sound Mode
            if(isSound){
                mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            }


            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            initChannels(context,nm);
            // Fixed id 2: the previous notification is cancelled and replaced, so at most one of
            // these is shown at a time.
            int notificationID = 2;
            nm.cancel(notificationID);
            nm.notify(notificationID, mBuilder.build());
        }




    }
    /**
     * Channels exist only from API 26, so earlier versions return at once; creating a channel
     * whose id already exists is accepted by the system, which lets this run on every broadcast.
     */
    private void initChannels(Context context,NotificationManager mManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                context.getResources().getString(R.string.app_name),
                context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(context.getResources().getString(R.string.fire_channel_description));
        mManager.createNotificationChannel(channel);
    }



}
