/*
 * Tests Burgers, where ingredient buttons build the shown order against a clock. BUTTON maps each
 * ingredient id to its screen point, and tapIngredient taps it. The first test builds the whole
 * order for one point and three coins per ingredient, then lets the clock run out, which saves the
 * record and resets gameT. The second checks the clock cost of a wrong tap and the clock gain of a
 * right one.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BurgersTest {
    /** The button of each ingredient, by id: bread, meat, cheese, salad, tomato, onion, bread. */
    static final float[][] BUTTON = {{80, 150}, {400, 150}, {400, 60}, {240, 150}, {240, 60}, {80, 60}, {80, 150}};

    static void tapIngredient(Program p, int ingredient) {
        p.tap(BUTTON[ingredient][0], BUTTON[ingredient][1]);
    }

    @Test
    public void theOrderBuiltPaysAndTheClockRunningOutSavesTheRecord() {
        Program p = play(49, 312, 245);
        Burgers game = (Burgers) p.g.app;
        int coins = p.g.coins, size = game.order.size;
        // Taps each ingredient in the order's own sequence.
        for (int i = 0; i < size; i++) tapIngredient(p, game.order.get(i));
        p.until(() -> game.score == 1);
        assertEquals(coins + 3 * size, p.g.coins);
        p.until(() -> game.ingredients.size == 0);
        // currentIngredient goes back to 0 once the finished burger clears.
        assertEquals(0, game.currentIngredient);

        p.until(() -> game.gameOver);
        assertEquals(1, record(p, Burgers.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(Burgers.GAME_T_START, game.gameT, 0);
        leave(p, 450, 652);
    }

    @Test
    public void aWrongIngredientCostsHalfASecondAndARightOneAddsThreeQuarters() {
        Program p = play(49, 312, 245);
        Burgers game = (Burgers) p.g.app;
        // One second of play gives the clock something to lose.
        p.seconds(1);
        float before = game.gameT;
        // The tap is MEAT, or ONION when the order's second item is meat. Either one differs from
        // the bread bottom that is right at this step.
        tapIngredient(p, game.order.get(1) == Burgers.MEAT ? Burgers.ONION : Burgers.MEAT);
        assertEquals(0, game.currentIngredient);
        // The wrong tap takes 0.5 and the tap's two frames another 2/60. For example, 10 becomes
        // about 9.467.
        assertEquals(before - 0.5f - 2 / 60f, game.gameT, 0.01f);

        before = game.gameT;
        tapIngredient(p, Burgers.BREAD_BOTTOM);
        assertEquals(1, game.currentIngredient);
        // The right tap adds 0.75, less the same two frames.
        assertEquals(before + 0.75f - 2 / 60f, game.gameT, 0.01f);
    }
}
