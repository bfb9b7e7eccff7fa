/*
 * Drives the program by taps and drags to check the bathroom mirror: the sink opens it as the
 * active app, brushing removes dirt and raises hygiene, and a tap at (450, 652) closes it and
 * returns to the bathroom.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BathroomMirrorTest {

    @Test
    public void brushingCleansDirtyTeethAndTheMirrorLeadsBackToTheBathroom() {
        Program p = Program.startInHouse();
        MainRoomTest.room(p, MainRoom.BATHROOM);
        BathroomMirror mirror = p.g.bathroomMirror;
        // Clean teeth: the brush stays in its glass.
        p.tap(35, 400); // the sink
        // Tapping the sink makes the mirror the app shown over the house.
        assertSame(mirror, p.g.app);
        assertEquals(0, mirror.dirt, 0);
        MainRoomTest.drag(p, 43, 124, 340, 150, 0.5f);
        assertTrue(mirror.brush.atOrigin());
        // This tap closes the mirror, so no app is shown and the bathroom is active again.
        p.tap(450, 652);
        assertNull(p.g.app);
        assertSame(p.g.mainRoom.bathroom, p.g.mainRoom.activeRoom);

        // Hygiene is lowered to 0.3 before entering, so the mirror opens with dirt at 1 and at
        // least three germs.
        p.g.stats.stat[Stats.HYGIENE] = 0.3f;
        p.tap(35, 400);
        assertEquals(1, mirror.dirt, 0);
        assertTrue(mirror.germs.size >= 3);
        // Six seconds of brushing at the teeth clean them; the brush goes back by itself.
        MainRoomTest.drag(p, 43, 124, 340, 150, 6.2f);
        assertEquals(0, mirror.dirt, 0);
        assertFalse(mirror.brush.draging());
        // From the 0.3 set above, brushing should leave hygiene near 0.9, within 0.02.
        assertEquals(0.9f, p.g.stats.stat[Stats.HYGIENE], 0.02f);
        p.tap(450, 652);
        assertSame(p.g.mainRoom.bathroom, p.g.mainRoom.activeRoom);
    }
}
