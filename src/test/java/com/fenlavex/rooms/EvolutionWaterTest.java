/*
 * Opens the sea board as room 6 and merges the creature in slot 1 onto slot 0, which makes stage 1
 * and leaves 550 coins. After leaving and pausing, a new EvolutionWater reads the merge back. A
 * new land Evolution still has stage 0 in its first two slots, so the two boards are saved apart.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvolutionWaterTest {

    @Test
    public void seaCreaturesMergeAndAreKeptApartFromTheLandBoard() {
        Program p = RoomPlay.appList();
        EvolutionWater water = (EvolutionWater) p.openRoom(6);
        EvolutionTest.drag(p, 1, 0);
        assertEquals(1, water.slot[0]);
        assertEquals(Evolution.EMPTY, water.slot[1]);
        assertEquals(550, p.g.coins);

        p.tap(450, 652);
        RoomPlay.pause(p);
        assertEquals(1, new EvolutionWater(p.g).slot[0]);
        Evolution land = new Evolution(p.g);
        assertEquals(0, land.slot[0]);
        assertEquals(0, land.slot[1]);
    }
}
