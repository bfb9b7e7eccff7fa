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
 * Endless staircase: each step lies left or right of the one below. Tapping the matching half of
 * the screen climbs one step, the wrong half makes the pet fall. Every step refills the energy
 * bar a little, and the game ends when it runs dry.
 */
public class Stairs extends AppHandler {
	final static int WIDTH = 480, HEIGHT = 800;
	final static String folder = "games/stairs";
	/** Horizontal and vertical distance between two steps, and the screen height of the pet's step. */
	final static float STEP_DX = 70, STEP_H = 60, BASE_Y = 200;

	TextureRegion backgroundR, instructionsR, stepR, barR, barBkR;
	Sound stepS;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;

	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	Array<Step> steps = new Array<Step>();

	private int score, record, current, coinF;
	private float energy, viewStep, petX, petY, fallV, fallDir, coinT;
	boolean gameOver, instructions, isTouched, justTouched, falling;
	float instrAlpha, delta, x, y;

	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int id) {
			reset();
		}
	};

	class Step {
		int num;
		float x;
		boolean coin;

		Step(int num, float x, boolean coin) {
			this.num = num;
			this.x = x;
			this.coin = coin;
		}
	}

	public Stairs(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);

		record = prefs.getInteger("stairsRecord");
	}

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

		if (justTouched && !instructions && exitCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			leave();
		}
		updateInstructions();
	}

	private void updateGame() {
		// The coin frame runs on through a game over, so the coins keep spinning behind the fade.
		if ((coinT += delta) >= .04f) {
			coinT = 0;
			if (++coinF > a.coinR.length - 1)
				coinF = 0;
		}

		if (falling) {
			// The pet drops off the side it stepped to, under gravity, while the fade runs.
			fallV -= 1800 * delta;
			petY += fallV * delta;
			petX += fallDir * 120 * delta;
			return;
		}

		// The view scrolls down so the pet's step slides to BASE_Y, and the pet glides to its step.
		viewStep += (current - viewStep) * Math.min(1, delta * 12);
		Step now = step(current);
		petX += (now.x - petX) * Math.min(1, delta * 16);
		petY = stepY(current) + 12;

		if (instructions || gameOver)
			return;

		// Energy drains faster the higher the pet has climbed, up to twice the start rate.
		energy -= delta * (.2f + Math.min(score, 100) * .002f);
		if (energy <= 0) {
			energy = 0;
			fall(0);
			return;
		}

		if (justTouched && !exitCirc.contains(x, y)) {
			Step next = step(current + 1);
			int stepDir = next.x > now.x ? 1 : -1;
			int tapDir = x > WIDTH / 2 ? 1 : -1;
			if (stepDir == tapDir) {
				climb(next);
			} else {
				fall(tapDir);
			}
		}
	}

	private void climb(Step next) {
		current++;
		score++;
		energy = Math.min(1, energy + .12f);
		g.playSound(stepS);
		g.pet.setAnimation("jump", 4, false);
		g.pet.addIdle();

		if (next.coin) {
			next.coin = false;
			g.addCoins(1);
			coinManager.addCoins(1, next.x, stepY(next.num) + 40);
			g.playSound(a.coinS);
		}
		// A bonus every 25 steps.
		if (score % 25 == 0) {
			g.addCoins(5);
			coinManager.addCoins(5, next.x, stepY(next.num) + 40);
		}

		// Steps far below are dropped and new ones are added above, so about 14 exist at a time.
		while (steps.first().num < current - 4)
			steps.removeIndex(0);
		while (steps.peek().num < current + 10)
			addStep();
	}

	private void fall(float dir) {
		falling = true;
		fallV = 300;
		fallDir = dir;
		g.playSound(a.fallS);
		gameOver();
	}

	/** The step numbered num; only steps from current - 4 to current + 10 are kept. */
	Step step(int num) {
		return steps.get(num - steps.first().num);
	}

	float stepY(int num) {
		return BASE_Y + (num - viewStep) * STEP_H;
	}

	private void addStep() {
		Step last = steps.peek();
		// The direction is random, but turns back at the edges so every step stays on screen.
		float dir = MathUtils.randomBoolean() ? 1 : -1;
		if (last.x + dir * STEP_DX < 60 || last.x + dir * STEP_DX > WIDTH - 60)
			dir = -dir;
		steps.add(new Step(last.num + 1, last.x + dir * STEP_DX, last.num > 2 && MathUtils.random(4) == 0));
	}

	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (Step s : steps) {
			float sy = stepY(s.num);
			if (sy < -40 || sy > HEIGHT + 40)
				continue;
			m.drawTexture(stepR, s.x, sy);
			if (s.coin)
				m.drawTexture(a.coinR[coinF], s.x, sy + 40, .8f);
		}

		g.pet.draw(petX, petY, delta);
		coinManager.draw();

		// Energy bar
		b.draw(barBkR, WIDTH / 2 - a.w(barBkR) / 2, 576);
		b.draw(barR, WIDTH / 2 - a.w(barR) / 2, 580, a.w(barR) * energy, a.h(barR));

		b.draw(a.scoreR, 8, 532);
		a.font.getData().setScale(.4f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, score + "(" + record + ")", 45, 564);

		drawDefaultUI();
		drawInstructions();

		b.end();
		drawGameOver();
	}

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

	void reset() {
		gameOver = false;
		falling = false;
		score = 0;
		current = 0;
		viewStep = 0;
		energy = 1;
		coinManager.clear();

		steps.clear();
		steps.add(new Step(0, WIDTH / 2, false));
		while (steps.peek().num < 10)
			addStep();
		petX = WIDTH / 2;
		petY = BASE_Y + 12;
	}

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
		manager.load(folder + "/step.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			stepR = atlas.findRegion("step");
			barR = atlas.findRegion("bar");
			barBkR = atlas.findRegion("barBk");

			stepS = manager.get(folder + "/step.mp3", Sound.class);

			g.pet.setSize(.25f);
			g.pet.setIdle();
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
		if (score > record) {
			record = score;
			prefs.putInteger("stairsRecord", record);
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
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
		g.drawCoins(0, 160);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;

		m.drawOverlay(Color.BLACK, instrAlpha * .7f);
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
