/*
 * Runs a television advert character that shows up in either the closet or the main room. It
 * becomes tappable between its animation's "start" and "end" events and flies off after a reward.
 * load picks a standing or flying variant at random, creates the Spine object and sounds, and
 * starts the tvAdT countdown. Each frame, one of the two update methods advances the animation and
 * returns true once per tap inside the screen bounds, leaving the caller to handle the reward.
 * onCompletedRewarded then pays out, bursts coins for 1.5 s and plays an exit animation.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;

public class TvAd extends BaseClass {
	
	public SpineObject spine;
	
	TextureAtlas tvAdAtlas;
	
	Bone tvAdScreenBone;
	Bone tvBone;
	boolean tvAdInteractive;
	float tvAdT;

	Sound tvAdRewardSound;
	Sound tvZapSound;
	float spawnCoinsT;
	
	Rectangle tvAdBounds = new Rectangle(0, 0, 100, 80);
	
	float origX, origY;
	boolean fromLeft;
	boolean flying;
	boolean flyUp;
	float posY, velY;
	
	public TvAd(Game g) {
		super(g);
	}
	
	/**
	 * Copies frame time and touch state from m. For the flying variant it also keeps the tap
	 * bounds centred on the screen bone and pins the Tv bone to its recorded origin plus the climb
	 * offset.
	 */
	void updateCommon() {
		delta = m.delta;
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;
		if (flying) {
			if (spine.active()) {
				tvAdBounds.setPosition(tvAdScreenBone.getWorldX() - tvAdBounds.width/2, tvAdScreenBone.getWorldY() - tvAdBounds.height/2);
				tvBone.setX(origX);
				tvBone.setY(origY + posY);
				if (flyUp) {
					// The climb accelerates at 600 units per second squared. At 60 fps, velY grows
					// by 10 each frame and posY grows by velY/60.
					velY += delta * 60 * 10f;
					posY += velY * delta;
				}
			}
		}
	}
	
	public boolean updateCloset() {
		if (spine == null || g.closet.isColorPickerActive()) return false;
		
		updateCommon();
		
		if (spawnCoinsT > 0) {
			spawnCoinsT -= delta;
			// MathUtils.random(1) yields 0 or 1, so coins appear near the screen on about every
			// other frame while spawnCoinsT stays positive.
			g.closet.coinManager.addCoins(MathUtils.random(1), tvAdScreenBone.getWorldX() + MathUtils.random(-20, 30), tvAdScreenBone.getWorldY() + MathUtils.random(-15, 35), 
					MathUtils.random(0.5f, 1f));
		}
		
		// Counts down even while the animation is inactive. reset keeps it at no less than 10.
		tvAdT -= delta;
		
		if (!spine.active()) return false;
		
		spine.update(delta);
		if (tvAdInteractive && justTouched) {
			if (tvAdBounds.contains(x, y)) { 
				g.playSound(a.hardPressS);
				// Cleared so that a single press reports true only once.
				tvAdInteractive = false;
				return true;
			}
		}
		
		return false;
	}

	public boolean updateMainRoom() {
		if (spine == null || g.mainRoom.kitchen.basketOpen || g.mainRoom.chest.openChestActive()) return false;
		
		updateCommon();
		
		if (spawnCoinsT > 0) {
			spawnCoinsT -= delta;
			g.coinManager.addCoins(MathUtils.random(1), tvAdScreenBone.getWorldX() + MathUtils.random(-20, 30), tvAdScreenBone.getWorldY() + MathUtils.random(-15, 35), 
					MathUtils.random(0.5f, 1f));
		}
		
		tvAdT -= delta;
		
		if (!spine.active()) return false;
		
		spine.update(delta);
		if (tvAdInteractive && justTouched) {
			if (tvAdBounds.contains(x, y)) { 
				g.playSound(a.hardPressS);
				tvAdInteractive = false;
				return true;
			}
		}
		
		return false;
	}
	
	public void reset() {
		spawnCoinsT = 0;
		spine.reset();
		posY = velY = 0;
		flyUp = false;
		tvAdInteractive = false;
		
		tvAdT = Math.max(10, tvAdT);
	}
	
	public void load() {
		tvAdRewardSound = Gdx.audio.newSound(Gdx.files.internal("extra/tvAd/reward.mp3"));
		tvZapSound = Gdx.audio.newSound(Gdx.files.internal("extra/tvAd/zap.mp3"));
		
		// A 50/50 choice. The flying variant starts below the screen at y -150 and the standing
		// one at y 76.
		flying = MathUtils.randomBoolean();
		tvAdAtlas = new TextureAtlas(flying ? "extra/tvAdFlying/skeleton.atlas" : "extra/tvAd/skeleton.atlas");
		SkeletonData tvAdSkelData = a.createSkeletonData(tvAdAtlas, flying ? "extra/tvAdFlying" : "extra/tvAd", 1f);
		spine = new SpineObject(g, tvAdSkelData);
		
		spine.setPosition(240, flying ? -150 : 76);
		
		tvAdScreenBone = spine.getSkel().findBone("Screen");
		tvBone = spine.getSkel().findBone("Tv");

		
		spine.setListener(new SpineListener.Adapter() {
			@Override
			public void onEvent(String event) {
				if (event.equals("start")) {
					tvAdBounds.setPosition(tvAdScreenBone.getWorldX() - tvAdBounds.width/2, tvAdScreenBone.getWorldY() - tvAdBounds.height/2);
					tvAdInteractive = true;
					g.playSound(tvZapSound, 0.5f);
				}else if (event.equals("end")) {
					tvAdInteractive = false;
					g.playSound(tvZapSound, 0.5f);
				}else if (event.equals("exit")) {
					flyUp = true;
				}
			}
		});
		
		// The first countdown lies between 150 and 300.
		tvAdT = MathUtils.random(150f, 300f);
	}
	
	public void dispose() {
		spawnCoinsT = 0;
		tvAdAtlas.dispose();
		tvAdRewardSound.stop();
		tvAdRewardSound.dispose();
		tvZapSound.dispose();
	}

	public void draw() {
		spine.draw();
	}

	public void onCompletedRewarded() {
		g.onlyAddCoins(1000);
		g.playSound(tvAdRewardSound);
		g.playSound(a.coinS);
		spawnCoinsT = 1.5f;
		if (spine != null) {
			origX = tvBone.getX();
			origY = tvBone.getY();
			
			Main.out("flyingOrigPos x: " + origX + " y: " + origY);
			if (fromLeft)
				spine.setAnimation("left_exit", false);
			else {
				spine.setAnimation("right_exit", false);
			}
		}
	}

}
