/*
 * Draws a texture region as a pie that fills around its centre as progress goes from 0 to 1.
 * buildVertices turns progress into an angle from north, then walks the unit-square edge points
 * two at a time; on each step buildQuad emits one quad fanned from the centre, until it reaches
 * the angle's ray. vert maps each point onto the screen rectangle and into the region's texture
 * coordinates, and setProgress can scatter sparkles along the current angle.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.moy7.Game;

public class RadialProgress {
	/** Points around the edge of a unit square, starting and ending at the top center. */
	public static final Vector2[] POINTS = new Vector2[] {
        new Vector2(0.5f, 1f), 
        new Vector2(1f, 1f), 
        new Vector2(1f, 0.5f), 
        new Vector2(1f, 0f), 
        new Vector2(0.5f, 0f),
        new Vector2(0f, 0f),
        new Vector2(0f, 0.5f),
        new Vector2(0f, 1f),
        new Vector2(0.5f, 1f),	// must always end at the top center point for the drawing to work
    };
  	
	static final Color ParticleColor = new Color(203f/255f, 132f/255f, 228f/255f, 1);
	
	Game g;
	private TextureRegion textureRegion;
	private float x, y, width, height, u, v, u2, v2, ud, vd, progress;
	private float[] vertices;
	private boolean clockwise;
	private float startAngle, offsetX, offsetY;
	private float degrees;
	private Vector2 percentPt, centerPt;
	private int idx = 0;
	
	FlyingObjectManager flyingParticles;

	public RadialProgress(Game g, TextureRegion region, float x, float y, float width, float height, boolean clockwise) {
		this.g = g;
		this.textureRegion = region;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		u = region.getU();
		v = region.getV();
		u2 = region.getU2();
		v2 = region.getV2();
		ud = u2 - u;
		vd = v2 - v;
		progress = 0;
		// Room for four quads of four vertices, each vertex holding x, y, packed colour, u and v.
		vertices = new float[16 * 5];
		this.clockwise = clockwise;
		startAngle = 90;	// north
		
		flyingParticles = new FlyingObjectManager(g);
	}

	public RadialProgress(Game g, TextureRegion region, float x, float y, boolean clockwise) {
		this(g, region, x, y, region.getRegionWidth(), region.getRegionHeight(), clockwise);
	}

	public void setProgress(float newProgress, boolean sparkle) {
		// Vertices are rebuilt and sparkles spawned only when the value actually changes.
		if (progress == newProgress)
			return;
		progress = newProgress;
		buildVertices();
		if (sparkle) {
			spawnParticles();
		}
	}
	
	private void spawnParticles() {
		// Between 0 and 5 sparkles inclusive; with 0 the loop never runs, so the division never
		// sees a zero count. They sit on the current ray around the fixed centre (425, 655),
		// starting at radius 27.3 and spread over 19 units; with 2 sparkles the radii are 27.3 and
		// 36.8.
		int particlesAmount = MathUtils.random(5);
		float totalLength = 19f;	// put these numbers into the constructor if you want the rotating radial progress to be used elsewhere
		for (int i = 0 ; i < particlesAmount ; i++) {
			float particleLength = 27.3f + totalLength/particlesAmount*i;
			float particleX = particleLength * MathUtils.cosDeg(degrees);
			float particleY = particleLength * MathUtils.sinDeg(degrees);
			flyingParticles.add(g.assets.statsParticleR, particleX+425, particleY+655, MathUtils.random(0.05f, 0.2f), MathUtils.random(0.5f, 1f), false, 0.5f, Color.WHITE);
		}
	}
	
	public void setOffset(float offsetX, float offsetY) {
    	if (this.offsetX == offsetX && this.offsetY == offsetY) {
    		return;
    	}
    	this.offsetX = offsetX;
    	this.offsetY = offsetY;
    	buildVertices();    		
    }	
	
	private void buildVertices() {
		boolean completed = false;
		idx = 0;
		if (clockwise) {
			degrees = (startAngle - progress * 360f % 360f);
        } else {
        	degrees = (progress * 360f % 360f + startAngle);
        }
		// percentPt is one unit from the centre, beyond every edge of the square, so the segment
		// to it crosses the edge at the fill angle. For example, clockwise progress 0.0625 gives
		// 90 - 22.5 = 67.5 degrees and percentPt near (0.88, 1.42).
		percentPt = new Vector2(MathUtils.cosDeg(degrees) + 0.5f, MathUtils.sinDeg(degrees) + 0.5f);	//find the point on the circumference
         
         if (clockwise) {
        	// Clockwise goes from the top centre towards the right; counter-clockwise walks the
        	// same points from the end, towards the top left.
        	for (int i = 0; !completed && i < POINTS.length; i+=2)
              completed = buildQuad(POINTS[i+0], POINTS[i+1], POINTS[i+2], percentPt); 
         } else {
        	 for (int i=8; !completed && i > 0; i-=2)
                completed = buildQuad(POINTS[i], POINTS[i-1], POINTS[i-2], percentPt);
         }
	}
	
	private boolean buildQuad(Vector2 cp0, Vector2 cp1, Vector2 cp2, Vector2 percentPt) {
	     Vector2 endCap = new Vector2();
	     centerPt = new Vector2(0.5f, 0.5f);
	     float color = Color.WHITE.toFloatBits();
	     vert(centerPt, color);
	     vert(cp0, color);

	     
	     // If the ray crosses the first edge, the quad collapses to a triangle that ends at the
	     // crossing. In the example it meets the top edge near (0.71, 1), giving 20 floats. At
	     // full progress the ray points back at the start, so this test is skipped and the whole
	     // square fills.
	     if (progress < 1f && Intersector.intersectSegments(centerPt, percentPt, cp0, cp1, endCap)) {
	         vert(endCap, color);
	         vert(endCap, color);
	         return true;
	     }
	     else if (Intersector.intersectSegments(centerPt, percentPt, cp1, cp2, endCap)) {
	         vert(cp1, color);
	         vert(endCap, color);
	         return true;
	      } else {
	    	  vert(cp1, color);
	    	  vert(cp2, color);
	    	  return false;
	      }
	 }
	
	private void vert(Vector2 vec2, float color) {
		// Point (0.5, 0.5) maps to the middle of the drawn rectangle and to the middle of the
		// region's u/v range.
		vert(x + offsetX + vec2.x * width, y + offsetY + vec2.y * height, color, u + (ud * vec2.x), v + (vd * vec2.y));
	 }

	private void vert(float x, float y, float color, float u, float v) {
		vertices[this.idx++] = x;
		vertices[this.idx++] = y;
		vertices[this.idx++] = color;
		vertices[this.idx++] = u;
		vertices[this.idx++] = v;
	 }
	
	public void draw(SpriteBatch spriteBatch) {
		// idx counts the floats written by the last build, a multiple of 20, so only those quads
		// are drawn.
		spriteBatch.draw(textureRegion.getTexture(), vertices, 0, idx);
	}
	
	public void drawParticles() {
		flyingParticles.update(g.delta);
		flyingParticles.draw();
	}
	
	public float getProgress() {
		return progress;
	}
}
