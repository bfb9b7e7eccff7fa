/*
 * Tests the Retry plane game. Holding the screen climbs, and releasing sinks. Passing through a
 * pillar gap scores and pays. Sinking to the ground or climbing into the top of the sky ends the
 * round. The first test steers with a small frame-by-frame controller and sends a touch event only
 * when the hold state changes.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryTest {

    static Program play() {
        return GameSteps.play(13, 478, 65); // landscape: the play button is at the bottom
    }

    @Test
    public void flyingThroughAGapScoresAndSinkingToTheGroundEndsTheRound() {
        Program p = play();
        Retry game = (Retry) p.g.app;
        // Thirty frames without a touch: the plane keeps waiting, and no pillars have appeared.
        p.frames(30);
        assertTrue(game.waitingToStart); // the plane waits level until the first touch
        assertEquals(0, game.pillars.size);

        int coins = p.g.coins;
        boolean held = false;
        // The loop gives up after 600 frames and stops on the first point or game over.
        for (int f = 0; f < 600 && game.score == 0 && !game.gameOver; f++) {
            Retry.Pillar next = game.pillars.size > 0 ? game.pillars.first() : null;
            // The aim is the middle of the next pillar's gap, its bottom part's top plus GAP / 2,
            // or 240 when there is no pillar.
            float target = next == null ? 240 : next.bottom.y + next.bottom.height + Retry.GAP / 2;
            // Holds while the plane's height 0.15 s ahead is still below the target, which damps
            // overshoot.
            boolean hold = game.waitingToStart || game.planeY + game.planeVY * 0.15f < target;
            if (hold != held) p.device.touch(hold ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 400, 240);
            held = hold;
            p.frames(1);
        }
        // Releases a held touch, so the plane sinks to the ground for the game-over check.
        if (held) p.device.touch(MotionEvent.ACTION_UP, 400, 240);
        assertEquals(1, game.score);
        assertEquals(coins + 2, p.g.coins);

        p.until(() -> game.gameOver);
        assertEquals(1, GameSteps.record(p, Retry.RecordKey));
        p.until(() -> !game.gameOver);
        assertTrue(game.waitingToStart);
        assertEquals(0, game.score);
        GameSteps.leave(p, 770, 450);
    }

    @Test
    public void climbingIntoTheTopOfTheSkyCrashes() {
        Program p = play();
        Retry game = (Retry) p.g.app;
        p.device.touch(MotionEvent.ACTION_DOWN, 400, 240);
        p.until(() -> game.gameOver);
        p.device.touch(MotionEvent.ACTION_UP, 400, 240);
        // A crash against the top means the plane's top edge, planeY plus PLANE_RAD, is past
        // SKY_Y.
        assertTrue(game.planeY + Retry.PLANE_RAD > Retry.SKY_Y);
    }
}
