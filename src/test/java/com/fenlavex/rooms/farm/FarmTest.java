/*
 * Tests for the farm room (room 25): a seed button is tapped, then a plot. They check planting and
 * harvesting prices and that taps on unripe crops or with too few coins change nothing. They also
 * check that crops are saved and, on reopening, grow by the real time since lastUpdate. plotX and
 * plotY map a plot index onto its screen centre.
 */
package com.fenlavex.rooms.farm;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FarmTest {
    /** The middle of plot i: two rows of four. */
    static float plotX(int i) {
        // Plot 5 is column 1, row 1: x 250 + 130 = 380.
        return 250 + (i % 4) * 130;
    }

    static float plotY(int i) {
        // The second row lies 120 lower: plot 5 is at y 105.
        return 225 - (i / 4) * 120;
    }

    @Test
    public void aSeedPlantedFromTheTownGrowsAndIsHarvestedForCoins() {
        Program p = RoomPlay.town();
        Farm farm = p.g.appLoader.farm;
        RoomPlay.enter(p, farm);
        int coins = p.g.coins;
        p.tap(70, 320); // the cheapest seed
        p.tap(plotX(0), plotY(0));
        // crop holds the seed index that was planted, and 0 is the cheapest seed.
        assertEquals(0, farm.crop[0]);
        assertEquals(coins - Farm.SEED_PRICE[0], p.g.coins);

        // Setting grown just short of GROW_TIME makes ripening take about half a second.
        farm.grown[0] = Farm.GROW_TIME[0] - 0.5f; // a minute in, less half a second
        p.until(() -> farm.ripe(0));
        p.tap(plotX(0), plotY(0));
        assertEquals(Farm.EMPTY, farm.crop[0]);
        // Harvesting empties the plot and adds HARVEST for that seed.
        assertEquals(coins - Farm.SEED_PRICE[0] + Farm.HARVEST[0], p.g.coins);
        RoomPlay.leave(p, 770, 450, p.g.town);
    }

    @Test
    public void cropsAreSavedAndCatchUpOnTheTimeAwayWhileUnripeOrUnaffordableTapsDoNothing() {
        Program p = RoomPlay.open(25);
        Farm farm = (Farm) p.g.app;
        p.tap(70, 220); // the second seed
        p.tap(plotX(5), plotY(5));
        int coins = p.g.coins;
        p.tap(plotX(5), plotY(5)); // not ripe yet
        assertEquals(1, farm.crop[5]);
        assertEquals(coins, p.g.coins);

        // One coin short of seed 2, so its planting must be refused.
        p.g.coins = Farm.SEED_PRICE[2] - 1;
        p.tap(70, 120);
        p.tap(plotX(6), plotY(6));
        assertEquals(Farm.EMPTY, farm.crop[6]);
        assertEquals(Farm.SEED_PRICE[2] - 1, p.g.coins);
        RoomPlay.leave(p, 770, 450, p.g.appLoader);

        Program again = RoomPlay.restart(p);
        Farm saved = again.g.appLoader.farm;
        assertEquals(1, saved.crop[5]);
        // lastUpdate is in milliseconds, so GROW_TIME[1] seconds times 1000 moves it back by one
        // full growth.
        saved.lastUpdate -= Farm.GROW_TIME[1] * 1000L; // five minutes away
        again.openAppList();
        // Reopening the room applies the time away, which ripens plot 5 at once.
        again.openRoom(25);
        assertTrue(saved.ripe(5));
        again.tap(plotX(5), plotY(5));
        assertEquals(Farm.SEED_PRICE[2] - 1 + Farm.HARVEST[1], again.g.coins);
    }
}
