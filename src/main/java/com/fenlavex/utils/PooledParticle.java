package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A pooled particle effect at a fixed place; whoever holds it frees the effect once complete.
 */
public class PooledParticle {
    public ParticleEffectPool.PooledEffect fx;
    private final float x, y;

    public PooledParticle(ParticleEffectPool.PooledEffect fx, float x, float y) {
        this.fx = fx;
        this.x = x;
        this.y = y;
    }

    /** Draws the effect at its place moved up by yOffset. */
    public void draw(SpriteBatch b, float delta, float yOffset) {
        fx.setPosition(x, y + yOffset);
        fx.draw(b, delta);
    }
}
