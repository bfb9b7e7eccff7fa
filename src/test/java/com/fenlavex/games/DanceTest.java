/*
 * Plays the dance game, where arrow symbols drift into a hit zone and one of four buttons along
 * the top must match them. press maps a button index to its tap point. The tests check a match
 * scoring, empty presses and wrong arrows costing lives, and the end, record and reset of a round.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DanceTest {

    static void press(Program p, int button) {
        // Buttons are 120 wide, side by side, so button b is tapped at 120·b + 60 with y 60.
        // Button 2 is tapped at 300.
        p.tap(button * 120 + 60, 60);
    }

    @Test
    public void theMatchingArrowInTheZoneScoresAndThreeEmptyPressesEndTheRoundWithItsRecord() {
        Program p = play(44, 312, 245);
        Dance game = (Dance) p.g.app;
        p.until(() -> game.symbols.size > 0);
        Dance.Symbol symbol = game.symbols.first();
        // x 210 puts the symbol inside the hit zone.
        symbol.posX = 210;
        int coins = p.g.coins;

        press(p, symbol.type);
        assertEquals(1, game.score);
        assertEquals(coins + 5, p.g.coins);
        assertEquals(3, game.lives);

        // Each press of button 0 with no symbol in the zone costs a life, and three presses end
        // the round from 3 lives.
        for (int n = 0; n < 3; n++) press(p, 0);
        assertTrue(game.gameOver);
        assertEquals(1, record(p, Dance.RecordKey));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertEquals(3, game.lives);
        leave(p, 450, 652);
    }

    @Test
    public void aWrongArrowUsesUpTheSymbolAndAnUnmatchedSymbolCostsOneLifeAsItLeaves() {
        Program p = play(44, 312, 245);
        Dance game = (Dance) p.g.app;
        p.until(() -> game.symbols.size > 0);
        Dance.Symbol wrong = game.symbols.first();
        wrong.posX = 210;
        // (type + 1) % 4 is always a different arrow from the symbol's type.
        press(p, (wrong.type + 1) % 4);
        assertEquals(2, game.lives);
        assertTrue(wrong.matched && wrong.shrink);
        assertEquals(0, game.score);

        Dance.Symbol missed = game.new Symbol();
        // A symbol at 270 leaves within half a second, unmatched, and takes one life.
        missed.posX = 270;
        game.symbols.add(missed);
        p.seconds(.5f);
        assertEquals(1, game.lives);
    }
}
