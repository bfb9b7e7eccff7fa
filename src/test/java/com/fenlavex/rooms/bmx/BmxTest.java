/*
 * Tests for the bike game, where the rider is driven by holding a strip of the screen. They check
 * that reaching the finish unlocks the next level and that this is saved across a restart, that a
 * star pays 30 coins, and that a crash restarts the level at the spawn while keeping the coins.
 * place puts the frame and both wheels where a test needs them, and playFirstLevel goes through
 * the menu to world 1's first level.
 */
package com.fenlavex.rooms.bmx;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BmxTest {
    /** The screen's strip that drives the rear wheel forward. */
    static final float DRIVE_X = 240, DRIVE_Y = 75;

    /** From the world map: world 1, then its first level. */
    static void playFirstLevel(Program p, Bmx room) {
        // World 1's button, then once the tween ends the first level's button; the wait covers the
        // menu closing and the transition.
        p.tap(184, 326);
        p.until(() -> !room.menu.tweenActive);
        p.tap(134, 323);
        p.until(() -> !room.menu.active && !room.transition.active());
    }

    /** Puts the bike, at rest, with its frame at x, y and turned by the angle in radians. */
    static void place(Bmx room, float x, float y, float angle) {
        Player bike = room.player;
        bike.body.setTransform(x, y, angle);
        // The wheels sit 1.6 ahead of and behind the frame and 0.3 below it, turned with it: at
        // angle 0 the rear wheel goes to x - 1.6, y - 0.3.
        Vector2 rear = new Vector2(-1.6f, -0.3f).rotateRad(angle), front = new Vector2(1.6f, -0.3f).rotateRad(angle);
        bike.rearWheel.setTransform(x + rear.x, y + rear.y, 0);
        bike.frontWheel.setTransform(x + front.x, y + front.y, 0);
        // All velocities are cleared so the bike does not carry the speed it had before the move.
        bike.body.setLinearVelocity(0, 0);
        bike.body.setAngularVelocity(0);
        bike.rearWheel.setLinearVelocity(0, 0);
        bike.frontWheel.setLinearVelocity(0, 0);
    }

    @Test
    public void aLevelRiddenToTheFinishUnlocksTheNextAndIsSaved() {
        Program p = RoomPlay.town();
        Bmx room = p.g.appLoader.bmx;
        RoomPlay.enter(p, room);
        playFirstLevel(p, room);
        place(room, 300, 24, 0); // a stretch from the finish
        // Waits for the wheels to touch ground so that driving pushes the bike forward.
        p.until(() -> room.player.onGround);
        // The hold ends on either outcome, so a crash fails the next assertion instead of hanging
        // the test.
        RoomPlay.hold(p, DRIVE_X, DRIVE_Y, () -> room.levelCompleted || room.crashed);
        assertTrue(room.levelCompleted);
        assertTrue(room.menu.levelUnlocked[1]);

        p.until(() -> room.victoryTween.getX() == 1);
        p.tap(282, 111);
        p.until(() -> room.menu.active && !room.transition.active());
        RoomPlay.leave(p, 770, 450, p.g.town);

        assertTrue(RoomPlay.restart(p).g.appLoader.bmx.menu.levelUnlocked[1]);
    }

    @Test
    public void aStarPaysAndCountsUntilACrashStartsTheLevelOver() {
        Program p = RoomPlay.open(26);
        Bmx room = (Bmx) p.g.app;
        playFirstLevel(p, room);
        int coins = p.g.coins;
        place(room, 62, 28, 0); // on the first star
        p.frames(2);
        // Touching the star counts it, hides it and pays 30 coins.
        assertEquals(1, room.starsCollected);
        assertFalse(room.star1.visible);
        assertEquals(coins + 30, p.g.coins);

        place(room, 100, 30, (float) Math.PI); // upside down: the rider's head lands first
        p.until(() -> room.crashed);
        p.until(() -> !room.crashed);
        // The crash resets the level: the count goes back to 0, the star shows again and the bike
        // respawns at SPAWN_X, but the 30 coins are kept.
        assertEquals(0, room.starsCollected);
        assertTrue(room.star1.visible);
        assertEquals(Player.SPAWN_X, room.player.body.getPosition().x, 0.5f);
        assertEquals(coins + 30, p.g.coins);
    }

    @Test
    public void backHeldOverAFewFramesClosesTheWorldsLevelsAndStaysInTheRoom() {
        Program p = RoomPlay.open(26);
        Bmx room = (Bmx) p.g.app;
        p.tap(184, 326);
        p.until(() -> !room.menu.tweenActive);
        p.holdBack(5);
        p.seconds(1);
        // Back held over five frames must close only the level list, not leave the room.
        assertEquals(-1, room.menu.worldToLoad);
        assertSame(room, p.g.app);
    }
}
