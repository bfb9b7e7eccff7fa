/*
 * Steers the snake game with taps, swipes and drags over food and body positions that the tests
 * set. The first test feeds the snake and checks that it grows to 4 and pays one coin. It then
 * swipes the snake into the wall at the last row and checks the record and the restart. The second
 * builds a straight six-cell body and drags several turns in one gesture. It checks that the
 * heading is unchanged with two turns queued, then turns the snake into its own body.
 */
package com.fenlavex.games;

import static com.fenlavex.games.GameSteps.leave;
import static com.fenlavex.games.GameSteps.play;
import static com.fenlavex.games.GameSteps.record;
import static com.fenlavex.games.GameSteps.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnakeTest {

    @Test
    public void theSnakeEatsGrowsAndPaysThenTheWallEndsTheRoundWithItsRecord() {
        Program p = play(37, 312, 245);
        Snake game = (Snake) p.g.app;
        game.foodX = 8;
        game.foodY = 8;
        game.goldFood = false;
        int coins = p.g.coins;
        p.seconds(.5f);
        assertEquals(5, game.snakeX.get(0));

        p.tap(240, 400);
        p.until(() -> game.score == 1);
        assertEquals(4, game.snakeX.size);
        assertEquals(coins + 1, p.g.coins);

        // Moving the food to the corner keeps it off the way down to the wall, so the score and
        // the saved record stay at 1.
        game.foodX = 0;
        game.foodY = 0;
        swipe(p, 240, 400, 0, 60);
        p.until(() -> game.gameOver);
        assertEquals(Snake.ROWS - 1, game.snakeY.get(0));
        assertEquals(1, record(p, Snake.RECORD_KEY));
        p.until(() -> !game.gameOver);
        assertEquals(0, game.score);
        assertTrue(game.waitingToStart);
        leave(p, 450, 652);
    }

    @Test
    public void reversingIsRefusedTwoTurnsAreBufferedAndTheBodyEndsTheRound() {
        Program p = play(37, 312, 245);
        Snake game = (Snake) p.g.app;
        game.snakeX.clear();
        game.snakeY.clear();
        // Cells are added from x 5 down to 0, so the head at index 0 is at (5, 8) and the body
        // trails to lower x.
        for (int i = 5; i >= 0; i--) {
            game.snakeX.add(i);
            game.snakeY.add(8);
        }
        game.foodX = 14;
        game.foodY = 0;

        p.device.touch(MotionEvent.ACTION_DOWN, 240, 400);
        float[][] drag = {{200, 400}, {200, 440}, {160, 440}, {160, 400}};
        for (float[] at : drag) {
            p.frames(1);
            p.device.touch(MotionEvent.ACTION_MOVE, at[0], at[1]);
        }
        p.frames(1);
        p.device.touch(MotionEvent.ACTION_UP, 160, 400);
        p.frames(1);
        assertEquals(0, game.dir);
        assertEquals(2, game.turns.size);

        p.until(() -> game.dir == 2);
        swipe(p, 240, 400, 0, -60);
        p.until(() -> game.gameOver);
        assertEquals(4, game.snakeX.get(0));
        assertEquals(9, game.snakeY.get(0));
    }
}
