/*
 * Checks the house's in-app shop: its button opens it on the unlimited item, buying changes
 * neither purchases nor coins, a tap beside it still reaches the house, and another tap closes it.
 */
package com.fenlavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.MainRoomTest;
import com.fenlavex.moy7.Program;
import com.fenlavex.utils.shop.IAB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppShopTest {

    @Test
    public void theShopButtonOpensTheShopWhoseBuyGoesUnpaidToBilling() {
        Program p = Program.startInHouse();
        InAppShop shop = p.main.inAppShop;
        p.tap(35, 610);
        assertTrue(shop.active);
        assertEquals(IAB.UNLIMITED, shop.itemToPurchase);
        // The billing stand-in offers no products, so there is no price to show.
        assertEquals("No internet", shop.itemDetails);

        p.tap(240, 112);
        p.seconds(1);
        // The billing client here answers launchBillingFlow with ITEM_UNAVAILABLE, so nothing is
        // recorded as bought.
        assertEquals(0, shop.itemsPurchased.size);
        // 500 is the starting balance after startInHouse.
        assertEquals(500, p.g.coins);
        // The house waits under the shop.
        p.tap(144, 50);
        assertSame(p.g.mainRoom.kitchen, p.g.mainRoom.activeRoom);

        p.tap(420, 720);
        assertFalse(shop.active);
        MainRoomTest.room(p, 1);
    }
}
