/*
 * Runs a side-view shooting game on an 800 by 480 pixel camera. Each frame update() copies the
 * input into fields. While assets load it only polls the manager; after that it advances coins,
 * the game, the transition, the exit button and the instructions panel, in that order.
 * updateGame() moves the ship, cannonballs, enemies and barrels, all held as circles. Losing the
 * last life calls gameOver(), which saves a new record and starts a transition; its listener calls
 * reset() when the transition finishes. load() shows the instructions, resets the round and queues
 * the assets that updateAssets() later fetches.
 */
package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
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
 * The pet captains a pirate ship on the left of the sea. Holding a finger steers the ship up or
 * down toward it, and each tap fires a cannonball ahead. Enemy ships sail in from the right: a
 * sunk ship scores and pays coins, floating barrels are treasure, and every enemy that rams the
 * ship or slips past costs one of three lives.
 */
public class Pirates extends AppHandler {
	final static int WIDTH = 800, HEIGHT = 480;
	final static String folder = "games/pirates";
	/**
	 * Floaters spawn inside the band from SEA_BOTTOM to SEA_TOP. The ship is held 30 units inside
	 * it, so its centre ranges from 80 to 340.
	 */
	final static float SHIP_X = 120, SEA_BOTTOM = 50, SEA_TOP = 370;

	TextureRegion backgroundR, instructionsR, shipR, enemyR, cannonballR, barrelR;
	Sound cannonS, explosionS;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;

	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);

	/**
	 * Only y ever changes; x stays at SHIP_X. reset() sets the starting height.
	 */
	Circle ship = new Circle(SHIP_X, 0, 40);
	Array<Floater> enemies = new Array<Floater>();
	Array<Floater> barrels = new Array<Floater>();
	Array<Circle> balls = new Array<Circle>();

	private int score, record, lives;
	/**
	 * reloadT, spawnT and barrelT count down by delta and gate firing and spawning. playTime grows
	 * only during unpaused play and drives difficulty. bob keeps running while paused, so the ship
	 * still rocks.
	 */
	private float reloadT, spawnT, barrelT, playTime, bob;
	boolean gameOver, instructions, isTouched, justTouched;
	/**
	 * Filled each frame by update(), so helpers and the inner Floater read delta and the touch
	 * position without parameters.
	 */
	float instrAlpha, delta, x, y;

	/**
	 * Called when the game-over transition ends, so the next round starts behind the fade.
	 */
	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int id) {
			reset();
		}
	};

	/** An enemy ship or a barrel drifting left; a sunk ship sinks out of view before it is removed. */
	class Floater {
		Circle bounds;
		float speed, sinkT;
		boolean sunk;

		Floater(float radius, float speed) {
			// Starts 60 units past the right edge at a random height that keeps the whole circle
			// in the sea band. For an enemy of radius 40 that is y from 90 to 330.
			bounds = new Circle(WIDTH + 60, MathUtils.random(SEA_BOTTOM + radius, SEA_TOP - radius), radius);
			this.speed = speed;
		}

		/** True once it is gone: sunk, or off the left of the screen. */
		boolean update() {
			// A sunk floater stops drifting and only counts sinkT. It reports itself gone once 0.6
			// s have passed.
			if (sunk)
				return (sinkT += delta) > .6f;
			bounds.x -= speed * delta;
			return false;
		}

		void draw(TextureRegion r) {
			// Alpha falls from 1 to 0 over the 0.6 s sink. At sinkT 0.3 it is 0.5 and the sprite
			// sits 18 units lower.
			b.setColor(1, 1, 1, sunk ? 1 - sinkT / .6f : 1);
			m.drawTexture(r, bounds.x, bounds.y - sinkT * 60, 1, sunk ? sinkT * 40 : 0);
			// Resets the batch tint so later sprites are not faded.
			b.setColor(1, 1, 1, 1);
		}
	}

	public Pirates(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		landscape = true;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);

		// Best score kept across sessions; gameOver() writes it back.
		record = prefs.getInteger("piratesRecord");
	}

	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// Regions and sounds are null until updateAssets() finishes, so nothing else may run yet.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		coinManager.update(delta);
		updateGame();
		transition.update(delta);

		// Exit is ignored while the instructions are up, because their own buttons take taps then.
		if (justTouched && !instructions && exitCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			leave();
		}
		updateInstructions();
	}

	private void updateGame() {
		// Advanced before the pause check so the rocking animation never stops.
		bob += delta;
		if (instructions || gameOver)
			return;

		playTime += delta;
		// A touch on the exit button neither steers nor fires.
		boolean onExit = exitCirc.contains(x, y);
		// The ship sails toward the finger's height at up to 350 units a second.
		if (isTouched && !onExit) {
			float step = 350 * delta;
			// The inner clamp limits the move per frame and the outer one keeps the ship in the
			// band. At delta 0.02 the step is 7, so a finger 100 units above moves the ship 7.
			ship.y = MathUtils.clamp(ship.y + MathUtils.clamp(y - ship.y, -step, step), SEA_BOTTOM + 30, SEA_TOP - 30);
		}
		reloadT -= delta;
		// Fires only on a new touch, at most once per 0.35 s. The ball appears 60 units ahead of
		// the ship's centre.
		if (justTouched && !onExit && reloadT <= 0) {
			reloadT = .35f;
			balls.add(new Circle(ship.x + 60, ship.y, 10));
			g.playSound(cannonS);
		}

		// Enemies come more often and faster as the voyage goes on.
		spawnT -= delta;
		if (spawnT <= 0) {
			// At playTime 0 the gap is 1.2 to 2.2 s, and at 60 s it is halved. Speed starts at 110
			// and gains 3 per second, capping at 300 after about 63 s.
			spawnT = MathUtils.random(1.2f, 2.2f) / (1 + playTime / 60);
			enemies.add(new Floater(40, 110 + Math.min(playTime * 3, 190)));
		}
		barrelT -= delta;
		if (barrelT <= 0) {
			barrelT = MathUtils.random(4f, 8f);
			barrels.add(new Floater(22, 100));
		}

		// Walks backwards so removeIndex does not skip entries. Each ball sinks at most one ship,
		// and balls past WIDTH + 20 are dropped.
		for (int i = balls.size - 1; i >= 0; i--) {
			Circle ball = balls.get(i);
			ball.x += 600 * delta;
			boolean hit = false;
			for (Floater e : enemies) {
				// Wrecks are skipped, so shots pass over a sinking ship.
				if (!e.sunk && e.bounds.overlaps(ball)) {
					e.sunk = true;
					hit = true;
					score++;
					// Coins are credited through g and also handed to coinManager at the wreck's
					// position.
					g.addCoins(2);
					coinManager.addCoins(2, e.bounds.x, e.bounds.y);
					g.playSound(explosionS);
					break;
				}
			}
			if (hit || ball.x > WIDTH + 20)
				balls.removeIndex(i);
		}

		for (int i = enemies.size - 1; i >= 0; i--) {
			Floater e = enemies.get(i);
			// Drops an enemy once its sink has finished.
			if (e.update()) {
				enemies.removeIndex(i);
				continue;
			}
			if (e.sunk)
				continue;
			if (e.bounds.overlaps(ship)) {
				// A ram sinks both the enemy and one life.
				e.sunk = true;
				g.playSound(explosionS);
				loseLife();
			} else if (e.bounds.x < -e.bounds.radius) {
				enemies.removeIndex(i);
				loseLife();
			}
		}

		for (int i = barrels.size - 1; i >= 0; i--) {
			Floater barrel = barrels.get(i);
			// The return value is ignored here because barrels are never sunk.
			barrel.update();
			if (barrel.bounds.overlaps(ship)) {
				g.addCoins(3);
				coinManager.addCoins(3, barrel.bounds.x, barrel.bounds.y);
				g.playSound(a.coinS);
				barrels.removeIndex(i);
			} else if (barrel.bounds.x < -barrel.bounds.radius) {
				barrels.removeIndex(i);
			}
		}
	}

	private void loseLife() {
		g.playSound(a.ouchS);
		// Reached only while playing, since updateGame() returns early after game over. With 3
		// lives the third loss ends the round.
		if (--lives <= 0 && !gameOver)
			gameOver();
	}

	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// The opaque background is drawn without blending; blending comes back on for the sprites.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (Floater barrel : barrels)
			barrel.draw(barrelR);
		for (Floater e : enemies)
			e.draw(enemyR);
		for (Circle ball : balls)
			m.drawTexture(cannonballR, ball.x, ball.y);

		// The ship rocks on the waves, with the pet standing on deck behind the rail.
		float rock = MathUtils.sin(bob * 2) * 4;
		// The pet is drawn before the hull so the rail covers its lower half.
		g.pet.draw(ship.x - 10, ship.y + 5, delta);
		m.drawTexture(shipR, ship.x, ship.y, 1, rock);
		coinManager.draw();

		b.draw(a.scoreR, 8, 372);
		a.font.getData().setScale(.4f);
		a.font.setColor(1, 1, 1, 1);
		// Shows score and record, for example "5(12)".
		a.font.draw(b, score + "(" + record + ")", 45, 404);
		// One heart per remaining life, 40 units apart.
		for (int i = 0; i < lives; i++)
			m.drawTexture(a.heartR, 24 + i * 40, 340, .7f);

		drawDefaultUI();
		drawInstructions();

		b.end();
		// Called after end() because it begins its own batch pass.
		drawGameOver();
	}

	void updateInstructions() {
		// Fades the panel in or out at 2 per second, clamped to 0..1.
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
		// The buttons respond only once the panel is nearly opaque.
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
		// Hands control back to the app loader through the app-to-app transition.
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * Leaves the instructions state and bob untouched.
	 */
	void reset() {
		gameOver = false;
		score = 0;
		lives = 3;
		playTime = 0;
		reloadT = 0;
		spawnT = 1.5f;
		barrelT = 5;
		// The ship restarts at mid-sea, y = 210.
		ship.y = (SEA_BOTTOM + SEA_TOP) / 2;
		enemies.clear();
		barrels.clear();
		balls.clear();
		coinManager.clear();
	}

	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		// While this is true, update() only polls updateAssets().
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/cannon.mp3", Sound.class);
		manager.load(folder + "/explosion.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// update() returns true once every queued asset is loaded; only then are the regions
		// looked up.
		if (manager.update()) {
			a.loadMusic(Songs.PIRATE);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			shipR = atlas.findRegion("ship");
			enemyR = atlas.findRegion("enemy");
			cannonballR = atlas.findRegion("cannonball");
			barrelR = atlas.findRegion("barrel");

			cannonS = manager.get(folder + "/cannon.mp3", Sound.class);
			explosionS = manager.get(folder + "/explosion.mp3", Sound.class);

			g.pet.setSize(.15f);
			g.pet.setIdle();
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		// The listener resets the round when this transition completes.
		transition.start(0);
		if (score > record) {
			record = score;
			prefs.putInteger("piratesRecord", record);
		}
	}

	public void dispose() {
		// Clears the whole shared manager, not only this game's assets.
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();

		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			// Centred across the full screen width.
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades opposite to the instructions panel.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, -47);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;

		m.drawOverlay(Color.BLACK, instrAlpha * .7f);
		b.setColor(1, 1, 1, instrAlpha);
		// Scaled by instrAlpha about its centre, so the panel grows as it fades in.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
