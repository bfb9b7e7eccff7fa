/*
 * Plays the Avoid road game and places rocks and coins by hand, then checks the score, the coins,
 * the saved record and the reset after a crash. thing puts an item straight into the game's list,
 * so the tests do not depend on random spawns. spawnT is pushed to 99 first so that no other item
 * shows up during a test.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.f;
import static com.fenlavex.games.GameSteps.hold;
import static com.fenlavex.games.GameSteps.i;
import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static com.fenlavex.games.GameSteps.set;
import static org.junit.Assert.assertEquals;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvoidTest {

    /** A rock (type 0..2) or a coin (type -1) on the road at x, y. */
    static Avoid.Thing thing(Avoid game, int type, float x, float y) {
        Avoid.Thing t = game.new Thing(type);
        t.bounds.setPosition(x, y);
        game.things.add(t);
        return t;
    }

    @Test
    public void aPassedRockScoresTheSteeredCarPicksACoinAndARockHitEndsTheRunWithItsRecord() {
        Program p = play(24, 312, 245);
        Avoid game = (Avoid) p.g.app;
        set(game, "spawnT", 99f);
        thing(game, 0, 60, 300);
        thing(game, -1, 400, 330);
        int coins = p.g.coins;

        // Holding at x 400 steers the car there and picks up the coin at x 400. The rock at x 60
        // goes by untouched and scores once it leaves the road.
        hold(p, 400, 100, .5f);
        assertEquals(400, f(game, "carX"), 1);
        assertEquals(coins + 1, p.g.coins);
        p.until(() -> game.things.isEmpty());
        assertEquals(1, i(game, "score"));

        thing(game, 1, 400, 300);
        p.until(() -> game.gameOver);
        assertEquals(1, record(p, "avoidRecord"));
        p.until(() -> !game.gameOver);
        assertEquals(0, i(game, "score"));
        // The restart puts the car back at the middle of the road.
        assertEquals(Avoid.WIDTH / 2, f(game, "carX"), 0);
        leave(p, 450, 652);
    }

    @Test
    public void onlyRocksThatGetByScoreAndTheCarStaysOnTheRoad() {
        Program p = play(24, 312, 245);
        Avoid game = (Avoid) p.g.app;
        set(game, "spawnT", 99f);
        thing(game, -1, 60, 100);
        // The hold is near the right screen edge, far past where the car is allowed to go.
        hold(p, 479, 400, .6f);
        // The car stops 40 short of WIDTH and stays on the road.
        assertEquals(Avoid.WIDTH - 40, f(game, "carX"), 0);
        p.until(() -> game.things.isEmpty());
        // A coin leaving the road adds nothing to the score, since only rocks that get by count.
        assertEquals(0, i(game, "score"));
    }
}
