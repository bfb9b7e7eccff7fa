/*
 * Exercises the Garbage sorting game through simulated touches under Robolectric: an item dropped
 * into its own can pays, one dropped into another can ends the round, and a drop onto an occupied
 * slot swaps the two items. Each test starts the game with GameSteps.play. It then waits with
 * p.until until two items have scrolled below y 700, where they can be grabbed. Every drag sends
 * down, move and up touches with one frame after each, so the game handles each event on its own
 * frame.
 */
package com.fenlavex.games;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarbageTest {

    /** Drags the item from its slot onto a free slot low in the given column. */
    static void dragTo(Program p, Garbage game, Garbage.Trash item, int column) {
        // The loop does not stop at the first match, so the last free slot in the column whose top
        // lies between 150 and 300 wins; if none qualifies, to stays null and the assertion below
        // fails the test.
        Garbage.Slot to = null;
        for (Garbage.Slot slot : game.slots)
            if (slot.column == column && slot.trashOnSlot == null && slot.bounds.y > 150 && slot.bounds.y < 300) to = slot;
        assertNotNull(to);
        // Adding 42 to the slot corner aims the touch inside the slot's bounds rather than on its
        // edge.
        p.device.touch(MotionEvent.ACTION_DOWN, item.slot.bounds.x + 42, item.slot.bounds.y + 42);
        p.frames(1);
        // Checks that the grab took hold before moving, so a failed drag shows up here and not as
        // a wrong slot later.
        assertTrue(item.dragable.draging());
        p.device.touch(MotionEvent.ACTION_MOVE, to.bounds.x + 42, to.bounds.y + 42);
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_UP, to.bounds.x + 42, to.bounds.y + 42);
        p.frames(1);
        assertSame(to, item.slot);
    }

    @Test
    public void trashDroppedInItsOwnCanPaysAndInAnotherCanEndsTheRound() {
        Program p = GameSteps.play(14);
        Garbage game = (Garbage) p.g.app;
        // Items come in at the top and can be taken once they are on screen.
        p.until(() -> game.trash.size >= 2 && game.trash.get(0).slot.bounds.y < 700 && game.trash.get(1).slot.bounds.y < 700);
        Garbage.Trash right = game.trash.get(0), wrong = game.trash.get(1);
        int coins = p.g.coins;
        // Column number and trash type share one numbering, so column equal to type is the item's
        // own can.
        dragTo(p, game, right, right.type);
        p.until(() -> !right.active);
        // The right can pays exactly three coins; the item turns inactive once it is taken.
        assertEquals(coins + 3, p.g.coins);
        assertFalse(game.gameOver);

        // Adding one modulo 5 always picks another of the five columns; for example, type 4 goes
        // to column 0.
        dragTo(p, game, wrong, (wrong.type + 1) % 5);
        p.until(() -> game.gameOver);
        // A wrong drop ends the round without changing the coin total.
        assertEquals(coins + 3, p.g.coins);
        p.until(() -> !game.gameOver);
        // After the restart the wrong item is gone; the true argument makes contains compare by
        // identity.
        assertFalse(game.trash.contains(wrong, true));
        GameSteps.leave(p, 450, 770);
    }

    @Test
    public void droppingOntoAnOccupiedSlotSwapsTheTwoItems() {
        Program p = GameSteps.play(14);
        Garbage game = (Garbage) p.g.app;
        p.until(() -> game.trash.size >= 2 && game.trash.get(0).slot.bounds.y < 700 && game.trash.get(1).slot.bounds.y < 700);
        Garbage.Trash a = game.trash.get(0), b = game.trash.get(1);
        Garbage.Slot slotA = a.slot, slotB = b.slot;
        // No dragTo here, because the target slot is occupied and dragTo only looks for free
        // slots.
        p.device.touch(MotionEvent.ACTION_DOWN, slotA.bounds.x + 42, slotA.bounds.y + 42);
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_MOVE, slotB.bounds.x + 42, slotB.bounds.y + 42);
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_UP, slotB.bounds.x + 42, slotB.bounds.y + 42);
        p.frames(1);
        // Both sides of the link are checked: each item points to the other's old slot, and each
        // slot points back to its new item.
        assertSame(slotB, a.slot);
        assertSame(slotA, b.slot);
        assertSame(a, slotB.trashOnSlot);
        assertSame(b, slotA.trashOnSlot);
    }
}
