/*
 * A flying hazard with a random speed, height, colour and size. update moves it at 1.5 to 2 times
 * the shared speed and swings it 80 units around startY on a sine wave. It scales the hit circle
 * by size and switches between two wing frames every 0.08 seconds. draw picks one of two sprite
 * sets by color and scales the image about its centre. destroy reports a crash.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Fly extends Object {
	
	// Variables
	protected static final float FLY_RAD = 30;
	protected static final float FLY_CD = 0.08f;
	Circle bounds = new Circle();
	Random gen = new Random();
	Cartoon cartoon;
	SpriteBatch batch;
	float flyT, deg, speedMultiplier, startY, size;
	int frame, color;
	
	// Constructor
	public Fly (Cartoon game) {
		cartoon = game;
		batch = game.b;
		active = true;
		speedMultiplier = 1.5f + gen.nextFloat() * 0.5f;
		pos.x = 890;
		// startY lies in [180, 360), so the fly moves between 100 and 440.
		startY = 180 + gen.nextFloat() * 180f;
		// color is 0 or 1, which selects flyR or flyBrownR in draw.
		color = gen.nextInt(2);
		// size lies in [0.9, 1.1), so the hit radius runs from 27 to 33.
		size = 0.9f + gen.nextFloat() * 0.2f;
	}
	
	// Update
	public void update (float delta) {
		pos.x += cartoon.speed * delta * speedMultiplier;
		deg += 100 * delta;
		pos.y = startY + (MathUtils.sinDeg(deg) * 80);
		bounds.set(pos.x, pos.y, FLY_RAD * size);
		flyT += delta;
		if (flyT >= FLY_CD) {
			flyT = 0;
			frame++;
			if (frame > 1) frame = 0;
		}
		// The off-screen margin scales with size, as the drawn width does.
		if (pos.x <= -cartoon.a.w(cartoon.flyR[0]) * size) active = false;
	}
	
	// Draw
	public void draw() {
		if (color == 0) {
			// Offsetting by half the scaled width and height keeps pos at the centre of the sprite
			// at any size.
			batch.draw(cartoon.flyR[frame], pos.x - cartoon.a.w(cartoon.flyR[frame])/2 * size, pos.y - cartoon.a.h(cartoon.flyR[frame])/2 * size, cartoon.a.w(cartoon.flyR[frame]) * size, cartoon.a.h(cartoon.flyR[frame]) * size);
		} else {
			batch.draw(cartoon.flyBrownR[frame], pos.x - cartoon.a.w(cartoon.flyBrownR[frame])/2 * size, pos.y - cartoon.a.h(cartoon.flyBrownR[frame])/2 * size, cartoon.a.w(cartoon.flyBrownR[frame]) * size, cartoon.a.h(cartoon.flyBrownR[frame]) * size);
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
