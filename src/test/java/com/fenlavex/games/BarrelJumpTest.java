/*
 * Plays the BarrelJump tower with on-screen buttons on the row y 50. calmTower turns off every
 * floor hazard, so only what a test adds can hurt the hero, and press and release hold and lift a
 * touch on a button. The tests walk right for coins, climb the ladder to floor 1, and let a placed
 * barrel end the run, which resets to floor 0 at x 50. They also cover the hammer and chest
 * power-ups, and check that the touch that pressed the play button does not also walk the hero.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarrelJumpTest {
    /**
     * RIGHT_X is the walk-right button and UP_X the climb button, both on the row y 50.
     */
    static final float RIGHT_X = 205, UP_X = 740, BUTTON_Y = 50;

    /** A tower with no rolling barrels, fire, parrots or bridges, and plain coins on every floor. */
    static BarrelJump calmTower(Program p) {
        BarrelJump game = (BarrelJump) p.g.app;
        for (BarrelJump.Floor floor : game.floors) {
            // A spawn cooldown of 99 keeps each floor from rolling its own barrels during the
            // test.
            floor.spawnBarrelCD = 99;
            floor.fireFloor = false;
            floor.parrot = null;
            floor.bridge = false;
            // Plain coins pay one each, so a test can count them or turn single coins into the
            // hammer or the chest.
            for (BarrelJump.BarrelCoin coin : floor.coins) coin.hammer = coin.chest = false;
        }
        return game;
    }

    static void press(Program p, float x) {
        p.device.touch(MotionEvent.ACTION_DOWN, x, BUTTON_Y);
    }

    static void release(Program p, float x) {
        p.device.touch(MotionEvent.ACTION_UP, x, BUTTON_Y);
        // One frame after lifting lets the game see the button go up before the next press.
        p.frames(1);
    }

    @Test
    public void walkingPicksUpCoinsClimbingReachesTheNextFloorAndABarrelEndsTheRun() {
        Program p = play(31, 478, 65);
        BarrelJump game = calmTower(p);
        BarrelJump.Floor first = game.currentFloor;
        int coins = p.g.coins;

        press(p, RIGHT_X);
        p.until(() -> game.heroPos.x > 160);
        // Walking past x 160 picks up the first two plain coins.
        assertEquals(coins + 2, p.g.coins);
        // The hero keeps walking until he reaches the ladder, where the up button takes over.
        p.until(() -> game.onLadder);
        release(p, RIGHT_X);
        press(p, UP_X);
        p.until(() -> game.currentFloor != first);
        release(p, UP_X);
        assertEquals(1, game.currentFloorIndex);

        // The barrel is placed 28 left of the hero and 150 above him, so it reaches him.
        game.currentFloor.barrels.add(game.new Barrel(game.heroPos.x - 28, game.heroPos.y + 150));
        p.until(() -> game.gameOver);
        p.until(() -> !game.gameOver);
        assertEquals(0, game.currentFloorIndex);
        // The restart puts the hero back at x 50 on floor 0.
        assertEquals(50, game.heroPos.x, 0);
        leave(p, 770, 450);
    }

    @Test
    public void theHammerSmashesBarrelsForACoinAndAChestPaysTen() {
        Program p = play(31, 478, 65);
        BarrelJump game = calmTower(p);
        game.currentFloor.coins.get(0).hammer = true;
        game.currentFloor.coins.get(1).chest = true;
        int coins = p.g.coins;
        press(p, RIGHT_X);
        p.until(() -> game.heroPos.x > 240);
        release(p, RIGHT_X);
        // Walking over coin 0 started the hammer timer, which is still above 9.
        assertTrue(game.hammerPowerT > 9);
        // Only the chest paid: ten coins and nothing for the hammer coin.
        assertEquals(coins + 10, p.g.coins);

        // This barrel rolls on the current floor, placed 80 ahead of the hero, so the hammer meets
        // it.
        BarrelJump.Barrel barrel = game.new Barrel(true, game.currentFloor.posY);
        barrel.bounds.x = game.heroPos.x + 80;
        game.currentFloor.barrels.add(barrel);
        p.until(() -> barrel.exploded);
        p.frames(2);
        // The smashed barrel pays one coin on top of the chest's ten.
        assertEquals(coins + 11, p.g.coins);
        assertFalse(game.gameOver);
        // The hero is still on the first floor and the run goes on.
        assertSame(game.floors.first(), game.currentFloor);
    }

    @Test
    public void aFingerStillOnThePlayButtonDoesNotWalkTheHero() {
        Program p = Program.startInHouse();
        p.openAppList();
        p.openGame(31);
        BarrelJump game = calmTower(p);
        // The touch that pressed the play button at 478, 65 is kept down.
        p.device.touch(MotionEvent.ACTION_DOWN, 478, 65);
        p.seconds(0.5f);
        assertFalse(game.instructions);
        // instructions is off, so the game is running, yet the hero has not left x 50.
        assertEquals(50, game.heroPos.x, 0);
    }
}
