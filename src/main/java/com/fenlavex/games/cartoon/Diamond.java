/*
 * A collectable diamond that flies in a wave. update moves it at 1.4 times the shared speed and
 * sets its height to startY plus an 80-unit sine swing. It steps through four frames every 0.2
 * seconds. destroy plays a sound, adds 20 coins, spawns a particle effect and deactivates it.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Diamond extends Object {
	
	// Variables
	protected static final float RAD = 20;
	protected static final float ANIM_CD = 0.2f;
	Circle bounds = new Circle();
	Random gen = new Random();
	Cartoon cartoon;
	SpriteBatch batch;
	float deg, flySpeed, animSpeed, scale, animT, startY;
	int frame;
	
	// Constructor
	public Diamond (Cartoon game) {
		cartoon = game;
		batch = game.b;
		active = true;
		flySpeed = 1.4f;
		animSpeed = 1;
		pos.x = 900;
		// startY lies in [100, 320), so with the swing of plus or minus 80 the diamond stays
		// between 20 and 400.
		startY = 100 + gen.nextFloat() * 220f;
	}
	
	// Update
	public void update (float delta) {
		animT += delta * animSpeed;
		// At 160 degrees per second, one full up-and-down cycle takes 2.25 seconds.
		deg += 160 * delta;
		pos.x += cartoon.speed * delta * flySpeed;
		// y is worked out from startY each frame rather than added to, so rounding errors cannot
		// build up.
		pos.y = startY + (MathUtils.sinDeg(deg) * 80);
		if (animT >= ANIM_CD) {
			animT = 0;
			frame++;
			if (frame > 3) {
				frame = 0;
			}
		}
		
		bounds.set(pos.x, pos.y, RAD);
		if (pos.x <= -cartoon.a.w(cartoon.diamondR[0])) active = false;
	}
	
	// Draw
	public void draw() {
		batch.draw(cartoon.diamondR[frame], pos.x - cartoon.a.w(cartoon.diamondR[frame])/2, pos.y - cartoon.a.h(cartoon.diamondR[frame])/2);
	}

	@Override
	public boolean collided(Rectangle bounds1, Rectangle bounds2) {
		return (Intersector.overlaps(bounds, bounds1) || Intersector.overlaps(bounds, bounds2));
	}

	@Override
	public void destroy() {
		cartoon.g.playSound(cartoon.diamondS);
		cartoon.g.addCoins(20);
		cartoon.particle.createDiamondEffect(pos.x,pos.y);
		active = false;
	}
	
}
