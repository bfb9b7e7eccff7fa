/*
 * Checks the bathroom's cleaning tools through player input: the sponge leaves bubbles and raises
 * hygiene, the shower rinses them off for more, the toilet and the washer each add hygiene, and
 * the washer ignores taps while it runs. Each test starts with inBathroom, which enters the
 * bathroom and then overwrites the hygiene stat.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BathroomTest {

    /**
     * Sets hygiene only after the room switch, so each test starts from the given value, such as
     * 0.3.
     */
    static Program inBathroom(float hygiene) {
        Program p = Program.startInHouse();
        MainRoomTest.room(p, MainRoom.BATHROOM);
        p.g.stats.stat[Stats.HYGIENE] = hygiene;
        return p;
    }

    @Test
    public void theSpongeSoapsThePetAndTheShowerRinsesIt() {
        Program p = inBathroom(0.3f);
        Bathroom bathroom = p.g.mainRoom.bathroom;
        // A one-second drag from the sponge over the pet should leave bubbles and lift hygiene
        // from 0.3 to above 0.4.
        MainRoomTest.drag(p, 96, 171, 238, 250, 1);
        assertTrue(bathroom.staticBubbles.size > 0);
        float soaped = p.g.stats.stat[Stats.HYGIENE];
        assertTrue(soaped > 0.4f);
        // Just after release the sponge may still be on its way back, so being back at its origin
        // or no longer dragged both pass.
        assertTrue(bathroom.sponge.atOrigin() || !bathroom.sponge.draging());

        // The shower is held above the pet (it can't come lower than y 478) until the soap is gone.
        p.device.touch(MotionEvent.ACTION_DOWN, 240, 632);
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_MOVE, 238, 480);
        p.until(() -> bathroom.staticBubbles.size == 0);
        p.device.touch(MotionEvent.ACTION_UP, 238, 480);
        p.frames(2);
        // Rinsing after soaping has to raise hygiene above the soaped level.
        assertTrue(p.g.stats.stat[Stats.HYGIENE] > soaped);
    }

    @Test
    public void theToiletAndTheWasherCleanTooAndEachRunsOnceAtATime() {
        Program p = inBathroom(0.3f);
        Bathroom bathroom = p.g.mainRoom.bathroom;
        p.tap(344, 462);
        p.until(() -> bathroom.onToilet);
        float seated = p.g.stats.stat[Stats.HYGIENE];
        p.seconds(1);
        // One second seated adds 0.05 hygiene, within 0.005.
        assertEquals(seated + 0.05f, p.g.stats.stat[Stats.HYGIENE], 0.005f);
        // The pet jumps back down by itself and stands where it stood.
        p.until(() -> !bathroom.onToilet && bathroom.toiletTween.getX() == 0);
        assertEquals(240, p.g.pet.spine.getX(), 0);
        assertEquals(Pet.DEFAULT_PET_Y, p.g.pet.spine.getY(), 0);

        float before = p.g.stats.stat[Stats.HYGIENE];
        p.tap(150, 416);
        p.frames(2);
        assertTrue(bathroom.washerActive);
        // A second tap while washerActive is set leaves washerInitiated false.
        p.tap(150, 416); // a tap while washing starts nothing more
        assertFalse(bathroom.washerInitiated);
        // Waits on the washerActive() method, not the field, until the wash ends, then requires a
        // gain of more than 0.05.
        p.until(() -> !bathroom.washerActive());
        assertTrue(p.g.stats.stat[Stats.HYGIENE] > before + 0.05f);
    }
}
