package com.fenlavex.games;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainCirclesTest {

    static TrainCircles.Item next(TrainCircles game) {
        TrainCircles.Item next = null;
        for (TrainCircles.Item item : game.items)
            if (next == null || item.angle < next.angle) next = item;
        return next;
    }

    @Test
    public void switchingTracksDodgesBarriersTakesCoinsAndABarrierOnTheTrackEndsTheGame() {
        Program p = GameSteps.play(16);
        TrainCircles game = (TrainCircles) p.g.app;
        int ring = 1, dodged = 0, caught = 0, coins = p.g.coins;
        TrainCircles.Item ahead = null;
        // Each item is met on the track it lies on or on the other one: the train takes the coins
        // and dodges three barriers, then switches into the next one.
        while (!game.gameOver) {
            TrainCircles.Item item = next(game);
            if (ahead != null && item != ahead) {
                if (ahead.coin) caught++;
                else dodged++;
            }
            ahead = item;
            boolean want = item.coin || dodged == 3;
            if (want != (item.ring == ring)) {
                p.device.tap(240, 600);
                ring = 1 - ring;
            }
            p.frames(1);
        }
        assertEquals(3, dodged);
        assertEquals(coins + caught, p.g.coins);
        assertEquals(dodged, GameSteps.record(p, "trainCirclesRecord"));
        p.until(() -> !game.gameOver);
        p.frames(1);
        assertEquals(120, game.items.first().angle, 0); // a new round lays its track from the start
        GameSteps.leave(p, 450, 652);
    }
}
