/*
 * A textured particle launched upward with random sideways and vertical speed, pulled down by
 * gravity, optionally spinning, and fading by one alpha unit per second until it turns inactive.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy7.Game;

public class FlyingObject extends BaseClass {
	
	Vector2 pos = new Vector2(), vel = new Vector2();
	TextureRegion texture;
	public boolean active = true;
	float gravity = 9f, rotation, scale, alpha, rotationSpeed;
	Color color;
	
	public FlyingObject(Game game, TextureRegion texture, float x, float y, float scale, float alpha, boolean spin, float speedMod, Color color) {
		super(game);
		this.texture = texture;
		this.scale = scale;
		this.color = color;
		this.alpha = alpha;
		if (spin) {
			// Spin is 200–400 per second in a random direction; without spin it stays zero.
			rotationSpeed = MathUtils.random(200, 400) * (MathUtils.randomBoolean() ? 1 : -1);
		}
		pos.set(x, y);
		vel.x = MathUtils.random(30, 170) * (MathUtils.randomBoolean() ? 1 : -1) * speedMod;
		vel.y = MathUtils.random(220, 320) * speedMod;
	}
	
	public FlyingObject(Game game, TextureRegion texture, float x, float y, float scale, float alpha) {
		this(game, texture, x, y, scale, alpha, true, 1f, Color.WHITE);
	}
	
	public void update(float delta) {
		this.delta = delta;
		// Gravity is 9*50 = 450 units per second squared, and the fall speed is capped at -600 so
		// it stops growing.
		vel.y -= gravity * delta * 50;
		rotation += rotationSpeed * delta;
		
		if (vel.y < -600) vel.y = -600;
		
		alpha -= delta;
		
		if (alpha < 0) {
			alpha = 0;
			active = false;
		}
		
		pos.x += vel.x * delta;
		pos.y += vel.y * delta;
	}
	
	void draw() {
		// Alpha above 1 acts as a hold time: a start of 1.5 shows fully opaque for 0.5 seconds,
		// then fades over 1.
		float tempAlpha = alpha > 1 ? 1 : alpha;
		
		b.setColor(color.r, color.g, color.b, tempAlpha);
		m.drawTexture(texture, pos.x, pos.y, scale, rotation);
		b.setColor(Color.WHITE);
	}

}
