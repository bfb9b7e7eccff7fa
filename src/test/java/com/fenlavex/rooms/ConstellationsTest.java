/*
 * Covers the constellation screen, reached from the observatory in town. A satellite flies across
 * and pays coins when tapped, one coin more on each hit, until it is gone. The star arrows wrap
 * around.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstellationsTest {

    /** The observatory's telescope opens the constellations. */
    static Constellations open(Program p) {
        RoomPlay.fromTown(p, p.g.appLoader.observatory);
        p.tap(163, 294);
        return (Constellations) p.g.app;
    }

    /** Waits for the satellite to fly into view and taps it. */
    static void hitSatellite(Program p, Constellations c) {
        // The satellite must be shown and well inside the 800 px width so the tap lands on it.
        p.until(() -> c.satelliteScale > 0 && c.satelliteBounds.x > 100 && c.satelliteBounds.x < 700);
        p.tap(c.satelliteBounds.x, c.satelliteBounds.y);
    }

    @Test
    public void theSatelliteTappedPaysCoinsAndLeavingReturnsToTheObservatory() {
        Program p = Program.startInHouse();
        Constellations c = open(p);
        hitSatellite(p, c);
        assertEquals(503, p.g.coins);
        p.tap(770, 450);
        assertSame(p.g.appLoader.observatory, p.g.app);
    }

    @Test
    public void eachHitPaysMoreUntilTheSatelliteIsGoneAndTheStarsWrapAround() {
        Program p = Program.startInHouse();
        Constellations c = open(p);
        for (int i = 0; i < 5; i++) hitSatellite(p, c);
        // Five hits pay 3, 4, 5, 6 and 7, which is 25 coins. Then the satellite is gone, with a
        // countdown between 9.9 and 18.
        assertEquals(500 + 3 + 4 + 5 + 6 + 7, p.g.coins);
        assertTrue(c.satelliteScale <= 0);
        assertTrue(c.satelliteCD >= 9.9f && c.satelliteCD <= 18);

        // Stepping back from star 0 wraps to the last star, and forward from there wraps to 0.
        p.tap(220, 35);
        assertEquals(Constellations.STARS_NAME.length - 1, c.currentStar);
        p.tap(580, 35);
        assertEquals(0, c.currentStar);
    }
}
