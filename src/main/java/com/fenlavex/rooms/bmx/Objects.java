package com.fenlavex.rooms.bmx;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;

/**
 * Abstract base for the room's game objects, holding Box2D bodies and fixtures, a position, a type
 * and a property value. Each subclass supplies its own per-frame update and draw.
 */
public abstract class Objects {
	protected Body body;
	protected Fixture sensorFixture, groundSensor; 
	protected Body body2;
	protected Vector2 pos;
	protected boolean visible;
	protected Bmx game;
	protected BmxAssets assets;
	protected int type, property;
	
	protected Objects(Bmx game, int type){
		this.game = game;
		this.type = type;
		this.assets = game.assets;
	}
	
	
	public abstract void update(float delta);
	public abstract void draw(SpriteBatch b);

}
