/*
 * Checks the sandbox inventory's stacking and trash refunds. A multi-tile piece folds into its
 * whole item's stack, new items take hotbar slots in the order they are added, and trashing a
 * stack returns each unit's recipe materials. Back first closes the open inventory and leaves the
 * room in place.
 */
package com.fenlavex.rooms.terraria;

import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.Inventory;
import com.fenlavex.rooms.terraria.utils.Inventory.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {
    static final int WOOD = 1, COTTON = 2, BLUE = 4, BED = 141, BED_RIGHT = 142;

    /**
     * Reads an item's quantity, counting an item that get does not return as zero.
     */
    static int count(Inventory inventory, Category category, int type) {
        Inventory.Item item = inventory.get(category, type);
        return item == null ? 0 : item.quantity;
    }

    @Test
    public void itemsStackByTheirRecipeFillTheHotbarFirstAndTheTrashRefundsTheRecipe() {
        Program p = Program.startInHouse();
        Terraria room = TerrariaTest.open(p);
        Inventory inventory = room.inventory;
        inventory.add(Category.TILE, BED_RIGHT); // the bed's right half is a bed
        inventory.add(Category.TILE, BED);
        inventory.add(Category.MAT, WOOD, 1);
        Inventory.Item bed = inventory.get(Category.TILE, BED);
        assertEquals(2, bed.quantity);
        assertTrue(bed.multiTile);
        assertNull(inventory.get(Category.TILE, BED_RIGHT));
        // The beds were added first and so take slot 0, and wood takes the next slot.
        assertEquals(0, bed.slot);
        assertEquals(1, inventory.get(Category.MAT, WOOD).slot);

        p.tap(700, 450); // the inventory
        assertTrue(inventory.active);
        p.tap(250, 30); // the beds' slot
        // Two beds refund 4 cotton, 2 blue and 4 wood, which with the 1 wood already held makes 5.
        p.tap(110, 235); // into the trash: both beds' materials come back
        assertNull(inventory.get(Category.TILE, BED));
        assertEquals(4, count(inventory, Category.MAT, COTTON));
        assertEquals(2, count(inventory, Category.MAT, BLUE));
        assertEquals(5, count(inventory, Category.MAT, WOOD));

        p.tap(770, 450); // back closes the inventory before it leaves
        assertFalse(inventory.active);
        // The room is still the current app, so the back tap only closed the inventory.
        assertSame(room, p.g.app);
    }
}
