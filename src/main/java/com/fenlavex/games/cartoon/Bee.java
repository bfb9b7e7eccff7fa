/*
 * A bee hazard that moves in a straight diagonal. update moves it horizontally at 1.5 times the
 * shared speed and vertically at 0.72 times it. It switches between two frames every 0.08 seconds
 * and keeps a 30-radius circle on its centre for collided. destroy reports a crash.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Bee extends Object {

	// Variables
	protected static final float BEE_RAD = 30;
	protected static final float BEE_CD = 0.08f;
	Circle bounds = new Circle();
	Random gen = new Random();
	Cartoon cartoon;
	SpriteBatch batch;
	float flyT, deg, speedMultiplier, startY;
	int frame;
	
	// Constructor
	public Bee (Cartoon game) {
		cartoon = game;
		batch = game.b;
		active = true;
		speedMultiplier = 0.9f;
		pos.x = 850;
		pos.y = 480;
	}
	
	// Update
	public void update (float delta) {
		pos.x += cartoon.speed * delta * 1.5f;
		deg += 100 * delta;
		// 0.9 times 0.8 gives a vertical rate of 0.72 against a horizontal 1.5, so the path has a
		// slope of 0.48.
		pos.y += cartoon.speed * delta * speedMultiplier * 0.8f;
		bounds.set(pos.x, pos.y, BEE_RAD);
		flyT += delta;
		if (flyT >= BEE_CD) {
			flyT = 0;
			frame++;
			// frame only takes 0 or 1, the two beeR images that draw uses.
			if (frame > 1) frame = 0;
		}
		// The width of the first frame serves as the off-screen margin for every frame.
		if (pos.x <= -cartoon.a.w(cartoon.beeR[0])) active = false;
	}
	
	// Draw
	public void draw() {
		batch.draw(cartoon.beeR[frame], pos.x - cartoon.a.w(cartoon.beeR[frame])/2, pos.y - cartoon.a.h(cartoon.beeR[frame])/2);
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
