package com.fenlavex.rooms;

import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Program;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests of the rooms in the sub-packages: open a room, hold a control, leave, restart. */
public final class RoomPlay {
    private RoomPlay() {
    }

    /** Starts in the house, opens the app list and the room as its icon does. */
    public static Program open(int index) {
        Program p = Program.startInHouse();
        p.openAppList();
        p.openRoom(index);
        return p;
    }

    /** Writes whole numbers to the preferences, as an earlier visit would have saved them: key, value, key, value... */
    public static void saved(Object... keyValues) {
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("fenlavex", 0).edit();
        for (int i = 0; i < keyValues.length; i += 2) prefs.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
        prefs.commit();
    }

    /** Starts in the house and walks out to the town. */
    public static Program town() {
        Program p = Program.startInHouse();
        p.open(p.g.town, Game.MAIN_TO_APP);
        return p;
    }

    /** Enters a room from the town as its door does (Town.loadAppToEnter). */
    public static void enter(Program p, AppHandler room) {
        room.fromTown = true;
        p.open(room, Game.APP_TO_APP);
    }

    /** Holds a touch at x, y until the condition holds, then lifts it. */
    public static void hold(Program p, float x, float y, Program.Condition until) {
        p.device.touch(MotionEvent.ACTION_DOWN, x, y);
        p.until(until);
        p.device.touch(MotionEvent.ACTION_UP, x, y);
        p.frames(1);
    }

    /** Taps the exit and checks the screen the room hands back to. */
    public static void leave(Program p, float x, float y, AppHandler back) {
        p.tap(x, y);
        assertSame(back, p.g.app);
    }

    /** The player leaves the program (it pauses and saves), then starts it again as a returning player. */
    public static Program restart(Program p) {
        p.device.controller.pause();
        return Program.startInHouse();
    }
}
