/*
 * Tests BrickBreaker with its wall of 42 bricks, one coin per brick and three balls. onPaddle
 * tells when the ball sits centred on the paddle, waiting to launch. The first test launches each
 * ball and drags the paddle away so the ball is lost, then checks that the coins earned match the
 * bricks broken and the record. The second leaves one brick in the ball's path to show that the
 * last brick pays a bonus and rebuilds the wall.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrickBreakerTest {

    static boolean onPaddle(BrickBreaker game) {
        // The ball is centred on the paddle and one radius above its top edge.
        return game.ball.x == game.paddle.x + game.paddle.width / 2
                && game.ball.y == game.paddle.y + game.paddle.height + BrickBreaker.BALL_R;
    }

    @Test
    public void bricksPayAndTheThirdLostBallEndsTheGameWithTheRecord() {
        Program p = GameSteps.play(20);
        BrickBreaker game = (BrickBreaker) p.g.app;
        int coins = p.g.coins;
        for (int ball = 0; ball < 3; ball++) {
            assertTrue(onPaddle(game));
            p.tap(240, 200);
            // Past y 300 the ball is well away from the paddle.
            p.until(() -> game.ball.y > 300);
            // Keep the paddle on the far side of the ball until the ball is lost.
            p.device.touch(MotionEvent.ACTION_DOWN, 240, 200);
            while (!onPaddle(game) && !game.gameOver) {
                // The paddle goes to the side opposite the ball: 20 when the ball is right of 240,
                // else 460.
                p.device.touch(MotionEvent.ACTION_MOVE, game.ball.x > 240 ? 20 : 460, 200);
                p.frames(1);
            }
            p.device.touch(MotionEvent.ACTION_UP, 240, 200);
            p.frames(1);
        }
        assertTrue(game.gameOver);
        // Each broken brick paid one coin, so the coin gain counts the broken bricks.
        int broken = p.g.coins - coins;
        assertTrue(broken > 0);
        assertEquals(42 - broken, game.bricks.size);
        assertEquals(broken, GameSteps.record(p, "brickBreakerRecord"));
        p.until(() -> !game.gameOver);
        assertEquals(42, game.bricks.size);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void theLastBrickPaysTheBonusAndBuildsANewWallWithTheBallOnThePaddle() {
        Program p = GameSteps.play(20);
        BrickBreaker game = (BrickBreaker) p.g.app;
        p.tap(240, 200);
        p.frames(1);
        // Extends the ball's straight path to y 400. For example, a ball at 240, 100 moving 3, 6
        // crosses y 400 at 240 + 3 × 300 / 6 = 390.
        float x = game.ball.x + game.ballV.x * (400 - game.ball.y) / game.ballV.y;
        game.bricks.clear();
        // The only brick left starts 30 left of that crossing point, at y 400.
        game.bricks.add(game.new Brick(x - 30, 400, 0));
        int coins = p.g.coins;
        p.until(() -> game.bricks.size != 1);
        // One coin for the brick plus the ten-coin bonus.
        assertEquals(coins + 1 + 10, p.g.coins);
        assertEquals(42, game.bricks.size);
        p.frames(1);
        assertTrue(onPaddle(game));
    }
}
