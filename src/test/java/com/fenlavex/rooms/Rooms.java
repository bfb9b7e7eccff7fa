package com.fenlavex.rooms;

import android.view.MotionEvent;

import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Program;

/** Shared steps of the room tests: the app list, the app going to the background, drags. */
final class Rooms {
    private Rooms() {
    }

    /** A returning player in the house who has opened the app list. */
    static Program appList() {
        Program p = Program.startInHouse();
        p.openAppList();
        return p;
    }

    /** A returning player walks from the house into the town, and through a town door into the room. */
    static AppHandler fromTown(Program p, AppHandler room) {
        p.open(p.g.town, Game.MAIN_TO_APP);
        room.fromTown = true;
        return p.open(room, Game.APP_TO_APP);
    }

    /** The app goes to the background: Main.pause saves every room and flushes the preferences. */
    static void pause(Program p) {
        p.main.pause();
    }

    /** The app is paused, stays away the given minutes, and resumes: the rooms catch up on the time. */
    static void away(Program p, int minutes) {
        p.main.pause();
        p.main.prefs.putLong("lastTimePlayed", System.currentTimeMillis() / 60000 - minutes).flush();
        p.main.resume();
    }

    /** A finger put down at x0, y0, moved in steps to x1, y1, held still there, then lifted. */
    static void drag(Program p, float x0, float y0, float x1, float y1) {
        drag(p, x0, y0, x1, y1, 10);
    }

    static void drag(Program p, float x0, float y0, float x1, float y1, int hold) {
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
