/*
 * Tests MathGame answers through its three buttons. Before each tap, answer waits until the
 * equation blocks have stopped and every button's effect is back at x 0, so the tap reaches a
 * button that is ready. A right answer scores, pays and grows the block stack. A wrong one pays
 * nothing and takes time off the clock. The clock running out ends the round and saves the record.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathGameTest {

    /** Waits for the equation to land, then taps answer button b (centres at 80, 240 and 400). */
    static void answer(Program p, MathGame game, int b) {
        p.until(() -> !game.blocksMoving && game.buttons[0].effect.getX() == 0 && game.buttons[1].effect.getX() == 0
                && game.buttons[2].effect.getX() == 0);
        // Button b has its centre at x = 80 + 160b, that is 80, 240 or 400, all at y 73.
        p.tap(80 + 160 * b, 73);
    }

    @Test
    public void theRightAnswerScoresPaysAndStacksTheNextEquation() {
        Program p = play(67, 312, 245);
        MathGame game = (MathGame) p.g.app;
        int coins = p.g.coins;
        answer(p, game, game.correctButton);
        assertEquals(1, game.score);
        assertEquals(coins + 25, p.g.coins);
        // A right answer leaves 10 blocks, twice the 5 that the wrong-answer test finds.
        assertEquals(10, game.blocks.size);
        leave(p, 450, 652);
    }

    @Test
    public void aWrongAnswerCostsTwoSecondsAndTheClockEndsTheRoundWithTheRecordSaved() {
        Program p = play(67, 312, 245);
        MathGame game = (MathGame) p.g.app;
        int coins = p.g.coins;
        float time = game.time_remaining;
        // Adding one modulo 3 always picks another of the three buttons.
        answer(p, game, (game.correctButton + 1) % 3);
        assertEquals(0, game.score);
        assertEquals(5, game.blocks.size);
        assertEquals(coins, p.g.coins);
        // More than two seconds are gone, counting the two-second penalty and the time spent
        // waiting.
        assertTrue(game.time_remaining < time - 2);

        game.score = 3;
        game.time_remaining = 0.01f;
        // One frame with 0.01 s left is enough to end the round, and the forced score of 3 is
        // saved as the record.
        p.frames(1);
        assertTrue(game.gameOver);
        assertEquals(3, record(p, "mathGameRecord"));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        // The restart sets the clock to 60 seconds.
        assertEquals(60, game.time_remaining, 0.1f);
    }
}
