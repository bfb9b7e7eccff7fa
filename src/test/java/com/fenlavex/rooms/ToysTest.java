/*
 * Robolectric tests that drive the toy room through a Program's taps, touches and simulated time,
 * then read the room's fields and the coin count held in p.g. Each test opens room 13 from the app
 * list. They cover buying a toy from the shelf, a bought toy landing and surviving a pause when a
 * new Toys is built from the same g, a toy the player can't afford staying locked, and a fling
 * whose speed is capped and which ends inside the room.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToysTest {

    @Test
    public void aToyBoughtFromTheShelfFallsToTheFloorAndIsKept() {
        Program p = RoomPlay.appList();
        Toys toys = (Toys) p.openRoom(13);
        p.tap(132, 680);
        // Coins start at 500 here, so the purchase takes exactly toy 1's price.
        assertEquals(500 - Toys.PRICE[1], p.g.coins);
        assertTrue(toys.owned(1));
        p.seconds(3);
        // After three seconds the toy rests with its centre one radius above FLOOR, within 2.
        assertEquals(Toys.FLOOR + toys.radius(1), toys.pos[1].y, 2);

        p.tap(450, 770);
        RoomPlay.pause(p);
        Toys restored = new Toys(p.g);
        assertTrue(restored.owned(1));
        assertFalse(restored.owned(2));
        // Equal positions show that pausing stored where toy 1 landed, not only that it is owned.
        assertEquals(toys.pos[1], restored.pos[1]);
    }

    @Test
    public void lockedToysNeedTheirPriceAndOwnedOnesDropAgainForFree() {
        Program p = RoomPlay.appList();
        Toys toys = (Toys) p.openRoom(13);
        // One coin short, so the shelf tap must leave toy 1 locked.
        p.g.coins = Toys.PRICE[1] - 1;
        p.tap(132, 680);
        assertFalse(toys.owned(1));
        p.seconds(2);
        // The tap on toy 0's slot costs nothing and sends the toy back up, above CEILING minus
        // 100.
        p.tap(60, 680);
        assertEquals(Toys.PRICE[1] - 1, p.g.coins);
        assertTrue(toys.pos[0].y > Toys.CEILING - 100);
    }

    @Test
    public void aThrownToyKeepsTheFingersSpeedUpToTheLimitAndStaysInTheRoom() {
        Program p = RoomPlay.appList();
        Toys toys = (Toys) p.openRoom(13);
        p.seconds(2);
        float x = toys.pos[0].x, y = toys.pos[0].y;
        p.device.touch(MotionEvent.ACTION_DOWN, x, y);
        p.frames(1);
        // A fast drag moves 60 right and 40 down per frame, and on release the speed is expected
        // at MAX_SPEED, within 40.
        for (int i = 1; i <= 4; i++) {
            p.device.touch(MotionEvent.ACTION_MOVE, x + i * 60, y + i * 40);
            p.frames(1);
        }
        p.device.touch(MotionEvent.ACTION_UP, x + 240, y + 160);
        p.frames(1);
        assertEquals(Toys.MAX_SPEED, toys.vel[0].len(), 40);
        p.seconds(4);
        float r = toys.radius(0);
        // 480 is the room's width, so the toy stays at least one radius from either wall.
        assertTrue(toys.pos[0].x >= r && toys.pos[0].x <= 480 - r);
        assertEquals(Toys.FLOOR + r, toys.pos[0].y, 2);
    }
}
