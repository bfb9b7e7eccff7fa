/*
 * Turns pan and fling gestures into a clamped scroll position that callers read through getPosX
 * and getPosY. Pans inside the rectangle set by setActiveArea move the position at once. Flings
 * inside it start a velocity that update damps each frame. Both paths clamp to the bounds from
 * setLimits, and setInvertDirection flips either axis. Taps go to the MyGestureListener at the
 * coordinates stored by the last update, so a listener has to be set first.
 */
package com.fenlavex.rooms.angryBirds;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.fenlavex.interfaces.MyGestureListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.Tools;

public class ABGestureController implements GestureDetector.GestureListener {
	Game game;
	MyGestureListener myListener;
	/**
	 * Each is 1 or -1 and is multiplied into pan and fling movement.
	 */
	private int invertX = 1,invertY = 1;
	private float delta, x,y;
	private float posX,posY,minX,maxX, minY,maxY, velX,velY;
	boolean flinging = false;
	
	private Rectangle interactiveArea;
	
	public ABGestureController(Game g) {
		game = g;
		interactiveArea = new Rectangle();
	}
	
	public void setListener(MyGestureListener listener) {
		myListener = listener;
	}
	
	public void setLimits(float minX, float maxX, float minY, float maxY) {
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}
	
	//SET THE INTERACTIVE AREA TO RECEIVE GESTURES
	public void setActiveArea(float x, float y, float width, float height) {
		interactiveArea.set(x, y, width, height);
	}
	
	public void update() {
		x = game.x;
		y = game.y;
		delta = game.delta;
		
		if(flinging) {
			//damp
			float f = 0.7f;
			// Damping is per frame: a velocity of 100 falls to 70, 49, 34.3 and so on, and drops
			// below the 0.01 cutoff after about 26 frames.
			velX *= f;
			velY *= f;
			
			posX += velX * delta;
			posY += velY * delta;
			
			if(Math.abs(velX) < 0.01f) velX = 0;
			if(Math.abs(velY) < 0.01f) velY = 0;
			
			limit();
		}
	}
	
	public void setInvertDirection(boolean x, boolean y) {
		this.invertX = x ? -1 : 1;
		this.invertY = y ? -1 : 1;
	}
	
	private void limit() {
		posX = MathUtils.clamp(posX, minX, maxX);
		posY = MathUtils.clamp(posY, minY, maxY);
	}
	
	public float getPosX() {
		return this.posX;
	}
	
	public float getPosY() {
		return this.posY;
	}
	
	boolean insideActiveArea() {
		return insideActiveArea(x, y);
	}
	
	boolean insideActiveArea(float x, float y) {
		return interactiveArea.contains(x,y);
	}
	
	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		flinging = false;
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		flinging = false;
		// Sends the game coordinates stored by update, not this gesture's own arguments.
		myListener.tap((int)this.x, (int)this.y);
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		// Checks the coordinates stored by the last update, not the fling's arguments.
		if(insideActiveArea()) {
			flinging = true;
			velX = -velocityX * invertX;
			velY = velocityY * invertY;
		}
		return false;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// Converts the screen y into an 800-unit-high space with y pointing up, to match the
		// active area; x is only scaled by Tools.Sx in the check below.
		y = 800 - y * Tools.Sy; //inverted gdx y coordinates
		if(insideActiveArea(x * Tools.Sx, y)) {
			flinging = false;
			posX += -deltaX * Tools.Sx * invertX;
			posY +=  deltaY * Tools.Sy * invertY;
			
			limit();
		}
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
		return false;
	}

	@Override
	public void pinchStop() {}
}
