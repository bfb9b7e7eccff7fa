/*
 * Checks the Christmas room. An ornament chosen from the top row is hung by tapping the tree, and
 * the present pays 50 coins once. The hung ornaments, the selection and the gift day survive a
 * save and reload.
 */
package com.fenlavex.rooms;

import static org.junit.Assert.assertEquals;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChristmasTest {

    @Test
    public void anOrnamentIsHungAndTheDailyPresentOpensOnce() {
        Program p = RoomPlay.appList();
        Christmas christmas = (Christmas) p.openRoom(17);
        p.tap(202, 50); // the third ornament
        p.tap(240, 300);
        assertEquals(1, christmas.hung.size);
        assertEquals(2, christmas.hung.get(0).type);
        // The first tap on the present adds 50 coins, and the second pays nothing.
        p.tap(360, 150);
        assertEquals(550, p.g.coins);
        p.tap(360, 150);
        assertEquals(550, p.g.coins);

        p.tap(450, 652);
        RoomPlay.pause(p);
        Christmas restored = new Christmas(p.g);
        assertEquals(1, restored.hung.size);
        assertEquals(2, restored.hung.get(0).type);
        assertEquals(240, restored.hung.get(0).x, 0);
        assertEquals(300, restored.hung.get(0).y, 0);
        assertEquals(2, restored.selected);
        assertEquals(christmas.giftDay, restored.giftDay); // the day of the gift, whenever the phone's day turns
    }

    @Test
    public void ornamentsHangOnlyOnTheTreeUpToTheLimitAndComeOffWhenTapped() {
        Program p = RoomPlay.appList();
        Christmas christmas = (Christmas) p.openRoom(17);
        // A tap beside the tree hangs nothing. Two taps on one spot hang an ornament and then take
        // it off again.
        p.tap(100, 500); // beside the tree
        assertEquals(0, christmas.hung.size);
        p.tap(240, 300);
        p.tap(240, 300);
        assertEquals(0, christmas.hung.size);
        // The list is filled to one short of MAX_HUNG, so the tap at (300, 250) hangs the last
        // ornament and the tap at (240, 400) adds none. The newest stays at x 300.
        for (int i = 1; i < Christmas.MAX_HUNG; i++) christmas.hung.add(new Christmas.Ornament(0, 160, 200));
        p.tap(300, 250);
        p.tap(240, 400);
        assertEquals(Christmas.MAX_HUNG, christmas.hung.size);
        assertEquals(300, christmas.hung.peek().x, 0);
    }
}
