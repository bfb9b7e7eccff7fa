/*
 * Tests the Pirates ship game: shots sink enemy ships, rams take lives, ships that get past cost a
 * life, and barrels pay. Fields such as spawnT, barrelT, score and lives are read and written by
 * name through GameSteps i and set. enemy adds a ship at a given distance from SHIP_X. Each test
 * first pushes both spawn timers to 99, so only the ships and barrels the test places are in play.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.i;
import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static com.fenlavex.games.GameSteps.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PiratesTest {

    /** An enemy ship sailing in at the height y, x units ahead of the pirate ship. */
    static Pirates.Floater enemy(Pirates game, float x, float y) {
        Pirates.Floater e = game.new Floater(40, 110);
        // x is measured from SHIP_X, so a negative x puts the enemy behind the pirate ship.
        e.bounds.setPosition(Pirates.SHIP_X + x, y);
        game.enemies.add(e);
        return e;
    }

    @Test
    public void aShotSinksAShipAndTheLastRamEndsTheVoyageWithItsRecord() {
        Program p = play(23, 478, 65);
        Pirates game = (Pirates) p.g.app;
        set(game, "spawnT", 99f);
        set(game, "barrelT", 99f);
        // At the ship's own height and 300 ahead, the enemy lies on the path of a tap fired at
        // that height.
        enemy(game, 300, game.ship.y);
        int coins = p.g.coins;

        // Tapping at 300 on the ship's line fires the shot that sinks the enemy.
        p.tap(300, game.ship.y);
        p.seconds(.5f);
        assertEquals(1, i(game, "score"));
        // A sunk ship pays two coins.
        assertEquals(coins + 2, p.g.coins);

        set(game, "lives", 1);
        // With one life left, an enemy 100 ahead rams the ship and ends the voyage with a score of
        // 1.
        enemy(game, 100, game.ship.y);
        p.until(() -> game.gameOver);
        assertEquals(1, record(p, "piratesRecord"));

        p.until(() -> !game.gameOver);
        assertEquals(0, i(game, "score"));
        // A restart sets score to 0 and lives back to 3.
        assertEquals(3, i(game, "lives"));
        leave(p, 770, 450);
    }

    @Test
    public void escapedShipsCostLivesAndBarrelsPayAsTheHeldShipSailsWithinTheSea() {
        Program p = play(23, 478, 65);
        Pirates game = (Pirates) p.g.app;
        set(game, "spawnT", 99f);
        set(game, "barrelT", 99f);
        // An enemy 150 behind has already passed, so it escapes and costs one of the three lives.
        enemy(game, -150, 100);
        Pirates.Floater barrel = game.new Floater(22, 100);
        // The barrel floats 30 above SEA_TOP, where the held ship will stop.
        barrel.bounds.setPosition(Pirates.SHIP_X + 100, Pirates.SEA_TOP - 30);
        game.barrels.add(barrel);
        int coins = p.g.coins;

        // Holding at y 479 moves the ship toward that edge; it stops at SEA_TOP - 30, the limit of
        // the sea.
        p.device.touch(MotionEvent.ACTION_DOWN, 200, 479);
        p.seconds(1.2f);
        assertEquals(Pirates.SEA_TOP - 30, game.ship.y, .01f);
        // The barrel pays three coins and leaves the list.
        assertEquals(coins + 3, p.g.coins);
        assertTrue(game.barrels.isEmpty());
        assertEquals(2, i(game, "lives"));
        assertFalse(game.gameOver);
    }
}
