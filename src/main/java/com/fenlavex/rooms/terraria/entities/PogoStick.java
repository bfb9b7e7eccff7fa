/*
 * A rideable pogo stick that turns landing speed into a rebound. Rider input set between updates
 * adds or damps bounces in the next update, which then clears it.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;

public class PogoStick extends Vehicle {

    public static final float WIDTH = 56;
    public static final float HEIGHT = 75;
    public static final float SPEED = 200;
    public static final float JUMP_FORCE = 900;
    private float passiveBounceVelocity, activeBounceVelocity;
    private float animationTimer;
    private boolean forceLanding;

    public PogoStick(Terraria terraria, Vector2 position) {
        // position is the bottom centre of the stick.
        super(terraria, new Rectangle(position.x - WIDTH / 2, position.y, WIDTH, HEIGHT));
    }

    @Override
    public void update(float delta) {
        // Horizontal speed decays toward zero at SPEED per second, so a full 200 stops in one
        // second.
        if (velocity.x > 0) {
            velocity.x = Math.max(velocity.x - delta * SPEED, 0);
        } else if (velocity.x < 0) {
            velocity.x = Math.min(velocity.x + delta * SPEED, 0);
        }
        // Captured before moveVertically, which zeroes velocity.y on landing. Falling at -500
        // gives a 400 rebound, or 150 while moveDown damps it.
        passiveBounceVelocity = -velocity.y * (forceLanding ? 0.3f : 0.8f);
        moveHorizontally(delta);
        moveVertically(delta);
        if (onGround) {
            // Requests are merged with max because onGroundCollision can run several times per
            // landing; clearing onGround lets the next moveVertically check upward.
            if (activeBounceVelocity > 0) {
                g.playSound(g.g.a.boingS[0], 0.3f);
                velocity.y = activeBounceVelocity;
                onGround = false;
                // A strong launch shows the compressed frame briefly: 400 gives 0.4 * 400 / 900 ≈
                // 0.18 s, JUMP_FORCE reaches the 0.25 s cap, and 200 or less gives none.
                animationTimer = velocity.y > 200.0F ? Math.min(velocity.y * 0.4f / JUMP_FORCE, 0.25F) : 0;
            }
        }
        if (animationTimer > 0) {
            animationTimer -= delta;
        }
        activeBounceVelocity = 0;
        forceLanding = false;
    }

    @Override
    public void draw() {
        b.draw(g.a.pogostickR[animationTimer > 0 ? 1 : 0], bounds.x, bounds.y);
    }

    @Override
    public void onHorizontalCollision(boolean collidedRight) {

    }

    @Override
    public void onGroundCollision() {
        // Rebounds of 40 or less are dropped so the stick settles.
        if (passiveBounceVelocity > 40) {
            activeBounceVelocity = Math.max(activeBounceVelocity, passiveBounceVelocity);
        }
    }

    @Override
    public float getGravity() {
        return 25f;
    }

    @Override
    public Vector2 getPlayerPosition() {
        // The rider sits 8 lower while the compressed frame shows.
        return new Vector2(bounds.x + bounds.width / 2, bounds.y + (animationTimer > 0 ? 17 : 25));
    }

    @Override
    public float getPlayerRotation() {
        return 0;
    }

    @Override
    public void moveRight() {
        velocity.x = PogoStick.SPEED;
        // Steering also requests a hop of at least 585, applied only if the stick is grounded in
        // the next update.
        activeBounceVelocity = Math.max(activeBounceVelocity, 585.0F);
    }

    @Override
    public void moveLeft() {
        velocity.x = -PogoStick.SPEED;
        activeBounceVelocity = Math.max(activeBounceVelocity, 585.0F);
    }

    @Override
    public void moveUp() {
        activeBounceVelocity = Math.max(activeBounceVelocity, JUMP_FORCE);
    }

    @Override
    public void moveDown() {
        forceLanding = true;
    }

    @Override
    public void stopRiding() {

    }
}
