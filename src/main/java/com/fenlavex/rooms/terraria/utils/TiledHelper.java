package com.fenlavex.rooms.terraria.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

/**
 * Converts between world positions and tile indices and queries two layers. Most lookups try
 * mapLayer first and fall back to decorationLayer, when one is set.
 */
public class TiledHelper {
    TiledMapTileLayer mapLayer;
    TiledMapTileLayer decorationLayer;

    /**
     * The cast truncates toward zero. With 32-pixel tiles, x = 70 gives tile 2, and any x from
     * -31.9 to 31.9 gives tile 0.
     */
    public int getTileXFromPosX(float positionX){
        return (int) (positionX / mapLayer.getTileWidth());
    }

    public int getTileYFromPosY(float positionY){
        return (int) (positionY / mapLayer.getTileHeight());
    }

    /**
     * Returns the tile's centre x. With 32-pixel tiles, tile 2 gives 64 + 16 = 80.
     */
    public float getPosXFromTileX(int tileX){
        return tileX * mapLayer.getTileWidth() + mapLayer.getTileWidth() / 2f;
    }

    public float getPosYFromTileY(int tileY){
        return tileY * mapLayer.getTileHeight();
    }

    public boolean tileContainsProperty(float elementX, float elementY, String property){
        TiledMapTileLayer.Cell cell = mapLayer.getCell(getTileXFromPosX(elementX), getTileYFromPosY(elementY));

        // Falls back only when the map cell is null, not when the cell exists with a null tile.
        if (cell == null && decorationLayer != null){ //If the tile must not be in the first layer, check the decoration layer
            cell = decorationLayer.getCell(getTileXFromPosX(elementX), getTileYFromPosY(elementY));
        }
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(property);
    }

    public boolean tileContainsProperty(TiledMapTileLayer layer, int tileX, int tileY, String property){
        TiledMapTileLayer.Cell cell = layer.getCell(tileX, tileY);
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(property);
    }

    public boolean tileContainsProperty(TiledMapTileLayer layer, float elementX, float elementY, String property){
        TiledMapTileLayer.Cell cell = layer.getCell(getTileXFromPosX(elementX), getTileYFromPosY(elementY));
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(property);
    }

    public boolean tileContainsProperty(TiledMapTile tile, String property){
        return tile.getProperties().containsKey(property);
    }

    /**
     * Uses decorationLayer when the map cell is empty. The chosen layer must hold a tile at that
     * cell, otherwise this throws.
     */
    public int getTileId(int tileX, int tileY){
        return getTileId(tileX, tileY, (tileEmpty(tileX, tileY, mapLayer) && decorationLayer != null) ? decorationLayer : mapLayer);
    }

    public int getTileId(int tileX, int tileY, TiledMapTileLayer layer){
        return layer.getCell(tileX, tileY).getTile().getId();
    }

    /**
     * Requires a cell with a tile in one of the layers. Returns null when the tile lacks the
     * property.
     */
    public String getTilePropertyValue(int tileX, int tileY, String property){
        TiledMapTileLayer.Cell cell = mapLayer.getCell(tileX, tileY);

        if (cell == null && decorationLayer != null){ //If the tile must not be in the first layer, check the decoration layer
            cell = decorationLayer.getCell(tileX, tileY);
        }

        return cell.getTile().getProperties().get(property, String.class);
    }

    /**
     * True if either layer's tile has the property.
     */
    public boolean tileContainsProperty(int tileX, int tileY, String property){
        return tileContainsProperty(tileX, tileY, property, mapLayer)
                || decorationLayer != null && tileContainsProperty(tileX, tileY, property, decorationLayer);
    }

    public boolean tileContainsProperty(int tileX, int tileY, String property, TiledMapTileLayer layer){
        TiledMapTileLayer.Cell cell = layer.getCell(tileX, tileY);
        return cell != null && cell.getTile() != null && cell.getTile().getProperties().containsKey(property);
    }

    public void setMapLayer(TiledMapTileLayer mapLayer){
        this.mapLayer = mapLayer;
    }

    public void setDecorationLayer(TiledMapTileLayer decorationLayer){
        this.decorationLayer = decorationLayer;
    }

    /**
     * Empty only when neither layer holds a tile there. Without a decoration layer (FunRun and
     * the platformer set none) only the map layer counts.
     */
    public boolean tileEmpty(int tileX, int tileY){
        return tileEmpty(tileX, tileY, this.mapLayer) && (decorationLayer == null || tileEmpty(tileX, tileY, decorationLayer));
    }

    public boolean tileEmpty(int tileX, int tileY, TiledMapTileLayer layer){
        return layer.getCell(tileX, tileY) == null || layer.getCell(tileX, tileY).getTile() == null;
    }

    /**
     * An existing cell is reused, so its flip and rotation flags are kept. Passing a null tile
     * clears the cell but leaves it in place.
     */
    public void placeItem(int tileX, int tileY, TiledMapTile tile, TiledMapTileLayer layer){
        if (layer.getCell(tileX, tileY) == null){ //If the cell isn't initialized yet, create one
            TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();
            cell.setTile(tile);
            layer.setCell(tileX, tileY, cell);
        } else {  //If the cell is already initialized, set the tile to the new one
            layer.getCell(tileX, tileY).setTile(tile);
        }
    }

    /**
     * The property must be present and stored as an Integer, otherwise the cast or the unboxing
     * throws.
     */
    public int getTileIntValue(int tileX, int tileY, String property){
        return getTileIntValue((tileEmpty(tileX, tileY, mapLayer) && decorationLayer != null) ? decorationLayer : mapLayer, tileX, tileY, property);
    }

    public int getTileIntValue(TiledMapTileLayer layer, int tileX, int tileY, String property){
        return (Integer) layer.getCell(tileX, tileY).getTile().getProperties().get(property);
    }
}
