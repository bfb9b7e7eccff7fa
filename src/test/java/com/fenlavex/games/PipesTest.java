/*
 * Tests Pipes water flow on boards set up by hand. board zeroes every tile and picks the tap and
 * drain rows. The tests then set tiles as masks of UP, DOWN, LEFT and RIGHT openings. Tapping a
 * tile turns it and makes the game trace the water again into wet. The board counts as solved only
 * when the water leaves through the drain.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static com.fenlavex.games.Pipes.DOWN;
import static com.fenlavex.games.Pipes.LEFT;
import static com.fenlavex.games.Pipes.RIGHT;
import static com.fenlavex.games.Pipes.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PipesTest {

    /** Clears the board and lays out a level from the tap in row start to the drain in row end. */
    static void board(Pipes game, int start, int end) {
        // Zero is a tile with no openings, and Arrays.fill clears each column array.
        for (int[] column : game.tiles) java.util.Arrays.fill(column, 0);
        game.startRow = start;
        game.endRow = end;
    }

    static void tapTile(Program p, int col, int row) {
        // Adding 34 to the tile corner aims the tap inside the tile.
        p.tap(Pipes.GRID_X + col * Pipes.TILE + 34, Pipes.GRID_Y + row * Pipes.TILE + 34);
    }

    @Test
    public void turningTheLastTileSolvesTheBoardForPayAndTheClockEndsTheRoundWithItsRecord() {
        Program p = play(34, 312, 245);
        Pipes game = (Pipes) p.g.app;
        board(game, 3, 3);
        // Columns 1 on form a straight line along row 3, from tap to drain.
        for (int c = 1; c < Pipes.COLS; c++) game.tiles[c][3] = LEFT | RIGHT;
        // Column 0 starts vertical; the single tap below is expected to turn it to join the line.
        game.tiles[0][3] = UP | DOWN;
        int coins = p.g.coins;

        tapTile(p, 0, 3);
        assertTrue(game.solved);
        assertEquals(1, game.score);
        // Pay is 5 plus a tenth of the time left, truncated; for example, 57 s left gives 5 + 5 =
        // 10.
        assertEquals(coins + 5 + (int) (game.timeLeft / 10), p.g.coins);
        p.until(() -> !game.solved);
        // The next board's round time is 3 seconds shorter than START_TIME.
        assertEquals(Pipes.START_TIME - 3, game.roundTime, 0);

        game.timeLeft = .1f;
        p.until(() -> game.gameOver);
        // One solved board makes the record 1.
        assertEquals(1, record(p, Pipes.RECORD_KEY));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(Pipes.START_TIME, game.timeLeft, 1);
        leave(p, 450, 652);
    }

    @Test
    public void waterFollowsCornersStopsAtABrokenJointAndMustLeaveThroughTheDrain() {
        Program p = play(34, 312, 245);
        Pipes game = (Pipes) p.g.app;
        board(game, 2, 3);
        // The corner at 0, 2 takes water from the left, and the corner at 0, 3 leads it along row
        // 3.
        game.tiles[0][2] = LEFT | UP;
        game.tiles[0][3] = DOWN | RIGHT;
        for (int c = 1; c < 5; c++) game.tiles[c][3] = LEFT | RIGHT;
        // The vertical piece at 2, 3 breaks the joint between columns 1 and 3.
        game.tiles[2][3] = UP | DOWN;
        // Column 5 has no RIGHT opening, so the water cannot yet leave through the drain.
        game.tiles[5][3] = LEFT | UP | DOWN;

        // Tapping the empty tile at 5, 0 only triggers a trace; water reaches 1, 3 and stops
        // before 2, 3.
        tapTile(p, 5, 0);
        assertTrue(game.wet[1][3]);
        assertFalse(game.wet[2][3]);

        // Turning 2, 3 joins the line, so water reaches 5, 3, but that tile still has no outlet.
        tapTile(p, 2, 3);
        assertTrue(game.wet[5][3]);
        assertFalse(game.solved);

        // Turning 5, 3 opens it toward the drain, which solves the board.
        tapTile(p, 5, 3);
        assertTrue(game.solved);
    }
}
