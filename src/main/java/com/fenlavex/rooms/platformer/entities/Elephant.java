/*
 * Runs a horizontal patrol enemy drawn with a Spine skeleton. The constructor reads patrol bounds
 * and speed from the map rectangle, picks a skin by level type and adds an animation listener: a
 * "flip" event reverses direction and a "dead" event starts the fade-out. Each update may raise
 * speed to a charge when the player is ahead on level type 5, advances the animation, moves, and
 * fades the body until it deactivates. hit stops movement and plays "dead"; draw copies position,
 * facing and pupil color onto the skeleton.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Elephant extends HorizontalEnemy {
	/**
	 * acc scales movement from 0 to 1 and is reset to 0 at each turn; chargeSpeed is twice the
	 * clamped starting speed.
	 */
	float acc, WIDTH=45, HEIGHT=50, chargeSpeed, baseSpeed;
	Rectangle lineOfSightBox;
	/**
	 * alpha moves down toward targetAlpha; once it drops below zero the elephant is deactivated.
	 */
	float targetAlpha, alpha;
	Skeleton skel;
	AnimationState state;
	Bone rootBone;
	Color pupilColor;

	public Elephant(final Platformer g, MapObject object) {
		super(g, object);
		Rectangle rect = ((RectangleMapObject) object).getRectangle();

		startPoint = rect.x;
		// Keeps the whole box inside the rectangle: x 100 and width 300 give endPoint 355.
		endPoint = rect.x + rect.width - WIDTH;

		boundingBox.set(rect.x, rect.y, WIDTH, HEIGHT);

		// Needs a parseable "speed" property. For example "150" at level 30 gives about 150 + 3 +
		// 60 = 213, which is clamped to 200.
		this.speed = Float.parseFloat(object.getProperties().get("speed", String.class))
				+ MathUtils.random(5f) + g.level * 2;
		if(speed > 200){
			speed = 200;
		}
		chargeSpeed = speed * 2;
		baseSpeed = speed;

		lineOfSightBox = new Rectangle(rect.x, rect.y, rect.width, HEIGHT);
		targetAlpha = 1;
		alpha = 1;

		skel = new Skeleton(a.elephantData);
		// skin depends on the level type
		int skinNo = 0;
		if(g.levelType == 1){
			skinNo = 3;
		} else if(g.levelType == 2){
			skinNo = 2;
		} else if(g.levelType == 3){
			skinNo = 1;
		} else if(g.levelType == 4){
			skinNo = 5;
		} else if(g.levelType == 5){
			skinNo = 4;
		}
		// Skin names are numeric strings; any level type not listed uses "0".
		skel.setSkin(Integer.toString(skinNo));
		skel.setSlotsToSetupPose();
		skel.setX(boundingBox.x + boundingBox.width/2);
		skel.setY(boundingBox.y);

		skel.findBone("root").setScaleX(0.9f);
		skel.findBone("root").setScaleY(0.9f);

		AnimationStateData data = new AnimationStateData(a.elephantData);
		data.setMix("walking", "dead", 0.1f);
		data.setMix("jump", "dead", 0.1f);
		data.setMix("walking", "jump", 0.1f);
		state = new AnimationState(data);

		state.setAnimation(0, "walking", true);
		// Direction is reversed only by the "flip" event inside the jump animation, not at the
		// moment the boundary is reached.
		state.addListener(new AnimationState.AnimationStateAdapter() {

			@Override
			public void event(AnimationState.TrackEntry entry, Event event) {
				String eventName = event.getData().getName();
				if(eventName.equals("dead")){
					targetAlpha = 0;
				} else if(eventName.equals("flip")){
					moveRight = !moveRight;
				}
			}

		});
		rootBone = skel.findBone("root");
		// A copy of the original pupil color, so draw can restore it after showing red during a
		// charge.
		pupilColor = new Color(skel.findSlot("Pupil_Left").getColor());

		solid = true;
	}

	@Override
	public void hit(){
		solid = false;
		speed = 0;
		g.playSound(a.elephantHitS, 1f);
		// Clearing the tracks drops any queued "walking" so that "dead" is not followed by it.
		state.clearTracks();
		state.setAnimation(0, "dead", false);
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 100);
	}

	/**
	 * Returns false while track 0 is empty.
	 */
	boolean anim(String animationName){
		if(state.getCurrent(0) == null){
			return false;
		}
		return state.getCurrent(0).getAnimation().getName().equals(animationName);
	}

	@Override
	public void moveHorizontal(){
		if(anim("jump")  || !solid) return;
		// acc grows by 2 per second, so at 60 fps it takes about 30 updates to reach full speed.
		if(acc < 1)
			if((acc += delta * 2) > 1)
				acc = 1;

		actualSpeed = speed * delta * (moveRight ? 1 : -1) * acc;
		if(moveRight){
			boundingBox.x += actualSpeed;
			// Clamps to the bound, then plays "jump" once with "walking" queued after it;
			// moveHorizontal is skipped while "jump" plays.
			if(boundingBox.x >= endPoint && !anim("jump")){
				boundingBox.x = endPoint;
				acc = 0;
				state.setAnimation(0, "jump", false);
				state.addAnimation(0, "walking", true, 0);
			}
		} else {
			boundingBox.x += actualSpeed;
			if(boundingBox.x <= startPoint && !anim("jump")){
				boundingBox.x = startPoint;
				acc = 0;
				state.setAnimation(0, "jump", false);
				state.addAnimation(0, "walking", true, 0);
			}
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// charges when the player is in line of sight
		if(g.levelType == 5){
			Vector2 playerPos = new Vector2();
			g.player.boundingBox.getCenter(playerPos);
			// Reset every update, so the charge lasts only while the condition below holds.
			speed = baseSpeed;
			// The player's center must be within the elephant's height and between its front edge
			// and the end of the patrol in the facing direction.
			if(playerPos.y > boundingBox.y && playerPos.y < boundingBox.y + boundingBox.height){
				if(moveRight){
					if(playerPos.x > boundingBox.x + boundingBox.width){
						if(playerPos.x < endPoint){
							speed = chargeSpeed;
						}
					}
				} else {
					if(playerPos.x > startPoint){
						if(playerPos.x < boundingBox.x){
							speed = chargeSpeed;
						}
					}
				}
			}
		}
		if(anim("walking")){
			// Ties walk-cycle time to distance moved. actualSpeed comes from the previous update
			// and already includes delta: speed 100 at delta 1/60 advances about 0.019 s.
			state.update(Math.abs(actualSpeed) * delta * 0.7f);
		}else{
			state.update(delta);
		}
		if (this.flying) {
			return;
		}

		moveHorizontal();

		// Fades at one unit per second, so a full fade takes about one second.
		if(alpha > targetAlpha){
			alpha -= delta;
			if(alpha < 0){
				alpha = 0;
				active = false;
			}
		}
	}

	@Override
	public void destroyed(float x, float y){
		super.destroyed(x, y);
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 100);
		g.playSound(a.elephant_deathS, 1f);
	}

	@Override
	public void draw() {
		skel.getColor().a = alpha;
		skel.setScaleX(moveRight ? -1 : 1);
		if(rotation != 0 && rootBone != null){
			rootBone.setRotation(rotation);
		}

		skel.setY(boundingBox.y);
		skel.setX(boundingBox.x + boundingBox.width/2);
		skel.findSlot("Pupil_Left").getColor().set(speed == chargeSpeed ? Color.RED : pupilColor);
		skel.findSlot("Pupil_Right").getColor().set(speed == chargeSpeed ? Color.RED : pupilColor);
		// The pose has to be applied and world transforms updated before rendering, or the
		// skeleton draws a stale pose.
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}

	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
