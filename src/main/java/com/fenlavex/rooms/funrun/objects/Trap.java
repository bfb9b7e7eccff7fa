/*
 * Spike hazard that calls damaged on the player and on every overlapping dummy. There is no
 * cooldown here, so damaged is called on every frame of overlap.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.rooms.funrun.FunRun;

public class Trap extends BaseObject{
	Rectangle bounds;

	public Trap(FunRun funRun, float x, float y) {
		super(funRun);
		
		bounds = new Rectangle();
		// Centred on x, the hitbox covers only the bottom 70% of the spike image's height.
		bounds.set(x - assets.w(funRun.spikesR)/2, y, assets.w(funRun.spikesR), assets.h(funRun.spikesR) * 0.7f);
		drawOrder = 1;
	}

	@Override
	public void update(float delta) {
		if(bounds.overlaps(funRun.player.bounds)){
			funRun.player.damaged();	
		}
		
		for(Dummy d : funRun.dummies){
			if(bounds.overlaps(d.bounds)){
				d.damaged();
			}
		}
	}

	@Override
	public void draw() {
		main.drawTexture(funRun.spikesR, bounds.x + bounds.width / 2, bounds.y + assets.h(funRun.spikesR)/2 - 5);
	}

	@Override
	public void drawDebug() {
		
	}
}
