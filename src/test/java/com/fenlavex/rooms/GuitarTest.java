/*
 * Tests the guitar, opened as room 12. A chord tap strums the six strings one after another from
 * the first to the last. Each string fades to silence within about three seconds. A finger dragged
 * across all the strings plucks each of them, and every plucked flag is cleared once the finger
 * lifts.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuitarTest {

    @Test
    public void aChordStrumsTheStringsFromTheFirstToTheLastAndTheyFallQuiet() {
        Program p = RoomPlay.appList();
        Guitar guitar = (Guitar) p.openRoom(12);
        p.tap(80, 385);
        // After 8 frames the strum has reached only the first string.
        p.frames(8);
        assertTrue(guitar.stringVibration[0] > 0);
        assertEquals(0, guitar.stringVibration[5], 0);
        p.seconds(0.3f);
        // By 0.3 seconds every string is sounding.
        for (int i = 0; i < 6; i++) assertTrue(guitar.stringVibration[i] > 0);
        p.seconds(2.5f);
        for (int i = 0; i < 6; i++) assertEquals(0, guitar.stringVibration[i], 0);
    }

    @Test
    public void aFingerAcrossTheStringsPlucksEachOnceUntilLifted() {
        Program p = RoomPlay.appList();
        Guitar guitar = (Guitar) p.openRoom(12);
        // The drag from y 318 up to y 42 crosses all six strings.
        RoomPlay.drag(p, 200, 318, 200, 42);
        for (int i = 0; i < 6; i++) assertTrue(guitar.stringVibration[i] > 3);
        // The first string crossed ends with less vibration than the last.
        assertTrue(guitar.stringVibration[0] < guitar.stringVibration[5]);
        for (int i = 0; i < 6; i++) assertFalse(guitar.stringPlayed[i]);
    }
}
