package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Level 0: two moves at least; the player in column 0 of row 3, a vertical block of three in column 3 over rows 2 to 4. */
@RunWith(RobolectricTestRunner.class)
public class UnblockTest {

    static Unblock level(Program p, int level) {
        Unblock game = (Unblock) p.g.app;
        game.currentLevel = level;
        game.reset(true);
        return game;
    }

    /** Drags from x, y by dx, dy in steps of 20, as a finger does. */
    static void slide(Program p, float x, float y, float dx, float dy) {
        int n = (int) Math.max(Math.abs(dx), Math.abs(dy)) / 20;
        float[] path = new float[2 * n + 2];
        for (int i = 0; i <= n; i++) {
            path[2 * i] = x + dx * i / n;
            path[2 * i + 1] = y + dy * i / n;
        }
        drag(p, path);
        p.frames(15);
    }

    @Test
    public void clearingThePathLetsThePlayerOutAndPaysThePrize() {
        Program p = play(55, 312, 245);
        Unblock game = level(p, 0);
        int coins = p.g.coins;
        slide(p, 280, 380, 0, -160);
        assertEquals(100, game.blocks.get(1).bounds.y, 0);
        slide(p, 80, 380, 320, 0);
        assertEquals(2, game.moves);
        assertTrue(game.victorious);
        assertEquals(coins + 100, p.g.coins);
        p.until(() -> !game.victorious);
        assertEquals(0, game.moves);
        leave(p, 450, 652);
    }

    @Test
    public void aBlockStopsAtTheOneInItsWayExtraMovesCutThePrizeAndResetRestarts() {
        Program p = play(55, 312, 245);
        Unblock game = level(p, 0);
        slide(p, 80, 380, 320, 0);
        assertEquals(80, game.blocks.get(0).bounds.x, 0);
        assertFalse(game.victorious);
        slide(p, 280, 300, 0, 80);
        slide(p, 280, 380, 0, -240);
        assertEquals(3, game.moves);
        assertEquals(90, game.prizeValue);

        p.tap(370, 652);
        assertEquals(0, game.moves);
        assertEquals(100, game.prizeValue);
        assertEquals(0, game.blocks.get(0).bounds.x, 0);
        assertEquals(260, game.blocks.get(1).bounds.y, 0);
    }

    /** Level 2: the two blockers in the player's row each step down out of it, then the player leaves: three moves. */
    @Test
    public void aLevelsMinimumIsItsShortestSolution() {
        Program p = play(55, 312, 245);
        Unblock game = level(p, 2);
        slide(p, 280, 380, 0, -160);
        slide(p, 440, 300, 0, -80);
        slide(p, 120, 380, 240, 0);
        assertTrue(game.victorious);
        assertEquals(game.minNrOfMoves, game.moves);
    }
}
