package com.fenlavex.moy7;

import android.view.KeyEvent;
import android.view.View;

import com.fenlavex.handlers.AppHandler;

import device.Device;

import org.robolectric.RuntimeEnvironment;

/**
 * The program started by its launcher on the device stand-in, for tests: it waits through loading
 * and steps frames, taps and app changes the way a player would make them.
 */
public class Program {
    /** Seconds of game time a load may take before a test gives up. */
    static final float LIMIT = 120;

    public final Device device;
    public final Main main;
    public final Game g;

    private Program(Device device) {
        this.device = device;
        main = ((AndroidLauncher) device.activity).main;
        g = main.g;
    }

    /** Starts from fresh preferences: loading, then the first-run introduction. */
    public static Program start() {
        Program p = new Program(Device.start(AndroidLauncher.class));
        p.until(() -> p.main.screen == Main.GAME && p.idle());
        return p;
    }

    /** Starts as a returning player, whose introduction is done, and waits until the house shows. */
    public static Program startInHouse() {
        RuntimeEnvironment.getApplication().getSharedPreferences("fenlavex", 0).edit()
                .putBoolean("introductionCompleted", true).commit();
        Program p = start();
        p.until(() -> p.main.initializationDone && p.g.app == null && p.idle());
        return p;
    }

    /** No transition runs and no app is loading. */
    public boolean idle() {
        return !main.assetTransition.active() && (g.appTransition == null || !g.appTransition.active())
                && (g.app == null || !g.app.loadingAssets);
    }

    public interface Condition {
        boolean holds();
    }

    /** Steps frames until the condition holds; fails after LIMIT seconds of game time. */
    public void until(Condition condition) {
        for (int f = 0; !condition.holds(); f++) {
            if (f > LIMIT * 60) throw new AssertionError("still waiting after " + LIMIT + " s");
            device.frame();
        }
    }

    public void frames(int n) {
        device.frames(n);
    }

    public void seconds(float s) {
        device.runFor(s);
    }

    /** A tap in the game's coordinates, then the frames until any transition and loading it starts are over. */
    public void tap(float x, float y) {
        device.tap(x, y);
        until(this::idle);
    }

    /** The phone's back key, held down for the given frames and then let go. */
    public void holdBack(int frames) {
        View view = device.graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(frames);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Opens the app list from the house, as the kitchen's canvas does. */
    public void openAppList() {
        tap(219, 570);
    }

    /** Opens an app through the app list's own loaders, as tapping its icon does, and waits until it shows. */
    public AppHandler openGame(int index) {
        g.appLoader.loadGame(index);
        return shown();
    }

    public AppHandler openRoom(int index) {
        g.appLoader.loadRoom(index);
        return shown();
    }

    /** Opens an app the way the house and the town hand one on: g.appToLoad and the transition. */
    public AppHandler open(AppHandler app, int transition) {
        g.appToLoad = app;
        g.appTransition.start(transition);
        return shown();
    }

    private AppHandler shown() {
        frames(1);
        until(this::idle);
        return g.app;
    }
}
