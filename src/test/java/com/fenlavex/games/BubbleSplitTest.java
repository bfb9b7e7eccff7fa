/*
 * Tests BubbleSplit, where a cart on the road fires up at bouncing bubbles that halve when hit.
 * bounds reads a bubble's Circle through GameSteps.get. shootFirst centres the cart under bubble
 * 0, taps fire at 700, 50, and waits until no bullets remain. The tests cover a split, the
 * smallest size only popping, a new large bubble once the last one is gone, the arrows moving the
 * cart within its limits, and a bubble on the cart ending the round unless it is already popping.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.math.Circle;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BubbleSplitTest {

    static Circle bounds(BubbleSplit game, int i) {
        return (Circle) get(game.bubbles.get(i), "bounds");
    }

    /** Puts the cart under the first bubble and fires once. */
    static void shootFirst(Program p, BubbleSplit game) {
        // Centring the cart means its x is the bubble's x minus half the cart's width.
        game.cartBounds.x = bounds(game, 0).x - game.cartBounds.width / 2;
        p.tap(700, 50);
        p.until(() -> game.bullets.size == 0);
    }

    @Test
    public void aShotSplitsTheBubbleInTwoAndPays() {
        Program p = play(64, 478, 65);
        BubbleSplit game = (BubbleSplit) p.g.app;
        int coins = p.g.coins;
        shootFirst(p, game);
        assertEquals(1, game.score);
        // One hit pays four coins.
        assertEquals(coins + 4, p.g.coins);
        p.frames(30);
        assertEquals(2, game.bubbles.size);
        // A bubble of size 1 splits into two of size 0.5.
        assertEquals(0.5f, f(game.bubbles.get(0), "size"), 0);
        leave(p, 770, 450);
    }

    @Test
    public void theSmallestBubbleOnlyPopsAndTheLastOneBringsANewLargeOne() {
        Program p = play(64, 478, 65);
        BubbleSplit game = (BubbleSplit) p.g.app;
        set(game.bubbles.get(0), "size", 0.125f);
        bounds(game, 0).y = 200;
        shootFirst(p, game);
        assertEquals(1, game.score);
        p.frames(30);
        assertEquals(1, game.bubbles.size);
        // Popping the last bubble brings a new one of size 1.
        assertEquals(1, f(game.bubbles.get(0), "size"), 0);
    }

    @Test
    public void theArrowsMoveTheCartWithinTheRoadAndABubbleOnItEndsTheRound() {
        Program p = play(64, 478, 65);
        BubbleSplit game = (BubbleSplit) p.g.app;
        // Thirty frames on the left arrow at x 72 push the cart to x 2, its left limit.
        holdFrames(p, 72, 50, 30);
        assertEquals(2, game.cartBounds.x, 0);
        holdFrames(p, 216, 50, 15);
        // Fifteen frames are 0.25 seconds at 60 frames a second, so at 300 a second the cart goes
        // from 2 to 77, within 2.
        assertEquals(2 + 300 * 0.25f, game.cartBounds.x, 2);

        game.score = 4;
        // The bubble is put on the cart, 26 in from its left side at y 160.
        bounds(game, 0).setPosition(game.cartBounds.x + 26, 160);
        p.frames(1);
        assertTrue(game.gameOver);
        assertEquals(4, record(p, "bubblesplit_record"));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        // The restart puts the cart at x 100.
        assertEquals(100, game.cartBounds.x, 0);
    }

    @Test
    public void aPoppingBubbleOnTheCartDoesNotEndTheRound() {
        Program p = play(64, 478, 65);
        BubbleSplit game = (BubbleSplit) p.g.app;
        set(game.bubbles.get(0), "dead", true);
        // This is the same spot as the crash above, but the bubble is already dead.
        bounds(game, 0).setPosition(game.cartBounds.x + 26, 160);
        p.frames(1);
        assertFalse(game.gameOver);
    }
}
