/*
 * Abstract base for rooms: subclasses implement load, texture loading by id, update, draw and
 * dispose. They share a delta field, which update reads because it takes no argument, plus a room
 * id and a MainRoom reference.
 */
package com.fenlavex.handlers;

import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.MainRoom;
import com.fenlavex.utils.BaseClass;

public abstract class RoomHandler extends BaseClass {

    public float delta;
    public int roomId;
    public MainRoom mainRoom;

    public RoomHandler(Game game) {
        super(game);
    }

    public abstract void load();

    public abstract void loadTexture(int id);

    public abstract void update();

    public abstract void draw();

    public abstract void dispose();
}
