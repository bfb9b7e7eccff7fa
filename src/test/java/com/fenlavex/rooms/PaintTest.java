/*
 * Tests the painter, opened as room 14. A stroke is laid in the chosen colour and read back pixel
 * by pixel from the canvas pixmap. The canvas and colour survive going to the background, leaving
 * and reopening, and a restart. A drawing saved to a slot can be loaded back after the bin clears
 * the canvas. A stroke on a loaded drawing still uses the chosen colour.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaintTest {
    /**
     * The colours are packed as RGBA8888 so they compare directly with Pixmap.getPixel.
     */
    static final int RED = Color.rgba8888(200 / 255f, 55 / 255f, 55 / 255f, 1);
    static final int ORANGE = Color.rgba8888(1, 153 / 255f, 85 / 255f, 1);

    /** The canvas pixel under a point of the screen. */
    static int pixel(Paint paint, int x, int y) {
        // Screen x maps to canvas x less 55, and the y axis is flipped around 650. For example,
        // screen 225, 300 reads canvas pixel 170, 350.
        return paint.pixmap.getPixel(x - 55, 650 - y);
    }

    @Test
    public void aStrokeInTheChosenColourIsKeptWhenThePainterComesBack() {
        Program p = RoomPlay.appList();
        Paint paint = (Paint) p.openRoom(14);
        // A point away from the stroke gives the blank colour to compare against.
        int blank = pixel(paint, 225, 400);
        p.tap(457, 538); // orange
        RoomPlay.drag(p, 150, 300, 300, 300);
        assertEquals(ORANGE, pixel(paint, 225, 300));
        assertEquals(blank, pixel(paint, 225, 400));
        // Zero minutes away still pauses and resumes, which stores and reloads the canvas.
        RoomPlay.away(p, 0); // the canvas is stored while the app is in the background
        assertEquals(ORANGE, pixel(paint, 225, 300));

        p.tap(450, 652);
        p.openRoom(14);
        assertEquals(ORANGE, pixel(paint, 225, 300));
        assertEquals(blank, pixel(paint, 225, 400));
        RoomPlay.pause(p);
        // The orange chosen above is colour 1.
        assertEquals(1, new Paint(p.g).currentColor);
    }

    @Test
    public void aDrawingSavedToASlotComesBackAfterTheCanvasIsCleared() {
        Program p = RoomPlay.appList();
        Paint paint = (Paint) p.openRoom(14);
        p.tap(457, 581); // red
        p.tap(341, 46); // the bucket fills the canvas
        // Canvas pixel 0, 0 is red after the fill.
        assertEquals(RED, paint.pixmap.getPixel(0, 0));
        // The button at 25, 600 and then the first slot save the drawing. The 1.2-second waits let
        // each step play out before the next tap.
        p.tap(25, 600);
        p.seconds(1.2f);
        p.tap(140, 466); // the first slot
        p.seconds(1.2f);
        assertTrue(paint.saveSlotUsed[0]);
        p.tap(422, 46); // the bin
        // After the bin the canvas is white again.
        assertEquals(Color.rgba8888(Color.WHITE), pixel(paint, 240, 400));
        // The button at 25, 525 and then the first slot load the saved red drawing back.
        p.tap(25, 525);
        p.seconds(1.2f);
        p.tap(140, 466);
        assertEquals(RED, pixel(paint, 240, 400));

        RoomPlay.pause(p);
        assertTrue(new Paint(p.g).saveSlotUsed[0]);
    }

    @Test
    public void aStrokeOnADrawingLoadedFromASlotIsInTheChosenColour() {
        Program p = RoomPlay.appList();
        Paint paint = (Paint) p.openRoom(14);
        p.tap(457, 538); // orange
        p.tap(25, 600);
        p.seconds(1.2f);
        // Saving and loading the blank canvas must keep orange as the colour for the stroke that
        // follows.
        p.tap(140, 466); // the blank canvas goes to the first slot
        p.seconds(1.2f);
        p.tap(25, 525);
        p.seconds(1.2f);
        p.tap(140, 466); // and comes back from it
        p.seconds(1.2f);
        RoomPlay.drag(p, 150, 300, 300, 300);
        assertEquals(ORANGE, pixel(paint, 225, 300));
    }
}
