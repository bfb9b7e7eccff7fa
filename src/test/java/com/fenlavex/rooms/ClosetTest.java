/*
 * Tests hats in the closet. Choosing a hat shows it on the pet with its price, buying charges
 * coins and unlocks it, and leaving keeps a purchase but undoes a preview. The `open` helper
 * enters with the MAIN_TO_APP transition. The last test enters from the town instead, and checks
 * the first background and the exit back to town.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClosetTest {
    static final float HAT_X = 420, HAT_Y = 460, BUY_X = 240, BUY_Y = 50, EXIT_X = 445, EXIT_Y = 577;

    /** The bedroom drawer opens the closet. */
    static Closet open(Program p) {
        return (Closet) p.open(p.g.closet, Game.MAIN_TO_APP);
    }

    @Test
    public void aHatBoughtIsWornAndKeptAfterLeaving() {
        Program p = Program.startInHouse();
        Closet closet = open(p);
        p.tap(HAT_X, HAT_Y);
        // The tap selects a hat and sets its index and a price above zero, against which the coins
        // are checked.
        int hat = closet.currentSpineIndex, price = closet.price;
        assertTrue(price > 0);
        p.tap(BUY_X, BUY_Y);
        assertEquals(500 - price, p.g.coins);
        assertEquals(hat, p.g.pet.hat);
        assertTrue(p.g.pet.hatVisible);

        p.tap(EXIT_X, EXIT_Y);
        assertNull(p.g.app);
        assertEquals(hat, p.g.pet.hat);
        assertTrue(p.g.pet.hatVisible);
        RoomPlay.pause(p);
        // A Closet rebuilt from saved state must list the hat as unlocked, and the visibility flag
        // must be saved.
        assertTrue(new Closet(p.g).storage.isUnlocked(Closet.HAT, hat));
        assertTrue(p.main.prefs.getBoolean("hatVisible"));
    }

    @Test
    public void lockedOrUnaffordableClothesArentSoldAndPreviewsAreUndone() {
        Program p = Program.startInHouse();
        Closet closet = open(p);
        int hat = p.g.pet.hat;
        boolean visible = p.g.pet.hatVisible;
        p.tap(HAT_X, HAT_Y);
        // One coin short of the price, the purchase is refused and the hat stays locked.
        p.g.coins = closet.price - 1;
        p.tap(BUY_X, BUY_Y);
        assertFalse(closet.unlocked);
        p.tap(85, BUY_Y); // wraps to the last hat, above the pet's level
        assertTrue(closet.lowLevel);
        p.g.coins = 10000;
        // Even at 10000 coins the low level blocks the sale and no coins go, though the pet wears
        // the preview.
        p.tap(BUY_X, BUY_Y);
        assertFalse(closet.storage.isUnlocked(Closet.HAT, closet.currentSpineIndex));
        assertEquals(10000, p.g.coins);
        assertEquals(closet.currentSpineIndex, p.g.pet.hat);
        RoomPlay.away(p, 0); // the preview isn't saved as worn, and shows again on return
        assertEquals(hat, p.main.prefs.getInteger("hat"));
        assertEquals(closet.currentSpineIndex, p.g.pet.hat);

        p.tap(EXIT_X, EXIT_Y);
        // Leaving restores the hat and its visibility from before the closet opened.
        assertEquals(hat, p.g.pet.hat);
        assertEquals(visible, p.g.pet.hatVisible);
    }

    @Test
    public void theTailorInTownOpensTheClosetAndLeadsBackToTown() {
        Program p = Program.startInHouse();
        p.open(p.g.town, Game.MAIN_TO_APP);
        // fromTown is set before opening, which gives the first background and sends the exit back
        // to town.
        p.g.closet.fromTown = true;
        Closet closet = (Closet) p.open(p.g.closet, Game.APP_TO_APP);
        assertSame(closet.background1R, closet.bkR);
        p.tap(EXIT_X, EXIT_Y);
        assertSame(p.g.town, p.g.app);
    }
}
