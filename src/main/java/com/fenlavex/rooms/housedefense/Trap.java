/*
 * Base for placed traps: tile position, draw layer and flags, with update, draw, trigger, damage
 * and removal hooks.
 */
package com.fenlavex.rooms.housedefense;

public abstract class Trap{
  protected boolean alive = true, active, upgraded;
  public abstract void update(float delta);
  public abstract void draw();
  public abstract void activateTrap();
  public abstract void attackTrap(int damage);
  public abstract void removeTrap();
  protected int tileX, tileY, drawLevel;
}
