package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.fenlavex.moy7.Main;
import com.fenlavex.moy7.Pet;

public class Tools {
    /**
     * Virtual units per screen pixel: 480x800 in portrait, 800x480 in landscape. A screen position
     * maps to x = screenX * Sx, y = height - screenY * Sy; dividing by them maps back to pixels.
     */
    public static float Sx = 1, Sy = 1;

    private static final Matrix4 loadingProjection = new Matrix4();
    private static float gearRotation;

    public static void setScaling(boolean portrait) {
        Sx = (portrait ? 480f : 800f) / Gdx.graphics.getWidth();
        Sy = (portrait ? 800f : 480f) / Gdx.graphics.getHeight();
    }

    /** Fills arr with the regions prefix0, prefix1 … of the atlas; a missing one stays null. */
    public static void loadArray(TextureAtlas atlas, TextureRegion[] arr, String prefix) {
        for (int i = 0; i < arr.length; i++) arr[i] = atlas.findRegion(prefix + i);
    }

    public static boolean arrayContainsValue(int[] arr, int value) {
        return GetPositionInArray(arr, value) != -1;
    }

    /** The index of value in arr, or -1. */
    public static int GetPositionInArray(int[] arr, int value) {
        for (int i = 0; i < arr.length; i++) if (arr[i] == value) return i;
        return -1;
    }

    /** Degrees from the first point to the second, 0 to the right and 90 up, in [0, 360). */
    public static float getAngle(float x1, float y1, float x2, float y2) {
        float angle = MathUtils.atan2(y2 - y1, x2 - x1) * MathUtils.radiansToDegrees;
        return angle < 0 ? angle + 360 : angle;
    }

    public static float dst(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    /** The scale that fits the region into a w by h box. */
    public static float getTextureScale(TextureRegion region, float w, float h) {
        return Math.min(w / region.getRegionWidth(), h / region.getRegionHeight());
    }

    /** A random int from 0 to max, never except. */
    public static int randomExcept(int max, int except) {
        int r = MathUtils.random(max - 1);
        return r >= except ? r + 1 : r;
    }

    /** Poses the pet shown while an app loads its assets. */
    public static void setupLoadingScreen(Pet pet) {
        pet.spine.reset();
        pet.spine.setAnimation("walk", true);
        pet.spine.setFlipX(false);
        pet.setRotation(0);
        pet.setSize(0.5f);
    }

    /**
     * Draws the loading screen over the blacked-out transition: the pet walking in front of the
     * turning gear, and the progress bar. It begins and ends its own batch.
     */
    public static void drawLoadingAsyncProgress(Main m, float progress, boolean landscape) {
        float w = landscape ? 800 : 480, h = landscape ? 480 : 800;
        Assets a = m.a;
        SpriteBatch b = m.b;
        float delta = Gdx.graphics.getDeltaTime();
        gearRotation -= 90 * delta;

        b.setProjectionMatrix(loadingProjection.setToOrtho2D(0, 0, w, h));
        b.begin();
        m.drawTexture(a.loading_gearR, w / 2, h / 2 + 40, 1, gearRotation);
        m.drawTexture(a.loading_shadowR, w / 2, h / 2 - 60);
        m.g.pet.spine.setPosition(w / 2, h / 2 - 60);
        m.g.pet.spine.render(delta);
        float bkX = w / 2 - a.w(a.loading_bkR) / 2, bkY = h / 2 - 160;
        b.draw(a.loading_bkR, bkX, bkY);
        b.draw(a.loading_barR, bkX + (a.w(a.loading_bkR) - a.w(a.loading_barR)) / 2, bkY + (a.h(a.loading_bkR) - a.h(a.loading_barR)) / 2,
                a.w(a.loading_barR) * MathUtils.clamp(progress, 0, 1), a.h(a.loading_barR));
        b.end();
    }
}
