/*
 * Plays Jump by holding on one side of the screen, which steers the pet that way as it rises over
 * platforms. The tests replace the coins and platforms lists to put one coin in the pet's path, or
 * a single platform under it. They then check score, pay, wrapping at the edges, the bounce, and
 * the end of the round when the pet falls from view.
 */
package com.fenlavex.games.jump;

import static com.fenlavex.games.GameSteps.hold;
import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JumpTest {

    @Test
    public void thePetRisesForScoreSteersToACoinAndFallingOutOfViewEndsTheRoundWithItsRecord() {
        Program p = play(35, 312, 245);
        Jump game = (Jump) p.g.app;
        game.coins.clear();
        // One coin sits 60 right of centre at height 200, in the path of a pet steered right.
        game.coins.add(new Coin(game, Jump.WIDTH / 2f + 60, 200, false));
        int coins = p.g.coins;

        hold(p, 400, 400, .3f);
        // Holding on the right for 0.3 s carries the pet past the coin, which pays one.
        assertTrue(game.petX > Jump.WIDTH / 2f + 90);
        assertEquals(coins + 1, p.g.coins);
        assertTrue(game.score > 20);

        // With no platforms left, the pet falls out of view.
        game.platforms.clear();
        p.until(() -> game.gameOver);
        assertEquals(game.score, record(p, Jump.RECORD_KEY));
        p.until(() -> !game.gameOver);
        assertEquals(Jump.WIDTH / 2f, game.petX, 0);
        // The new round puts the pet back at centre with a score of 0 or 1.
        assertTrue(game.score <= 1);
        leave(p, 450, 652);
    }

    @Test
    public void aFallOntoAPlatformBouncesFromItsTopAndTheScreenEdgesWrap() {
        Program p = play(35, 312, 245);
        Jump game = (Jump) p.g.app;
        game.platforms.clear();
        // A single platform at y 150 spans the whole width, so any fall lands on it.
        game.platforms.add(game.new Platform(0, 150, Jump.WIDTH));
        game.highestPlatY = 1e6f;
        game.petX = 30;

        // Holding on the left moves the pet left from x 30, off the edge, and back in from the
        // right side.
        hold(p, 100, 400, .2f);
        assertTrue(game.petX > Jump.WIDTH / 2f);
        p.until(() -> game.velY < 0);
        p.until(() -> game.velY > 0);
        // At the bounce the pet stands on the platform's top, at 150 + PLAT_H.
        assertEquals(150 + Jump.PLAT_H, game.petY, 0);
    }
}
