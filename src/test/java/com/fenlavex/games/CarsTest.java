/*
 * Plays the lane-dodging car game after a real start, placing traffic and road coins by hand so
 * each event happens at a known moment. The tests check passing and crashing, coin pay, the record
 * and the reset, and lane moves from taps.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Circle;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    static int laneOf(Cars.Traffic t) {
        // Lanes are 100 apart from LANE_X[0], so the car's centre maps to a lane index. A centre
        // at LANE_X[0] + 100 gives lane 1.
        return Math.round((t.bounds.x + t.bounds.width / 2 - Cars.LANE_X[0]) / 100);
    }

    @Test
    public void passingACarScoresRoadCoinsPayAndACrashEndsTheRound() {
        Program p = GameSteps.play(6);
        Cars game = (Cars) p.g.app;
        p.until(() -> game.traffic.size > 0);
        Cars.Traffic first = game.traffic.first();
        first.bounds.y = 400;
        // The player sits in lane 1 after a start. A car in that lane would hit it, so a left tap
        // moves the player aside.
        if (laneOf(first) == 1) p.tap(100, 400); // out of its lane
        p.until(() -> first.passed || game.gameOver);
        assertEquals(1, game.score);

        int coins = p.g.coins;
        game.traffic.clear();
        game.roadCoins.clear();
        // The coin goes in the player's own lane at y 400, so it is picked up as it scrolls down.
        Circle coin = new Circle(Cars.LANE_X[game.lane], 400, 25);
        game.roadCoins.add(coin);
        p.until(() -> !game.roadCoins.contains(coin, true) || game.gameOver);
        assertEquals(coins + 2, p.g.coins);

        // Traffic is an inner class, so it is built from the game instance and then put in the
        // player's lane.
        Cars.Traffic crash = game.new Traffic();
        crash.bounds.x = Cars.LANE_X[game.lane] - crash.bounds.width / 2;
        crash.bounds.y = 300;
        game.traffic.add(crash);
        p.until(() -> game.gameOver);
        assertEquals(game.score, GameSteps.record(p, Cars.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(1, game.lane);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void aTapMovesOneLaneTowardItsSideAndStopsAtTheEdge() {
        Program p = GameSteps.play(6);
        Cars game = (Cars) p.g.app;
        // A tap on the right half moves one lane right. The second tap finds lane 2 is the edge
        // and changes nothing.
        p.tap(400, 300);
        assertEquals(2, game.lane);
        p.tap(400, 300);
        assertEquals(2, game.lane);
        p.frames(10);
        // carX slides to the lane centre over the following frames.
        assertEquals(Cars.LANE_X[2], game.carX, 0);
        p.tap(50, 300);
        p.tap(50, 300);
        p.tap(50, 300);
        assertEquals(0, game.lane);
    }
}
