/*
 * Walking enemy that patrols left or right, turns at walls, is stunned by a first hit and knocked
 * out by a second, then falls through the world while fading away. The nested spawner places it on
 * cave floors, aimed toward the player's side.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.SpineObject;

public class Snail extends Enemy {
    private static final float SPEED = 100;
    private static final float WIDTH = 50, HEIGHT = 45;
    private static final float SCALE = 0.75f;

    private SpineObject spine;

    public Snail(Terraria terraria, Vector2 position, boolean direction, String skin) {
        super(terraria, new Rectangle(position.x, position.y, WIDTH, HEIGHT));

        spine = new SpineObject(terraria.g, terraria.a.snailData,
                "walking", 0f, skin);
        spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
        // True mirrors the skeleton and walks right at 100; false walks left.
        spine.getSkel().setScale(direction ? -SCALE : SCALE, SCALE);

        velocity.x = direction ? SPEED : -SPEED;
    }

    @Override
    public void update(float delta) {
        // Knocked out: collision movement is skipped and fall speed is capped at -500, with
        // gravity 25 removing 1500 per second. Alpha loses delta each second, and the snail
        // deactivates once it reaches zero.
        if(!solid) {
            velocity.y = Math.max(velocity.y - 60 * delta * getGravity(), -500);
            bounds.y += velocity.y * delta;
            alpha -= delta;
            active = alpha > 0;
        } else {
            moveHorizontally(delta);
            moveVertically(delta);
        }

        spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
        // The animation runs three times faster while airborne.
        spine.update(delta * (onGround ? 1 : 3));
    }

    @Override
    public void onGroundCollision() {

    }

    @Override
    public void onHorizontalCollision(boolean right) {
        switchDirection();
    }

    @Override
    public void hit() {
        // A moving snail is stunned for one coin; an already stopped one is knocked out for two.
        if(Math.abs(velocity.x) > 0) {
            velocity.x = 0;
            spine.setAnimation("dead", false);
            g.playSound(a.snail_hitS, 0.8f);
            g.addCoins(bounds.x + bounds.width / 2, bounds.y + bounds.height, 1);
        } else {
            solid = false;
            g.playSound(a.snail_deathS, 1f);
            g.addCoins(bounds.x + bounds.width / 2, bounds.y + bounds.height, 2);
        }
    }

    @Override
    public void playerCollision(boolean right) {
        // Stunned snails ignore the player. Otherwise the snail ends up moving right when right is
        // true and left when false, then hops up at 300.
        if(Math.abs(velocity.x) > 0) {
            g.playSound(a.snail_hitS, 0.8f);
            if(right == velocity.x < 0)
                switchDirection();
            velocity.y = 300;
            onGround = false;
        }
    }

    public void switchDirection() {
        velocity.x *= -1;
        // Velocity and skeleton scale flip together so the sprite keeps facing its motion.
        spine.getSkel().setScaleX(spine.getSkel().getScaleX() * -1);
    }

    @Override
    public void draw() {
        spine.getSkel().getColor().a = alpha;
        spine.draw();
    }

    @Override
    public void drawDebug() {
        debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    @Override
    public float getGravity() {
        return 25;
    }

    public static class SnailSpawner extends Spawner {

        String skin;

        public SnailSpawner(Terraria terraria, String skin) {
            super(terraria);
            this.skin = skin;
        }

        @Override
        public PhysicalObject spawn(int tileX, int tileY) {
            // Spawned left of the player, it walks right, toward the player.
            return new Snail(g, new Vector2(g.th.getPosXFromTileX(tileX),
                    g.th.getPosYFromTileY(tileY)), tileX < g.player.tileX, skin);
        }

        @Override
        public boolean shouldSpawn(int tileX, int tileY) {
            // Needs a free 3-wide strip starting one tile left, a 3-by-6 cave area from the same
            // corner, and a blocked tile at tileY - 1.
            return nonBlockedTiles(tileX - 1, tileY, 3, 1)
                    && caveTiles(tileX - 1, tileY, 3, 6)
                    && blockedTiles(tileX, tileY - 1, 1, 1);
        }
    }
}
