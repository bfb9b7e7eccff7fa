/*
 * Mouse is a walking critter whose left, right or idle state is re-rolled every five grounded
 * seconds, and which climbs walls instead of jumping. A side collision with a one-tile-tall
 * obstacle turns off gravity and raises the mouse at a fixed speed, with the sprite rotated onto
 * the wall. Each update then probes the wall ahead and the space above its head, either ending the
 * climb with a small hop or turning the mouse around. MouseSpawner uses the same placement rules
 * as frogs.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;

public class Mouse extends PhysicalObject {
  private static final float WIDTH = 30, HEIGHT = 30;

  private static final float TIME_IN_STATE = 5;
  private static final float SPEED = 200;
  private static final float SCALE = 0.75f;

  private SpineObject spine;
  /**
   * Horizontal sprite shift toward the wall during a climb, half the body width; zero otherwise.
   */
  private float offsetX;
  private float stateTimer;
  /**
   * True while scaling a wall; it zeroes gravity and is cleared only by stopClimbing.
   */
  boolean climbing;
  private State movementState;

  public Mouse(Terraria g, Vector2 pos, boolean right) {
    super(g, new Rectangle(pos.x, pos.y, WIDTH, HEIGHT));

    spine = new SpineObject(g.g, g.a.mouseData, "idle");
    spine.setPosition(bounds.x + bounds.width / 2, bounds.y);
    spine.getSkel().setScale(right ? SCALE : -SCALE, SCALE);

    setMovementState(right ? State.MOVE_RIGHT : State.MOVE_LEFT);
    stateTimer = TIME_IN_STATE;
  }

  @Override
  public void update(float delta) {
    // The compound assignment runs only when grounded, so the timer pauses while the mouse is
    // airborne, which includes climbing.
    if (onGround && (stateTimer -= delta) <= 0) {
      setMovementState(State.values()[
          Tools.randomExcept(State.values().length - 1, movementState.ordinal())]);
      stateTimer = TIME_IN_STATE;
    }

    moveHorizontally(delta);
    Vector2 center = bounds.getCenter(new Vector2());
    // Probe point one tile width ahead of the centre in the walking direction; for IDLE it looks
    // left.
    float nextX = center.x + (movementState == State.MOVE_RIGHT ?
                              g.mapLayer.getTileWidth() : -g.mapLayer.getTileWidth());
    if (climbing) {
      // Once the wall ahead ends, the mouse has reached the top and hops off with stopClimbing's
      // upward 300.
      if (!g.th.tileContainsProperty(g.mapLayer, nextX, center.y, "blocked")) {
        stopClimbing();
      } else if (g.th.tileContainsProperty(g.mapLayer,
          center.x, bounds.y + bounds.height + g.mapLayer.getTileHeight() * .2f, "blocked")) {
        stopClimbing();
        stateTimer = 0;
        setMovementState(movementState == State.MOVE_RIGHT ? State.MOVE_LEFT : State.MOVE_RIGHT);
      }
    }
    moveVertically(delta);

    // During a climb the rotated sprite is lifted to mid-body and shifted onto the wall.
    spine.setPosition(bounds.x + bounds.width / 2 + offsetX,
        bounds.y + (climbing ? bounds.height / 2 : -1));
    // Animation runs three times faster in the air, so climbing legs move quickly.
    spine.update(delta * (onGround ? 1 : 3));
  }

  @Override
  public void onGroundCollision() {
    playStateAnimation();
  }

  @Override
  public void onHorizontalCollision(boolean right) {
    // Climb over obstacles when they are one tile tall
    if (!climbing && !g.th.tileContainsProperty(g.mapLayer, bounds.x + bounds.width / 2,
        bounds.y + bounds.height / 2 + g.mapLayer.getTileHeight(), "blocked")) {
      // The climb starts only if the tile one tile above the centre is open; with gravity at zero,
      // the 200 upward speed stays constant.
      velocity.y = 200;
      climbing = true;
      onGround = false;
      spine.setRotation(90);
      if (movementState == State.MOVE_RIGHT) {
        offsetX = bounds.width / 2;
      } else if (movementState == State.MOVE_LEFT) {
        offsetX = -bounds.width / 2;
      }
    } else {
      // A taller wall, or another hit while already climbing, expires the timer so a new state is
      // picked once grounded.
      stateTimer = 0;
    }
  }

  @Override
  public float getGravity() {
    return climbing ? 0 : 25;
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
        break;
    }
    playStateAnimation();
  }

  private void stopClimbing() {
    climbing = false;
    // Small upward hop to get over the edge; gravity resumes because climbing is now false.
    velocity.y = 300;
    spine.setRotation(0);
    offsetX = 0;
  }

  private void playStateAnimation() {
    switch (movementState) {
      case MOVE_LEFT:
      case MOVE_RIGHT:
        spine.setAnimation("walking", true);
        break;

      case IDLE:
        spine.setAnimation("idle", true);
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

  private enum State {
    MOVE_RIGHT, MOVE_LEFT, IDLE
  }

  public static class MouseSpawner extends Spawner {
    public MouseSpawner(Terraria g) {
      super(g);
    }

    @Override
    public PhysicalObject spawn(int x, int y) {
      // Same direction rule as frogs: the mouse faces toward the player's tile column.
      return new Mouse(g, new Vector2(g.th.getPosXFromTileX(x),
          g.th.getPosYFromTileY(y)), (x < g.player.tileX));
    }

    @Override
    public boolean shouldSpawn(int x, int y) {
      // Needs an open, non-underground 3x2 area above a solid 3-wide row.
      return this.nonBlockedTiles(x - 1, y, 3, 2)
          && noUndergroundTiles(x - 1, y, 3, 2)
          && blockedTiles(x - 1, y - 1, 3, 1);
    }
  }
}
