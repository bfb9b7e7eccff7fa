/*
 * A spider hazard that moves with the shared speed while sliding vertically at 40 units per second
 * times a random multiplier. It keeps a hit circle below its centre and draws an eye overlay for
 * short blinks at random times. destroy reports a crash.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Spider extends Object {

	// Variables
	protected static final float BEE_RAD = 31;
	protected static final float BEE_CD = 0.08f;
	Circle bounds = new Circle();
	Random gen = new Random();
	Cartoon cartoon;
	SpriteBatch batch;
	float blinkT, speedMultiplier, deg, startY;

	// Constructor
	public Spider(Cartoon game) {
		cartoon = game;
		batch = game.b;
		active = true;
		// The size of the multiplier lies in [0.6, 1.2), so the vertical speed is 24 to 48 units
		// per second.
		speedMultiplier = 0.6f + gen.nextFloat() * 0.6f;
		pos.x = 845;
		pos.y = 500;
		// Half the time it starts lower, at 370, with the multiplier negated, so its y rises
		// instead of falling.
		if (gen.nextBoolean()) {
			speedMultiplier *= -1;
			pos.y = 370;
		}
	}

	// Update
	public void update(float delta) {
		pos.x += cartoon.speed * delta;
		pos.y -= 40 * delta * speedMultiplier;
		// The hit circle is centred 73 below pos, not at the centre of the sprite.
		bounds.set(pos.x, pos.y - 73, BEE_RAD);
		blinkT -= delta;
		// When the countdown drops below zero it restarts at 0.45 to 1.3 seconds. draw shows the
		// eye only below 0.12, so each blink fills the last 0.12 seconds of a countdown.
		if (blinkT < 0) blinkT = 0.45f + gen.nextFloat() * 0.85f;
		if (pos.x <= -cartoon.a.w(cartoon.spiderR)) active = false;
	}

	// Draw
	public void draw() {
		batch.draw(cartoon.spiderR,pos.x - cartoon.a.w(cartoon.spiderR) / 2,pos.y - cartoon.a.h(cartoon.spiderR) / 2);
		if (blinkT < 0.12f) batch.draw(cartoon.spiderEyeR,pos.x - 26,pos.y - 88);
	}

	@Override
	public boolean collided(Rectangle bounds1, Rectangle bounds2) {
		return (Intersector.overlaps(bounds, bounds1) || Intersector.overlaps( bounds, bounds2));
	}

	@Override
	public void destroy() {
		cartoon.hasCrashed();
	}

}
