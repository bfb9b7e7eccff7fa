/*
 * Tests the introduction shown on a first start. A hold of 2.1 seconds skips it to the house and
 * stores introductionCompleted. Shorter holds with the finger lifted between them do not add up to
 * a skip.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroductionTest {

    /**
     * Presses at 240, 400 for the given seconds, lifts, and runs one frame so the lift is handled.
     */
    static void hold(Program p, float seconds) {
        p.device.touch(MotionEvent.ACTION_DOWN, 240, 400);
        p.seconds(seconds);
        p.device.touch(MotionEvent.ACTION_UP, 240, 400);
        p.frames(1);
    }

    @Test
    public void holdingTheScreenSkipsTheIntroductionToTheHouseForGood() {
        Program p = Program.start();
        Introduction intro = (Introduction) p.g.app;
        hold(p, 2.1f);
        assertTrue(intro.calledLeave);
        // The house is reached when no room is showing and the game is idle.
        p.until(() -> p.g.app == null && p.idle());
        assertTrue(p.main.prefs.getBoolean("introductionCompleted"));
    }

    @Test
    public void shortHoldsDoNotAddUpWhileTheFingerRests() {
        Program p = Program.start();
        Introduction intro = (Introduction) p.g.app;
        // Holds of 1.5 and 1.2 seconds with a one-second gap are each too short, so the
        // introduction stays.
        hold(p, 1.5f);
        p.seconds(1);
        hold(p, 1.2f);
        assertFalse(intro.calledLeave);
        assertSame(intro, p.g.app);
        assertFalse(p.main.prefs.getBoolean("introductionCompleted", false));
    }
}
