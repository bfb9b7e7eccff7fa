/*
 * Plays Wack through reflection: holeArray and the hole fields are read with GameSteps.get and
 * written with set. up finds a hole that shows something not yet hit; whack waits for one, sets
 * its type to MOLE or BOMB, and taps the centre of its circle. The tests check a mole's pay, the
 * single loss of a life from one bomb, and the end of the round with its record.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.math.Circle;
import com.fenlavex.moy7.Program;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WackTest {

    /** A hole that shows something not yet hit, or null. */
    static Object up(Wack game) {
        for (Object hole : (List<?>) get(game, "holeArray")) {
            // The first such hole in list order is taken; null means nothing is showing yet.
            if ((Boolean) get(hole, "active") && !(Boolean) get(hole, "hit")) return hole;
        }
        return null;
    }

    /** Waits for something to pop up, makes it a mole or a bomb, and taps it. */
    static Object whack(Program p, Wack game, int type) {
        p.until(() -> up(game) != null);
        Object hole = up(game);
        set(hole, "type", type);
        Circle bounds = (Circle) get(hole, "bounds");
        // The type is written after the pop-up and just before the tap, so the tap meets what the
        // test chose.
        p.tap(bounds.x, bounds.y);
        return hole;
    }

    @Test
    public void whackingAMolePaysThree() {
        Program p = play(60, 312, 245);
        Wack game = (Wack) p.g.app;
        int coins = p.g.coins;
        whack(p, game, Wack.MOLE);
        assertEquals(3, i(game, "score"));
        assertEquals(coins + 3, p.g.coins);
        leave(p, 450, 652);
    }

    @Test
    public void aBombCostsALifeOnceAndTheLastLifeEndsTheRoundWithTheRecordSaved() {
        Program p = play(60, 312, 245);
        Wack game = (Wack) p.g.app;
        Object hole = whack(p, game, Wack.BOMB);
        assertEquals(2, i(game, "lives"));
        Circle bounds = (Circle) get(hole, "bounds");
        // Tapping the same bomb a second time costs no further life.
        p.tap(bounds.x, bounds.y);
        assertEquals(2, i(game, "lives"));

        set(game, "score", 6);
        set(game, "lives", 1);
        // With the score set to 6 and one life left, this bomb ends the round, and 6 is saved as
        // the record.
        whack(p, game, Wack.BOMB);
        assertTrue(game.gameOver);
        assertEquals(6, record(p, "wackRecord"));
        p.until(() -> !game.gameOver);
        // The restart brings back 3 lives and a score of 0.
        assertEquals(3, i(game, "lives"));
        assertEquals(0, i(game, "score"));
    }
}
