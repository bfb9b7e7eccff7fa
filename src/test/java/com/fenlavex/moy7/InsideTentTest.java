/*
 * Checks the workout room's tent and its wheel. The tent ignores taps until tentUnavailableT runs
 * out, and a spin gives exactly one prize and starts a 24-hour cooldown. A second spin or a return
 * visit does nothing, and after a day away across pause and resume the wheel is available again.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InsideTentTest {

    @Test
    public void theTentsWheelGivesOnePrizeADay() {
        Program p = Program.startInHouse();
        MainRoomTest.room(p, MainRoom.WORKOUTROOM);
        WorkoutRoom room = p.g.mainRoom.workoutRoom;
        assertTrue(room.lotteryAvailable);
        // The tent opens first; until then it takes no taps.
        assertTrue(room.tentUnavailableT > 0);
        p.tap(113, 518);
        assertNull(p.g.app);
        p.until(() -> room.tentUnavailableT <= 0);
        p.tap(113, 518);
        InsideTent tent = p.g.insideTent;
        assertSame(tent, p.g.app);

        int coins = p.g.coins, cards = p.g.appLoader.cards.cardsAvailable, stickers = p.g.appLoader.stickers.stickersAvailable;
        float experience = p.g.stats.experience;
        Kitchen kitchen = p.g.mainRoom.kitchen;
        p.tap(240, 70);
        assertFalse(room.lotteryAvailable);
        // The cooldown is set to 24 * 3600 = 86400 seconds, within 1.
        assertEquals(24 * 3600, room.lotteryCooldown, 1);
        p.until(() -> tent.lotteryWheel.isComplete());
        // Adds up each kind of prize: 200 coins, 200 experience, one of food 8 or food 10, new
        // cards and new stickers; exactly one of them must have arrived.
        int prizes = (p.g.coins == coins + 200 ? 1 : 0) + (p.g.stats.experience == experience + 200 ? 1 : 0)
                + kitchen.getFoodQuantity(8) + kitchen.getFoodQuantity(10)
                + p.g.appLoader.cards.cardsAvailable - cards + p.g.appLoader.stickers.stickersAvailable - stickers;
        assertEquals(1, prizes);
        coins = p.g.coins;
        p.tap(240, 70); // no second spin
        p.seconds(1);
        assertEquals(coins, p.g.coins);

        p.tap(450, 652);
        assertSame(room, p.g.mainRoom.activeRoom);
        // With the wheel used, the tent entrance no longer opens an app.
        p.tap(113, 518); // closed for the day
        assertNull(p.g.app);

        p.main.pause();
        // Away is given 24 * 60 = 1440 minutes, a whole day, between the pause and the resume.
        StatsTest.away(p, 24 * 60);
        p.main.resume();
        p.frames(2);
        assertTrue(room.lotteryAvailable);
    }
}
