/*
 * A weightless butterfly that walks back and forth along a surface: each update moves it
 * horizontally, turns it around when no ground lies ahead, then moves it vertically and syncs its
 * Spine skeleton. Landing triggers nothing. ButterflySpawner picks open spots above ground with a
 * solid row to walk on and sends new butterflies toward the player.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.SpineObject;

public class Butterfly extends PhysicalObject {
    private static final float WIDTH = 50;
    private static final float HEIGHT = 60;
    private static final float SPEED = 50;
    private static final float SCALE = 0.75f;

    private SpineObject spine;

    public Butterfly(Terraria terraria, Vector2 position, boolean movingRight, String type) {
        // Position is the bottom-left corner of the bounds.
        super(terraria, new Rectangle(position.x, position.y, WIDTH, HEIGHT));
        spine = new SpineObject(terraria.g, terraria.a.butterflyData, "walking",
                0, type);
        spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
        spine.getSkel().setScale(SCALE, SCALE);
        // Replaces the uniform scale just set; a negative X scale mirrors it to face left.
        spine.getSkel().setScale(movingRight ? SCALE : -SCALE, SCALE);
        velocity.x = movingRight ? SPEED : -SPEED;
    }

    @Override
    public void update(float delta) {
        moveHorizontally(delta);
        // Checks the neighbouring tile column in the direction of travel, one tile ahead rather
        // than the bird's two.
        int nextTileX = g.th.getTileXFromPosX(bounds.x + bounds.width / 2)
                + (velocity.x >= 0 ? 1 : -1);

        // turn around when the tile below ahead is empty in both layers
        if (g.th.tileEmpty(nextTileX,
                g.th.getTileYFromPosY(bounds.y - bounds.height / 2),
                g.mapLayer) &&
                g.th.tileEmpty(nextTileX,
                        g.th.getTileYFromPosY(bounds.y - bounds.height / 2),
                        g.waterLayer)) {
            // Reuses the wall handler to flip facing and speed; its argument is not read.
            onHorizontalCollision(velocity.x >= 0);
        }

        moveVertically(delta);
        // Unlike Bird and Blob, the skeleton is anchored at the vertical centre of the bounds.
        spine.setPosition(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        spine.update(delta * (onGround ? 1 : 3));
    }

    @Override
    public void onGroundCollision() {
    }

    @Override
    public void onHorizontalCollision(boolean left) {
        spine.getSkel().setScaleX(spine.getSkel().getScaleX() * -1);
        velocity.x = velocity.x * -1;
    }

    @Override
    public void draw() {
        spine.draw();
    }

    @Override
    public void drawDebug() {
        debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public static class ButterflySpawner extends Spawner {
        String skin;

        public ButterflySpawner(Terraria terraria, String skin) {
            super(terraria);
            this.skin = skin;
        }

        @Override
        public PhysicalObject spawn(int tileX, int tileY) {
            // Moves right when spawned left of the player.
            return new Butterfly(g,
                    new Vector2(g.th.getPosXFromTileX(tileX),
                            g.th.getPosYFromTileY(tileY)),
                    tileX < g.player.tileX,
                    skin);
        }

        @Override
        public boolean shouldSpawn(int tileX, int tileY) {
            // Needs a 5x2 open, above-ground area centred on the spawn column, and five blocked
            // tiles at row tileY - 1 beneath it to walk on.
            return nonBlockedTiles(tileX - 2, tileY, 5, 2) &&
                    noUndergroundTiles(tileX - 2, tileY, 5, 2) &&
                    blockedTiles(tileX - 2, tileY - 1, 5, 1);
        }
    }

    @Override
    public float getGravity() {
        return 0;
    }

}
