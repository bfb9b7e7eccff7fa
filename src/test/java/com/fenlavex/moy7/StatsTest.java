package com.fenlavex.moy7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenlavex.rooms.LevelUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    /** Rewinds the saved time of the last play by the given minutes, as if the player had been away. */
    public static void away(Program p, long minutes) {
        p.main.prefs.putLong("lastTimePlayed", p.main.prefs.getLong("lastTimePlayed") - minutes).flush();
    }

    @Test
    public void timeAwayWearsTheStatsDownAndLeftoverMinutesCarry() {
        Program p = Program.startInHouse();
        assertArrayEquals(new float[]{0.75f, 1, 1, 1, 1}, p.g.stats.stat, 1e-4f);
        p.main.pause();
        away(p, 90);

        // Hunger loses 0.05 every 18 minutes, hygiene every 46, sleep every 40, fun every 96 and
        // fitness every 55.
        Program q = Program.startInHouse(); // the pacing goes on
        Stats stats = q.g.stats;
        assertArrayEquals(new float[]{0.5f, 0.95f, 0.9f, 1, 0.95f}, stats.stat, 1e-4f);
        assertEquals(1, q.g.pet.mood);

        // The 44 minutes hygiene had left over count with the next 2.
        q.main.pause();
        away(q, 2);
        q.main.resume();
        assertArrayEquals(new float[]{0.5f, 0.9f, 0.9f, 1, 0.95f}, stats.stat, 1e-4f);

        // A long absence empties the stats without going below 0, and the pet turns sad.
        q.main.pause();
        away(q, 3 * 24 * 60);
        q.main.resume();
        assertArrayEquals(new float[]{0, 0, 0, 0, 0}, stats.stat, 0);
        assertEquals(0, q.g.pet.mood);
    }

    @Test
    public void experiencePastTheTargetLevelsThePetUp() {
        Program p = Program.startInHouse();
        Stats stats = p.g.stats;
        assertEquals(310, stats.targetExperience, 0);
        stats.experience = 300;
        // The chest's 100 coins bring 75 experience: the ring fills past its target.
        p.tap(400, 200);
        p.until(() -> p.g.app instanceof LevelUp);
        assertEquals(2, stats.level);
        assertEquals(310 + 510, stats.targetExperience, 0);
        assertEquals(65, stats.experience, 0.01f);
        assertEquals(0, stats.displayExperience, 0);
        p.until(() -> p.g.app == p.g.progressionMap && p.idle());
        assertSame(p.g.progressionMap, p.g.app);
        p.main.pause();

        Program q = Program.startInHouse(); // the pacing goes on
        assertEquals(2, q.g.stats.level);
        assertEquals(820, q.g.stats.targetExperience, 0);
        assertEquals(0.6f, q.g.pet.lvlSize, 1e-4f);
    }
}
