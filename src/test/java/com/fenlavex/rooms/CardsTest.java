/*
 * Covers the card album. The pile hands out cards, a swipe breaks the pack open, and the drawn
 * card waits until it is dragged into its slot. Pages hold nine cards and scroll by 520 px. The
 * second test checks the pile's coin sale.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Test
    public void aCardFromThePackIsPlacedInItsSlotAndKept() {
        Program p = RoomPlay.appList();
        Cards cards = (Cards) p.openRoom(5);
        assertEquals(3, cards.cardsAvailable);
        p.tap(50, 60);
        assertEquals(2, cards.cardsAvailable);
        RoomPlay.drag(p, 100, 400, 300, 400); // swipes across the pack: it breaks open
        p.until(() -> cards.cardBeingPlaced != Cards.NO_CARD && !cards.spine.active());
        // Nine cards go to a page in three columns. Card 13, for example, sits on page 1 in slot
        // 4, at column 1 and row 1.
        int card = cards.cardBeingPlaced, page = card / 9, slot = card % 9;
        // Each swipe moves one page on, and the wait ends when menuPos reaches -520 times that
        // page.
        for (int i = 1; i <= page; i++) {
            final float to = -520 * i;
            RoomPlay.drag(p, 440, 740, 40, 740); // a page further on
            p.until(() -> cards.menuPos == to);
        }
        // Slot columns are 140 px apart from x 97 and rows are 170 px apart from y 553, so slot 4
        // is at (237, 383).
        RoomPlay.drag(p, 420, 40, 97 + slot % 3 * 140, 553 - slot / 3 * 170);
        assertTrue("the waiting card is dragged into its slot", cards.cardObtained[card]);
        assertEquals(Cards.NO_CARD, cards.cardBeingPlaced);

        p.tap(450, 652);
        RoomPlay.pause(p);
        Cards restored = new Cards(p.g);
        assertTrue(restored.cardObtained[card]);
        assertEquals(1, restored.getCardsCollected());
        assertEquals(2, restored.cardsAvailable);
        assertEquals(-520 * page, restored.menuPos, 0);
    }

    @Test
    public void thePileSellsACardForItsPriceOnlyWhileCardsAreMissing() {
        Program p = RoomPlay.appList();
        Cards cards = (Cards) p.openRoom(5);
        cards.cardsAvailable = 0;
        // At 499 coins the pile sells nothing. At 500 it sells one card for all 500.
        p.g.coins = 499;
        p.tap(50, 60);
        assertEquals(0, cards.cardsAvailable);
        p.g.coins = 500;
        p.tap(50, 60);
        assertEquals(1, cards.cardsAvailable);
        assertEquals(0, p.g.coins);

        Arrays.fill(cards.cardObtained, true); // the album is full
        cards.cardsAvailable = 0;
        p.g.coins = 1000;
        // With every card owned, even 1000 coins buy nothing.
        p.tap(50, 60);
        assertEquals(0, cards.cardsAvailable);
        assertEquals(1000, p.g.coins);
    }
}
