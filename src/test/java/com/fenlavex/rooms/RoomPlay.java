package com.fenlavex.rooms;

import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Program;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the room tests: open a room from the app list or the town, hold, drag, leave, pause, restart. */
public final class RoomPlay {
    private RoomPlay() {
    }

    /** A returning player in the house who has opened the app list. */
    public static Program appList() {
        Program p = Program.startInHouse();
        p.openAppList();
        return p;
    }

    /** Starts in the house, opens the app list and the room as its icon does. */
    public static Program open(int index) {
        Program p = appList();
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

    /** A returning player walks from the house into the town, and through a town door into the room. */
    public static AppHandler fromTown(Program p, AppHandler room) {
        p.open(p.g.town, Game.MAIN_TO_APP);
        enter(p, room);
        return p.g.app;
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
        p.device.pause();
        return Program.startInHouse();
    }

    /** The app goes to the background: Main.pause saves every room and flushes the preferences. */
    public static void pause(Program p) {
        p.main.pause();
    }

    /** The app is paused, stays away the given minutes, and resumes: the rooms catch up on the time. */
    public static void away(Program p, int minutes) {
        p.main.pause();
        p.main.prefs.putLong("lastTimePlayed", System.currentTimeMillis() / 60000 - minutes).flush();
        p.main.resume();
    }

    /** A finger put down at x0, y0, moved in steps to x1, y1, held still there, then lifted. */
    public static void drag(Program p, float x0, float y0, float x1, float y1) {
        drag(p, x0, y0, x1, y1, 10);
    }

    public static void drag(Program p, float x0, float y0, float x1, float y1, int hold) {
        p.device.touch(MotionEvent.ACTION_DOWN, x0, y0);
        p.frames(1);
        for (int i = 1; i <= 8; i++) {
            p.device.touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
            p.frames(1);
        }
        for (int i = 0; i < hold; i++) {
            p.device.touch(MotionEvent.ACTION_MOVE, x1, y1);
            p.frames(1);
        }
        p.device.touch(MotionEvent.ACTION_UP, x1, y1);
        p.frames(2);
    }
}
