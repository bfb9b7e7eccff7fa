/*
 * Plays a portrait Spine intro over a sky texture, with animation events triggering sound effects,
 * the intro music and a looping tractor track. The scene ends when the animation fires "done" or
 * when the player holds a touch for two seconds. Leaving marks the intro as completed in prefs and
 * hands control to the main room. Every asset is fetched with get from introManager, so it must
 * already be loaded there before load runs.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.SpineObject;

public class Introduction extends AppHandler implements SpineListener {
	/**
	 * Both the hold-to-skip path and the "done" event can reach leave, and this flag lets only the
	 * first one through.
	 */
	boolean calledLeave;
	public static final int SOUNDS_MADE = 23;
	float timeTouched;
	/**
	 * Reset to 0.5 while touching and counted down after release; the hint is drawn at alpha twice
	 * this value, so it fades from 1 to 0 over 0.5 s.
	 */
	float timeToShowLeaveProgress;
	final static float SecondsToSkip = 2f;
	Sound[] sfxS = new Sound[SOUNDS_MADE];
	final static boolean PORTRAIT = true;
	Music tractorS;
	TextureAtlas introA;
	SkeletonData introD;
	SpineObject intro;
	Bone skyBone;
	Texture skyT;

	float skyHeight;

	public Introduction(Game g) {
		super(g);
		// The transition is slowed for the intro, and dispose sets the speed back to 3.
		g.appTransition.setSpeed(0.5f);
	}

	@Override
	public void update(float dt) {
		delta = dt;
		x = m.x;
		y = m.y;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		intro.update(dt);

		if (isTouched) {
			// The hold time falls at the same rate on release, so a 1.5 s hold followed by a 0.5 s
			// release leaves 1.0 s toward the 2 s skip.
			timeTouched += dt;
			timeToShowLeaveProgress = 0.5f;
			if (timeTouched >= SecondsToSkip && !calledLeave) {
				leave();
			}
		} else {
			timeToShowLeaveProgress -= dt;
			if (timeTouched > 0) {
				timeTouched -= dt;
			}
		}

	}

	@Override
	public void load() {
		g.mainRoom.kitchen.addFood(0, 2);
		g.app = this;
		g.m.setOrientation(true);
		loadAssets();
	}

	/**
	 * AssetManager.get throws if a file is not loaded yet, so these files must be loaded before
	 * this runs.
	 */
	private void loadAssets() {
		a.loadMusic(Songs.INTRO);
		tractorS = a.introManager.get("rooms/intro/sfx/tractor.mp3", Music.class);
		tractorS.setVolume(0.8f);
		for (int i = 0; i < SOUNDS_MADE; i++) {
			sfxS[i] = a.introManager.get("rooms/intro/sfx/sfx" + i + ".mp3", Sound.class);
		}
		introA = a.introManager.get("rooms/intro/skeleton.atlas", TextureAtlas.class);
		skyT = a.introManager.get("rooms/intro/sky.png", Texture.class);
		skyT.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		introD = a.createSkeletonData(introA, "rooms/intro", 1);
		intro = new SpineObject(g, introD);
		intro.setListener(this);
		intro.setPosition(240, 400);
		intro.setAnimation("animation", false);
		skyBone = intro.getSkel().findBone("Main_Scene");
		skyHeight = skyT.getHeight();
	}

	@Override
	public void onEvent(String name) {
		if (name.equals("done") && !calledLeave) {
			leave();
		}
		// An event named sfxN plays sfxS[N] for N from 0 to 22; names outside that range play
		// nothing.
		for (int i = 0; i < sfxS.length; i++) {
			if (name.equals("sfx" + i)) {
				g.playSound(sfxS[i]);
			}
		}
		if (name.equals("sfx3")) {
			a.music.play();
		}
		if (name.equals("tractor")) {
			tractorS.play();
		}
	}

	@Override
	public void leave() {
		prefs.putBoolean("introductionCompleted", true);
		prefs.flush();
		calledLeave = true;
		g.setupPostIntroduction();
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void draw() {
		// The sky follows the Main_Scene bone, and the texture's top edge is drawn at 800 + skyY.
		float skyY = skyBone.getWorldY() + 1382.31f;
		b.begin();
		b.disableBlending();
		b.draw(skyT, 0, 800 - skyHeight + skyY, 480, skyHeight);
		b.enableBlending();
		intro.draw();

		if (timeToShowLeaveProgress >= 0) {
			a.font.setColor(1f, 1f, 1f, timeToShowLeaveProgress * 2);
			a.font.getData().setScale(0.5f);
			a.font.draw(b, "Hold to skip", 240 - 100, 500, 200, Align.center, false);
			b.setColor(1, 1, 1, timeToShowLeaveProgress * 2);
			b.draw(a.loading_bkR, 240 - a.w(a.loading_bkR) / 2, 440);
			// The bar width scales by timeTouched / 2 s, so it is full when the skip fires.
			b.draw(a.loading_barR, 135.8f, 443, a.w(a.loading_barR) * (timeTouched / SecondsToSkip), a.h(a.loading_barR));
			b.setColor(Color.WHITE);
		}
		b.end();
	}

	@Override
	public void dispose() {
		// Disposing the manager unloads every intro asset, and the skeleton reference is dropped
		// along with it.
		a.introManager.dispose();
		intro = null;
		g.appTransition.setSpeed(3);
		m.introduction = false;
		communicator.loadBanner();
	}

	@Override
	public void onComplete(String name) {

	}

}
