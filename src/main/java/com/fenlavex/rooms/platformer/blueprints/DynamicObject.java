package com.fenlavex.rooms.platformer.blueprints;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.fenlavex.rooms.platformer.screens.Platformer;
import com.fenlavex.rooms.platformer.utils.PlatformerAssets;

/**
 * Base for objects in the Platformer screen. It caches that screen's assets, batch and debug
 * renderer, each under its short and its long name. Objects start active and solid.
 */
public abstract class DynamicObject {
    protected Platformer g, platformer;
    protected PlatformerAssets a, assets;
    protected SpriteBatch b, batch;
    protected ShapeRenderer debug;
    public boolean active;
    public boolean solid;

    /**
     * -1 draws behind the world layer, 0 in front of it.
     */
    public int drawOrder;

    public DynamicObject(Platformer g) {
        this.g = this.platformer = g;
        this.a = this.assets = g.a;
        this.b = this.batch = g.b;
        this.debug = g.debug;
        active = true;
        solid = true;
    }

    public abstract void update(float delta);

    public abstract void draw();

    public abstract void drawDebug();
}
