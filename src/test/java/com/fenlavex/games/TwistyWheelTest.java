/*
 * Plays TwistyWheel by tapping at (240, 400) to stop the wheel, waiting with p.until for
 * shouldStop before a tap that scores, or for wheelSpinning before a tap that misses. A stop on
 * the current colour pays and changes the colour; a stop on another colour, or letting the colour
 * pass, ends the round.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwistyWheelTest {

    @Test
    public void stoppingOnTheColourPaysAndStoppingOnAnotherEndsTheRoundWithItsRecord() {
        Program p = play(39, 312, 245);
        TwistyWheel game = (TwistyWheel) p.g.app;
        int coins = p.g.coins, colour = game.currentColor;
        p.until(() -> game.shouldStop);
        p.tap(240, 400);
        assertEquals(1, game.score);
        assertEquals(coins + 1, p.g.coins);
        // The first good stop leaves the wheel turning at 52.2.
        assertEquals(52.2f, game.wheelSpeed, .01f);
        assertNotEquals(colour, game.currentColor);

        // A colour two along is on neither segment beside the stopper.
        game.currentColor = (colour + 2) % 5;
        // The tap waits until the wheel spins again, so it lands on a segment that does not match.
        p.until(() -> game.wheelSpinning);
        p.tap(240, 400);
        assertTrue(game.gameOver);
        assertEquals(1, record(p, TwistyWheel.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        leave(p, 450, 652);
    }

    @Test
    public void everyThirdStopRaisesThePayAndLettingTheColourPassEndsTheRound() {
        Program p = play(39, 312, 245);
        TwistyWheel game = (TwistyWheel) p.g.app;
        // Two stops are already counted, so the next good stop is the third.
        game.timesStopped = 2;
        p.until(() -> game.shouldStop);
        p.tap(240, 400);
        // The third stop raises the pay for each stop to 2.
        assertEquals(2, game.stopValue);

        p.until(() -> game.shouldStop);
        // With no tap, the colour passes the stopper and the round ends; the score is still 1 from
        // the single stop.
        p.until(() -> game.gameOver);
        assertEquals(1, game.score);
    }
}
