/*
 * Runs an animated item box. A hit bounces it up, and when it lands it spawns a RandomItem above
 * it carrying either the map's "item" property or a random power-up. value starts at 1, so a
 * single hit switches it to the depleted texture.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class RandomBox extends DynamicObject {
	public Rectangle boundingBox = new Rectangle();
	int value = 1, frame = 8, item;
	float offsetY, velocity, frameT, frameCD, delta;
	boolean boxJumping, depleted;
	TextureRegion texture;

	public RandomBox(Platformer g, MapObject object) {
		super(g);
		Rectangle rect = ((RectangleMapObject) object).getRectangle();
		boundingBox.set(rect.x, rect.y, 70, 70);
		if(object.getProperties().containsKey("item")){
			// The code is meant to match RandomItem's constants 0 to 2.
			this.item = Integer.parseInt(object.getProperties().get("item", String.class));
		} else {
			this.item = RandomItem.getRandomPowerUp();
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		animate();
		updateFrame();
	}

	/**
	 * After the cooldown, the frame advances every 0.08 s; reaching frame 8 sets a 2 s cooldown,
	 * so frame 8 holds for about two seconds between runs through the frames.
	 */
	void updateFrame(){
		frameCD -= delta;
		if(frameCD < 0){
			if((frameT -= delta) < 0){
				frame++;
				frameT = 0.08f;
				if(frame == 8){
					frameCD = 2;
				}
				if(frame > 8){
					frame = 0;
				}
			}
		}
	}

	void animate(){
		if(!boxJumping) return;
		offsetY += velocity * delta;
		// Gravity of 1500 per second squared: a start of 200 rises about 13 units and lands after
		// about 0.27 s.
		velocity -= (delta * 60) * 25;

		// box has landed: release the item
		if(offsetY < 0){
			offsetY = 0;
			boxJumping = false;
			g.objects.add(new RandomItem(g, boundingBox.x + boundingBox.width/2,
					boundingBox.y + boundingBox.height - a.h(a.powerCannonR)/2,
					item));
		}
	}

	public void hit(){
		// Ignores hits once empty or while still in the air.
		if(value <= 0 || offsetY > 0) return;
		value--;
		if(value <= 0){
			depleted = true;
		}
		g.playSound(a.power_hitS, 0.8f);
		this.velocity = 200;
		boxJumping = true;
	}

	@Override
	public void draw() {
		if(!depleted){
			b.draw(a.randomBoxR[frame], boundingBox.x, boundingBox.y + offsetY);
		} else {
			b.draw(a.randomBoxDepletedR, boundingBox.x, boundingBox.y + offsetY);
		}
	}

	@Override
	public void drawDebug() {
	}
}
