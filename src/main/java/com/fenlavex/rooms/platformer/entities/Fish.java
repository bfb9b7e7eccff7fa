/*
 * Runs a fish that leaps up from the bottom of its map rectangle. Gravity movement comes from
 * VerticalEnemy, with a jump speed taken from the rectangle height. Each update moves the fish,
 * checks for player contact and toggles between two frames at a rate that follows vertical speed.
 * draw tilts the sprite by velocity and picks a color set by level type.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.VerticalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Fish extends VerticalEnemy {
	int frame;
	float frameT, rotation;
	float WIDTH=35, HEIGHT=35;

	public Fish(Platformer g, MapObject object) {
		super(g, object);
		Rectangle rect = ((RectangleMapObject) object).getRectangle();
		startPoint = rect.y;
		// The top bound leaves room for the sprite's height.
		endPoint = rect.y + rect.height - a.h(a.fishR[0]);
		// Centers the box within one tile.
		boundingBox.set(rect.x + g.mapLayer.getTileWidth() / 2f - WIDTH / 2f, rect.y, WIDTH, HEIGHT);
		float distance = endPoint - startPoint;

		super.affectedByGravity = true;
		super.drawOrder = -1;
		// For example, a distance of 240 gives sqrt(14400) = 120.
		this.jumpSpeed = (float) Math.sqrt(distance * 60f);
	}

	@Override
	public void destroyed(float x, float y) {
		super.destroyed(x, y);
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
		g.playSound(a.deathS, 1f);
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		if (this.flying) {
			return;
		}

		moveGravity();

		checkPlayerCollision();
		updateFrame();
	}

	void updateFrame(){
		// At velocityY 100 this adds 0.05 per update, so the frame toggles on every fourth update;
		// near the top of the leap the animation slows.
		frameT += Math.abs(velocityY * 0.0005f);
		if(frameT > 0.15f){
			frameT = 0;
			frame++;
			if(frame > 1){
				frame = 0;
			}
		}
	}

	@Override
	public void draw() {
		// Rising at 50 gives -40 degrees, capped at 0; falling at -100 gives -150, floored at
		// -180.
		if(velocityY > 0){
			rotation = this.velocityY - 90;
			if(rotation > 0)
				rotation = 0;
		} else {
			rotation = this.velocityY * 0.6f - 90;
			if(rotation < -180)
				rotation = -180;
		}
		TextureRegion[] r = a.fishR;
		if(g.levelType == 1){
			r = a.fishRedR;
		} else if(g.levelType == 3){
			r = a.fishTealR;
		} else if(g.levelType == 4){
			r = a.fishPurpleR;
		} else if(g.levelType == 5){
			r = a.fishGreenR;
		}
		// Every color set uses the size of a.fishR[0] and is drawn at 0.8 scale around its center.
		b.draw(r[frame], boundingBox.x - a.w(a.fishR[0]) / 2f + boundingBox.width / 2f, boundingBox.y - a.h(a.fishR[0]) / 2f + boundingBox.height / 2f,
				a.w(a.fishR[0]) / 2f, a.h(a.fishR[0]) / 2f, a.w(a.fishR[0]),
				a.h(a.fishR[0]), 0.8f, 0.8f, rotation);
	}

	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
