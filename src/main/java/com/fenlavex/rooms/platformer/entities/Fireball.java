/*
 * Rolls a fireball enemy between x bounds taken from its map rectangle, using the base enemy's
 * horizontal movement and player check, and turns a spin angle with each step; while flying it
 * does none of this.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

/**
 * A spinning fireball rolling back and forth across its map rectangle at the "speed" property.
 * It can't be stomped: touching it costs a life unless the player is invincible.
 */
public class Fireball extends HorizontalEnemy {
    float spin;

    public Fireball(Platformer g, MapObject object) {
        super(g, object);
        Rectangle rect = ((RectangleMapObject) object).getRectangle();
        float size = a.w(a.fireballR) * .8f;
        startPoint = rect.x;
        // Keeps the box's right edge inside the rectangle, e.g. x 0, width 700 and a size of 56
        // stop the left edge at 644.
        endPoint = rect.x + rect.width - size;
        boundingBox.set(rect.x, rect.y, size, size);
        // A missing speed property makes parsing throw; each level adds 2, e.g. "100" on level 3
        // gives 106.
        speed = Float.parseFloat(object.getProperties().get("speed", String.class)) + g.level * 2;
        solid = false;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (flying) return;
        moveHorizontal();
        // Scaled by the frame's step rather than by delta, so the spin follows the distance
        // rolled.
        spin -= actualSpeed * 4;
        checkPlayerCollision();
    }

    @Override
    public void destroyed(float knockback, float power) {
        super.destroyed(knockback, power);
        g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
        g.playSound(a.fireballS, 1);
    }

    @Override
    public void draw() {
        float w = a.w(a.fireballR), h = a.h(a.fireballR);
        b.draw(a.fireballR, boundingBox.x + boundingBox.width / 2 - w / 2, boundingBox.y + boundingBox.height / 2 - h / 2,
                w / 2, h / 2, w, h, 1, 1, spin + rotation);
    }

    @Override
    public void drawDebug() {
        debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
    }
}
