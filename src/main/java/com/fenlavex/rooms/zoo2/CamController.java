/*
 * Pans, zooms and flings an orthographic camera from touch gestures, and needs update() once per
 * frame to advance flings and the multi-touch window. touchDown snapshots the zoom that zoom()
 * scales, so a pinch always works from the zoom at the start of the gesture. Pointers that go down
 * within 0.15 s of the first are counted as one touch event, and a fling is ignored when that
 * event had more than one finger, so lifting from a pinch does not throw the camera. All three
 * camera gestures do nothing while the room's shop is active, room.alpha[4] is above zero, or the
 * habitat helper is active with room.y below 100.
 */
package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.utils.Tools;

public class CamController implements GestureDetector.GestureListener {
	Zoo2 room;
	OrthographicCamera camera;

	Array<Integer> pointersTouchedScreen = new Array<Integer>();
	float touchTimer;
	int numPointersLastTouchEvent;
	
	boolean flinging = false;
	float velX, velY;
	
	
	public CamController(OrthographicCamera camera, Zoo2 r) {
		this.camera = camera;
		room = r;
	}
	
	@Override
	public boolean zoom(float initialDistance, float distance) {
		if (room.shop.active || room.alpha[4] > 0 || (room.habitatHelper.active && room.y < 100)) {
			return false;
		}
		// Fingers spreading from 200 to 400 pixels give a ratio of 0.5, so a starting zoom of 1
		// becomes 0.5 (zoomed in); the result is clamped to 0.4–1.8.
		float ratio = (initialDistance / distance);
		camera.zoom = currentZoom * ratio;
		if (camera.zoom > 1.8) camera.zoom = 1.8f;
		else if (camera.zoom < .4) camera.zoom = .4f;
		
		return true;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
			Vector2 pointer1, Vector2 pointer2) {
		
		return false;
	}
	
	/**
	 * The first pointer starts the 0.15 s counting window; a pointer already in the list is not
	 * added twice.
	 */
	void addTouchDownEvent(int pointer) {
		if (pointersTouchedScreen.isEmpty()) {
			touchTimer = 0.15f;
		}
		if (!pointersTouchedScreen.contains(pointer, true)) {
			pointersTouchedScreen.add(pointer);
		}
	}
	
	/**
	 * When the window runs out, the pointer count is stored for fling() and the list is cleared,
	 * so the next touch starts a new window.
	 */
	void updateTouchEventSize() {
		if (touchTimer > 0) {
			touchTimer -= room.delta;
			if (touchTimer <= 0) {
				numPointersLastTouchEvent = pointersTouchedScreen.size;
				pointersTouchedScreen.clear();
			}
		}
	}
	
	public void update() {
		updateTouchEventSize();
		if (flinging) {
			// The decay is per frame, not per second: 1000 becomes 800, then 640, so a fling lasts
			// longer at higher frame rates.
			float flingCam = .8f;
			velX *= flingCam;
			velY *= flingCam;
			// X is negated so the view follows the finger; y is not, because screen y grows
			// downward while world y grows upward.
			camera.position.add(-velX * Gdx.graphics.getDeltaTime(), velY  * Gdx.graphics.getDeltaTime(), 0);
			
			if (Math.abs(velX) < .01f) velX = 0;
			if (Math.abs(velY) < .01f) velY = 0;
		}
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		if (numPointersLastTouchEvent > 1) {
			return false;
		}
		if (room.shop.active || room.alpha[4] > 0 || (room.habitatHelper.active && room.y < 100)) {
			return false;
		}
		flinging = true;
		velX = velocityX * Tools.Sx;
		velY = velocityY * Tools.Sy;
		
		return false;
	}
	
	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if (room.shop.active || room.alpha[4] > 0 || (room.habitatHelper.active && room.y < 100)) {
			return false;
		}
		
		// The deltas are multiplied by zoom so a drag covers the same screen distance at any zoom:
		// at zoom 2, a 10-pixel drag moves 20 units before Tools scaling.
		camera.position.add(-deltaX * Tools.Sx * camera.zoom, deltaY * Tools.Sy * camera.zoom, 0);
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		room.tappedOnScreen();
		return false;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		addTouchDownEvent(pointer);
		flinging = false;
		// This is the baseline that zoom() multiplies, so each pinch starts from the zoom at
		// touch-down rather than compounding.
		currentZoom = camera.zoom;
		return false;
	}
	
	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}
	
	@Override
	public void pinchStop() {
		
	}
	
	/**
	 * Starts at 1 and is overwritten on every touchDown.
	 */
	float currentZoom = 1;

}
