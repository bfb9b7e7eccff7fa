package com.fenlavex.games;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SliceFruitTest {

    /** Moves the finger to where the fruit will be after the next frame. */
    static void swipeTo(Program p, SliceFruit.Fruit f, int action) {
        float dt = 1 / 60f;
        p.device.touch(action, f.pos.x + f.vel.x * dt, f.pos.y + (f.vel.y - SliceFruit.GRAVITY * 60 * dt) * dt);
        p.frames(1);
    }

    /** Whether a touch where the fruit is a frame on (at most 13 away) misses the exit button. */
    static boolean offExit(SliceFruit game, SliceFruit.Fruit f) {
        return f.pos.dst(game.exitCirc.x, game.exitCirc.y) > game.exitCirc.radius + 25;
    }

    /**
     * Waits for two fruits on screen, far enough apart, and the first from the finger and the exit, for
     * fast cuts; every fruit is then made no rock, since another may lie where the finger cuts.
     */
    static SliceFruit.Fruit[] twoFruits(Program p, SliceFruit game) {
        p.until(() -> game.fruits.size >= 2 && game.fruits.get(0).pos.y > 150 && game.fruits.get(1).pos.y > 150
                && game.fruits.get(0).pos.dst(game.fruits.get(1).pos) > 60 && game.fruits.get(0).pos.dst(game.x, game.y) > 40
                && offExit(game, game.fruits.get(0)));
        SliceFruit.Fruit[] two = {game.fruits.get(0), game.fruits.get(1)};
        for (SliceFruit.Fruit f : game.fruits) f.rock = false;
        return two;
    }

    /** A fruit well on screen with no other near it, and far enough from the finger and the exit for a fast cut. */
    static SliceFruit.Fruit lone(SliceFruit game) {
        for (SliceFruit.Fruit f : game.fruits) {
            boolean alone = f.pos.y > 150 && f.pos.dst(game.x, game.y) > 40 && offExit(game, f);
            for (int i = 0; i < game.fruits.size; i++)
                alone &= game.fruits.get(i) == f || game.fruits.get(i).pos.dst(f.pos) > 110;
            if (alone) return f;
        }
        return null;
    }

    @Test
    public void slicingAFruitPaysAndSlicingARockSavesTheRecordAndStartsAgain() {
        Program p = GameSteps.play(8);
        SliceFruit game = (SliceFruit) p.g.app;
        p.until(() -> lone(game) != null);
        SliceFruit.Fruit fruit = lone(game);
        fruit.rock = false;
        int coins = p.g.coins;
        swipeTo(p, fruit, MotionEvent.ACTION_DOWN);
        p.device.touch(MotionEvent.ACTION_UP, 0, 0);
        p.frames(1);
        assertFalse(fruit.active);
        assertEquals(1, game.score);
        assertEquals(coins + 1, p.g.coins);

        p.until(() -> lone(game) != null);
        SliceFruit.Fruit rock = lone(game);
        rock.rock = true;
        swipeTo(p, rock, MotionEvent.ACTION_DOWN);
        p.device.touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals(0, game.score);
        assertEquals(0, game.fruits.size);
        assertTrue(game.displayCountDown);
        assertEquals(1, GameSteps.record(p, "fruitRecord"));
        GameSteps.leave(p, 450, 652);
    }

    @Test
    public void twoFruitsInOneFastSwipeScoreAComboBonusThatPaysNoCoins() {
        Program p = GameSteps.play(8);
        SliceFruit game = (SliceFruit) p.g.app;
        SliceFruit.Fruit[] two = twoFruits(p, game);
        int coins = p.g.coins;
        swipeTo(p, two[0], MotionEvent.ACTION_DOWN);
        swipeTo(p, two[1], MotionEvent.ACTION_MOVE);
        assertFalse(two[0].active || two[1].active);
        int cut = game.score;
        // The finger stops: the swipe, and its combo, ends.
        p.device.touch(MotionEvent.ACTION_MOVE, game.x + 1, game.y);
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_UP, game.x, game.y);
        p.frames(1);
        assertEquals(cut + cut, game.score);
        assertEquals(coins + cut, p.g.coins);
    }
}
