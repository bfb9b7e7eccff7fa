package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;

/**
 * Projectile that moves horizontally at 550 units per second, stops outside x 111 to 689, and
 * damages the first enemy whose bounds fully contain it.
 */
public class CoffeeShot {
    protected static final float SPEED = 550;

    Vector2 pos = new Vector2();
    float velocity;
    boolean active = true, travelRight;
    Circle bounds = new Circle();
    HouseDefense room;
    HouseDefenseAssets assets;
    SpriteBatch batch;

    public CoffeeShot(HouseDefense room, boolean travelRight, float x, float y) {
        this.room = room;
        assets = room.a;
        batch = room.b;
        this.travelRight = travelRight;
        pos.set(x, y);
        if (travelRight) {
            velocity = SPEED;
        } else {
            velocity = -SPEED;
        }
    }

    public void update(float delta) {
        pos.x += velocity * delta;
        bounds.set(pos.x, pos.y, 6);
        // Leaving the range deactivates the shot, but the collision check below still runs this
        // frame.
        if (pos.x > 689 || pos.x < 111) {
            active = false;
        }

        // Check for collisions
        for (Enemy e : room.enemies) {
            // contains needs the whole 6-radius circle inside the enemy's bounds; break limits
            // each shot to one hit.
            if (e.bounds.contains(bounds)) {
                e.takeDamage(1);
                active = false;
                break;
            }
        }
    }

    public void draw() {
        // Negative x scale mirrors the texture for right-moving shots.
        room.m.drawTexture(assets.coffeeShotR, pos.x, pos.y, travelRight ? -1 : 1, 1, 0);
    }
}
