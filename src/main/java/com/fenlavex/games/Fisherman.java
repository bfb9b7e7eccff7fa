/*
 * Runs a one-minute fishing round as a four-state machine in updateGame: a tap sets a target and
 * the boat rows there, then the hook drops, then it reels back up, and land() settles whatever
 * came up with it. Fish swim across independently, are dropped once off screen and respawned so
 * the water always holds MAX_FISH. update reads input, then runs the game only while neither the
 * instructions panel nor game over is showing. gameOver starts the transition, whose listener
 * calls reset when it finishes. Assets load through the shared manager, and update returns early
 * until they are in.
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
 * Fishing against the clock. Tap the water: the boat rows over and the hook sinks until it hooks
 * something or reaches the bottom (a second tap reels it in early), then comes back up. The deeper
 * a fish swims, the more it is worth. An old boot is worth nothing and a jellyfish stings, which
 * costs time. The round ends when the minute is up.
 */
public class Fisherman extends AppHandler {
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "games/fisherman";
	static final String RECORD_KEY = "fishermanRecord";

	static final float SURFACE_Y = 470, BOTTOM_Y = 40, ROUND_TIME = 60, BOAT_SPEED = 300, DROP_SPEED = 360,
			REEL_SPEED = 420, HOOK_R = 14, STING_TIME = 5;
	/**
	 * The values of state; only REELING changes the hook's direction.
	 */
	static final int IDLE = 0, ROWING = 1, DROPPING = 2, REELING = 3;
	/**
	 * Types 0 to 3 are fish, and every type indexes VALUE, SPEED and the bands; only fish types
	 * index fishR.
	 */
	static final int FISH_TYPES = 4, BOOT = 4, JELLY = 5, MAX_FISH = 8;
	/** Per type: value, speed, and the depth band it swims in. */
	static final int[] VALUE = {1, 2, 3, 5, 0, 0};
	static final float[] SPEED = {110, 95, 80, 130, 50, 40};
	/**
	 * A fish of a type swims at a random height between its low and high values, so type 3, worth
	 * 5, stays deepest at 60 to 160.
	 */
	static final float[] BAND_LOW = {360, 260, 160, 60, 60, 100}, BAND_HIGH = {440, 360, 260, 160, 420, 420};

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, instructionsR, waterR, boatR, hookR, bootR, jellyR;
	TextureRegion[] fishR = new TextureRegion[FISH_TYPES];
	Sound splashS, catchS;

	Array<Fish> fishes = new Array<>();
	/**
	 * The fish on the hook; the swim loop skips it and land() removes it.
	 */
	Fish caught;
	int state, score, record;
	/**
	 * hookY sits at SURFACE_Y while idle or rowing; timeLeft is in seconds.
	 */
	float boatX, targetX, hookY, timeLeft;
	Circle hookBounds = new Circle();

	float delta, x, y, instrAlpha;
	boolean isTouched, justTouched, instructions, gameOver;

	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
			exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	Transition transition;
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};

	public Fisherman(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		record = prefs.getInteger(RECORD_KEY);
	}

	@Override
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
		transition.update(delta);
		coinManager.update(delta);
		g.pet.lookTowardPointOrRandom(boatX, hookY);

		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			g.playSound(a.hardPressS);
			leave();
		} else if (!instructions && !gameOver) {
			updateGame();
		}
		updateInstructions();
	}

	private void updateGame() {
		// Runs backwards so removeIndex does not skip the fish after a removed one.
		for (int i = fishes.size - 1; i >= 0; i--) {
			Fish fish = fishes.get(i);
			if (fish == caught) continue;
			fish.x += fish.dir * SPEED[fish.type] * delta;
			// A fish leaves only 60 px past the edge it swims towards.
			if (fish.dir > 0 ? fish.x > WIDTH + 60 : fish.x < -60) fishes.removeIndex(i);
		}
		while (fishes.size < MAX_FISH) spawnFish();

		switch (state) {
			case IDLE:
				// Game y below 510 starts a cast; exit-button taps never get here because update
				// handles them first.
				if (justTouched && y < SURFACE_Y + 40) {
					// Keeps the boat at least 40 px from either edge.
					targetX = MathUtils.clamp(x, 40, WIDTH - 40);
					state = ROWING;
				}
				break;
			case ROWING:
				// Steps by at most the remaining distance, so the boat stops on the target instead
				// of overshooting; at 300 px/s and delta 0.016 it moves 4.8 px, and a 3 px
				// remainder is covered in one step.
				boatX += Math.signum(targetX - boatX) * Math.min(BOAT_SPEED * delta, Math.abs(targetX - boatX));
				if (boatX == targetX) {
					state = DROPPING;
					g.playSound(splashS);
				}
				break;
			// The hook sinks at 360 px/s, so from 470 it reaches the bottom at 40 in about 1.2 s.
			case DROPPING:
				hookY -= DROP_SPEED * delta;
				hookBounds.set(boatX, hookY, HOOK_R);
				for (Fish fish : fishes) {
					// Boots and jellyfish are hooked like fish; the first overlap in array order
					// wins.
					if (hookBounds.overlaps(fish.bounds())) {
						caught = fish;
						state = REELING;
						break;
					}
				}
				// A tap while sinking reels up early, usually empty-handed.
				if (hookY <= BOTTOM_Y || justTouched) state = REELING;
				break;
			case REELING:
				// Capping at SURFACE_Y makes the land check below hold exactly when the hook
				// arrives.
				hookY = Math.min(SURFACE_Y, hookY + REEL_SPEED * delta);
				if (caught != null) {
					caught.x = boatX;
					caught.y = hookY - 20;
				}
				if (hookY >= SURFACE_Y) land();
				break;
		}

		// The clock runs in every state, including while rowing and reeling.
		timeLeft -= delta;
		if (timeLeft <= 0) gameOver();
	}

	private void land() {
		// Set first, so an empty hook also returns to IDLE.
		state = IDLE;
		if (caught == null) return;
		fishes.removeValue(caught, true);
		if (caught.type == JELLY) {
			// A sting can push timeLeft to zero or below, which ends the round on the next frame's
			// check.
			timeLeft -= STING_TIME;
			g.playSound(a.ouchS);
		} else if (caught.type == BOOT) {
			g.playSound(splashS);
		} else {
			int value = VALUE[caught.type];
			score += value;
			g.addCoins(value);
			coinManager.addCoins(value, boatX, SURFACE_Y);
			g.playSound(catchS);
			g.pet.setAnimation("jump", 4, false);
			g.pet.addAnimation("idle0", true);
		}
		caught = null;
	}

	/** Mostly fish; one in ten is a boot and one in eight a jellyfish. */
	private void spawnFish() {
		Fish fish = new Fish();
		float roll = MathUtils.random();
		// A roll below 0.1 gives a boot, 0.1 to 0.225 a jellyfish, and anything above one of the
		// four fish types chosen evenly.
		fish.type = roll < 0.1f ? BOOT : roll < 0.225f ? JELLY : MathUtils.random(FISH_TYPES - 1);
		fish.dir = MathUtils.randomBoolean() ? 1 : -1;
		// Starts 40 to 300 px off the side it swims in from.
		fish.x = fish.dir > 0 ? -MathUtils.random(40, 300) : WIDTH + MathUtils.random(40, 300);
		fish.y = MathUtils.random(BAND_LOW[fish.type], BAND_HIGH[fish.type]);
		fishes.add(fish);
	}

	TextureRegion region(Fish fish) {
		return fish.type == BOOT ? bootR : fish.type == JELLY ? jellyR : fishR[fish.type];
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (Fish fish : fishes) {
			// A hooked fish hangs head up from the line.
			m.drawTexture(region(fish), fish.x, fish.y, fish.dir < 0, false, 1, fish == caught ? 90 : 0);
		}

		// The line runs from the rod tip down to the hook.
		float tipY = SURFACE_Y + 60;
		b.setColor(Color.DARK_GRAY);
		// The line is the white region stretched to 2 px wide and tinted dark grey, reaching from
		// the hook up to 60 px above the surface.
		b.draw(a.whiteR, boatX - 1, hookY, 2, tipY - hookY);
		b.setColor(Color.WHITE);
		m.drawTexture(hookR, boatX, hookY);

		g.pet.setSize(0.22f);
		// The pet is drawn before the boat so the boat covers its lower half.
		g.pet.draw(boatX - 30, SURFACE_Y + 10, delta);
		m.drawTexture(boatR, boatX - 20, SURFACE_Y + 10);
		b.setColor(1, 1, 1, 0.35f);
		// Drawn after the fish and hook so they show through the translucent water.
		b.draw(waterR, 0, 0, WIDTH, SURFACE_Y);
		b.setColor(Color.WHITE);
		coinManager.draw();

		b.draw(a.scoreR, 11, 570);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 602);
		// Remaining time rounds up and never shows below zero; 4.2 s displays as 5.
		a.font.draw(b, Integer.toString(MathUtils.ceil(Math.max(0, timeLeft))), 0, 602, WIDTH - 40, Align.right, false);

		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			// The alpha changes by 2 per second, so the panel fades in or out in half a second.
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		// The buttons respond only once the panel has nearly faded in.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
				g.playSound(a.hardPressS);
			} else if (closeCirc.contains(x, y)) {
				leave();
				g.playSound(a.hardPressS);
			}
		}
	}

	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	void reset() {
		gameOver = false;
		score = 0;
		state = IDLE;
		caught = null;
		// Target equals position, so the boat is at rest when a round starts.
		boatX = targetX = WIDTH / 2f;
		hookY = SURFACE_Y;
		timeLeft = ROUND_TIME;
		coinManager.clear();
		fishes.clear();
		// The first fish start spread over the water rather than off screen.
		while (fishes.size < MAX_FISH) spawnFish();
		// Fish from spawnFish start off screen, so they are moved onto the water here.
		for (Fish fish : fishes) fish.x = MathUtils.random(40, WIDTH - 40);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		// reset runs before loading because spawning needs no textures, only bounds() does, and
		// that runs only while dropping.
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/splash.mp3", Sound.class);
		manager.load(folder + "/catch.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.loadMusic(Songs.CALM);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			waterR = atlas.findRegion("water");
			boatR = atlas.findRegion("boat");
			hookR = atlas.findRegion("hook");
			bootR = atlas.findRegion("boot");
			jellyR = atlas.findRegion("jelly");
			// Fills every entry of fishR from the atlas, one region per fish type.
			Tools.loadArray(atlas, fishR, "fish");
			splashS = manager.get(folder + "/splash.mp3", Sound.class);
			catchS = manager.get(folder + "/catch.mp3", Sound.class);
			// The loading screen has posed the pet, so its animation is set once loading is done.
			g.pet.setAnimation("idle0", true);
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		// When this transition finishes, its listener calls reset to start a new round.
		transition.start(0);
		if (score > record) {
			record = score;
			prefs.putInteger(RECORD_KEY, record);
		}
	}

	@Override
	public void dispose() {
		// Clears the whole manager, which is shared with appLoader.
		manager.clear();
	}

	private void drawGameOver() {
		// Drawn outside the main batch, so game-over text opens its own batch.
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
		// The exit button fades out as the instructions panel fades in.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, 160);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
		b.setColor(1, 1, 1, instrAlpha);
		// The panel scales with instrAlpha about its centre, growing as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	class Fish {
		int type;
		float x, y, dir;
		Circle bounds = new Circle();

		/** A circle of half the sprite's height around its centre. */
		Circle bounds() {
			// The same Circle is reused on every call, so a returned value changes with the next
			// call.
			bounds.set(x, y, a.h(region(this)) / 2);
			return bounds;
		}
	}
}
