/*
 * Exercises the skiing game by rewriting its obstacle and coin lists between frames. One test
 * checks that a coin in the pet's path pays 5 and that a hold at 400, 400 moves the pet past x
 * 560. It then checks that an obstacle placed on the pet ends the run and that the restart returns
 * the pet to x 512. The other tests put a ramp under the pet. While the pet is jumping, holds do
 * not steer it and an obstacle beneath it does not end the run.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.hold;
import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkiisTest {

    /** Clears the slope and puts one obstacle of the given type (Skiis.JUMP for a ramp) at x, y. */
    static void only(Skiis game, float x, float y, int type) {
        game.obstacles.clear();
        Skiis.Obstacle o = game.new Obstacle(x, y, y);
        o.type = type;
        o.bounds.set(x, y, 27);
        // The 90 by 30 rectangle starts at x - 45, y - 15, so it is centred on the same point as
        // the radius 27 circle.
        o.rectBounds.set(x - 45, y - 15, 90, 30);
        game.obstacles.add(o);
        // Coins are cleared as well, so the one obstacle is all that is left on the slope.
        game.coins.clear();
    }

    @Test
    public void aCoinOnTheWayPaysSteeringTurnsThePetAndAnObstacleEndsTheRun() {
        Program p = play(45, 312, 245);
        Skiis game = (Skiis) p.g.app;
        game.obstacles.clear();
        game.coins.clear();
        game.coins.add(game.new SkiCoin(512, 420, 1));
        int coins = p.g.coins;
        p.until(() -> p.g.coins == coins + 5);

        hold(p, 400, 400, .4f);
        assertTrue(game.playerBounds.x > 560);
        // A type 0 obstacle at the pet's new x and y 420 lies in its line.
        only(game, game.playerBounds.x, 420, 0);
        p.until(() -> game.gameOver);
        p.until(() -> !game.gameOver);
        // After the restart the pet is back at x 512, where it began.
        assertEquals(512, game.playerBounds.x, 0);
        leave(p, 450, 652);
    }

    @Test
    public void aRampJumpsThePetForASecondInWhichItCannotBeSteered() {
        Program p = play(45, 312, 245);
        Skiis game = (Skiis) p.g.app;
        only(game, 512, 500, Skiis.JUMP);
        // Two frames are enough for the pet to meet the ramp at 512, 500 and start jumping.
        p.frames(2);
        assertTrue(game.jumping);
        hold(p, 100, 400, .5f);
        assertEquals(512, game.playerBounds.x, 0);

        p.until(() -> !game.jumping);
        hold(p, 100, 400, .3f);
        assertTrue(game.playerBounds.x < 500);
    }

    @Test
    public void aJumpClearsAnObstacleBelow() {
        Program p = play(45, 312, 245);
        Skiis game = (Skiis) p.g.app;
        only(game, 512, 500, Skiis.JUMP);
        p.frames(2);
        assertTrue(game.jumping);
        only(game, game.playerBounds.x, game.playerBounds.y, 0);
        p.frames(5);
        assertFalse(game.gameOver);
    }
}
