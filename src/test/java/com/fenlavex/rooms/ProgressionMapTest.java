/*
 * Tests the progression map. Opened from the level button, it shows the marker at the current
 * level's checkpoint, can be scrolled by dragging, and its exit leads home. Reaching the chest at
 * level 5 pays 250 coins, then shows its unlocks. The exit works only after both are done.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressionMapTest {

    @Test
    public void theLevelButtonShowsTheMapAtTheCurrentLevelAndItsExitLeadsHome() {
        Program p = Program.startInHouse();
        p.g.stats.level = 3;
        // The level button at 425, 655 opens the map without a level-up.
        p.tap(425, 655);
        ProgressionMap map = p.g.progressionMap;
        assertSame(map, p.g.app);
        // For level 3 the marker sits on checkpoint 4.
        assertEquals(map.cpCoords[4], map.pos.getX(), 0);
        assertTrue(map.canLeave);
        RoomPlay.drag(p, 240, 600, 240, 200);
        // Dragging up by 400 pixels scrolls the map to -400.
        assertEquals(-400, map.mapPos, 1);
        p.tap(450, 770);
        assertNull(p.g.app);
    }

    @Test
    public void reachingAChestLevelOpensItsCoinsThenTheUnlocksAndOnlyThenTheExit() {
        Program p = Program.startInHouse();
        // From level 4 the level-up lands on the chest checkpoint.
        LevelUpTest.levelUp(p, 4);
        ProgressionMap map = p.g.progressionMap;
        p.until(() -> p.g.app == map && p.idle());
        int coins = p.g.coins;
        // Waits for the dialog text tween to reach 1, by which time the chest's 250 coins have
        // been added.
        p.until(() -> map.dialogTextTween.getX() == 1);
        assertEquals(coins + 250, p.g.coins);
        assertEquals(map.cpCoords[8], map.pos.getX(), 0);
        // The exit is refused while the chest's dialog still shows.
        p.tap(450, 770);
        assertSame(map, p.g.app);
        // The tap at 240, 75 moves on to the unlocks, and the map can be left once they close.
        p.tap(240, 75);
        p.until(() -> map.canLeave && !map.dialog);
        p.tap(450, 770);
        assertNull(p.g.app);
    }
}
