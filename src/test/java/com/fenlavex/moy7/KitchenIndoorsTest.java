/*
 * Tests the indoor kitchen reached through the kitchen door. A burger is built layer by layer,
 * priced by its layers, bought and dragged to the pet, and an unfed burger is still there after a
 * pause and a new start. enter opens the indoor kitchen, and go moves between the counter and the
 * kitchen, waiting for both the location change and the fade.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KitchenIndoorsTest {

    /**
     * Taps the door and requires the indoor kitchen to be the active app before returning it.
     */
    static KitchenIndoors enter(Program p) {
        p.tap(440, 380); // the kitchen door
        KitchenIndoors in = p.g.kitchenIndoors;
        assertSame(in, p.g.app);
        return in;
    }

    /** To the burger counter or back, and waits for the fade. */
    static void go(Program p, KitchenIndoors in, float x, float y, KitchenIndoors.Location to) {
        p.tap(x, y);
        // Waits for both the target location and the end of the fade, so the next tap lands on the
        // new view.
        p.until(() -> in.location == to && !in.transition.active());
    }

    @Test
    public void aBurgerMadeAndBoughtIndoorsFeedsThePet() {
        Program p = Program.startInHouse();
        KitchenIndoors in = enter(p);
        go(p, in, 385, 390, KitchenIndoors.Location.BURGER);
        p.tap(418, 480); // bun bottom
        p.tap(88, 574); // patty
        p.tap(400, 560); // bun top
        // Bun bottom 5, patty 10 and bun top 5 make 20.
        assertEquals(5 + 10 + 5, in.burgerCost);
        p.tap(440, 335); // buy
        // The purchase takes 20 from the starting 500, leaving 480.
        assertEquals(480, p.g.coins);
        p.until(() -> in.location == KitchenIndoors.Location.KITCHEN && !in.transition.active());
        assertEquals(1, in.burgerSize);
        // The bought burger's value equals its cost of 20.
        assertEquals(20, in.burger.value);

        float hunger = p.g.stats.stat[Stats.HUNGER];
        // Dragging from the burger to the pet and holding for 0.2 s feeds it, which clears
        // in.burger.
        MainRoomTest.drag(p, 395, 108, 240, 214, 0.2f);
        assertNull(in.burger);
        p.seconds(2);
        assertTrue(p.g.stats.stat[Stats.HUNGER] > hunger + 0.05f);

        p.tap(450, 770);
        assertNull(p.g.app);
    }

    @Test
    public void theBurgerCostsItsLayersAndStaysWhenThePetIsAway() {
        Program p = Program.startInHouse();
        KitchenIndoors in = enter(p);
        go(p, in, 385, 390, KitchenIndoors.Location.BURGER);
        // Sixteen patty taps stop at BURGER_LAYER_LIM layers, costing 150.
        for (int i = 0; i < 16; i++) p.tap(88, 574);
        assertEquals(KitchenIndoors.BURGER_LAYER_LIM, in.burgerToppings.size);
        assertEquals(150, in.burgerCost);
        // 149 coins are one short of 150, so the buy leaves the coins unchanged.
        p.g.coins = 149;
        p.tap(440, 335);
        assertEquals(149, p.g.coins);
        p.tap(300, 770); // delete
        assertEquals(0, in.burgerCost);
        // Delete clears the cost and also returns the next layer's height to BURGER_START.
        assertEquals(KitchenIndoors.BURGER_START, in.nextBurgerY, 0);

        p.tap(418, 480);
        p.tap(88, 574);
        p.tap(375, 770); // undo takes the patty back
        // Undo removes only the last layer, leaving the 5-coin bun bottom.
        assertEquals(5, in.burgerCost);
        assertEquals(1, in.burgerToppings.size);
        p.tap(400, 560);
        p.tap(440, 335);
        // 149 less the 10 for bun bottom and bun top leaves 139.
        assertEquals(139, p.g.coins);
        p.until(() -> in.location == KitchenIndoors.Location.KITCHEN && !in.transition.active());
        // Leaves the kitchen without feeding, so the bought burger remains when the program is
        // paused.
        p.tap(450, 770);
        p.main.pause();

        Program q = Program.startInHouse(); // the pacing goes on
        KitchenIndoors again = enter(q);
        // The new program still has the burger with value 10 and two toppings.
        assertEquals(1, again.burgerSize);
        assertEquals(10, again.burger.value);
        assertEquals(2, again.burger.toppings.size);
    }
}
