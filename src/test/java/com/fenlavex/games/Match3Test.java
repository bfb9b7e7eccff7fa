/*
 * Tests the Match3 candy board by dragging between cell centres. makesRun scans the live grid for
 * a swap that makes a run: it swaps, checks both cells with isStreak, and swaps back, so the board
 * is left as it was. The tests cover a paying swap, a swap that is taken back, the clock ending
 * the round, and a board with no move being rebuilt. Each test first waits 1.5 s so the board has
 * settled.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Match3Test {

    /**
     * Centre of column tx: X_OFFSET plus tx and a half tiles; tx 0 is half a tile in.
     */
    static float cellX(int tx) {
        return Match3.X_OFFSET + (tx + 0.5f) * Match3.TILE_W;
    }

    static float cellY(int ty) {
        return Match3.Y_OFFSET + (ty + 0.5f) * Match3.TILE_H;
    }

    /** Drags a candy from one cell to its neighbour, as a finger does. */
    static void drag(Program p, int fx, int fy, int tx, int ty) {
        // One frame after each touch lets the game handle down, move and up separately.
        p.device.touch(MotionEvent.ACTION_DOWN, cellX(fx), cellY(fy));
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_MOVE, cellX(tx), cellY(ty));
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_UP, cellX(tx), cellY(ty));
        p.frames(1);
    }

    /** Whether swapping (x, y) with its neighbour (tx, ty) makes a run, tried on the grid and undone. */
    static boolean makesRun(Match3 game, int x, int y, int tx, int ty) {
        // Both cells are checked, since the run may form at either end of the swap.
        game.swapGrid(x, y, tx, ty);
        boolean run = game.isStreak(x, y) || game.isStreak(tx, ty);
        // Swaps back in reverse order, leaving the grid as it was before the check.
        game.swapGrid(tx, ty, x, y);
        return run;
    }

    static Match3 settled(Program p) {
        Match3 game = (Match3) p.g.app;
        p.seconds(1.5f);
        return game;
    }

    @Test
    public void aSwapThatMakesARunClearsItAndPaysAndTheRoundEndsWithTheRecord() {
        Program p = GameSteps.play(5);
        Match3 game = settled(p);
        int coins = p.g.coins;
        int[] move = null;
        // Some boards make a run only by a swap up or down.
        for (int y = 0; y < 8 && move == null; y++)
            for (int x = 0; x < 8 && move == null; x++)
                if (x < 7 && makesRun(game, x, y, x + 1, y)) move = new int[]{x, y, x + 1, y};
                else if (y < 7 && makesRun(game, x, y, x, y + 1)) move = new int[]{x, y, x, y + 1};
        // The scan tries horizontal then vertical swaps from the top left; a board with no move
        // fails here.
        assertNotNull(move);
        drag(p, move[0], move[1], move[2], move[3]);
        p.seconds(1);
        // A run clears at least three candies, and each pays a coin.
        assertTrue(p.g.coins - coins >= 3);

        game.time_remaining = 0.1f; // the 90 s clock runs out
        p.until(() -> game.gameOver);
        assertEquals(p.g.coins - coins, GameSteps.record(p, "candyRecord")); // a coin a candy
        p.until(() -> !game.gameOver);
        // The restart sets the clock back to TOTAL_TIME, within a second.
        assertEquals(Match3.TOTAL_TIME, game.time_remaining, 1);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void aSwapThatMakesNoRunIsTakenBack() {
        Program p = GameSteps.play(5);
        Match3 game = settled(p);
        int[] move = null;
        // Finds the first horizontal swap that makes no run, so the drag below is a swap the game
        // should undo.
        for (int y = 0; y < 8 && move == null; y++)
            for (int x = 0; x < 7 && move == null; x++)
                if (!makesRun(game, x, y, x + 1, y)) move = new int[]{x, y};
        // Keeps the two candy objects, so identity shows whether the swap was undone.
        Object left = game.grid[move[0]][move[1]], right = game.grid[move[0] + 1][move[1]];
        int coins = p.g.coins;
        drag(p, move[0], move[1], move[0] + 1, move[1]);
        p.seconds(1.5f);
        assertSame(left, game.grid[move[0]][move[1]]);
        assertSame(right, game.grid[move[0] + 1][move[1]]);
        // An undone swap pays nothing.
        assertEquals(coins, p.g.coins);
    }

    @Test
    public void anIdleBoardWithNoMoveIsBuiltAnew() {
        Program p = GameSteps.play(5);
        Match3 game = settled(p);
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                GameSteps.set(game.grid[x][y], "color", (x + y) % 5);
        // Colours (x + y) % 5 shift by one along each row and column, for example 0, 1, 2, 3, 4,
        // 0, 1, 2. Two equal candies can never stand side by side, and the board is left idle.
        Object old = game.grid[0][0];
        p.seconds(3.5f);
        // A new object at 0, 0 after 3.5 s shows that the board was built anew.
        assertNotSame(old, game.grid[0][0]);
    }
}
