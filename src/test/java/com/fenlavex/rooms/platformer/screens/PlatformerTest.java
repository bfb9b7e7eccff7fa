package com.fenlavex.rooms.platformer.screens;

import static org.junit.Assert.*;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.entities.Player;
import com.fenlavex.rooms.platformer.entities.Snail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first level: the pet starts at x 85 on the ground at y 140, the treasure stands at x 3990 on it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformerTest {

    /** From the world map: the first world, then its level. */
    static void playLevel(Program p, Platformer room, int level) {
        p.tap(140, 315);
        p.until(() -> !room.menu.tweenActive);
        p.tap(134 + 170 * level, 323);
        p.until(() -> !room.menuActive && !room.overlay.active());
    }

    /** Drops the pet off the bottom of the map and waits until it is back. */
    static void fall(Program p, Platformer room) {
        room.player.boundingBox.y = -100;
        p.until(() -> !room.player.alive);
        p.until(() -> room.player.alive && !room.overlay.active());
    }

    @Test
    public void theTreasureAtALevelsEndPaysAndCompletesItFromTheTown() {
        Program p = RoomPlay.town();
        Platformer room = p.g.appLoader.platformer;
        RoomPlay.enter(p, room);
        playLevel(p, room, 0);
        int coins = p.g.coins;
        room.player.boundingBox.setPosition(3850, 140); // the last stretch before the treasure
        RoomPlay.hold(p, 240, 75, () -> room.victoryScreen);
        assertEquals(coins + 20, p.g.coins);
        assertTrue(room.menu.levelUnlocked[1]);

        p.until(() -> room.victoryAlpha == 1);
        p.tap(282, 111); // to the levels, the worlds, and out
        p.until(() -> room.menuActive && !room.overlay.active());
        p.tap(770, 450);
        p.until(() -> !room.menu.tweenActive);
        RoomPlay.leave(p, 770, 450, p.g.town);

        assertTrue(RoomPlay.restart(p).g.appLoader.platformer.menu.levelUnlocked[1]);
    }

    @Test
    public void aFallCostsALifeAndGoesBackToTheLastCheckpointUntilTheLastLifeStartsTheLevelOver() {
        Program p = RoomPlay.open(19);
        Platformer room = (Platformer) p.g.app;
        playLevel(p, room, 0);
        Rectangle flag = null;
        for (MapObject o : room.objectLayer.getObjects()) {
            if ("checkpoint".equals(o.getName())) flag = ((RectangleMapObject) o).getRectangle();
        }
        room.player.boundingBox.setPosition(flag.x, flag.y); // at the checkpoint's flag
        p.frames(2);

        fall(p, room);
        assertEquals(Player.LIVES - 1, room.player.lives);
        assertEquals(flag.x, room.player.boundingBox.x, 0);
        fall(p, room);
        assertEquals(flag.x, room.player.boundingBox.x, 0);

        fall(p, room); // the last life
        assertEquals(Player.LIVES, room.player.lives);
        assertEquals(85, room.player.boundingBox.x, 0);
    }

    static Snail snail(Platformer room) {
        for (DynamicObject o : room.objects.toArray(DynamicObject.class)) if (o instanceof Snail) return (Snail) o;
        return null;
    }

    @Test
    public void runningIntoASnailCostsALifeAStompShellsItAndASecondKnocksItOut() {
        Program p = RoomPlay.open(19);
        Platformer room = (Platformer) p.g.app;
        playLevel(p, room, 0);
        Snail first = snail(room);
        room.player.boundingBox.setPosition(first.boundingBox.x - 30, first.boundingBox.y); // side on
        p.until(() -> !room.player.alive);
        p.until(() -> room.player.alive && !room.overlay.active());
        assertEquals(Player.LIVES - 1, room.player.lives);

        Snail s = snail(room); // the level's snails come back with the restart
        int coins = p.g.coins;
        room.player.boundingBox.setPosition(s.boundingBox.x, s.boundingBox.y + 30); // just above it, falling
        p.until(() -> s.shell);
        assertEquals(coins + 1, p.g.coins);
        p.until(() -> !s.solid); // the bounce brings the pet down on the shell again
        assertEquals(coins + 3, p.g.coins);
        assertEquals(Player.LIVES - 1, room.player.lives);
    }
}
