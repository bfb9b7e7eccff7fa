/*
 * Runs the BallJump game with spawning held off by spawnT 99, so only hand-placed blocks and coins
 * appear. The first test times a jump over a block for a point and catches a coin in the air for
 * one coin. It then lets a block hit end the run, checks ballJumpRecord, and checks that the reset
 * empties the obstacles. The second test counts mid-air jumps through jumpsLeft and checks that
 * landing restores them.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.f;
import static com.fenlavex.games.GameSteps.i;
import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static com.fenlavex.games.GameSteps.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Circle;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BallJumpTest {

    @Test
    public void aJumpClearsABlockForAPointAndCoinsAndABlockHitEndsTheRunWithItsRecord() {
        Program p = play(30, 312, 245);
        BallJump game = (BallJump) p.g.app;
        set(game, "spawnT", 99f);
        BallJump.Obstacle block = game.new Obstacle(1);
        game.obstacles.add(block);
        // The coin starts just past the right edge, 150 above the floor, at the height the jump
        // carries the ball through.
        game.coins.add(new Circle(BallJump.WIDTH + 40, BallJump.FLOOR_Y + 150, 20));
        int coins = p.g.coins;

        // Tapping once the block's x is at or below 205 times the jump so the ball is in the air
        // as the block passes.
        p.until(() -> block.bounds.x <= 205);
        p.tap(240, 400);
        p.until(() -> block.passed);
        p.until(() -> game.coins.isEmpty());
        assertEquals(1, i(game, "score"));
        assertEquals(coins + 1, p.g.coins);

        game.obstacles.add(game.new Obstacle(0));
        p.until(() -> game.gameOver);
        assertEquals(1, record(p, "ballJumpRecord"));
        p.until(() -> !game.gameOver);
        assertEquals(0, i(game, "score"));
        assertTrue(game.obstacles.isEmpty());
        leave(p, 450, 652);
    }

    @Test
    public void theBallJumpsTwiceInTheAirAndLandingGivesBothJumpsBack() {
        Program p = play(30, 312, 245);
        BallJump game = (BallJump) p.g.app;
        set(game, "spawnT", 99f);
        p.tap(240, 400);
        p.tap(240, 400);
        // Two taps in a row use up both jumps.
        assertEquals(0, i(game, "jumpsLeft"));
        float v = f(game, "ballV");
        p.tap(240, 400);
        // ballV has dropped since the reading before the tap, so the third tap gave no new upward
        // push.
        assertTrue(f(game, "ballV") < v);

        // The ball rests on the floor when its centre sits exactly one radius above FLOOR_Y.
        p.until(() -> game.ball.y == BallJump.FLOOR_Y + BallJump.BALL_R);
        assertEquals(2, i(game, "jumpsLeft"));
    }
}
