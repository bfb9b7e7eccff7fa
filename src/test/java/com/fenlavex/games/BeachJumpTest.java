/*
 * Tests BeachJump, where the pet rides a ball and a tap launches it the way it faces. face sets
 * moyRotation so that the facing equals the given degrees. toward takes the atan2 angle from one
 * ball to another, so a tap aims the pet straight at the target. The tests check landing, the view
 * scrolling the new ball down to the old one's height, flying off screen ending the round, coin
 * pickup, and that no jump starts during the scroll.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeachJumpTest {

    /** Turns the pet on its ball to face the given direction, as the ball's spin would. */
    static void face(BeachJump game, float deg) {
        // The rotation is kept 90 degrees below the facing, so facing 90, straight up, stores 0
        // and facing 0 stores -90.
        game.moyRotation = deg - 90;
    }

    static float toward(BeachJump.Ball from, BeachJump.Ball to) {
        // For example, a target 100 right and 100 above gives atan2(100, 100), which is 45
        // degrees.
        return MathUtils.atan2(to.bounds.y - from.bounds.y, to.bounds.x - from.bounds.x) * MathUtils.radiansToDegrees;
    }

    @Test
    public void aJumpLandsOnTheNextBallWhichScrollsDownAndFlyingOffScreenEndsTheRound() {
        Program p = GameSteps.play(11);
        BeachJump game = (BeachJump) p.g.app;
        BeachJump.Ball first = game.moyBall, second = game.balls.get(1);
        float y = first.bounds.y;
        face(game, toward(first, second));
        p.tap(240, 400);
        p.until(() -> !game.moyFlying);
        assertSame(second, game.moyBall);
        // yToMoveDown is the scroll still to run; at zero or below, the scroll has finished.
        p.until(() -> game.yToMoveDown <= 0);
        // After the scroll the new ball sits where the old one was, within 12.
        assertEquals(y, second.bounds.y, 12); // within a frame of the scroll
        assertEquals(3, game.balls.size);

        // Facing 0 sends the pet sideways, away from any ball, so it flies off screen.
        face(game, 0);
        p.tap(240, 400);
        p.until(() -> game.gameOver);
        p.until(() -> !game.gameOver);
        assertSame(game.balls.first(), game.moyBall);
        assertFalse(game.moyFlying);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void ridingABallPicksUpItsCoinsAndNoJumpStartsWhileTheViewScrolls() {
        Program p = GameSteps.play(11);
        BeachJump game = (BeachJump) p.g.app;
        BeachJump.Ball second = game.balls.get(1);
        assertEquals(7, second.coins.size); // every second ball carries seven coins
        int coins = p.g.coins;
        face(game, toward(game.moyBall, second));
        p.tap(240, 400);
        p.until(() -> !game.moyFlying);
        p.tap(240, 400);
        // This tap came while the view was still scrolling, so it started no jump.
        assertFalse(game.moyFlying);
        p.until(() -> second.coins.size < 7 && game.yToMoveDown <= 0);
        // Each coin gone from the ball paid one, so the gain equals 7 minus the coins left.
        assertEquals(coins + 7 - second.coins.size, p.g.coins);
    }
}
