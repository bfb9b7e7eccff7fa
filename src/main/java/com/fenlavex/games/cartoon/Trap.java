/*
 * Cartoon-game trap that scrolls with cartoon.speed from x 810 and cycles four animation frames,
 * with its 90 by 74 hit box rebuilt on each update. It only counts as a hit on frames 1 to 3, and
 * it goes inactive once it is a full frame width past the left edge.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

public class Trap extends Object{

    int frame;
    protected static final float COIN_CD = 0.08f;
    float frameT;
    float trapCD;
    Rectangle bounds = new Rectangle();

    Cartoon cartoon;
    SpriteBatch batch;

    public Trap(Cartoon cartoon) {
        this.cartoon = cartoon;
        batch = cartoon.b;
        active = true;

        pos.set(810, 17);

        bounds.set(
                pos.x + 10,
                pos.y,
                90,
                74);
    }

    public void update(float delta) {
        pos.x += delta * cartoon.speed;

        bounds.set(
                pos.x + 10,
                pos.y,
                90,
                74);

        // Frames advance every 0.08 s only while trapCD is negative. Frame 3 gets an extra 0.2 s
        // hold and the wrap to 0 adds 0.4 s, so frame 0 lasts about 0.48 s, frames 1 and 2 about
        // 0.08 s each, and frame 3 about 0.28 s.
        if (trapCD >= 0) trapCD -= delta;
        if(trapCD < 0)
            frameT += delta;

        if (frameT >= COIN_CD) {
            frameT = 0;
            frame ++;

            if (frame == 3) trapCD = 0.2f;

            if (frame > 3) {
                frame = 0;
                trapCD = 0.4f;
            }
        }

        if(pos.x <= -cartoon.a.w(cartoon.trapR[0])) active = false;
    }

    public void draw() {
        batch.draw(cartoon.trapR[frame], pos.x, pos.y);
    }

    public boolean collided(Rectangle collide, Rectangle collide1) {
        // Frame 0 never collides, whatever the overlap.
        return frame > 0 && (Intersector.overlaps(bounds, collide) || Intersector.overlaps(bounds, collide1));
    }

    public void destroy() {
        cartoon.hasCrashed();
    }
}
