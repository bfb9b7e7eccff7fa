/*
 * Star pickup: a kinematic circular sensor that the player's category-1 fixtures can overlap,
 * drawn only once it has been placed. load must run before setPosition or draw.
 */
package com.fenlavex.rooms.bmx;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;

public class Star extends Objects {

	protected Star(Bmx game) {
		super(game, 1);
	}

	void load() {
		CircleShape circle = new CircleShape();
        circle.setRadius(0.9f);
        
        BodyDef bodyDef = new BodyDef();
        
        bodyDef.type = BodyDef.BodyType.KinematicBody;

        FixtureDef fixtureDef = new FixtureDef();
        
        fixtureDef.isSensor = true;
        // Category 22 with mask 1 pairs with the player's category 1 and mask 22.
        fixtureDef.filter.categoryBits = 22;
        fixtureDef.filter.maskBits = 1;
        
        fixtureDef.shape = circle;
        body = game.world.createBody(bodyDef);
        body.createFixture(fixtureDef);
        circle.dispose();
        
        body.setUserData(this);
	}
	public void setPosition(float x, float y) {
		body.setTransform(x, y, 0);
		// This is the only place where the star becomes visible.
		visible = true;
	}

	/**
	 * Kinematic bodies move only by velocity or setTransform, so with an empty update the star
	 * stays where setPosition put it.
	 */
	@Override
	public void update(float delta) {
		
	}
	@Override
	public void draw(SpriteBatch batch) {
		
		if (visible) {
			
			// Drawn at the body position at a scale of 0.025.
			game.g.m.drawTexture(assets.starR, body.getPosition().x, body.getPosition().y, 0.025f);
		}
	}

}
