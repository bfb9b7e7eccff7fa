/*
 * Moves a 35-unit-high platform back and forth, horizontally or vertically, between two limits
 * inside a rectangle map object, and pushes the player out of it. Each update turns speed into a
 * signed whole-unit step, moves by it, then resolves any overlap with the player. When the player
 * lands on a horizontal platform it sets movePlayer, and the next update carries the player by the
 * same step and clears the flag.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Platform extends DynamicObject{

	TextureRegion[] texture;
	
	public boolean horizontal;
	
	public Rectangle boundingBox;
	
	public boolean movePlayer;
	
	public boolean onPlatform;
	
	/**
	 * These are limits for the box's x or y; when the box reaches one it is clamped to it and the
	 * direction flips.
	 */
	float startPoint;
	float endPoint;
	
	public boolean moveRight;
	public boolean moveUp;
	
	float speed;
	int tile_width;
	
	/**
	 * Signed step per frame: positive toward endPoint, negative toward startPoint.
	 */
	int actualSpeed;
	
	public Platform(Platformer g, MapObject obj, TextureRegion[] textureRegion){
		super(g);
		
		boundingBox = new Rectangle();

		texture = textureRegion;
		
		Rectangle r = ((RectangleMapObject)obj).getRectangle();
		
		// Properties are read as strings, so a missing or non-numeric one makes the parse throw
		// here.
		tile_width = Integer.parseInt(obj.getProperties().get("tile_width", String.class));
		
		horizontal = Boolean.parseBoolean(obj.getProperties().get("horizontal", String.class));
		
		int start_offset = Integer.parseInt(obj.getProperties().get("start_offset", String.class));
		
		// A horizontal endPoint leaves room for the whole platform: a 280-wide rectangle with
		// tile_width 2 and 70-unit tiles gives r.x + 140.
		if(horizontal){
			startPoint = r.x;
			endPoint = r.x + r.width-tile_width*g.mapLayer.getTileWidth();
		}else{
			startPoint = r.y;
			endPoint = r.y + r.height - 35;
		}
		
		if(horizontal)
			boundingBox.set(r.x+start_offset*g.mapLayer.getTileWidth(), r.y+35, tile_width*g.mapLayer.getTileWidth(), 35);
		else
			boundingBox.set(r.x, r.y+35+start_offset*g.mapLayer.getTileHeight(), tile_width*g.mapLayer.getTileWidth(), 35);
		
		speed = Float.parseFloat(obj.getProperties().get("speed", String.class));
	}
	
	void checkPlayerHorizontalCollision(){
		if(!Intersector.overlaps(boundingBox, g.player.boundingBox)) {
			return;
		}
		float middle = boundingBox.x + boundingBox.width/2;
		boolean pushLeft = g.player.boundingBox.x + g.player.boundingBox.width/2 > middle ? false : true;
		if(pushLeft)
			g.player.boundingBox.x = boundingBox.x - g.player.boundingBox.width;
		else{
			g.player.boundingBox.x = boundingBox.x + boundingBox.width;
		}
	}
	
	void checkPlayerVerticalCollision(){
		if(!Intersector.overlaps(boundingBox, g.player.boundingBox)) {
			return;
		}
		float middle = boundingBox.y + boundingBox.height/2;
		// A player whose centre is above the box's middle lands on top; otherwise it is placed 1
		// unit below and an upward jump is cut off.
		boolean pushDown = g.player.boundingBox.y + g.player.boundingBox.height/2 > middle ? true : false;
		if(pushDown){
			//hit ground
			g.player.boundingBox.y = boundingBox.y + boundingBox.height;
			if(moveUp)
				g.player.velocityY = 0;
			g.player.playerOnGround();
		}else{
			g.player.boundingBox.y = boundingBox.y - g.player.boundingBox.getHeight() - 1;
			if(g.player.velocityY > 0){
				g.player.velocityY = 0;
				g.player.jumping = false;
				
				g.player.highJump = false;
				g.player.highJumpFrame = 0;
			}
		}
	}
	
	void moveHorizontal(){
		// Both directions add the signed step and differ only in the limit tested; with endPoint
		// 140, x 138 and step 3, x becomes 141, is clamped to 140 and turns back.
		if(moveRight){
			boundingBox.x += actualSpeed;
			if(boundingBox.x >= endPoint){
				boundingBox.x = endPoint;
				moveRight = false;
			}
		}else{
			boundingBox.x += actualSpeed;
			if(boundingBox.x <= startPoint){
				boundingBox.x = startPoint;
				moveRight = true;
			}
		}
	}
	
	void moveVertical(){
		if(moveUp){
			boundingBox.y += actualSpeed;
			if(boundingBox.y >= endPoint){
				boundingBox.y = endPoint;
				moveUp = false;
			}
		}else{
			boundingBox.y += actualSpeed;
			if(boundingBox.y <= startPoint){
				boundingBox.y = startPoint;
				moveUp = true;
			}
		}
	}
	
	@Override
	public void drawDebug() {}

	public int getSpeed(){
		return actualSpeed;
	}
	
	@Override
	public void draw() {
		// A wider platform draws a left cap, middle pieces one tile apart and a right cap, with
		// the art 35 units below the box.
		if(tile_width>1){
			for(int i = 0; i < tile_width; i++){
				if(i == 0)
					b.draw(texture[1], boundingBox.x, boundingBox.y-35, a.w(texture[1]), a.h(texture[1]));
				else if(i < tile_width-1)
					b.draw(texture[2], boundingBox.x+i*g.mapLayer.getTileWidth(), boundingBox.y-35, a.w(texture[2]), a.h(texture[2]));
				else
					b.draw(texture[3], boundingBox.x+i*g.mapLayer.getTileWidth(), boundingBox.y-35, a.w(texture[3]), a.h(texture[3]));
			}
		}else
			b.draw(texture[0], boundingBox.x, boundingBox.y-35, a.w(texture[0]), a.h(texture[0]));
	}
	
	@Override
	public void update(float delta){
		// ceil makes any positive speed move at least one unit a frame; speed 100 at delta 1/60 is
		// 1.67, stepped as 2.
		int actualSpeed = MathUtils.ceil(speed * delta);
		this.actualSpeed = (horizontal && moveRight || !horizontal && moveUp) ? actualSpeed : -actualSpeed;
		
		if(horizontal){
			moveHorizontal();
			checkPlayerHorizontalCollision();
		}else{
			moveVertical();
			checkPlayerVerticalCollision();
		}
		
		// The wall check follows the step's direction, so a carried player is pushed back out of a
		// tile it is moved into.
		if(movePlayer){
			g.player.boundingBox.x += this.actualSpeed;
			if(this.actualSpeed > 0)
				g.player.checkRightSideCollision();
			else
				g.player.checkLeftSideCollision();
			movePlayer = false;
		}
	}
}
