/*
 * Plays Cartoon by holding to fly up and letting go to fall. Coin, Fly and Diamond objects are
 * added straight into game.objects, placed by the car so that one frame brings them into contact.
 * The tests check the pay, the crash and restart sequence, and the diamond timer.
 */
package com.fenlavex.games.cartoon;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartoonTest {

    @Test
    public void holdingFliesUpToTheTopLettingGoFallsToTheGroundAndACoinPays() {
        Program p = play(51, 478, 65);
        Cartoon game = (Cartoon) p.g.app;
        holdFrames(p, 400, 240, 60);
        // Sixty frames of holding bring the car up to TOP_COLLISION.
        assertEquals(Cartoon.TOP_COLLISION, game.carY, 1);
        p.until(() -> game.carY == Cartoon.GROUND_COLLISION);

        int coins = p.g.coins;
        // A coin at x 130, just above the car, is touched in the next frame.
        game.objects.add(new Coin(game, 130, game.carY + 10));
        p.frames(1);
        assertEquals(coins + 5, p.g.coins);
        leave(p, 770, 450);
    }

    @Test
    public void anEnemyCrashesTheCarAndTheRunRestartsOnceThePetHasFlownOff() {
        Program p = play(51, 478, 65);
        Cartoon game = (Cartoon) p.g.app;
        Fly fly = new Fly(game);
        // A fly at x 140, 20 above the car, crashes the car in the next frame.
        fly.pos.x = 140;
        fly.startY = game.carY + 20;
        game.objects.add(fly);
        p.frames(1);
        assertTrue(game.crashed);
        // A crash does not end the game at once; the game ends only after the pet has flown off.
        assertFalse(game.gameOver);
        p.until(() -> game.gameOver);
        // At the end of the game, the car's height plus its crash offset sits on GROUND_COLLISION.
        assertEquals(Cartoon.GROUND_COLLISION, game.carY + game.crashCarY, 0.01f);
        p.until(() -> !game.crashed);
        assertFalse(game.gameOver);
        // The run restarts with the car at START_Y and no objects.
        assertEquals(Cartoon.START_Y, game.carY, 1);
        assertTrue(game.objects.isEmpty());
    }

    @Test
    public void aDiamondComesWhenItsTimerRunsOutAndPaysTwenty() {
        Program p = play(51, 478, 65);
        Cartoon game = (Cartoon) p.g.app;
        // A timer this short runs out in the next frame, which spawns a diamond.
        game.spawnDiamondT = 0.01f;
        p.frames(1);
        Diamond diamond = null;
        for (Object o : game.objects) if (o instanceof Diamond) diamond = (Diamond) o;
        assertNotNull(diamond);
        // The timer is then reset to a value from 30 to 80.
        assertTrue(game.spawnDiamondT >= 30 && game.spawnDiamondT <= 80);

        int coins = p.g.coins;
        diamond.pos.x = 130;
        diamond.startY = game.carY + 10;
        diamond.deg = -160 / 60f; // level with startY on the next frame
        p.frames(1);
        assertEquals(coins + 20, p.g.coins);
    }
}
