package com.fenlavex.rooms.platformer.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTile;

/**
 * A tile taken out of the world layer, kept so a checkpoint reset can put it back.
 */
public class RemovedTile {
    public int tileX, tileY;
    public TiledMapTile tile;

    public RemovedTile(int tileX, int tileY, TiledMapTile tile) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.tile = tile;
    }
}
