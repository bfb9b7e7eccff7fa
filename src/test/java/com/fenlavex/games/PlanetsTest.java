package com.fenlavex.games;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanetsTest {

    /** Degrees from the bottom of the orbit, where a shot joins, that the nearest orbiting planet
     * will be when a shot fired now arrives (about a quarter of a second later). */
    static float gapAtArrival(Planets game) {
        float min = 360;
        for (Planets.Planet planet : game.planets) {
            if (!planet.inOrbit) continue;
            float deg = planet.deg + game.orbitSpd * 0.25f;
            float d = Math.abs(((deg - 270) % 360 + 540) % 360 - 180);
            min = Math.min(min, d);
        }
        return min;
    }

    /** Fires the next planet, once it has risen on screen, at the first moment the gap suits. */
    static void fire(Program p, Planets game, boolean intoAPlanet) {
        p.until(() -> {
            for (Planets.Planet planet : game.planets)
                if (!planet.inOrbit && !planet.launched && planet.pos.y > 0)
                    return intoAPlanet ? gapAtArrival(game) < 3 : gapAtArrival(game) > 40;
            return false;
        });
        p.tap(240, 400);
    }

    @Test
    public void aShotIntoAGapScoresAndAShotIntoAPlanetEndsTheGame() {
        Program p = GameSteps.play(7);
        Planets game = (Planets) p.g.app;
        int coins = p.g.coins;
        fire(p, game, false);
        p.until(() -> game.score == 1 || game.gameOver);
        assertEquals(1, game.score);
        assertEquals(coins + 1, p.g.coins);
        assertEquals(4, game.planetsInOrbit);

        fire(p, game, true);
        p.until(() -> game.gameOver);
        assertEquals(1, GameSteps.record(p, "planetRecord"));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(3, game.planetsInOrbit);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void theLastPlanetIntoOrbitClearsTheLevelAndTheNextHasMorePlanets() {
        Program p = GameSteps.play(7);
        Planets game = (Planets) p.g.app;
        // Leave one planet to fire.
        for (int i = game.planets.size - 1; i >= 0; i--)
            if (!game.planets.get(i).inOrbit && game.planets.get(i).index > 0) game.planets.removeIndex(i);
        game.planetsToFire = 1;
        fire(p, game, false);
        p.until(() -> game.level == 1);
        assertFalse(game.gameOver);
        assertEquals(1, game.score);
        assertEquals(6, game.planetsToFire);
        assertEquals(4, game.planetsInOrbit);
    }
}
