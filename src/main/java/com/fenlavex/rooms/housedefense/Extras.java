/*
 * Abstract base for tile-placed pickups typed as sleep or diamond, with frame update, drawing,
 * pick-up and tap handling in house coordinates.
 */
package com.fenlavex.rooms.housedefense;

import com.badlogic.gdx.math.Circle;

public abstract class Extras {

    static final int TYPE_SLEEP = 0, TYPE_DIAMOND = 1;
    public boolean active, collected;
    int type, tileX, tileY;
    Circle bounds;

    public abstract void update(float delta);

    public abstract void draw();

    public abstract void pickUpExtra();

    abstract void onTap(float xInHouse, float yInHouse);
}
