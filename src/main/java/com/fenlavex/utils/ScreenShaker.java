/*
 * Shakes an orthographic camera. rumbleScreen starts a shake, and update, called each frame, moves
 * the camera to random whole-unit spots around a saved origin, with the strength fading linearly
 * to zero; it then puts the camera back on that origin.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

public class ScreenShaker 
{
	private OrthographicCamera cam;
	private float screenOrigX, screenOrigY, rumbleT, totalRumbleT, rumblePower;
	private boolean resetScreen;
	private Random gen = new Random();
	
	public ScreenShaker(OrthographicCamera cam, boolean portrait) {
		this.cam = cam;
		this.screenOrigX = (portrait) ? 240 : 400;
		this.screenOrigY = (portrait) ? 400 : 240;
	}
	
	public ScreenShaker(OrthographicCamera cam) {
		this(cam, true);
	}
	
	public void update(float delta)
	{
		if (rumbleT > 0) {
			// For example, power 10 over 0.5 s with 0.25 s left gives 5, so each axis moves up to
			// 5 units either way.
			float rumblePower_lessAsRumbleEnds = rumblePower*(rumbleT/totalRumbleT);
			float shakenX = screenOrigX + (gen.nextFloat() - 0.5f) * 2f * rumblePower_lessAsRumbleEnds;
			float shakenY = screenOrigY + (gen.nextFloat() - 0.5f) * 2f * rumblePower_lessAsRumbleEnds;
			
			cam.position.x = (int)shakenX;
			cam.position.y = (int)shakenY;
			cam.update();
			
			rumbleT -= delta;
			if (rumbleT <= 0) {
				resetScreen = true;
			}
		}
		
		else if (resetScreen) {
			reset();
		}
	}
	
	public void rumbleScreen(float time, float power)
	{
		// A request shorter than the time left is ignored; otherwise it replaces the power and
		// restarts the timer.
		if(time < rumbleT) {
			return;
		}
		// The origin is taken only from a resting camera, because mid-shake the position is
		// already offset.
		if (rumbleT <= 0) {
			screenOrigX = cam.position.x;
			screenOrigY = cam.position.y;
		}
		rumblePower = power;
		totalRumbleT = time;
		rumbleT = time;
	}
	
	public void reset ()
	{
		rumbleT = 0;
		resetScreen = false;
		cam.position.x = screenOrigX;
		cam.position.y = screenOrigY;
		cam.update();
	}
}
