/*
 * Tests the hill climb's garage, opened through the game's garage button. An engine upgrade costs
 * 200 coins and is saved. A car costs 2000 coins once, and an owned car is chosen again for free.
 * The car arrows wrap around both ends of the list. An upgrade already at level 8 takes no coins.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarageTest {

    /** Hill climb's garage button opens the garage once the instructions are put away. */
    static Garage open(Program p) {
        p.openGame(19);
        p.seconds(1);
        p.tap(478, 65);
        p.tap(690, 450);
        return (Garage) p.g.app;
    }

    @Test
    public void anUpgradeBoughtIsKeptForTheHillClimb() {
        Program p = RoomPlay.appList();
        Garage garage = open(p);
        // The tap at 659, 330 buys one engine level.
        p.tap(659, 330);
        assertEquals(1, garage.levelEngine);
        assertEquals(500 - 200, p.g.coins);
        // Leaving the garage hands back to the hill climb, not the app list.
        p.tap(770, 450);
        assertSame(p.g.appLoader.hillClimb, p.g.app);

        RoomPlay.pause(p);
        assertEquals(1, new Garage(p.g).levelEngine);
    }

    @Test
    public void carsCostTheirPriceOnceAndUpgradesStopAtTheTop() {
        Program p = RoomPlay.appList();
        Garage garage = open(p);
        p.tap(555, 50);
        assertEquals(1, garage.previewCar);
        // 1999 coins is one short of the 2000 price, so the purchase is refused.
        p.g.coins = 1999;
        p.tap(400, 50);
        assertEquals(0, garage.car);
        p.g.coins = 2000;
        p.tap(400, 50);
        assertEquals(1, garage.car);
        assertEquals(0, p.g.coins);
        // From car 1 the left arrow goes to 0, then wraps to the last car, CARS_MADE - 1.
        p.tap(245, 50);
        p.tap(245, 50);
        assertEquals(Garage.CARS_MADE - 1, garage.previewCar);
        // Two taps of the right arrow wrap back through 0 to car 1, which is already owned.
        p.tap(555, 50);
        p.tap(555, 50);
        p.tap(400, 50); // owned: chosen for free
        assertEquals(1, garage.car);
        assertTrue(garage.carUnlocked[1]);
        assertFalse(garage.carUnlocked[2]);

        // At wheel level 8 the upgrade tap changes neither the level nor the coins.
        garage.levelWheels = 8;
        p.g.coins = 100000;
        p.tap(700, 132);
        assertEquals(8, garage.levelWheels);
        assertEquals(100000, p.g.coins);
    }
}
