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
public class MineShaftTest {

    @Test
    public void theHoleLeadsToTheMineWhereDiggingPaysUntilTheRockIsEmptyForHalfADay() {
        Program p = Program.startInHouse();
        MainRoomTest.room(p, MainRoom.GAMEROOM);
        GameRoom room = p.g.mainRoom.gameRoom;
        MineShaft mine = p.g.mineShaft;
        assertTrue(room.mineShaftAvailable);
        p.tap(72, 170); // the hole
        assertSame(mine, p.g.app);
        // The pet climbs down, lights the cave and walks to the rock.
        p.until(() -> mine.canMine);
        assertEquals(40, mine.rockValue);

        p.tap(200, 430);
        assertEquals(39, mine.rockValue);
        int paid = p.g.coins - 500;
        assertTrue(paid == 1 || paid == 3 || paid == 7);
        assertTrue(mine.tutorialCompleted);

        mine.rockValue = 1;
        p.tap(200, 430);
        assertEquals(0, mine.rockValue);
        assertEquals(0, mine.rockTexture);
        assertFalse(room.mineShaftAvailable);
        int coins = p.g.coins;
        p.tap(200, 430); // nothing is left
        assertEquals(coins, p.g.coins);

        p.tap(450, 770);
        assertNull(p.g.app);
        p.tap(72, 170); // closed now
        assertNull(p.g.app);

        // Twelve hours later the shaft opens again with a full rock. Away counts whole minutes of
        // the phone's clock, which may turn once more before the resume: two short stays closed.
        p.main.pause();
        StatsTest.away(p, 12 * 60 - 2);
        p.main.resume();
        p.frames(2);
        assertFalse(room.mineShaftAvailable);
        p.main.pause();
        StatsTest.away(p, 2);
        p.main.resume();
        p.frames(2);
        assertTrue(room.mineShaftAvailable);
        assertEquals(40, mine.rockValue);
        p.tap(72, 170);
        assertSame(mine, p.g.app);
    }
}
