/*
 * Tests two parts of AndroidLauncher: the reminder set when the app pauses, and the handling of
 * purchases. Reminders are checked through Robolectric's AlarmManager and NotificationManager
 * shadows. Purchases are fed in by calling the activity's purchasesUpdatedListener directly, as
 * the billing library would. Frames then run, so the game shows the result in coins, level and
 * adsRemoved.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenlavex.utils.shop.IAB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    static Purchase purchase(String sku, int state) {
        // Builds a purchase of one product id in the given state, with the token "token-" plus
        // that id.
        return new Purchase(new ArrayList<>(Collections.singletonList(sku)), state, "token-" + sku);
    }

    static void deliver(Program p, BillingResult result, Purchase... purchases) {
        ((AndroidLauncher) p.device.activity).purchasesUpdatedListener.onPurchasesUpdated(result, Arrays.asList(purchases));
        // Two frames let the game loop act on the delivered purchases before the test checks them.
        p.frames(2);
    }

    @Test
    public void pausingSetsTomorrowsReminderWhichFiresAndReturningCancelsIt() {
        Program p = Program.startInHouse();
        p.g.name = "Rex";
        Context c = p.device.activity;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
        // The time is taken before the pause, so the trigger is expected 24 hours later, within
        // one minute.
        long before = System.currentTimeMillis();
        p.main.pause();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(before + 24 * 3600_000L, alarm.getTriggerAtMs(), 60_000);
        // The reminder's title begins with the pet's name and a space.
        assertTrue(shadowOf(alarm.operation).getSavedIntent().getStringExtra("title").startsWith("Rex "));

        // A second pause replaces the alarm rather than adding one.
        p.main.pause();
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Firing the alarm and idling the main looper runs the receiver, which posts the reminder.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        // Returning to the app cancels the alarm and clears the posted reminder.
        p.main.resume();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(nm).size());

        // With notifications turned off, pausing sets none.
        p.g.notifOn = false;
        p.main.pause();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aPurchaseFromBillingGrantsItsItemOnceAndOnEveryStart() {
        Program p = Program.startInHouse();
        BillingResult ok = new BillingResult(BillingClient.BillingResponseCode.OK);
        String unlimited = IAB.PRODUCT_ID[IAB.UNLIMITED];
        // Pending, unknown and failed purchases grant nothing.
        deliver(p, ok, purchase(unlimited, 2), purchase("something_else", Purchase.PurchaseState.PURCHASED));
        deliver(p, new BillingResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE), purchase(unlimited, Purchase.PurchaseState.PURCHASED));
        // Coins stay at the starting 500, and ads stay on.
        assertEquals(500, p.g.coins);
        assertFalse(p.main.adsRemoved);

        deliver(p, ok, purchase(unlimited, Purchase.PurchaseState.PURCHASED));
        // A completed unlimited purchase sets coins to 999999 and the level to 99, and removes
        // ads.
        assertEquals(999999, p.g.coins);
        assertEquals(99, p.g.stats.level);
        assertTrue(p.main.adsRemoved);
        p.g.coins = 10;
        // The same purchase delivered again grants nothing, so the coins stay at 10.
        deliver(p, ok, purchase(unlimited, Purchase.PurchaseState.PURCHASED));
        assertEquals(10, p.g.coins);
        // Pausing saves the state that the next start reads.
        p.main.pause();

        Program q = Program.startInHouse(); // the pacing goes on
        // A fresh start keeps ads removed and the granted coins.
        assertTrue(q.main.adsRemoved);
        assertEquals(999999, q.g.coins);
    }
}
