package com.fenlavex.games;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FroggerTest {
    /** The pet starts in the column centred at 200 and forward hops on land keep it there. */
    static final float PET_X = 200;

    @Test
    public void aHopOntoAFlyPaysAndARoadOrRiverEndsTheRoundWithTheRowRecord() {
        Program p = GameSteps.play(18);
        Frogger game = (Frogger) p.g.app;
        Frogger.Row grass = game.row(1);
        grass.flyCol = (int) (PET_X / Frogger.CELL_W);
        int coins = p.g.coins;
        p.tap(240, 400);
        p.frames(15);
        assertEquals(-1, grass.flyCol);
        assertEquals(coins + 2, p.g.coins);

        // Row 2 is a road or a river: hop when a car is there now and 0.2 s on, past the landing,
        // or when no log is.
        Frogger.Row next = game.row(2);
        p.until(() -> next.type == Frogger.ROAD ? next.touches(PET_X, 0) && next.touches(PET_X - next.speed * 0.2f, 0)
                : !next.touches(PET_X, 40) && !next.touches(PET_X - next.speed * 0.2f, 40));
        p.tap(240, 400);
        p.until(() -> game.gameOver);
        assertTrue(game.sinking == (next.type == Frogger.WATER));
        assertEquals(1, GameSteps.record(p, "froggerRecord")); // the row the pet dies on does not count
        p.until(() -> !game.gameOver);
        assertEquals(0, game.rows.first().num);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void aLogCarriesThePetUntilItDrownsAtTheEdge() {
        Program p = GameSteps.play(18);
        Frogger game = (Frogger) p.g.app;
        game.rows.set(2, game.new Row(2, Frogger.WATER));
        Frogger.Row river = game.row(2);
        river.speed = 100;
        p.tap(240, 400);
        p.frames(15);
        p.until(() -> river.touches(PET_X - 40, 0) && river.touches(PET_X + 40, 0));
        p.tap(240, 400);
        p.seconds(1);
        assertFalse(game.gameOver);
        p.until(() -> game.gameOver);
        assertTrue(game.sinking);
        assertEquals(2, GameSteps.record(p, "froggerRecord"));
    }
}
