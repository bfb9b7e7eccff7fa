/*
 * Flies the Balloon game. A coin placed in the balloon's path pays five. A touch held near the
 * right edge steers into the wall and ends the round, and the restart centres the balloon at x
 * 240. The second test puts an island and a coin on the same spot: the coin is taken, but the
 * crash follows and nothing is paid.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BalloonTest {

    @Test
    public void aCoinInThePathPaysAndSteeringIntoTheWallEndsTheRound() {
        Program p = GameSteps.play(17);
        Balloon game = (Balloon) p.g.app;
        int coins = p.g.coins;
        Balloon.BalloonCoin coin = game.new BalloonCoin(240, 420);
        game.coins.add(coin);
        p.until(() -> coin.collected);
        assertEquals(coins + 5, p.g.coins);

        // The touch at x 470 steers right and stays down until the game is over. It is lifted only
        // after the wall hit.
        p.device.touch(MotionEvent.ACTION_DOWN, 470, 400);
        p.until(() -> game.gameOver);
        p.device.touch(MotionEvent.ACTION_UP, 470, 400);
        // posX past 300 shows the balloon really travelled right before crashing.
        assertTrue(game.posX > 300);
        p.until(() -> !game.gameOver);
        assertEquals(240, game.posX, 0);
        GameSteps.leave(p, 450, 770);
    }

    @Test
    public void anIslandAheadCrashesTheBalloonAndSwallowsTheCoinOnIt() {
        Program p = GameSteps.play(17);
        Balloon game = (Balloon) p.g.app;
        int coins = p.g.coins;
        game.islands.add(game.new Island(240, 500));
        Balloon.BalloonCoin coin = game.new BalloonCoin(240, 500);
        game.coins.add(coin);
        // Two frames are enough for the coin on the island to be marked collected.
        p.frames(2);
        assertTrue(coin.collected);
        p.until(() -> game.gameOver);
        // The coin count is unchanged, so the coin swallowed with the island paid nothing.
        assertEquals(coins, p.g.coins);
    }
}
