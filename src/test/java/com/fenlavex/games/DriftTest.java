/*
 * Plays the drift game, where the car goes along straights and a held touch ropes it to a pillar
 * to swing round a turn. x and y turn the physics body's position back into pixels. The tests hold
 * the rope through the first turn and check the pay for the next straight, then check that a stray
 * tap hooks nothing and a wall ends and restarts the run.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriftTest {

    /** The car's position in pixels. */
    static float x(Drift game) {
        // Dividing by SCL turns physics units back into pixels.
        return game.car.getPosition().x / Drift.SCL;
    }

    static float y(Drift game) {
        return game.car.getPosition().y / Drift.SCL;
    }

    @Test
    public void holdingRopesThePillarRoundTheTurnAndTheStraightAfterPays() {
        Program p = play(63, 312, 245);
        Drift game = (Drift) p.g.app;
        // Three straights of 419 lead to the first turn, its pillar level with their end.
        p.until(() -> y(game) >= 3 * 419 - 2);
        // A raw down with no up keeps the touch held, so the rope stays on.
        p.device.touch(MotionEvent.ACTION_DOWN, 240, 400);
        p.frames(1);
        assertNotNull(game.rope);
        // The rope is let go once the car is past the straights and its body angle is within about
        // 5° of a quarter turn (|cos(angle + π/2)| > 0.996).
        p.until(() -> y(game) > 3 * 419 && Math.abs(MathUtils.cos(game.car.getAngle() + MathUtils.HALF_PI)) > 0.996f);
        p.device.touch(MotionEvent.ACTION_UP, 240, 400);
        int coins = p.g.coins;
        // Driving the straight after the turn pays 3 coins.
        p.seconds(1.2f);
        assertFalse(game.gameOver);
        assertEquals(coins + 3, p.g.coins);
        leave(p, 450, 652);
    }

    @Test
    public void aTapFarFromAPillarHooksNothingAndHittingAWallRestartsTheRun() {
        Program p = play(63, 312, 245);
        Drift game = (Drift) p.g.app;
        // The car is still far from the pillar at the start, so the tap ropes nothing and the car
        // drives on into a wall.
        p.tap(240, 400);
        assertNull(game.rope);
        p.until(() -> game.gameOver);
        assertTrue(y(game) > 3 * 419);
        p.until(() -> !game.gameOver);
        // The restart puts the car back at its start point, about 102.5, 600.
        assertEquals(600, y(game), 10);
        assertEquals(102.5f, x(game), 1);
    }
}
