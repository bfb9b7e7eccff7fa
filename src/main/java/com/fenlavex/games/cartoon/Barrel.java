/*
 * A barrel hazard that bounces to rest. update moves it at 1.5 times the shared speed and bounces
 * it off a floor at y 60 with weaker and weaker rebounds. It keeps a 45-radius circle on its
 * centre for collided. draw spins the sprite about its centre, and destroy reports a crash to the
 * game.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Barrel extends Object {
	
	// Variables
	float force, accY, deg;
	boolean bouncing;
	Circle bounds = new Circle();
	Cartoon cartoon;
	Random gen = new Random();
	SpriteBatch batch;
	int frame;
	float frameT;
	
	// Constructor
	public Barrel (Cartoon game) {
		cartoon = game;
		batch = game.b;
		active = true;
		bouncing = true;
		pos.set(880, 190);
		force = 190;
	}
	
	// Update
	public void update (float delta) {
		deg += 70 * delta;
		pos.x += cartoon.speed * delta * 1.5f;
		if (bouncing) {
			// The pull is a fixed 10 on each call and is not scaled by delta.
			accY -= 10;
			pos.y += accY * delta;
			if (pos.y < 60) {
				// Each landing rebounds with the current force, then lowers it by 15. After 13
				// landings, the last with an upward speed of 10, force reaches -5 and bouncing
				// stops.
				accY = force;
				force -= 15;
				if (force < 0) bouncing = false;
				// This is set after the bounce check, so the barrel rests exactly on the floor
				// once bouncing ends.
				pos.y = 60;
				cartoon.g.playSound(cartoon.carLandS);
			}
		}
		bounds.set(pos.x, pos.y, 45);
		
		if (pos.x <= -cartoon.a.w(cartoon.barrelR)) active = false;
	}
	
	// Draw
	public void draw() {
		// The origin is half the width and height, so deg turns the sprite about pos.
		batch.draw(cartoon.barrelR, pos.x - cartoon.a.w(cartoon.barrelR)/2, pos.y - cartoon.a.h(cartoon.barrelR)/2,cartoon.a.w(cartoon.barrelR)/2,cartoon.a.h(cartoon.barrelR)/2,cartoon.a.w(cartoon.barrelR),cartoon.a.h(cartoon.barrelR), 1, 1, deg);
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
