/*
 * A hopping enemy: gravity pulls it down, each landing launches a new hop, and walls or player
 * contact turn it around. A hit makes it non-solid, plays its death animation and fades it out
 * until it deactivates. BlobSpawner places blobs in cave pockets above a blocked tile and sends
 * them toward the player.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.SpineObject;

public class Blob extends Enemy {
    private static final float WIDTH = 45;
    private static final float HEIGHT = 40;
    private static final float SPEED = 100;
    private static final float SCALE = 0.75f;

    private SpineObject spine;
    private float deathTimer;


    public Blob(Terraria terraria, Vector2 position, boolean movingRight, String type) {
        // Position is the bottom-left corner of the bounds.
        super(terraria, new Rectangle(position.x, position.y, WIDTH, HEIGHT));
        spine = new SpineObject(terraria.g, terraria.a.blobData, "walking",
                0, type);
        spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
        // Opposite sign from Bird and Butterfly: moving right uses a negative X scale.
        spine.getSkel().setScale(movingRight ? -SCALE : SCALE, SCALE);
        velocity.x = movingRight ? SPEED : -SPEED;
        // Fade length is twice the death animation's duration; a 1 s animation gives 2, so alpha
        // drops 0.5 per second after a hit.
        deathTimer = spine.getAnimationDuration("death") * 2;
    }

    @Override
    public void update(float delta) {
        // Only hit clears solid, so this fade runs only after death; active goes false once alpha
        // reaches 0.
        if(!solid) {
            alpha -= delta/deathTimer;
            active = alpha > 0;
        }
        moveHorizontally(delta);
        moveVertically(delta);
        spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
        spine.update(delta * (onGround ? 1 : 3));
    }

    @Override
    public float getGravity() {
        return 25;
    }

    @Override
    public void onGroundCollision() {
        // A dead blob stops hopping when it lands.
        if(solid) {
            // Probes one tile width past the right edge when moving right and one tile width
            // inside it when moving left, at mid height.
            float nextX = bounds.x + bounds.width +
                    (velocity.x > 0 ? g.mapLayer.getTileWidth() : -g.mapLayer.getTileWidth());
            // A blocked tile ahead with an open tile one tile higher at the left edge means a
            // step, so it jumps with 700 instead of the normal 400.
            if (g.th.tileContainsProperty(g.mapLayer,
                    nextX,
                    bounds.y + bounds.height / 2,
                    "blocked") && !g.th.tileContainsProperty(g.mapLayer,
                    bounds.x,
                    bounds.y + bounds.height / 2 + g.mapLayer.getTileHeight(),
                    "blocked")) {
                velocity.y = 700;
            } else {
                velocity.y = 400;
            }
            // Restarts the walking animation at frame 46 for each hop.
            spine.setAnimation("walking", false);
            spine.setAnimationFrame(46);
            onGround = false;
        }
    }

    @Override
    public void onHorizontalCollision(boolean left) {
        switchDirection();
    }

    @Override
    public void hit() {
        // Clearing solid starts the fade in update and stops further hops; an upward speed is
        // flipped so the body drops, and addCoins is given 3 at the top centre.
        solid = false;
        spine.setAnimation("death", false);
        spine.setAnimationTimeScale(0.5f);
        g.playSound(a.blob_deathS, 1);
        if(velocity.y > 0) velocity.y *= -1;
        g.addCoins(bounds.x + bounds.width / 2, bounds.y + bounds.height, 3);

    }

    @Override
    public void playerCollision(boolean movingRight) {
        // Turns when moving against the player's direction, so it ends up moving the same way as
        // the player, then bounces up.
        if(movingRight == velocity.x < 0) switchDirection();
        g.playSound(a.blob_hitS, 1);
        velocity.y = 300;
        onGround = false;
    }

    /**
     * Keeps the skeleton facing in step with the sign of velocity.x.
     */
    public void switchDirection() {
        velocity.x *= -1;
        spine.getSkel().setScaleX(spine.getSkel().getScaleX() * -1);
    }

    @Override
    public void draw() {
        // Applies the fade alpha to the skeleton tint before drawing.
        spine.getSkel().getColor().a = alpha;
        spine.draw();
    }

    @Override
    public void drawDebug() {
        debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public static class BlobSpawner extends Spawner {
        String skin;

        public BlobSpawner(Terraria terraria, String skin) {
            super(terraria);
            this.skin = skin;
        }

        @Override
        public PhysicalObject spawn(int tileX, int tileY) {
            return new Blob(g,
                    new Vector2(g.th.getPosXFromTileX(tileX),
                            g.th.getPosYFromTileY(tileY)),
                    tileX < g.player.tileX,
                    skin);
        }

        @Override
        public boolean shouldSpawn(int tileX, int tileY) {
            // Needs a 3x2 open cave pocket at the spawn row, a blocked tile at (tileX, tileY - 1),
            // and cave tiles in column tileX over 8 rows from tileY + 1.
            return nonBlockedTiles(tileX - 1, tileY, 3, 2) &&
                    caveTiles(tileX - 1, tileY, 3, 2) &&
                    blockedTiles(tileX, tileY - 1, 1, 1) &&
                    caveTiles(tileX, tileY + 1, 1, 8);
        }
    }
}
