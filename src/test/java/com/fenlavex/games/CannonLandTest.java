/*
 * Runs the cannon game from a real start in the house. Each shot is a tap, and the test moves the
 * next pole's cannon to where the pet will be, so the result does not depend on aim or the random
 * layout. ahead predicts the flight from the game's velocity and acceleration fields, and place
 * moves a pole together with both of its bounds. The tests check the coin payout, the game-over
 * and restart cycle, and that a pole bounces the pet back only once.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CannonLandTest {

    /** Moves a pole's cannon to x, y with its bounds. */
    static void place(CannonLand.Pole pole, float x, float y) {
        pole.posX = x;
        pole.posY = y;
        pole.bounds.setPosition(x, y);
        // The pole body is centred on x. For a top pole its lower edge starts at y; for other
        // poles it ends at y, HEIGHT below.
        pole.poleBounds.setPosition(x - CannonLand.Pole.WIDTH / 2, pole.top ? y : y - CannonLand.Pole.HEIGHT);
    }

    /** Where the flying pet will be in t seconds, by the game's flight rules. */
    static float[] ahead(CannonLand game, float t) {
        // The fall already built up is subtracted, so y drops by 300·((t0+t)² − t0²). With acc 0
        // and t 0.3, that is 300·0.09 = 27 below the straight line, where the velocity is scaled
        // by 650 per second.
        float t0 = game.acc / 10;
        return new float[]{game.heroBounds.x + game.velX * 650 * t,
                game.heroBounds.y + game.velY * 650 * t - 300 * ((t0 + t) * (t0 + t) - t0 * t0)};
    }

    @Test
    public void aShotLandingInTheNextCannonPaysAndAShotIntoNothingFallsToGameOver() {
        Program p = play(29, 478, 65);
        CannonLand game = (CannonLand) p.g.app;
        CannonLand.Pole next = game.poles.get(1);
        int coins = p.g.coins;

        p.tap(400, 240);
        assertTrue(game.flying);
        // Puts the next cannon where the pet will be 0.3 s into the flight.
        float[] at = ahead(game, .3f);
        place(next, at[0], at[1]);
        p.until(() -> game.heroPole == next);
        assertEquals(coins + 3, p.g.coins);

        // A cannon turned to 270 sends the next shot where no pole is, so the pet falls through to
        // game over.
        next.deg = 270;
        p.tap(400, 240);
        p.until(() -> game.gameOver);
        p.until(() -> !game.gameOver);
        assertSame(game.poles.first(), game.heroPole);
        leave(p, 770, 450);
    }

    @Test
    public void aPoleBouncesThePetBackOnlyOnce() {
        Program p = play(29, 478, 65);
        CannonLand game = (CannonLand) p.g.app;
        CannonLand.Pole next = game.poles.get(1);
        p.tap(400, 240);
        float[] at = ahead(game, .2f);
        // The flight point is offset by 150 from the cannon, up for a top pole and down otherwise,
        // so the pet meets the pole body rather than the cannon.
        place(next, at[0], at[1] + (next.top ? -150 : 150));
        float velX = game.velX;
        p.until(() -> !game.canBounce);
        // The ten extra frames show that a second contact does not flip velX back.
        p.frames(10);
        assertEquals(-velX, game.velX, 0);
        assertNull(game.heroPole);
    }
}
