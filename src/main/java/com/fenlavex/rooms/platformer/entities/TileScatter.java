/*
 * A debris piece drawn from one texture in an array. It is launched with a random upward, sideways
 * and spin velocity scaled by vary, then falls under constant gravity. After half a second it
 * fades, and it is deactivated once its alpha reaches 0.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class TileScatter extends DynamicObject{

	int id;
	float rotation;
	float rotVel;
	
	Vector2 position = new Vector2();
	
	float velX, velY, accY;
	float alpha;
	
	float timeAlive;
	
	TextureRegion[] texture;
	
	public TileScatter(Platformer g, int id, float x, float y, TextureRegion[] textures, float vary) {
		super(g);
		
		texture = textures;
		this.id = id;
		position.set(x, y);
		alpha = 1;
		
		// With random(300) from 0 to 300, velY is 250–550 times vary.
		velY = (250 + MathUtils.random(300))*vary;
		// Sideways speed spans -150 to 350 times vary, so it leans right; spin spans -150 to 250.
		velX = (100 + MathUtils.random()*250*(MathUtils.randomBoolean() ? 1 : -1))*vary;
		rotVel = (50 + MathUtils.random()*200*(MathUtils.randomBoolean() ? 1 : -1))*vary;
	}

	@Override
	public void draw() {
		b.setColor(1, 1, 1, alpha);
		// Position is the lower-left corner; rotation is about the texture's centre.
		b.draw(texture[id], position.x, position.y, 
				a.w(texture[id])/2, a.h(texture[id])/2, a.w(texture[id]), a.h(texture[id]), 1, 1, rotation);
		b.setColor(1, 1, 1, 1);
	}

	@Override
	public void drawDebug() {}

	@Override
	public void update(float delta) {
		position.x += velX*delta;
		
		// This is 900 units per second squared, or -15 per frame at 60 fps.
		accY = -15*delta*60;
		
		velY += accY;
		position.y += velY*delta;
		
		rotation += rotVel*delta;
		
		timeAlive += delta;
		// Fading at 1 per second, the piece is gone about 1.5 s after spawning.
		if(timeAlive > 0.5f){
			alpha -= 1*delta;
			if(alpha < 0){
				alpha = 0;
				active = false;
			}
		}
	}

}
