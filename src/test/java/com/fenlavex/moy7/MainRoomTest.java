package com.fenlavex.moy7;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.utils.TutorialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainRoomTest {

    /** Taps the room's button at the foot of the house and waits until that room shows. */
    public static void room(Program p, int id) {
        Rectangle r = MainRoom.RoomBounds[id];
        p.tap(r.x + r.width / 2, r.y + r.height / 2);
        p.until(() -> p.g.mainRoom.activeRoom.roomId == id && p.idle());
    }

    /** The house's hints, for tests outside this package. */
    public static TutorialManager hints(Program p) {
        return p.g.mainRoom.tutorialManager;
    }

    /** Presses at one point, slides to another, holds there, then lets go (game coordinates). */
    public static void drag(Program p, float x0, float y0, float x1, float y1, float holdSeconds) {
        p.device.touch(MotionEvent.ACTION_DOWN, x0, y0);
        p.frames(1);
        for (int i = 1; i <= 6; i++) {
            p.device.touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 6, y0 + (y1 - y0) * i / 6);
            p.frames(1);
        }
        p.seconds(holdSeconds);
        p.device.touch(MotionEvent.ACTION_UP, x1, y1);
        p.frames(2);
    }

    @Test
    public void roomButtonsMoveThroughTheHouse() {
        Program p = Program.startInHouse();
        MainRoom house = p.g.mainRoom;
        room(p, MainRoom.BATHROOM);
        assertSame(house.bathroom, house.activeRoom);
        room(p, MainRoom.BEDROOM);
        assertSame(house.bedroom, house.activeRoom);
        room(p, MainRoom.GAMEROOM);
        assertSame(house.gameRoom, house.activeRoom);
        room(p, MainRoom.WORKOUTROOM);
        assertSame(house.workoutRoom, house.activeRoom);
        room(p, MainRoom.KITCHEN);
        assertSame(house.kitchen, house.activeRoom);
        // The hand over the room buttons is gone once each room has been visited.
        assertTrue(p.g.stats.tutorialCompleted);

        // The button of the room that shows starts no transition.
        p.device.tap(48, 50);
        assertFalse(p.g.appTransition.active());
    }

    @Test
    public void roomButtonsWaitWhileTheBasketOrTheRoomShopIsOpen() {
        Program p = Program.startInHouse();
        MainRoom house = p.g.mainRoom;
        p.tap(60, 180); // the basket
        p.seconds(1);
        assertTrue(house.kitchen.basketOpen);
        p.tap(144, 50);
        p.seconds(1);
        assertSame(house.kitchen, house.activeRoom);
        p.tap(240, 532); // closes the basket
        p.seconds(1);

        p.tap(62, 293); // the shovel opens the room shop
        p.seconds(1.2f);
        assertFalse(p.g.stats.statsVisible);
        p.tap(144, 50);
        p.seconds(1);
        assertSame(house.kitchen, house.activeRoom);

        p.tap(445, 577); // leaves the shop, the stats slide back
        p.seconds(1.2f);
        room(p, MainRoom.BATHROOM);
        assertSame(house.bathroom, house.activeRoom);
    }
}
