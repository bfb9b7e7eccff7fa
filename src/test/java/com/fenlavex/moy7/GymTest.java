package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GymTest {

    @Test
    public void theDoorLeadsToTheGymWhereTheTreadmillAndDumbbellsTrainThePet() {
        Program p = Program.startInHouse();
        MainRoomTest.room(p, MainRoom.WORKOUTROOM);
        p.g.stats.stat[Stats.FITNESS] = 0.5f;
        p.tap(410, 480); // the door
        Gym gym = p.g.gym;
        assertSame(gym, p.g.app);

        // Each tap on the running pet speeds the treadmill up: 0.16, then 0.08 a tap.
        for (int i = 0; i < 6; i++) p.tap(170, 340);
        assertTrue(gym.treadmillActive);
        assertEquals(0.56f - 0.2f * 0.2f, gym.runSpeed, 0.01f); // less the slowing over the taps' 0.2 s
        p.seconds(2);
        assertEquals(0.5f + 2.1f / 30, p.g.stats.stat[Stats.FITNESS], 0.01f);
        // Left alone, it slows to a stop and the pet steps off.
        p.until(() -> !gym.treadmillActive);
        assertEquals(0, gym.runSpeed, 0);

        float fitness = p.g.stats.stat[Stats.FITNESS];
        p.tap(420, 300); // the dumbbells
        p.until(() -> gym.location == Gym.Location.DUMBBELLS && p.g.pet.isAnimationActive("dumbbells_idle"));
        p.tap(375, 300); // the pet lifts them
        assertTrue(p.g.pet.isAnimationActive("dumbbells_active"));
        p.seconds(0.5f);
        assertTrue(p.g.stats.stat[Stats.FITNESS] > fitness);

        p.tap(450, 652);
        assertNull(p.g.app);
        assertSame(p.g.mainRoom.workoutRoom, p.g.mainRoom.activeRoom);
    }

    @Test
    public void aTapOnThePetsFeetOnTheBeltSpeedsTheTreadmillOnce() {
        Program p = Program.startInHouse();
        MainRoomTest.room(p, MainRoom.WORKOUTROOM);
        p.tap(410, 480); // the door
        p.tap(170, 280); // the pet and the belt under it
        assertEquals(0.16f, p.g.gym.runSpeed, 0.01f);
    }
}
