/*
 * Shows the level-up scene. load raises the level by one and decides whether the pet grows, then
 * plays a matching pet animation and an overlay Spine animation, and leaves once the overlay
 * animation's duration has elapsed. While growing is set, update raises the pet size for two
 * seconds and then snaps it to the target size.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.utils.SpineObject;

public class LevelUp extends AppHandler {
	static final String Folder = "rooms/levelUp/";
	TextureAtlas atlas, animationA;
	Texture backgroundT;
	TextureRegion backgroundR;
	float duration, timer, delta, growthTimer, petSize, targetSize;
	boolean growing, shouldGrow;
	final static boolean PORTRAIT = true;
	SpineObject animation;
	SkeletonData animationD;

	public LevelUp(Game g) {
		super(g);
		landscape = !PORTRAIT;
	}

	@Override
	public void update(float dt) {
		delta = dt;
		animation.update(dt);

		// Room time is set by the overlay animation, whose duration is measured in load.
		if ((timer += dt) >= duration) {
			leave();
		}

		if (growing) {
			growthTimer += dt;
			// The pet gains 0.05 per second, 0.1 in total over 2 s, and then takes the exact
			// targetSize.
			petSize += dt / 2f * 0.1f;
			if (growthTimer >= 2) {
				growing = false;
				petSize = targetSize;
			}
		}
		g.pet.setSize(petSize);
	}

	private void dingAndCheckIfShouldGrow() {
		g.stats.level++;
		int lvl = g.stats.level;

		shouldGrow = false;
		growing = false;
		growthTimer = 0;
		// Because && binds tighter than ||, the pet grows at levels 2, 5, 8, 11 and 14.
		if (lvl == 2 || (lvl + 1) % 3 == 0 && lvl < 15) {
			shouldGrow = true;
		}
		// Size starts from the pet's current level size, whether or not it grows.
		petSize = g.pet.lvlSize;
		if (!shouldGrow) {
			return;
		}

		targetSize = 0.5f;
		// ceil((lvl - 1) / 3) maps levels 2, 5, 8, 11 and 14 to 1 through 5, giving targets of
		// 0.6, 0.7, 0.8, 0.9 and 1.0; the clamp absorbs float error at 1.
		int sizeLevel = MathUtils.ceil((lvl - 1) / 3f);
		sizeLevel = Math.min(sizeLevel, 5); // Between 1 and 5
		targetSize += sizeLevel * 0.1f;
		targetSize = MathUtils.clamp(targetSize, 0.5f, 1);
	}

	@Override
	public void load() {
		Main.TARGET_MUSIC_VOL = 0f;
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		backgroundT = new Texture(Folder + "background.png");
		backgroundR = new TextureRegion(backgroundT);
		// Must run before the animation names are chosen, because it sets shouldGrow.
		dingAndCheckIfShouldGrow();
		String lvlup = shouldGrow ? "lvlup_grow" : "lvlup";
		String grow = shouldGrow ? "grow" : "picnic";
		g.pet.spine.setAnimation(lvlup, false);
		animationA = new TextureAtlas(Folder + "animation/skeleton.atlas");
		animationD = a.createSkeletonData(animationA, Folder + "animation", 1);
		animation = new SpineObject(g, animationD);
		animation.setAnimation(grow, false);
		animation.setPosition(240, 220);
		animation.setListener(new SpineListener.Adapter() {
			@Override
			public void onEvent(String name) {
				if (name.equals("pop")) {
					g.playSound(a.level_up_popS);
				}
			}
		});
		duration = animation.getAnimationDuration(grow);
		g.playSound(a.level_upS, 0.8f);
		timer = 0;
	}

	@Override
	public void leave() {
		// The progression map takes over while the level is at most half the length of cpCoords;
		// after that the game returns to the main room.
		if (g.stats.level <= g.progressionMap.cpCoords.length / 2) {
			g.progressionMap.justLeveledUp = true;
			g.appToLoad = g.progressionMap;
			g.appTransition.start(Game.APP_TO_APP);
		} else {
			g.appTransition.start(Game.APP_TO_MAIN);
		}
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		g.pet.draw(240, 220, delta);
		animation.draw();
		b.end();
	}

	@Override
	public void dispose() {
		// Both objects were created with new in load, so this room disposes them itself.
		backgroundT.dispose();
		animationA.dispose();
		animation = null;
		Main.TARGET_MUSIC_VOL = 0.2f;
	}

	public void startGrowing() {
		// Growth only starts when this is called; the timer and size were reset in
		// dingAndCheckIfShouldGrow.
		g.playSound(a.level_up_growS);
		growing = true;
	}
}
