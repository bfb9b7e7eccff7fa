/*
 * A walking enemy drawn as a Spine skeleton in one of three variants. Each variant has its own
 * skeleton and animation data, a randomised walk and animation speed, and a scale that also sizes
 * its hit circle. update only moves the position, syncs the skeleton and bounds, and saves delta.
 * draw then advances the Walk animation by that saved delta, so update must run before draw in
 * each frame. Passing x -100 decrements the game's fatsoCounter.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class Fatso extends Object {
	
	// Variables
	protected static final float BOUND_RAD = 36;
	Circle bounds = new Circle();
	Random gen = new Random();
	Cartoon cartoon;
	SpriteBatch batch;
	SkeletonRenderer renderer;
	Skeleton skeleton;
	AnimationState anim;
	/**
	 * delta keeps the last update's time step so draw can advance the animation.
	 */
	float walkSpeed, animSpeed, scale, delta;
	int type;
	
	// Constructor
	public Fatso (Cartoon game, float x, float y, int fatsoType, SkeletonRenderer sr) {
		renderer = sr;
		cartoon = game;
		batch = game.b;
		type = fatsoType;
		active = true;
		
		pos.set(x,y);
		
		// Normal
		if (type == 0) {
			skeleton = new Skeleton(cartoon.fatsoData);
			anim = new AnimationState(cartoon.fatsoAnimData);
			// Only the normal variant is mirrored horizontally.
			skeleton.setScaleX(-1);
			// The random factor lies in [0.85, 1.15), so this walk speed is 0.68 to 0.92 times the
			// shared speed.
			walkSpeed = (0.85f + gen.nextFloat()*0.3f) * 0.8f;
			animSpeed = (0.85f + gen.nextFloat()*0.3f) * 2.2f;
			scale = 1;
		} else
		// Red
		if (type == 1) {
			skeleton = new Skeleton(cartoon.fatsoRedData);
			anim = new AnimationState(cartoon.fatsoRedAnimData);
			walkSpeed = (0.85f + gen.nextFloat()*0.3f) * 1.6f;
			animSpeed = (0.85f + gen.nextFloat()*0.3f) * 4.5f;
			scale = 0.6f;
		} else
		// Pink
		if (type == 2) {
			skeleton = new Skeleton(cartoon.fatsoPinkData);
			anim = new AnimationState(cartoon.fatsoPinkAnimData);
			walkSpeed = (0.85f + gen.nextFloat()*0.3f) * 1.3f;
			animSpeed = (0.85f + gen.nextFloat()*0.3f) * 2.9f;
			scale = 0.8f;
		}
		
		// Track 0 loops the animation named Walk, so that name must exist in all three animation
		// data sets.
		anim.setAnimation(0, "Walk", true);
	}
	
	// Update
	public void update (float delta) {
		this.delta = delta;
		pos.x += delta * cartoon.speed * walkSpeed;
		skeleton.setX(pos.x);
		skeleton.setY(pos.y);
		// The offsets and radius scale with the variant. For red, at scale 0.6, the centre is 4.8
		// right of pos and 42 above it, with radius 21.6.
		bounds.set(pos.x + 8 * scale, pos.y + 70 * scale, BOUND_RAD * scale);
		if (pos.x <= -100) {
			active = false;
			// Only this exit path decrements fatsoCounter. destroy leaves it unchanged.
			cartoon.fatsoCounter--;
		}
	}
	
	// Draw
	public void draw() {
		// The animation moves on here by the delta saved in update, times animSpeed.
		anim.update(delta * animSpeed);
		anim.apply(skeleton);
		
		skeleton.updateWorldTransform();
		renderer.draw(batch, skeleton);
	}

	@Override
	public boolean collided(Rectangle bounds1, Rectangle bounds2) {
		return (Intersector.overlaps(bounds, bounds1) || Intersector.overlaps(bounds, bounds2));
	}

	@Override
	public void destroy() {
		cartoon.hasCrashed();
	}
	
}
