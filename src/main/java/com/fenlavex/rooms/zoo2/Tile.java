/*
 * Abstract base for Zoo2 map tiles. It holds shared game references, a tile position, category,
 * type and value fields, and timer flags. Subclasses supply drawing, updating, an overlay icon and
 * a tap response through performAction.
 */
package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public abstract class Tile {

	Zoo2 g;
	SpriteBatch batch;
	Zoo2Assets a;
	Random gen = new Random();
	Vector2 pos = new Vector2();
	protected int category, tileX, tileY, tileValue;
	protected int type;
	protected int size;
	protected float drawOrderY;
	protected int progress;
	

	public abstract void draw();
	public abstract void update(float delta);
	protected float actionTimer;
	public abstract boolean performAction(float x, float y);
	public abstract void drawOverlayIcon();
	protected boolean showTimer;
	protected boolean showBuildProgress;
	
	
}
