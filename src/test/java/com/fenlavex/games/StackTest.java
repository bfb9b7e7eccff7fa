/*
 * Taps the stacking game at chosen moments, read from the moving block's position. A first tap
 * places a block and pays 1. A tap while the block hangs clear of the tower ends the round and
 * leaves only the base. A tap over part of the base trims the block flush with the base's right
 * edge and drops the overhang. A drop lined up with the top pays 3.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackTest {

    @Test
    public void aPlacedBlockPaysAndAMissEndsTheRoundSavesTheRecordAndRestarts() {
        Program p = GameSteps.play(4);
        Stack game = (Stack) p.g.app;
        int coins = p.g.coins;
        p.tap(240, 400);
        assertEquals(1, game.score);
        assertEquals(2, game.tower.size);
        assertEquals(coins + 1, p.g.coins);

        // The next block is as wide as the top: wait until it hangs clear of the tower.
        Rectangle top = game.tower.peek();
        // A 10-pixel margin on either side keeps the block from touching the top's edges at the
        // tap.
        p.until(() -> game.moving.x + game.moving.width < top.x - 10 || game.moving.x > top.x + top.width + 10);
        p.tap(240, 400);
        assertTrue(game.gameOver);
        assertEquals(1, GameSteps.record(p, Stack.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(1, game.tower.size);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void theOverhangBreaksOffAndAPerfectDropSnapsAndPaysThree() {
        Program p = GameSteps.play(4);
        Stack game = (Stack) p.g.app;
        Rectangle base = game.tower.first();
        p.until(() -> game.moving.x < base.x + base.width - 100);
        p.tap(240, 400);
        Rectangle placed = game.tower.peek();
        assertEquals(base.x + base.width, placed.x + placed.width, 0.01f);
        assertTrue(placed.width < base.width);
        assertEquals(1, game.falling.size);

        int coins = p.g.coins;
        // 208 pixels a second divided by 60 frames gives one frame's move, about 3.47. The block
        // is tapped when its next step lands within 2 of the top's x, so the drop counts as
        // perfect.
        float step = (200 + 8) / 60f;
        p.until(() -> Math.abs(game.moving.x + game.movingDir * step - placed.x) < 2);
        p.tap(240, 400);
        Rectangle perfect = game.tower.peek();
        assertEquals(placed.x, perfect.x, 0f);
        assertEquals(placed.width, perfect.width, 0f);
        assertEquals(coins + 3, p.g.coins);
    }
}
