package com.fenlavex.utils;

import com.badlogic.gdx.math.MathUtils;

/**
 * Shakes an object: x and y are random offsets up to the power, fading linearly over the time. A
 * shorter shake does not cut a longer one short. On its last active frame the offsets are back at
 * 0, so a camera moved only while active ends up centred.
 */
public class ObjectShaker {
    public float x, y;
    public boolean active;
    private float time, duration, power;

    public void shake(float time, float power) {
        // A new shake replaces the current one only if it would last longer.
        if (active && time < this.time) return;
        this.time = duration = time;
        this.power = power;
        active = true;
    }

    public void update(float delta) {
        if (!active) return;
        if (time <= 0) {
            active = false;
            return;
        }
        if ((time -= delta) <= 0) {
            time = 0;
            x = y = 0;
            return;
        }
        float current = power * time / duration;
        x = MathUtils.random(-current, current);
        y = MathUtils.random(-current, current);
    }
}
