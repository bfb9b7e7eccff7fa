/*
 * A decorative bird that flies horizontally between x -2000 and 1792, bobbing on a sine wave and
 * flapping through four frames. Once it passes the far edge, it gets a new random height and
 * direction and restarts just outside the edge it now travels from.
 */
package com.fenlavex.rooms.outdoors;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.BaseClass;

public class Bird extends BaseClass {

    static final float HALF_WIDTH = 40;
    Vector2 pos = new Vector2();
    float deg;
    int frame;
    float timer;
    /**
     * Chosen once per bird: the bob is 0.5 to 1.5 times 25 px, and the speed is 0.6 to 1.4 times
     * 100 px/s.
     */
    float amplMult, speedMult;
    boolean movingRight;
    Outdoor outdoor;

    public Bird(Game game, Outdoor outdoor) {
        super(game);
        this.outdoor = outdoor;
        amplMult = MathUtils.random(0.5f, 1.5f);
        speedMult = MathUtils.random(0.6f, 1.4f);
        newCourse(true);
    }

    /**
     * The first placement is anywhere across the world so birds start spread out; later ones spawn
     * HALF_WIDTH past the entry edge.
     */
    void newCourse(boolean initial) {
        pos.y = MathUtils.random(220f, 460f);
        movingRight = MathUtils.randomBoolean();
        if (initial) {
            pos.x = MathUtils.random(-2000, 1792);
        } else {
            if (movingRight)
                pos.x = -2000 - HALF_WIDTH;
            else
                pos.x = 1792 + HALF_WIDTH;
        }
    }

    void update(float delta) {
        this.delta = delta;
        deg += delta * 160 * speedMult;
        pos.x += delta * 100 * speedMult * (movingRight ? 1 : -1);
        if ((movingRight && pos.x > 1792 + HALF_WIDTH) || (!movingRight && pos.x < -2000 - HALF_WIDTH))
            newCourse(false);

        timer += delta;
        // The frame advances every 0.08 s and cycles 0 to 3.
        if (timer > 0.08f) {
            timer = 0;
            frame++;
            if (frame > 3)
                frame = 0;
        }
    }

    void draw() {
        // The texture is flipped horizontally when moving left.
        m.drawTexture(outdoor.birdR[outdoor.theme][frame], pos.x, pos.y + MathUtils.sinDeg(deg) * 25 * amplMult, !movingRight, false, 1, 0);
    }

}
