package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.FloatArray;
import com.fenlavex.moy7.Game;

/**
 * A trail of sparkles running round a circle, drawn around the selected shop category icon in the
 * caller's batch. Particles remember only their angle and age, so the trail follows the icon.
 */
public class CircleTrailParticles extends BaseClass {
    static final float DEGREES_PER_SECOND = 300, LIFE = 0.5f, EMIT_TIME = 0.02f;

    private final FloatArray angles = new FloatArray(), ages = new FloatArray();
    private float headAngle, emitTimer;

    public CircleTrailParticles(Game game) {
        super(game);
    }

    public void render(float delta, float x, float y, float radius, float scale) {
        render(delta, x, y, radius, scale, false, false, 1, Color.WHITE);
    }

    /**
     * Clockwise turns the trail the other way; additive blends the sparkles additively. Zoom
     * scales the sparkles on top of scale.
     */
    public void render(float delta, float x, float y, float radius, float scale, boolean clockwise, boolean additive,
                       float zoom, Color color) {
        headAngle += (clockwise ? -1 : 1) * DEGREES_PER_SECOND * delta;
        if ((emitTimer -= delta) <= 0) {
            emitTimer = EMIT_TIME;
            angles.add(headAngle);
            ages.add(0);
        }
        if (additive) b.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        for (int i = ages.size - 1; i >= 0; i--) {
            float age = ages.get(i) + delta;
            if (age >= LIFE) {
                ages.removeIndex(i);
                angles.removeIndex(i);
                continue;
            }
            ages.set(i, age);
            float left = 1 - age / LIFE;
            b.setColor(color.r, color.g, color.b, color.a * left);
            m.drawTexture(a.statsParticleR, x + radius * MathUtils.cosDeg(angles.get(i)),
                    y + radius * MathUtils.sinDeg(angles.get(i)), scale * zoom * left * 0.5f, 0);
        }
        b.setColor(Color.WHITE);
        if (additive) b.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
