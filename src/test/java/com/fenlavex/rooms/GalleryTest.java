/*
 * Tests the gallery room, entered through a town door. Twenty blows on the sculpture break it for
 * a coin reward. It then stays broken under a one-day cooldown that also runs while the app is
 * away. Walking to a painting and using it opens the painter, and the finished picture hangs in
 * that frame.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * USE_X and USE_Y are the screen point the tests tap to strike the sculpture or paint the
     * chosen painting.
     */
    static final float USE_X = 750, USE_Y = 50;

    @Test
    public void theSculptureBreaksAfterTwentyBlowsForCoinsAndStaysBroken() {
        Program p = Program.startInHouse();
        Gallery gallery = (Gallery) RoomPlay.fromTown(p, p.g.appLoader.gallery);
        for (int i = 0; i < 20; i++) p.tap(USE_X, USE_Y);
        assertEquals(0, gallery.sculptureHealth);
        // The 500 starting coins plus 200 for breaking the sculpture.
        assertEquals(700, p.g.coins);
        // A broken sculpture shows as variant 1 or 2, never the whole variant 0.
        assertTrue(gallery.sculpture == 1 || gallery.sculpture == 2);
        p.tap(USE_X, USE_Y);
        // A twenty-first blow on the broken sculpture pays nothing.
        assertEquals(700, p.g.coins);

        p.tap(770, 450);
        assertSame(p.g.town, p.g.app);
        RoomPlay.pause(p);
        Gallery restored = new Gallery(p.g);
        assertEquals(0, restored.sculptureHealth);
        assertEquals(gallery.sculpture, restored.sculpture);
        // The restored room gets the cooldown that was saved, so the day keeps counting after a
        // restart.
        assertEquals(gallery.sculptureCooldown, restored.sculptureCooldown, 0);
    }

    @Test
    public void aBrokenSculptureComesBackAfterADayCountingTimeAway() {
        Program p = Program.startInHouse();
        Gallery gallery = (Gallery) RoomPlay.fromTown(p, p.g.appLoader.gallery);
        gallery.sculptureHealth = 1;
        p.tap(USE_X, USE_Y);
        // The last blow starts a cooldown of 86400 seconds, one day.
        assertEquals(86400, gallery.sculptureCooldown, 1);
        p.seconds(1);
        assertEquals(86399, gallery.sculptureCooldown, 1);
        // 1438 minutes is 86280 seconds, still under the 86399 left, so the sculpture stays
        // broken.
        RoomPlay.away(p, 1438);
        p.frames(1);
        assertEquals(0, gallery.sculptureHealth);
        // Two more minutes make 1440 minutes, or 86400 seconds, which passes the rest of the
        // cooldown. Health returns to 20 and the sculpture to whole variant 0.
        RoomPlay.away(p, 2);
        p.frames(1);
        assertEquals(20, gallery.sculptureHealth);
        assertEquals(0, gallery.sculpture);
    }

    @Test
    public void aPaintingIsPaintedInThePainterAndHungInTheGallery() {
        Program p = Program.startInHouse();
        Gallery gallery = (Gallery) RoomPlay.fromTown(p, p.g.appLoader.gallery);
        p.device.touch(MotionEvent.ACTION_DOWN, 55, 50); // walks left to the third painting
        p.seconds(1.7f);
        // Holding at 55, 50 for 1.7 seconds walks left until the third painting, index 2, is the
        // one to paint.
        p.device.touch(MotionEvent.ACTION_UP, 55, 50);
        p.frames(1);
        assertEquals(2, gallery.paintingToPaint);
        p.tap(USE_X, USE_Y);
        assertTrue(p.g.app instanceof Paint);
        // 457, 581 picks red in the painter, and the drag draws a stroke.
        p.tap(457, 581);
        RoomPlay.drag(p, 150, 300, 300, 300);
        p.tap(450, 652);
        assertSame(gallery, p.g.app);
        // Only the painted frame, index 2, gets a picture, and frame 1 stays empty.
        assertNotNull(gallery.paintingT[2]);
        assertNull(gallery.paintingT[1]);
    }
}
