/*
 * Plays the stairs game by tapping the screen half where the next step lies. Three correct taps
 * give a score of 3, and a wrong one drops the pet and stores 3 as the record. A climb from score
 * 24 pays 5 coins and raises energy from 0.5 to about 0.62. Energy left at 0.05 for half a second
 * drops the pet.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.f;
import static com.fenlavex.games.GameSteps.i;
import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static com.fenlavex.games.GameSteps.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StairsTest {

    /** The screen half, 1 right or -1 left, on which the next step lies. */
    static int nextSide(Stairs game) {
        int current = i(game, "current");
        // Comparing the x of the next step with the current one gives the side; a step further
        // right means 1.
        return game.step(current + 1).x > game.step(current).x ? 1 : -1;
    }

    static void tapSide(Program p, int side) {
        // Taps 150 pixels either side of x 240, e.g. side -1 taps at x 90 and side 1 at x 390.
        p.tap(240 + side * 150, 400);
    }

    @Test
    public void tappingTheStepsSideClimbsAndTheWrongSideDropsThePetWithItsRecord() {
        Program p = play(26, 312, 245);
        Stairs game = (Stairs) p.g.app;
        for (int n = 0; n < 3; n++) tapSide(p, nextSide(game));
        assertEquals(3, i(game, "score"));

        tapSide(p, -nextSide(game));
        assertTrue(game.gameOver && game.falling);
        assertEquals(3, record(p, "stairsRecord"));
        p.until(() -> !game.gameOver);
        assertEquals(0, i(game, "score"));
        assertFalse(game.falling);
        leave(p, 450, 652);
    }

    @Test
    public void everyTwentyFifthStepPaysFiveAClimbRefillsEnergyAndRunningDryDropsThePet() {
        Program p = play(26, 312, 245);
        Stairs game = (Stairs) p.g.app;
        set(game, "score", 24);
        set(game, "energy", .5f);
        // The next step's coin is removed, so the coin total grows only by the twenty-fifth-step
        // bonus of 5.
        game.step(i(game, "current") + 1).coin = false;
        int coins = p.g.coins;
        tapSide(p, nextSide(game));
        assertEquals(coins + 5, p.g.coins);
        assertEquals(.62f, f(game, "energy"), .02f);

        set(game, "energy", .05f);
        p.seconds(.5f);
        assertTrue(game.gameOver && game.falling);
    }
}
