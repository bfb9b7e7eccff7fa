/*
 * An invisible hazard that kills the player on contact. The constructor turns a sub-rectangle,
 * given relative to a map object, into a world-space axis-aligned box, applying flips and the
 * object's rotation. update() tests that box against the player on every frame.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.rooms.platformer.blueprints.DynamicObject;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Bramble extends DynamicObject
{
	private Rectangle boundingBox;

	public Bramble(Platformer platformer, Rectangle rect, Rectangle part, float rotation, boolean flipX, boolean flipY)
	{
		super(platformer);
		
        // Mirrors part inside rect and writes the result back into the caller's part. With rect
        // width 70, a part at x 10 and width 20 flips to x 40.
        part.setX(flipX ? rect.getWidth() - (part.getX() + part.getWidth()) : part.getX());
        part.setY(flipY ? rect.getHeight() - (part.getY() + part.getHeight()) : part.getY());
        float[] vertices = new float[]  
        {
        part.getX(), part.getY(),
        part.getX()+part.getWidth(), part.getY(),
        part.getX()+part.getWidth(), part.getY()+part.getHeight(),
        part.getX(), part.getY()+part.getHeight()
        };
        Polygon p = new Polygon(vertices);
        // The rotation pivots on the object's centre in local coordinates; the world offset is
        // added only after the bounds are taken.
        p.setOrigin(rect.width/2f, rect.height/2f);
        p.rotate(rotation);
        
        boundingBox = getBoundingRectangle(p.getTransformedVertices());
        boundingBox.x += rect.x;
        boundingBox.y += rect.y;
	}
	
	public void update(float delta)
	{
		if(boundingBox.overlaps(platformer.player.boundingBox)) platformer.player.died(false);
	}
    
    public void draw(){}
	
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	
	/**
	 * Takes the min and max over the x,y pairs. It needs at least one pair and an even length. A
	 * rotated rectangle gives a box that encloses it.
	 */
	public Rectangle getBoundingRectangle(float[] vertices)
	{
		float minX = vertices[0];
		float minY = vertices[1];

		float maxX = vertices[0];
		float maxY = vertices[1];

		int numFloats = vertices.length;
		for (int i = 2; i < numFloats; i += 2)
		{
			if (minX > vertices[i])
			{
				minX = vertices[i];
			}
			if (minY > vertices[i + 1])
			{
				minY = vertices[i + 1];
			}
			if (maxX < vertices[i])
			{
				maxX = vertices[i];
			}
			if (maxY < vertices[i + 1])
			{
				maxY = vertices[i + 1];
			}
		}

		Rectangle rect = new Rectangle();
		rect.x = minX;
		rect.y = minY;
        rect.width = (maxX - minX);
        rect.height = (maxY - minY);

		return rect;
	}
}
