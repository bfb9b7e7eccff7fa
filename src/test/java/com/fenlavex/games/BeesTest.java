/*
 * Tests Bees, where bees fly to a pot and a tap swats one. The first test waits for a bee well on
 * screen and swats it for a point and a coin. It then lets the others reach the pot until the
 * lives run out and the record is saved, and checks that the restart brings back LIVES and a score
 * of 0. The second test stacks two bees on one point to show that a tap kills only one, and that a
 * bee at the pot costs a single life.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeesTest {

    @Test
    public void aSwattedBeePaysAndThreeBeesAtThePotEndTheRound() {
        Program p = GameSteps.play(1);
        Bees game = (Bees) p.g.app;
        // The bee must be more than 20 inside the left, right and bottom edges, so the tap lands
        // on it.
        p.until(() -> game.bees.size > 0 && game.bees.get(0).pos.x > 20 && game.bees.get(0).pos.x < 460
                && game.bees.get(0).pos.y > 20);
        Bees.Bee bee = game.bees.get(0);
        int coins = p.g.coins;
        p.tap(bee.pos.x, bee.pos.y);
        assertFalse(bee.alive);
        assertEquals(1, game.score);
        assertEquals(coins + 1, p.g.coins);

        p.until(() -> game.gameOver);
        assertEquals(0, game.lives);
        assertEquals(1, GameSteps.record(p, Bees.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(Bees.LIVES, game.lives);
        assertEquals(0, game.score);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void oneTapSwatsOneBeeAndEachBeeAtThePotCostsOneLife() {
        Program p = GameSteps.play(1);
        Bees game = (Bees) p.g.app;
        // A spawn timer of 100 keeps new bees out, so only the two placed bees are in play.
        game.spawnT = 100;
        for (int i = 0; i < 2; i++) {
            Bees.Bee bee = game.new Bee();
            bee.pos.set(240, 650);
            game.bees.add(bee);
        }
        p.tap(240, 650);
        assertEquals(1, game.score);
        // The xor is true only when exactly one bee is still alive.
        assertTrue(game.bees.get(0).alive ^ game.bees.get(1).alive);

        p.until(() -> game.lives < Bees.LIVES);
        // The surviving bee takes one life without ending the round.
        assertEquals(Bees.LIVES - 1, game.lives);
        assertFalse(game.gameOver);
    }
}
