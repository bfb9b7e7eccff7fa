/*
 * Plays the tracing game, where the player must draw over a shown outline in one stroke. trace
 * turns the shape's points into a finely stepped drag. The tests check that a good trace scores
 * and pays, that a tap is ignored, and that scribbles or a timeout cost lives until the round
 * ends.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    /** Draws over the shown outline in one stroke, at most 15 units a frame. */
    static void trace(Program p, Drawing game) {
        FloatArray path = new FloatArray();
        for (int i = 0; i < game.shape.size; i++) {
            // For the first point, from and to are the same point.
            Vector2 to = game.shape.get(i), from = game.shape.get(Math.max(0, i - 1));
            // Each segment is split into n = floor(length / 15) steps, at least one. A segment 45
            // long gives 3 steps of 15.
            int n = Math.max(1, (int) (from.dst(to) / 15));
            // After the first point, k starts at 1, so a segment's start, already added as the
            // previous end, is not added again. For the first point only the point itself is
            // added.
            for (int k = i == 0 ? n : 1; k <= n; k++) path.addAll(from.x + (to.x - from.x) * k / n, from.y + (to.y - from.y) * k / n);
        }
        drag(p, path.toArray());
    }

    @Test
    public void aTraceOverTheOutlineScoresAndPaysFive() {
        Program p = play(59, 312, 245);
        Drawing game = (Drawing) p.g.app;
        int coins = p.g.coins;
        trace(p, game);
        assertTrue(game.judged);
        assertTrue(game.accuracy >= Drawing.GOOD);
        assertEquals(1, game.score);
        assertEquals(coins + 5, p.g.coins);
        p.until(() -> !game.judged);
        assertEquals(0, game.stroke.size);
        leave(p, 450, 652);
    }

    @Test
    public void aTapIsIgnoredAScribbleOrTimeoutCostsALifeAndTheLastEndsTheRound() {
        Program p = play(59, 312, 245);
        Drawing game = (Drawing) p.g.app;
        p.tap(100, 100);
        assertFalse(game.judged);
        // Score 2 is set by hand so the saved record must be 2.
        game.score = 2;
        for (int lives = 2; lives >= 0; lives--) {
            // Lives 2 and 0 come from a short straight scribble, and life 1 from letting the timer
            // run out.
            if (lives == 1) game.timeLeft = 0.01f;
            else drag(p, 100, 100, 110, 100, 120, 100, 130, 100);
            p.frames(1);
            assertTrue(game.judged);
            assertEquals(lives, game.lives);
            // Waits for the next shape, or for the end of the round after the last life.
            p.until(() -> !game.judged || game.gameOver);
        }
        assertTrue(game.gameOver);
        assertEquals(2, record(p, Drawing.RECORD_KEY));
        p.until(() -> !game.gameOver);
        assertEquals(Drawing.LIVES, game.lives);
        assertEquals(0, game.score);
    }
}
