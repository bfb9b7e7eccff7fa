/*
 * Drives the aquarium through taps on its bottom bar. The shop button opens and closes the shop,
 * the feed button pays coins for hungry fish, and leaving saves the tank. Two tests then build a
 * fresh Aquarium from the saved state to check what persisted.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AquariumTest {
    static final float SHOP_X = 370, FEED_X = 290, BAR_Y = 770;

    @Test
    public void aFishBoughtIsFedForCoinsAndKept() {
        Program p = RoomPlay.appList();
        Aquarium aquarium = (Aquarium) p.openRoom(4);
        p.tap(SHOP_X, BAR_Y);
        p.tap(405, 715); // the fish tab
        p.tap(240, 570); // buy
        // The fish costs 350 of the starting 500 coins.
        assertEquals(500 - 350, p.g.coins);
        p.tap(SHOP_X, BAR_Y);
        p.tap(FEED_X, BAR_Y);
        // The shop is closed before feeding, and the one new fish pays FEED_COINS.
        assertEquals(150 + Aquarium.FEED_COINS, p.g.coins);

        p.tap(450, BAR_Y);
        RoomPlay.pause(p);
        Aquarium restored = new Aquarium(p.g);
        assertEquals(1, restored.fish.size);
        assertEquals(aquarium.hungerT, restored.hungerT, 0);
    }

    @Test
    public void onlyHungryFishPayAndTheyGetHungryAgainWhileAway() {
        Program p = RoomPlay.appList();
        Aquarium aquarium = (Aquarium) p.openRoom(4);
        p.tap(FEED_X, BAR_Y); // no fish yet
        assertEquals(500, p.g.coins);
        aquarium.addFish(0);
        aquarium.addFish(2);
        p.tap(FEED_X, BAR_Y);
        // Two hungry fish pay twice FEED_COINS. The 530 below makes that 15 each, and a second
        // feed while they are full pays nothing.
        assertEquals(500 + 2 * Aquarium.FEED_COINS, p.g.coins);
        p.tap(FEED_X, BAR_Y); // full
        assertEquals(530, p.g.coins);

        // After 121 minutes away both fish are hungry again, so feeding pays another 30.
        RoomPlay.away(p, 121);
        p.tap(FEED_X, BAR_Y);
        assertEquals(560, p.g.coins);
    }

    @Test
    public void aPreviewedDecorationIsPutBackAndABoughtOneStays() {
        Program p = RoomPlay.appList();
        Aquarium aquarium = (Aquarium) p.openRoom(4);
        p.tap(SHOP_X, BAR_Y);
        // Tapping a decoration without buying only previews it. Closing the shop puts the left
        // slot back to 0 and spends nothing.
        p.tap(410, 640); // the next left decoration, previewed
        assertEquals(1, aquarium.left);
        p.tap(SHOP_X, BAR_Y);
        assertEquals(0, aquarium.left);
        assertEquals(500, p.g.coins);

        p.tap(SHOP_X, BAR_Y);
        p.tap(410, 640);
        p.tap(240, 570);
        assertEquals(500 - 400, p.g.coins);
        // Leaving with the shop open and a preview showing must keep the bought decoration 1, not
        // the preview, and close the shop.
        p.tap(410, 640); // previews the next one, then leaves with the shop open
        p.tap(450, BAR_Y);
        assertEquals(1, aquarium.left);
        assertFalse(aquarium.shopActive);

        RoomPlay.pause(p);
        Aquarium restored = new Aquarium(p.g);
        assertEquals(1, restored.left);
        assertTrue(restored.unlocked(Aquarium.LEFT, 1));
        assertFalse(restored.unlocked(Aquarium.LEFT, 2));
    }
}
