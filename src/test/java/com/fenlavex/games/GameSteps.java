package com.fenlavex.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import java.lang.reflect.Field;

/** Steps the mini-game tests share: opening a game as a player does, touches, records and private fields. */
public final class GameSteps {
    private GameSteps() {
    }

    /** Starts in the house, opens the app list and game index from it, and taps the instructions' play button. */
    public static Program play(int index, float playX, float playY) {
        Program p = Program.startInHouse();
        p.openAppList();
        assertSame(p.g.appLoader, p.g.app);
        p.openGame(index);
        p.tap(playX, playY);
        assertEquals(false, get(p.g.app, "instructions"));
        return p;
    }

    /** Play at the house template's play button. */
    public static Program play(int index) {
        return play(index, 312, 245);
    }

    /** Taps the game's exit button once the instructions have faded, and checks the app list is back. */
    public static void leave(Program p, float exitX, float exitY) {
        p.seconds(.6f);
        p.tap(exitX, exitY);
        assertSame(p.g.appLoader, p.g.app);
    }

    /** Holds a finger at x, y for the given seconds of game time, then lifts it. */
    public static void hold(Program p, float x, float y, float seconds) {
        p.device.touch(MotionEvent.ACTION_DOWN, x, y);
        p.seconds(seconds);
        p.device.touch(MotionEvent.ACTION_UP, x, y);
        p.frames(1);
    }

    /** Holds a touch at x, y for the given frames, then lifts it. */
    public static void holdFrames(Program p, float x, float y, int frames) {
        p.device.touch(MotionEvent.ACTION_DOWN, x, y);
        p.frames(frames);
        p.device.touch(MotionEvent.ACTION_UP, x, y);
        p.frames(1);
    }

    /** A quick drag from x, y by dx, dy over three frames, then the lift. */
    public static void swipe(Program p, float x, float y, float dx, float dy) {
        float[] xy = new float[8];
        for (int i = 0; i <= 3; i++) {
            xy[2 * i] = x + dx * i / 3;
            xy[2 * i + 1] = y + dy * i / 3;
        }
        drag(p, xy);
    }

    /** Touches down at the first point, moves through the others a frame each and lifts at the last. */
    public static void drag(Program p, float... xy) {
        p.device.touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        p.frames(1);
        for (int i = 2; i < xy.length; i += 2) {
            p.device.touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
            p.frames(1);
        }
        p.device.touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        p.frames(1);
    }

    /** The record the game keeps under key, as the next start reads it once the preferences are written out (as a pause does). */
    public static int record(Program p, String key) {
        p.main.prefs.flush();
        return p.main.prefs.getInteger(key);
    }

    public static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static int i(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }

    public static float f(Object o, String name) {
        return ((Number) get(o, name)).floatValue();
    }

    public static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }
}
