/*
 * Runs a small patrolling enemy drawn with a Spine skeleton. Its speed is the map value plus a
 * random amount and a level bonus, clamped to 220. hit does nothing, so it is removed only through
 * destroyed, which scores 50 and plays a sound. Each update advances the walk animation in step
 * with speed, then, unless flying, calls updateVelocity before moveHorizontal.
 */
package com.fenlavex.rooms.platformer.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.fenlavex.rooms.platformer.blueprints.HorizontalEnemy;
import com.fenlavex.rooms.platformer.screens.Platformer;

public class Tenta extends HorizontalEnemy {
	String type;
	float WIDTH = 30, HEIGHT=30;

	private Skeleton skel;
	private AnimationState state;

	public Tenta(final Platformer g, MapObject object) {
		super(g, object);
		Rectangle rect = ((RectangleMapObject) object).getRectangle();

		startPoint = rect.x;
		endPoint = rect.x + rect.width - WIDTH;

		boundingBox.set(rect.x, rect.y, WIDTH, HEIGHT);

		// For example "150" at level 40 gives about 150 + 3 + 80 = 233, clamped to 220.
		this.speed = Float.parseFloat(object.getProperties().get("speed", String.class))
				+ MathUtils.random(5f) + g.level * 2;
		if(speed > 220){
			speed = 220;
		}

		skel = new Skeleton(a.tentaData);
		// skin depends on the level type
		int skinNo = 0;
		if(g.levelType == 1){
			skinNo = 1;
		} else if(g.levelType == 2){
			skinNo = 2;
		} else if(g.levelType == 3){
			skinNo = 3;
		} else if(g.levelType == 4){
			skinNo = 4;
		} else if(g.levelType == 5){
			skinNo = 5;
		}
		skel.setSkin(Integer.toString(skinNo));
		skel.setSlotsToSetupPose();
		skel.setX(boundingBox.x + boundingBox.width/2);
		// The skeleton sits half a box below the bounding box; draw lowers it by a further 2
		// units.
		skel.setY(boundingBox.y - boundingBox.height/2);

		AnimationStateData data = new AnimationStateData(a.tentaData);
		state = new AnimationState(data);
		state.setAnimation(0, "walk", true);

		solid = true;
	}

	@Override
	public void hit(){
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// Animation time is scaled by speed / 100, so speed 100 plays the walk at real time; this
		// runs even while flying.
		state.update(delta * Math.abs(speed) * 0.01f);
		if (this.flying) {
			return;
		}

		updateVelocity();
		moveHorizontal();
	}

	@Override
	public void destroyed(float x, float y){
		super.destroyed(x, y);
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
		g.playSound(a.deathS, 1f);
	}

	@Override
	public void updateDeathAnimation(){
		// Gravity of 900 per second squared pulls the body down until it passes y = -200 and
		// deactivates.
		velocityY -= delta * 60 * 15;
		boundingBox.y += velocityY * delta;
		if(boundingBox.y < -200){
			active = false;
		}
	}

	@Override
	public void draw() {
		skel.setY(boundingBox.y - boundingBox.height/2 - 2);
		skel.setX(boundingBox.x + boundingBox.width/2);
		// Only positive rotation values are applied to the root bone.
		if(rotation > 0)
			skel.findBone("root").setRotation(rotation);
		state.apply(skel);
		skel.updateWorldTransform();
		g.renderer.draw(b, skel);
	}

	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
