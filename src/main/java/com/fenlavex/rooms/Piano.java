/*
 * A landscape piano room that plays a note for each key touched or dragged onto. Gesture callbacks
 * scale touch points into an 800x480 space with the y axis flipped, hit-test them against eight
 * white and five black key rectangles, and add key indices to queues. update() drains those
 * queues, playing the selected sound set and starting a 0.2 second pressed frame that draw()
 * reads. After load(), update() only polls the AssetManager; when loading finishes, the gesture
 * detector becomes the input processor, and leave() and dispose() detach it again.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.input.GestureDetector.GestureAdapter;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.utils.Tools;

public class Piano extends AppHandler {

	/**
	 * For each white key, picks one of the first four tangent frames; index 4 of the frame arrays
	 * is used only for black keys.
	 */
	static final int[] order = {0, 3, 2, 0, 3, 3, 2, 1};
	/**
	 * Sound index per white key; together with blackTangentIndex it covers 0 to 12 exactly once,
	 * matching the 13 sounds in each set.
	 */
	static final int[] whiteTangentIndex = {0, 2, 4, 5, 7, 9, 11, 12};
	static final int[] blackTangentIndex = {1, 3, 6, 8, 10};
	TextureRegion[] tangentR = new TextureRegion[5], tangentDownR = new TextureRegion[5];
	TextureRegion backgroundR;
	Texture backgroundT;
	/**
	 * Set when a key sounds and cleared by pan() once the pointer is off that key, so a drag
	 * replays a key only on re-entering it.
	 */
	boolean[] whitePlayed = new boolean[8],
			  blackPlayed = new boolean[5];
	/**
	 * Seconds left on the pressed frame, counted down in update().
	 */
	float[] whiteT = new float[8],
			blackT = new float[5];
	Sound[] funnyS = new Sound[13],
			pianoS = new Sound[13];
	static final String[] settingName = {
		"Piano",
		"Music Box"
	};
	
	public Piano(Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = true;
		debug = m.shapeRenderer;
		
		detector = new GestureDetector(adapter);
		
		for (int i = 0; i < 8; i++) {
			whiteRect[i] = new Rectangle(i*100, 0, 100, 290);
		}
		for (int i = 0; i < 5; i++) {
			// Black keys follow white keys 0, 1, 3, 4 and 5, so from the third black key on the
			// slot shifts by one; i = 2 gives i1 = 3 and x = 374.
			int i1 = (i > 1 ? i + 1 : i);
			blackRect[i] = new Rectangle(74 + i1*100, 112, 54, 177);
		}
	}

	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;
		
		// Input and playback are skipped until every asset has arrived, and the detector is not
		// yet installed.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		for (int i = 0; i < 8; i++) {
			if (whiteT[i] > 0)
				whiteT[i] -= delta;
		}
		for (int i = 0; i < 5; i++) {
			if (blackT[i] > 0)
				blackT[i] -= delta;
		}
		
		// Input
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				leave();
			}
			// The else-if moves the setting at most one step per tap, within 0 to
			// settingName.length - 1.
			if (nextSoundCirc.contains(x, y) && soundSetting < settingName.length - 1) {
				soundSetting++;
			} else if (prevSoundCirc.contains(x, y) && soundSetting > 0) {
				soundSetting--;
			}
		}
		
		// Presses queued by the gesture callbacks are played here, once per frame, and then
		// discarded.
		for (int i : whiteQueue) {
			playWhite(i);
		}
		whiteQueue.clear();
		for (int i : blackQueue) {
			playBlack(i);
		}
		blackQueue.clear();
	}

	public void load() {
		g.m.setOrientation(false);
		g.app = this;
		Main.TARGET_MUSIC_VOL = 0;
		loadAssets();
	}
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("rooms/piano/items.atlas", TextureAtlas.class);
		manager.load("rooms/piano/piano.png", Texture.class);
		for (int i = 0; i < pianoS.length; i++) {
			manager.load("rooms/piano/sounds/piano/piano"+i+".mp3", Sound.class);
			manager.load("rooms/piano/sounds/funny/funny"+i+".mp3", Sound.class);
		}
	}
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true only when every queued asset is loaded, so the lookups
		// below cannot miss.
		if (manager.update()) {
			TextureAtlas items = manager.get("rooms/piano/items.atlas", TextureAtlas.class);
			backgroundR = new TextureRegion(manager.get("rooms/piano/piano.png", Texture.class), 0, 0, 800, 480);
			for (int i = 0; i < pianoS.length; i++) {
				pianoS[i] = manager.get("rooms/piano/sounds/piano/piano"+i+".mp3", Sound.class);
				funnyS[i] = manager.get("rooms/piano/sounds/funny/funny"+i+".mp3", Sound.class);
			}
			for (int i = 0; i < 5; i++) {
				tangentR[i] = items.findRegion("tangent"+i);
				tangentDownR[i] = items.findRegion("tangentDown"+i);
			}
			loadingAssets = false;
			Gdx.input.setInputProcessor(detector);
		}
	}
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		Main.TARGET_MUSIC_VOL = 0.20f;
		manager.clear();
	}

	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
		Gdx.input.setInputProcessor(null);
		Main.TARGET_MUSIC_VOL = 0.20f;
		// Clearing both queues stops presses made just before leaving from playing later.
		blackQueue.clear();
		whiteQueue.clear();
	}
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 800, 480);
		b.enableBlending();
		for (int i = 0; i < 8; i++) {
			TextureRegion[] frames = (whiteT[i] > 0 ? tangentDownR : tangentR);
			b.draw(frames[order[i]], i*100 + -0.5f, 0);
		}
		for (int i = 0; i < 5; i++) {
			TextureRegion frame = (blackT[i] > 0 ? tangentDownR[4] : tangentR[4]);
			// Same slot shift as in the constructor, so each drawn black key lines up with its
			// blackRect.
			int i1 = (i > 1 ? i + 1 : i);
			b.draw(frame, 74 + i1*100, 112);
		}
		
		a.font.setColor(27f/255, 100f/255, 86f/255, 1);
		a.font.getData().setScale(0.38f);
		a.font.draw(b, settingName[soundSetting], 0, 369, 800, Align.center, true);
		
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR)/2, exitCirc.y - a.h(a.button_exitR)/2);
		
		b.end();
	}
	
	/**
	 * Fills the white key areas in translucent red and the black key areas in yellow, using the
	 * same 800x480 projection as the game.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		for (int i = 0; i < whiteRect.length; i++) {
			debug.rect(whiteRect[i].x, whiteRect[i].y, whiteRect[i].width, whiteRect[i].height);
		}
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		for (int i = 0; i < blackRect.length; i++) {
			debug.rect(blackRect[i].x, blackRect[i].y, blackRect[i].width, blackRect[i].height);
		}
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void playWhite(int i) {
		whitePlayed[i] = true;
		whiteT[i] = 0.2f;
		// Setting 0 uses the piano set and setting 1 the funny set, labelled Music Box on screen.
		if (soundSetting == 0) pianoS[whiteTangentIndex[i]].play();
		else if (soundSetting == 1) funnyS[whiteTangentIndex[i]].play();
	}
	private void playBlack(int i) {
		blackPlayed[i] = true;
		blackT[i] = 0.2f;
		if (soundSetting == 0) pianoS[blackTangentIndex[i]].play();
		else if (soundSetting == 1) funnyS[blackTangentIndex[i]].play();
	}
	
	// Objects
	int[] blackNeighbors0 = { 0 },
		  blackNeighbors1 = { 0, 1 },
		  blackNeighbors2 = { 1 },
		  blackNeighbors3 = { 2 },
		  blackNeighbors4 = { 2, 3 },
		  blackNeighbors5 = { 3, 4 },
		  blackNeighbors6 = { 4 },
		  blackNeighbors7 = { };
	/**
	 * For each white key, lists the black keys whose rectangles overlap it. White key 1 spans x
	 * 100 to 200 and overlaps black 0 (74 to 128) and black 1 (174 to 228). White key 7 has no
	 * black key beside it.
	 */
	int[][] tangentsToCheck = {
			blackNeighbors0,
			blackNeighbors1,
			blackNeighbors2,
			blackNeighbors3,
			blackNeighbors4,
			blackNeighbors5,
			blackNeighbors6,
			blackNeighbors7
	};
	/**
	 * Hit areas in the same 800x480 space as the keys; next and prev sit left and right of the
	 * setting label drawn at y 369.
	 */
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS),
			nextSoundCirc = new Circle(531, 357, 40),
			prevSoundCirc = new Circle(267, 357, 40);
	Rectangle[] whiteRect = new Rectangle[8],
				blackRect = new Rectangle[5];
	Array<Integer> whiteQueue = new Array<Integer>(),
				   blackQueue = new Array<Integer>();
	
	// Control
	boolean isTouched,
			justTouched;
	float x, y;
	int soundSetting = 0;
	
	// Debug
	ShapeRenderer debug;
	
	float delta;
	AssetManager manager;
	
	GestureAdapter adapter = new GestureAdapter() {
		public boolean touchDown(float x, float y, int pointer, int button) {
			x *= Tools.Sx;
			// Screen y grows downward, so it is flipped before scaling, matching the bottom-left
			// origin of the key rectangles.
			y = (Gdx.graphics.getHeight() - y) * Tools.Sy;
			for (int i = 0; i < whiteRect.length; i++) {
				// A white key counts only when the point is not on a black key covering it, so a
				// touch there plays the black key alone.
				if (whiteRect[i].contains(x, y) && !onBlackTile(i, x, y) && !queueFull()) {
					whiteQueue.add(i);
				}
			}
			for (int i = 0; i < blackRect.length; i++) {
				if (blackRect[i].contains(x, y) && !queueFull()) {
					blackQueue.add(i);
				}
			}
			return false;
		}
		// Unlike touchDown, pan plays a key only on the first frame the pointer is over it;
		// leaving a key resets its played flag.
		public boolean pan(float x, float y, float ex, float ey) {
			x *= Tools.Sx;
			y = (Gdx.graphics.getHeight() - y) * Tools.Sy;
			for (int i = 0; i < whiteRect.length; i++) {
				if (whiteRect[i].contains(x, y) && !onBlackTile(i, x, y)) {
					if (!whitePlayed[i] && !queueFull())
						whiteQueue.add(i);
				} else {
					whitePlayed[i] = false;
				}
			}
			for (int i = 0; i < blackRect.length; i++) {
				if (blackRect[i].contains(x, y)) {
					if (!blackPlayed[i] && !queueFull())
						blackQueue.add(i);
				} else {
					blackPlayed[i] = false;
				}
			}
			return false;
		}
	};
	GestureDetector detector;
	boolean onBlackTile(int i, float x, float y) {
		for (int j = 0; j < tangentsToCheck[i].length; j++) {
			if (blackRect[tangentsToCheck[i][j]].contains(x, y)) {
				return true;
			}
		}
		return false;
	}
	boolean queueFull() {
		// Rejects new presses once three are waiting, so at most three notes start per frame.
		return whiteQueue.size + blackQueue.size > 2;
	}
}
