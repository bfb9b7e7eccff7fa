/*
 * Drives the restaurant room through the Program harness: customers are waited on until seated,
 * dishes are cooked and served by tapping their station, and the shop's stove themes are bought at
 * the required player level. Coin totals, dish readiness and customer state are checked, and a
 * restart confirms that a bought theme is saved.
 */
package com.fenlavex.rooms.restaurant;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Circle;
import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestaurantTest {

    /**
     * Maps the dish to its station's category and returns that category's circle, whose centre is
     * used as the tap point.
     */
    static Circle station(Restaurant room, int dish) {
        return room.shop.categoryBounds[Restaurant.STATION[dish].ordinal()];
    }

    /** Taps the dish's station, lets it cook and taps it again. */
    static void cookAndServe(Program p, Restaurant room, int dish) {
        Circle c = station(room, dish);
        p.tap(c.x, c.y);
        // The second tap is made only once dishReady is set, so it serves the dish that has
        // finished cooking.
        p.until(() -> room.dishReady[dish]);
        p.tap(c.x, c.y);
    }

    static Restaurant.Customer seated(Program p, Restaurant room) {
        p.until(() -> room.customers.size > 0 && room.customers.first().seated());
        // A large spawnT holds back new customers, so first() stays the one this method returns.
        room.spawnT = 100; // no other customer comes in meanwhile
        return room.customers.first();
    }

    @Test
    public void aCustomerFromTheTownIsServedTheDishOrderedAndPays() {
        Program p = RoomPlay.town();
        Restaurant room = p.g.appLoader.restaurant;
        RoomPlay.enter(p, room);
        Restaurant.Customer c = seated(p, room);
        int coins = p.g.coins;
        cookAndServe(p, room, c.dish);
        // With the starting interior a served order pays 10 coins.
        assertEquals(coins + 10, p.g.coins);
        assertTrue(c.leaving);
        assertFalse(room.dishReady[c.dish]);
        p.until(() -> room.customers.size == 0);
        RoomPlay.leave(p, 770, 450, p.g.town);
    }

    @Test
    public void aDishNobodyOrderedStaysReady() {
        Program p = RoomPlay.open(18);
        Restaurant room = (Restaurant) p.g.app;
        Restaurant.Customer c = seated(p, room);
        // Taking the next index and wrapping at STATION.length gives a dish other than the one
        // ordered whenever there are at least two dishes.
        int other = (c.dish + 1) % Restaurant.STATION.length, coins = p.g.coins;
        cookAndServe(p, room, other);
        assertTrue(room.dishReady[other]);
        assertFalse(c.leaving);
        assertEquals(coins, p.g.coins);
    }

    @Test
    public void aThemeIsOnlyPreviewedUntilBoughtAtItsLevelThenPaysMoreAndIsSaved() {
        Program p = RoomPlay.open(18);
        Restaurant room = (Restaurant) p.g.app;
        int stove = Restaurant.Category.STOVEL.ordinal();
        p.g.coins = 1000;
        p.tap(670, 450);
        p.until(() -> room.shop.tween.getX() == 1);
        p.tap(570, 50); // the next stove theme, shown at once
        assertEquals(1, room.interior[stove]);
        // Below level 2 the purchase is refused, so the coins stay at 1000.
        p.tap(400, 50); // level 2 is needed
        assertEquals(1000, p.g.coins);
        p.tap(770, 450); // the exit closes the shop first
        assertSame(room, p.g.app);
        p.until(() -> room.shop.tween.getX() == 0);
        assertEquals(0, room.interior[stove]);

        p.g.stats.level = 2;
        p.tap(670, 450);
        p.until(() -> room.shop.tween.getX() == 1);
        p.tap(570, 50);
        p.tap(400, 50);
        // Theme 1 costs 400 here: 1000 goes down to 600.
        assertEquals(600, p.g.coins);
        p.tap(670, 450);
        p.until(() -> room.shop.tween.getX() == 0);
        assertEquals(1, room.interior[stove]);
        // The bought stove theme raises the pay per dish to 15, against the 10 seen with the
        // starting interior.
        assertEquals(15, room.dishValue());

        Restaurant again = RoomPlay.restart(p).g.appLoader.restaurant;
        assertEquals(1, again.interior[stove]);
        assertTrue(again.storage.isUnlocked(stove, 1));
    }
}
