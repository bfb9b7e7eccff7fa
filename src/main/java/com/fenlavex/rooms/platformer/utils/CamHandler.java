package com.fenlavex.rooms.platformer.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * The camera follow of the levels: the terraria room's camera handler, which fits the platformer
 * as it is.
 */
public class CamHandler extends com.fenlavex.rooms.terraria.utils.CamHandler {
    public CamHandler(OrthographicCamera cam) {
        super(cam);
    }
}
