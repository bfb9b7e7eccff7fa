/*
 * Launch pad that sets upward velocity to force on anything falling onto it. A player launch also
 * starts a timer of about 0.83 seconds (1/1.2). The timer blocks re-triggering and drives the
 * bounce animation through computeSpring.
 */
package com.fenlavex.rooms.funrun.objects;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.funrun.BaseObject;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.rooms.funrun.FunRun;

public class Spring extends BaseObject{
	public Rectangle bounds;
	int force;
	
	float timer;
	boolean timerActive;
	
	public Spring(FunRun world, float x, float y, int power) {
		super(world);
		
		bounds = new Rectangle();
		// The hitbox uses only the bottom 40% of the spring image's height, and its width comes
		// from the top image.
		bounds.set(x - assets.w(world.springR)/2, y, assets.w(world.springTopR), assets.h(world.springR) * 0.4f);
		drawOrder = 0;
		// Each power step adds 130, so power 0 gives 700 and power 2 gives 960.
		force = 700 + (power * 130);
	}

	@Override
	public void update(float delta) {
		if(timerActive){
			timer += delta * 1.2f;
			
			if(timer > 1){
				timer = 0;
				timerActive = false;
			}
		}
		// Requiring velY < 0 means only a falling player triggers the spring, so one already
		// launched upward is not relaunched.
		if(bounds.overlaps(funRun.player.bounds) && !timerActive && funRun.player.velY < 0){
			activate();
			
			funRun.game.playSound(funRun.springS);
			
			funRun.player.onGround = false;
			funRun.player.velY = force;
		}
		
		for(Dummy d : funRun.dummies){
			// Dummies ignore the timer and do not start the animation; they are relaunched
			// whenever they fall onto the spring.
			if(bounds.overlaps(d.bounds) && d.velY < 0){
				d.onGround = false;
				d.velY = force;
			}
		}
	}
	
	public void activate(){
		timerActive = true;
	}

	@Override
	public void draw() {
		// Height scales between 40% and 100% of the image. At rest the timer is 0, so the spring
		// is drawn compressed at 0.4.
		float spring = 0.4f + (0.6f * computeSpring(timer));
		
		batch.draw(funRun.springR, bounds.x, bounds.y, assets.w(funRun.springR), assets.h(funRun.springR) * spring);
		batch.draw(funRun.springTopR, bounds.x - 10, bounds.y + 10 + 0.6f * assets.h(funRun.springR) * computeSpring(timer));
	}
	
	/**
	 * Elastic ease-out: 0 at t=0 and 1 at t=1, overshooting and oscillating in between with
	 * amplitude decaying as 2^-10t. Here p=0.3 and s=0.3*asin(1)/(2π)=0.075.
	 */
	final float computeSpring(float t) {
		if (t == 0)
			return (0);
		if (t == 1)
			return (1);
		float a = 1;
		float p = 1.0f * .3f;
		float s = p * (float) Math.asin(1 / a) / (2 * MathUtils.PI);
		return (a * (float) Math.pow(2.0, -10 * t) * (float) Math.sin((t - s) * (2 * MathUtils.PI) / p) + 1.0f);
	}

	@Override
	public void drawDebug() {
		
	}

}
