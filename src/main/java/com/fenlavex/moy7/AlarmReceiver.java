/*
 * Broadcast receiver that turns the title and text extras of an incoming intent into a
 * notification which opens AndroidLauncher when tapped. On API 26 and above it creates the channel
 * before every post. Older versions take lights and sound from the builder instead. Every
 * notification uses the same id, so each new one replaces the previous one rather than stacking.
 */
package com.fenlavex.moy7;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.badlogic.gdx.math.MathUtils;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The channel and the builder use this same id, and on API 26 and above a notification only
     * shows if its channel exists.
     */
    protected final static String CHANNEL_ID = "FENLAVEX_CHANNEL";
    protected final static int NOTIF_ID = 6548465;

    @Override
    public void onReceive(Context c, Intent intent)
    {
        String title, text;
        Bundle b = intent.getExtras();

        // If the intent carries no extras, b is null and getString throws, so the catch drops the
        // broadcast. A missing key only yields a null title or text.
        try{
            title = b.getString("title");
            text = b.getString("text");
        }catch (Exception e){
            return;
        }
        int icon;
        // One of two drawables is picked at random. It serves as the small icon and is also
        // decoded into the large icon.
        if(MathUtils.randomBoolean()) icon = R.drawable.notification;
        else icon = R.drawable.notification1;

        Intent notificationIntent = new Intent(c, AndroidLauncher.class);

        // Android 12 and later require every PendingIntent to state its mutability.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23, which is why it is guarded. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across alarms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent contentIntent = PendingIntent.getActivity(c, 0, notificationIntent, flags);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIcon = BitmapFactory.decodeResource(c.getResources(), icon);

        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not reset its importance, lights or
        // vibration, so repeating this call on each alarm is harmless.
        if(Build.VERSION.SDK_INT >= 26){
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Alerts", importance);
            mChannel.setDescription("Handles notifications from Moy");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        // On API 26 and above the channel's settings govern lights and sound, so setLights and
        // setSound matter only on older versions. Auto-cancel removes the notification once it is
        // tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c, CHANNEL_ID)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(largeIcon)
                .setLights(Color.GREEN, 500, 500)
                .setSmallIcon(icon)
                .setSound(notification)
                .setAutoCancel(true);

        notificationManager.notify(NOTIF_ID, notificationBuilder.build());


    }
}
