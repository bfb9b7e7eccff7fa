/*
 * Tests for the zoo room (room 16), driven by taps and simulated time on a Program. They check
 * that a bought animal adds to a till that keeps filling after leaving the room, that emptying the
 * till moves its whole-coin part into p.g.coins, that the till survives a pause, and that it is
 * capped at TILL_MINUTES of income.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZooTest {

    @Test
    public void anAnimalBoughtFillsTheTillEvenWhileClosedAndTheTillPaysOut() {
        Program p = RoomPlay.appList();
        Zoo zoo = (Zoo) p.openRoom(16);
        p.tap(355, 200);
        assertTrue(zoo.owned(1));
        assertEquals(500 - Zoo.PRICE[1], p.g.coins);
        p.tap(450, 652);
        float till = zoo.till;
        p.seconds(10);
        // Ten seconds are a sixth of a minute, so INCOME is per minute: both owned animals add a
        // sixth of theirs.
        assertEquals(till + (Zoo.INCOME[0] + Zoo.INCOME[1]) / 6f, zoo.till, 0.05f);

        p.openRoom(16);
        till = zoo.till;
        p.tap(240, 60);
        // Coins were 100 before the tap, so coins plus what remains in the till must still equal
        // 100 plus the old till, with under one coin left behind.
        assertEquals(100 + till, p.g.coins + zoo.till, 0.01f);
        assertTrue(zoo.till < 1);

        RoomPlay.pause(p);
        Zoo restored = new Zoo(p.g);
        assertTrue(restored.owned(1));
        assertEquals(zoo.till, restored.till, 0);
    }

    @Test
    public void theTillHoldsAnHourOfTakingsAndAnimalsNeedTheirPrice() {
        Program p = RoomPlay.appList();
        Zoo zoo = (Zoo) p.openRoom(16);
        zoo.till = 10000;
        p.frames(1);
        // With only animal 0 owned, one frame cuts the till of 10000 down to an hour's cap of its
        // income.
        assertEquals(Zoo.INCOME[0] * Zoo.TILL_MINUTES, zoo.till, 0);
        p.tap(125, 360); // the third enclosure, 1000 coins
        assertFalse(zoo.owned(2));
        // The 1000-coin enclosure can't be bought with 500, and coins stay at 500.
        assertEquals(500, p.g.coins);
    }
}
