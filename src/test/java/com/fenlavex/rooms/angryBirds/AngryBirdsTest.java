/*
 * Tests for the sling game, played through screen touches on a Program. They cover winning from
 * the town and the stars being saved across a restart, three misses ending a try, a world and its
 * levels unlocking from saved stars, and held back closing only the level list. The helpers are
 * used in a fixed order: playLevel picks world 0 and a level, shoot waits until the sling is ready
 * and fires, and hit then places the flying pet onto an enemy.
 */
package com.fenlavex.rooms.angryBirds;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AngryBirdsTest {

    /** From the world map: world 0, then its level. */
    static void playLevel(Program p, AngryBirds room, int level) {
        // World 0's button, then once the tween ends the level's column: level 1 sits at x 134 +
        // 170 = 304.
        p.tap(144, 328);
        p.until(() -> !room.menu.tweenActive);
        p.tap(134 + 170 * level, 323);
        p.until(() -> !room.menu.active);
    }

    /** Pulls the pet in the sling back by dx, dy on the screen and lets go. */
    static AngryBirds.Player shoot(Program p, AngryBirds room, float dx, float dy) {
        // Touches made during a transition, map building or a pet moving to the sling would not
        // reach the sling.
        p.until(() -> !room.transition.active() && !room.constructingMap && !room.player.relocating);
        AngryBirds.Player bird = room.player;
        // The sling's world position is projected to screen coordinates so the touches land on the
        // pet.
        Vector3 sling = room.cam.project(new Vector3(room.slingBounds.x, room.slingBounds.y, 0));
        p.device.touch(MotionEvent.ACTION_DOWN, sling.x, sling.y);
        p.frames(1);
        assertTrue(room.preparingShot);
        // The pull goes opposite to the intended shot, so positive dx and dy aim right and up.
        p.device.touch(MotionEvent.ACTION_MOVE, sling.x - dx, sling.y - dy);
        p.frames(2);
        p.device.touch(MotionEvent.ACTION_UP, sling.x - dx, sling.y - dy);
        p.frames(1);
        assertTrue(bird.launched);
        return bird;
    }

    /** Steers the flying pet to drop onto the first enemy. */
    static void hit(AngryBirds room, AngryBirds.Player bird) {
        // The loop runs over an array copy of the actors and only places the pet onto the first
        // enemy found.
        for (AngryBirds.Actor actor : room.actors.toArray(AngryBirds.Actor.class)) {
            if (actor instanceof AngryBirds.Enemy) {
                Vector2 at = actor.body.getPosition();
                // The pet goes 1.5 above the enemy and falls at 30 downwards, which is enough to
                // knock it out.
                bird.body.setTransform(at.x, at.y + 1.5f, 0);
                bird.body.setLinearVelocity(0, -30);
                return;
            }
        }
    }

    @Test
    public void aPetShotFromTheSlingKnocksOutTheEnemyAndWinsTheLevelFromTheTown() {
        Program p = RoomPlay.town();
        AngryBirds room = p.g.appLoader.angryBirds;
        RoomPlay.enter(p, room);
        playLevel(p, room, 0);
        int coins = p.g.coins;
        AngryBirds.Player bird = shoot(p, room, 60, 30);
        assertEquals(1, room.attempts);
        hit(room, bird);
        p.until(() -> room.levelCompleted);
        assertEquals(0, room.enemiesAlive);
        // At least 10 coins for the win, possibly more.
        assertTrue(p.g.coins >= coins + 10);
        assertEquals(3, room.menu.starsCollected[0]);
        assertTrue(room.menu.levelUnlocked[1]);

        p.until(() -> room.victoryTween.getX() == 1);
        p.tap(282, 111); // back to the levels
        p.until(() -> room.menu.active && !room.transition.active());
        RoomPlay.leave(p, 770, 450, p.g.town);

        // A fresh Program built by restart reads the three stars back from storage.
        assertEquals(3, RoomPlay.restart(p).g.appLoader.angryBirds.menu.starsCollected[0]);
    }

    @Test
    public void threeShotsThatMissEndTheTryAndEveryShotBeyondTheLevelsRecordCostsAStar() {
        Program p = RoomPlay.open(27);
        AngryBirds room = (AngryBirds) p.g.app;
        playLevel(p, room, 0);
        // Three nudges miss, game over follows, and the level restarts with attempts back at 0 and
        // the enemy alive.
        for (int i = 0; i < 3; i++) shoot(p, room, 3, 0); // a nudge: the pet drops by the sling
        p.until(() -> room.gameOver);
        p.until(() -> !room.gameOver);
        assertEquals(0, room.attempts);
        assertEquals(1, room.enemiesAlive);
        assertFalse(room.levelCompleted);

        shoot(p, room, 3, 0);
        // Two shots on this try win with two stars, one fewer than the single shot in the first
        // test.
        hit(room, shoot(p, room, 60, 30));
        p.until(() -> room.levelCompleted);
        assertEquals(2, room.menu.starsCollected[0]);
    }

    @Test
    public void aWorldOpensWithItsStarsAndALevelOnceTheOneBeforeIsWon() {
        // Saved stars total 3 times 5 plus 1, which is 16: enough for world 1, not world 2.
        RoomPlay.saved("angryBirds_starsCollected0", 3, "angryBirds_starsCollected1", 3, "angryBirds_starsCollected2", 3,
                "angryBirds_starsCollected3", 3, "angryBirds_starsCollected4", 3, "angryBirds_starsCollected5", 1);
        Program p = RoomPlay.open(27);
        AngryBirds room = (AngryBirds) p.g.app;
        p.tap(512, 137); // world 2 needs 32 stars, world 1 16
        // -1 means no world was chosen, because the tap on world 2 was refused.
        assertEquals(-1, room.menu.worldToLoad);
        p.tap(130, 130);
        assertEquals(1, room.menu.worldToLoad);
        p.until(() -> !room.menu.tweenActive);
        p.tap(134 + 170, 323); // its second level is locked until the first is won
        p.frames(2);
        assertFalse(room.transition.active());
        p.tap(134, 323);
        p.until(() -> !room.menu.active);
        // World 1's first level has index 8 in room.level.
        assertEquals(8, room.level);
    }

    @Test
    public void backHeldOverAFewFramesClosesTheWorldsLevelsAndStaysInTheRoom() {
        Program p = RoomPlay.open(27);
        AngryBirds room = (AngryBirds) p.g.app;
        p.tap(144, 328);
        p.until(() -> !room.menu.tweenActive);
        // Back held over five frames must close only the level list, not leave the room.
        p.holdBack(5);
        p.seconds(1);
        assertEquals(-1, room.menu.worldToLoad);
        assertSame(room, p.g.app);
    }
}
