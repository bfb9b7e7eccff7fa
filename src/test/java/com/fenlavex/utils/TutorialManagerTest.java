/*
 * Follows the house hints to their end: after clearing all but the workout room's three, it
 * presses the room's tool, the tent and the gym door in turn, and checks that the tool clears its
 * hint and that reaching the gym completes the tutorial, drops the hand and saves completion to
 * preferences.
 */
package com.fenlavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.MainRoom;
import com.fenlavex.moy7.MainRoomTest;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialManagerTest {

    @Test
    public void theHouseHintsEndOnceEveryHintedThingHasBeenPressed() {
        Program p = Program.startInHouse();
        TutorialManager hints = MainRoomTest.hints(p);
        assertEquals(TutorialManager.KITCHEN_FOOD, hints.index);
        // All but the workout room's hints have been followed.
        java.util.Arrays.fill(hints.active, false);
        hints.active[TutorialManager.WORKOUTROOM_SETTINGS] = true;
        hints.active[TutorialManager.WORKOUTROOM_TENT] = true;
        hints.active[TutorialManager.WORKOUT_GYM] = true;
        MainRoomTest.room(p, MainRoom.WORKOUTROOM);
        assertEquals(TutorialManager.WORKOUTROOM_SETTINGS, hints.index);

        p.tap(418, 224); // the tool opens the room shop
        // Waits for the shop's tween to finish as well as for it to open, so the next tap hits the
        // panel at its resting place.
        p.until(() -> p.g.roomShop.active && !p.g.roomShop.tweenActive);
        p.tap(445, 577);
        p.until(() -> p.g.stats.statsVisible && !p.g.stats.tweenActive);
        assertFalse(hints.active[TutorialManager.WORKOUTROOM_SETTINGS]);

        p.until(() -> p.g.mainRoom.workoutRoom.tentUnavailableT <= 0);
        p.tap(113, 518); // the tent
        assertSame(p.g.insideTent, p.g.app);
        p.tap(450, 652);
        p.tap(410, 480); // the door to the gym
        assertSame(p.g.gym, p.g.app);
        assertTrue(hints.tutorialCompleted);
        assertNull(hints.hand);
        p.tap(450, 652);
        // Completion is checked in the saved preferences as well as in the manager's flag.
        assertTrue(p.main.prefs.getBoolean("Tutorial_Interior_tutorialCompleted"));
    }
}
