/*
 * Pickup that gives a powerup to the player or any dummy overlapping it that holds none
 * (currentPowerup is -1). A player pickup drops alpha to 0.1, and the slow refill acts as a
 * cooldown. Dummies are not gated by alpha.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.rooms.funrun.FunRun;

public class Powerup extends BaseObject{
	Rectangle bounds;
	
	float alpha = 1.0f;
	
	public Powerup(FunRun funRun, float x, float y) {
		super(funRun);
		
		bounds = new Rectangle();
		// Bounds are the pickup image's size, centred on x and raised 15 above y.
		bounds.set(x-assets.w(funRun.powerupPickupR)/2, y+15, assets.w(funRun.powerupPickupR), assets.h(funRun.powerupPickupR));
	}

	@Override
	public void update(float delta) {
		if(bounds.overlaps(funRun.player.bounds)){
			if(alpha == 1.0f && funRun.player.currentPowerup == -1){
				alpha = 0.1f;
				
				funRun.player.collectedPowerup();
			}
		}
		
		if(alpha < 1.0f){
			// At 0.1 per second, refilling from 0.1 to 1 takes about 9 seconds. The clamp below
			// restores exactly 1.0, which the pickup test above compares for equality.
			alpha += delta * 0.1f;
			if(alpha > 1){
				alpha = 1.0f;
			}
		}
		
		for(Dummy d : funRun.dummies){
			if(Intersector.overlaps(bounds, d.bounds)){
				if(d.currentPowerup == -1){
					d.collectedPowerup();
				}
			}
		}
	}

	@Override
	public void draw() {
		batch.setColor(1, 1, 1, alpha);
		main.drawTexture(funRun.powerupPickupR, bounds.x + assets.w(funRun.powerupPickupR)/2, bounds.y + assets.h(funRun.powerupPickupR)/2, 0.9f);
		batch.setColor(Color.WHITE);
	}

	@Override
	public void drawDebug() {
	}

}
