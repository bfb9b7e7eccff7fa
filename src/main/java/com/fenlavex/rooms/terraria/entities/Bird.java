/*
 * A weightless bird that flies sideways at constant speed, climbs when terrain blocks its way and
 * now and then plays its sound near the player. update moves it horizontally, checks the tiles
 * ahead, then moves it vertically and syncs the Spine skeleton to the bounds. Collision callbacks
 * from PhysicalObject lift or turn it, and BirdSpawner decides where birds may appear and sends
 * them toward the player.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.SpineObject;

public class Bird extends PhysicalObject {
    private static final float WIDTH = 50;
    private static final float HEIGHT = 30;
    private static final float SPEED = 150;
    private static final float SCALE = 0.75f;

    private SpineObject spine;
    private float soundTimer;

    public Bird(Terraria terraria, Vector2 position, boolean movingRight, String type) {
        // Bounds are centred on position, unlike the corner placement used by Blob and Butterfly.
        super(terraria, new Rectangle(position.x - WIDTH / 2, position.y - HEIGHT / 2, WIDTH, HEIGHT));
        spine = new SpineObject(terraria.g, terraria.a.birdData, "animation",
                0, type);
        spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
        spine.getSkel().setScale(SCALE, SCALE);
        // Replaces the scale just set; a negative X scale mirrors the skeleton so it faces left
        // when moving left.
        spine.getSkel().setScale(movingRight ? SCALE : -SCALE, SCALE);
        velocity.x = movingRight ? SPEED : -SPEED;
    }

    @Override
    public void update(float delta) {
        // Within 300 units of the player, measured between bounds corners, the timer restarts at 5
        // s and a sound plays half the time; while farther away the check repeats every frame.
        if (soundTimer <= 0) {
            if (Vector2.dst(bounds.x, bounds.y, g.player.bounds.x, g.player.bounds.y) < 300) {
                soundTimer = 5;
                if (MathUtils.randomBoolean()) g.playSound(g.a.birdS, 0.5f);
            }
        } else {
            soundTimer -= delta;
        }
        moveHorizontally(delta);

        // Looks two tile columns ahead in the direction of travel; a filled tile there, with an
        // empty tile one row index higher in the bird's left-edge column, sends it upward.
        int nextTileX = g.th.getTileXFromPosX(bounds.x + bounds.width / 2)
                + (velocity.x >= 0 ? 2 : -2);

        if (!g.th.tileEmpty(nextTileX,
                g.th.getTileYFromPosY(bounds.y + bounds.height / 2),
                g.mapLayer) &&
                g.th.tileEmpty(g.th.getTileXFromPosX(bounds.x),
                        g.th.getTileYFromPosY(bounds.y + bounds.height / 2) + 1,
                        g.mapLayer)) {
            ascend();
        }

        moveVertically(delta);
        spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
        // The animation runs three times faster while airborne.
        spine.update(delta * (onGround ? 1 : 3));
    }

    @Override
    public void onGroundCollision() {
        ascend();
    }

    public void ascend() {
        velocity.y = 200;
        onGround = false;
    }

    @Override
    public void onHorizontalCollision(boolean left) {
        ascend();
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

    @Override
    public float getGravity() {
        return 0;
    }

    public static class BirdSpawner extends Spawner {
        String skin;

        public BirdSpawner(Terraria terraria, String skin) {
            super(terraria);
            this.skin = skin;
        }

        @Override
        public PhysicalObject spawn(int tileX, int tileY) {
            // A bird spawned left of the player moves right, so it heads toward the player's
            // column.
            return new Bird(g,
                    new Vector2(g.th.getPosXFromTileX(tileX),
                            g.th.getPosYFromTileY(tileY)),
                    tileX < g.player.tileX,
                    skin);
        }

        @Override
        public boolean shouldSpawn(int tileX, int tileY) {
            // Needs a 3-wide, 5-tall area starting at (tileX - 1, tileY - 3) that is free of
            // blocked tiles and not underground.
            return nonBlockedTiles(tileX - 1, tileY - 3, 3, 5) &&
                    noUndergroundTiles(tileX - 1, tileY - 3, 3, 5);
        }
    }
}
