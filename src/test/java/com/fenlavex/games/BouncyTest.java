/*
 * Tests Bouncy, where the ball makes small hops along the ground and a tap turns the next bounce
 * into a big one. bounceOver waits for a landing with the hurdle between 265 and 340 ahead, then
 * taps, timing a big bounce that clears it. The tests cover scoring a cleared hurdle, an untapped
 * hop running into one, and a high bird that small hops pass under but a big bounce hits.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BouncyTest {

    /** Taps just after a landing when the next landing comes with the hurdle right in front. */
    static void bounceOver(Program p, Bouncy game, Bouncy.Obstacle o) {
        // The ball is on the ground when ballY equals GROUND_Y.
        p.until(() -> game.ballY == Bouncy.GROUND_Y && o.bounds.x > 265 && o.bounds.x < 340);
        p.tap(100, 400);
    }

    @Test
    public void aBigBounceClearsAHurdleAndAHopIntoOneEndsTheRound() {
        Program p = GameSteps.play(2);
        Bouncy game = (Bouncy) p.g.app;
        p.until(() -> game.obstacles.size > 0);
        int coins = p.g.coins;
        bounceOver(p, game, game.obstacles.first());
        // Waiting for either outcome lets a failed jump fail the assert instead of hanging the
        // wait.
        p.until(() -> game.score == 1 || game.gameOver);
        assertEquals(1, game.score);
        assertEquals(coins + 1, p.g.coins);

        p.until(() -> game.gameOver); // no tap: the small hop runs into the next hurdle
        assertEquals(1, GameSteps.record(p, Bouncy.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(0, game.obstacles.size);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void aBirdLetsTheSmallHopPassUnderButMeetsTheBigBounce() {
        Program p = GameSteps.play(2);
        Bouncy game = (Bouncy) p.g.app;
        // Pushing nextObstacleX far ahead keeps the game from adding its own hurdles.
        game.nextObstacleX = 10000;
        Bouncy.Obstacle bird = game.new Obstacle(500);
        bird.type = Bouncy.BIRD;
        // The bird is 130 above the ground, 60 wide and 40 tall.
        bird.bounds.set(500, Bouncy.GROUND_Y + 130, 60, 40);
        game.obstacles.add(bird);
        p.until(() -> bird.passed || game.gameOver);
        assertFalse(game.gameOver);
        // Passing under a bird scores like clearing a hurdle.
        assertEquals(1, game.score);

        Bouncy.Obstacle next = game.new Obstacle(500);
        next.type = Bouncy.BIRD;
        next.bounds.set(500, Bouncy.GROUND_Y + 130, 60, 40);
        game.obstacles.add(next);
        bounceOver(p, game, next);
        p.until(() -> next.passed || game.gameOver);
        assertTrue(game.gameOver);
    }
}
