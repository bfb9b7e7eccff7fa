/*
 * Turns pan and fling gestures into a scroll position clamped to set limits, with optional
 * per-axis inversion. Pans move the position directly; a fling stores a velocity that update then
 * decays frame by frame. update must run every frame, since it also caches the game's x and y used
 * by the fling area check and by tap. setListener must be called before any tap arrives.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.interfaces.MyGestureListener;
import com.fenlavex.moy7.Game;

public class GestureController implements GestureDetector.GestureListener {
	
	private float maxX, maxY, minX, minY;
	
	private float x, y; 
	private float posX, posY;
	private float velX, velY;
	private int invertX = 1, invertY = 1;
	
	/**
	 * Pans and flings are accepted only when their point lies inside this rectangle, which has
	 * zero size until setActiveArea is called.
	 */
	private Rectangle interactiveArea;
	
	Game game;
	private float delta;
	boolean flinging = false;
	
	MyGestureListener myListener;
	
	public GestureController (Game game) {
		this.game = game;
		interactiveArea = new Rectangle();
	}

	public void setListener(MyGestureListener l) {
		myListener = l;
	}
	
	public void setLimits(float minX, float maxX, float minY, float maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}
	
	public void setActiveArea(float x, float y, float width, float height) {
		interactiveArea.set(x, y, width, height);
	}
	
	public void update () {
		x = game.x;
		y = game.y;
		
		this.delta = game.delta;
		
		if (flinging) {
			
			// Velocity shrinks by 30% per call, so the glide depends on frame rate: after 10
			// frames about 2.8% remains.
			velX *= 0.7f;
			velY *= 0.7f;
			
			posX += velX * delta;
			posY += velY * delta;
			
			if (Math.abs(velX) < 0.01f) velX = 0;
			if (Math.abs(velY) < 0.01f) velY = 0;
			
			limit();
			
		}

	}
	
	public void setInvertDirection(boolean horiz, boolean vert) {
		invertX = horiz ? -1 : 1;
		invertY = vert ? -1 : 1;
	}
	
	private void limit () {
		// With limits 0 to 500, a posX of 520 becomes 500; all limits start at 0, pinning the
		// position there until setLimits runs.
		posX = MathUtils.clamp(posX, minX, maxX);
		posY = MathUtils.clamp(posY, minY, maxY);
	}
	
	public float getPosX () {
		return posX;
	}
	
	public float getPosY () {
		return posY;
	}
	
	@Override
	public boolean fling (float velocityX, float velocityY, int button) {
		if (insideActiveArea()) {
			flinging = true;
			
			velX = velocityX * invertX;
			velY = velocityY * invertY;
		}
		// Returning false reports the gesture as not handled.
		return false;
	}
	
	@Override
	public boolean panStop (float x, float y, int pointer, int button) {
		return false;
	}
	
	@Override
	public boolean pan (float x, float y, float deltaX, float deltaY) {
		// Screen y grows downwards; flip it into world coordinates
		if (insideActiveArea(x * Tools.Sx, 800 - (y * Tools.Sy))) {
			
			flinging = false;
			
			// deltaX is negated so dragging right lowers posX, and both axes are scaled by the
			// Tools factors before inversion.
			posX += -deltaX * Tools.Sx * invertX;
			posY += deltaY * Tools.Sy * invertY;
			
			limit();
			
		}
		return false;
	}
	
	@Override
	public boolean tap (float x, float y, int count, int button) {
		flinging = false;
		
	    myListener.tap((int)this.x, (int)this.y);
	    
		return false;
	}
	
	@Override
	public boolean touchDown (float x, float y, int pointer, int button) {
		flinging = false;
		return false;
	}
	
	boolean insideActiveArea() {
		return insideActiveArea(x, y);
	}
	
	boolean insideActiveArea(float x, float y) {
		return interactiveArea.contains(x, y);
	}

	@Override
	public boolean longPress (float x, float y) {
		return false;
	}

	@Override
	public boolean zoom (float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch (Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer,
						  Vector2 secondPointer) {
		return false;
	}

	@Override
	public void pinchStop () {
	}


}
