package com.fenlavex.games;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    @Test
    public void aBasketPaysAndAMissEndsTheRoundSavesTheRecordAndRestarts() {
        Program p = GameSteps.play(0);
        Basket game = (Basket) p.g.app;
        int coins = p.g.coins;
        p.tap(240, 500); // the hoop stands still in the middle for the first ball
        p.until(() -> !game.ballFlying && !game.throwing);
        assertEquals(1, game.score);
        assertEquals(coins + 2, p.g.coins);
        p.frames(30);
        assertNotEquals(240, game.hoopX, 1); // after a basket the hoop moves

        p.tap(40, 500);
        p.until(() -> game.gameOver);
        assertEquals(1, GameSteps.record(p, Basket.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        GameSteps.leave(p, 450, 652);
        // Index 9, the chop game's older slot, opens the ChopTree game of index 43.
        assertSame(p.g.appLoader.chopTree, p.openGame(9));
    }

    @Test
    public void aBallOnTheRimBouncesUpAndThenFallsPast() {
        Program p = GameSteps.play(0);
        Basket game = (Basket) p.g.app;
        p.tap(240 + 50, 500);
        p.until(() -> game.ballFlying && game.ballPos.y == Basket.RIM_Y);
        assertTrue(game.ballVel.y > 0);
        assertEquals(0, game.score);
        p.until(() -> game.gameOver);
        assertEquals(0, game.score);
    }
}
