/*
 * A one-button jumping minigame. update() copies the touch input, advances asset loading until the
 * atlas and sounds are ready, then runs updateGame(), the game-over transition and the
 * instructions panel each frame. The ball stays at a fixed x while blocks and coin rows move left
 * at the track speed. Its height follows simple gravity, with a jump counter that refills on
 * landing. Blocks and coins sit in separate lists that are checked every frame. Touching a block
 * sets gameOver and starts the transition, whose listener calls reset(), and the best score is
 * stored in prefs under "ballJumpRecord".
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
 * The pet balances on a rolling ball while blocks slide in from the right. A tap makes the ball
 * jump, a second tap in the air jumps once more. Each block cleared scores a point, coins float
 * above the track, and touching a block ends the game.
 */
public class BallJump extends AppHandler {
	final static int WIDTH = 480, HEIGHT = 800;
	final static String folder = "games/ballJump";
	/**
	 * The ball rests with its centre at FLOOR_Y + BALL_R. From rest, a jump peaks at JUMP_SPEED² /
	 * (2 · GRAVITY) = 810000 / 4400, or about 184 units above that point.
	 */
	final static float FLOOR_Y = 200, BALL_X = 120, BALL_R = 35, GRAVITY = 2200, JUMP_SPEED = 900;

	TextureRegion backgroundR, instructionsR, groundR, ballR;
	TextureRegion[] obstacleR = new TextureRegion[2];
	Sound jumpS, bounceS;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;

	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	/**
	 * The ball's x never changes; only its y moves.
	 */
	Circle ball = new Circle(BALL_X, FLOOR_Y + BALL_R, BALL_R);
	Array<Obstacle> obstacles = new Array<Obstacle>();
	/**
	 * Coin rows are plain circles of radius 20 that move with the track.
	 */
	Array<Circle> coins = new Array<Circle>();

	/**
	 * jumpsLeft is 2 on the ground and drops by one with each tap, which gives one extra jump in
	 * the air.
	 */
	private int score, record, jumpsLeft, coinF;
	private float ballV, ballRot, speed, spawnT, coinT;
	boolean gameOver, instructions, isTouched, justTouched;
	float instrAlpha, delta, x, y;

	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int id) {
			reset();
		}
	};

	class Obstacle {
		int type;
		/**
		 * This is set once the block is behind the ball, so each block scores only once.
		 */
		boolean passed;
		Rectangle bounds = new Rectangle();

		Obstacle(int type) {
			this.type = type;
			// Each block starts 40 units past the right edge with its base on the floor, sized to
			// its image.
			bounds.set(WIDTH + 40, FLOOR_Y, a.w(obstacleR[type]), a.h(obstacleR[type]));
		}

		void draw() {
			b.draw(obstacleR[type], bounds.x, bounds.y);
		}
	}

	public BallJump(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);

		record = prefs.getInteger("ballJumpRecord");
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
		if ((coinT += delta) >= .04f) {
			coinT = 0;
			if (++coinF > a.coinR.length - 1)
				coinF = 0;
		}
		if (instructions || gameOver)
			return;

		// A tap over the exit button does not jump. A second jump resets the upward speed to full,
		// however fast the ball is falling.
		if (justTouched && jumpsLeft > 0 && !exitCirc.contains(x, y)) {
			jumpsLeft--;
			ballV = JUMP_SPEED;
			g.playSound(jumpS);
			g.pet.setAnimation("jump", 4, false);
			g.pet.addIdle();
		}

		// Velocity is updated before position, so a jump started this frame already lifts the
		// ball.
		ballV -= GRAVITY * delta;
		ball.y += ballV * delta;
		// Landing snaps the ball to the floor, stops it and refills both jumps. The bounce sound
		// plays only if a jump was used, so a resting ball, which lands every frame, stays quiet.
		if (ball.y <= FLOOR_Y + BALL_R) {
			if (jumpsLeft < 2)
				g.playSound(bounceS);
			ball.y = FLOOR_Y + BALL_R;
			ballV = 0;
			jumpsLeft = 2;
		}
		// The ball rolls as if on the moving floor: one radian per radius travelled.
		ballRot -= speed * delta / BALL_R * MathUtils.radiansToDegrees;

		// The track speeds up from 260 to 520 over the first 130 points.
		speed = 260 + Math.min(score, 130) * 2;

		spawnT -= delta;
		if (spawnT <= 0) {
			// The wait is scaled by 260 / speed so the gaps in distance stay alike. That gives 0.9
			// to 1.7 s at speed 260 and 0.45 to 0.85 s at 520.
			spawnT = MathUtils.random(.9f, 1.7f) * 260 / speed;
			// random(3) returns 0 to 3, so one spawn in four is a coin row.
			if (MathUtils.random(3) == 0) {
				// A row of three coins, placed where a jump will reach them.
				float cy = FLOOR_Y + MathUtils.random(120, 260);
				// Coins are spaced 50 units apart, and the first starts 40 units past the right
				// edge.
				for (int i = 0; i < 3; i++)
					coins.add(new Circle(WIDTH + 40 + i * 50, cy, 20));
			} else {
				// random(1) picks block type 0 or 1.
				obstacles.add(new Obstacle(MathUtils.random(1)));
			}
		}

		// The loop walks backwards so that removeIndex does not skip an element.
		for (int i = obstacles.size - 1; i >= 0; i--) {
			Obstacle o = obstacles.get(i);
			o.bounds.x -= speed * delta;
			// This tests the circle against the rectangle, so touching any part of a block ends
			// the game, even landing on top of it.
			if (Intersector.overlaps(ball, o.bounds)) {
				g.playSound(a.ouchS);
				gameOver();
				// Returning ends the frame, so coins are not moved on the game-over frame.
				return;
			}
			// A block counts once its right edge is left of the ball's left edge.
			if (!o.passed && o.bounds.x + o.bounds.width < ball.x - BALL_R) {
				o.passed = true;
				score++;
			}
			// A block is removed once it is fully past the left edge.
			if (o.bounds.x + o.bounds.width < 0)
				obstacles.removeIndex(i);
		}

		for (int i = coins.size - 1; i >= 0; i--) {
			Circle c = coins.get(i);
			c.x -= speed * delta;
			if (c.overlaps(ball)) {
				g.addCoins(1);
				coinManager.addCoins(1, c.x, c.y);
				g.playSound(a.coinS);
				coins.removeIndex(i);
			} else if (c.x < -20) {
				coins.removeIndex(i);
			}
		}
	}

	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		// The ground image is stretched over the strip below FLOOR_Y.
		b.draw(groundR, 0, 0, WIDTH, FLOOR_Y);

		for (Obstacle o : obstacles)
			o.draw();
		for (Circle c : coins)
			m.drawTexture(a.coinR[coinF], c.x, c.y, .8f);

		m.drawTexture(ballR, ball.x, ball.y, 1, ballRot);
		// The pet is drawn on top of the ball, 4 units into it.
		g.pet.draw(ball.x, ball.y + BALL_R - 4, delta);
		coinManager.draw();

		b.draw(a.scoreR, 8, 532);
		a.font.getData().setScale(.4f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, score + "(" + record + ")", 45, 564);

		drawDefaultUI();
		drawInstructions();

		b.end();
		// drawGameOver runs its own b.begin() pass, so it has to follow b.end().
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
		// The buttons answer only once the panel is almost opaque.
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
	 * The instructions flag is not touched here: load() sets it, and a reset after game over keeps
	 * it off.
	 */
	void reset() {
		gameOver = false;
		score = 0;
		speed = 260;
		spawnT = 1.5f;
		ball.y = FLOOR_Y + BALL_R;
		ballV = 0;
		jumpsLeft = 2;
		obstacles.clear();
		coins.clear();
		coinManager.clear();
	}

	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// The panel starts fully shown when the game opens.
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/jump.mp3", Sound.class);
		manager.load(folder + "/bounce.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// Regions and sounds are fetched only after manager.update() reports that every queued
		// asset is loaded.
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			groundR = atlas.findRegion("ground");
			ballR = atlas.findRegion("ball");
			Tools.loadArray(atlas, obstacleR, "obstacle");

			jumpS = manager.get(folder + "/jump.mp3", Sound.class);
			bounceS = manager.get(folder + "/bounce.mp3", Sound.class);

			g.pet.setSize(.2f);
			g.pet.setIdle();
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
		// The record is saved only when it is beaten.
		if (score > record) {
			record = score;
			prefs.putInteger("ballJumpRecord", record);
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
