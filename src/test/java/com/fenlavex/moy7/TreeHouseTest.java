/*
 * Plays one round of the tree house chat reached by the ladder. The player picks a subject from
 * the bar, the bots take turns while the bar is hidden, and the bar returns with reactions before
 * the next subject choice.
 */
package com.fenlavex.moy7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeHouseTest {

    @Test
    public void theLadderLeadsToTheTreeHouseWhereThePetTakesItsTurnsInTheChat() {
        Program p = Program.startInHouse();
        p.tap(138, 520); // the ladder
        TreeHouse house = p.g.treeHouse;
        assertSame(house, p.g.app);
        assertTrue(house.barVisible && house.choosingSubject);
        assertEquals(5, house.possibleSubjects.size);
        // A set of the offered subjects shows whether any repeat: five entries must give five
        // distinct values.
        java.util.Set<Integer> distinct = new java.util.HashSet<>();
        for (Integer subject : house.possibleSubjects) distinct.add(subject);
        assertEquals(5, distinct.size());

        p.tap(150.4f, 38); // the second subject
        assertTrue(house.speechBubble[TreeHouse.PLAYER].isAnimationActive("subject"));
        p.until(() -> !house.barVisible && !house.barTweening);
        // While the bar is hidden, a tap on it must leave the player's bubble unchanged.
        p.tap(60, 38); // the bar is away: nothing is said
        assertTrue(house.speechBubble[TreeHouse.PLAYER].isAnimationActive("subject"));

        // A bot reacts, another raises a subject, then the bar comes back with reactions.
        p.seconds(6.5f);
        assertTrue(house.speechBubble[0].isAnimationActive("reaction") || house.speechBubble[1].isAnimationActive("reaction"));
        p.until(() -> house.barVisible && !house.barTweening);
        assertFalse(house.choosingSubject);
        // Slots are 90.4 px apart (150.4 second, 240.8 third), so this tap picks index 2, the
        // value recorded as the player's reaction.
        p.tap(240.8f, 38); // the third reaction
        assertTrue(house.speechBubble[TreeHouse.PLAYER].isAnimationActive("reaction"));
        assertEquals(2, house.reaction[TreeHouse.PLAYER]);
        p.until(() -> house.barVisible && house.choosingSubject);

        p.tap(450, 652);
        assertNull(p.g.app);
        assertSame(p.g.mainRoom.kitchen, p.g.mainRoom.activeRoom);
    }
}
