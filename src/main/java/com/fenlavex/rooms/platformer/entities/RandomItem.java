/*
 * Runs a power-up that rises out of a box at 60 units per second until it has climbed its own
 * height. When it overlaps the player, and the player has no active power-up, it deactivates and
 * hands its item code to the player. It draws the icon that matches the code.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class RandomItem extends DynamicObject {
	/**
	 * Codes 0 to 2 follow PowerUp's order, which getRandomPowerUp uses for its range.
	 */
	public static final int POWER_SPEED = 0, POWER_INVINCIBLE = 1, POWER_CANNON = 2;
	public enum PowerUp {SPEED, INVINCIBLE, CANNON}
	protected static final float COIN_CD = 0.08f;
	Circle bounds = new Circle();
	float startY, delta, offset, miniAlpha, miniT, yAcc;
	int item;
	float HEIGHT;

	public RandomItem(Platformer g, float x, float y, int item){
		super(g);
		super.drawOrder = -1;
		bounds.set(x, y, 20);
		this.startY = y;
		this.active = true;
		this.miniAlpha = 1;
		this.item = item;
		HEIGHT = a.h(a.powerCannonR);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;

		// Collection can happen while the item is still rising.
		if(Intersector.overlaps(bounds, g.player.boundingBox)){
			if(!g.player.powerUpActive()){
				active = false;
				g.player.addPowerUp(item);
			}
		}

		// rise out of the box
		if((offset) < HEIGHT){
			offset += delta * 60;
			bounds.y = startY + offset - 2;
			if(offset > HEIGHT){
				offset = HEIGHT;
			}
		}
	}

	@Override
	public void draw() {
		// Codes outside 0 to 2 draw nothing.
		switch(item){
		case POWER_SPEED:
			b.draw(a.powerSpeedR, bounds.x - a.w(a.powerSpeedR)/2,
					bounds.y - a.h(a.powerSpeedR)/2);
			break;
		case POWER_INVINCIBLE:
			b.draw(a.powerShieldR, bounds.x - a.w(a.powerShieldR)/2,
					bounds.y - a.h(a.powerShieldR)/2);
			break;
		case POWER_CANNON:
			b.draw(a.powerCannonR, bounds.x - a.w(a.powerCannonR)/2,
					bounds.y - a.h(a.powerCannonR)/2);
			break;
		}
	}

	@Override
	public void drawDebug() {
		debug.circle(bounds.x, bounds.y, bounds.radius);
	}

	public static int getRandomPowerUp(){
		// The bound is inclusive, so the result is 0, 1 or 2.
		return MathUtils.random(PowerUp.values().length - 1);
	}
}
