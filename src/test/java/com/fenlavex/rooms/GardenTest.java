/*
 * Tests the garden, opened as room 1. A seed is bought and planted in a bed, and the plant and its
 * growth timer go to the preferences under keys such as garden_plant0. The timer keeps counting
 * down while the room is closed and while the app is away. A ripe plant is harvested for coins
 * when its bed is tapped, and an unripe one is not.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GardenTest {

    @Test
    public void aSeedBoughtIsPlantedAndKeptAfterLeaving() {
        Program p = RoomPlay.appList();
        Garden garden = (Garden) p.openRoom(1);
        p.tap(185, 100); // the second seed, 60 coins
        p.tap(90, 250); // the first bed
        // 500 starting coins minus 60 for the second seed.
        assertEquals(440, p.g.coins);
        assertEquals(1, garden.plant[0]);

        p.tap(450, 652);
        assertSame(p.g.appLoader, p.g.app);
        RoomPlay.pause(p);
        assertEquals(1, p.main.prefs.getInteger("garden_plant0"));
        Garden restored = new Garden(p.g);
        assertEquals(1, restored.plant[0]);
        assertEquals(Garden.EMPTY, restored.plant[1]);
        assertEquals(garden.growT[0], restored.growT[0], 0);
    }

    @Test
    public void plantsGrowWhileClosedAndAwayAndPayOnlyWhenRipe() {
        Program p = RoomPlay.appList();
        Garden garden = (Garden) p.openRoom(1);
        // 19 coins is one short of the first seed's 20, so the bed stays empty.
        p.g.coins = 19;
        p.tap(90, 250);
        assertEquals(Garden.EMPTY, garden.plant[0]);
        p.g.coins = 20;
        p.tap(90, 250);
        assertEquals(0, p.g.coins);
        // Tapping an unripe plant neither removes it nor pays.
        p.tap(90, 250); // not ripe: no harvest
        assertEquals(0, garden.plant[0]);
        assertEquals(0, p.g.coins);

        p.tap(450, 652);
        float left = garden.growT[0];
        p.seconds(2);
        // After leaving, growT[0] still falls by about the 2 seconds that pass.
        assertEquals(left - 2, garden.growT[0], 0.1f);
        // Five minutes away finish the growth, so the harvest on return pays 40 coins and empties
        // the bed.
        RoomPlay.away(p, 5);
        p.openRoom(1);
        p.tap(90, 250);
        assertEquals(40, p.g.coins);
        assertEquals(Garden.EMPTY, garden.plant[0]);
    }
}
