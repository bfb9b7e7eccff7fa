package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class PineapplePen extends AppHandler {

	/**
	 * Preferences key for the best score; the constructor reads it once, and gameOver writes it
	 * only when a round's score beats it.
	 */
	static final String RecordKey = "PineApplePen_record";

	static final int WIDTH = 480;
	static final int HEIGHT = 800;
	static final int MUSIC = 7;
	static final String folder = "pineapple";

	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	CoinManager coinManager;
	/**
	 * Its listener calls reset once the fade ends, so the next game starts only after the
	 * game-over fade has finished.
	 */
	Transition transition;	// Used to fade in/out of the game over screen

	TextureRegion backgroundR, instructionsR, armorR, helmetR, heartR;
	TextureRegion[] fruitR, wingR, penR, smileR;
	TextureRegion[] armorTypesR;
	/**
	 * Arrays of four, indexed by the falling-piece type: 0 wings, 1 helmet, 2 armor, 3 pen.
	 */
	float fallArmorRotSpd[] = new float[4], fallArmorRot[] = new float[4], fallArmorScale[] = new float[4];
	int[] fallArmorType = new int[4];
	float x, y;
	boolean isTouched, justTouched;
	boolean gameOver;
	int score, record, lives, penType, fruitType;
	int fruit1Type;
	float prevFruitX, fruitDeg, fruitSpeed, frameT, fruitAlpha;
	float flapT, smileF;
	int wingIndex, smileI;
	boolean readyToFire, penFired;
	boolean fruitFalling; 	// falling when hit
	float fallRotation, fallRotationSpeed;
	float fallScale;	// changes to make the fruit seem away from the screen
	Vector2 fallPosition, fallSpeed;
	int fallingFruitType, fallingPenType;	// The avatars saved at the time the fruit was hit
	float fallPenDeg, fallPenDst;	// used to place the pen when falling
	Vector2[] fallArmorPos = {new Vector2(), new Vector2(), new Vector2(), new Vector2()}, fallArmorSpeed = {new Vector2(), new Vector2(), new Vector2(), new Vector2()};
	boolean[] armorFalling = new boolean[4];
	Sound lostWingsS;
	Sound armorS;
	Sound[] dieS = new Sound[3];
	/**
	 * Radius 46 around the swinging fruit; a hit is found by testing only the pen's point
	 * (penBounds.x, penBounds.y) against this circle, never the pen's radius.
	 */
	Circle fruitBounds = new Circle(0,0,46);
	Circle penBounds = new Circle();
	Circle playCirc = new Circle(312,245,60);	// To start the game
	Circle closeCirc = new Circle(168,245,60);	// To close the game, without starting
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);		// To go back to game room

	/**
	 * Vertical offsets from the fruit centre, indexed like createFallingArmor types 0 to 2; the
	 * pen (type 3) has no entry and is placed from penBounds instead.
	 */
	int[] armorOffset = {-8,33,-29};	// wings,helmet,armor  offsets

	float redOverlayT;	// Duration of red overlay when losing a life
	float delta;
	int wingFlaps;
	boolean wings, armor, helmet;

	boolean instructions;
	float instrAlpha;

	public PineapplePen(Game game) {
		super(game);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = m.shapeRenderer;
		manager = game.appLoader.manager;

		fruitR = new TextureRegion[3];
		wingR = new TextureRegion[4];
		penR = new TextureRegion[5];
		smileR = new TextureRegion[3];
		fallPosition = new Vector2();
		fallSpeed = new Vector2();
		armorTypesR = new TextureRegion[4];	// Wings, helmet, armor and pen
		coinManager = new CoinManager(game);
		transition = new Transition(game);
		transition.setSpeed(.7F);
		transition.setBlackoutDuration(.6F);
		transition.setListener(listener);
		record = prefs.getInteger(RecordKey);
	}

	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};

	/**
	 * Advances the wing frame every 0.12 s and wraps it through the four wingR frames (0 to 3);
	 * flapT carries the time left until the next frame.
	 */
	private void flapWings() {
		flapT -= delta;
		if (flapT < 0) {
			flapT = .12f;
			wingIndex++;
			if (wingIndex > 3) wingIndex = 0;
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;

		// Input is copied before the loading check, so x, y and the touch flags stay current even
		// while assets load.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		coinManager.update(delta);

		// Play freezes while the instructions are shown or after game over, but the transition and
		// exit handling below still run.
		if (!instructions && !gameOver) {

			updateSmile();
			updateFruitPosition();

			// Update overlay transs
			redOverlayT -= delta;
			// The new fruit fades in at 1.3 per second, about 0.77 s from 0; the clamp makes
			// fruitAlpha exactly 1, which firing requires.
			if (fruitAlpha < 1) {
				fruitAlpha += delta * 1.3F;
				if (fruitAlpha > 1) fruitAlpha = 1;
			}

			flapWings();

			// Pen stuff
			if (justTouched && readyToFire && fruitAlpha == 1 && !exitCirc.contains(x, y)) {
				g.playSound(a.swoshS);
				readyToFire = false;
				penFired = true;
			}

			if (penFired) {

				// The pen rises 1200 px/s from y = 100; a fruit between y 280 and 500 is reached
				// in roughly 0.15 to 0.33 s.
				penBounds.y += 1200 * delta;

				// Score and gets coins
				if (fruitBounds.contains(penBounds.x, penBounds.y)) {
					penFired = false;

					if (wings) {
						wings = false;
						score++;
						g.addCoins(8);
						g.playSound(a.coinS, .5f);
						g.playSound(lostWingsS);
						coinManager.addCoins(8, penBounds.x, penBounds.y);
						createFallingArmor(0);
						createFallingArmor(3);
						newPen(false);
					} else if (helmet) {
						helmet = false;
						score++;
						g.addCoins(8);
						g.playSound(a.coinS, .5f);
						g.playSound(armorS, .8f);
						coinManager.addCoins(8, penBounds.x, penBounds.y);
						createFallingArmor(1);
						createFallingArmor(3);	// pen
						newPen(false);
					}
					else if (armor) {
						armor = false;
						score++;
						g.addCoins(8);
						g.playSound(a.coinS, .5f);
						g.playSound(armorS);
						coinManager.addCoins(8, penBounds.x, penBounds.y);
						createFallingArmor(2);
						createFallingArmor(3);	// pen
						newPen(false);
					} else {
						score++;
						g.addCoins(5);
						g.playSound(a.coinS, .4f);
						g.playSound(dieS[MathUtils.random(2)]);
						coinManager.addCoins(5, penBounds.x, penBounds.y);
						createFallingFruit();
						newPen(true);
					}
				}

				// Missed
				if (penBounds.y > HEIGHT + 101) {
					lostLife();
				}

			}

			// Falling armor
			for (int i = 0; i < 4; i++) {
				if (armorFalling[i]) {
					// Gravity takes 35 from the vertical speed each frame, not scaled by delta;
					// starting at 585 to 715 upward, the piece arcs up and then drops until it is
					// below -200.
					fallArmorSpeed[i].y -= 35;
					fallArmorRot[i] += fallArmorRotSpd[i] * 2;
					fallArmorPos[i].add(fallArmorSpeed[i].x * delta, fallArmorSpeed[i].y * delta);
					if (fallArmorPos[i].y < -200) {
						armorFalling[i] = false;
					}
				}
			}

			// Falling fruit
			if (fruitFalling) {
				fallSpeed.y -= 35;
				float rot = fallRotationSpeed * 2;
				fallRotation += rot;
				fallPenDeg += rot;
				// The falling fruit shrinks at 2 per second until it is just under 0.7, so it
				// seems to move away from the screen.
				if (fallScale > .7f) {
					fallScale -= 2 * delta;
				}
				fallPosition.add(fallSpeed.x * delta, fallSpeed.y * delta);
				if (fallPosition.y < -100) {		// Below the bottom
					fruitFalling = false;
				}
			}

		}

		transition.update(delta);
		// Exit also works during game over, but not while the instructions are up.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}

		updateInstructions();
	}

	private void lostLife() {
		// The overlay is drawn with alpha redOverlayT * 2, so it starts fully red and fades out
		// over 0.5 s.
		redOverlayT = .5f;
		lives--;
		if (lives <= 0) {
			// On the third miss the round ends; otherwise the same fruit stays and only the pen
			// style changes.
			gameOver();
		} else {
			newRound();
		}
	}

	private void createFallingArmor(int type) {
		armorFalling[type] = true;
		fallArmorRot[type] = 0;
		fallArmorScale[type] = 1;
		// The pen piece starts at the same height the pen is drawn at; the others start at the
		// fruit's height plus their armorOffset.
		fallArmorPos[type].set(fruitBounds.x, type == 3 ? (penBounds.y - a.h(penR[penType])/2) : fruitBounds.y + armorOffset[type]);
		// Horizontal direction follows the fruit's current motion (x compared with prevFruitX).
		// For example, a fruit moving left gives x speed between -260 and -140.
		fallArmorSpeed[type].set(MathUtils.random(.7f, 1.3F) * 200 * (fruitBounds.x - prevFruitX < 0 ? -1 : 1), MathUtils.random(.9f,1.1f) * 650);
		// The piece spins against its horizontal direction.
		fallArmorRotSpd[type] = MathUtils.random(.7F, 1.4F) * (fallArmorSpeed[type].x > 0 ? -1 : 1);
		// Copies the current wing frame and pen style so the falling piece keeps the look it had
		// when hit.
		armorTypesR[0] = wingR[wingIndex];
		armorTypesR[3] = penR[penType];
	}

	private void updateSmile() {
		// Counted in frames, not seconds: it toggles between smile frames 0 and 1 every 11 frames.
		// Frame 2 is kept for the falling fruit.
		smileF -= 1;
		if (smileF < 0) {
			smileF = 10;
			smileI = smileI == 0 ? 1 : 0;
		}
	}

	private void createFallingFruit() {
		fallRotation = 0;
		fallScale = 1;
		fruitFalling = true;
		fallingFruitType = fruitType;
		fallingPenType = penType;
		fallPosition.set(fruitBounds.x, fruitBounds.y);
		// The pen's distance and angle from the fruit are saved so draw can keep it stuck at the
		// same offset while the fruit spins and shrinks.
		fallPenDst = Tools.dst(penBounds.x, penBounds.y, fruitBounds.x, fruitBounds.y);
		fallPenDeg = Tools.getAngle(fruitBounds.x, fruitBounds.y, penBounds.x, penBounds.y);
		fallSpeed.set(MathUtils.random(.7f, 1.3F) * 200 * (fruitBounds.x - prevFruitX < 0 ? -1 : 1), MathUtils.random(.9f,1.1f) * 650);
		fallRotationSpeed = MathUtils.random(.7F, 1.4F) * (fallSpeed.x > 0 ? -1 : 1);
	}

	/**
	 * Always re-arms the pen at y 100. With newFruit false, the fruit keeps its type, height,
	 * speed, swing and remaining layers.
	 */
	public void newPen(boolean newFruit) {
		penFired = false;
		readyToFire = true;
		penBounds.y = 100;	// x stays the same

		if (!newFruit) return;	// keep old fruit

		fruitType = MathUtils.random(2);
		for (int i = 0; i < 4; i++) {	// Reset falling armor
			armorFalling[i] = false;
		}
		// Starting at 90 or 270 degrees puts the fruit at one end of its swing, x 425 or 55.
		fruitDeg = MathUtils.randomBoolean(.5F) ? 90 : 270;
		// Difficulty rises by score band: faster swing, higher fruit, and from 10 points on a 3%
		// chance per layer. Below 10 the layer flags are left as they are.
		if (score < 10) {
			fruitSpeed = MathUtils.random(.6F, .8F);
			fruitBounds.y = MathUtils.random(280, 380);
		}
		else if (score < 20) {
			fruitSpeed = MathUtils.random(.7F, .9F);
			fruitBounds.y = MathUtils.random(310, 410);
			armor = MathUtils.randomBoolean(.03F);
		}
		else if (score < 30){
			fruitSpeed = MathUtils.random(.8F, 1.05F);
			fruitBounds.y = MathUtils.random(320, 450);
			helmet = MathUtils.randomBoolean(.03f);
			armor = MathUtils.randomBoolean(.03F);
		}
		else {
			fruitSpeed = MathUtils.random(1F, 1.3F);
			fruitBounds.y = MathUtils.random(370, 500);
			wings = MathUtils.randomBoolean(.03F);
			helmet = MathUtils.randomBoolean(.03f);
			armor = MathUtils.randomBoolean(.03F);
		}

		updateFruitPosition();
		fruitAlpha = 0;
	}

	private void updateFruitPosition() {
		prevFruitX = fruitBounds.x;
		// The angle advances fruitSpeed * 190 degrees per second; at 0.6 that is 114 deg/s, about
		// 3.2 s per full back-and-forth. prevFruitX is saved first so the direction of motion can
		// be found.
		fruitDeg += delta * fruitSpeed * 190;
		float arc = 185f;
		float center = 240;
		// The swing is centred on 240, the pen's fixed x, so the fruit passes over the pen
		// wherever the sine is 0.
		fruitBounds.x = center + MathUtils.sinDeg(fruitDeg) * arc;
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);

		b.begin();

		// The background is opaque, so it is drawn without blending.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// Falling fruit (behind the current one)
		if (fruitFalling) {
			// The pen's top-centre is the origin. It is placed at the saved offset from the fruit,
			// scaled by fallScale, and rotates with the fruit.
			b.draw(penR[fallingPenType],
					fallPosition.x + MathUtils.cosDeg(fallPenDeg) * fallPenDst * fallScale - a.w(penR[fallingPenType])/2,
					fallPosition.y + MathUtils.sinDeg(fallPenDeg) * fallPenDst * fallScale - a.h(penR[fallingPenType]),
					a.w(penR[fallingPenType])/2,a.h(penR[fallingPenType]),
					a.w(penR[fallingPenType]), a.h(penR[fallingPenType]),
					fallScale, fallScale, fallRotation);
			m.drawTexture(fruitR[fallingFruitType], fallPosition.x, fallPosition.y, fallScale, fallRotation);
			m.drawTexture(smileR[2], fallPosition.x, fallPosition.y, fallScale, fallRotation);
		}

		// Fruit appear system
		b.setColor(1,1,1, fruitAlpha);
		// Pen
		m.drawTexture(penR[penType], penBounds.x, penBounds.y - a.h(penR[penType])/2);
		// Fruit
		m.drawTexture(fruitR[fruitType], fruitBounds.x, fruitBounds.y);
		// face
		m.drawTexture(smileR[smileI], fruitBounds.x, fruitBounds.y);
		// Armor & wings
		if (armor) m.drawTexture(armorR, fruitBounds.x, fruitBounds.y + armorOffset[2]);
		if (helmet) m.drawTexture(helmetR, fruitBounds.x, fruitBounds.y + armorOffset[1]);
		if (wings) m.drawTexture(wingR[wingIndex], fruitBounds.x, fruitBounds.y + armorOffset[0]);

		b.setColor(1,1,1,1);
		// Falling armor
		for (int i = 0; i < 4; i++) {
			if (armorFalling[i]) m.drawTexture(armorTypesR[i], fallArmorPos[i].x, fallArmorPos[i].y, fallArmorScale[i], fallArmorRot[i]);
		}

		// Lives
		for (int i = 0; i < 3; i++) {
			// Once lives <= i, the black tint stays for the rest of the loop, so every heart from
			// index lives onward is black.
			if (lives <= i) {
				b.setColor(0,0,0,1);
			}
			m.drawTexture(heartR, 23 + 45 * i, 23, .8F, 0);
		}
		b.setColor(Color.WHITE);

		coinManager.draw();

		// Red overlay when losing a life
		if (redOverlayT > 0 && !gameOver) {
			b.setColor(Color.RED.r,Color.RED.g,Color.RED.b, redOverlayT * 2);
			b.draw(a.whiteR, 0, 0, WIDTH, HEIGHT);
			b.setColor(Color.WHITE);
		}

		drawDefaultUI();

		drawInstructions();

		b.end();

		// Drawn after b.end; drawGameOver opens its own batch for the text.
		drawGameOver();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();

		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color c) {
		debug.setColor(c.r, c.g, c.b, .6f);
	}

	void updateInstructions() {
		// Both directions fade at 2 per second.
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}

		// Taps count only once the panel is nearly opaque. The play circle dismisses the panel,
		// and the close circle leaves the game.
		if (justTouched && instrAlpha >= .95f) {
			if (playCirc.contains(x, y)) instructions = false;
			else if (closeCirc.contains(x, y)) leave();
		}
	}

	@Override
	public void leave() {
		// appLoader becomes the next app, and the app transition switches to it.
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	void reset() {
		score = 0;
		// One of the five pen styles is picked at random.
		penType = MathUtils.random(4);
		lives = 3;
		penBounds.x = 240;	// Will stay constant
		gameOver = false;
		// A fresh round's fruit is bare; newPen only rolls layers from a score of 10.
		wings = helmet = armor = false;
		// Also puts the fruit at one end of its swing and restarts its fade-in.
		newPen(true);
	}

	void newRound() {
		// Called after a miss; the pen gets a new random style.
		penType = MathUtils.random(4);
		newPen(false);	// Skip fruit
		penBounds.x = 240;	// Will stay constant

	}

	@Override
	public void load() {
		// The instructions show from the first frame, and reset runs before assets load; update
		// returns early until loading is done.
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/armor.mp3", Sound.class);
		manager.load("games/" + folder + "/lostWings.mp3", Sound.class);

		for (int i = 0; i < 3; i++) {
			manager.load("games/" + folder + "/die" + i + ".mp3", Sound.class);
		}
	}

	private void updateAssets() {
		// Progress is read before update so the loading screen shows the value from before this
		// step.
		loadingProgress = manager.getProgress();

		// update returns true once every queued asset is loaded; only then are regions and sounds
		// fetched.
		if (manager.update()) {

			a.loadMusic(Songs.LIVELY);

			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			armorR = atlas.findRegion("armor");
			helmetR = atlas.findRegion("helmet");
			heartR = atlas.findRegion("heart");
			Tools.loadArray(atlas, fruitR, "fruit");
			Tools.loadArray(atlas, wingR, "wing");
			Tools.loadArray(atlas, penR, "pen");
			Tools.loadArray(atlas, smileR, "smile");
			// Slots 0 and 3 are filled from the current wing frame and pen each time a piece
			// starts falling.
			armorTypesR[1] = helmetR; armorTypesR[2] = armorR;	// wings set later

			armorS = manager.get("games/" + folder + "/armor.mp3", Sound.class);
			lostWingsS = manager.get("games/" + folder + "/lostWings.mp3", Sound.class);

			for (int i = 0; i < 3; i++) {
				dieS[i] = manager.get("games/" + folder + "/die" + i + ".mp3", Sound.class);
			}

			loadingAssets = false;

		}
	}

	private void gameOver() {
		if (score > record) {
			record = score;
			prefs.putInteger(RecordKey, record);
		}

		gameOver = true;
		// Id 0 reaches the listener, which calls reset when the fade ends.
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		// Exit button
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(0, 160);

		// Score
		b.draw(a.scoreR, 11, 570);
		a.font.getData().setScale(.4f);
		a.font.setColor(Color.WHITE);
		// Shows the current score followed by the record in brackets.
		a.font.draw(b, score + "(" + record + ")", 50, 602);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, instrAlpha * .7f);
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled about its centre by instrAlpha, so it grows as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200,
				a.w(instructionsR)/2,a.h(instructionsR)/2,
				a.w(instructionsR),a.h(instructionsR),
				instrAlpha,instrAlpha,0);
		b.setColor(1, 1, 1, 1);
	}
}
