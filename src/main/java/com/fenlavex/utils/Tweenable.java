package com.fenlavex.utils;

/**
 * A plain target for tweens: TweenableAccessor type 0 moves x, 1 moves y, 2 moves both.
 */
public class Tweenable {
    private float x, y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void reset() {
        set(0, 0);
    }
}
