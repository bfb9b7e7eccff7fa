/*
 * Base for rideable objects: subclasses give the riding player's position and rotation, carry out
 * the four move commands and end riding, while debug drawing outlines the bounds.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.terraria.screens.Terraria;

abstract public class Vehicle extends PhysicalObject {

    public Vehicle(Terraria terraria, Rectangle rectangle) {
        super(terraria, rectangle);
    }

    abstract public Vector2 getPlayerPosition();
    abstract public void moveLeft();
    abstract public void moveRight();
    abstract public void moveUp();
    abstract public void moveDown();
    abstract public void stopRiding();
    abstract public float getPlayerRotation();

    @Override
    public void drawDebug() {
        debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
