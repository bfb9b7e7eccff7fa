/*
 * Tests the Ninja wall-jumping game with the game's random source replaced, so every obstacle is
 * the same. always returns a Random whose nextInt and nextFloat answer fixed values. That sets
 * which obstacle appears and whether its coin is a shield. A jump taps the screen and waits until
 * the player has landed on the other wall. Each test swaps the generator in before waiting half a
 * second, so the obstacles that appear are the fixed ones.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NinjaTest {

    /**
     * Chance that always answers the same: with choice 0 every obstacle a rack on the left wall
     * with a coin on the right, which is a shield when the number is under 0.05; with choice 1 a
     * crane on the right wall.
     */
    static Random always(int choice, float number) {
        // Only nextInt(int) and nextFloat are overridden; other Random methods keep their normal
        // behaviour.
        return new Random() {
            @Override
            public int nextInt(int bound) {
                return choice;
            }

            @Override
            public float nextFloat() {
                return number;
            }
        };
    }

    static void jump(Program p, Ninja game) {
        p.tap(240, 400);
        p.until(() -> !game.jumping);
    }

    @Test
    public void aJumpToTheFarWallDodgesTheRacksAndCollectsCoinsAndARackHitEndsTheRun() {
        Program p = play(42, 312, 245);
        Ninja game = (Ninja) p.g.app;
        game.gen = always(0, .5f);
        p.seconds(.5f);
        jump(p, game);
        // A jump lands exactly on RIGHT_WALL, with no tolerance.
        assertEquals(Ninja.RIGHT_WALL, game.player.x, 0);
        int coins = p.g.coins;
        // Waits for five coins collected on the right wall, clear of the racks on the left.
        p.until(() -> p.g.coins == coins + 5);
        assertFalse(game.gameOver);

        // Jumping back to the left wall meets a rack and ends the run.
        jump(p, game);
        p.until(() -> game.gameOver);
        p.until(() -> !game.gameOver);
        assertEquals(Ninja.LEFT_WALL, game.player.x, 0);
        // A restart puts the player on the left wall with no obstacles.
        assertTrue(game.obstacles.isEmpty());
        leave(p, 450, 770);
    }

    @Test
    public void theShieldBreaksRacksForTenCoinsInsteadOfEndingTheRun() {
        Program p = play(42, 312, 245);
        Ninja game = (Ninja) p.g.app;
        // 0.01 is under 0.05, so the coins are shields.
        game.gen = always(0, .01f);
        p.seconds(.5f);
        jump(p, game);
        // A shield picked up shows as invincibleT above zero.
        p.until(() -> game.invincibleT > 0);
        int coins = p.g.coins;

        jump(p, game);
        // Breaking racks while shielded pays at least ten coins and leaves debris, and the run
        // goes on.
        p.until(() -> p.g.coins >= coins + 10);
        assertFalse(game.gameOver);
        assertFalse(game.debris.isEmpty());
    }

    @Test
    public void aCraneOnTheRightWallReachesThePetThere() {
        Program p = play(42, 312, 245);
        Ninja game = (Ninja) p.g.app;
        // Choice 1 puts cranes on the right wall, so one jump there ends the run.
        game.gen = always(1, .5f);
        p.seconds(.5f);
        jump(p, game);
        p.until(() -> game.gameOver);
    }
}
