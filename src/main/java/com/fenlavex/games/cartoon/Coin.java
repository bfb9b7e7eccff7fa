/*
 * A collectable coin placed at a position given by the caller. update moves it with the shared
 * speed, loops through every coinR frame every 0.04 seconds and keeps a 20-radius circle on it.
 * destroy does not report a crash. It plays a sound, adds 5 coins, spawns a particle effect at the
 * coin and deactivates it.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Coin extends Object {
	
	protected static final float COIN_CD = 0.04f;
	protected static final float COIN_RAD = 20;
	Circle bounds = new Circle();
	Random gen = new Random();
	Cartoon cartoon;
	SpriteBatch batch;
	int coinFrame;
	float coinT;
	
	// Constructor
	public Coin (Cartoon game, float x, float y) {
		cartoon = game;
		batch = game.b;
		active = true;	
		pos.set(x, y);
		// Bounds are set here as well, so collided works before the first update.
		bounds.set(x,y,COIN_RAD);
		
	}
	
	// Update
	public void update (float delta) {
		pos.x += cartoon.speed*delta;
		bounds.set(pos.x,pos.y,COIN_RAD);
		coinT += delta;
		if (coinT >= COIN_CD) {
			coinT = 0;
			coinFrame++;
			// The wrap uses the length of coinR, so the loop follows however many frames the array
			// holds.
			if (coinFrame > cartoon.a.coinR.length-1) coinFrame = 0;
		}
		if (pos.x <= -cartoon.a.w(cartoon.a.coinR[0])) active = false;
	}
	
	// Draw
	public void draw() {
		batch.draw(cartoon.a.coinR[coinFrame],(pos.x - cartoon.a.w(cartoon.a.coinR[coinFrame])/2),(pos.y - cartoon.a.h(cartoon.a.coinR[coinFrame])/2));
	}

	@Override
	public boolean collided(Rectangle bounds1, Rectangle bounds2) {
		return (Intersector.overlaps(bounds, bounds1) || Intersector.overlaps(bounds, bounds2));
	}

	@Override
	public void destroy() {
		cartoon.g.playSound(cartoon.coinS[0],0.7f);
		cartoon.g.addCoins(5);
		cartoon.particle.createCoinEffect(pos.x,pos.y);
		active = false;
	}
	
}
