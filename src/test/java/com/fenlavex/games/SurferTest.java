/*
 * Drives the surfing game with vertical swipes, each followed by waiting out the wave's
 * transition. Raising the current wave to the next wave's height lets the pet ride onto it and
 * pays 4 coins with the coin set on it. A later mismatch ends the round, after which waves.get(1)
 * is current again. The other test shifts every wave 480 along x. It checks that swipes move the
 * height one step at a time and never below 0 or above 2.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurferTest {

    static void swipeAndSettle(Program p, Surfer game, float dy) {
        // The swipe is centred on y 240 and starts dy / 2 away from it, so it covers dy
        // vertically.
        swipe(p, 400, 240 - dy / 2, 0, dy);
        p.until(() -> !game.currentWave.transition);
    }

    @Test
    public void raisingTheWaveToMeetTheNextRidesOnAndPaysAndAMismatchCrashes() {
        Program p = play(27, 478, 65);
        Surfer game = (Surfer) p.g.app;
        Surfer.Wave next = game.nextWave;
        next.height = 2;
        next.posY = 0;
        next.coin.active = true;
        int coins = p.g.coins;

        swipeAndSettle(p, game, 200);
        assertEquals(2, game.currentWave.height);
        p.until(() -> game.currentWave == next);
        p.until(() -> p.g.coins == coins + 4);
        assertFalse(game.gameOver);

        p.until(() -> game.gameOver);
        assertSame(next, game.currentWave);
        p.until(() -> !game.gameOver);
        assertSame(game.waves.get(1), game.currentWave);
        leave(p, 770, 450);
    }

    @Test
    public void swipesMoveTheWaveOneStepAtATimeWithinItsThreeHeights() {
        Program p = play(27, 478, 65);
        Surfer game = (Surfer) p.g.app;
        for (Surfer.Wave wave : game.waves) wave.posX += 480;
        game.nextX += 480;

        swipeAndSettle(p, game, 200);
        swipeAndSettle(p, game, 200);
        assertEquals(2, game.currentWave.height);
        int[] heights = {1, 0, 0};
        for (int h : heights) {
            swipeAndSettle(p, game, -200);
            assertEquals(h, game.currentWave.height);
            // Each height step is 120 pixels above -240, so height 0 sits at -240 and height 1 at
            // -120.
            assertEquals(h * 120 - 240, game.currentWave.posY, 0);
        }
    }
}
