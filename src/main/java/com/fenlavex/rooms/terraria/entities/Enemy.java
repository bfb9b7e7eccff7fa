/*
 * Base for enemies: adds an opacity that starts at 1 and two required reactions, to being hit and
 * to touching the player.
 */
package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.terraria.screens.Terraria;

public abstract class Enemy extends PhysicalObject {
    public float alpha;

    public Enemy(Terraria terraria, Rectangle bounds){
        super(terraria, bounds);

        alpha = 1;
    }

    public abstract void hit();

    public abstract void playerCollision(boolean right);
}
