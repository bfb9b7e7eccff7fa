/*
 * Plays the Simon game by tapping tile centres. One test waits for playback to finish, repeats the
 * two-light sequence, and expects 5 more points, 5 more coins and a third light. The other taps a
 * wrong tile during playback and again after it, and expects only the later tap to end the round.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimonTest {
    /** The centres of the frog, pig, duck and cow tiles. */
    static final float[][] LIGHT = {{120, 362}, {360, 362}, {120, 121}, {360, 121}};

    static void tapLight(Program p, int light) {
        p.tap(LIGHT[light][0], LIGHT[light][1]);
    }

    static void awaitTurn(Program p, Simon game) {
        // Waits until currentLight equals the sequence size, the point at which these tests treat
        // playback as over and taps as counted.
        p.until(() -> i(game, "currentLight") == game.lights.size);
    }

    @Test
    public void repeatingTheSequencePaysAndLengthensIt() {
        Program p = play(61, 312, 245);
        Simon game = (Simon) p.g.app;
        awaitTurn(p, game);
        int coins = p.g.coins;
        tapLight(p, game.lights.get(0));
        tapLight(p, game.lights.get(1));
        assertEquals(5, game.score);
        assertEquals(coins + 5, p.g.coins);
        assertEquals(3, game.lights.size);
        assertEquals(0, i(game, "currentLight"));
        leave(p, 450, 652);
    }

    @Test
    public void tapsDuringPlaybackAreIgnoredAndAWrongOneEndsTheRoundWithTheRecordSaved() {
        Program p = play(61, 312, 245);
        Simon game = (Simon) p.g.app;
        // (first + 1) % 4 picks a tile other than the sequence's first, e.g. light 3 gives tile 0;
        // tapped during playback, it must not end the round.
        tapLight(p, (game.lights.get(0) + 1) % 4);
        assertFalse(game.gameOver);
        // A score of 5 gives the saved record a non-zero value to check after the wrong tap.
        game.score = 5;
        awaitTurn(p, game);
        tapLight(p, (game.lights.get(0) + 1) % 4);
        assertTrue(game.gameOver);
        assertEquals(5, record(p, "simonRecord"));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(2, game.lights.size);
    }
}
