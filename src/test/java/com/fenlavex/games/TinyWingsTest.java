/*
 * Plays TinyWings with GameSteps helpers, holding the screen so the pet slides and scores
 * distance. The tests then write the pet's position, velocity and the clock straight into the game
 * and step single frames to check checkpoints, the end of the round, and landings on a slope.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TinyWingsTest {

    @Test
    public void slidingScoresDistanceACheckpointPaysTimeAndSunsetSavesTheRecord() {
        Program p = play(50, 478, 65);
        TinyWings game = (TinyWings) p.g.app;
        holdFrames(p, 400, 240, 60);
        assertTrue(game.score > 0);
        // The score is the whole part of petX / 10. For example, petX 1234.5 gives a score of 123.
        assertEquals((int) (game.petX / 10), game.score);

        int coins = p.g.coins;
        float time = game.timeLeft;
        // Putting the pet one unit short of the checkpoint makes the next frame's movement cross
        // it.
        game.petX = game.nextCheckpoint - 1;
        p.frames(1);
        assertEquals(coins + 10, p.g.coins);
        // Crossing adds 10 seconds to the clock, less the one 1/60 s frame that also ran.
        assertEquals(time + 10 - 1 / 60f, game.timeLeft, 0.01f);
        // After the first crossing, the next checkpoint lies at 2.5 times CHECKPOINT.
        assertEquals(TinyWings.CHECKPOINT * 2.5f, game.nextCheckpoint, 0.01f);

        int score = game.score;
        // Leaving less than one frame of time makes the next frame run the clock out.
        game.timeLeft = 0.01f;
        p.frames(1);
        assertTrue(game.gameOver);
        assertEquals(score, record(p, TinyWings.RECORD_KEY));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        // The tolerance is 0.1 because frames keep running after the new round starts.
        assertEquals(TinyWings.ROUND_TIME, game.timeLeft, 0.1f);
        leave(p, 770, 450);
    }

    /** Puts the pet just on the first downslope in the air, moving at the given velocity. */
    static void landAt(Program p, TinyWings game, float velX, float velY) {
        game.petX = 500;
        // The pet starts exactly at ground height and in the air, so the next frame counts as a
        // touchdown.
        game.petY = game.height(500);
        game.velX = velX;
        game.velY = velY;
        game.onGround = false;
        game.airT = 0.5f;
        p.frames(1);
        assertTrue(game.onGround);
    }

    @Test
    public void landingAlongADownslopePaysAndAgainstItSlowsThePet() {
        Program p = play(50, 478, 65);
        TinyWings game = (TinyWings) p.g.app;
        int coins = p.g.coins;
        float slope = game.slope(500);
        assertTrue(slope < 0);
        // Setting velY to 400 * slope makes the pet's path run parallel to the downslope, which
        // the game rewards as a good landing.
        landAt(p, game, 400, 400 * slope);
        assertEquals(coins + 1, p.g.coins);
        assertEquals("Great!", game.message);
        assertTrue(game.velX > 400);

        // Falling steeply onto it: without the bump the pet would go on at about 586.
        landAt(p, game, 300, -1200);
        // A steep landing against the slope pays nothing more and cuts the pet's speed below where
        // it started.
        assertEquals(coins + 1, p.g.coins);
        assertTrue(game.velX < 400);
    }
}
