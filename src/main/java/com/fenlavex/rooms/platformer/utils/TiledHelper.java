package com.fenlavex.rooms.platformer.utils;

/**
 * The tile map helper of the levels: the terraria room's helper, whose lookups fit the platformer
 * as they are. The platformer sets only the map layer.
 */
public class TiledHelper extends com.fenlavex.rooms.terraria.utils.TiledHelper {
}
