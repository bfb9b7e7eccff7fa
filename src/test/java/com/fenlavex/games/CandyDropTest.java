/*
 * Tests CandyDrop, where a candy hangs from a swinging rope and a tap drops it toward a bag. still
 * freezes the rope straight down, moves the bag to bagX and waits until bagOffset is 0, so every
 * drop starts from a known spot. The tests check that a drop into the bag pays twenty, that misses
 * cost lives until the last one ends the round with its record and resets lives to 3, and that no
 * candy drops while a new bag rises.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CandyDropTest {

    /** Stops the rope hanging straight down over x 240 and moves the bag to bagX; waits until the bag is up. */
    static void still(Program p, CandyDrop game, float bagX) {
        // With zero swing speed the rope stays at ropeDeg 90 until the tap.
        game.ropeSwingSpeed = 0;
        game.ropeDeg = 90;
        game.bagPos.x = bagX;
        p.until(() -> game.bagOffset == 0);
    }

    @Test
    public void aCleanDropIntoTheBagPaysTwentyAndTheLastMissEndsTheRoundWithItsRecord() {
        Program p = play(38, 312, 245);
        CandyDrop game = (CandyDrop) p.g.app;
        still(p, game, 240);
        int coins = p.g.coins;
        p.tap(240, 400);
        assertTrue(game.falling);
        p.until(() -> game.scored);
        assertEquals(coins + 20, p.g.coins);
        assertEquals(1, game.score);

        p.until(() -> !game.scored);
        // The bag at 420 is away from where the candy falls, so the drop misses.
        still(p, game, 420);
        // With one life left, this miss ends the round.
        game.lives = 1;
        p.tap(240, 400);
        p.until(() -> game.gameOver);
        assertEquals(1, record(p, CandyDrop.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(3, game.lives);
        leave(p, 450, 652);
    }

    @Test
    public void aMissCostsALifeAndNoCandyDropsUntilTheNewBagIsUp() {
        Program p = play(38, 312, 245);
        CandyDrop game = (CandyDrop) p.g.app;
        still(p, game, 420);
        p.tap(240, 400);
        p.until(() -> game.lives == 2);
        assertFalse(game.gameOver);
        // A negative bagOffset means the new bag is still coming up.
        assertTrue(game.bagOffset < 0);

        p.tap(240, 400);
        // A tap while the bag rises starts no drop.
        assertFalse(game.falling);
        still(p, game, 240);
        p.tap(240, 400);
        assertTrue(game.falling);
    }
}
