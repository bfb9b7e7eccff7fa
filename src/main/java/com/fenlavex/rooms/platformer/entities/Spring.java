/*
 * A bounce pad placed from a rectangle map object, whose "force" property is read as a float.
 * hit() starts an animation in which the timer rises from 0 to 1 at 2 per second along an elastic
 * overshoot curve. The timer then falls back linearly at 3 per second.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Spring extends DynamicObject{
	public Rectangle boundingBox = new Rectangle();
	
	float timer;
	float delta;
	String type;
	
	public boolean activated;
	
	public float force;

	public Spring(Platformer g, MapObject obj){
		super(g);
		Rectangle r = ((RectangleMapObject)obj).getRectangle();
		
		// Only the position comes from the map; the size is fixed at 70 by 35.
		boundingBox.set(r.x, r.y, 70, 35);
		
		force = Float.parseFloat(obj.getProperties().get("force", String.class));
	}

	final float TWO_PI = (float)Math.PI*2;
	
	/**
	 * Elastic ease-out from 0 to 1 with period 0.3: at 0.5 it gives 0.03125 × sin(2.618) + 1 ≈
	 * 1.016.
	 */
	final float computeSpring(float alpha){
		if(alpha == 0) return 0;
		if(alpha == 1) return 1;
		float a = (1f);
		float p = (0.3f);
		float s = p / 4;
		return a * (float)Math.pow(2, (-10 * alpha)) * (float)Math.sin((alpha - s) * (TWO_PI) / p) + 1;
	};

	@Override
	public void draw(){
		float pct = computeSpring(timer);
		if(!activated){
			// While the pad settles, the raw timer is used, giving a linear return.
			pct = timer;
		}
		// The coil stretches from 40% to 100% of its height, and the board rides on top of it.
		b.draw(a.springR, boundingBox.x+6, boundingBox.y, a.w(a.springR), a.h(a.springR)*(pct*0.6f+0.4f));
		b.draw(a.springBoardR, boundingBox.x, boundingBox.y+12 + a.h(a.springR)*0.6f*pct, a.w(a.springBoardR), a.h(a.springBoardR));
	}
	
	@Override
	public void drawDebug(){
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}

	public void hit(){
		activated = true;
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		updateAnimation();
	}
	
	void updateAnimation(){
		if(activated){
			// The timer reaches 1 after 0.5 s; the return then takes about 0.33 s.
			timer += delta*2;
			if(timer > 1){
				timer = 1;
				activated = false;
			}
		}else if(timer > 0) timer = Math.max(0, timer - delta*3);
	}
}
