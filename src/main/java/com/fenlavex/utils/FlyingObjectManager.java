/*
 * Owns the active flying objects, creating them through add, updating them each frame and removing
 * any that have become inactive before draw renders the rest.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.moy7.Game;

public class FlyingObjectManager extends BaseClass {
	
	Array<FlyingObject> objects;

	public FlyingObjectManager(Game game) {
		super(game);
		objects = new Array<FlyingObject>();
	}
	
	public void update(float delta) {
		this.delta = delta;
		// Backward iteration keeps removeIndex from skipping the following object.
		for (int i = objects.size - 1; i > -1; i--) {
			FlyingObject obj = objects.get(i);
			obj.update(delta);
			if (!obj.active) {
				objects.removeIndex(i);
			}
		}
	}
	
	public void clear() { objects.clear(); }
	
	/**
	 * Shortcut that spins the object, uses speed multiplier 1 and a white tint.
	 */
	public void add(TextureRegion texture, float x, float y, float scale, float alpha) {
		objects.add(new FlyingObject(g, texture, x, y, scale, alpha));
	}
	
	public void add(TextureRegion texture, float x, float y, float scale, float alpha, boolean spin, float speedMod, Color color) {
		objects.add(new FlyingObject(g, texture, x, y, scale, alpha, spin, speedMod, color));
	}
	
	public void draw() {
		for (FlyingObject obj : objects)
			obj.draw();
	}

}
