/*
 * Tests BirdJump, where a touch on the right or left steers the pet. The first test steers under
 * the first bird frame by frame until it scores, then lets the pet fall out to end the round and
 * checks the record and the reset. The second holds left until the pet wraps in from the right.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BirdJumpTest {

    @Test
    public void steeringOntoABirdScoresItsRowAndFallingOutEndsTheRound() {
        Program p = GameSteps.play(12);
        BirdJump game = (BirdJump) p.g.app;
        BirdJump.Bird bird = game.birds.first();
        assertEquals(1, bird.row);
        int coins = p.g.coins;
        boolean held = false;
        // The loop runs at most 600 frames and stops as soon as a point is scored.
        for (int f = 0; f < 600 && game.score == 0; f++) {
            float dx = bird.x - game.petX;
            // More than 15 from the bird, the pet steers toward it with a touch at 400 or 80, sent
            // as DOWN the first time and MOVE while held. Within 15 the finger is lifted.
            if (Math.abs(dx) > 15) {
                p.device.touch(held ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN, dx > 0 ? 400 : 80, 300);
                held = true;
            } else if (held) {
                p.device.touch(MotionEvent.ACTION_UP, 240, 300);
                held = false;
            }
            p.frames(1);
        }
        // A touch still down when the loop ends is lifted here.
        if (held) p.device.touch(MotionEvent.ACTION_UP, 240, 300);
        assertEquals(1, game.score);
        assertEquals(coins + 1, p.g.coins);

        p.until(() -> game.gameOver);
        // The saved record equals whatever score the round ended with.
        assertEquals(game.score, GameSteps.record(p, BirdJump.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void steeringPastTheLeftEdgeComesInAtTheRight() {
        Program p = GameSteps.play(12);
        BirdJump game = (BirdJump) p.g.app;
        p.device.touch(MotionEvent.ACTION_DOWN, 80, 300);
        // Holding left past the edge brings the pet in at x above 400.
        p.until(() -> game.petX > 400);
        p.device.touch(MotionEvent.ACTION_UP, 80, 300);
        assertFalse(game.gameOver);
    }
}
