package com.fenlavex.rooms.housedefense;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HouseDefenseTest {

    @Test
    public void theTutorialWaveIsBeatenWithItsTrapsAndTheNextLevelIsSaved() {
        Program p = RoomPlay.open(8);
        HouseDefense room = (HouseDefense) p.g.app;
        assertTrue(room.tutorial);
        p.tap(98, 300); // the shop: the sleep generator,
        p.tap(344, 300); // the spear trap
        p.tap(724, 58); // and play
        p.until(() -> !room.shop.active);

        p.tap(210, 55); // the generator's slot, then its spot upstairs
        p.tap(150, 300);
        assertEquals(1, room.traps.size());
        assertEquals(50, room.sleep);
        p.until(() -> room.extras.size() > 0); // it makes sleep, collected with a tap
        p.tap(150, 255);
        assertEquals(100, room.sleep);
        p.tap(305, 55); // the spear, by the door downstairs
        p.tap(244, 170);
        assertEquals(2, room.traps.size());

        int coins = p.g.coins;
        p.until(() -> room.gameOver);
        assertTrue(room.victorious);
        assertEquals(1, room.enemiesKilled);
        assertEquals(coins + 5, p.g.coins);
        assertEquals(1, room.level);
        assertEquals(2, room.diamonds);

        p.until(() -> room.gameOverTween.getX() == 1);
        p.tap(400, 83); // the next level starts in the shop
        p.until(() -> !room.gameOver);
        assertFalse(room.tutorial);
        assertTrue(room.shop.active);
        RoomPlay.leave(p, 770, 450, p.g.appLoader);

        HouseDefense again = RoomPlay.restart(p).g.appLoader.houseDefense;
        assertEquals(1, again.level);
        assertEquals(2, again.diamonds);
        assertFalse(again.tutorial);
    }

    /** A level after the tutorial, with the sleep generator and the spear in the first two slots. */
    static Program level(int level) {
        RoomPlay.saved("HouseDefense_level", level, "HouseDefense_trapsInventory0", 0, "HouseDefense_trapsInventory1", 1);
        Program p = RoomPlay.open(8);
        p.tap(724, 58);
        p.until(() -> !((HouseDefense) p.g.app).shop.active);
        return p;
    }

    @Test
    public void aTrapCostsSleepAndItsSlotsCooldownTakesAFreeSpotOnlyAndTheTrashFreesIt() {
        Program p = level(1);
        HouseDefense room = (HouseDefense) p.g.app;
        assertEquals(200, room.sleep);
        p.tap(305, 55); // the spear, on the ground floor's third spot (never a door there before level 3)
        p.tap(350, 180);
        assertEquals(1, room.traps.size());
        assertEquals(100, room.sleep);
        p.tap(305, 55); // cooling down: not picked, so the tap on the map builds nothing
        assertEquals(-1, room.invSelected);
        p.tap(350, 300);
        assertEquals(1, room.traps.size());

        p.tap(210, 55); // the generator, on the spear's spot
        p.tap(350, 180);
        assertEquals(1, room.traps.size());
        assertEquals(100, room.sleep);

        p.tap(38, 50); // the trash, then the spear
        p.tap(350, 180);
        p.frames(1);
        assertEquals(0, room.traps.size());
        p.tap(210, 55);
        p.tap(350, 180);
        assertTrue(room.traps.get(0) instanceof TrapSleepGenerator);
        assertEquals(50, room.sleep);
    }

    @Test
    public void anEnemyMayComeInOverALoweredBridge() {
        Program p = level(4); // three floors
        HouseDefense room = (HouseDefense) p.g.app;
        for (Floor f : room.floors) f.leftBridge = f.rightBridge = f.floor > 0;
        p.until(() -> room.floors.get(2).leftBridgeRot == 0 && room.floors.get(2).rightBridgeRot == 0);
        room.enemies.clear();
        for (int i = 0; i < 20; i++) room.spawnEnemy(); // two ground entries against four bridges each time
        boolean bridge = false;
        for (Enemy e : room.enemies) {
            assertEquals(e.tileY * 130 + 123, e.pos.y, 0);
            bridge |= e.tileY > 0;
        }
        assertTrue(bridge);
    }

    @Test
    public void diamondsUnlockTrapsAPickWaitsForAFreedSlotAndPlayNeedsTwo() {
        RoomPlay.saved("HouseDefense_level", 1, "HouseDefense_diamonds", 60);
        Program p = RoomPlay.open(8);
        HouseDefense room = (HouseDefense) p.g.app;
        p.tap(98, 300);
        p.tap(724, 58); // one trap is not enough
        assertFalse(room.shop.tweenActive);

        float[][] locked = {{584, 300}, {98, 180}, {344, 180}, {584, 180}}; // traps 2 to 5
        for (float[] t : locked) {
            p.tap(t[0], t[1]); // bought,
            p.tap(t[0], t[1]); // then picked
        }
        assertEquals(5, room.diamonds);
        assertArrayEquals(new int[]{0, 2, 3, 4, 5}, room.trapsInventory);
        p.tap(344, 300); // the spear, with every slot full: it waits
        assertArrayEquals(new int[]{0, 2, 3, 4, 5}, room.trapsInventory);
        p.tap(305, 55); // until a slot is emptied
        assertArrayEquals(new int[]{0, 1, 3, 4, 5}, room.trapsInventory);
        p.tap(724, 58);
        assertTrue(room.shop.tweenActive);
        RoomPlay.leave(p, 770, 450, p.g.appLoader);

        HouseDefense again = RoomPlay.restart(p).g.appLoader.houseDefense;
        assertArrayEquals(new int[]{0, 1, 3, 4, 5}, again.trapsInventory);
        assertTrue(again.shop.trapUnlocked[2]);
        assertEquals(5, again.diamonds);
    }

    @Test
    public void thePusherTurnsToTheEnemyComingAtItNotToOneWalkingAway() {
        Program p = level(1);
        HouseDefense room = (HouseDefense) p.g.app;
        room.enemies.clear();
        room.spawnEnemy();
        room.spawnEnemy();
        TrapPusher pusher = new TrapPusher(room, 2, 0, false); // at x 350 on the ground floor
        float[] x = {380, 320}; // one coming in from its right, then one left of it walking away
        for (int i = 0; i < 2; i++) {
            Enemy e = room.enemies.get(i);
            e.tileX = 2;
            e.tileY = 0;
            e.pos.x = x[i];
            e.setMoveLeft();
        }
        pusher.update(0);
        assertTrue(pusher.facingRight);
    }
}
