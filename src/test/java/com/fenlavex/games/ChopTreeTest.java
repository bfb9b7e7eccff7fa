/*
 * Plays the tree-chopping game, where the pet chops from the left or right and a twig on the
 * chopped side ends the round. twig reads the twig codes of the pet's log and of the log at target
 * height 312, and safeSide turns that into the side to tap. The tests use these to make a run of
 * safe chops, then a fatal one, and then check the clock.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChopTreeTest {

    /** The twig that the next chop would meet on the pet's log or the one above: 0 none, 1 right, 2 left. */
    static int twig(ChopTree game) {
        int twig = game.twig[game.currentLog];
        // Only a log whose target height is 312 counts. Math.max lets a left twig (2) win over a
        // right one (1) when both logs have twigs.
        for (int i = 0; i < 5; i++) if (game.treeTargetY[i] == 312) twig = Math.max(twig, game.twig[i]);
        return twig;
    }

    /** The side free of that twig: 1 for the right, -1 for the left. */
    static int safeSide(ChopTree game) {
        // With no twig (0) the right side is returned.
        return twig(game) == 1 ? -1 : 1;
    }

    static void chop(Program p, int side) {
        // Taps 140 to either side of x 240: side 1 taps at 380 and side −1 taps at 100.
        p.tap(240 + side * 140, 400);
    }

    @Test
    public void choppingClearOfTwigsScoresAndPaysAndATwigEndsTheRoundWithItsRecord() {
        Program p = play(43, 312, 245);
        ChopTree game = (ChopTree) p.g.app;
        int coins = p.g.coins;
        // Each safe chop adds one point and one coin.
        for (int n = 0; n < 3; n++) chop(p, safeSide(game));
        assertEquals(3, game.score);
        assertEquals(coins + 3, p.g.coins);

        while (twig(game) == 0) chop(p, 1);
        int score = game.score;
        // Chops on the side the twig occupies, which ends the round at once.
        chop(p, -safeSide(game));
        assertTrue(game.gameOver);
        assertEquals(score, record(p, "timber_record"));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        leave(p, 450, 735);
    }

    @Test
    public void theClockWaitsForTheFirstTapTapsOffTheTreeDoNotChopAndTimeRunningOutEndsTheRound() {
        Program p = play(43, 312, 245);
        ChopTree game = (ChopTree) p.g.app;
        p.seconds(1);
        // A second passes with no tap, and the clock has not moved.
        assertEquals(ChopTree.GAME_T_START, game.gameT, 0);

        // A tap low at y 750, away from the tree, scores nothing. After it, though, the clock is
        // running.
        p.tap(100, 750);
        assertEquals(0, game.score);
        p.seconds(1);
        assertTrue(game.gameT < 2.1f);
        chop(p, safeSide(game));
        assertEquals(1, game.score);
        assertFalse(game.gameOver);
        p.until(() -> game.gameOver);
    }
}
