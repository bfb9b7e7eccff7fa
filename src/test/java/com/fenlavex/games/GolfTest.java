/*
 * Tests Golf putting on a course the test sets up: it clears the walls and puts the hole straight
 * above the tee at x 240. Every putt is a drag that starts at 240, 400 and pulls downward. Puts
 * wait until the ball's velocity is zero, so each assertion sees the ball at rest. The tests check
 * the pay for one-putt and two-putt holes, the stroke count, and the round ending when the strokes
 * run out.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GolfTest {

    /** A clear course with the hole straight above the tee. */
    static Golf course(Program p, float holeY) {
        Golf game = (Golf) p.g.app;
        game.walls.clear();
        // Sets x to 240, the drag's x, so straight putts head for the hole.
        game.hole.set(240, holeY);
        return game;
    }

    /** Pulls back from 240, 400 by the given amount, downwards, and lets go: the ball goes up. */
    static void putt(Program p, Golf game, float pull) {
        // The midpoint at half the pull gives the game a move event between down and up; for pull
        // 100 the finger goes 400, 350, 300.
        drag(p, 240, 400, 240, 400 - pull / 2, 240, 400 - pull);
        p.until(() -> game.vel.isZero());
    }

    @Test
    public void aHoleInOnePaysTenAndAddsStrokes() {
        Program p = play(58, 312, 245);
        Golf game = course(p, 200);
        int coins = p.g.coins;
        putt(p, game, 100);
        assertTrue(game.sinking);
        assertEquals(1, game.score);
        assertEquals(coins + 10, p.g.coins);
        // The hole-in-one used one stroke and was credited STROKES_PER_HOLE more.
        assertEquals(Golf.START_STROKES - 1 + Golf.STROKES_PER_HOLE, game.strokes);
        p.until(() -> !game.sinking);
        // Once the sinking ends, the ball is back on the tee.
        assertEquals(Golf.TEE, game.ball);
        leave(p, 450, 652);
    }

    @Test
    public void aTinyPullIsNoPuttTwoPuttsPayFiveAndTheLastStrokeEndsTheRound() {
        Program p = play(58, 312, 245);
        Golf game = course(p, 400);
        // A pull of 6 is too small to count, so the stroke total is unchanged.
        putt(p, game, 6);
        assertEquals(Golf.START_STROKES, game.strokes);

        int coins = p.g.coins;
        // A pull of 30 leaves the ball short, between y 120 and 300, so a second putt of 100 is
        // needed and pays 5, not 10.
        putt(p, game, 30);
        assertFalse(game.sinking);
        assertTrue(game.ball.y > 120 && game.ball.y < 300);
        putt(p, game, 100);
        assertTrue(game.sinking);
        assertEquals(coins + 5, p.g.coins);
        assertEquals(Golf.START_STROKES - 2 + Golf.STROKES_PER_HOLE, game.strokes);

        p.until(() -> !game.sinking);
        // Leaves one stroke, so the next putt is the last.
        game.strokes = 1;
        // A sideways drag to 340 spends that stroke away from the hole, which ends the round with
        // score 1 as the record.
        drag(p, 240, 400, 290, 400, 340, 400);
        p.until(() -> game.gameOver);
        assertEquals(1, record(p, Golf.RECORD_KEY));
        p.until(() -> !game.gameOver);
        assertEquals(Golf.START_STROKES, game.strokes);
        assertEquals(0, game.score);
    }
}
