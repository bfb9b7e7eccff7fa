/*
 * Runs a grid Snake round. Each frame `update` copies the touch state into fields and, once assets
 * have loaded, turns swipes into buffered turns. It also advances the snake one cell for each full
 * `stepTime` of elapsed time. `step` moves the head, checks walls and body, and grows the snake or
 * drops its tail. `gameOver` starts a transition, and its listener calls `reset` to rebuild the
 * snake and food. `draw` paints the board, food, body and head from the same cell coordinates.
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
import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * Snake on a 15x16 grid. A swipe turns the snake; it waits for the first swipe or tap before it
 * moves. Each fruit grows it by one and makes it faster; every fifth fruit is golden. Hitting a
 * wall or its own body ends the round.
 */
public class Snake extends AppHandler {
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "games/snake";
	static final String RECORD_KEY = "snakeRecord";

	/**
	 * 15 columns of 32 px fill the 480 px width exactly; 16 rows span 512 px, from y 20 up to 532,
	 * below the score drawn at 570.
	 */
	static final int COLS = 15, ROWS = 16, CELL = 32, GRID_X = 0, GRID_Y = 20;
	/**
	 * Step times are seconds per cell; SWIPE_DST is the drag length in pixels that counts as one
	 * swipe.
	 */
	static final float START_STEP = 0.18f, MIN_STEP = 0.08f, SWIPE_DST = 30;
	/** Directions: 0 right, 1 up, 2 left, 3 down, so the reverse of d is (d + 2) % 4. */
	static final int[] DX = {1, 0, -1, 0}, DY = {0, 1, 0, -1};

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, instructionsR, boardR, headR, bodyR, foodR, goldFoodR;
	Sound eatS;

	/** Index 0 is the head. */
	IntArray snakeX = new IntArray(), snakeY = new IntArray();
	/** At most two turns are buffered, so two quick swipes make a U-turn over two steps. */
	IntArray turns = new IntArray();
	/**
	 * dir indexes DX and DY; it changes only in step, when a buffered turn is taken.
	 */
	int dir, foodX, foodY, score, record;
	boolean goldFood, waitingToStart, swiping;
	/**
	 * stepT holds the time left over since the last step; swipeX and swipeY are where the current
	 * drag is measured from.
	 */
	float stepT, stepTime, swipeX, swipeY;

	float delta, x, y, instrAlpha;
	boolean isTouched, justTouched, instructions, gameOver;

	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
			exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	Transition transition;
	/**
	 * Fires when the game-over transition finishes, so the board is rebuilt behind it rather than
	 * the instant the snake crashes.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};

	public Snake(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		// Reads 0 when no record has been saved yet.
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

		// Checking the exit button first, with else-if, keeps a tap on it from also starting a
		// swipe; it is ignored while the instructions panel is showing.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			g.playSound(a.hardPressS);
			leave();
		} else if (!instructions && !gameOver) {
			updateInput();
			// The snake holds still until the first touch clears waitingToStart in updateInput.
			if (!waitingToStart) updateSnake();
		}
		updateInstructions();
	}

	private void updateInput() {
		if (justTouched) {
			swiping = true;
			swipeX = x;
			swipeY = y;
			waitingToStart = false;
		}
		// Lifting the finger ends the drag, so the next touch sets a fresh anchor.
		if (!isTouched) swiping = false;
		if (!swiping) return;

		float dx = x - swipeX, dy = y - swipeY;
		// Squared lengths avoid a square root: a drag of dx 25, dy -20 gives 625 + 400 = 1025,
		// which reaches 900; |dx| is larger, so it queues right (0).
		if (dx * dx + dy * dy >= SWIPE_DST * SWIPE_DST) {
			if (Math.abs(dx) > Math.abs(dy)) queueTurn(dx > 0 ? 0 : 2);
			else queueTurn(dy > 0 ? 1 : 3);
			// The swipe restarts from here, so one drag can turn several times.
			swipeX = x;
			swipeY = y;
		}
	}

	private void queueTurn(int d) {
		// Compares against the last buffered turn, not dir. Moving right (0), swiping up then left
		// queues 1 and then 2, because 2 only reverses 3. Swiping left at once is dropped as the
		// reverse of 0.
		int last = turns.size > 0 ? turns.peek() : dir;
		if (d != last && d != (last + 2) % 4 && turns.size < 2) turns.add(d);
	}

	private void updateSnake() {
		stepT += delta;
		// A long frame can run several steps; the loop stops as soon as a step ends the round.
		while (stepT >= stepTime && !gameOver) {
			stepT -= stepTime;
			step();
		}
	}

	private void step() {
		// Only one buffered turn is taken per step, so two quick swipes are spread over two cells.
		if (turns.size > 0) dir = turns.removeIndex(0);
		int nx = snakeX.get(0) + DX[dir], ny = snakeY.get(0) + DY[dir];
		boolean eating = nx == foodX && ny == foodY;

		// The tail moves away this step unless the snake grows, so its cell does not count.
		int checked = eating ? snakeX.size : snakeX.size - 1;
		boolean crash = nx < 0 || ny < 0 || nx >= COLS || ny >= ROWS;
		for (int i = 0; i < checked && !crash; i++)
			if (snakeX.get(i) == nx && snakeY.get(i) == ny) crash = true;
		if (crash) {
			g.playSound(a.ouchS);
			gameOver();
			return;
		}

		// The new head is always added; popping the tail when not eating keeps the length, so
		// eating grows it by one.
		snakeX.insert(0, nx);
		snakeY.insert(0, ny);
		if (eating) {
			int coins = goldFood ? 5 : 1;
			score++;
			g.addCoins(coins);
			coinManager.addCoins(coins, cellX(nx), cellY(ny));
			g.playSound(goldFood ? a.coinS : eatS);
			// Shortens each step by 0.004 s, so from 0.18 s it reaches the 0.08 s floor after
			// about 25 fruits.
			stepTime = Math.max(MIN_STEP, stepTime - 0.004f);
			placeFood();
		} else {
			snakeX.pop();
			snakeY.pop();
		}
	}

	private void placeFood() {
		// Snake cells never repeat, because a move onto the body crashes, so this is the number of
		// empty cells.
		int free = COLS * ROWS - snakeX.size;
		// A full board ends the round as a win.
		if (free <= 0) {
			gameOver();
			return;
		}
		// The random index includes free - 1, and the scan counts only empty cells row by row.
		// pick 0 lands on the first empty cell from the bottom-left, and the largest pick lands on
		// the last.
		int pick = MathUtils.random(free - 1);
		for (int cy = 0; cy < ROWS; cy++) for (int cx = 0; cx < COLS; cx++) {
			if (occupied(cx, cy)) continue;
			if (pick-- == 0) {
				foodX = cx;
				foodY = cy;
			}
		}
		// score has already been incremented, so when it is 4 the fruit being placed is the fifth;
		// after reset, score 0 gives a plain one.
		goldFood = score % 5 == 4;
	}

	private boolean occupied(int cx, int cy) {
		for (int i = 0; i < snakeX.size; i++)
			if (snakeX.get(i) == cx && snakeY.get(i) == cy) return true;
		return false;
	}

	float cellX(int cx) {
		return GRID_X + cx * CELL + CELL / 2f;
	}

	float cellY(int cy) {
		return GRID_Y + cy * CELL + CELL / 2f;
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		b.draw(boardR, GRID_X, GRID_Y, COLS * CELL, ROWS * CELL);
		m.drawTexture(goldFood ? goldFoodR : foodR, cellX(foodX), cellY(foodY));
		// Drawn from tail to neck so newer segments overlap older ones, with the head drawn last
		// on top.
		for (int i = snakeX.size - 1; i > 0; i--)
			m.drawTexture(bodyR, cellX(snakeX.get(i)), cellY(snakeY.get(i)));
		// dir times 90 degrees turns the head sprite: 1 (up) gives 90, 3 (down) gives 270.
		m.drawTexture(headR, cellX(snakeX.get(0)), cellY(snakeY.get(0)), 1, dir * 90);

		coinManager.draw();

		b.draw(a.scoreR, 11, 570);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 602);
		if (waitingToStart && !instructions) {
			a.font.getData().setScale(0.5f);
			a.font.draw(b, "Swipe to start", 0, 300, WIDTH, Align.center, false);
		}

		drawDefaultUI();
		drawInstructions();
		b.end();
		// Drawn after the batch ends, since drawGameOver begins its own batch after
		// transition.draw().
		drawGameOver();
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			// Alpha moves 2 per second, so the panel fades fully in or out in half a second.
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
		waitingToStart = true;
		swiping = false;
		score = 0;
		dir = 0;
		stepT = 0;
		stepTime = START_STEP;
		turns.clear();
		coinManager.clear();
		snakeX.clear();
		snakeY.clear();
		// Starts the snake in row 8 at columns 5, 4 and 3, with the head on the right, matching
		// dir 0.
		for (int i = 0; i < 3; i++) {
			snakeX.add(5 - i);
			snakeY.add(ROWS / 2);
		}
		placeFood();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// The round is reset before assets start loading, so snake and food are valid on the first
		// draw.
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/eat.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update() returns true once every queued asset is loaded; only then can the regions and
		// sound be looked up.
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			boardR = atlas.findRegion("board");
			headR = atlas.findRegion("head");
			bodyR = atlas.findRegion("body");
			foodR = atlas.findRegion("food");
			goldFoodR = atlas.findRegion("goldFood");
			eatS = manager.get(folder + "/eat.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		// The transition's listener calls reset when it finishes, starting the next round.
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
		// The exit button fades opposite to the instructions panel, so it is invisible while the
		// panel is up.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, 160);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
		b.setColor(1, 1, 1, instrAlpha);
		// Scaled by instrAlpha about its own centre, so the panel grows as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
