/*
 * Tests the Reaction symbol game. The target is found as the board position of symbolToFit in
 * symbolArray, and tapCell turns that position into screen coordinates. Matching all 20 symbols
 * pays a bonus and ends the round. Wrong or repeated taps pay nothing, and the clock running out
 * also ends the round.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReactionTest {

    /** Taps board position i: four columns of 120, five rows of 120 from y 605 down. */
    static void tapCell(Program p, int i) {
        // Column i % 4 and row i / 4, with rows going down from 545; for example, i 5 gives x 180,
        // y 425.
        p.tap(i % 4 * 120 + 60, 545 - i / 4 * 120);
    }

    static int target(Reaction game) {
        // False makes indexOf compare with equals rather than identity.
        return game.symbolArray.indexOf(i(game, "symbolToFit"), false);
    }

    @Test
    public void matchingEverySymbolPaysTheBonusAndEndsTheRoundWithTheRecordSaved() {
        Program p = play(66, 312, 245);
        Reaction game = (Reaction) p.g.app;
        int coins = p.g.coins;
        tapCell(p, target(game));
        assertEquals(1, i(game, "score"));
        assertEquals(coins + 3, p.g.coins);
        // The first match is already done, so 19 more complete all 20.
        for (int n = 1; n < 20; n++) tapCell(p, target(game));
        assertTrue(game.gameOver);
        // Twenty matches at 3 coins each, plus a bonus of 40, so 100 in all.
        assertEquals(coins + 20 * 3 + 40, p.g.coins);
        assertEquals(20, record(p, "reactionRecord"));
        p.until(() -> !game.gameOver);
        assertEquals(0, i(game, "score"));
        assertFalse(game.symbolCompleted[0]);
        leave(p, 450, 770);
    }

    @Test
    public void aWrongOrRepeatedSymbolPaysNothingAndTheClockEndsTheRound() {
        Program p = play(66, 312, 245);
        Reaction game = (Reaction) p.g.app;
        int coins = p.g.coins, right = target(game);
        // Adding one modulo 20 always picks another of the 20 positions.
        tapCell(p, (right + 1) % 20);
        assertEquals(0, i(game, "score"));
        tapCell(p, right);
        // A second tap on an already matched symbol leaves score and coins where they were.
        tapCell(p, right);
        assertEquals(1, i(game, "score"));
        assertEquals(coins + 3, p.g.coins);

        game.time_remaining = 0.01f;
        p.frames(1);
        // One frame with 0.01 s left ends the round.
        assertTrue(game.gameOver);
        assertEquals(1, record(p, "reactionRecord"));
        p.until(() -> !game.gameOver);
        // The restart sets the clock back to 20 seconds.
        assertEquals(20, game.time_remaining, 0.1f);
    }
}
