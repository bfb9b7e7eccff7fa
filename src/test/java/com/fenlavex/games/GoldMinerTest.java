/*
 * Tests the GoldMiner claw game by replacing the random field with items placed by the test, then
 * tapping to drop the claw. They check what the catch pays, that the round ends after its time
 * with the record saved, and that a new field appears. goldArc clears game.items and lays 15 items
 * on an arc, at -70 to 70 degrees in steps of 10. Every item lies 200 units from the pivot, so the
 * swinging claw meets one whatever its angle.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoldMinerTest {

    /** Lays gold of the given type along an arc below the pivot, so the claw meets one whatever its swing. */
    static void goldArc(GoldMiner game, int type) {
        game.items.clear();
        // Each item lies at sin and cos of its angle times 200 from PIVOT; at 0 degrees it sits
        // straight at PIVOT_Y - 200.
        for (int deg = -70; deg <= 70; deg += 10)
            game.items.add(game.new Item(type, GoldMiner.PIVOT_X + 200 * (float) Math.sin(Math.toRadians(deg)),
                    GoldMiner.PIVOT_Y - 200 * (float) Math.cos(Math.toRadians(deg))));
    }

    @Test
    public void theClawReelsInGoldThatPaysAndTheRoundEndsWithTheRecord() {
        Program p = GameSteps.play(21);
        GoldMiner game = (GoldMiner) p.g.app;
        goldArc(game, 1);
        int coins = p.g.coins;
        p.tap(240, 300);
        p.until(() -> game.held != null);
        // Of the 15 arc items, the one now held has left the list, leaving 14.
        assertEquals(14, game.items.size);
        p.until(() -> game.held == null);
        // Reeling in one type 1 item pays COINS[1].
        assertEquals(coins + GoldMiner.COINS[1], p.g.coins);

        p.until(() -> game.gameOver); // the round lasts 45 seconds
        // The one caught item makes up the whole round, so the record equals its VALUE.
        assertEquals(GoldMiner.VALUE[1], GameSteps.record(p, "goldMinerRecord"));
        p.until(() -> !game.gameOver);
        assertTrue(game.items.size <= 12); // a new field
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void aRockPaysNothingAndAClearedFieldIsRefilled() {
        Program p = GameSteps.play(21);
        GoldMiner game = (GoldMiner) p.g.app;
        goldArc(game, 2);
        // Keeps one item and widens it to radius 300, so it covers the claw's whole swing.
        game.items.truncate(1);
        game.items.first().bounds.radius = 300; // one rock under the whole swing
        int coins = p.g.coins;
        p.tap(240, 300);
        p.until(() -> game.held != null);
        p.until(() -> game.held == null);
        // A type 2 item is caught and reeled in, yet the coin total stays the same.
        assertEquals(coins, p.g.coins);
        // The last item has gone, and the list is no longer empty, so the field was refilled.
        assertTrue(game.items.size > 0);
    }
}
