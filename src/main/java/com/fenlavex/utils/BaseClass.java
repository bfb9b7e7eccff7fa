package com.fenlavex.utils;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenlavex.interfaces.Communicator;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;

/**
 * The common base: the game's shared objects under their short and long names. The touch fields
 * are not kept up to date here; each subclass copies them from Main when it needs them.
 */
public abstract class BaseClass {
    public Game g, game;
    public Main m, main;
    public Assets a, assets;
    public SpriteBatch b, batch;
    public Preferences prefs;
    public Communicator communicator;
    public float x, y, delta;
    public boolean justTouched, isTouched;

    public BaseClass(Game game) {
        g = this.game = game;
        m = main = game.m;
        a = assets = game.a;
        b = batch = game.b;
        prefs = game.prefs;
        communicator = game.communicator;
    }

    /** Called every frame, even while another app is open. */
    public void updateAlways() {
    }

    /** Catches up on the given time spent away. */
    public void elapseTime(int time) {
    }
}
