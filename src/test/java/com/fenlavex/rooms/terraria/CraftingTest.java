package com.fenlavex.rooms.terraria;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.Inventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The crafting panel's first list (keys), a row each 85 high from the top: the bed, the ladder (one
 * wood), the door (two wood), then tile 364 (two wood and one star).
 */
@RunWith(RobolectricTestRunner.class)
public class CraftingTest {
    static final int WOOD = 1, LADDER = 27, DOOR = 28, STAR_TILE = 364;

    @Test
    public void aCraftTakesOnlyUnclaimedMaterialsOfAnUnlockedRecipeWhenDoneAndClosingDropsIt() {
        Program p = Program.startInHouse();
        Terraria room = TerrariaTest.open(p);
        Inventory inventory = room.inventory;
        inventory.add(Inventory.Category.MAT, WOOD, 3);

        p.tap(630, 450); // the crafting panel
        p.tap(400, 355); // a ladder
        p.seconds(1);
        p.tap(770, 450); // closed half way: nothing made, nothing paid
        assertFalse(room.crafting.active);
        assertNull(inventory.get(Inventory.Category.TILE, LADDER));
        assertEquals(3, inventory.get(Inventory.Category.MAT, WOOD).quantity);

        p.tap(630, 450);
        p.tap(400, 185); // locked: no star yet
        p.tap(400, 270); // a door claims two wood
        p.tap(400, 270); // a second door would need the one left and another
        p.tap(400, 355); // a ladder takes the last
        p.seconds(1);
        assertEquals(3, inventory.get(Inventory.Category.MAT, WOOD).quantity); // paid as each is done
        p.until(() -> inventory.get(Inventory.Category.TILE, LADDER) != null);
        assertEquals(1, inventory.get(Inventory.Category.TILE, DOOR).quantity);
        assertEquals(1, inventory.get(Inventory.Category.TILE, LADDER).quantity);
        assertNull(inventory.get(Inventory.Category.MAT, WOOD)); // used up, its slot freed
        assertNull(inventory.get(Inventory.Category.TILE, STAR_TILE));
    }

    @Test
    public void unitsDroppedByClosingAreNotMadeAfterReopening() {
        Program p = Program.startInHouse();
        Terraria room = TerrariaTest.open(p);
        Inventory inventory = room.inventory;
        inventory.add(Inventory.Category.MAT, WOOD, 3);

        p.tap(630, 450);
        p.tap(400, 355); // a ladder starts
        p.tap(400, 355); // a second waits
        p.tap(770, 450); // closing drops both
        p.tap(630, 450);
        p.tap(400, 355); // one ladder
        p.seconds(5);
        assertEquals(1, inventory.get(Inventory.Category.TILE, LADDER).quantity);
        assertEquals(2, inventory.get(Inventory.Category.MAT, WOOD).quantity);
    }
}
