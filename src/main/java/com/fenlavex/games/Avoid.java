/*
 * An endless-road dodging minigame. update() copies the touch input, advances asset loading until
 * the atlas and sounds are ready, then runs updateGame(), the game-over transition and the
 * instructions panel each frame. draw() renders the road, rocks, coins, car and overlays. Rocks
 * and coins share one list of Thing objects that move down the screen, while the car stays at a
 * fixed height and only slides sideways. A rock hit sets gameOver and starts the transition, whose
 * listener calls reset() when it finishes, so the next round begins with the instructions still
 * dismissed. The best score is kept in prefs under "avoidRecord".
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * The pet drives a car up an endless road and steers it with the finger. Rocks come down the
 * road faster and faster; each one avoided scores a point, coins on the road are picked up, and a
 * rock hit ends the game.
 */
public class Avoid extends AppHandler {
	/**
	 * The camera shows a fixed 480 by 800 world. The car's centre always sits at CAR_Y. STRIPE_GAP
	 * is both the spacing of the lane stripes and the modulus that keeps roadY in range.
	 */
	final static int WIDTH = 480, HEIGHT = 800;
	final static String folder = "games/avoid";
	final static float CAR_Y = 150, STRIPE_GAP = 160;

	TextureRegion backgroundR, instructionsR, carR, stripeR;
	TextureRegion[] rockR = new TextureRegion[3];
	Sound crashS, passS;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;

	/**
	 * These are the play and close buttons on the instructions panel; they react only once the
	 * panel has faded in to at least 0.95 alpha.
	 */
	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	Array<Thing> things = new Array<Thing>();
	/**
	 * The car's hit box is rebuilt every frame from carX and inset by 10 units on each side, so
	 * grazing the edge of the image does not count.
	 */
	Rectangle car = new Rectangle();

	/**
	 * coinF is the current frame of the spinning coin animation; it advances every 0.04 seconds
	 * and wraps to 0 after the last frame.
	 */
	private int score, record, coinF;
	/**
	 * spawnT counts down to the next spawn. roadY is the stripe scroll offset and stays between 0
	 * and STRIPE_GAP.
	 */
	private float carX, speed, spawnT, roadY, playTime, coinT;
	boolean gameOver, instructions, isTouched, justTouched;
	float instrAlpha, delta, x, y;

	/**
	 * This runs at the end of the game-over transition and clears the board for a new round.
	 */
	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int id) {
			reset();
		}
	};

	/** A rock (type 0..2) or a coin (type -1) moving down the road. */
	class Thing {
		int type;
		float rot, spin;
		Circle bounds;

		Thing(int type) {
			this.type = type;
			// Coins get a fixed radius of 20. A rock's circle is half its image width less 4, so a
			// rock 100 units wide collides at radius 46.
			float r = type < 0 ? 20 : a.w(rockR[type]) / 2 - 4;
			// Each thing is spawned one radius above the top edge so it slides into view, at a
			// random x from 50 to 430.
			bounds = new Circle(MathUtils.random(50f, WIDTH - 50f), HEIGHT + r, r);
			spin = MathUtils.random(-120, 120);
		}

		void draw() {
			if (type < 0)
				m.drawTexture(a.coinR[coinF], bounds.x, bounds.y, .8f);
			else
				m.drawTexture(rockR[type], bounds.x, bounds.y, 1, rot);
		}
	}

	public Avoid(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);

		record = prefs.getInteger("avoidRecord");
	}

	/**
	 * Input is copied into fields once per frame so that every later step sees the same touch.
	 * While assets load nothing else runs, because the regions and sounds have not been fetched
	 * yet.
	 */
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}
		coinManager.update(delta);
		updateGame();
		transition.update(delta);

		// The exit button is ignored while the instructions panel is up.
		if (justTouched && !instructions && exitCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			leave();
		}
		updateInstructions();
	}

	private void updateGame() {
		// The coin animation runs before the pause check, so coins keep spinning under the
		// instructions and after game over.
		if ((coinT += delta) >= .04f) {
			coinT = 0;
			if (++coinF > a.coinR.length - 1)
				coinF = 0;
		}
		if (instructions || gameOver)
			return;

		playTime += delta;
		// The road speeds up from 300 to 700 over the first 50 seconds.
		speed = 300 + Math.min(playTime * 8, 400);
		// The modulo wraps the scroll: a roadY of 150 plus a 20-unit step gives 170 % 160 = 10.
		roadY = (roadY + speed * delta) % STRIPE_GAP;

		// The car steers toward the finger, at most 900 units a second.
		if (isTouched && !exitCirc.contains(x, y)) {
			float step = 900 * delta;
			// The step limits the move per frame: at a delta of 0.016 the car moves at most 14.4
			// units toward x.
			carX += MathUtils.clamp(x - carX, -step, step);
			carX = MathUtils.clamp(carX, a.w(carR) / 2, WIDTH - a.w(carR) / 2);
		}
		car.set(carX - a.w(carR) / 2 + 10, CAR_Y - a.h(carR) / 2 + 10, a.w(carR) - 20, a.h(carR) - 20);

		spawnT -= delta;
		if (spawnT <= 0) {
			// The wait is scaled by 300 / speed so the distance between spawns stays the same.
			// That gives 0.5 to 1 s at speed 300 and about 0.21 to 0.43 s at 700.
			spawnT = MathUtils.random(.5f, 1f) * 300 / speed;
			// random(4) returns 0 to 4, so one spawn in five is a coin; every other spawn is a
			// rock of random type 0 to 2.
			things.add(new Thing(MathUtils.random(4) == 0 ? -1 : MathUtils.random(rockR.length - 1)));
		}

		// Walking backwards lets removeIndex drop an item without skipping the next one.
		for (int i = things.size - 1; i >= 0; i--) {
			Thing t = things.get(i);
			t.bounds.y -= speed * delta;
			t.rot += t.spin * delta;
			if (Intersector.overlaps(t.bounds, car)) {
				if (t.type < 0) {
					g.addCoins(1);
					coinManager.addCoins(1, t.bounds.x, t.bounds.y);
					g.playSound(a.coinS);
					things.removeIndex(i);
				} else {
					g.playSound(crashS);
					gameOver();
					// Returning ends the frame here and leaves the remaining things where they
					// were.
					return;
				}
			} else if (t.bounds.y < -t.bounds.radius) {
				if (t.type >= 0) {
					score++;
					g.playSound(passS, .4f);
				}
				things.removeIndex(i);
			}
		}
	}

	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// Blending is off for the background because it covers the whole screen.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// Lane stripes scroll down with the road.
		for (float sy = -roadY; sy < HEIGHT; sy += STRIPE_GAP) {
			// Starting at -roadY moves each stripe row down as roadY grows. When roadY wraps back
			// to 0, the rows line up again one gap higher, so the scroll looks endless.
			m.drawTexture(stripeR, WIDTH / 3f, sy + STRIPE_GAP / 2);
			m.drawTexture(stripeR, WIDTH * 2 / 3f, sy + STRIPE_GAP / 2);
		}

		for (Thing t : things)
			t.draw();

		m.drawTexture(carR, carX, CAR_Y);
		// The pet sits 20 units below the car's centre.
		g.pet.draw(carX, CAR_Y - 20, delta);
		coinManager.draw();

		b.draw(a.scoreR, 8, 532);
		a.font.getData().setScale(.4f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, score + "(" + record + ")", 45, 564);

		drawDefaultUI();
		drawInstructions();

		b.end();
		// This call comes after b.end() because drawGameOver opens its own b.begin() pass.
		drawGameOver();
	}

	/**
	 * The panel fades at 2 per second, which takes half a second from clear to full.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
		if (justTouched && instrAlpha >= .95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
				g.playSound(a.hardPressS);
			} else if (closeCirc.contains(x, y)) {
				leave();
				g.playSound(a.hardPressS);
			}
		}
	}

	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * The instructions flag is left alone here: load() sets it before calling, and the transition
	 * path keeps it off.
	 */
	void reset() {
		gameOver = false;
		score = 0;
		playTime = 0;
		speed = 300;
		spawnT = 1;
		carX = WIDTH / 2;
		things.clear();
		coinManager.clear();
	}

	/**
	 * The panel starts fully shown, and the round is reset before asset loading begins.
	 */
	public void load() {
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

		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/crash.mp3", Sound.class);
		manager.load(folder + "/pass.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// manager.update() returns true only once every queued asset is loaded. The regions and
		// sounds are fetched then, and clearing loadingAssets lets update() start the game.
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			carR = atlas.findRegion("car");
			stripeR = atlas.findRegion("stripe");
			Tools.loadArray(atlas, rockR, "rock");

			crashS = manager.get(folder + "/crash.mp3", Sound.class);
			passS = manager.get(folder + "/pass.mp3", Sound.class);

			g.pet.setSize(.18f);
			g.pet.setIdle();
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
		if (score > record) {
			record = score;
			prefs.putInteger("avoidRecord", record);
		}
	}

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
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
		g.drawCoins(0, 160);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;

		m.drawOverlay(Color.BLACK, instrAlpha * .7f);
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by instrAlpha around its centre, so it grows as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
