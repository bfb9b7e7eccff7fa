/*
 * A swinging pendulum hazard. Its pivot scrolls with the shared speed. A swing speed speeds up and
 * slows down between about -1 and 1 degree per call, and the angle follows it. The 20-radius hit
 * circle sits 205 units from the pivot at that angle. draw turns the sprite about the same pivot.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Spike extends Object {
	
	// Variables
	protected static final float SPIKE_RAD = 20;
	protected static final float SWING_TIME = 5;
	protected static final float SWING_ACC = 1;
	protected static final float MAX_SPEED = 1;
	Circle bounds = new Circle();
	Random gen = new Random();
	Cartoon cartoon;
	SpriteBatch batch;
	int color;
	/**
	 * The swing starts at -30 degrees with acceleration +1, or as the mirror image at 30 with -1.
	 */
	float deg = -30, swingSpeed, swingAcc = SWING_ACC, swingTimer;
	
	// Constructor
	public Spike (Cartoon game) {
		cartoon = game;
		batch = game.b;
		active = true;
		color = gen.nextInt(2);
		pos.set(940, 228 + gen.nextFloat() * 50);
		if (gen.nextBoolean()) {
			deg = 30;
			swingAcc = -1;
		}
	}
	
	// Update
	public void update (float delta) {
		pos.x += cartoon.speed * delta;
		swingSpeed += delta * swingAcc;
		// Flipping the acceleration once swingSpeed passes plus or minus 1 makes the swing speed
		// oscillate, so deg sweeps back and forth. deg changes per call, not per second.
		if (swingSpeed > MAX_SPEED) swingAcc = -1;
		if (swingSpeed < -MAX_SPEED) swingAcc = 1;
		deg += swingSpeed;
		// With the 270 offset, deg 0 points straight down. There the circle sits at pos.x, 205
		// below pos.y plus the sprite height, which is the pivot.
		bounds.set(pos.x + MathUtils.cosDeg(deg + 270) * 205, pos.y + cartoon.a.h(cartoon.spikeR) + MathUtils.sinDeg(deg + 270) * 205, SPIKE_RAD);
		// A fixed margin of 200 is used here instead of the sprite width.
		if (pos.x <= -200) active = false;
	}
	
	// Draw
	public void draw() {
		if (color == 0) {
			// Origin (width/2, height) puts the pivot at (pos.x, pos.y + height), the same point
			// the bounds swing around.
			batch.draw(cartoon.spikeR, pos.x - cartoon.a.w(cartoon.spikeR)/2, pos.y, cartoon.a.w(cartoon.spikeR)/2, cartoon.a.h(cartoon.spikeR), cartoon.a.w(cartoon.spikeR), cartoon.a.h(cartoon.spikeR), 1, 1, deg);
		} else {
			batch.draw(cartoon.spikeBlackR, pos.x - cartoon.a.w(cartoon.spikeBlackR)/2, pos.y, cartoon.a.w(cartoon.spikeBlackR)/2, cartoon.a.h(cartoon.spikeBlackR), cartoon.a.w(cartoon.spikeBlackR), cartoon.a.h(cartoon.spikeBlackR), 1, 1, deg);
		}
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
