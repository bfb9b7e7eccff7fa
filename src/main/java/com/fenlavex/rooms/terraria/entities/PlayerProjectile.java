package com.fenlavex.rooms.terraria.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.rooms.terraria.baseClasses.DynamicObject;
import com.fenlavex.rooms.terraria.screens.Terraria;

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

	/**
	 * The angle is in degrees and the speed is in units per second.
	 */
	public PlayerProjectile(Terraria g, float x, float y, float angle) {
		super(g);
		bounds = new Circle();
		
		this.angle = angle;
		alpha = 1;
		rotationSpd = 100;
		speed = 600;
		
		origX = x;
		origY = y;
	}

	/**
	 * Starts fading 600 units from spawn, about one second of flight.
	 */
	private void checkDistanceTraveled(){
		if(distance(bounds.x, bounds.y, origX, origY) > 600)
			fadeOut = true;
	}

	private void checkOutOfBounds(){

	}

	private void updateAlpha(){
		if(fadeOut){
			// Fades over 0.2 s, then deactivates.
			alpha -= delta * 5;
			if(alpha <0){
				alpha = 0;
				active = false;
			}
		}
	}

	void checkCollision() {
		for(DynamicObject d : g.objects){
		}
		
		// Only the tile under the circle's centre is tested.
		int x = g.th.getTileXFromPosX(bounds.x);
		int y = g.th.getTileYFromPosY(bounds.y);
		
		if(g.th.tileContainsProperty(x, y, "destructible")){
			g.destroyBlock(x, y, g.boxScatterR, 0.8f);
		}
	}

	/**
	 * Launches it away from attackedX at 800–1000 horizontally and 600–800 upward, scaled by vary.
	 * While flying, no fade or tile check runs.
	 */
	public void destroyed(float vary, float attackedX){
		flightVelY = (600+MathUtils.random(200))*vary;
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
		b.setColor(1, 1, 1, 1);
	}

	void move(){
		bounds.x += speed * MathUtils.cosDeg(angle) * delta;
		bounds.y += speed * MathUtils.sinDeg(angle) * delta;
	}

	@Override
	public void update(float delta) {
		// Stored first because the helpers read the field.
		this.delta = delta;

		rotation += rotationSpd * delta;

		checkOutOfBounds();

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
