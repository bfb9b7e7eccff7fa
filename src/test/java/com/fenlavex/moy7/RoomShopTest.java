/*
 * Tests the room shop that each room's tool opens. A bought item is written into the room's
 * interior array, survives a pause and a new start, and can be equipped again at no cost. Items
 * beyond the pet's level or coins stay unbought, and unbought previews are put back on a category
 * change or on leaving. Every item in every category can be cycled through. The helpers tap fixed
 * points and wait for the shop's and stats' tweens to settle.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomShopTest {
    /** Each room's tool, which opens the shop. */
    static final float[][] TOOL = {{62, 293}, {409, 227}, {390, 192}, {52, 524}, {418, 224}};

    static void openShop(Program p) {
        float[] tool = TOOL[p.g.mainRoom.activeRoom.roomId];
        p.tap(tool[0], tool[1]);
        // Waits until the shop is active and its tween has ended, so later taps hit settled
        // buttons.
        p.until(() -> p.g.roomShop.active && !p.g.roomShop.tweenActive);
    }

    static void leaveShop(Program p) {
        p.tap(445, 577);
        // Leaving is complete only when the shop is inactive and the stats panel is visible again
        // with its tween over.
        p.until(() -> !p.g.roomShop.active() && p.g.stats.statsVisible && !p.g.stats.tweenActive);
    }

    static void next(Program p) {
        p.tap(395, 50);
    }

    static void buy(Program p) {
        p.tap(240, 50);
    }

    @Test
    public void aBoughtItemIsPlacedInTheRoomForGood() {
        Program p = Program.startInHouse();
        // Holds the kitchen's interior array itself, so changes the shop makes show up in the
        // asserts that follow.
        int[] kitchen = p.g.mainRoom.interior[MainRoom.KITCHEN];
        // The level is set to what item 1 requires, so that item can be bought.
        p.g.stats.level = Level.INTERIORS[MainRoom.KITCHEN][1];
        p.g.coins = 1000;
        openShop(p);
        next(p);
        // next already shows item 1 in the blanket slot as a preview, before any purchase.
        assertEquals(1, kitchen[Kitchen.BLANKET]);
        buy(p);
        assertEquals(1000 - Prices.KITCHEN_BLANKET[1], p.g.coins);
        assertTrue(p.g.roomShop.equipped);
        leaveShop(p);
        assertEquals(1, kitchen[Kitchen.BLANKET]);
        p.main.pause();

        Program q = Program.startInHouse(); // the pacing goes on
        assertEquals(1, q.g.mainRoom.interior[MainRoom.KITCHEN][Kitchen.BLANKET]);
        // 400 coins remain from the 1000, so the blanket cost 600.
        assertEquals(400, q.g.coins);
        // Owned, it shows as such after the others and is equipped for free.
        openShop(q);
        // On opening, the owned item is shown first, unlocked and equipped; next moves on to one
        // that is not unlocked.
        assertTrue(q.g.roomShop.unlocked && q.g.roomShop.equipped);
        next(q);
        assertFalse(q.g.roomShop.unlocked);
        // (85, 50) steps back to the previous item, the owned one.
        q.tap(85, 50);
        assertTrue(q.g.roomShop.unlocked);
        buy(q);
        leaveShop(q);
        assertEquals(1, q.g.mainRoom.interior[MainRoom.KITCHEN][Kitchen.BLANKET]);
        // Equipping an owned item again leaves the coins at 400.
        assertEquals(400, q.g.coins);
    }

    @Test
    public void itemsAboveThePetsLevelOrItsCoinsStayUnboughtAndPreviewsGoBack() {
        Program p = Program.startInHouse();
        int[] kitchen = p.g.mainRoom.interior[MainRoom.KITCHEN];
        openShop(p);
        next(p);
        // At the starting level, item 1 is flagged lowLevel and buying it takes no coins.
        assertTrue(p.g.roomShop.lowLevel);
        buy(p);
        assertEquals(500, p.g.coins);
        p.g.stats.level = 3;
        next(p);
        p.tap(85, 50); // back to item 1, now within the level but dearer than 500 coins
        assertFalse(p.g.roomShop.lowLevel);
        buy(p);
        assertEquals(500, p.g.coins);
        // A failed purchase also leaves the item locked.
        assertFalse(p.g.roomShop.unlocked);

        // Changing category puts the unbought preview back, and so does leaving.
        p.tap(237, 570); // the fence
        // Switching to the fence category puts the unbought blanket preview back to 0.
        assertEquals(0, kitchen[Kitchen.BLANKET]);
        next(p);
        assertEquals(1, kitchen[Kitchen.FENCE]);
        leaveShop(p);
        assertEquals(0, kitchen[Kitchen.FENCE]);
        assertEquals(500, p.g.coins);
    }

    @Test
    public void everyItemOfEveryRoomCanBeShownInTurn() {
        Program p = Program.startInHouse();
        for (int room = 0; room < 5; room++) {
            if (room > 0) MainRoomTest.room(p, room);
            openShop(p);
            // SHOP_BOUNDS gives one tap point per category, and there must be as many as
            // Prices.MAIN_ROOM lists for the room.
            Vector2[] categories = p.g.roomShop.SHOP_BOUNDS[room];
            assertEquals(Prices.MAIN_ROOM[room].length, categories.length);
            for (int c = 0; c < categories.length; c++) {
                p.tap(categories[c].x, categories[c].y);
                int n = Prices.MAIN_ROOM[room][c].length;
                // Records the item equipped at the start, which n steps of next must come back to.
                int first = p.g.mainRoom.interior[room][c];
                Set<Integer> shown = new HashSet<>();
                int level = -1;
                for (int i = 0; i < n; i++) {
                    next(p);
                    shown.add(p.g.mainRoom.interior[room][c]);
                    // Items come by level, then by price.
                    int l = Level.INTERIORS[room][p.g.roomShop.currentItem];
                    // The last step wraps back to the first item, so the order is checked on every
                    // step but that one.
                    if (i < n - 1) assertTrue(l >= level);
                    level = l;
                }
                // n steps show n different items and end on the item the category started with.
                assertEquals(n, shown.size());
                assertEquals(first, p.g.mainRoom.interior[room][c]);
            }
            leaveShop(p);
        }
    }
}
