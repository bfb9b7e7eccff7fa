/*
 * Tests the observatory, entered from the town. Eight planets are dragged into the eight slots of
 * the solar system. Each planet in its right slot pays 25 coins, and finishing the set pays 100
 * more and starts a one-day cooldown. A planet in the wrong slot pays nothing and blocks that slot
 * until moved. When the cooldown runs out, even across time away, the system resets.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObservatoryTest {

    /** Drags a planet from where it floats, or from the slot it sits in, onto a slot of the solar system. */
    static void place(Program p, Observatory o, int planet, int slot) {
        Observatory.Planet it = o.planets.get(planet);
        // A planet with placement below 0 still floats, so the drag starts at its spawn point.
        // Otherwise it starts at the centre of the slot it sits in, on the slot row at y 149.
        float x = it.placement < 0 ? it.spawnX[planet] : o.placementCenter[it.placement].x;
        float y = it.placement < 0 ? it.spawnY[planet] : 149;
        RoomPlay.drag(p, x, y, o.placementCenter[slot].x, 149);
    }

    @Test
    public void thePlanetsPutInOrderPayAndTheSolvedSystemIsKept() {
        Program p = Program.startInHouse();
        Observatory o = (Observatory) RoomPlay.fromTown(p, p.g.appLoader.observatory);
        for (int i = 0; i < 8; i++) place(p, o, i, i);
        // 500 coins plus 8 × 25 for the planets plus 100 for the whole system, 800 in all.
        assertEquals(500 + 8 * 25 + 100, p.g.coins);
        assertFalse(o.planetsToPlace);
        // The solved system starts a cooldown of 86400 seconds.
        assertEquals(86400, o.observatoryCooldown, 1);

        p.tap(770, 450);
        assertSame(p.g.town, p.g.app);
        RoomPlay.pause(p);
        Observatory restored = new Observatory(p.g);
        assertFalse(restored.planetsToPlace);
        for (int i = 0; i < 8; i++) assertTrue(restored.planets.get(i).correctlyPlaced);
    }

    @Test
    public void aPlanetInTheWrongSlotPaysNothingBlocksTheSlotAndCanBeMoved() {
        Program p = Program.startInHouse();
        Observatory o = (Observatory) RoomPlay.fromTown(p, p.g.appLoader.observatory);
        place(p, o, 0, 1);
        assertEquals(1, o.planets.get(0).placement);
        assertFalse(o.planets.get(0).correctlyPlaced);
        // Slot 1 is taken by planet 0, so planet 1 is refused and keeps floating, with placement
        // -1.
        place(p, o, 1, 1);
        assertEquals(-1, o.planets.get(1).placement);
        place(p, o, 0, 0);
        assertTrue(o.planets.get(0).correctlyPlaced);
        place(p, o, 1, 1);
        assertTrue(o.planets.get(1).correctlyPlaced);
        // Only the two correct placements paid: 500 + 2 × 25.
        assertEquals(550, p.g.coins);
    }

    @Test
    public void theSolvedSystemResetsAfterADayCountingTimeAway() {
        Program p = Program.startInHouse();
        Observatory o = (Observatory) RoomPlay.fromTown(p, p.g.appLoader.observatory);
        // Seven planets are marked as already placed, as loading a save would do, so placing
        // planet 7 alone solves the system.
        for (int i = 0; i < 7; i++) o.planets.get(i).onLoadCorrectlyPlaced();
        place(p, o, 7, 7);
        assertFalse(o.planetsToPlace);
        p.tap(770, 450);
        p.seconds(1);
        assertEquals(86399, o.observatoryCooldown, 1);
        // 1438 minutes still leave part of the day, and two more minutes pass its end, which
        // resets all eight planets.
        RoomPlay.away(p, 1438);
        p.frames(1);
        assertFalse(o.planetsToPlace);
        RoomPlay.away(p, 2);
        p.frames(1);
        assertTrue(o.planetsToPlace);
        for (int i = 0; i < 8; i++) assertFalse(o.planets.get(i).correctlyPlaced);
    }
}
