/*
 * Abstract base for the app's screens, built on BaseClass with the Game. Subclasses supply load,
 * update, draw, dispose and leave, and share loading progress, orientation and fromTown flags. The
 * constants are fixed coordinates for the exit button and coin display in portrait and landscape
 * layouts, with separate values for when no ads are shown; the exit uses radius 35.
 */
package com.fenlavex.handlers;

import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;

public abstract class AppHandler extends BaseClass {

    public static final int EXIT_PORTRAIT_NOADS_Y = 770;
    public static final int EXIT_PORTRAIT_Y = 652;
    public static final int EXIT_PORTRAIT_X = 450;
    public static final int EXIT_LANDSCAPE_NOADS_Y = 450;
    public static final int EXIT_LANDSCAPE_X = 770;
    public static final int COIN_PORTRAIT_NOADS_Y = 272;
    public static final int COIN_PORTRAIT_LARGE_NOADS_Y = 123;
    public static final int COIN_PORTRAIT_Y = 160;
    public static final int COIN_LANDSCAPE_NOADS_Y = -47;
    public static final int EXIT_RADIUS = 35;

    public float loadingProgress;
    public boolean loadingAssets;

    public boolean landscape;
    public boolean fromTown;

    public AppHandler(Game game) {
        super(game);
    }

    public abstract void load();

    public abstract void update(float delta);

    public abstract void draw();

    public abstract void dispose();

    public abstract void leave();
}
