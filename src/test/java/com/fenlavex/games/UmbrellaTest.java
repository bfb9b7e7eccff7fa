/*
 * Controls Umbrella with raw touch events: holding drops the pet, and letting go lets it float.
 * The pipe pairs' fields are not reachable as fields here, so pipes writes openSpeed, pipeDeg and
 * posY by reflection through GameSteps.set, and f reads posY back. The tests then check pay for
 * passing a gap, a crash into a shut pair, and the restart.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.f;
import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UmbrellaTest {

    /** Holds the pipe pairs still at the given opening (90 wide open, 0 shut) and, if y is set, at y. */
    static void pipes(Umbrella game, float deg, Float y) {
        for (Object pipe : game.pipes) {
            set(pipe, "openSpeed", 0f);
            set(pipe, "pipeDeg", deg);
            // posY is written only when y is given; a null y leaves each pair where it is.
            if (y != null) set(pipe, "posY", y);
        }
    }

    @Test
    public void holdingDropsThePetThroughAGapForPayAndAShutPairEndsTheGame() {
        Program p = play(40, 312, 245);
        Umbrella game = (Umbrella) p.g.app;
        pipes(game, 90, null);
        game.swayDeg = 90;
        // Coins are read after the pairs are fixed, so a pass shows as exactly 10 more.
        int coins = p.g.coins;

        p.device.touch(MotionEvent.ACTION_DOWN, 240, 400);
        // The finger stays down until the pet has passed a gap, which pays 10 coins.
        p.until(() -> p.g.coins == coins + 10);
        p.device.touch(MotionEvent.ACTION_UP, 240, 400);
        p.frames(1);
        assertFalse(game.gameOver);
        // After the finger lifts, the pet stops dropping and the round goes on.
        assertFalse(game.dropping);

        // With every pair shut, holding again drops the pet into one and ends the game.
        pipes(game, 0, null);
        p.device.touch(MotionEvent.ACTION_DOWN, 240, 400);
        p.until(() -> game.gameOver);
        p.device.touch(MotionEvent.ACTION_UP, 240, 400);
        p.until(() -> !game.gameOver);
        assertEquals(2, game.pipes.size);
        // After the restart there are two pairs again, with the first back at about y -100.
        assertEquals(-100, f(game.pipes.first(), "posY"), 2);
        leave(p, 450, 765);
    }

    @Test
    public void releasedThePetFloatsSlowlyAndAPairPaysOnlyOnce() {
        Program p = play(40, 312, 245);
        Umbrella game = (Umbrella) p.g.app;
        pipes(game, 90, 600f);
        int coins = p.g.coins;
        p.seconds(.5f);
        // The first pair moves from 600 to about 640 in half a second, which is 80 per second. The
        // pet floating down through it has already been paid.
        assertEquals(640, f(game.pipes.first(), "posY"), 2);
        assertEquals(coins + 10, p.g.coins);
        p.seconds(1);
        // A further second passes with no more pay from the same pair.
        assertEquals(coins + 10, p.g.coins);
        assertTrue(!game.gameOver);
    }
}
