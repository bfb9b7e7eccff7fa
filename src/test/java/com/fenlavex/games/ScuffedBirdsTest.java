package com.fenlavex.games;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Body;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScuffedBirdsTest {
    /** The pet's ball: radius 15 px at density 0.3, in world units of 30 px. */
    static final float BALL_MASS = 0.3f * MathUtils.PI * 0.5f * 0.5f;

    static Program play() {
        return GameSteps.play(22, 478, 65);
    }

    /** Pulls the ball back from its area and lets go, so that it flies at (vx, vy) world units a second. */
    static void shoot(Program p, float vx, float vy) {
        p.device.touch(MotionEvent.ACTION_DOWN, 150, 100);
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_MOVE, 150 - vx * BALL_MASS * 15, 100 - vy * BALL_MASS * 15);
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_UP, 150 - vx * BALL_MASS * 15, 100 - vy * BALL_MASS * 15);
        p.frames(1);
    }

    /** Whether a ball fired now at (vx, vy) passes the spinning crosses at x = 10, which sink 1 a second. */
    static boolean clearOfCrosses(ScuffedBirds game, float vx, float vy) {
        for (float x = 8.2f; x <= 11.9f; x += 0.9f) {
            float t = (x - 5) / vx + 0.05f, ballY = 100 / 30f + vy * t - 5 * t * t;
            for (Body cross : game.gap) {
                float y = cross.getPosition().y - t;
                if (y < -40 / 30f) y += 560 / 30f;
                if (Math.abs(y - ballY) < 1.9f) return false;
            }
        }
        return true;
    }

    @Test
    public void aShotIntoAFortKnocksPartsOffThatPayAndTheRestartBuildsNewForts() {
        Program p = play();
        ScuffedBirds game = (ScuffedBirds) p.g.app;
        int knocked = 0, paid = 0;
        for (int shot = 0; shot < 12 && knocked == 0; shot++) {
            int coins = p.g.coins;
            // Aim fast at the middle of the nearer fort.
            ScuffedBirds.Part base = null;
            for (ScuffedBirds.Part part : game.parts)
                if (part.type == ScuffedBirds.GROUND && (base == null || part.body.getPosition().x < base.body.getPosition().x)) base = part;
            float fortX = base.body.getPosition().x, top = 0;
            for (ScuffedBirds.Part part : game.parts)
                if (Math.abs(part.body.getPosition().x - fortX) < 1.5f) top = Math.max(top, part.body.getPosition().y);
            float t = (fortX - 0.9f - 5) / 35, vy = ((top + base.body.getPosition().y) / 2 - 100 / 30f) / t + 5 * t;
            // Waits at most one turn of the crosses (560 px at 1 unit a second). Some layouts never
            // leave room; a shot into a cross then knocks nothing, and the restart brings new ones.
            for (int f = 0; f < 19 * 60 && !clearOfCrosses(game, 35, vy); f++) p.frames(1);
            shoot(p, 35, vy);
            assertTrue(game.petLaunched);
            p.seconds(3);
            for (ScuffedBirds.Part part : game.parts)
                if (!part.valuable) knocked++;
            paid = p.g.coins - coins;
            if (knocked == 0) p.tap(150, 100); // the restart button, faded in by now
        }
        assertTrue(knocked > 0);
        assertEquals(knocked, paid); // a coin a part that falls out, once

        Object oldPart = game.parts.first();
        p.tap(150, 100);
        assertFalse(game.petLaunched);
        assertNotSame(oldPart, game.parts.first());
        GameSteps.leave(p, 770, 358);
    }

    @Test
    public void aPullMustStartOnTheBallAndRestartWaitsForItsButton() {
        Program p = play();
        ScuffedBirds game = (ScuffedBirds) p.g.app;
        p.device.touch(MotionEvent.ACTION_DOWN, 400, 300);
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_MOVE, 300, 200);
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_UP, 300, 200);
        p.frames(10);
        assertFalse(game.petLaunched);

        shoot(p, 10, 10);
        assertTrue(game.petLaunched);
        p.tap(150, 100);
        assertTrue(game.petLaunched);
    }
}
