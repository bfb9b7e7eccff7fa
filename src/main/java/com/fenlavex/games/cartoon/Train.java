/*
 * Scripted train obstacle for the cartoon game: it starts at x 830, starts a screen rumble when
 * created, and each update moves it by 1.8 times cartoon.speed, spins its wheels and rebuilds its
 * hit box. Callers should run update before draw and collided each frame, since the wheel angle
 * and bounds only change there. It goes inactive below x -800, and destroy reports back to the
 * shared Cartoon.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

public class Train extends Object {
    /**
     * Zero-size at the origin until the first update sets it.
     */
    Rectangle bounds = new Rectangle();

    Cartoon cartoon;
    SpriteBatch batch;
    /**
     * Wheel angle in degrees, shared by every wheel; it grows by 420 per second and is never
     * wrapped.
     */
    float wheelRot;
    boolean playedSound;

    public Train(Cartoon cartoon) {
        this.cartoon = cartoon;
        batch = cartoon.b;
        active = true;

        pos.x = 830;
        pos.y = 25;

        cartoon.rumbleScreen(3.7f, 5.5f);
    }

    public void update(float delta) {
        wheelRot += 420 * delta;

        // Leaving through the left edge requires a negative cartoon.speed; at -100 the train moves
        // 180 units per second.
        pos.x += delta * cartoon.speed * 1.8f;

        bounds.set(
                pos.x + 50,
                pos.y,
                528,
                128);

        // Plays the sound once, on the first update where x drops under 800 (686 + 114), just
        // after the 830 start.
        if (pos.x < 686 + 114 && !playedSound) {
            playedSound = true;
            cartoon.g.playSound(cartoon.trainS);
        }
        // The hit box reaches 578 units right of pos.x, so at -800 it ends near x -222, fully past
        // x 0, before the train is dropped.
        if (pos.x < -800) {
            active = false;
        }
    }

    public void draw() {
        batch.draw(cartoon.trainR[0], pos.x, pos.y, cartoon.a.w(cartoon.trainR[0]), cartoon.a.h(cartoon.trainR[0]));

        batch.draw(cartoon.trainR[1], pos.x + 230, pos.y + 21, cartoon.a.w(cartoon.trainR[1]), cartoon.a.h(cartoon.trainR[1]));
        batch.draw(cartoon.trainR[1], pos.x + 410, pos.y + 21, cartoon.a.w(cartoon.trainR[1]), cartoon.a.h(cartoon.trainR[1]));

        // Wheels are drawn after the body so they sit on top, each rotated by wheelRot about its
        // own centre (origin at half its width and height); only the third uses the large wheel
        // region.
        batch.draw(cartoon.trainWheelR, pos.x + 60, pos.y + 6, cartoon.a.w(cartoon.trainWheelR) / 2, cartoon.a.h(cartoon.trainWheelR) / 2,
                cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
        batch.draw(cartoon.trainWheelR, pos.x + 100, pos.y + 6, cartoon.a.w(cartoon.trainWheelR) / 2, cartoon.a.h(cartoon.trainWheelR) / 2,
                cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
        batch.draw(cartoon.trainWheelLargeR, pos.x + 140, pos.y + 6, cartoon.a.w(cartoon.trainWheelLargeR) / 2, cartoon.a.h(cartoon.trainWheelLargeR) / 2,
                cartoon.a.w(cartoon.trainWheelLargeR), cartoon.a.h(cartoon.trainWheelLargeR), 1, 1, wheelRot);
        batch.draw(cartoon.trainWheelR, pos.x + 242, pos.y + 6, cartoon.a.w(cartoon.trainWheelR) / 2, cartoon.a.h(cartoon.trainWheelR) / 2,
                cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
        batch.draw(cartoon.trainWheelR, pos.x + 282, pos.y + 6, cartoon.a.w(cartoon.trainWheelR) / 2, cartoon.a.h(cartoon.trainWheelR) / 2,
                cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
        batch.draw(cartoon.trainWheelR, pos.x + 322, pos.y + 6, cartoon.a.w(cartoon.trainWheelR) / 2, cartoon.a.h(cartoon.trainWheelR) / 2,
                cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
        batch.draw(cartoon.trainWheelR, pos.x + 362, pos.y + 6, cartoon.a.w(cartoon.trainWheelR) / 2, cartoon.a.h(cartoon.trainWheelR) / 2,
                cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
        batch.draw(cartoon.trainWheelR, pos.x + 422, pos.y + 6, cartoon.a.w(cartoon.trainWheelR) / 2, cartoon.a.h(cartoon.trainWheelR) / 2,
                cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
        batch.draw(cartoon.trainWheelR, pos.x + 462, pos.y + 6, cartoon.a.w(cartoon.trainWheelR) / 2, cartoon.a.h(cartoon.trainWheelR) / 2,
                cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
        batch.draw(cartoon.trainWheelR, pos.x + 502, pos.y + 6, cartoon.a.w(cartoon.trainWheelR) / 2, cartoon.a.h(cartoon.trainWheelR) / 2,
                cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
        batch.draw(cartoon.trainWheelR, pos.x + 542, pos.y + 6, cartoon.a.w(cartoon.trainWheelR) / 2, cartoon.a.h(cartoon.trainWheelR) / 2,
                cartoon.a.w(cartoon.trainWheelR), cartoon.a.h(cartoon.trainWheelR), 1, 1, wheelRot);
    }

    /**
     * True when the hit box overlaps either of the two given rectangles.
     */
    public boolean collided(Rectangle collide, Rectangle collide1) {
        return Intersector.overlaps(bounds, collide) || Intersector.overlaps(bounds, collide1);
    }

    /**
     * Delegates to cartoon.hasCrashed; the train keeps no crash state of its own.
     */
    public void destroy() {
        cartoon.hasCrashed();
    }
}
