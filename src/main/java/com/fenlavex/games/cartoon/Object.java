/*
 * The shared base for game items: each has a position and an active flag, and supplies update,
 * draw, a test against two rectangles and its reaction to a hit.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public abstract class Object {
	
	// Variables
	Vector2 pos = new Vector2();
	protected boolean active;
	
	// Constructor
	public Object () {}
	
	// Update
	public abstract void update (float delta);
	
	// Draw
	public abstract void draw();
	
	// Collided
	public abstract boolean collided(Rectangle bounds1, Rectangle bounds2);
	
	// Destroy
	public abstract void destroy();
	
}
