/*
 * Checkpoint flag. The first time the player touches it, it plays a sound, becomes the player's
 * lastRespawn and starts raising its flag. Each dummy adopts it whenever it touches a checkpoint
 * other than its current one.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.DummyController;
import com.fenlavex.rooms.funrun.FunRun;

public class Respawn extends BaseObject{
	public Rectangle bounds;
	
	boolean flagRaised;
	float flagY;
	
	int id;
	
	public Respawn(FunRun funRun, float x, float y, int id) {
		super(funRun);
		
		bounds = new Rectangle();
		this.id = id;
		// The hitbox is half the flag pole image's width.
		bounds.set(x, y, assets.w(funRun.flagPoleR)/2, assets.h(funRun.flagPoleR));
	}

	@Override
	public void update(float delta) {
		if(!flagRaised && Intersector.overlaps(bounds, funRun.player.bounds)){
			funRun.game.playSound(funRun.respawnS);
			flagRaised = true;
			funRun.player.lastRespawn = this;
		}
		if(flagRaised && flagY < 73){
			// At 200 units per second up to 73, a full raise takes about 0.37 seconds.
			flagY += 200 * delta;
			if(flagY > 73) flagY = 73;
		}
		for(DummyController dc : funRun.dummyControllers){
			// Dummies already bound to this checkpoint are skipped, so setRespawn runs once per
			// arrival rather than every overlapping frame.
			if(dc.dummy.lastRespawn != this){
				if(Intersector.overlaps(bounds, dc.dummy.bounds)){
					dc.dummy.setRespawn(this);
					dc.setRespawn();
				}
			}
		}
	}

	@Override
	public void draw() {
		main.drawTexture(funRun.flagPoleR, bounds.x, bounds.y + assets.h(funRun.flagPoleR)/2);
		batch.draw(funRun.flagR, bounds.x + 1.6f, bounds.y + 95 + flagY);
	}

	@Override
	public void drawDebug() {
		
	}

}
