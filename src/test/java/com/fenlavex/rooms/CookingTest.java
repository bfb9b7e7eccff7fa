/*
 * Tests the cooking room opened from the indoor kitchen. Ingredients dragged from two shelves into
 * the basket narrow the possible recipes. A complete recipe is bought and baked, and the pastry is
 * saved among the kitchen's foods. The second test checks that a wrong ingredient, or too few
 * coins, stops the purchase.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookingTest {

    /** The indoor kitchen's baking corner opens the cooking room. */
    static Cooking open(Program p) {
        p.open(p.g.kitchenIndoors, Game.MAIN_TO_APP);
        return (Cooking) p.open(p.g.appLoader.cooking, Game.APP_TO_APP);
    }

    /** Takes an ingredient from its shelf (row 0 or 1, column 0 to 3) into the basket. */
    static void shop(Program p, int row, int column) {
        // Shelf columns are 120 px apart from x 60 and rows are 125 px apart from y 583, so row 1,
        // column 2 is at (300, 458). Every item is dropped at (140, 280).
        RoomPlay.drag(p, 60 + column * 120, 583 - row * 125, 140, 280);
    }

    @Test
    public void aRecipeBoughtIsBakedIntoAPastryForTheKitchen() {
        Program p = Program.startInHouse();
        Cooking cooking = open(p);
        shop(p, 0, 0); // milk
        shop(p, 0, 1); // egg
        shop(p, 1, 0); // butter
        assertEquals(40, cooking.cost);
        assertEquals(6, cooking.recipeComplete.pastry);
        p.tap(418, 250);
        // Buying the 40-coin recipe leaves 460 of the starting 500.
        assertEquals(460, p.g.coins);
        p.until(() -> cooking.machineReady && cooking.ingredients.size == 0);
        p.tap(116, 545);
        p.until(() -> p.g.app == p.g.kitchenIndoors && p.idle());

        RoomPlay.pause(p);
        Preferences prefs = p.main.prefs;
        String k = "KitchenIndoors_";
        boolean found = false; // a pastry (food type 2) of recipe 6 worth its 40 coins
        // The kitchen saves its foods under numbered keys up to junkFoodsSize, each with a type, a
        // recipe index and a value.
        for (int i = 0; i < prefs.getInteger(k + "junkFoodsSize"); i++) {
            found |= prefs.getInteger(k + "type" + i) == 2 && prefs.getInteger(k + "index" + i) == 6
                    && prefs.getInteger(k + "value" + i) == 40;
        }
        assertTrue(found);
    }

    @Test
    public void aWrongIngredientHidesItsRecipesUntilResetAndBuyingNeedsTheCoins() {
        Program p = Program.startInHouse();
        Cooking cooking = open(p);
        shop(p, 1, 2); // sugar
        assertEquals(5, cooking.possibleRecipes);
        // The tap at x 339 empties the choice: cost falls to 0, and the possible recipes go from 5
        // back to 10.
        p.tap(339, 250);
        assertEquals(0, cooking.cost);
        assertEquals(10, cooking.possibleRecipes);

        shop(p, 0, 0);
        shop(p, 0, 1);
        shop(p, 1, 0);
        // One coin below the 40 cost, nothing is bought and no coins are taken.
        p.g.coins = 39;
        p.tap(418, 250);
        assertFalse(cooking.completedRecipe);
        assertEquals(39, p.g.coins);
        p.tap(450, 770);
        assertSame(p.g.kitchenIndoors, p.g.app);
    }
}
