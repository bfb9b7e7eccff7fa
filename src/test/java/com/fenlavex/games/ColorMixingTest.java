/*
 * Plays the colour-mixing game, where the pet carries buckets between the row of buckets and the
 * easel. paint sets the pet's x directly instead of walking, then uses the single action button at
 * 750, 50 once to pick up and once to paint. The tests check walking, a mix that matches the
 * target and pays out over time, a miss, erasing the easel, and that pickup is blocked during an
 * erase.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Color;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorMixingTest {

    /** Walks the pet to the bucket of the colour, picks it up and paints the easel with it. */
    static void paint(Program p, ColorMixing game, Color color) {
        for (ColorMixing.Bucket bucket : game.buckets) {
            // The pet is put 20 inside the bucket's left edge so the pickup overlaps that bucket.
            if (bucket.bucketColor.color == color) game.posX = bucket.bounds.x + 20;
        }
        // One frame lets the game take in the new position before the tap.
        p.frames(1);
        p.tap(750, 50);
        assertEquals(color, game.playerBucket.bucketColor.color);
        // x 420 is where the easel is in reach, so the same button now paints.
        game.posX = 420;
        p.tap(750, 50);
        assertNull(game.playerBucket);
    }

    @Test
    public void theArrowsWalkAndTwoCoatsMixingTheTargetPayThirty() {
        Program p = play(54, 478, 65);
        ColorMixing game = (ColorMixing) p.g.app;
        // Holding at x 150 for 30 frames walks right for half a second of game time, starting from
        // 400. Holding at x 50 then walks back.
        holdFrames(p, 150, 50, 30);
        assertEquals(400 + ColorMixing.RUN_SPEED * 0.5f, game.posX, 5);
        holdFrames(p, 50, 50, 30);
        assertEquals(400, game.posX, 5);

        game.targetColor = ColorMixing.Green;
        int coins = p.g.coins;
        paint(p, game, ColorMixing.Yellow);
        paint(p, game, ColorMixing.Blue);
        // Yellow and blue coats mix to green, the target.
        assertSame(ColorMixing.Green, game.paintedColor);
        assertTrue(game.restarting);
        // The reward is handed out gradually while coinsToRecieve counts down to zero.
        p.until(() -> game.coinsToRecieve == 0);
        assertEquals(coins + 30, p.g.coins);
        p.until(() -> !game.restarting);
        assertNull(game.paintedColor);
        leave(p, 770, 450);
    }

    @Test
    public void coatsMissingTheTargetPayNothingAndEmptyHandsEraseTheEasel() {
        Program p = play(54, 478, 65);
        ColorMixing game = (ColorMixing) p.g.app;
        game.targetColor = ColorMixing.Green;
        int coins = p.g.coins;
        paint(p, game, ColorMixing.White);
        paint(p, game, ColorMixing.Red);
        // White and red give pink, which misses the green target, so no restart begins.
        assertSame(ColorMixing.Pink, game.paintedColor);
        assertFalse(game.restarting);

        // Pressing the button with nothing carried erases the easel.
        p.tap(750, 50);
        p.until(() -> game.paintedColor == null);
        assertEquals(coins, p.g.coins);
        // All five buckets are back in the row after the erase.
        assertEquals(5, game.buckets.size);
    }

    @Test
    public void noBucketCanBePickedUpWhileTheEaselIsErased() {
        Program p = play(54, 478, 65);
        ColorMixing game = (ColorMixing) p.g.app;
        game.targetColor = ColorMixing.Green;
        paint(p, game, ColorMixing.White);
        paint(p, game, ColorMixing.Red);
        p.tap(750, 50);
        for (ColorMixing.Bucket bucket : game.buckets) {
            if (bucket.bucketColor.color == ColorMixing.Blue) game.posX = bucket.bounds.x + 20;
        }
        p.frames(1);
        // The tap comes while the erase is still running, so no bucket is picked up.
        p.tap(750, 50);
        assertNull(game.playerBucket);
    }
}
