/*
 * Runs a patrolling snail drawn with a Spine skeleton. The first hit stops it inside its shell and
 * plays "dead"; the second makes it non-solid and launches it upward. After that it falls until it
 * passes y = -200 and deactivates. Its animation speed follows how fast it moves.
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

public class Snail extends HorizontalEnemy {
	float WIDTH = 55, HEIGHT=50;

	Skeleton skel;
	AnimationState state;

	public Snail(Platformer g, MapObject object) {
		super(g, object);
		Rectangle rect = ((RectangleMapObject) object).getRectangle();

		skel = new Skeleton(a.snailData);
		// skin depends on the level type
		int skinNumber = 0;
		// Level types 4 and 5 share skin "4"; other types use "0".
		if(g.levelType == 1){
			skinNumber = 1;
		} else if(g.levelType == 3){
			skinNumber = 2;
		} else if(g.levelType == 2){
			skinNumber = 3;
		} else if(g.levelType == 4){
			skinNumber = 4;
		} else if(g.levelType == 5){
			skinNumber = 4;
		}
		skel.setSkin(Integer.toString(skinNumber));

		skel.findBone("root").setScaleX(0.9f);
		skel.findBone("root").setScaleY(0.9f);

		skel.setSlotsToSetupPose();
		AnimationStateData data = new AnimationStateData(a.snailData);
		state = new AnimationState(data);
		state.setAnimation(0, "walking", true);

		startPoint = rect.x;
		endPoint = rect.x + rect.width - WIDTH;

		boundingBox.set(rect.x, rect.y, WIDTH, HEIGHT);

		// The random part ranges from -5 to 5, and the total is clamped to 200.
		this.speed = Float.parseFloat(object.getProperties().get("speed", String.class))
				+ MathUtils.random(-5f, 5f) + g.level * 2;
		if(speed > 200){
			speed = 200;
		}

		skel.setX(boundingBox.x + boundingBox.width/2);
		skel.setY(boundingBox.y);

		solid = true;
	}

	@Override
	public void hit(){
		g.playSound(a.snailHitS, 0.8f);
		// The shell state decides whether a hit stops the snail or knocks it away; each branch
		// adds a different score.
		if(!shell){
			speed = 0;
			state.setAnimation(0, "dead", false);
			shell = true;
			g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 50);
		} else {
			solid = false;
			// An upward speed of 100 against 900 per second squared of gravity peaks about 5.6
			// units higher before the fall.
			velocityY = 100;
			g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 100);
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		moveHorizontal();
		if(Math.abs(actualSpeed) > 0){
			// When moving, animation time scales with the size of actualSpeed times 2; when
			// stopped it runs in real time so "dead" still plays.
			state.update(delta * Math.abs(actualSpeed) * 2);
		}else{
			state.update(delta);
		}
		// The fall runs only after the second hit and not while flying.
		if(!solid)
			if (!this.flying) {
				updateDeathAnimation();
			}
	}

	@Override
	public void updateDeathAnimation(){
		velocityY -= delta * 60 * 15;
		boundingBox.y += velocityY * delta;
		if(boundingBox.y < -200){
			active = false;
		}
	}

	@Override
	public void destroyed(float x, float y) {
		super.destroyed(x, y);
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 100);
		g.playSound(a.snail_deathS, 1f);
	}

	@Override
	public void draw() {

		skel.setX(boundingBox.x + boundingBox.width/2);
		skel.setY(boundingBox.y);
		skel.setScaleX(moveRight ? -1 : 1);
		if(rotation != 0){
			System.out.println(rotation);
		}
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
