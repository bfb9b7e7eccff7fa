/*
 * Checks the slug game's tree and jump rules. A tree whose gap sweeps past the slug scores 1 and
 * pays 5 coins. A tree placed on the slug ends the round and saves the record, and the restart
 * moves the tree back to about x 1400. A tap lifts the slug above 260. After a second tap in
 * mid-air its acceleration is lower than before, and the slug lands back at exactly 260.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlugSlideTest {

    @Test
    public void passingATreeScoresAndHittingOneEndsTheRoundWithTheRecordSaved() {
        Program p = play(57, 312, 245);
        SlugSlide game = (SlugSlide) p.g.app;
        int coins = p.g.coins;
        // The gap (426 to 610 above the tree's foot) slides up past the slug as the tree passes it.
        game.tree.set(game.slugBounds.x + 30, game.slugBounds.y - 518 - 35);
        // Waiting until the tree is 90 left of the slug makes sure it has fully passed before the
        // score is read.
        p.until(() -> game.tree.x < game.slugBounds.x - 90);
        assertFalse(game.gameOver);
        assertEquals(1, game.score);
        assertEquals(coins + 5, p.g.coins);

        game.tree.set(game.slugBounds.x + 10, game.slugBounds.y - 200);
        p.frames(1);
        assertTrue(game.gameOver);
        assertEquals(1, record(p, "slugRecord"));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(1400, game.tree.x, 10);
        leave(p, 450, 652);
    }

    @Test
    public void aTapJumpsOnceUntilTheSlugLandsBackOnTheSlope() {
        Program p = play(57, 312, 245);
        SlugSlide game = (SlugSlide) p.g.app;
        p.tap(240, 400);
        assertTrue(game.snailAirborne);
        assertTrue(game.snailY > 260);
        p.frames(20);
        float acc = game.snailAcc;
        p.tap(240, 400);
        assertTrue(game.snailAcc < acc);
        p.until(() -> !game.snailAirborne);
        assertEquals(260, game.snailY, 0);
    }
}
