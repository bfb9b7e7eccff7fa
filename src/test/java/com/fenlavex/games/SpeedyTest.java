/*
 * Tests the car game by reusing obstacle slot 0: send arms it at the given height as the only
 * obstacle. A tap as the obstacle nears must make it stop being valuable without a crash, and
 * passing a flyer this way pays 5. Sending the same kind again without a tap must crash. After
 * that crash the round restarts with no live obstacles.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedyTest {

    /** Sends an obstacle along the road: height 1 on the ground, 2 in the air. */
    static Speedy.Obstacle send(Speedy game, int height) {
        Speedy.Obstacle obstacle = game.obj_obstacle[0];
        obstacle.init(height);
        game.nobstacles = 1;
        set(game, "obstacletimer", 100f);
        return obstacle;
    }

    @Test
    public void duckingUnderAFlyerPaysAndMeetingOneCrashesAndRestarts() {
        Program p = play(62, 478, 65);
        Speedy game = (Speedy) p.g.app;
        Speedy.Obstacle flyer = send(game, 2);
        int coins = p.g.coins;
        p.until(() -> flyer.pos.x < 330);
        p.tap(125, 125);
        p.until(() -> !flyer.valuable);
        assertFalse(game.crash);
        assertEquals(coins + 5, p.g.coins);

        send(game, 2);
        p.until(() -> game.crash);
        p.until(() -> game.gameOver);
        p.until(() -> !game.gameOver);
        assertFalse(game.crash);
        assertEquals(0, game.nobstacles);
        assertFalse(game.obj_obstacle[0].alive);
        leave(p, 770, 450);
    }

    @Test
    public void theSpringsLiftTheCarOverANightStone() {
        Program p = play(62, 478, 65);
        Speedy game = (Speedy) p.g.app;
        // Night is forced before the obstacle is sent, and the assertion below checks that it came
        // out as type 1.
        game.sunUp = false;
        Speedy.Obstacle stone = send(game, 1);
        assertEquals(1, stone.type);
        p.until(() -> stone.pos.x < 420);
        p.tap(675, 125);
        assertTrue((Boolean) get(game, "springsup"));
        p.until(() -> !stone.valuable);
        assertFalse(game.crash);

        // No tap follows this time, so the second stone has to cause a crash.
        send(game, 1);
        p.until(() -> game.crash);
    }
}
