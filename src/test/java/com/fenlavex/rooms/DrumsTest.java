/*
 * Opens the drums room from the app list and taps its drums. Only the struck drum's scale rises
 * above 1, and it settles back to exactly 1 within 0.2 seconds. Leaving by the tap at 770, 450
 * returns to the app list and sets the target music volume back to 0.2.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Main;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrumsTest {

    @Test
    public void aDrumHitBouncesOnlyThatDrumBriefly() {
        Program p = RoomPlay.appList();
        Drums drums = (Drums) p.openRoom(11);
        p.tap(220, 70);
        assertTrue(drums.drumScale[Drums.SNARE] > 1);
        assertEquals(1, drums.drumScale[Drums.BASS], 0);
        p.seconds(0.2f);
        assertEquals(1, drums.drumScale[Drums.SNARE], 0);
        p.tap(600, 330);
        assertTrue(drums.drumScale[Drums.CYMBAL1] > 1);

        // The tap at 770, 450 is the room's exit.
        p.tap(770, 450);
        assertSame(p.g.appLoader, p.g.app);
        assertEquals(0.2f, Main.TARGET_MUSIC_VOL, 0);
    }
}
