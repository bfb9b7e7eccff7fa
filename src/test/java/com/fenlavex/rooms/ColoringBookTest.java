/*
 * Checks the colouring book's fill. A tap fills the area under it with the selected colour in the
 * page pixmap, and black outlines are not painted. Each page keeps its colours when the room is
 * left, the page is switched or the app goes to the background, until reset clears the page.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColoringBookTest {
    /**
     * Expected pixels as RGBA8888 integers. GREEN is palette entry 3, the fourth colour.
     */
    static final int WHITE = Color.rgba8888(Color.WHITE), BLACK = Color.rgba8888(Color.BLACK);
    static final int GREEN = Color.rgba8888(ColoringBook.COLOR[3]);

    @Test
    public void anAreaFilledWithTheChosenColourIsKeptOnThePage() {
        Program p = RoomPlay.appList();
        ColoringBook book = (ColoringBook) p.openRoom(9);
        p.tap(278, 107); // the fourth colour
        p.tap(240, 550); // inside the circle of the first page
        assertEquals(GREEN, book.pixmap.getPixel(200, 160));
        assertEquals(GREEN, book.pixmap.getPixel(200, 100));
        assertEquals(WHITE, book.pixmap.getPixel(20, 20)); // outside the circle's outline
        RoomPlay.away(p, 0); // the page is stored while the app is in the background
        assertEquals(GREEN, book.pixmap.getPixel(200, 160));

        p.tap(450, 770);
        p.openRoom(9);
        assertEquals(GREEN, book.pixmap.getPixel(200, 160));
        assertEquals(WHITE, book.pixmap.getPixel(20, 20));
        RoomPlay.pause(p);
        // Colour index 3 is saved and read back by a new ColoringBook.
        assertEquals(3, new ColoringBook(p.g).currentColor);
    }

    @Test
    public void outlinesStayBlackPagesKeepTheirColoursAndResetClearsThePage() {
        Program p = RoomPlay.appList();
        ColoringBook book = (ColoringBook) p.openRoom(9);
        p.tap(278, 107);
        // A tap on an outline keeps it black and leaves the white area nearby unfilled.
        p.tap(140, 410); // on the box's outline
        assertEquals(BLACK, book.pixmap.getPixel(100, 300));
        assertEquals(WHITE, book.pixmap.getPixel(200, 340));

        p.tap(240, 550);
        // A tap at 190 goes from page 0 to page 1, and a tap at 50 back to page 0, which still
        // shows its green. Another tap at 50 gives page 2. After one more tap at 190, reset leaves
        // (200, 160) white.
        p.tap(190, 760);
        assertEquals(1, book.page);
        p.tap(50, 760);
        assertEquals(GREEN, book.pixmap.getPixel(200, 160));
        p.tap(50, 760);
        assertEquals(2, book.page);
        p.tap(190, 760);
        p.tap(370, 770); // reset
        assertEquals(WHITE, book.pixmap.getPixel(200, 160));
    }
}
