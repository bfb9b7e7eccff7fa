/*
 * Plays the bug-squashing game, where bugs crawl toward a cookie at 240, 459. The bug list, their
 * positions and their eating flag are read through reflection with GameSteps.get. The tests check
 * a squash and its coin, a bug eating the cookie's health until squashed, and game over once the
 * health runs out.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrushBugsTest {

    static Array<?> bugs(CrushBugs game) {
        return (Array<?>) get(game, "bugArray");
    }

    static Vector2 pos(Object bug) {
        return (Vector2) get(bug, "pos");
    }

    @Test
    public void tappingACrawlingBugSquashesItForACoin() {
        Program p = play(65, 312, 245);
        CrushBugs game = (CrushBugs) p.g.app;
        p.until(() -> {
            // Waits for a bug well inside the play area, between x 30–400 and y 30–700, so the tap
            // lands on it.
            for (Object bug : bugs(game)) if (pos(bug).x > 30 && pos(bug).x < 400 && pos(bug).y > 30 && pos(bug).y < 700) return true;
            return false;
        });
        Vector2 at = null;
        // The last matching bug is picked. Its position is copied so its movement does not change
        // the tap point.
        for (Object bug : bugs(game)) if (pos(bug).x > 30 && pos(bug).x < 400 && pos(bug).y > 30 && pos(bug).y < 700) at = pos(bug).cpy();
        int coins = p.g.coins;
        p.tap(at.x, at.y);
        assertEquals(1, game.score);
        assertEquals(coins + 1, p.g.coins);
        leave(p, 450, 770);
    }

    @Test
    public void aBugAtTheCookieEatsItUntilSquashedAndAnEmptyCookieEndsTheRound() {
        Program p = play(65, 312, 245);
        CrushBugs game = (CrushBugs) p.g.app;
        // A large spawn cooldown holds back new bugs, so only the chosen one acts.
        game.spawnBugCD = 100;
        Object bug = bugs(game).first();
        pos(bug).set(240, 459);
        p.seconds(0.5f);
        assertTrue((Boolean) get(bug, "eating"));
        assertEquals(1, game.bugsEating);
        // Health starts at 1 and has dropped while the bug eats.
        assertTrue(game.health < 0.95f);
        p.tap(240, 459);
        assertEquals(0, game.bugsEating);
        float health = game.health;
        p.seconds(0.5f);
        // With no bug eating, health stays exactly the same.
        assertEquals(health, game.health, 0);

        // A fresh bug on the cookie, with health at 0.05, ends the round quickly. The one squash
        // earlier gives a record of 1.
        game.spawnBug();
        pos(bugs(game).peek()).set(240, 459);
        game.health = 0.05f;
        p.until(() -> game.gameOver);
        assertEquals(1, record(p, "crushBugs_record"));
        p.until(() -> !game.gameOver);
        // A restart refills health to 1.
        assertEquals(1, game.health, 0);
        assertEquals(0, game.score);
    }
}
