package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.utils.shop.Prices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KitchenTest {

    /** Opens the basket, taps grid cells (x, y pairs) and closes it again. */
    static void buy(Program p, float... cells) {
        p.tap(60, 180);
        p.seconds(1);
        for (int i = 0; i < cells.length; i += 2) p.tap(cells[i], cells[i + 1]);
        p.tap(240, 532);
        p.seconds(1);
    }

    @Test
    public void foodBoughtInTheBasketFeedsThePet() {
        Program p = Program.startInHouse();
        Kitchen kitchen = p.g.mainRoom.kitchen;
        float hunger = p.g.stats.stat[Stats.HUNGER];
        buy(p, 135, 420); // the first food of the top row
        assertEquals(500 - Prices.FOOD[0], p.g.coins);
        assertEquals(1, kitchen.getFoodQuantity(0));
        assertFalse(kitchen.basketOpen);

        p.frames(2); // the plate serves the new food
        MainRoomTest.drag(p, 260, 158, 240, 231, 0.2f);
        p.seconds(3);
        assertEquals(0, kitchen.getFoodQuantity(0));
        assertTrue(p.g.stats.stat[Stats.HUNGER] > hunger + 0.1f);
    }

    @Test
    public void theBasketSellsOnlyWhatTheCoinsPayAndThePlateCyclesItsFoods() {
        Program p = Program.startInHouse();
        Kitchen kitchen = p.g.mainRoom.kitchen;
        p.g.coins = Prices.FOOD[0] + Prices.FOOD[1] + Prices.FOOD[0] + 5;
        // Two of the first food stack in one entry; the third purchase is more than is left.
        buy(p, 135, 420, 240, 420, 135, 420, 135, 420);
        assertEquals(5, p.g.coins);
        assertEquals(2, kitchen.getFoodQuantity(0));
        assertEquals(1, kitchen.getFoodQuantity(1));

        p.frames(2);
        assertEquals(0, kitchen.currentFood.index);
        p.tap(335, 167); // next
        assertEquals(1, kitchen.currentFood.index);
        p.tap(335, 167); // next wraps to the first
        assertEquals(0, kitchen.currentFood.index);
        p.tap(185, 167); // previous wraps to the last
        assertEquals(1, kitchen.currentFood.index);

        // Fed while still chewing, the food stays on the plate.
        MainRoomTest.drag(p, 260, 158, 240, 231, 0.1f);
        assertEquals(0, kitchen.getFoodQuantity(1));
        assertEquals(0, kitchen.currentFood.index);
        MainRoomTest.drag(p, 260, 158, 240, 231, 0.1f);
        assertEquals(2, kitchen.getFoodQuantity(0));
    }
}
