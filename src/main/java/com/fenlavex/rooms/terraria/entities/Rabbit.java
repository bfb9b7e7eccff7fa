/*
 * A critter that wanders by hopping. A timed state machine picks moving left, moving right or
 * idle; each grounded frame while moving starts a hop, and a Spine skeleton follows the box and
 * plays the hop animation. Landing restores speed and animation through setMovementState, and a
 * nested spawner places rabbits facing the player's column.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;

public class Rabbit extends PhysicalObject {

    private enum State {MOVE_RIGHT, MOVE_LEFT, IDLE}

    private final static float WIDTH = 24;
    private final static float HEIGHT = 32;
    private static final float TIME_IN_STATE = 5;
    private final static float SCALE = 0.6f;
    private final static float JUMP_VELOCITY_Y = 500;
    private final static float JUMP_VELOCITY_X = 150;
    private static final float SPEED = 100;

    private SpineObject spine;
    private State movementState;
    private float stateTimer;

    public Rabbit(Terraria terraria, Vector2 position, boolean facingRight, String skin) {
        super(terraria, new Rectangle(position.x, position.y, WIDTH, HEIGHT));
        // spine must exist before setMovementState, which scales and animates it.
        spine = new SpineObject(terraria.g, terraria.a.rabbitData, "Idle", 0, skin);
        spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
        spine.getSkel().setScale(SCALE, SCALE);
        setMovementState(facingRight ? State.MOVE_RIGHT : State.MOVE_LEFT);
        stateTimer = TIME_IN_STATE;
    }

    @Override
    public void update(float delta) {
        stateTimer -= delta;
        // A new state is only picked on the ground. randomExcept receives the current ordinal, and
        // onHorizontalCollision can zero the timer to force a pick.
        if (onGround && stateTimer <= 0) {
            setMovementState(State.values()[Tools.randomExcept(State.values().length - 1, movementState.ordinal())]);
            stateTimer = TIME_IN_STATE;
        }
        moveHorizontally(delta);
        if (onGround) {
            if (movementState != State.IDLE) {
                // Looks one column ahead of the centre, in the row of the box's middle.
                int tileX = g.th.getTileXFromPosX(bounds.x + bounds.width / 2) + (movementState == State.MOVE_RIGHT ? 1 : -1);
                int tileY = g.th.getTileYFromPosY(bounds.y + bounds.height / 2);
                // A filled tile ahead, with empty space above the middle row in the left edge's
                // column, triggers a high jump of 500 with speed 150 in the current direction;
                // anything else is a 300 hop.
                if (!g.th.tileEmpty(tileX, tileY, g.mapLayer) && g.th.tileEmpty(g.th.getTileXFromPosX(bounds.x), g.th.getTileYFromPosY(bounds.y + bounds.height / 2) + 1, g.mapLayer)) {
                    velocity.y = 500;
                    velocity.x = velocity.x < 0 ? -JUMP_VELOCITY_X : JUMP_VELOCITY_X;
                } else {
                    velocity.y = 300;
                }
                spine.setAnimation("Special", false);
                // Clearing onGround lets moveVertically run its upward check during the hop.
                onGround = false;
            }
        }
        // Runs after the hop is set, so the hop takes effect this frame.
        moveVertically(delta);
        spine.setPosition(bounds.x + bounds.width / 2, bounds.y - 1);
        // The animation runs three times faster in the air.
        spine.update(delta * (onGround ? 1 : 3));
    }

    @Override
    public float getGravity() {
        return 25;
    }

    @Override
    public void onGroundCollision() {
        // Reapplying the state on landing restores walking speed after a 150 jump and switches the
        // Special animation back to Idle.
        setMovementState(movementState);
    }

    @Override
    public void onHorizontalCollision(boolean collidedRight) {
        if (onGround) {
            stateTimer = 0; // Let's try a new direction
        }
    }

    public void playStateAnimation() {
        // Every state plays the looping Idle animation; only hops use Special.
        spine.setAnimation("Idle", true);
    }

    private void setMovementState(State movementState) {
        this.movementState = movementState;
        switch (movementState) {
            case IDLE:
                // IDLE leaves the skeleton facing the way it was.
                velocity.x = 0;
                break;
            case MOVE_LEFT:
                spine.getSkel().setScale(-SCALE, SCALE);
                velocity.x = -SPEED;
                break;
            case MOVE_RIGHT:
                spine.getSkel().setScale(SCALE, SCALE);
                velocity.x = SPEED;
                break;
        }
        playStateAnimation();
    }

    @Override
    public void draw() {
        spine.draw();
    }

    @Override
    public void drawDebug() {
        debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public static class RabbitSpawner extends Spawner {

        String skin;

        public RabbitSpawner(Terraria terraria, String skin) {
            super(terraria);
            this.skin = skin;
        }

        @Override
        public PhysicalObject spawn(int tileX, int tileY) {
            // The rabbit faces right when spawned left of the player's column.
            return new Rabbit(g, new Vector2(g.th.getPosXFromTileX(tileX), g.th.getPosYFromTileY(tileY)), tileX < g.player.tileX, skin);
        }

        @Override
        public boolean shouldSpawn(int tileX, int tileY) {
            // All three Spawner checks must pass. Each starts one column left of tileX, and
            // blockedTiles is given the row below, tileY - 1.
            return nonBlockedTiles(tileX - 1, tileY, 3, 2) && noUndergroundTiles(tileX - 1, tileY, 3, 2) && blockedTiles(tileX - 1, tileY - 1, 3, 1);
        }
    }
}
