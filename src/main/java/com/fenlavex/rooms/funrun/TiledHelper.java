package com.fenlavex.rooms.funrun;

/**
 * The tile map helper of the runs: the terraria room's helper, whose lookups fit FunRun as they
 * are. FunRun sets only the map layer.
 */
public class TiledHelper extends com.fenlavex.rooms.terraria.utils.TiledHelper {
}
