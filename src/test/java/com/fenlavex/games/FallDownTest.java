/*
 * Plays the falling game, where bars rise with the pet on them and the pet walks to a bar's gap to
 * drop below it. The first bar's gap and coin are set by hand so the walk gives a known result.
 * The tests check scoring, the speed increase, the spikes ending a round, the coin, and the left
 * screen edge.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.hold;
import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FallDownTest {

    @Test
    public void walkingOverTheGapDropsThePetBelowABarToScoreAndTheSpikesEndTheRoundWithItsRecord() {
        Program p = play(41, 312, 245);
        FallDown game = (FallDown) p.g.app;
        FallDown.Bar bar = game.bars.first();
        // The gap is moved near the left end, so walking left drops the pet through it.
        bar.gapX = 40;
        p.until(() -> game.standing == bar);

        // Holding the left half walks the pet left until it leaves the bar.
        p.device.touch(MotionEvent.ACTION_DOWN, 100, 400);
        p.until(() -> game.standing == null);
        p.device.touch(MotionEvent.ACTION_UP, 100, 400);
        p.until(() -> game.score == 1);
        // One score adds 1.5 to the rise speed.
        assertEquals(FallDown.START_SPEED + 1.5f, game.speed, 0);

        // At top speed the bars carry the pet into the spikes.
        game.speed = FallDown.MAX_SPEED;
        p.until(() -> game.gameOver);
        assertEquals(game.score, record(p, FallDown.RECORD_KEY));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        leave(p, 450, 652);
    }

    @Test
    public void theBarCarriesThePetUpItsCoinPaysAndTheScreenEdgeStopsTheWalk() {
        Program p = play(41, 312, 245);
        FallDown game = (FallDown) p.g.app;
        FallDown.Bar bar = game.bars.first();
        // The gap is at the far right, so walking left never reaches it.
        bar.gapX = FallDown.WIDTH - FallDown.GAP_W;
        bar.hasCoin = true;
        bar.coinX = 100;
        p.until(() -> game.standing == bar);
        float y = game.petY;
        int coins = p.g.coins;

        hold(p, 50, 400, 1);
        // The pet stops at HALF_W, the left edge.
        assertEquals(FallDown.HALF_W, game.petX, 0);
        assertSame(bar, game.standing);
        // Held for one second, the pet rises with the bar by about speed, within 3.
        assertEquals(y + game.speed, game.petY, 3);
        assertEquals(coins + 2, p.g.coins);
    }
}
