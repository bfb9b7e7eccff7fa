/*
 * Drives the outdoor room through the Program harness, tapping or holding screen points and
 * waiting with until, then checking the room's public fields and the shared coin count. The tests
 * cover a chest that pays when walked into, the ladder that leads onto the slide, and the theme
 * shop's preview, purchase, pause and restart behaviour.
 */
package com.fenlavex.rooms.outdoors;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutdoorTest {
    /** The walk-left and climb buttons. */
    static final float LEFT_X = 55, LEFT_Y = 50, UP_X = 740, UP_Y = 50;

    @Test
    public void theChestOnAPlatformPaysThePetThatWalksIntoItFromTheTown() {
        // Starts in the town and enters the room from there, so the chest is checked on the path a
        // player takes from the town.
        Program p = RoomPlay.town();
        Outdoor room = p.g.appLoader.outdoor;
        RoomPlay.enter(p, room);
        Chest chest = room.chest;
        // Jumped up beside it, on the side away from the ladder by the first platform.
        room.bounds.setPosition(chest.bounds.x + Chest.WIDTH + 1, chest.bounds.y + 20);
        // Clearing onGround lets the pet fall from the set position, and the wait ends once it has
        // landed on the platform.
        room.onGround = false;
        p.until(() -> room.onPlatform);
        int coins = p.g.coins;
        // Walks left into the chest until it reports opened, then compares the reward with the
        // coins read just before.
        RoomPlay.hold(p, LEFT_X, LEFT_Y, () -> chest.opened);
        assertEquals(coins + Chest.REWARD, p.g.coins);
        // Half a second past OPEN_TIME leaves slack for frame timing before the chest is expected
        // to be hidden.
        p.seconds(Chest.OPEN_TIME + 0.5f); // it stays open a while, then goes
        assertFalse(chest.visible);
        RoomPlay.leave(p, 770, 450, p.g.town);
    }

    @Test
    public void theSlidesLadderLeadsOntoTheSlideWhichBringsThePetDown() {
        Program p = RoomPlay.open(15);
        Outdoor room = (Outdoor) p.g.app;
        // Since bounds.x is the left edge, subtracting half the width centres the pet on the
        // ladder.
        room.bounds.x = Outdoor.LADDER_SLIDE - room.bounds.width / 2; // at the foot of the ladder
        RoomPlay.hold(p, UP_X, UP_Y, () -> room.onSlide);
        p.until(() -> !room.onSlide);
        assertTrue(room.onGround);
        assertEquals(Outdoor.GROUND, room.bounds.y, 0);
        // Ending more than 300 left of the ladder shows the slide carried the pet sideways and did
        // not just bring it back down the ladder.
        assertTrue(room.bounds.x < Outdoor.LADDER_SLIDE - 300);
    }

    @Test
    public void aPreviewedThemeIsPutBackUnlessBoughtAndABoughtOneIsSaved() {
        Program p = RoomPlay.open(15);
        Outdoor room = (Outdoor) p.g.app;
        // 1500 coins can pay for theme 1 at 1000 but not theme 2 at 2000, so both a refused and a
        // paid purchase can be checked.
        p.g.coins = 1500;
        p.tap(690, 450); // the shop
        p.until(() -> room.shop.active && !room.shop.tweenActive);
        p.tap(555, 50); // the next theme, shown at once
        p.tap(555, 50);
        assertEquals(2, room.theme);
        p.tap(400, 50); // 2000 coins: too dear
        assertEquals(1500, p.g.coins);
        p.tap(770, 450); // the exit closes the shop first
        assertSame(room, p.g.app);
        assertEquals(0, room.theme);

        // Waits until the shop is fully closed before opening it again.
        p.until(() -> !room.shop.active && !room.shop.tweenActive);
        p.tap(690, 450);
        p.until(() -> room.shop.active && !room.shop.tweenActive);
        p.tap(555, 50);
        p.tap(400, 50);
        assertEquals(500, p.g.coins);
        p.tap(770, 450);
        assertEquals(1, room.theme);

        Outdoor again = RoomPlay.restart(p).g.appLoader.outdoor;
        assertEquals(1, again.theme);
        assertTrue(again.shop.storage.isUnlocked(0, 1));
    }

    @Test
    public void aThemeStillInPreviewWhenTheAppPausesIsNotChargedByThePurchaseButtonAfter() {
        Program p = RoomPlay.open(15);
        Outdoor room = (Outdoor) p.g.app;
        p.g.coins = 1500;
        p.tap(690, 450); // the shop
        p.until(() -> room.shop.active && !room.shop.tweenActive);
        p.tap(555, 50); // theme 1, 1000 coins
        // The pause puts back the previewed theme, so the buy tap that follows finds no preview
        // and charges nothing.
        RoomPlay.pause(p); // the theme in use is put back
        p.main.resume();
        p.tap(400, 50);
        assertEquals(1500, p.g.coins);
        assertEquals(0, room.theme);
    }
}
