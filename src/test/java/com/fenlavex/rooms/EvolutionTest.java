/*
 * Plays the land evolution board, which has 4 columns and 3 rows. Dragging one creature onto
 * another of the same stage merges them into the next stage. A stage reached for the first time
 * pays a discovery bonus. Creatures are bought for coins and pay out each time the pay timer runs
 * down. A fresh Evolution built from the same game after a pause reads back the saved board.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvolutionTest {
    static final int E = Evolution.EMPTY;

    /** Drags the creature in one slot of the 4x3 board onto another. */
    static void drag(Program p, int from, int to) {
        // A slot's column is from % 4 and its row is from / 4, and each maps to a cell 110 wide
        // and 130 high. For example, slot 5 lies in column 1, row 1, so it is dragged from 185,
        // 335.
        RoomPlay.drag(p, 75 + from % 4 * 110, 205 + from / 4 * 130, 75 + to % 4 * 110, 205 + to / 4 * 130);
    }

    @Test
    public void twoCreaturesMergeIntoTheNextStageAndTheBoardIsKept() {
        Program p = RoomPlay.appList();
        Evolution evolution = (Evolution) p.openRoom(3);
        drag(p, 0, 1);
        assertEquals(E, evolution.slot[0]);
        assertEquals(1, evolution.slot[1]);
        // The game starts with 500 coins, so this is 500 plus the bonus for discovering stage 1.
        assertEquals(500 + Evolution.DISCOVERY_COINS, p.g.coins);

        // The tap at 450, 652 leaves the room. The pause then saves it, so the new Evolution below
        // loads what was stored.
        p.tap(450, 652);
        RoomPlay.pause(p);
        Evolution restored = new Evolution(p.g);
        assertArrayEquals(evolution.slot, restored.slot);
        assertEquals(1, restored.discovered);
    }

    @Test
    public void creaturesAreBoughtAndPayEveryHalfMinute() {
        Program p = RoomPlay.appList();
        Evolution evolution = (Evolution) p.openRoom(3);
        p.tap(240, 80);
        assertEquals(400, p.g.coins);
        assertEquals(0, evolution.slot[2]);
        evolution.slot[3] = 2;
        // Setting the timer just short of PAY_TIME lets six frames carry it past the payout.
        evolution.payT = Evolution.PAY_TIME - 0.05f;
        p.frames(6);
        // Slots 0 to 2 hold stage 0, from the start and the purchase, and slot 3 holds stage 2, so
        // one payout adds three PAY[0] and one PAY[2].
        assertEquals(400 + 3 * Evolution.PAY[0] + Evolution.PAY[2], p.g.coins);
        p.frames(6);
        // Six more frames do not reach the next payout, so the coins stay where the first payout
        // left them.
        assertEquals(400 + 3 + 7, p.g.coins);

        // Filling every slot with stage 0 leaves no empty slot, so the next purchase is refused
        // and no coins are taken.
        java.util.Arrays.fill(evolution.slot, 0);
        p.tap(240, 80); // the board is full
        assertEquals(410, p.g.coins);
    }

    @Test
    public void dropsMoveSwapAndMergeOnlyBelowTheLastStage() {
        Program p = RoomPlay.appList();
        Evolution evolution = (Evolution) p.openRoom(3);
        int last = Evolution.STAGES - 1;
        evolution.slot[0] = evolution.slot[1] = last;
        evolution.slot[2] = 3;
        evolution.discovered = last;
        // Two creatures of the last stage do not merge, and both stay where they were.
        drag(p, 0, 1);
        assertArrayEquals(new int[] {last, last, 3, E}, java.util.Arrays.copyOf(evolution.slot, 4));
        // A drop on a creature of a different stage swaps the two.
        drag(p, 2, 1);
        assertArrayEquals(new int[] {last, 3, last, E}, java.util.Arrays.copyOf(evolution.slot, 4));
        // A drop on an empty slot moves the creature and leaves its old slot empty.
        drag(p, 1, 3);
        assertArrayEquals(new int[] {last, E, last, 3}, java.util.Arrays.copyOf(evolution.slot, 4));
        evolution.slot[1] = 3;
        drag(p, 1, 3); // a stage found before pays no bonus again
        assertEquals(4, evolution.slot[3]);
        // discovered was set to the last stage, so reaching stage 4 counts as already found and
        // the coins stay at 500.
        assertEquals(500, p.g.coins);
    }
}
