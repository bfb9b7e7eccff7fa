/*
 * Coin for the jump game: a radius-25 circle at the given position whose animation frame advances
 * every 0.04 s and wraps to 0 after the last jump.a.coinR entry. draw renders the current frame at
 * the circle's x and y.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.math.Circle;

public class Coin {

    float delta;
    float coinTime;
    int coinF = 0;

    Jump jump;

    boolean golden;
    Circle bounds = new Circle();

    Coin(Jump jump, float x, float y, boolean golden) {
        this.jump = jump;
        this.golden = golden;
        bounds.set(x, y, 25);
    }

    public void update(float delta) {
        this.delta = delta;
        updateAnimation();
    }

    public void updateAnimation() {
        //Rotate the coin
        coinTime += delta;
        if (coinTime >= 0.04f) {
            coinTime = 0;
            coinF++;
            if (coinF > jump.a.coinR.length - 1) coinF = 0;
        }
    }

    public void draw() {
        jump.m.drawTexture(jump.a.coinR[coinF], bounds.x, bounds.y);
    }
}
