package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy7.Game;

/**
 * A spinning coin sprite. A burst coin flies out from where it was made, holds, then fades (or
 * shrinks) away; alpha doubles as its lifetime. A stationary coin spins in place.
 */
public class Coin extends BaseClass {
    /** Seconds a coin stays whole before it fades. */
    static final float HOLD = 0.5f;
    static final float FRAME_TIME = 0.04f;

    public Vector2 pos = new Vector2();
    public float alpha = 1;
    public float scale;
    public boolean active = true;

    final Vector2 vel = new Vector2();
    final boolean shrink, falls;
    float hold = HOLD, frameTime;
    int frame;

    public Coin(Game game, float x, float y) {
        this(game, x, y, 1, false, false, false);
    }

    public Coin(Game game, float x, float y, float scale) {
        this(game, x, y, scale, false, false, false);
    }

    /** A shrinking coin gets smaller instead of fading out. */
    public Coin(Game game, float x, float y, float scale, boolean shrink) {
        this(game, x, y, scale, shrink, false, false);
    }

    /** A coin of normal size moving at the given velocity; it falls when falls is set. */
    public Coin(Game game, float x, float y, float velX, float velY, boolean falls) {
        this(game, x, y, 1, false, falls, true);
        vel.set(velX, velY);
    }

    public Coin(Game game, float x, float y, float scale, boolean shrink, boolean falls, boolean stationary) {
        super(game);
        pos.set(x, y);
        this.scale = scale;
        this.shrink = shrink;
        this.falls = falls;
        frame = MathUtils.random(a.coinR.length - 1);
        if (!stationary) {
            // Bursts in a random direction at 100 to 150 units per second, scaled with the coin.
            vel.set(MathUtils.random(100, 150) * scale, 0).rotateDeg(MathUtils.random(360f));
        }
    }

    void spin(float delta) {
        if ((frameTime += delta) >= FRAME_TIME) {
            frameTime = 0;
            if (++frame >= a.coinR.length) frame = 0;
        }
    }

    public void update(float delta) {
        spin(delta);
        if (falls) vel.y -= 450 * scale * delta;
        pos.mulAdd(vel, delta);
        if ((hold -= delta) < 0) alpha -= 2 * delta;
    }

    public void draw() {
        draw(0, 0);
    }

    public void draw(float offX, float offY) {
        float visible = Math.max(alpha, 0);
        b.setColor(1, 1, 1, shrink ? 1 : Math.min(visible, 1));
        m.drawTexture(a.coinR[frame], pos.x + offX, pos.y + offY, shrink ? scale * visible : scale, 0);
        b.setColor(Color.WHITE);
    }

    /** Spins the coin in place at pos and draws it. */
    public void render(float rotation, float delta) {
        render(rotation, delta, scale);
    }

    public void render(float rotation, float delta, float scale) {
        spin(delta);
        b.setColor(1, 1, 1, Math.min(Math.max(alpha, 0), 1));
        m.drawTexture(a.coinR[frame], pos.x, pos.y, scale, rotation);
        b.setColor(Color.WHITE);
    }
}
