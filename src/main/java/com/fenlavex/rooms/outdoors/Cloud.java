package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;

/**
 * Background cloud drifting slowly left across the sky. One that leaves the world on the left
 * comes back from the right at a new height and size.
 */
public class Cloud extends BaseClass {

    static final float HALF_WIDTH = 150;
    Outdoor outdoor;
    float posX, posY, size, speed;
    int type;

    public Cloud(Game game, Outdoor outdoor) {
        super(game);
        this.outdoor = outdoor;
        randomize();
        posX = MathUtils.random(Outdoor.MIN_X, Outdoor.MAX_X);
    }

    private void randomize() {
        type = MathUtils.random(outdoor.cloudR.length - 1);
        posY = MathUtils.random(620f, 940f);
        size = MathUtils.random(0.6f, 1.2f);
        speed = MathUtils.random(8f, 20f);
    }

    void update(float delta) {
        posX -= delta * speed;
        if (posX < Outdoor.MIN_X - HALF_WIDTH) {
            randomize();
            posX = Outdoor.MAX_X + HALF_WIDTH;
        }
    }

    void draw() {
        m.drawTexture(outdoor.cloudR[type], posX, posY, size);
    }
}
