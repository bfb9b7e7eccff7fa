package com.fenlavex.rooms.platformer.blueprints;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.screens.Platformer;

/**
 * An enemy of the "enemies" layer that moves on y between startPoint and endPoint. It can't be
 * stomped: touching it costs a life unless the player is invincible. Once destroyed it flies off
 * spinning and falls out of the map.
 */
public abstract class VerticalEnemy extends DynamicObject {
    /**
     * A leap from startPoint at jumpSpeed = sqrt(60 * height) peaks at that height under a gravity
     * of 30; the leap runs TIME_SCALE times faster than that, so it rises for about a second.
     */
    static final float LEAP_GRAVITY = 30, TIME_SCALE = 4;

    public Rectangle boundingBox = new Rectangle();
    public float startPoint, endPoint, speed, actualSpeed, rotation, velocityY, jumpSpeed, delta;
    public boolean moveUp, flying, affectedByGravity;
    float knockback, waitT;

    public VerticalEnemy(Platformer platformer, MapObject object) {
        super(platformer);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        if (flying) {
            boundingBox.x += knockback * delta;
            rotation += 540 * delta;
            velocityY -= delta * 60 * 15;
            boundingBox.y += velocityY * delta;
            if (boundingBox.y < -200) active = false;
        }
    }

    /**
     * With gravity the enemy leaps from startPoint, falls back and waits a second before the next
     * leap. Without it, it moves at speed between startPoint and endPoint.
     */
    public void moveGravity() {
        if (affectedByGravity) {
            if (waitT > 0) {
                waitT -= delta;
                return;
            }
            velocityY -= LEAP_GRAVITY * delta * TIME_SCALE;
            boundingBox.y += velocityY * delta * TIME_SCALE;
            if (boundingBox.y <= startPoint && velocityY < 0) {
                boundingBox.y = startPoint;
                velocityY = jumpSpeed;
                waitT = 1;
            }
        } else {
            actualSpeed = speed * delta * (moveUp ? 1 : -1);
            boundingBox.y += actualSpeed;
            if (moveUp && boundingBox.y >= endPoint) {
                boundingBox.y = endPoint;
                moveUp = false;
            } else if (!moveUp && boundingBox.y <= startPoint) {
                boundingBox.y = startPoint;
                moveUp = true;
            }
        }
    }

    /**
     * Touching the enemy costs a life, unless the player is invincible, which destroys it.
     */
    public void checkPlayerCollision() {
        if (flying || !platformer.player.alive) return;
        if (boundingBox.overlaps(platformer.player.boundingBox)) {
            if (platformer.player.invincible()) {
                destroyed(platformer.player.boundingBox.x < boundingBox.x ? 300 : -300, 500);
            } else {
                platformer.player.died(false);
            }
        }
    }

    /**
     * Knocked away: it flies at knockback units/s on x, starting upward at power.
     */
    public void destroyed(float knockback, float power) {
        this.knockback = knockback;
        velocityY = power;
        flying = true;
        solid = false;
    }
}
