/*
 * Runs a landscape guitar room that loads an atlas and several sound arrays through the shared
 * asset manager, then each frame advances string vibration and handles taps on the exit and chord
 * buttons. A gesture detector is installed only after loading finishes. It records the string box
 * a touch-down or pan lands on in stringToPlay, and update plays that string and clears it. The
 * touch x position selects one of five chord columns. Strings listed in that column's special
 * array play a chord-specific sample instead of the open string sample, and stringPlayed blocks
 * repeats until the finger lifts.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.utils.Tools;

public class Guitar extends AppHandler {
	TextureRegion backgroundR;
	TextureRegion[] stringR = new TextureRegion[6], chordR = new TextureRegion[5];
	Sound[] stringS = new Sound[6], chordS = new Sound[5], amS = new Sound[3], dS = new Sound[3], emS = new Sound[2], gS = new Sound[3], cS = new Sound[3];
	/**
	 * Set when a string sounds during the current touch, and cleared for every string in update on
	 * any frame with no touch.
	 */
	boolean[] stringPlayed = new boolean[6];
	/**
	 * Amplitude starts at 4 and drops 1.8 per second, reaching 0 after about 2.2 s. The phase
	 * advances 860 * dt * amplitude degrees per frame.
	 */
	float[] stringVibration = new float[6], stringDeg = new float[6];
	float delta;
	float x, y;
	boolean isTouched, justTouched;
	/**
	 * Per-string countdowns: after a chord tap, string k starts vibrating after 0.1 + 0.05k s, so
	 * string 0 moves at 0.1 s and string 5 at 0.35 s.
	 */
	float[] chordT = new float[6];
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
	Circle[] chordCirc = new Circle[5];
	Rectangle[] stringRect = new Rectangle[6];
	/**
	 * -1 means nothing is pending; the gesture callbacks set it and update consumes it.
	 */
	int stringToPlay = -1;
	AssetManager manager;
	ShapeRenderer debug;
	/**
	 * A string's position in one of these arrays indexes the matching sound array, so each array's
	 * length must equal its sound array's length; for example, string 4 sits at position 1 of
	 * dSpecial and plays dS[1].
	 */
	final static int[] emSpecial = new int[] { 1, 2 }, amSpecial = new int[] { 2, 3, 4 }, dSpecial = new int[] { 3, 4, 5 }, gSpecial = new int[] { 0, 1, 5 },
			cSpecial = new int[] { 1, 2, 4 };

	public Guitar(Game g) {
		super(g);
		manager = g.appLoader.manager;
		landscape = true;

		debug = m.shapeRenderer;
		detector = new GestureDetector(adapter);
		for (int i = 0; i < chordCirc.length; i++) {
			// Button centres fall at x = 80, 220, 360, 500 and 640, all at y = 385, with radius
			// 26.
			chordCirc[i] = new Circle(80 + i * 140, 385, 26);
		}
		for (int i = 0; i < stringRect.length; i++) {
			// Boxes span x 0 to 714 and are 45 high, stepping 55 down from y = 295, so string 0
			// covers y 295–340, string 5 covers 20–65, and touches in the 10-unit gaps hit
			// nothing.
			stringRect[i] = new Rectangle(0, 295 - i * 55, 714, 45);
		}
	}

	@Override
	public void update(float dt) {
		delta = dt;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;

		// Input is ignored until assets are ready, because the sound arrays are still empty.
		if (loadingAssets) { // Loading assets
			updateAssets();
			return;
		}

		// Lifting the finger re-arms all strings for the next touch or drag.
		if (!isTouched) {
			for (int i = 0; i < 6; i++) {
				stringPlayed[i] = false;
			}
		}

		for (int i = 0; i < 6; i++) {
			if (chordT[i] > 0) {
				chordT[i] -= dt;
				// When the strum delay expires, the string is plucked at the same amplitude that
				// playSound uses.
				if (chordT[i] <= 0) {
					chordT[i] = 0;
					stringVibration[i] = 4;
				}
			}
			stringDeg[i] += 860 * dt * stringVibration[i];
			if (stringVibration[i] > 0) {
				stringVibration[i] -= 1.8f * dt;
				if (stringVibration[i] < 0) {
					stringVibration[i] = 0;
				}
			}
		}

		// backInputT is a 0.5 s debounce shared through the game object, so one press does not
		// trigger repeated leaves.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}

		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				leave();
			}
			for (int i = 0; i < chordCirc.length; i++) {
				if (chordCirc[i].contains(x, y)) {
					chordS[i].play();
					for (int k = 0; k < 6; k++) {
						// Only the visual strum is staggered; the chord sound itself plays at
						// once.
						chordT[k] = 0.1f + k * 0.05f;
					}
					break;
				}
			}
		}

		// Strings are played here rather than in the gesture callbacks, so playSound reads the x
		// set at the top of this frame.
		if (stringToPlay > -1) {
			playSound(stringToPlay);
			stringToPlay = -1;
		}
	}

	GestureAdapter adapter = new GestureAdapter() {
		@Override
		public boolean touchDown(float adjX, float adjY, int pointer, int button) {
			// Gesture y counts from the top, so it is flipped to a bottom-up origin and scaled to
			// the space that stringRect uses.
			float tx = adjX * Tools.Sx;
			float ty = (Gdx.graphics.getHeight() - adjY) * Tools.Sy;
			for (int i = 0; i < stringRect.length; i++) {
				if (stringRect[i].contains(tx, ty) && !stringPlayed[i]) {
					stringToPlay = i;
				}
			}
			return false;
		}

		@Override
		public boolean pan(float adjX, float adjY, float deltaX, float deltaY) {
			float tx = adjX * Tools.Sx;
			float ty = (Gdx.graphics.getHeight() - adjY) * Tools.Sy;
			for (int i = 0; i < stringRect.length; i++) {
				if (stringRect[i].contains(tx, ty) && !stringPlayed[i]) {
					stringToPlay = i;
				}
			}
			return false;
		}
	};
	GestureDetector detector;

	@Override
	public void load() {
		g.m.setOrientation(false);
		g.app = this;
		// Music is silenced while in the room and set back to 0.2 in leave and dispose.
		m.TARGET_MUSIC_VOL = 0f;
		loadAssets();
	}

	/**
	 * Only queues files; updateAssets polls the manager each frame until they are loaded.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("rooms/guitar/items.atlas", TextureAtlas.class);
		loadSound(stringS, "string");
		loadSound(chordS, "chord");
		loadSound(amS, "am");
		loadSound(dS, "d");
		loadSound(emS, "em");
		loadSound(gS, "g");
		loadSound(cS, "c");
	}

	private void updateAssets() {
		// manager.update returns true once everything queued is loaded, and only then are the
		// regions and sounds fetched.
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get("rooms/guitar/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			for (int i = 0; i < 6; i++) {
				stringR[i] = atlas.findRegion("string" + i);
			}
			for (int i = 0; i < 5; i++) {
				chordR[i] = atlas.findRegion("chord" + i);
			}
			getSound(stringS, "string");
			getSound(chordS, "chord");
			getSound(amS, "am");
			getSound(dS, "d");
			getSound(emS, "em");
			getSound(gS, "g");
			getSound(cS, "c");
			loadingAssets = false;
			// Touch input starts only now, so playSound never reaches an empty sound slot.
			Gdx.input.setInputProcessor(detector);
		}
	}

	/**
	 * File names are the prefix plus the index, for example chord0.mp3 to chord4.mp3, with the
	 * count taken from the array length.
	 */
	void loadSound(Sound[] s, String n) {
		for (int i = 0; i < s.length; i++) {
			manager.load("rooms/guitar/sounds/" + n + i + ".mp3", Sound.class);
		}
	}

	void getSound(Sound[] s, String n) {
		for (int i = 0; i < s.length; i++) {
			s[i] = manager.get("rooms/guitar/sounds/" + n + i + ".mp3", Sound.class);
		}
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		Main.TARGET_MUSIC_VOL = 0.2f;
		// clear unloads everything the shared manager holds, not just this room's files.
		manager.clear();
	}

	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
		// Input is detached at once, so strings cannot sound during the transition.
		Gdx.input.setInputProcessor(null);
		m.TARGET_MUSIC_VOL = 0.2f;
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 800, 480);
		b.enableBlending();
		for (int i = 0; i < 5; i++) {
			m.drawTexture(chordR[i], chordCirc[i].x, chordCirc[i].y, false, false, 1, 0);
		}
		for (int i = 0; i < 6; i++) {
			// Strings sit at x 400 and y 320 - 55i, offset by sin(phase) * amplitude, which is
			// halved for strings 3–5: a peak of 4 units for the top three strings and 2 for the
			// rest.
			m.drawTexture(stringR[i], 400, 320 - i * 55 + MathUtils.sinDeg(stringDeg[i]) * stringVibration[i] * (i > 2 ? 0.5f : 1), false, false, 1, 0);
		}
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		b.end();
	}

	/* DEBUG */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		// Uses the 800x480 projection so the red boxes at 60% alpha line up with the touch hit
		// areas.
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		for (int i = 0; i < stringRect.length; i++) {
			debug.rect(stringRect[i].x, stringRect[i].y, stringRect[i].width, stringRect[i].height);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void playSound(int i) {
		// Columns are 143 wide: x 0–142 gives em, 143–285 am, 286–428 d, 429–571 g and 572–714 c.
		// Any other step matches no case, so the string vibrates but makes no sound. For example,
		// at x 200 string 2 is at position 0 of amSpecial and plays amS[0].
		int step = MathUtils.floor(x / 143);
		stringPlayed[i] = true;
		stringVibration[i] = 4;
		switch (step) {
		case 0:
			int emPos = Tools.GetPositionInArray(emSpecial, i);
			if (emPos == -1) {
				stringS[i].play();
			} else {
				emS[emPos].play();
			}
			break;
		case 1:
			int amPos = Tools.GetPositionInArray(amSpecial, i);
			if (amPos == -1) {
				stringS[i].play();
			} else {
				amS[amPos].play();
			}
			break;
		case 2:
			int dPos = Tools.GetPositionInArray(dSpecial, i);
			if (dPos == -1) {
				stringS[i].play();
			} else {
				dS[dPos].play();
			}
			break;
		case 3:
			int gPos = Tools.GetPositionInArray(gSpecial, i);
			if (gPos == -1) {
				stringS[i].play();
			} else {
				gS[gPos].play();
			}
			break;
		case 4:
			int cPos = Tools.GetPositionInArray(cSpecial, i);
			if (cPos == -1) {
				stringS[i].play();
			} else {
				cS[cPos].play();
			}
			break;
		}
	}
}
