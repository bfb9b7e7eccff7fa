/*
 * Places girder pairs directly to test the copter game. The copter starts with direction -1, and a
 * pair at hole 100 pays 3 within two frames. A tap flips the direction to 1, and the copter gets
 * past that pair. A pair at hole 300 ends the flight, after which the copter is back at mid-width
 * with no girders. The drift test lets accX fall below -2 and checks that it is zero once the
 * copter stops at x 40.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.i;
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
public class SwingCopterTest {

    /** A pair of girders, still maces and all, with its 200 wide gap from hole, just below the copter's top. */
    static void pair(SwingCopter game, float hole) {
        game.spawnPipeT = 99;
        game.pipes.clear();
        for (int side = 0; side < 2; side++) {
            // The two girders start at hole and hole + 200, with the second flagged by side == 1,
            // which leaves the 200-wide gap.
            SwingCopter.Pipe pipe = game.new Pipe(hole + side * 200, side == 1, 1, 0);
            pipe.posY = 218;
            game.pipes.add(pipe);
        }
    }

    @Test
    public void aTapTurnsTheCopterAGirderPassedPaysAndAGirderHitEndsTheFlight() {
        Program p = play(33, 312, 245);
        SwingCopter game = (SwingCopter) p.g.app;
        assertEquals(-1, i(game, "direction"));
        int coins = p.g.coins;
        pair(game, 100);
        p.frames(2);
        assertEquals(coins + 3, p.g.coins);

        p.seconds(.3f);
        p.tap(240, 400);
        assertEquals(1, i(game, "direction"));
        p.until(() -> game.pipes.first().posY < 100);
        assertFalse(game.gameOver);

        pair(game, 300);
        p.until(() -> game.gameOver);
        p.until(() -> !game.gameOver);
        // Within 1 pixel of WIDTH / 2, the copter is centred again after the restart.
        assertEquals(SwingCopter.WIDTH / 2, game.posX, 1);
        assertTrue(game.pipes.isEmpty());
        leave(p, 450, 652);
    }

    @Test
    public void theDriftGrowsUntilTheWallStopsItAndATapTurnsBack() {
        Program p = play(33, 312, 245);
        SwingCopter game = (SwingCopter) p.g.app;
        game.spawnPipeT = 99;
        game.pipes.clear();
        p.seconds(.5f);
        float drift = game.accX;
        assertTrue(drift < -2);
        // Exact equality with 40 is awaited, because the copter comes to rest exactly there.
        p.until(() -> game.posX == 40);
        assertEquals(0, game.accX, 0);

        p.tap(240, 400);
        p.seconds(.3f);
        assertTrue(game.posX > 40);
    }
}
