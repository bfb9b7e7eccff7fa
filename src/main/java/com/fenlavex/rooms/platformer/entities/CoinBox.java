/*
 * A hittable box holding the number of coins set by the map's "coins" property. Each hit() while
 * the box rests spawns a BoxCoin, scores 100 and bounces the box. The last coin marks it depleted
 * and switches its sprite. save() and reset() restore the count at checkpoints.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.SavableDynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class CoinBox extends SavableDynamicObject
{
    TextureRegion texture;
	public Rectangle boundingBox = new Rectangle();
	float offsetY, velocity, delta, frameT, frameCD;
    int value, frame = 10, initialValue;
    boolean depleted;
	
	public CoinBox(Platformer platformer, MapObject object) {
		super(platformer);
		Rectangle rect = ((RectangleMapObject)object).getRectangle();
        boundingBox.set(rect.x, rect.y, 70, 70);
        
		value = Integer.parseInt(object.getProperties().get("coins", String.class));
        initialValue = value;
	}
    
    /**
     * Only depletion is saved, so a partly used box returns to its full starting count on reset,
     * while an emptied one stays at 0.
     */
    public void save(){if(depleted)initialValue = 0;}
    public void reset(){value = initialValue;depleted = value==0;}
	
	public void update(float delta) {
		this.delta = delta;
        animate();
		updateFrame();
	}
	
	void updateFrame()
	{
		// Frames run from 0 to 10 at 0.08 s each, then frame 10 holds for 2 s plus one step. The
		// starting frame 10 wraps to 0 on the first step.
		frameCD -= delta;
        if(frameCD < 0)
        {
        	frameT -= delta;
        	if(frameT < 0)
        	{
        		frameT = 0.08f;
        		frame++;
        		if(frame == 10)frameCD = 2f;
        		if(frame > 10)frame = 0;
        	}
        }
	}
	
	void animate()
	{
        offsetY += velocity * delta;
        // Gravity is 1500 per second squared, so a hit's 200 upward peaks near 13 units and lasts
        // about 0.27 s.
        velocity -= ((60 * delta) * 25);
        if(offsetY < 0)
        {
            offsetY = 0;
        }
	}

	public void hit() {
		// Checking offsetY <= 0 blocks hits while the box is still bouncing.
		if(value > 0 && offsetY <= 0)
		{
            value--;
            if(value <= 0)depleted = true;
            float cX = boundingBox.x + boundingBox.width/2f;
            float cY = boundingBox.y + boundingBox.height/2f;
			platformer.objects.add(new BoxCoin(platformer, cX, cY));
            platformer.addScore(cX, boundingBox.y + boundingBox.height + 40, 100);
            platformer.playSound(assets.coinBoxS, 1f);
            velocity = 200;
		}
	}
	
	public void draw() {
        if(depleted)
        {
            batch.draw(platformer.coinBoxDepletedR, boundingBox.x, boundingBox.y + offsetY);
        }else
        {
            batch.draw(assets.coinBoxR[frame], boundingBox.x, boundingBox.y + offsetY);
        }
	}
    
    public void drawDebug()
    {
    }
}
