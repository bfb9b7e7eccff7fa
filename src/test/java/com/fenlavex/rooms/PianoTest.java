/*
 * Tests the piano, opened as room 10. It mutes the music while open and returns the target volume
 * to 0.2 on leaving. A white or black key tap presses only that key, briefly. The sound setting
 * moves between 0 and 1 and no further in either direction.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Main;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PianoTest {

    @Test
    public void whiteAndBlackKeysPressOnlyThemselvesAndTheMusicComesBackOnLeaving() {
        Program p = RoomPlay.appList();
        Piano piano = (Piano) p.openRoom(10);
        // Entering the piano sets the target music volume to 0.
        assertEquals(0, Main.TARGET_MUSIC_VOL, 0);
        p.tap(50, 50);
        assertTrue(piano.whiteT[0] > 0);
        // A press fades to zero within 0.3 seconds.
        p.seconds(0.3f);
        assertFalse(piano.whiteT[0] > 0);
        p.tap(100, 200); // the first black key, over white keys 0 and 1
        assertTrue(piano.blackT[0] > 0);
        assertFalse(piano.whiteT[0] > 0 || piano.whiteT[1] > 0);
        p.tap(130, 200); // white key 1, beside the black key
        assertTrue(piano.whiteT[1] > 0);

        p.tap(770, 450);
        assertSame(p.g.appLoader, p.g.app);
        assertEquals(0.2f, Main.TARGET_MUSIC_VOL, 0);
    }

    @Test
    public void theSoundSettingStaysWithinItsTwoChoices() {
        Program p = RoomPlay.appList();
        Piano piano = (Piano) p.openRoom(10);
        // At setting 0 the lower button leaves the setting at 0.
        p.tap(267, 357);
        assertEquals(0, piano.soundSetting);
        p.tap(531, 357);
        // Two taps of the upper button stop at 1.
        p.tap(531, 357);
        assertEquals(1, piano.soundSetting);
        p.tap(750, 50);
        // Keys still play under setting 1, and the tap at 750, 50 presses white key 7.
        assertTrue(piano.whiteT[7] > 0);
        p.tap(267, 357);
        assertEquals(0, piano.soundSetting);
    }
}
