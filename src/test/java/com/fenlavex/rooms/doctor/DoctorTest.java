/*
 * Tests for the doctor room (room 23): a tool button is tapped, then a spot on the patient. They
 * check that treating every spot pays REWARD once and counts a healed patient, that the count is
 * saved, that a wrong tool treats nothing, and that the next patient arrives after NEXT_DELAY with
 * fresh spots.
 */
package com.fenlavex.rooms.doctor;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoctorTest {

    /** Picks the tool that treats the spot and taps the spot. */
    static void treat(Program p, Doctor.Ailment spot, int tool) {
        // Tool buttons sit 140 apart along y 70: tool 2 is at x 380.
        p.tap(100 + tool * 140, 70);
        p.tap(spot.x, spot.y);
    }

    @Test
    public void treatingEverySpotPaysAndTheCountIsSaved() {
        Program p = RoomPlay.open(23);
        Doctor room = (Doctor) p.g.app;
        int coins = p.g.coins;
        // A spot's type is the index of the tool that treats it.
        for (int i = 0; i < room.ailments.size; i++) treat(p, room.ailments.get(i), room.ailments.get(i).type);
        assertEquals(1, room.healed);
        assertEquals(coins + Doctor.REWARD, p.g.coins);
        RoomPlay.leave(p, 450, 770, p.g.appLoader);

        // The healed count is read back after a restart.
        assertEquals(1, RoomPlay.restart(p).g.appLoader.doctor.healed);
    }

    @Test
    public void aWrongToolTreatsNothingAndThePatientPaysOnlyWhenEverySpotIsTreated() {
        Program p = RoomPlay.open(23);
        Doctor room = (Doctor) p.g.app;
        int coins = p.g.coins;
        Doctor.Ailment first = room.ailments.first();
        // type + 1 wrapped by TYPES is always a different tool: the last type goes to tool 0.
        treat(p, first, (first.type + 1) % Doctor.TYPES);
        assertFalse(first.treated);

        // All but the last spot are treated, and nothing pays yet.
        for (int i = 0; i < room.ailments.size - 1; i++) treat(p, room.ailments.get(i), room.ailments.get(i).type);
        assertEquals(0, room.healed);
        assertEquals(coins, p.g.coins);

        Doctor.Ailment last = room.ailments.peek();
        treat(p, last, last.type);
        assertEquals(coins + Doctor.REWARD, p.g.coins);
        // After NEXT_DELAY a new patient replaces the list, and none of its spots are treated.
        p.seconds(Doctor.NEXT_DELAY + 0.1f); // the next patient comes in with spots of its own
        assertNotSame(last, room.ailments.peek());
        for (int i = 0; i < room.ailments.size; i++) assertFalse(room.ailments.get(i).treated);
    }
}
