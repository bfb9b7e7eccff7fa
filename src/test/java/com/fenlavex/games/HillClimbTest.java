/*
 * Tests HillClimb driving: holding the right half of the screen works the gas. Coins and a fuel
 * tank are placed on the car's path, and an empty tank ends the run. Pickups are built at a world
 * point just ahead of the car body's front, taken from the crash fixture. Each wait also stops
 * when the run ends, so the next assertion reports the failure instead of waiting on.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HillClimbTest {

    static Program play() {
        // 478, 65 is the play button position passed to GameSteps.play.
        return GameSteps.play(19, 478, 65);
    }

    @Test
    public void gasDrivesThroughCoinsAndFuelAndAnEmptyTankEndsTheRun() {
        Program p = play();
        HillClimb game = (HillClimb) p.g.app;
        Body car = game.moyCrashFixture.getBody();
        float startX = car.getWorldCenter().x;
        p.device.touch(MotionEvent.ACTION_DOWN, 600, 240); // the right half is the gas
        p.seconds(0.8f);
        // After 0.8 s of gas the car's centre has moved at least 0.5 world units forward, and fuel
        // has started to drop.
        assertTrue(car.getWorldCenter().x > startX + 0.5f);
        assertTrue(game.fuel < 1);

        int coins = p.g.coins;
        // Just beyond the front bumper, on the car's way.
        Vector2 ahead = car.getWorldPoint(new Vector2(2.4f, 0));
        // 2.4 units along the car's own x axis is just past the bumper, whatever the car's tilt.
        HillClimb.HillCoin coin = game.new HillCoin(ahead.x, ahead.y);
        game.coins.add(coin);
        p.until(() -> !coin.active || game.gameOver);
        // Ten more frames let the collection settle before the coin and game-over checks.
        p.frames(10);
        assertFalse(game.gameOver);
        // A hill coin pays two.
        assertEquals(coins + 2, p.g.coins);
        ahead = car.getWorldPoint(new Vector2(2.4f, 0));
        HillClimb.FuelTank tank = game.new FuelTank(ahead.x, ahead.y);
        game.fuelTanks.add(tank);
        p.until(() -> !tank.active || game.gameOver);
        // Picking up a tank refills fuel to 1.
        assertEquals(1, game.fuel, 0.01f);

        // Nearly empties the tank while the gas is still held, so the run ends quickly.
        game.fuel = 0.01f;
        p.until(() -> game.gameOver);
        p.device.touch(MotionEvent.ACTION_UP, 600, 240);
        p.until(() -> !game.gameOver);
        assertEquals(1, game.fuel, 0);
        // After the restart the car is back near x 80 in screen units, which WORLD_SCL converts to
        // world units, within 1.
        assertEquals(80 / HillClimb.WORLD_SCL, car.getWorldCenter().x, 1);
        GameSteps.leave(p, 770, 450);
    }

    @Test
    public void theGarageButtonOpensTheGarage() {
        Program p = play();
        // 690, 450 is where this test expects the garage button.
        p.tap(690, 450);
        assertSame(p.g.appLoader.garage, p.g.app);
    }
}
