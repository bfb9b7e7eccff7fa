package com.fenlavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.MainRoom;
import com.fenlavex.moy7.MainRoomTest;
import com.fenlavex.moy7.Program;
import com.fenlavex.moy7.StatsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChestTest {

    /** Taps the waiting chest and waits until it has opened and paid. */
    static void open(Program p) {
        Chest chest = p.g.mainRoom.chest;
        assertTrue(chest.isChestActive());
        p.tap(chest.bounds.x, chest.bounds.y);
        assertTrue(chest.openChestActive());
        p.until(() -> !chest.openChestActive());
    }

    @Test
    public void aTappedChestOpensPaysAndHides() {
        Program p = Program.startInHouse();
        Chest chest = p.g.mainRoom.chest;
        float x = chest.bounds.x, y = chest.bounds.y;
        open(p);
        assertEquals(500 + Chest.REWARD, p.g.coins);
        assertFalse(chest.isChestActive());
        assertEquals(Chest.RESPAWN, chest.timer, 1);
        assertTrue(chest.room == 0 || chest.room == 2 || chest.room == 4);
        // A second tap where it stood pays nothing.
        p.tap(x, y);
        p.seconds(2);
        assertEquals(500 + Chest.REWARD, p.g.coins);

        // Turned up in the workout room, it opens there too.
        chest.timer = 0;
        chest.room = MainRoom.WORKOUTROOM;
        MainRoomTest.room(p, MainRoom.WORKOUTROOM);
        open(p);
        assertEquals(500 + 2 * Chest.REWARD, p.g.coins);
    }

    @Test
    public void theChestCountsTimeAwayAndComesBackInItsRoom() {
        Program p = Program.startInHouse();
        open(p);
        p.g.mainRoom.chest.room = MainRoom.BEDROOM;
        p.main.pause();
        StatsTest.away(p, 118);

        Program q = Program.startInHouse(); // the pacing goes on
        Chest chest = q.g.mainRoom.chest;
        assertEquals(MainRoom.BEDROOM, chest.room);
        // Away counts whole minutes of the phone's clock, which may turn once more while it starts.
        assertTrue(chest.timer > 58 && chest.timer <= 120);
        MainRoomTest.room(q, MainRoom.BEDROOM);
        assertFalse(chest.isChestActive());

        q.main.pause();
        StatsTest.away(q, 2);
        q.main.resume();
        assertTrue(chest.isChestActive());
        // Only the room it turned up in shows it.
        MainRoomTest.room(q, MainRoom.KITCHEN);
        assertFalse(chest.isChestActive());
        MainRoomTest.room(q, MainRoom.BEDROOM);
        open(q);
        assertEquals(500 + 2 * Chest.REWARD, q.g.coins);
    }
}
