/*
 * Plays Tiles by tapping cells through Program, finding the next tile with lowestOpen and aiming
 * at it with tapTile. The first test taps tiles in order and then misses one. The second taps a
 * tile out of turn and then lets the first tile's successor slide away untapped.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TilesTest {

    /**
     * Returns the first untapped row in list order, or null once every row is tapped. The tests
     * treat list order as the order in which tiles must be tapped.
     */
    static Tiles.Row lowestOpen(Tiles game) {
        for (Tiles.Row row : game.rows)
            if (!row.tapped) return row;
        return null;
    }

    static void tapTile(Program p, Tiles.Row row, int col) {
        // Taps the centre of the cell. For example, col 1 gives x = 1.5 * CELL_W, the middle of
        // the second cell, and y is half a row above row.y.
        p.tap((col + 0.5f) * Tiles.CELL_W, row.y + Tiles.ROW_H / 2);
    }

    @Test
    public void tilesTappedInOrderPayAndAnEmptyCellEndsTheRound() {
        Program p = GameSteps.play(15);
        Tiles game = (Tiles) p.g.app;
        int coins = p.g.coins;
        for (int i = 0; i < 3; i++) {
            Tiles.Row row = lowestOpen(game);
            tapTile(p, row, row.col);
            assertTrue(row.tapped);
        }
        assertTrue(game.started);
        assertEquals(3, game.score);
        // Each tile taken pays one coin and one point, so three tiles add three to each.
        assertEquals(coins + 3, p.g.coins);

        Tiles.Row row = lowestOpen(game);
        tapTile(p, row, row.col == 0 ? 1 : 0); // an empty cell of that row, away from the exit button
        assertTrue(game.gameOver);
        assertEquals(3, GameSteps.record(p, Tiles.RecordKey));
        // Waits out the game-over pause; the new round must begin unstarted and with a score of 0.
        p.until(() -> !game.gameOver);
        assertFalse(game.started);
        assertEquals(0, game.score);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void aTileAheadIsIgnoredAndOneLetSlideOffTheBottomEndsTheRound() {
        Program p = GameSteps.play(15);
        Tiles game = (Tiles) p.g.app;
        Tiles.Row first = game.rows.get(0);
        Tiles.Row second = game.rows.get(1);
        // Tapping the second row's tile before the first is ignored: it is not marked, the round
        // does not start, and it does not end.
        tapTile(p, second, second.col);
        assertFalse(second.tapped);
        assertFalse(game.started);
        assertFalse(game.gameOver);

        tapTile(p, first, first.col);
        assertTrue(game.started);
        p.until(() -> game.gameOver);
        // Once the round has ended, the untapped row lies more than half a row below y 0, so it
        // slid off the bottom.
        assertTrue(second.y < -Tiles.ROW_H / 2);
        assertFalse(second.tapped);
    }
}
