/*
 * Tests the sticker album, opened as room 2. A tap at 50, 60 opens a pack when one is available
 * and no sticker waits, or buys one. A drag across the open pack picks the sticker to place. The
 * sticker lands only on its own slot, which is found on page sticker / 7 at position sticker % 7.
 * Its stores are saved and read back by a new Stickers. Packs cost 500 coins or a completed video
 * and are sold only while the album has room.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy7.Program;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickersTest {

    @Test
    public void aStickerFromThePackIsStuckOnItsPageAndKept() {
        Program p = RoomPlay.appList();
        Stickers stickers = (Stickers) p.openRoom(2);
        p.tap(50, 60);
        // Opening a pack uses one of the available packs, leaving 2.
        assertEquals(2, stickers.stickersAvailable);
        RoomPlay.drag(p, 100, 400, 300, 400);
        // Waits until a sticker has been drawn and the pack's spine animation has stopped.
        p.until(() -> stickers.stickerBeingPlaced != Stickers.NO_STICKER && !stickers.spine.active());
        // Each page holds seven stickers, so sticker 9, for example, belongs on page 1 at position
        // 2.
        int sticker = stickers.stickerBeingPlaced, page = sticker / 7;
        for (int i = 1; i <= page; i++) {
            final float to = -520 * i;
            // Each right-to-left drag turns one page, and the wait holds until the menu has slid
            // to -520 times the page number.
            RoomPlay.drag(p, 440, 600, 40, 600);
            p.until(() -> stickers.menuPos == to);
        }
        Rectangle slot = stickers.pageBounds[page][sticker % 7];
        // The waiting sticker is picked up at 420, 40 and dropped on the centre of its slot.
        RoomPlay.drag(p, 420, 40, slot.x + slot.width / 2, slot.y + slot.height / 2);
        assertTrue("the waiting sticker is dragged onto its place", stickers.stickerObtained[sticker]);
        assertEquals(Stickers.NO_STICKER, stickers.stickerBeingPlaced);

        p.tap(450, 770);
        RoomPlay.pause(p);
        Stickers restored = new Stickers(p.g);
        assertTrue(restored.stickerObtained[sticker]);
        assertEquals(1, restored.getStickersCollected());
        // Placing the sticker leaves the pack count unchanged.
        assertEquals(2, restored.stickersAvailable);
    }

    @Test
    public void aStickerDroppedOffItsSlotStaysToBePlacedAndSurvivesARestart() {
        Program p = RoomPlay.appList();
        Stickers stickers = (Stickers) p.openRoom(2);
        p.tap(50, 60);
        RoomPlay.drag(p, 100, 400, 300, 400);
        p.until(() -> stickers.stickerBeingPlaced != Stickers.NO_STICKER && !stickers.spine.active());
        int sticker = stickers.stickerBeingPlaced;
        // A slot of the page that shows, page 0, whose middle lies outside the sticker's own slot.
        Rectangle own = stickers.pageBounds[sticker / 7][sticker % 7], other = null;
        // Any page-0 slot works for a sticker from a later page. For a page-0 sticker, the first
        // slot whose centre lies outside its own slot is taken.
        for (Rectangle slot : stickers.pageBounds[0])
            if (other == null && (sticker >= 7 || !own.contains(slot.x + slot.width / 2, slot.y + slot.height / 2))) other = slot;
        RoomPlay.drag(p, 420, 40, other.x + other.width / 2, other.y + other.height / 2);
        // After a wrong drop the sticker still waits to be placed, and none is counted as
        // collected.
        p.seconds(1);
        assertEquals(sticker, stickers.stickerBeingPlaced);
        assertEquals(0, stickers.getStickersCollected());
        p.tap(50, 60); // no second pack while one waits
        assertEquals(2, stickers.stickersAvailable);

        RoomPlay.pause(p);
        assertEquals(sticker, new Stickers(p.g).stickerBeingPlaced);
    }

    @Test
    public void stickersAreSoldForCoinsOrAVideoOnlyWhileTheAlbumHasRoom() {
        Program p = RoomPlay.appList();
        Stickers stickers = (Stickers) p.openRoom(2);
        // The pack price is 500, so 499 coins buy nothing, and 500 coins buy one and leave 0.
        stickers.stickersAvailable = 0;
        p.g.coins = 499;
        p.tap(50, 60);
        assertEquals(0, stickers.stickersAvailable);
        p.g.coins = 500;
        p.tap(50, 60);
        assertEquals(1, stickers.stickersAvailable);
        assertEquals(0, p.g.coins);
        // A completed video ad adds one pack.
        p.g.onCompletedVideoAd(3);
        assertEquals(2, stickers.stickersAvailable);

        // With every sticker obtained, the album has no room, so the tap neither sells a pack nor
        // takes coins.
        Arrays.fill(stickers.stickerObtained, true);
        stickers.stickersAvailable = 0;
        p.g.coins = 1000;
        p.tap(50, 60);
        assertEquals(0, stickers.stickersAvailable);
        assertEquals(1000, p.g.coins);
    }
}
