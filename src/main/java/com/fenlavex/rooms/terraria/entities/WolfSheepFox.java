/*
 * A ground-walking animal that wanders left, right or idles on a five-second timer and jumps
 * one-tile steps while walking. When the player comes near it may play its sound, stop and turn to
 * face them. Its Spine skeleton is anchored at the bottom centre of the physics bounds and
 * re-synced every update. A nested spawner places it on open ground facing the player.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;

public class WolfSheepFox extends PhysicalObject {
    private static final float SCALE = 0.6f;
    private static final float WIDTH = 40;
    private static final float HEIGHT = 32;

    private static final float TIME_IN_STATE = 5;
    private static final float JUMP_VELOCITY_Y = 500;
    private static final float JUMP_VELOCITY_X = 175;

    private SpineObject spine;
    private State movementState;
    private float stateTimer;
    private Sound sound;
    private float soundTimer;
    private float soundVolume;
    private float speed;

    /**
     * Any skin other than "sheep" (case-insensitive) gets the sniffing sound at volume 0.8 and
     * speed 150; sheep get volume 0.5 and speed 125.
     */
    public WolfSheepFox(Terraria g, Vector2 pos, boolean facingRight, String skin) {
        super(g, new Rectangle(pos.x, pos.y, WIDTH, HEIGHT));
        spine = new SpineObject(g.g, g.a.wolfSheepFoxData,"Idle", 0, skin);
        spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
        spine.getSkel().setScale(SCALE, SCALE);

        if (skin.equalsIgnoreCase("sheep")) {
            sound = g.a.sheepS;
            soundVolume = 0.5f;
            speed = 125;
        } else {
            sound = g.a.sniffingS;
            soundVolume = 0.8f;
            speed = 150;
        }

        // This must run after speed is set, since it copies speed into velocity.x.
        setMovementState(facingRight ? State.MOVE_RIGHT : State.MOVE_LEFT);
        stateTimer = TIME_IN_STATE;
    }

    @Override
    public void update(float delta) {
        // The countdown runs even in the air, but a new state is only picked once grounded, so a
        // long jump can end with an immediate change.
        stateTimer -= delta;
        if (onGround) {
            if (stateTimer <= 0) {
                // The replacement state comes from Tools.randomExcept, given the highest ordinal
                // (2) and the current ordinal; the timer then restarts at five seconds.
                setMovementState(State.values()[Tools.randomExcept(State.values().length - 1, movementState.ordinal())]);
                stateTimer = TIME_IN_STATE;
            }

            // soundTimer starts at 0, so the first check happens on the first grounded frame. The
            // distance is measured between the bottom-left corners of the two bounds.
            if (soundTimer <= 0) {
                if (Vector2.dst(bounds.x, bounds.y, g.player.bounds.x, g.player.bounds.y) < 100) {
                    if (MathUtils.randomBoolean()) {
                        g.playSound(sound, soundVolume);
                        setMovementState(State.IDLE);
                        spine.getSkel().setScaleX(g.player.bounds.getX() < bounds.getX() ? -SCALE : SCALE);
                        stateTimer = 3;
                    }
                    // The six-second cooldown starts whether or not the coin flip played the
                    // sound. Out of range, the timer stays at or below zero and is checked again
                    // next frame.
                    soundTimer = 6;
                }
            } else {
                soundTimer -= delta;
            }
        }

        moveHorizontally(delta);

        // Jump when the tile ahead is blocked and the tile above is free
        if (onGround && movementState != State.IDLE) {
            int diff = movementState == State.MOVE_RIGHT ? 1 : -1;
            // The blocked test looks one tile ahead at the centre row. The free test looks one row
            // above at the left edge's column.
            if (!g.th.tileEmpty(g.th.getTileXFromPosX(bounds.x + bounds.width / 2) + diff, g.th.getTileYFromPosY(bounds.y + bounds.height / 2), g.mapLayer) &&
            g.th.tileEmpty(g.th.getTileXFromPosX(bounds.x), g.th.getTileYFromPosY(bounds.y + bounds.height / 2) + 1, g.mapLayer)) {
                velocity.y = JUMP_VELOCITY_Y;
                // This keeps the sign of the current horizontal velocity but raises its size to
                // 175. On landing, onGroundCollision restores the walking speed, for example 150
                // for a fox.
                velocity.x = velocity.x < 0 ? -JUMP_VELOCITY_X : JUMP_VELOCITY_X;
                spine.setAnimation("Special", false);
                onGround = false;
            }
        }

        moveVertically(delta);

        spine.setPosition(bounds.x + bounds.width / 2, bounds.y - 1);
        // Airborne animation runs three times faster so the "Special" jump animation plays within
        // the short jump.
        spine.update(delta * (onGround ? 1 : 3));
    }

    @Override
    public void onGroundCollision() {
        // Re-applying the same state restores velocity.x to the walking speed and swaps the jump
        // animation back to "Idle" or "Walking".
        setMovementState(movementState);
    }

    @Override
    public void onHorizontalCollision(boolean passable) {
        // A wall hit on the ground zeroes the timer, so the next update picks a different state
        // instead of pushing into the wall.
        if (onGround) stateTimer = 0;
    }


    /**
     * IDLE leaves the skeleton scale unchanged, so it keeps its previous facing unless the caller
     * flips it, as the sound branch does.
     */
    private void setMovementState(State state) {
        movementState = state;
        switch (state) {
            case MOVE_LEFT:
                spine.getSkel().setScale(-SCALE, SCALE);
                velocity.x = -speed;
                break;
            case MOVE_RIGHT:
                spine.getSkel().setScale(SCALE, SCALE);
                velocity.x = speed;
                break;
            case IDLE:
                velocity.x = 0;
                break;
            default:
                break;
        }
        playStateAnimation();
    }

    public void playStateAnimation() {
        switch (movementState) {
            case MOVE_LEFT:
            case MOVE_RIGHT:
                spine.setAnimation("Walking", true);
                break;
            case IDLE:
                spine.setAnimation("Idle", true);
                break;
            default:
                break;
        }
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
        return 25;
    }

    public static class WolfSheepFoxSpawner extends Spawner {
        String skin;
        public WolfSheepFoxSpawner(Terraria g, String skin) {
            super(g);
            this.skin = skin;
        }

        @Override
        public PhysicalObject spawn(int tileX, int tileY) {
            // An animal spawned left of the player's tile faces right, so it starts walking toward
            // the player.
            return new WolfSheepFox(g, new Vector2(g.th.getPosXFromTileX(tileX), g.th.getPosYFromTileY(tileY)), tileX < g.player.tileX, skin);
        }

        @Override
        public boolean shouldSpawn(int tileX, int tileY) {
            // The 3-by-2 tile block starting one column left of the spawn tile must be free and
            // non-underground, and the three tiles in the row below must be solid ground.
            return nonBlockedTiles(tileX - 1, tileY, 3, 2)
                    &&  noUndergroundTiles(tileX - 1, tileY, 3, 2) &&
                    blockedTiles(tileX - 1, tileY - 1, 3, 1);
        }
    }

    private enum State {
        MOVE_RIGHT, MOVE_LEFT, IDLE
    }
}
