/*
 * Animates a coin that is launched up and to the right from a point, falls under gravity and
 * cycles through the coinR frames. Its starting velocity is random: x is 60–200 and y is 120–320
 * units per second. It clears active once it drops below y -140, and the owner is expected to stop
 * updating and drawing it after that.
 */
package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class FlyingCoin {
	Zoo2 room;
	SpriteBatch batch;
	Zoo2Assets assets;
	boolean active;

	Random gen = new Random();
	Vector2 pos = new Vector2();
	Vector2 vel = new Vector2();
	private float coinTime;
	private int coinFrame;
	private float delta;
	
	FlyingCoin(Zoo2 r, float x, float y) {
		room = r;
		batch = room.b;
		assets = room.a;
		active = true;
		pos.set(x, y);
		vel.x = gen.nextFloat() * 140 + 60;
		vel.y = gen.nextFloat() * 200 + 120;
	}
	
	public void update(float delta) {
		this.delta = delta;
		float gravity = 9;
		// Gravity is 450 units/s² (9 × 50), and the fall speed is capped at 600.
		vel.y -= gravity * delta * 50;
		if (vel.y < -600) vel.y = -600;
		
		// fell below the screen
		if (pos.y < -1 * 140) {
			active = false;
		}
		
		pos.x += vel.x * delta;
		pos.y += vel.y * delta;
		
		updateCoin();
		
	}
	
	/**
	 * Uses the delta stored by update(), so it must not be called before update() has run. It
	 * advances one frame every 0.08 s and wraps to frame 0 after the last one.
	 */
	public void updateCoin() {
		float delay = .08f;
		coinTime += delta;
		if (coinTime >= delay) {
			coinTime = 0;
			coinFrame++;
			if (coinFrame > room.g.a.coinR.length-1)
				coinFrame = 0;
		}
	}
	
	public void draw() {
		// The sprite is drawn centred on pos.
		batch.draw(room.g.a.coinR[coinFrame], pos.x - assets.w(room.g.a.coinR[coinFrame])/2, pos.y - assets.h(room.g.a.coinR[coinFrame])/2);
	}

}
