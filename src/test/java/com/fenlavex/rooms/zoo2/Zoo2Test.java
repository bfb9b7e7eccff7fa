package com.fenlavex.rooms.zoo2;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.RoomPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** At the start the camera shows the world's corner at zoom 1: a tap at x, y lands on the world's x, y. */
@RunWith(RobolectricTestRunner.class)
public class Zoo2Test {
    /** The middle of cell (8, 4), free at the start, and of the fixed road (3, 3) to the gate. */
    static final float CELL_X = 450, CELL_Y = 125, ROAD_X = 195, ROAD_Y = 95;

    /** Opens the build menu and taps its button i (road, habitat, decoration, stand, bulldozer). */
    static void menu(Program p, Zoo2 zoo, int i) {
        p.until(() -> zoo.alpha[Zoo2.A_GUI] == 1);
        p.tap(749, 434);
        p.until(() -> zoo.subMenu.menuOpen);
        p.tap(749, 434 - 75 * (i + 1));
    }

    /** Picks the stand in the shop's slot on its page, ready to be placed. */
    static void pickStand(Program p, Zoo2 zoo, int page, int slot) {
        menu(p, zoo, SubMenu.VENDOR);
        p.until(() -> zoo.alpha[Zoo2.A_SHOP] == 1);
        for (int i = 0; i < page; i++) p.tap(644, 117);
        p.tap(228 + 129 * slot, 254);
        p.until(() -> !zoo.shop.active);
    }

    static Vendor stand(Zoo2 zoo) {
        for (Tile t : zoo.tiles.toArray(Tile.class)) if (t instanceof Vendor) return (Vendor) t;
        return null;
    }

    @Test
    public void aStandBuiltFromTheTownEarnsIsCollectedAndIsThereOnTheNextVisit() {
        Program p = RoomPlay.town();
        Zoo2 zoo = p.g.appLoader.zoo2;
        RoomPlay.enter(p, zoo);
        int coins = p.g.coins;
        pickStand(p, zoo, 0, 0);
        p.tap(CELL_X, CELL_Y); // shows where it goes
        assertNull(stand(zoo));
        p.tap(CELL_X, CELL_Y); // and builds it
        Vendor stand = stand(zoo);
        assertEquals(8, stand.tileX);
        assertEquals(coins - 100, p.g.coins);
        p.tap(675, 448); // done building

        p.until(() -> !stand.showBuildProgress);
        stand.actionTimer = Vendor.INCOME_TIME - 0.5f;
        p.seconds(1);
        p.tap(CELL_X, CELL_Y);
        assertEquals(coins - 100 + 10, p.g.coins);
        RoomPlay.leave(p, 186, 448, p.g.town);

        RoomPlay.enter(p, zoo);
        assertEquals(4, stand(zoo).tileY);
        assertTrue(zoo.tileOccupied[8][4]);
    }

    @Test
    public void aStandIsBuiltOnlyOnFreeCellsAndWithTheCoinsForIt() {
        Program p = RoomPlay.open(24);
        Zoo2 zoo = (Zoo2) p.g.app;
        pickStand(p, zoo, 1, 2); // stand 6 covers a diamond of four cells above its own
        p.tap(250, 75); // cell (4, 2): its diamond takes in the gate's road at (3, 3)
        p.tap(250, 75);
        assertFalse(zoo.possiblePlacement);
        assertNull(stand(zoo));

        p.g.coins = Shop.VENDOR_COST[6] - 1;
        p.tap(CELL_X, CELL_Y);
        p.tap(CELL_X, CELL_Y);
        assertNull(stand(zoo));
        assertEquals(Shop.VENDOR_COST[6] - 1, p.g.coins);

        p.g.coins = 1000;
        p.tap(CELL_X, CELL_Y);
        assertEquals(6, stand(zoo).type);
        assertEquals(1000 - Shop.VENDOR_COST[6], p.g.coins);
        assertTrue(zoo.tileOccupied[7][5] && zoo.tileOccupied[9][5] && zoo.tileOccupied[8][6]);
    }

    @Test
    public void theBulldozerRefundsAStandAndFreesItsCellsButLeavesTheGatesRoad() {
        Program p = RoomPlay.open(24);
        Zoo2 zoo = (Zoo2) p.g.app;
        pickStand(p, zoo, 0, 0);
        p.tap(CELL_X, CELL_Y);
        p.tap(CELL_X, CELL_Y);
        int coins = p.g.coins;
        p.tap(675, 448);

        menu(p, zoo, SubMenu.BULLDOZER);
        p.until(() -> zoo.alpha[Zoo2.A_BULLDOZER] == 1);
        p.tap(CELL_X, CELL_Y);
        assertNull(stand(zoo));
        assertEquals(coins + 100, p.g.coins);
        assertFalse(zoo.tileOccupied[8][4]);

        p.tap(ROAD_X, ROAD_Y);
        assertTrue(zoo.roadOccupied[3][3]);
        boolean road = false;
        for (Tile t : zoo.tiles.toArray(Tile.class)) road |= t.category == Zoo2.ENTRANCE_ROAD && t.tileX == 3 && t.tileY == 3;
        assertTrue(road);
    }
}
