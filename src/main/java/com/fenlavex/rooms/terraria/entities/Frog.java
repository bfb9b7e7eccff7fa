/*
 * Frog is a ground critter that moves in hops. On every update where it stands on the ground and
 * is not idle, it launches upward, and the jump is higher when a block stands in front of it. Its
 * horizontal velocity comes from a movement state that is re-rolled every five seconds or after
 * bumping a wall. Landing switches back to the idle animation, and FrogSpawner places frogs on
 * open ground facing the player.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;

public class Frog extends PhysicalObject {
  /**
   * Collision bounds in world units; the Spine sprite is sized separately through SCALE.
   */
  private static final float WIDTH = 30, HEIGHT = 25;

  /**
   * Seconds between random state changes; the timer keeps counting in the air, but the change
   * waits until the frog is grounded.
   */
  private static final float TIME_IN_STATE = 5;
  private static final float SPEED = 150;
  private static final float SCALE = 0.75f;

  private SpineObject spine;
  private float stateTimer;
  private State movementState;

  public Frog(Terraria g, Vector2 pos, boolean right) {
    super(g, new Rectangle(pos.x, pos.y, WIDTH, HEIGHT));

    spine = new SpineObject(g.g, g.a.frogData, "idle");
    spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
    spine.getSkel().setScale(SCALE, SCALE);

    setMovementState(right ? State.MOVE_RIGHT : State.MOVE_LEFT);
    stateTimer = TIME_IN_STATE;
  }

  @Override
  public void update(float delta) {
    stateTimer -= delta;
    if (onGround && stateTimer <= 0) {
      // Picks a new state index through Tools.randomExcept, passing the last ordinal as the bound
      // and the current ordinal to exclude.
      setMovementState(State.values()[
          Tools.randomExcept(State.values().length - 1, movementState.ordinal())]);
      stateTimer = TIME_IN_STATE;
    }

    moveHorizontally(delta);

    // Every grounded, non-idle update starts a new hop, so a walking frog travels as a chain of
    // jumps while an idle one stays put.
    if (onGround && movementState != State.IDLE) {
      int front = g.th.getTileXFromPosX(bounds.x + bounds.width / 2)
          + (movementState == State.MOVE_RIGHT ? 1 : -1);
      int y = g.th.getTileYFromPosY(bounds.y + bounds.height / 2);
      // The 600 jump is used only when the tile ahead at mid-body height is solid and the tile one
      // row above the left edge is empty, giving room to clear a step; otherwise the frog makes a
      // plain 400 hop.
      if (!g.th.tileEmpty(front, y, g.mapLayer)
          && g.th.tileEmpty(g.th.getTileXFromPosX(bounds.x),
              g.th.getTileYFromPosY(bounds.y + bounds.height / 2) + 1, g.mapLayer)) {
        velocity.y = 600;
      } else {
        velocity.y = 400;
      }

      spine.setAnimation("walking", false);
      // Cleared so the next update does not start another hop while the frog is still airborne.
      onGround = false;
    }
    moveVertically(delta);

    spine.setPosition(bounds.x + bounds.width / 2, bounds.y - 1);
    // Animation plays at double speed in the air.
    spine.update(delta * (onGround ? 1 : 2));
  }

  @Override
  public void onGroundCollision() {
    playStateAnimation();
  }

  @Override
  public void onHorizontalCollision(boolean right) {
    // Hitting a wall on the ground expires the timer, forcing a new state on the next update;
    // bumps in the air are ignored.
    if (onGround) {
      stateTimer = 0;
    }
  }

  @Override
  public float getGravity() {
    return 25;
  }

  public void playStateAnimation() {
    spine.setAnimation("idle", true);
  }

  private void setMovementState(State state) {
    movementState = state;
    switch (movementState) {
      case MOVE_LEFT:
        spine.getSkel().setScale(-SCALE, SCALE);
        velocity.x = -SPEED;
        break;

      case MOVE_RIGHT:
        spine.getSkel().setScale(SCALE, SCALE);
        velocity.x = SPEED;
        break;

      case IDLE:
        velocity.x = 0;
        // The croak plays only when the frog is within 350 world units of the player's bounds
        // corner.
        if (Vector2.dst(bounds.x, bounds.y, g.player.bounds.x, g.player.bounds.y) < 350) {
          g.playSound(a.frogS, 0.5f);
        }
        break;
    }
    // Every state change returns to the looping idle animation; hops switch to walking.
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

  private enum State {
    MOVE_RIGHT, MOVE_LEFT, IDLE
  }

  public static class FrogSpawner extends Spawner {
    public FrogSpawner(Terraria g) {
      super(g);
    }

    @Override
    public PhysicalObject spawn(int x, int y) {
      // Frogs spawned left of the player face right, and the reverse, so they head toward the
      // player.
      return new Frog(g, new Vector2(g.th.getPosXFromTileX(x),
          g.th.getPosYFromTileY(y)), (x < g.player.tileX));
    }

    @Override
    public boolean shouldSpawn(int x, int y) {
      // Requires an open, non-underground 3x2 area around column x and a solid 3-wide row just
      // beneath it to stand on.
      return this.nonBlockedTiles(x - 1, y, 3, 2)
          && noUndergroundTiles(x - 1, y, 3, 2)
          && blockedTiles(x - 1, y - 1, 3, 1);
    }
  }
}
