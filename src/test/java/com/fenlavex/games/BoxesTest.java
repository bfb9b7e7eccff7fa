/*
 * Tests Boxes, where crates fall into columns, each with a coin, and the pet walks and climbs
 * them. oneCrate lets the first wave start, then clears it and sets spawnCD to 100, so only the
 * crate and coin it adds are in play. The tests check that a landed crate scores, that its coin
 * pays when the pet reaches it, the crash, the record and the reset, and that crates stack in one
 * column.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoxesTest {

    /** Waits for the first wave and puts one crate and its coin in the given column instead. */
    static Boxes.Box oneCrate(Program p, Boxes game, int column) {
        p.until(() -> game.boxes.size > 0);
        // A cooldown of 100 keeps new crates from falling during the test.
        game.spawnCD = 100;
        game.boxes.clear();
        game.coins.clear();
        Boxes.Box box = game.new Box(column);
        game.boxes.add(box);
        game.coins.add(game.new BoxCoin(column));
        return box;
    }

    @Test
    public void aLandedCrateScoresItsCoinPaysAndACrateFallingOnThePetEndsTheRound() {
        Program p = GameSteps.play(3);
        Boxes game = (Boxes) p.g.app;
        oneCrate(p, game, 5);
        // The coin marked collided shows the crate and its coin have landed, which scores.
        p.until(() -> game.coins.first().collided);
        assertEquals(1, game.score);

        // The pet walks right, climbs the crate and takes the coin on top.
        int coins = p.g.coins;
        // A touch held at the right side walks the pet right toward column 5.
        p.device.touch(MotionEvent.ACTION_DOWN, 475, 400);
        p.until(() -> game.coins.size == 0 || game.gameOver);
        p.device.touch(MotionEvent.ACTION_UP, 475, 400);
        assertFalse(game.gameOver);
        // The coin on top of the crate pays two.
        assertEquals(coins + 2, p.g.coins);

        // A fresh crate in column 5, where the pet now stands, falls onto it.
        game.boxes.add(game.new Box(5));
        p.until(() -> game.gameOver);
        assertEquals(1, GameSteps.record(p, "crateRecord"));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(0, game.boxes.size);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void aCrateLandsOnTheCrateBelowAndScores() {
        Program p = GameSteps.play(3);
        Boxes game = (Boxes) p.g.app;
        Boxes.Box low = oneCrate(p, game, 0);
        p.until(() -> low.collided);
        Boxes.Box high = game.new Box(0);
        game.boxes.add(high);
        p.until(() -> high.collided);
        // The upper crate rests exactly one BOX_HEIGHT above the lower.
        assertEquals(low.bounds.y + Boxes.BOX_HEIGHT, high.bounds.y, 0);
        // Each landed crate scores one, so two crates give 2.
        assertEquals(2, game.score);
        assertFalse(game.gameOver);
    }
}
