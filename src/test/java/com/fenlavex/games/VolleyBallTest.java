/*
 * Plays VolleyBall with touches on the on-screen buttons along y 50. press and release each send
 * one touch and then run a frame, so the game reads it. The tests place the ball and the opponent
 * directly to force a serve the opponent misses, a return, a drop on the player's side, and a stop
 * at the net. The last test opens the game by hand to hold the finger that tapped play.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolleyBallTest {
    /**
     * These are the x positions of the right and up buttons and the y they share.
     */
    static final float RIGHT_X = 205, UP_X = 740, BUTTON_Y = 50;

    static void press(Program p, float x) {
        p.device.touch(MotionEvent.ACTION_DOWN, x, BUTTON_Y);
        p.frames(1);
    }

    static void release(Program p, float x) {
        p.device.touch(MotionEvent.ACTION_UP, x, BUTTON_Y);
        p.frames(1);
    }

    @Test
    public void aServeTheOpponentMissesPaysAWalkUnderTheBallReturnsItAndADropOnOurSideEndsTheGame() {
        Program p = play(32, 478, 65);
        VolleyBall game = (VolleyBall) p.g.app;
        int coins = p.g.coins;
        // A low serve (its speed is the game's pick) hits the net and drops on our side, which ends
        // the round; the next round serves again. The opponent is kept out of every serve's reach.
        p.until(() -> {
            // Moving the opponent inside the condition puts it back at 780 each time the condition
            // is checked, out of reach of every serve.
            game.enemyBounds.x = 780;
            return p.g.coins == coins + 10;
        });

        // The ball hangs still on the player's side; walking right under it sends it back with a
        // positive x velocity.
        game.ballBounds.setPosition(330, 450);
        game.ballVel.set(0, 0);
        press(p, RIGHT_X);
        p.until(() -> game.ballVel.x > 0);
        release(p, RIGHT_X);
        // The player has walked on past x 280.
        assertTrue(game.heroBounds.x > 280);

        game.ballBounds.setPosition(40, 200);
        // Falling at 300 near the player's edge, the ball drops on the player's side and ends the
        // round.
        game.ballVel.set(0, -300);
        p.until(() -> game.gameOver);
        p.until(() -> !game.gameOver);
        // The new round puts the player back at x 200.
        assertEquals(200, game.heroBounds.x, 0);
        leave(p, 770, 450);
    }

    @Test
    public void thePlayerStopsAtTheNetAndJumpsOnlyFromTheGround() {
        Program p = play(32, 478, 65);
        VolleyBall game = (VolleyBall) p.g.app;
        // The ball is moved far off and held still so it plays no part in this test.
        game.ballBounds.setPosition(600, 1000);
        game.ballVel.set(0, 0);
        press(p, RIGHT_X);
        p.seconds(.8f);
        release(p, RIGHT_X);
        // Eight tenths of a second of walking right reaches the net, and the player stops 30 short
        // of mid-court.
        assertEquals(VolleyBall.WIDTH / 2f - 30, game.heroBounds.x, 0);

        press(p, UP_X);
        release(p, UP_X);
        assertFalse(game.onGround);
        float v = game.velocityY;
        // A second jump while in the air adds nothing: after a frame of gravity, velocityY is
        // lower than before.
        press(p, UP_X);
        release(p, UP_X);
        assertTrue(game.velocityY < v);
        p.until(() -> game.onGround);
    }

    @Test
    public void thePetStandsStillWhileTheFingerThatTappedPlayIsDown() {
        // Starting this way rather than through play lets the finger that taps play stay down.
        Program p = Program.startInHouse();
        p.openAppList();
        VolleyBall game = (VolleyBall) p.openGame(32);
        // The finger goes down on play at (478, 65) and stays down.
        p.device.touch(MotionEvent.ACTION_DOWN, 478, 65);
        p.frames(30);
        assertFalse(game.instructions);
        // For 30 frames the still-pressed finger neither moves nor lifts the pet, and the
        // instructions are gone.
        assertEquals(200, game.heroBounds.x, 0);
        assertTrue(game.onGround);
    }
}
