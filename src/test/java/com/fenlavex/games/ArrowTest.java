/*
 * Robolectric tests that drive the Arrow minigame through GameSteps: play starts a Program, set
 * and i write and read the game's fields by name, and frames, seconds, until and tap advance the
 * program or feed it input. shootAt skips aiming by fixing the target's angle and firing the arrow
 * straight at it, so hit scores can be checked exactly.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.i;
import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static com.fenlavex.games.GameSteps.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArrowTest {

    /** Holds the target at the top of its swing and sends the arrow level at its tip, dy from the target's middle. */
    static void shootAt(Program p, Arrow game, float dy) {
        set(game, "targetDeg", 90f);
        // One frame lets the game place targetRect for the new angle before the arrow is aimed
        // from it.
        p.frames(1);
        game.arrow.set(672, game.targetRect.y + game.targetRect.height / 2 + dy);
        game.speed.set(600, 0);
        set(game, "firedArrow", true);
    }

    @Test
    public void aFullPullAtTheSinkingTargetScoresAndPaysAndGroundShotsUseUpTheLives() {
        Program p = play(36, 478, 65);
        Arrow game = (Arrow) p.g.app;
        set(game, "powerDeg", 85f);
        set(game, "targetDeg", 232f);
        int coins = p.g.coins;
        p.tap(100, 170);
        p.until(() -> i(game, "score") > 0);
        // Each point scored is paid out as one coin.
        assertEquals(coins + i(game, "score"), p.g.coins);
        int score = i(game, "score");

        set(game, "lives", 1);
        p.until(() -> !(Boolean) GameSteps.get(game, "firedArrow"));
        p.tap(250, 100);
        p.until(() -> (Boolean) GameSteps.get(game, "gameOver"));
        // The record keeps the score reached before the ground shots used up the last life.
        assertEquals(score, record(p, "arrow_record"));
        p.until(() -> !(Boolean) GameSteps.get(game, "gameOver"));
        assertEquals(3, i(game, "lives"));
        assertEquals(0, i(game, "score"));
        leave(p, 770, 450);
    }

    @Test
    public void aHitScoresByItsDistanceFromTheMiddleAndAShotOffTheScreenCostsALifeAtOnce() {
        Program p = play(36, 478, 65);
        Arrow game = (Arrow) p.g.app;
        shootAt(p, game, 0);
        p.frames(3);
        assertEquals(15, i(game, "score"));
        p.seconds(1.1f);
        shootAt(p, game, 45);
        p.frames(3);
        // A hit 45 units off the middle scores 17, against 15 dead centre.
        assertEquals(17, i(game, "score"));

        p.seconds(1.1f);
        game.arrow.set(840, 400);
        game.speed.set(600, 300);
        set(game, "firedArrow", true);
        p.frames(2);
        assertEquals(2, i(game, "lives"));
        assertTrue(game.arrow.x == 180);
    }
}
