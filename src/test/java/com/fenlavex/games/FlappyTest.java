/*
 * Plays the flappy bird game, with flapUntil standing in for a player who flaps whenever the bird
 * sinks low. The tests fix the pipe positions so the run is predictable. They check the start tap,
 * a passed pipe paying, the ground ending the run and its record, and that a pipe hit keeps a
 * higher record already stored.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlappyTest {

    /** Flaps, as a player watching the bird does, whenever it sinks below y 380, until the condition holds. */
    static void flapUntil(Program p, Flappy game, Program.Condition done) {
        p.until(() -> {
            // The bird flaps only while it is below y 380 and falling (birdAcc < 0), so it hovers
            // around that height.
            if (game.birdY < 380 && game.birdAcc < 0) p.device.tap(240, 400);
            return done.holds();
        });
    }

    @Test
    public void flappingThroughAPipeScoresAndPaysAndTheGroundEndsTheRunWithItsRecord() {
        Program p = play(28, 312, 245);
        Flappy game = (Flappy) p.g.app;
        assertTrue(game.waitingToStart);
        p.tap(240, 400);
        assertFalse(game.waitingToStart);
        // Fixes the pipes' heights and the first pipe's x, so the run does not depend on the
        // random layout.
        game.pipe.set(250, -140);
        game.pipe1.y = -140;
        int coins = p.g.coins;

        flapUntil(p, game, () -> game.score == 1);
        assertEquals(coins + 3, p.g.coins);
        assertFalse(game.crashed);

        p.until(() -> game.gameOver);
        // The round ended on the ground, below y 100.
        assertTrue(game.birdY < 100);
        assertEquals(1, record(p, Flappy.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertTrue(game.waitingToStart);
        leave(p, 450, 652);
    }

    @Test
    public void hittingAPipeCrashesAndALowerScoreKeepsTheOldRecord() {
        // A record of 5 is stored before the game starts, so it is already there when the game
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("fenlavex", 0).edit()
                .putInt(Flappy.RecordKey, 5).commit();
        Program p = play(28, 312, 245);
        Flappy game = (Flappy) p.g.app;
        p.tap(240, 400);
        // A pipe moved to the bird at x 40 hits it within two frames.
        game.pipe.set(40, 300);
        p.frames(2);
        assertTrue(game.crashed);
        p.until(() -> game.gameOver);
        // The run scored less than 5, so the stored record stays at 5.
        assertEquals(5, record(p, Flappy.RecordKey));
    }
}
