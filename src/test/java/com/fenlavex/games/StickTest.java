package com.fenlavex.games;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickTest {

    /** Holds the screen until the stick is tall enough for its tip to reach x, then lets go. */
    static void growTo(Program p, Stick game, float x) {
        float height = x - Stick.STICK_X - 19;
        p.device.touch(MotionEvent.ACTION_DOWN, 240, 400);
        p.frames(1);
        p.until(() -> game.stickHeight + 380 / 60f >= height);
        p.device.touch(MotionEvent.ACTION_UP, 240, 400);
        p.frames(1);
    }

    @Test
    public void aStickOntoTheNextPillarPaysAndAShortOneDropsThePetAndEndsTheRound() {
        Program p = GameSteps.play(10);
        Stick game = (Stick) p.g.app;
        int coins = p.g.coins;
        Stick.Platform next = game.secondPlatform;
        float width = next.pixelWidth;
        growTo(p, game, (next.startX + next.endX) / 2);
        p.until(() -> game.score == 1 || game.gameOver);
        assertEquals(coins + 5, p.g.coins);
        p.until(() -> !game.walking && !game.reposition);
        assertEquals(Stick.MOY_START_X, game.moyX, 0);
        assertEquals(width, game.firstPlatform.pixelWidth, 0); // the pillar reached is the one stood on

        p.tap(240, 400); // a tap grows a stick far too short
        p.until(() -> game.gameOver);
        assertTrue(game.tooShort);
        assertEquals(1, GameSteps.record(p, "stickRecord"));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void aStickPastThePillarPaysNothingAndThePetFallsOffItsEnd() {
        Program p = GameSteps.play(10);
        Stick game = (Stick) p.g.app;
        int coins = p.g.coins;
        game.secondPlatform.setPosition(200, false); // near enough for a stick to reach past it
        growTo(p, game, game.secondPlatform.endX + 30);
        p.until(() -> game.walking);
        assertTrue(game.tooLong);
        p.until(() -> game.falling);
        assertTrue(game.moyX > game.secondPlatform.endX);
        p.until(() -> game.gameOver);
        assertEquals(0, game.score);
        assertEquals(coins, p.g.coins);
    }
}
