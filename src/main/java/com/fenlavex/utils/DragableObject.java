package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.moy7.Game;

/**
 * An object the finger can drag. Let go, it tells its listener where, then glides back to its
 * origin: fast when far, slowing as it nears, never slower than the minimum return speed. Once
 * home it counts as at its origin until dragged or given a new origin, even while its owner moves
 * it a little there (a bob).
 */
public class DragableObject extends BaseClass {
    public boolean draging;
    private boolean home = true;
    private final Vector2 pos = new Vector2(), orig = new Vector2();
    private float returnSpeed = 1000, minReturnSpeed = 100;
    private DragableListener listener;

    public DragableObject(Game game) {
        super(game);
    }

    public DragableObject(Game game, float origX, float origY) {
        super(game);
        forcePosition(origX, origY);
    }

    public boolean draging() {
        return draging;
    }

    public void startDraging() {
        draging = true;
        home = false;
    }

    /** Ends the drag without telling the listener. */
    public void stopDragin() {
        draging = false;
    }

    public void setListener(DragableListener listener) {
        this.listener = listener;
    }

    public void update(float delta, float x, float y, boolean isTouched) {
        if (draging) {
            pos.set(x, y);
            if (!isTouched) {
                draging = false;
                if (listener != null) listener.releasedObject(x, y);
            }
            return;
        }
        float dst = pos.dst(orig);
        float step = MathUtils.clamp(dst * 10, minReturnSpeed, Math.max(returnSpeed, minReturnSpeed)) * delta;
        if (step >= dst) {
            pos.set(orig);
            home = true;
        } else pos.add((orig.x - pos.x) / dst * step, (orig.y - pos.y) / dst * step);
    }

    public boolean atOrigin() {
        return !draging && home;
    }

    /** Back at the origin, not dragging. */
    public void reset() {
        draging = false;
        pos.set(orig);
        home = true;
    }

    public void setPosition(float x, float y) {
        pos.set(x, y);
    }

    /** Sets the origin and puts the object there. */
    public void forcePosition(float x, float y) {
        orig.set(x, y);
        pos.set(x, y);
        home = true;
    }

    /** A new origin: the object glides there. */
    public void setOrig(float x, float y) {
        orig.set(x, y);
        home = pos.equals(orig);
    }

    public float getOrigX() {
        return orig.x;
    }

    public float getOrigY() {
        return orig.y;
    }

    public float getX() {
        return pos.x;
    }

    public float getY() {
        return pos.y;
    }

    /** Units per second when far from the origin. */
    public void setReturnSpeed(float speed) {
        returnSpeed = speed;
    }

    public void setMinReturnSpeed(float speed) {
        minReturnSpeed = speed;
    }

    public void draw(TextureRegion region, float scale, float rotation) {
        draw(region, 0, 0, scale, rotation);
    }

    public void draw(TextureRegion region, float offX, float offY, float scale, float rotation) {
        m.drawTexture(region, pos.x + offX, pos.y + offY, scale, rotation);
    }
}
