package com.fenlavex.rooms.terraria.entities;

import com.fenlavex.rooms.terraria.screens.Terraria;

/**
 * Creates one kind of creature for the CreatureManager. shouldSpawn tests a candidate tile with
 * the box helpers below; each helper is true only when every tile of the w by h box whose lower
 * left tile is (x, y) passes its test.
 */
public abstract class Spawner {
    protected Terraria g;

    public Spawner(Terraria terraria) {
        g = terraria;
    }

    public abstract PhysicalObject spawn(int tileX, int tileY);

    public abstract boolean shouldSpawn(int tileX, int tileY);

    /** No solid tile: after loadLevel the Ground layer holds only the solid ones. */
    protected boolean nonBlockedTiles(int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++)
            for (int j = y; j < y + h; j++)
                if (!g.th.tileEmpty(i, j, g.mapLayer)) return false;
        return true;
    }

    /** Every tile fully blocked, so a creature can stand on it. */
    protected boolean blockedTiles(int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++)
            for (int j = y; j < y + h; j++)
                if (!g.th.tileContainsProperty(i, j, "blocked", g.mapLayer)) return false;
        return true;
    }

    /** Every tile is cave in the underground layer. */
    protected boolean caveTiles(int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++)
            for (int j = y; j < y + h; j++)
                if (!g.th.tileContainsProperty(i, j, "cave", g.undergroundLayer)) return false;
        return true;
    }

    /** No tile in the underground layer, so the box is outdoors. */
    protected boolean noUndergroundTiles(int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++)
            for (int j = y; j < y + h; j++)
                if (!g.th.tileEmpty(i, j, g.undergroundLayer)) return false;
        return true;
    }
}
