package com.fenlavex.games;

import static org.junit.Assert.assertSame;

import com.fenlavex.moy7.Program;

/** Shared steps of the tests of games 0..22: open a game from the app list and leave it. */
final class FirstGames {
    private FirstGames() {
    }

    /** Starts in the house, opens the app list and the game, and taps the instructions' play button. */
    static Program play(int index, float playX, float playY) {
        Program p = Program.startInHouse();
        p.openAppList();
        p.openGame(index);
        p.tap(playX, playY);
        return p;
    }

    static Program play(int index) {
        return play(index, 312, 245);
    }

    /** The value under key that the program writes out when it saves its preferences. */
    static int saved(Program p, String key) {
        p.main.prefs.flush();
        return p.main.prefs.getInteger(key);
    }

    /** Taps the game's exit button and checks that the app list is back. */
    static void leave(Program p, float exitX, float exitY) {
        p.tap(exitX, exitY);
        assertSame(p.g.appLoader, p.g.app);
    }
}
