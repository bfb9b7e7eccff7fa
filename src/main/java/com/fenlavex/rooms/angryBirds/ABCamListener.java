/*
 * Callbacks from ABCamGestureController, which passes touch-down and tap positions in world
 * coordinates.
 */
package com.fenlavex.rooms.angryBirds;

public interface ABCamListener {
	void pan(int x, int y, float deltaX, float deltaY);
	
	void fling(float velocityX, float velocityY);
	
	void touchDown(float worldX, float worldY);
	
	void tapWorld(float worldX, float worldY);
}
