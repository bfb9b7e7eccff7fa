/*
 * Calls AlarmReceiver.onReceive directly and reads the posted notifications through Robolectric's
 * NotificationManager shadow. An intent without title and text posts nothing. One with both posts
 * a single notification under NOTIF_ID on CHANNEL_ID, whose tap opens AndroidLauncher.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void theAlarmPostsTheReminderAndNothingWithoutItsText() {
        Context c = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // This intent carries no extras at all.
        new AlarmReceiver().onReceive(c, new Intent(c, AlarmReceiver.class));
        assertEquals(0, shadowOf(nm).size());

        Intent alarm = new Intent(c, AlarmReceiver.class).putExtra("title", "Rex misses you").putExtra("text", "Come back");
        new AlarmReceiver().onReceive(c, alarm);
        // The same alarm arrives twice.
        new AlarmReceiver().onReceive(c, alarm);
        // One reminder at a time: the second replaces the first.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(AlarmReceiver.NOTIF_ID);
        assertEquals("Rex misses you", shadowOf(n).getContentTitle().toString());
        assertEquals("Come back", shadowOf(n).getContentText().toString());
        assertEquals(AlarmReceiver.CHANNEL_ID, n.getChannelId());
        // The notification's tap intent targets AndroidLauncher.
        assertEquals(AndroidLauncher.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
