/*
 * Drives the town, entered from the game room's doorway, with the on-screen joystick. The tests
 * check walking speed, stopping on release, the street edges, building entrances and the exit back
 * to portrait and the game room.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TownTest {

    /** From the game room's doorway to the town, which turns the screen. */
    static Town enter(Program p) {
        MainRoomTest.room(p, MainRoom.GAMEROOM);
        p.tap(440, 450);
        assertSame(p.g.town, p.g.app);
        assertFalse(p.main.portrait);
        return p.g.town;
    }

    /** Holds the joystick (its centre at 80, 80) pushed 30 px toward the angle until the condition holds. */
    static void walk(Program p, float angle, Program.Condition until) {
        // Angle 0 pushes right and 180 left, and 90 adds 30 to y, which raises bounds.y below. For
        // example, angle 90 touches at (80, 110).
        float x = 80 + 30 * (float) Math.cos(Math.toRadians(angle)), y = 80 + 30 * (float) Math.sin(Math.toRadians(angle));
        p.device.touch(MotionEvent.ACTION_DOWN, x, y);
        p.until(until);
        p.device.touch(MotionEvent.ACTION_UP, x, y);
        p.frames(2);
    }

    static void walk(Program p, float angle, float seconds) {
        int[] frames = {0};
        // Each check of the condition counts as a frame at 60 a second, so for 1 second the stick
        // is held until the 61st check.
        walk(p, angle, () -> frames[0]++ >= seconds * 60);
    }

    @Test
    public void theDoorwayLeadsToTownWhereThePetWalksAndTheExitLeadsBack() {
        Program p = Program.startInHouse();
        Town town = enter(p);
        assertEquals(100, town.bounds.x, 0);
        // From x 100 the walk ends at 280, 180 px on. Angle 0 has no vertical part, so y stays at
        // 165.
        walk(p, 0, () -> town.bounds.x >= 280);
        // A second at full push is 180 px.
        assertEquals(165, town.bounds.y, 0);
        assertFalse(town.walking);
        p.seconds(1);
        assertTrue(town.bounds.x < 290);

        p.tap(770, 450);
        assertNull(p.g.app);
        assertTrue(p.main.portrait);
        assertSame(p.g.mainRoom.gameRoom, p.g.mainRoom.activeRoom);
    }

    @Test
    public void thePetStaysOnTheStreetsAndEntersTheBuildingItStandsAt() {
        Program p = Program.startInHouse();
        Town town = enter(p);
        walk(p, 180, 1);
        assertTrue(town.bounds.x >= 0 && town.bounds.x < 4);
        // The bus stop stands in the way at 776.
        walk(p, 0, 5);
        // Five seconds right ends against the bus stop: the pet's right side is within 4 px of
        // 776, never past it, and no building is offered.
        assertEquals(776, town.bounds.x + town.bounds.width, 4);
        assertTrue(town.bounds.x + town.bounds.width <= 776);
        assertNull(town.appToEnter);
        walk(p, 180, () -> town.bounds.x < 650);
        walk(p, 90, () -> town.bounds.y > 240);
        assertSame(p.g.appLoader.gallery, town.appToEnter);
        p.tap(750, 50);
        assertSame(p.g.appLoader.gallery, p.g.app);
        assertTrue(p.g.appLoader.gallery.fromTown);
    }

    @Test
    public void theScienceBuildingsDoorOpensPlanets() {
        Program p = Program.startInHouse();
        Town town = enter(p);
        // The pet is placed at x 1850 so that only the step down to the science building's door is
        // walked.
        town.bounds.setPosition(1850, 200);
        walk(p, 90, () -> town.bounds.y > 240);
        assertSame(p.g.appLoader.planets, town.appToEnter);
        p.tap(750, 50);
        assertSame(p.g.appLoader.planets, p.g.app);
    }
}
