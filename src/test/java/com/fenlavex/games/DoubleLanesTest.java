/*
 * Plays the two-car lane game, where each half of the screen steers one car. Road objects are
 * added by hand at a car's height so a coin or an obstacle meets it on the next frames. The tests
 * check coin pay, a crash and its record, the reset, and dodging by a lane switch.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleLanesTest {

    @Test
    public void aCoinScoresOnceAndAnObstacleEndsTheRoundWithTheRecordSaved() {
        Program p = play(48, 312, 245);
        DoubleLanes game = (DoubleLanes) p.g.app;
        int coins = p.g.coins;
        // A coin (the true flag) in lane 0 at car 0's height is collected within a few frames.
        game.roadObjects.add(game.new RoadObject(0, game.carBounds[0].y, true));
        p.frames(10);
        assertEquals(1, game.score);
        assertEquals(coins + 5, p.g.coins);

        // A tap on the right half steers the right car from lane 2 into lane 3.
        p.tap(400, 400);
        assertEquals(3, game.carLane[1]);
        p.frames(10);
        // An obstacle (false) in lane 3 at the right car's height crashes it in one frame.
        game.roadObjects.add(game.new RoadObject(3, game.carBounds[1].y, false));
        p.frames(1);
        assertTrue(game.gameOver);
        assertEquals(1, record(p, DoubleLanes.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        // A restart returns the right car to lane 2 and empties the road.
        assertEquals(2, game.carLane[1]);
        assertEquals(0, game.roadObjects.size);
        leave(p, 450, 770);
    }

    @Test
    public void switchingLanesDodgesAnObstacle() {
        Program p = play(48, 312, 245);
        DoubleLanes game = (DoubleLanes) p.g.app;
        p.seconds(1);
        // An obstacle 250 ahead in the left car's lane. A left-half tap moves that car into lane 1
        // before the obstacle arrives.
        game.roadObjects.add(game.new RoadObject(0, game.carBounds[0].y + 250, false));
        p.tap(100, 400);
        assertEquals(1, game.carLane[0]);
        p.seconds(1.5f);
        assertFalse(game.gameOver);
        assertEquals(game.getLaneCenter(1), game.carBounds[0].x + game.carBounds[0].width / 2, 0.01f);
    }
}
