/*
 * Runs a brick-breaking round. update copies the frame's touch state, polls asset loading, then
 * calls updateGame every frame, which always turns the pet toward the ball and, only while play is
 * live, moves the paddle, launches or moves the ball and breaks bricks through hitBrick. hitBrick
 * and updateGame share ballHeld: a cleared wall sets it so the ball stops at once. Losing the last
 * of three balls calls gameOver, whose transition calls reset through its listener.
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
import com.badlogic.gdx.math.Vector2;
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
 * The paddle follows the finger along the bottom and bounces the ball up into a wall of bricks.
 * Each brick broken scores a point and a coin, a cleared wall gives a bonus and a faster ball,
 * and the game ends when the third ball is lost.
 */
public class BrickBreaker extends AppHandler {
	final static int WIDTH = 480, HEIGHT = 800;
	final static String folder = "games/brickBreaker";
	/**
	 * Each wall holds ROWS × COLS = 42 bricks.
	 */
	final static int ROWS = 6, COLS = 7;
	/**
	 * PADDLE_Y is the paddle's centre line, so its rectangle spans 118 to 142. TOP_WALL is the
	 * ceiling the ball bounces off.
	 */
	final static float PADDLE_Y = 130, TOP_WALL = 610, BALL_R = 12;

	TextureRegion backgroundR, instructionsR, paddleR, ballR;
	TextureRegion[] brickR = new TextureRegion[4];
	Sound hitS, breakS;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;

	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	Array<Brick> bricks = new Array<Brick>();
	Circle ball = new Circle(0, 0, BALL_R);
	Vector2 ballV = new Vector2();
	Rectangle paddle = new Rectangle(0, PADDLE_Y - 12, 110, 24);

	private int score, record, lives, level;
	/**
	 * While ballHeld is set the ball rides on the paddle and waits for a tap.
	 */
	private boolean ballHeld;
	boolean gameOver, instructions, isTouched, justTouched;
	float instrAlpha, delta, x, y;

	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int id) {
			reset();
		}
	};

	/**
	 * Bricks are 60 by 26 in a 64 by 30 grid, leaving 4 units between neighbours; color indexes
	 * brickR.
	 */
	class Brick {
		Rectangle bounds;
		int color;

		Brick(float x, float y, int color) {
			bounds = new Rectangle(x, y, 60, 26);
			this.color = color;
		}
	}

	public BrickBreaker(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);

		record = prefs.getInteger("brickBreakerRecord");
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
		// updateGame runs even behind the instructions, so the pet keeps facing the ball; its own
		// check stops the rest.
		updateGame();
		transition.update(delta);

		if (justTouched && !instructions && exitCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			leave();
		}
		updateInstructions();
	}

	private void updateGame() {
		g.pet.lookTowardPoint(ball.x, ball.y);
		if (instructions || gameOver)
			return;

		// The paddle follows the finger anywhere below the bricks.
		if (isTouched && y < 380)
			paddle.x = MathUtils.clamp(x - paddle.width / 2, 0, WIDTH - paddle.width);

		if (ballHeld) {
			// The ball's centre sits BALL_R above the paddle top, so it rests on the paddle and
			// follows it.
			ball.setPosition(paddle.x + paddle.width / 2, paddle.y + paddle.height + BALL_R);
			// A tap anywhere below the bricks launches the ball up and slightly to a random side.
			if (justTouched && y < 380) {
				ballHeld = false;
				// The launch starts straight up at ballSpeed and turns by a whole number of
				// degrees from -25 to 25.
				ballV.set(0, ballSpeed()).rotateDeg(MathUtils.random(-25, 25));
			}
			return;
		}

		// Moving one axis at a time tells which face of a brick was hit.
		ball.x += ballV.x * delta;
		if (ball.x < BALL_R || ball.x > WIDTH - BALL_R) {
			ball.x = MathUtils.clamp(ball.x, BALL_R, WIDTH - BALL_R);
			ballV.x = -ballV.x;
			g.playSound(hitS);
		} else if (hitBrick()) {
			// Undoing the step returns the ball to where it was before reversing it; one step
			// breaks at most one brick, since hitBrick stops at the first overlap.
			ball.x -= ballV.x * delta;
			ballV.x = -ballV.x;
		}
		// A cleared wall puts the ball back on the paddle at once.
		if (ballHeld)
			return;
		ball.y += ballV.y * delta;
		if (ball.y > TOP_WALL - BALL_R) {
			ball.y = TOP_WALL - BALL_R;
			ballV.y = -ballV.y;
			g.playSound(hitS);
		} else if (hitBrick()) {
			ball.y -= ballV.y * delta;
			ballV.y = -ballV.y;
		}

		// Off the paddle the ball leaves at an angle set by where it struck, up to 60 degrees.
		if (ballV.y < 0 && Intersector.overlaps(ball, paddle)) {
			// offset runs from -1 at the left end to 1 at the right: striking 27.5 right of centre
			// gives 0.5, and turning straight up by -30 degrees sends the ball up and to the
			// right. Checking only downward motion keeps a ball still inside the paddle from
			// turning back.
			float offset = MathUtils.clamp((ball.x - paddle.x - paddle.width / 2) / (paddle.width / 2), -1, 1);
			// Every paddle hit resets the speed to ballSpeed, so a raised level takes effect here
			// or at launch.
			ballV.set(0, ballSpeed()).rotateDeg(-offset * 60);
			g.playSound(hitS);
		}

		// With lives left, ballHeld puts the ball back on the paddle next frame; losing the third
		// ends the round.
		if (ball.y < -BALL_R) {
			g.playSound(a.ouchS);
			if (--lives <= 0)
				gameOver();
			else
				ballHeld = true;
		}
	}

	/** Breaks the first brick the ball overlaps; true if there was one. */
	private boolean hitBrick() {
		for (int i = 0; i < bricks.size; i++) {
			Brick brick = bricks.get(i);
			if (Intersector.overlaps(ball, brick.bounds)) {
				// The loop returns right after removeIndex, so removing during the forward walk
				// skips nothing.
				bricks.removeIndex(i);
				score++;
				g.addCoins(1);
				// The coin effect starts at the brick's centre, half of 60 by 26.
				coinManager.addCoins(1, brick.bounds.x + 30, brick.bounds.y + 13);
				g.playSound(breakS);

				if (bricks.size == 0) {
					// A cleared wall pays a bonus, and the next one comes with a faster ball.
					g.addCoins(10);
					coinManager.addCoins(10, WIDTH / 2, 480);
					g.playSound(a.coinS);
					// level only drives ballSpeed; ballHeld tells updateGame to skip the vertical
					// step.
					level++;
					buildWall();
					ballHeld = true;
				}
				return true;
			}
		}
		return false;
	}

	private float ballSpeed() {
		// Speed is 420 plus 30 per level, stopping at 720 from level 10.
		return 420 + Math.min(level, 10) * 30;
	}

	private void buildWall() {
		bricks.clear();
		// The grid is 7 × 64 = 448 wide, so left is (480 − 448) / 2 + 2 = 18 and the last brick
		// ends at 462; rows run from y 560 down to 410, all above the touch limit of 380.
		float left = (WIDTH - COLS * 64) / 2f + 2;
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				bricks.add(new Brick(left + c * 64, 560 - r * 30, r % brickR.length));
	}

	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (Brick brick : bricks)
			b.draw(brickR[brick.color], brick.bounds.x, brick.bounds.y, brick.bounds.width, brick.bounds.height);
		b.draw(paddleR, paddle.x, paddle.y, paddle.width, paddle.height);
		m.drawTexture(ballR, ball.x, ball.y);

		g.pet.draw(60, 10, delta);
		coinManager.draw();

		b.draw(a.scoreR, 8, 532);
		a.font.getData().setScale(.4f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, score + "(" + record + ")", 45, 564);
		// One heart is drawn per remaining life.
		for (int i = 0; i < lives; i++)
			m.drawTexture(a.heartR, 320 + i * 40, 580, .7f);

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

	/**
	 * A new round restores three lives and level 0, centres the paddle with the ball held on it,
	 * and builds a fresh wall; the record is kept.
	 */
	void reset() {
		gameOver = false;
		score = 0;
		lives = 3;
		level = 0;
		ballHeld = true;
		paddle.x = WIDTH / 2 - paddle.width / 2;
		ball.setPosition(WIDTH / 2, paddle.y + paddle.height + BALL_R);
		coinManager.clear();
		buildWall();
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
		manager.load(folder + "/hit.mp3", Sound.class);
		manager.load(folder + "/break.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		if (manager.update()) {
			a.loadMusic(Songs.CALM);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			paddleR = atlas.findRegion("paddle");
			ballR = atlas.findRegion("ball");
			Tools.loadArray(atlas, brickR, "brick");

			hitS = manager.get(folder + "/hit.mp3", Sound.class);
			breakS = manager.get(folder + "/break.mp3", Sound.class);

			g.pet.setSize(.2f);
			g.pet.setIdle();
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
		if (score > record) {
			record = score;
			prefs.putInteger("brickBreakerRecord", record);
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

	/**
	 * The panel scales with instrAlpha about its centre over an overlay up to 70 percent dark.
	 */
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
