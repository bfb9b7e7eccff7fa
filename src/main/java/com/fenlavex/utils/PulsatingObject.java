/*
 * Pulses a texture region's scale: update advances an angle by speed degrees per second and takes
 * the X scale from its cosine and the Y scale from its sine, and draw renders with those scales.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.moy7.Game;

public class PulsatingObject extends BaseClass {
	float deg, posX, posY, speed, scaleAmpX, scaleAmpY;
	float scaleX = 1, scaleY = 1;
	
	
	public PulsatingObject(Game g, float x, float y) {
		super(g);
		this.posX = x;
		this.posY = y;
		// With these defaults the Y scale swings between 0.95 and 1.05 once every 3.6 seconds, and
		// the X scale stays at 1.
		speed = 100;
		scaleAmpY = 0.05f;
		scaleAmpX = 0f;
	}
	
	public void setExtras(float speed, float scaleAmpX, float scaleAmpY) {
		this.scaleAmpX = scaleAmpX;
		this.scaleAmpY = scaleAmpY;
		this.speed = speed;
	}
	
	public void setX(float newX) {
		posX = newX;
	}
	
	public void setY(float newY) {
		posY = newY;
	}
	
	public void update(float delta) {
		deg += delta*speed;
		scaleX = 1 + scaleAmpX*MathUtils.cosDeg(deg);
		scaleY = 1 + scaleAmpY*MathUtils.sinDeg(deg);
	}
	
	public void draw(TextureRegion region) {
		// The origin is half the passed width and 0, so the region is centred on posX with its
		// bottom on posY and stays anchored there as it scales.
		batch.draw(region, posX-assets.w(region)/2, posY, assets.w(region)/2, 0, assets.w(region), assets.h(region), scaleX, scaleY, 0);
	}
}
