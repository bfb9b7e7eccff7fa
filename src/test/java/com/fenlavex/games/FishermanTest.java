/*
 * Plays the fishing game, where a tap drops the hook and it reels in whatever it meets. only
 * replaces the water with a single catch of a chosen type, placed under the boat, so the next cast
 * meets it for sure. The tests check pay, the timer, the record, the jellyfish sting, a boot
 * paying nothing and a second tap reeling in early.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FishermanTest {

    /** Leaves only one catch of the given type in the water, under the boat and just below the surface. */
    static void only(Fisherman game, int type) {
        // The water is cleared so nothing else is caught first.
        game.fishes.clear();
        Fisherman.Fish fish = game.new Fish();
        fish.type = type;
        fish.x = game.boatX;
        // y 430 is just under the surface, on the hook's way down.
        fish.y = 430;
        fish.dir = 1;
        game.fishes.add(fish);
    }

    @Test
    public void aHookedFishPaysByDepthAndTheEndOfTheMinuteSavesTheRecord() {
        Program p = play(52, 312, 245);
        Fisherman game = (Fisherman) p.g.app;
        only(game, 3);
        int coins = p.g.coins;
        p.tap(240, 300);
        p.until(() -> game.state == Fisherman.REELING);
        assertNotNull(game.caught);
        p.until(() -> game.state == Fisherman.IDLE);
        // A type 3 catch at this depth scores and pays 5.
        assertEquals(5, game.score);
        assertEquals(coins + 5, p.g.coins);

        // A nearly spent timer ends the round on the next frame.
        game.timeLeft = 0.01f;
        p.frames(1);
        assertTrue(game.gameOver);
        assertEquals(5, record(p, Fisherman.RECORD_KEY));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(Fisherman.ROUND_TIME, game.timeLeft, 0.1f);
        leave(p, 450, 652);
    }

    @Test
    public void aJellyfishStingsABootPaysNothingAndASecondTapReelsInEarly() {
        Program p = play(52, 312, 245);
        Fisherman game = (Fisherman) p.g.app;
        only(game, Fisherman.JELLY);
        float time = game.timeLeft;
        p.tap(240, 300);
        p.until(() -> game.state == Fisherman.IDLE);
        // The sting takes more than STING_TIME off the clock, beyond the time the cast itself
        // used.
        assertTrue(game.timeLeft < time - Fisherman.STING_TIME);

        only(game, Fisherman.BOOT);
        int coins = p.g.coins;
        p.tap(240, 300);
        p.until(() -> game.state == Fisherman.IDLE);
        // The boot is taken out of the water but adds no score or coins.
        assertFalse(game.fishes.contains(game.caught, true));
        assertEquals(0, game.score);
        assertEquals(coins, p.g.coins);

        game.fishes.clear();
        p.tap(240, 300);
        // With empty water the hook keeps dropping until the second tap.
        p.until(() -> game.state == Fisherman.DROPPING);
        p.frames(10);
        p.tap(240, 300);
        assertEquals(Fisherman.REELING, game.state);
        // The early reel begins more than 100 above BOTTOM_Y.
        assertTrue(game.hookY > Fisherman.BOTTOM_Y + 100);
    }
}
