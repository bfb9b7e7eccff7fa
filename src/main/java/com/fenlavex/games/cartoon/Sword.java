/*
 * A spinning sword hazard at a random height from 80 to 420 that moves with the shared speed. It
 * turns 600 degrees per second about its centre. destroy reports a crash.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Sword extends Object {
	
	// Variables
	Circle bounds = new Circle();
	Random gen = new Random();
	Cartoon cartoon;
	SpriteBatch batch;
	float deg;
	int frame;
	float frameT;
	
	// Constructor
	public Sword (Cartoon game) {
		cartoon = game;
		batch = game.b;
		active = true;
		pos.set(880,80 + gen.nextFloat() * 340);
	}
	
	// Update
	public void update (float delta) {
		deg += 600 * delta;
		pos.x += delta * cartoon.speed;
		// The 60-radius circle stays on pos and ignores deg, so the hit area is the same at every
		// angle.
		bounds.set(pos.x,pos.y,60);
		if (pos.x <= -cartoon.a.w(cartoon.swordR)) active = false;
	}
	
	// Draw
	public void draw() {
		// The origin is half the width and height, so the sprite spins about pos.
		batch.draw(cartoon.swordR, pos.x - cartoon.a.w(cartoon.swordR)/2, pos.y - cartoon.a.h(cartoon.swordR)/2, cartoon.a.w(cartoon.swordR)/2, cartoon.a.h(cartoon.swordR)/2, cartoon.a.w(cartoon.swordR), cartoon.a.h(cartoon.swordR), 1, 1, deg);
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
