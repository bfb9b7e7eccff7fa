/*
 * Checks rope-jump rules through taps and frame steps. Jumping to a bridge with a higher index
 * adds 3 coins, and a jump that lands back on the same bridge adds none. A car placed at the pet's
 * x ends the round, and the restart puts the pet back on bridge 0.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.*;
import static org.junit.Assert.*;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RopeJumpTest {

    @Test
    public void ascendingPaysAndAPlainJumpLandsOnTheSameBridge() {
        Program p = play(46, 312, 245);
        RopeJump game = (RopeJump) p.g.app;
        int coins = p.g.coins;
        p.tap(140, 65);
        assertFalse(game.onBridge);
        p.until(() -> game.onBridge);
        assertEquals(1, game.currentBridgeIndex);
        assertEquals(coins + 3, p.g.coins);

        // The coin total is still coins + 3 after this jump, so only a move to a higher bridge
        // index pays.
        p.tap(340, 65);
        assertFalse(game.onBridge);
        p.until(() -> game.onBridge);
        assertEquals(1, game.currentBridgeIndex);
        assertEquals(coins + 3, p.g.coins);
        leave(p, 450, 770);
    }

    @Test
    public void aCarReachingThePetEndsTheRoundAndItRestartsOnTheFirstBridge() {
        Program p = play(46, 312, 245);
        RopeJump game = (RopeJump) p.g.app;
        p.tap(140, 65);
        p.until(() -> game.onBridge);
        RopeJump.Bridge bridge = game.currentBridge;
        bridge.car = game.new Car(bridge);
        // The car is placed exactly at the pet's x, so a single frame is enough for it to reach
        // the pet and end the round.
        bridge.car.posX = game.playerPos.x;
        p.frames(1);
        assertTrue(game.gameOver);
        p.until(() -> !game.gameOver);
        assertEquals(0, game.currentBridgeIndex);
        assertTrue(game.onBridge);
        assertEquals(game.getBridge(0).posY + RopeJump.BRIDGE_PLAYER_OFFSET, game.playerPos.y, 0.01f);
    }
}
