package com.fenlavex.rooms.platformer.blueprints;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.screens.Platformer;

/**
 * An enemy of the "enemies" layer that patrols between startPoint and endPoint on x. A solid one
 * can be stomped (hit) and hurts the player on any other contact (Platformer.enemyCollision). Once
 * destroyed it flies off spinning and falls out of the map.
 */
public abstract class HorizontalEnemy extends DynamicObject {
    public Rectangle boundingBox = new Rectangle();
    public float startPoint, endPoint, speed, actualSpeed, velocityY, rotation, delta;
    public boolean moveRight, flying, shell;
    /**
     * Horizontal speed of the flight after destroyed.
     */
    float knockback;
    float bobDeg;

    public HorizontalEnemy(Platformer platformer, MapObject object) {
        super(platformer);
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        if (flying) {
            boundingBox.x += knockback * delta;
            rotation += 540 * delta;
            updateDeathAnimation();
        }
    }

    /**
     * A stomp from above.
     */
    public void hit() {
    }

    /**
     * Walks actualSpeed (this frame's signed step) and turns at either end.
     */
    public void moveHorizontal() {
        if (flying) return;
        actualSpeed = speed * delta * (moveRight ? 1 : -1);
        boundingBox.x += actualSpeed;
        if (moveRight && boundingBox.x >= endPoint) {
            boundingBox.x = endPoint;
            moveRight = false;
        } else if (!moveRight && boundingBox.x <= startPoint) {
            boundingBox.x = startPoint;
            moveRight = true;
        }
    }

    /**
     * Bobs a flying enemy 20 units up and down, once every two seconds.
     */
    public void updateVelocity() {
        bobDeg += 180 * delta;
        velocityY = 10 * MathUtils.PI * MathUtils.cosDeg(bobDeg);
        boundingBox.y += velocityY * delta;
    }

    /**
     * Gravity of 900 units/s²; the enemy is removed below y -200.
     */
    public void updateDeathAnimation() {
        velocityY -= delta * 60 * 15;
        boundingBox.y += velocityY * delta;
        if (boundingBox.y < -200) {
            active = false;
        }
    }

    /**
     * Knocked away: it flies at knockback units/s on x, starting upward at power, and no longer
     * collides.
     */
    public void destroyed(float knockback, float power) {
        this.knockback = knockback;
        velocityY = power;
        flying = true;
        solid = false;
    }

    /**
     * For enemies that can't be stomped: touching one costs a life, unless the player is
     * invincible, which destroys it.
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
}
