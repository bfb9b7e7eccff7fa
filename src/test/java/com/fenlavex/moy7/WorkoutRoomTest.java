/*
 * Checks that a tap makes the pet jump in the workout room, that a tap in mid-air starts no second
 * jump, and that fitness rises only while the pet is in the air.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkoutRoomTest {

    @Test
    public void aTapMakesThePetJumpAndTrainOnceInTheAir() {
        Program p = Program.startInHouse();
        MainRoomTest.room(p, MainRoom.WORKOUTROOM);
        WorkoutRoom room = p.g.mainRoom.workoutRoom;
        p.g.stats.stat[Stats.FITNESS] = 0.5f;
        p.tap(240, 650);
        assertTrue(room.jumping);
        p.seconds(0.3f);
        float velocity = room.velY;
        p.tap(240, 650); // no second jump in the air
        assertTrue(room.velY < velocity);
        p.until(() -> !room.jumping);
        assertEquals(0, room.posY, 0);
        // About 0.9 s above 5 px at 0.08 a second.
        assertEquals(0.57f, p.g.stats.stat[Stats.FITNESS], 0.01f);
        p.seconds(1);
        // A further second on the ground leaves fitness where it was.
        assertEquals(0.57f, p.g.stats.stat[Stats.FITNESS], 0.01f);
        assertFalse(room.jumping);
    }
}
