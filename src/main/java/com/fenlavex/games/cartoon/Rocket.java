/*
 * A rocket hazard at a random height that moves at twice the shared speed. Its hit area is a 75 by
 * 48 rectangle rather than a circle, and it is drawn from its bottom-left corner at pos. It steps
 * through four frames every 0.1 seconds. destroy reports a crash.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Rocket extends Object {
	
	// Variables
	protected static final float FRAME_CD = 0.1f;
	Rectangle bounds = new Rectangle();
	Random gen = new Random();
	Cartoon cartoon;
	SpriteBatch batch;
	int frame;
	float frameT;
	
	// Constructor
	public Rocket (Cartoon game) {
		cartoon = game;
		batch = game.b;
		active = true;
		// The height lies in [80, 420).
		pos.set(810,80 + gen.nextFloat() * 340);
	}
	
	// Update
	public void update (float delta) {
		pos.x += cartoon.speed * delta * 2;
		// The rectangle is inset 5 units from pos, which is the corner of the sprite.
		bounds.set(pos.x + 5, pos.y + 5, 75, 48);
		frameT += delta;
		if (frameT >= FRAME_CD) {
			frameT = 0;
			frame++;
			if (frame > 3) frame = 0;
		}
		if (pos.x <= -cartoon.a.w(cartoon.rocketR[0])) active = false;
	}
	
	// Draw
	public void draw() {
		batch.draw(cartoon.rocketR[frame], pos.x, pos.y, cartoon.a.w(cartoon.rocketR[frame]),cartoon.a.h(cartoon.rocketR[frame]));
	}

	@Override
	public boolean collided(Rectangle bounds1, Rectangle bounds2) {
		return (Intersector.overlaps(bounds, bounds1) || Intersector.overlaps(bounds, bounds2));
	}

	@Override
	public void destroy() {
		cartoon.hasCrashed();
	}
	
}
