/*
 * Declares the abstract operations a house-defense actor implements: frame update and draw, trap
 * reactions, damage, push-back, freezing, removal and Moy capture.
 */
package com.fenlavex.rooms.housedefense;

public abstract class Entity {
    public abstract void destroy();

    public abstract void pushBack();

    public abstract void freezeInPlace(float t);

    public abstract void checkForTraps();

    abstract void onTrapAttack(Trap trap);

    public abstract void draw();

    public abstract void update(float delta);

    public abstract void takeDamage(int d);

    public abstract void setMoyCaptured(boolean b);

    abstract float getX();
}
