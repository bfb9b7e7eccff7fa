/*
 * Builds towers by dragging from their build buttons, then cuts waveCountdownT so that a wave
 * starts at once. The tests wait with p.until for scrap, coins, lives or targets to change.
 * Enemies, projectiles and towers are moved or edited directly to force edge cases: enemies
 * leaving the board, a kill reached by a second hit or a splash, and a tower whose target dies.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TowerDefenseTest {

    /** Drags tower type from its build button to x, y; the tower goes 65 above the finger. */
    static void build(Program p, int type, float x, float y) {
        // The finger goes through three points: the button of the type at y = 270 - 60 * type (for
        // example type 1 at 210), then (400, y), then (x, y).
        drag(p, 760, 270 - 60 * type, 400, y, x, y);
    }

    @Test
    public void aTowerBuiltByThePathShootsTheFirstEnemyForScrapAndCoins() {
        Program p = play(56, 478, 65);
        TowerDefense game = (TowerDefense) p.g.app;
        build(p, TowerDefense.ARROW, 60, 235);
        assertEquals(1, game.towers.size);
        // The board starts with 5 scrap, and an arrow tower costs 3.
        assertEquals(5 - 3, game.scrap);

        int coins = p.g.coins;
        // A countdown this short lets the wave begin within the next frame or two.
        game.waveCountdownT = 0.05f;
        // Killing the first enemy raises scrap from 2 to 3 and also pays one coin.
        p.until(() -> game.scrap == 3);
        assertEquals(coins + 1, p.g.coins);
        leave(p, 770, 450);
    }

    @Test
    public void noTowerOnThePathOrWithoutScrapAndUpgradingThenSellingTradesScrap() {
        Program p = play(56, 478, 65);
        TowerDefense game = (TowerDefense) p.g.app;
        // This spot lies on the path, so nothing is built there.
        build(p, TowerDefense.ARROW, 140, 135);
        assertEquals(0, game.towers.size);
        build(p, TowerDefense.ARROW, 60, 235);
        // Only 2 scrap are left, too few for a bomb tower, so the count stays at one.
        build(p, TowerDefense.BOMB, 250, 365);
        assertEquals(1, game.towers.size);
        assertEquals(2, game.scrap);

        game.scrap = 10;
        // Tapping the tower, which was built 65 above (60, 235), selects it; the tap at (90, 270)
        // then upgrades it for 4 scrap.
        p.tap(60, 300);
        p.tap(90, 270);
        TowerDefense.Tower tower = game.towers.get(0);
        assertEquals(1, tower.level);
        assertEquals(6, game.scrap);
        // An upgrade widens the range by 10%, from 120 to 132.
        assertEquals(120 * 1.1f, tower.rangeCheck.radius, 0.01f);
        p.tap(30, 270);
        assertEquals(0, game.towers.size);
        // Selling removes the tower and returns 3 scrap.
        assertEquals(6 + 3, game.scrap);
    }

    @Test
    public void anEnemyGettingThroughCostsALifeAndTheLastOneRestartsTheBoard() {
        Program p = play(56, 478, 65);
        TowerDefense game = (TowerDefense) p.g.app;
        build(p, TowerDefense.ARROW, 250, 365);
        // Two lives, so the two enemies of the wave getting through use up the last one.
        game.lives = 2;
        game.waveCountdownT = 0.05f;
        p.until(() -> game.enemies.size == 2);
        for (TowerDefense.Enemy enemy : game.enemies) {
            // Each enemy is set just short of the board's edge and heading down, so one frame
            // carries both off the board.
            enemy.pos.y = -59.9f;
            enemy.direction = TowerDefense.Enemy.DOWN;
        }
        p.frames(1);
        assertTrue(game.gameOver);
        p.until(() -> !game.gameOver);
        // A restart restores 5 lives and 5 scrap and empties the board of towers and enemies.
        assertEquals(5, game.lives);
        assertEquals(5, game.scrap);
        assertEquals(0, game.towers.size + game.enemies.size);
    }

    @Test
    public void aDeathIsPaidOnceThoughAnotherShotOrASplashReachesTheDyingEnemy() {
        Program p = play(56, 478, 65);
        TowerDefense game = (TowerDefense) p.g.app;
        build(p, TowerDefense.ARROW, 60, 235);
        game.waveCountdownT = 0.05f;
        p.until(() -> game.enemies.size == 2 && game.projectiles.size == 1);
        TowerDefense.Projectile arrow = game.projectiles.get(0);
        // The other enemy is whichever of the two list slots does not hold the arrow's target.
        TowerDefense.Enemy target = arrow.target, other = game.enemies.get(game.enemies.get(0) == target ? 1 : 0);
        int coins = p.g.coins;

        // Another arrow kills the target as this one reaches it.
        target.takeDmg(target.hp);
        // Putting the arrow on the already-killed target makes it hit in the next frame; the coin
        // count must still rise by only one.
        arrow.pos.set(target.pos);
        p.frames(1);
        assertEquals(coins + 1, p.g.coins);

        // A bomb lands by the dying enemy.
        other.hp = 1000;
        // The same projectile is reused as a bomb aimed at the sturdy other enemy and put back in
        // the list. The dead target is moved to the blast point, so a second reward for it would
        // show in the coins.
        arrow.target = other;
        arrow.type = TowerDefense.BOMB;
        arrow.active = true;
        game.projectiles.add(arrow);
        target.pos.set(other.pos);
        arrow.pos.set(other.pos);
        p.frames(1);
        assertEquals(coins + 1, p.g.coins);
    }

    @Test
    public void aTowerTurnsFromADyingEnemyToTheNextInRange() {
        Program p = play(56, 478, 65);
        TowerDefense game = (TowerDefense) p.g.app;
        build(p, TowerDefense.ARROW, 60, 235);
        TowerDefense.Tower tower = game.towers.get(0);
        game.waveCountdownT = 0.05f;
        p.until(() -> game.enemies.size == 2 && tower.target != null);
        // The target is the enemy the tower picked; the other is found the same way as in the test
        // above.
        TowerDefense.Enemy dying = tower.target, other = game.enemies.get(game.enemies.get(0) == dying ? 1 : 0);
        // The other enemy is moved onto the dying one, and the dying one is put first in the list,
        // so a search in list order meets it first. The tower must skip it and pick the other.
        other.pos.set(dying.pos);
        game.enemies.removeValue(dying, true);
        game.enemies.insert(0, dying);
        dying.takeDmg(dying.hp);
        p.frames(3);
        assertSame(other, tower.target);
    }
}
