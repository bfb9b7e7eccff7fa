package com.fenlavex.games;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;

import com.fenlavex.moy7.Program;

import java.lang.reflect.Field;

/**
 * Steps that the tests of mini-games 23 to 45 share: opening a game as a player does, and its fields.
 */
public final class Games23To45 {
    private Games23To45() {
    }

    /** Starts in the house, opens the app list and game index from it, and taps the instructions' play button. */
    public static Program play(int index, float playX, float playY) {
        Program p = Program.startInHouse();
        p.openAppList();
        assertSame(p.g.appLoader, p.g.app);
        p.openGame(index);
        p.tap(playX, playY);
        assertFalse((Boolean) get(p.g.app, "instructions"));
        return p;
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

    /** A quick drag from x, y by dx, dy over three frames, then the lift. */
    public static void swipe(Program p, float x, float y, float dx, float dy) {
        p.device.touch(MotionEvent.ACTION_DOWN, x, y);
        p.frames(1);
        for (int i = 1; i <= 3; i++) {
            p.device.touch(MotionEvent.ACTION_MOVE, x + dx * i / 3, y + dy * i / 3);
            p.frames(1);
        }
        p.device.touch(MotionEvent.ACTION_UP, x + dx, y + dy);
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
