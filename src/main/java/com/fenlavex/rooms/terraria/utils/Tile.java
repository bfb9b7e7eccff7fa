/*
 * Holds a tile's grid indices, type and flip flags, and converts between those indices and world
 * positions through game.th.
 */
package com.fenlavex.rooms.terraria.utils;

import com.fenlavex.rooms.terraria.screens.Terraria;

public class Tile {
    Terraria game;
    public int type, tileX, tileY;
    public boolean flippedX, flippedY;

    public Tile(Terraria game, int tileX, int tileY, int type, boolean flippedX, boolean flippedY){
        this.game = game;

        this.type = type;
        this.tileX = tileX;
        this.tileY = tileY;

        this.flippedX = flippedX;
        this.flippedY = flippedY;
    }

    /**
     * Leaves type at 0 and both flips false.
     */
    public Tile(Terraria game, int tileX, int tileY){
        this.game = game;

        this.tileX = tileX;
        this.tileY = tileY;
    }

    /**
     * Turns a world position into tile indices, replacing the current ones.
     */
    public void setTileFromPos(float x, float y){
        tileX = game.th.getTileXFromPosX(x);
        tileY = game.th.getTileYFromPosY(y);
    }

    public void setTile(int tileX, int tileY){
        this.tileX = tileX;
        this.tileY = tileY;
    }

    /**
     * Derived from the stored index on each call, so the result follows setTile and
     * setTileFromPos.
     */
    public float getPosX(){
        return game.th.getPosXFromTileX(tileX);
    }

    public float getPosY(){
        return game.th.getPosYFromTileY(tileY);
    }
}
