package com.fenlavex.rooms.bomber;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BomberTest {

    /** Leaves only the pillars and the given crates on the grid. */
    static void crates(Bomber room, int... colRows) {
        for (int c = 0; c < Bomber.COLS; c++)
            for (int r = 0; r < Bomber.ROWS; r++) if (room.grid[c][r] == Bomber.CRATE) room.grid[c][r] = Bomber.EMPTY;
        for (int i = 0; i < colRows.length; i += 2) room.grid[colRows[i]][colRows[i + 1]] = Bomber.CRATE;
        room.crates = colRows.length / 2;
    }

    @Test
    public void aBombClearsTheLastCratePaysAndTheLevelIsSaved() {
        Program p = RoomPlay.open(0);
        Bomber room = (Bomber) p.g.app;
        assertEquals(1, room.level);
        crates(room, 2, 0);
        int coins = p.g.coins;
        p.tap(390, 77); // bomb at the start corner
        RoomPlay.hold(p, 110, 115, () -> room.petRow == 2); // up, out of the blast's column
        RoomPlay.hold(p, 180, 77, () -> room.petCol == 1); // and right, behind the pillar's row
        p.until(() -> room.level == 2);
        assertEquals(coins + 10, p.g.coins);
        RoomPlay.leave(p, 450, 770, p.g.appLoader);

        Program again = RoomPlay.restart(p);
        assertEquals(2, again.g.appLoader.bomber.level);
        assertEquals(2, again.g.appLoader.bomber.bestLevel);
    }

    @Test
    public void aBlastStopsAtACrateSetsOffBombsInReachAndItsOwnFlamesRestartTheLevel() {
        Program p = RoomPlay.open(0);
        Bomber room = (Bomber) p.g.app;
        crates(room, 2, 0, 0, 3, 0, 4);
        p.tap(390, 77);
        RoomPlay.hold(p, 110, 115, () -> room.petRow == 2);
        p.tap(390, 77); // the second bomb, in the first one's reach
        RoomPlay.hold(p, 180, 77, () -> room.petCol == 3);
        p.tap(390, 77); // two bombs at most
        assertEquals(2, room.bombs.size);

        p.until(() -> room.bombs.size < 2);
        p.frames(2);
        assertEquals(0, room.bombs.size); // the second went off with the first, long before its fuse
        assertEquals(Bomber.EMPTY, room.grid[2][0]);
        assertEquals(Bomber.EMPTY, room.grid[0][3]);
        assertEquals(Bomber.CRATE, room.grid[0][4]); // behind the first crate
        assertEquals(1, room.crates);

        int coins = p.g.coins;
        p.tap(390, 77); // and the pet stays on it
        p.until(() -> room.petCol == 0);
        assertEquals(0, room.petRow);
        assertEquals(1, room.level);
        assertEquals(coins, p.g.coins);
        assertEquals(0, room.bombs.size);
    }
}
