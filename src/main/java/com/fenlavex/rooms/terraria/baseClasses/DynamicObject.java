/*
 * Abstract base for objects in the Terraria world: it caches the screen's game, assets, sprite
 * batch and debug shape renderer, and starts each object active and solid. Subclasses supply
 * update, draw, debug drawing and an in-water check.
 */
package com.fenlavex.rooms.terraria.baseClasses;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.terraria.utils.TerrariaAssets;

public abstract class DynamicObject {
    protected Terraria g;
    protected TerrariaAssets a;
    protected SpriteBatch b;
    protected ShapeRenderer debug;
    public boolean active;
    public boolean solid;

    public int drawOrder;

    public DynamicObject(Terraria g) {
        this.g = g;
        this.a = g.a;
        this.b = g.b;
        this.debug = g.debug;
        active = true;
        solid = true;
    }

    public abstract void update(float delta);

    public abstract void draw();

    public abstract void drawDebug();

    public abstract boolean inWater();
}
