package com.fenlavex.rooms.terraria;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.Inventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sandbox room on world 0's map: the player stands at the spawn, tile (50, 20), on grass
 * (tile 1, which a dig takes whole with the grass above it); a house with doors at columns 52 and 57 and the bed at 54-55 is to the
 * right. Worlds 1 and 2 have the bed at (39, 15) and a way-home portal at (32, 15).
 */
@RunWith(RobolectricTestRunner.class)
public class TerrariaTest {
    static final int GRASS = 1, PORTAL_1 = 212, PORTAL_1_TOP = 211, DOOR = 28, DOOR_OPEN = 30, BED = 141;

    static Terraria open(Program p) {
        p.openAppList();
        return (Terraria) p.openRoom(20);
    }

    /** Points the joystick: a tap at its angle, which the player keeps after the finger lifts. */
    static void point(Program p, float degrees) {
        p.tap(740 + 50 * (float) Math.cos(Math.toRadians(degrees)), 180 + 50 * (float) Math.sin(Math.toRadians(degrees)));
    }

    static int tileAt(TiledMapTileLayer layer, int x, int y) {
        TiledMapTileLayer.Cell cell = layer.getCell(x, y);
        return cell == null || cell.getTile() == null ? 0 : cell.getTile().getId();
    }

    @Test
    public void diggingATilePaysItsCoinsAndTheWorldAndInventoryAreThereOnTheNextVisit() {
        Program p = Program.startInHouse();
        Terraria room = open(p);
        assertEquals(50, room.player.tileX);
        assertEquals(20, room.player.tileY);
        int coins = p.g.coins;

        point(p, 270); // down, at the grass under the feet
        p.device.touch(MotionEvent.ACTION_DOWN, 745, 290); // hold the jackhammer's button
        p.until(() -> room.tilesRemoved.size == 1);
        p.device.touch(MotionEvent.ACTION_UP, 745, 290);
        p.until(() -> room.player.onGround && room.player.tileY == 19); // dropped into the hole

        assertEquals(coins, p.g.coins);
        assertEquals(0, tileAt(room.mapLayer, 50, 19));
        assertEquals(0, tileAt(room.grassLayer, 50, 20));
        assertEquals(1, room.inventory.get(Inventory.Category.TILE, GRASS).quantity);
        RoomPlay.leave(p, 770, 450, p.g.appLoader);
        assertEquals("TILE,1,0,1", room.prefs.getString("terrariaInventory0"));

        assertSame(room, p.openRoom(20)); // the next visit loads the map afresh and replays the save
        assertEquals(0, tileAt(room.mapLayer, 50, 19));
        assertEquals(1, tileAt(room.mapLayer, 51, 19)); // its neighbour stayed
        assertEquals(0, tileAt(room.grassLayer, 50, 20)); // with its grass, where the dug one's is gone
        assertEquals(Terraria.GRASS_TILE, tileAt(room.grassLayer, 51, 20));
        assertEquals(19, room.player.tileY);
        assertEquals(1, room.inventory.get(Inventory.Category.TILE, GRASS).quantity);
    }

    @Test
    public void aPortalPlacedAtHomeLeadsToItsWorldWhoseOwnPortalBringsThePlayerBackToIt() {
        Program p = Program.startInHouse();
        Terraria room = open(p);
        room.inventory.add(Inventory.Category.TILE, PORTAL_1, 2); // two made portals, in the first hotbar slot

        p.tap(250, 30); // the slot: placing starts
        point(p, 0); // right of the player
        p.tap(767, 289); // place
        assertEquals(PORTAL_1, tileAt(room.decorationLayer, 51, 20));
        assertEquals(PORTAL_1_TOP, tileAt(room.decorationLayer, 51, 21));
        assertEquals(1, room.inventory.get(Inventory.Category.TILE, PORTAL_1).quantity);
        p.tap(687, 273); // done placing

        RoomPlay.hold(p, 150, 50, () -> room.player.tileX == 51); // walk onto it
        assertEquals(1, room.player.currentPortalLocation);
        p.tap(650, 50); // go through
        p.until(() -> room.worldId == 1 && !room.transition.active());
        assertEquals(39, room.player.tileX); // at the world's bed
        assertEquals(15, room.player.tileY);

        p.tap(250, 30); // a portal can't be placed away from home, even on a free cell
        point(p, 90);
        p.tap(767, 289);
        assertEquals(0, tileAt(room.decorationLayer, 39, 16));
        assertEquals(1, room.inventory.get(Inventory.Category.TILE, PORTAL_1).quantity);
        p.tap(687, 273);

        RoomPlay.hold(p, 50, 50, () -> room.player.tileX == 32); // walk to the world's portal
        p.tap(650, 50);
        p.until(() -> room.worldId == 0 && !room.transition.active());
        p.frames(2);
        assertEquals(51, room.player.tileX); // back where the trip began
        assertEquals(20, room.player.tileY);
        assertEquals(PORTAL_1, tileAt(room.decorationLayer, 51, 20)); // the home portal was kept
        assertEquals(1, room.player.currentPortalLocation);
    }

    @Test
    public void lootPaysByItsMaterialAndTakingTheBedTakesBothHalvesAndTheWayHome() {
        Program p = Program.startInHouse();
        Terraria room = open(p);
        RoomPlay.leave(p, 770, 450, p.g.appLoader);
        p.openRoom(20); // a later visit, when the room still holds the first one's lists
        int coins = p.g.coins;
        room.lootTile(80, 23); // a tree trunk: three wood for 2 coins
        room.lootTile(68, 11); // gold ore: 15 coins
        assertEquals(coins + 17, p.g.coins);
        assertEquals(3, room.inventory.get(Inventory.Category.MAT, 1).quantity);
        assertEquals(1, room.inventory.get(Inventory.Category.MAT, 10).quantity);

        room.lootTile(55, 20); // the bed's right half
        assertEquals(0, tileAt(room.decorationLayer, 54, 20));
        assertEquals(0, tileAt(room.decorationLayer, 55, 20));
        assertEquals(1, room.inventory.get(Inventory.Category.TILE, BED).quantity);
        float x = room.player.bounds.x;
        p.tap(560, 450); // home: no bed is left to go to
        assertEquals(x, room.player.bounds.x, 0);
        assertEquals(0, room.respawnTiles.size);
    }

    @Test
    public void aDoorOpensAsThePlayerReachesItAndClosesBehind() {
        Program p = Program.startInHouse();
        Terraria room = open(p);
        assertEquals(DOOR, tileAt(room.decorationLayer, 52, 20));
        p.device.touch(MotionEvent.ACTION_DOWN, 150, 50); // walk right into the house
        p.until(() -> room.player.tileX == 51);
        p.frames(1);
        assertEquals(DOOR_OPEN, tileAt(room.decorationLayer, 52, 20));
        p.until(() -> room.player.tileX == 53);
        p.device.touch(MotionEvent.ACTION_UP, 150, 50);
        p.frames(1);
        assertEquals(DOOR, tileAt(room.decorationLayer, 52, 20));
    }
}
