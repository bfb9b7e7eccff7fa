/*
 * Drives the Box2D-based Grappling game: holding a touch hooks a rope that reels in, and letting
 * go removes it. Passing a segment's coin line pays, falling ends the run, and a hard obstacle hit
 * crashes the hero. The tests move the hero directly with setTransform and setLinearVelocity,
 * converting screen units to physics units with SCL. Timing comes from p.seconds and p.frames.
 */
package com.fenlavex.games;

import static com.fenlavex.games.Grappling.SCL;
import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrapplingTest {

    @Test
    public void holdingHooksAReelingRopePassingASegmentLinePaysAndFallingEndsTheRun() {
        Program p = play(25, 478, 65);
        Grappling game = (Grappling) p.g.app;
        // Gives the run half a second to get going before the first touch.
        p.seconds(.5f);
        p.device.touch(MotionEvent.ACTION_DOWN, 400, 240);
        p.frames(2);
        assertNotNull(game.rope);
        // Records the length right after hooking, as the baseline for the reeling check.
        float length = game.rope.getLength();
        p.seconds(.3f);
        // After 0.3 s the rope must be under 90% of its first length; for example, 10 shrinks
        // below 9.
        assertTrue(game.rope.getLength() < length * .9f);
        p.device.touch(MotionEvent.ACTION_UP, 400, 240);
        p.frames(1);
        assertNull(game.rope);

        int coins = p.g.coins;
        // Places the hero at x 790 moving right, so it crosses the first segment's coin line.
        game.hero.setTransform(790 * SCL, 300 * SCL, 0);
        game.hero.setLinearVelocity(5, 0);
        p.until(() -> game.segments.first().collectedCoin);
        assertEquals(coins + 5, p.g.coins);

        p.until(() -> game.gameOver);
        p.until(() -> !game.gameOver);
        // A restart puts the hero back at x 50 and clears the segment's collected flag.
        assertEquals(50 * SCL, game.hero.getPosition().x, .01f);
        assertFalse(game.segments.first().collectedCoin);
        leave(p, 770, 450);
    }

    @Test
    public void aHardHitOnAnObstacleCrashesTakesTheRopeAwayAndEndsTheRunThreeSecondsLater() {
        Program p = play(25, 478, 65);
        Grappling game = (Grappling) p.g.app;
        // Builds a 100 by 20 block at 300, 100, directly under the hero placed next.
        game.new Block(300, 100, 100, 20, 0);
        game.hero.setTransform(300 * SCL, 200 * SCL, 0);
        // Falls at 15 units per second onto the block, fast enough to count as a crash.
        game.hero.setLinearVelocity(0, -15);
        p.until(() -> game.crashed);

        // After a crash, a tap no longer hooks a rope.
        p.tap(400, 240);
        assertNull(game.rope);
        // The checks at 2.5 s and 3.1 s bracket the three-second delay before the run ends.
        p.seconds(2.5f);
        assertFalse(game.gameOver);
        p.seconds(.6f);
        assertTrue(game.gameOver);
    }
}
