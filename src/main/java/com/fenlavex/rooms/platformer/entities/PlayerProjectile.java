/*
 * A spinning ball shot that travels along an angle given in degrees, knocks aside grounded
 * horizontal and vertical enemies it touches, and breaks destructible tiles under its centre. Each
 * update first advances the spin, then either follows the straight flight path set by destroyed()
 * or runs move, range check, fade and collision in that order. It starts fading after 600 units of
 * travel or after striking an enemy, and is marked inactive once its alpha reaches 0.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.blueprints.VerticalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class PlayerProjectile extends DynamicObject{

	static final int UP = 1, LEFT = 2, RIGHT = 0;
	int direction;
	
	Circle bounds;
	
	float delta;
	boolean flying;
	
	float flightVelX, flightVelY;
	
	float angle;
	
	float alpha;
	
	float rotation;
	float rotationSpd;
	
	float speed;
	
	boolean fadeOut;

	float origX, origY;

	int color;

	public PlayerProjectile(Platformer g, float x, float y, float angle) {
		super(g);
		// Radius 12 circle centred on the spawn point, used for overlap tests and the debug
		// outline.
		bounds = new Circle(x, y, 12);
		
		this.angle = angle;
		alpha = 1;
		rotationSpd = 100;
		speed = 600;
		
		// The spawn point is kept so checkDistanceTraveled can measure straight-line range.
		origX = x;
		origY = y;
	}

	private void checkDistanceTraveled(){
		// At speed 600 this range is reached after about one second.
		if(distance(bounds.x, bounds.y, origX, origY) > 600)
			fadeOut = true;
	}

	private void checkOutOfBounds(){

	}

	private void updateAlpha(){
		if(fadeOut){
			// Alpha falls by 5 per second, so a full 1 reaches 0 in 0.2 s, when the shot is
			// deactivated.
			alpha -= delta * 5;
			if(alpha <0){
				alpha = 0;
				active = false;
			}
		}
	}

	void checkCollision() {
		// A solid enemy that is touched is knocked away, and the shot fades.
		for(DynamicObject d : g.objects){
			if(d instanceof HorizontalEnemy){
				HorizontalEnemy e = (HorizontalEnemy)d;
				if(!e.flying && Intersector.overlaps(bounds, e.boundingBox)){
					// The sideways push follows the shot's heading: 0 degrees gives 300, 180
					// degrees gives -300.
					e.destroyed(MathUtils.cosDeg(angle) * 300, 500);
					fadeOut = true;
				}
			}else if(d instanceof VerticalEnemy){
				VerticalEnemy e = (VerticalEnemy)d;
				if(!e.flying && Intersector.overlaps(bounds, e.boundingBox)){
					e.destroyed(MathUtils.cosDeg(angle) * 300, 500);
					fadeOut = true;
				}
			}
		}
		
		// Only the tile under the circle's centre is checked, not every tile the circle overlaps.
		int x = g.th.getTileXFromPosX(bounds.x);
		int y = g.th.getTileYFromPosY(bounds.y);
		
		if(g.th.tileContainsProperty(x, y, "destructible")){
			g.destroyBlock(x, y, g.boxScatterR, 0.8f);
		}
	}

	public void destroyed(float vary, float attackedX){
		// MathUtils.random(200) is an integer from 0 to 200, so the speed is 600–800 times vary.
		flightVelY = (600+MathUtils.random(200))*vary;
		// The sign pushes away from attackedX: with x 100 and attackedX 50 it flies right.
		flightVelX = (800+MathUtils.random(200))*(bounds.x > attackedX ? 1 : -1)*vary;
		flying = true;
	}
	
	@Override
	public void drawDebug() {
		debug.circle(bounds.x, bounds.y, bounds.radius);
	}

	float distance(float x1, float y1, float x2, float y2){
		float x = x1 - x2;
		float y = y1 - y2;
		return (float)Math.sqrt(x*x+y*y);
	}

	@Override
	public void draw() {
		b.setColor(1, 1, 1, alpha);
		// The texture is centred on the circle and rotated about its own centre.
		b.draw(a.ballR, bounds.x - a.w(a.ballR)/2, bounds.y - a.h(a.ballR)/2,
				a.w(a.ballR)/2, a.h(a.ballR)/2, a.w(a.ballR), a.h(a.ballR), 1, 1, rotation);
		// The batch colour is reset so that later draws are not faded.
		b.setColor(1, 1, 1, 1);
	}

	void move(){
		bounds.x += speed * MathUtils.cosDeg(angle) * delta;
		bounds.y += speed * MathUtils.sinDeg(angle) * delta;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;

		// The spin runs at 100 degrees per second in both states.
		rotation += rotationSpd * delta;

		checkOutOfBounds();

		// Once destroyed() sets flying, normal movement, fading and collision stop.
		if(flying){
			updateFlight();
		}else{
			move();
			checkDistanceTraveled();
			updateAlpha();
			checkCollision();
		}
	}
	
	void updateFlight(){
		bounds.x += flightVelX * delta;
		bounds.y += flightVelY * delta;
	}
}
