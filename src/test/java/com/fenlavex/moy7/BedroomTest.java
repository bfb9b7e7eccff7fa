/*
 * Checks the bedroom's sleep cycle: tapping the pet closes the blinds and the pet falls asleep,
 * sleep rises while it sleeps, its own room button leaves it sleeping, and any other tap opens the
 * blinds and stops the gain.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BedroomTest {

    @Test
    public void closingTheBlindsPutsThePetToSleepAndOpeningThemWakesIt() {
        Program p = Program.startInHouse();
        MainRoomTest.room(p, MainRoom.BEDROOM);
        Bedroom bedroom = p.g.mainRoom.bedroom;
        p.g.stats.stat[Stats.SLEEP] = 0.5f;
        p.tap(205, 451); // the pet
        assertFalse(bedroom.blindsOpen);
        p.tap(240, 600); // while the blinds close, taps are ignored
        assertFalse(bedroom.blindsOpen);
        p.until(() -> bedroom.sleeping);
        float asleep = p.g.stats.stat[Stats.SLEEP];
        p.seconds(2);
        // Two seconds asleep add 0.08 sleep, or 0.04 a second, within 0.005.
        assertEquals(asleep + 0.08f, p.g.stats.stat[Stats.SLEEP], 0.005f);

        // Its own room button doesn't wake it; any other tap opens the blinds.
        p.tap(240, 50);
        assertTrue(bedroom.sleeping);
        p.tap(240, 600);
        assertTrue(bedroom.blindsOpen);
        p.until(() -> !bedroom.sleeping);
        float awake = p.g.stats.stat[Stats.SLEEP];
        p.seconds(1);
        // Once the pet is awake, a second passes with the sleep stat exactly unchanged.
        assertEquals(awake, p.g.stats.stat[Stats.SLEEP], 0);
    }
}
