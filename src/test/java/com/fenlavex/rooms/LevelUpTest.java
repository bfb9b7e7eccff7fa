/*
 * Tests the level-up room, which follows a full experience bar. Up to level 2, the pet grows to
 * size 0.6 and the progression map opens, marked as just leveled up. The level is saved. From
 * level 60, the room returns straight to the house and the pet keeps its size.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelUpTest {

    /** Fills the experience bar in the house from the given level; waits until the level-up room shows. */
    static void levelUp(Program p, int from) {
        p.g.stats.level = from;
        // 310 experience fills the bar from the levels used here and starts the level-up room.
        p.g.stats.addExperience(310);
        p.until(() -> p.g.app == p.g.levelUp && p.idle());
    }

    @Test
    public void aFullBarRaisesTheLevelGrowsThePetAndShowsTheMap() {
        Program p = Program.startInHouse();
        levelUp(p, 1);
        assertEquals(2, p.g.stats.level);
        p.until(() -> p.g.app == p.g.progressionMap && p.idle());
        // After the first level-up the pet's size is 0.6.
        assertEquals(0.6f, p.g.levelUp.petSize, 0.001f);
        assertTrue(p.g.progressionMap.justLeveledUp);
        RoomPlay.pause(p);
        assertEquals(2, p.main.prefs.getInteger("level"));
    }

    @Test
    public void levelsBeyondTheMapReturnToTheHouseWithoutGrowth() {
        Program p = Program.startInHouse();
        // Level 60 rises to 61, which lies beyond the map's levels.
        levelUp(p, 60);
        float size = p.g.levelUp.petSize;
        p.until(() -> p.g.app != p.g.levelUp && p.idle());
        // No room is left showing, so play is back in the house.
        assertNull(p.g.app);
        assertEquals(61, p.g.stats.level);
        assertEquals(size, p.g.levelUp.petSize, 0);
    }
}
