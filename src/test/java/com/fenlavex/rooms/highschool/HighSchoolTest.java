/*
 * Tests for the school room (room 22), played with an interact button and a jump button on a
 * Program. They check the cannon's flight across the coin arc and its landing, the bucket catching
 * drops for coins and being put down outside the bathroom, and that only two jumps count in the
 * air. Tests move the pet by setting room.bounds.x directly.
 */
package com.fenlavex.rooms.highschool;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighSchoolTest {
    /** The interact button, and the jump button. */
    static final float INTERACT_X = 750, INTERACT_Y = 170, UP_X = 740, UP_Y = 50;

    @Test
    public void theCannonShootsThePetThroughItsArcOfCoinsFromTheTown() {
        Program p = RoomPlay.town();
        HighSchool room = p.g.appLoader.highschool;
        RoomPlay.enter(p, room);
        // Setting x to 90 puts the pet by the cannon, and the wait lets the room notice it.
        room.bounds.x = 90; // walked up to the cannon
        p.until(() -> room.canUseCannon);
        int coins = p.g.coins;
        p.tap(INTERACT_X, INTERACT_Y);
        assertTrue(room.inCannon);
        p.until(() -> room.cannonFlying);
        p.until(() -> !room.cannonFlying);
        // The flight gathers 12 coins and ends on the ground beyond x 2000.
        assertEquals(coins + 12, p.g.coins);
        assertTrue(room.bounds.x > 2000);
        assertTrue(room.onGround);
        RoomPlay.leave(p, 770, 450, p.g.town);
    }

    @Test
    public void theBucketCatchesDropsForCoinsUntilThePetLeavesTheBathroom() {
        Program p = RoomPlay.open(22);
        HighSchool room = (HighSchool) p.g.app;
        room.bounds.x = 3080; // under the bucket
        p.until(() -> room.canPickupBucket);
        p.tap(INTERACT_X, INTERACT_Y);
        assertTrue(room.usingBucket);
        // The one-element array lets the lambda record the drop it finds.
        HighSchool.Drop[] drop = {null};
        p.until(() -> {
            // Only a drop above y 400 is taken, so there is time to move the bucket under it.
            for (int i = 0; i < room.drops.size; i++) if (room.drops.get(i).bounds.y > 400) drop[0] = room.drops.get(i);
            return drop[0] != null;
        });
        int coins = p.g.coins;
        // Subtracting half the pet's width centres the bucket on the drop's x.
        room.bounds.x = drop[0].bounds.x - room.bounds.width / 2; // the bucket under a falling drop
        p.until(() -> !drop[0].active);
        assertTrue(p.g.coins >= coins + 2); // two a drop (a second may fall in meanwhile)

        // At x 2300 the pet is outside the bathroom, and within two frames the bucket is put down.
        room.bounds.x = 2300; // out of the bathroom
        p.frames(2);
        assertFalse(room.usingBucket);
    }

    @Test
    public void thePetJumpsTwiceInTheAirAtMostAndLandsReadyToJumpAgain() {
        Program p = RoomPlay.open(22);
        HighSchool room = (HighSchool) p.g.app;
        p.tap(UP_X, UP_Y);
        p.tap(UP_X, UP_Y);
        // The third tap comes while still in the air and is ignored, so the count stays at 2.
        p.tap(UP_X, UP_Y);
        assertEquals(2, room.timesJumped);
        p.until(() -> room.onGround);
        assertEquals(0, room.timesJumped);
        // Landing resets the count and puts the pet exactly at GROUND.
        assertEquals(HighSchool.GROUND, room.bounds.y, 0);
    }
}
