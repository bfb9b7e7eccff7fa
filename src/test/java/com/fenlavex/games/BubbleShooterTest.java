/*
 * Tests BubbleShooter on its grid of colour numbers, where -1 is an empty cell. board clears the
 * grid and writes cells from triples of row, column and colour. The first test shoots a red to pop
 * three and drop the blue hanging from them. The second counts misses up to the row push, then
 * lets a bubble at the bottom line end the round with its record.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BubbleShooterTest {

    /** Empties the board, then sets the given cells: row, column, colour. */
    static void board(BubbleShooter game, int... cells) {
        for (int[] row : game.grid) Arrays.fill(row, -1);
        // For example, board(game, 0, 4, 0) puts colour 0 at row 0, column 4.
        for (int i = 0; i < cells.length; i += 3) game.grid[cells[i]][cells[i + 1]] = cells[i + 2];
    }

    @Test
    public void threeOfAColourPopAndWhatHungFromThemDrops() {
        Program p = play(47, 312, 245);
        BubbleShooter game = (BubbleShooter) p.g.app;
        // Two reds at the ceiling, a blue hanging from one of them, a blue elsewhere.
        board(game, 0, 4, 0, 0, 5, 0, 1, 5, 1, 0, 0, 1);
        // The bubble to shoot is colour 0, matching the two reds at the ceiling.
        game.current = 0;
        int coins = p.g.coins;
        p.tap(240, 400);
        assertTrue(game.flying);
        p.until(() -> !game.flying);
        // Both reds are gone and the blue hanging from them dropped, while the blue at 0, 0 stays.
        assertEquals(-1, game.grid[0][4]);
        assertEquals(-1, game.grid[1][5]);
        assertEquals(1, game.grid[0][0]);
        assertEquals(3 + 2, game.score);
        assertEquals(coins + 4, p.g.coins);
        leave(p, 450, 652);
    }

    @Test
    public void theFifthMissPushesARowAndABubbleAtTheLineEndsTheRound() {
        Program p = play(47, 312, 245);
        BubbleShooter game = (BubbleShooter) p.g.app;
        // Column 0 holds a colour 1 bubble at row 0 and another at row 9.
        board(game, 0, 0, 1, 9, 0, 1);
        game.current = 2;
        // Three misses before this shot, so the miss here makes four.
        game.misses = 3;
        game.score = 7;
        p.tap(240, 400);
        p.until(() -> !game.flying);
        // The colour 2 shot stuck at row 0, column 4 without a match.
        assertEquals(2, game.grid[0][4]);
        assertEquals(4, game.misses);
        assertFalse(game.gameOver);

        game.current = 3;
        p.tap(100, 400);
        p.until(() -> !game.flying);
        // The fifth miss pushed a row and reset misses to 0, and the push brought a bubble to the
        // line.
        assertEquals(0, game.misses);
        assertTrue(game.gameOver);
        assertEquals(7, record(p, BubbleShooter.RECORD_KEY));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        // After the restart, rows 0 to 4 of column 0 are filled and row 5 is empty.
        assertTrue(game.grid[0][0] >= 0 && game.grid[4][0] >= 0 && game.grid[5][0] < 0);
    }
}
