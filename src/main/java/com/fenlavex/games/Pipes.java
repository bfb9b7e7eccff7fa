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
 * Pipe puzzle. Water comes in from the tap on the left edge and must reach the drain on the right
 * edge. Tapping a tile turns it a quarter clockwise. Every board is built around a random path, so
 * it can always be solved. A solved board pays and brings the next one with a shorter clock; the
 * round ends when the clock runs out.
 */
public class Pipes extends AppHandler {
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "games/pipes";
	static final String RECORD_KEY = "pipesRecord";

	static final int COLS = 6, ROWS = 7, TILE = 68, GRID_X = 36, GRID_Y = 40;
	/** Openings as bits: up 1, right 2, down 4, left 8. */
	static final int UP = 1, RIGHT = 2, DOWN = 4, LEFT = 8;
	static final int[] DIRS = {UP, RIGHT, DOWN, LEFT}, DX = {0, 1, 0, -1}, DY = {1, 0, -1, 0};
	static final float START_TIME = 45, MIN_TIME = 15;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, instructionsR, tileR, pipeR, waterR, tapR, drainR;
	Sound turnS, solvedS;

	/** Openings of each tile, [col][row]. */
	int[][] tiles = new int[COLS][ROWS];
	boolean[][] wet = new boolean[COLS][ROWS];
	int startRow, endRow, score, record;
	float timeLeft, roundTime, solvedT;
	boolean solved;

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

	public Pipes(Game game) {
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

		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			g.playSound(a.hardPressS);
			leave();
		} else if (!instructions && !gameOver) {
			updateGame();
		}
		updateInstructions();
	}

	private void updateGame() {
		// The solved board stays up with its water for a moment before the next one.
		if (solved) {
			if ((solvedT -= delta) <= 0) newBoard();
			return;
		}
		if (justTouched) {
			int col = MathUtils.floor((x - GRID_X) / TILE), row = MathUtils.floor((y - GRID_Y) / TILE);
			if (col >= 0 && col < COLS && row >= 0 && row < ROWS) {
				tiles[col][row] = turn(tiles[col][row]);
				g.playSound(turnS);
				if (flow()) solve();
			}
		}
		timeLeft -= delta;
		if (timeLeft <= 0) gameOver();
	}

	static int turn(int openings) {
		return ((openings << 1) | (openings >> 3)) & 15;
	}

	static int opposite(int dir) {
		return dir << 2 > 8 ? dir >> 2 : dir << 2;
	}

	/** Floods from the tap through connected openings. True when the water leaves at the drain. */
	private boolean flow() {
		for (boolean[] column : wet) java.util.Arrays.fill(column, false);
		if ((tiles[0][startRow] & LEFT) == 0) return false;
		IntArray open = new IntArray();
		open.add(startRow);
		wet[0][startRow] = true;
		while (open.size > 0) {
			int cell = open.pop(), col = cell / ROWS, row = cell % ROWS;
			for (int d = 0; d < 4; d++) {
				if ((tiles[col][row] & DIRS[d]) == 0) continue;
				int nc = col + DX[d], nr = row + DY[d];
				if (nc < 0 || nr < 0 || nc >= COLS || nr >= ROWS || wet[nc][nr]) continue;
				if ((tiles[nc][nr] & opposite(DIRS[d])) == 0) continue;
				wet[nc][nr] = true;
				open.add(nc * ROWS + nr);
			}
		}
		return wet[COLS - 1][endRow] && (tiles[COLS - 1][endRow] & RIGHT) != 0;
	}

	private void solve() {
		solved = true;
		solvedT = 1.2f;
		score++;
		// Five coins plus one for every ten seconds left.
		int coins = 5 + (int) (timeLeft / 10);
		g.addCoins(coins);
		coinManager.addCoins(coins, WIDTH - 30, GRID_Y + endRow * TILE + TILE / 2f);
		g.playSound(solvedS);
	}

	/**
	 * Builds a board around a random path from the tap to the drain that never steps left, so it
	 * always ends. Path tiles keep their shape (straight or corner); every tile is then turned at
	 * random.
	 */
	private void newBoard() {
		solved = false;
		for (int c = 0; c < COLS; c++) for (int r = 0; r < ROWS; r++) tiles[c][r] = 0;
		boolean[][] used = new boolean[COLS][ROWS];
		startRow = MathUtils.random(ROWS - 1);
		int col = 0, row = startRow, from = LEFT;
		while (true) {
			used[col][row] = true;
			int to;
			boolean canUp = row + 1 < ROWS && !used[col][row + 1], canDown = row > 0 && !used[col][row - 1];
			if (MathUtils.randomBoolean(0.4f) || !(canUp || canDown)) to = RIGHT;
			else if (canUp && (!canDown || MathUtils.randomBoolean())) to = UP;
			else to = DOWN;
			tiles[col][row] = from | to;
			if (to == RIGHT) {
				if (col == COLS - 1) break;
				col++;
				from = LEFT;
			} else {
				row += to == UP ? 1 : -1;
				from = opposite(to);
			}
		}
		endRow = row;
		for (int c = 0; c < COLS; c++) for (int r = 0; r < ROWS; r++) {
			if (tiles[c][r] == 0) tiles[c][r] = MathUtils.randomBoolean() ? UP | DOWN : UP | RIGHT;
			for (int t = MathUtils.random(3); t > 0; t--) tiles[c][r] = turn(tiles[c][r]);
		}
		// A board that happens to come out solved is turned at the tap until it is not; a tile is
		// open to the left in only two of its four turns, so this ends.
		while (flow()) tiles[0][startRow] = turn(tiles[0][startRow]);
		roundTime = Math.max(MIN_TIME, START_TIME - score * 3);
		timeLeft = roundTime;
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (int c = 0; c < COLS; c++) for (int r = 0; r < ROWS; r++) {
			float cx = GRID_X + c * TILE + TILE / 2f, cy = GRID_Y + r * TILE + TILE / 2f;
			b.draw(tileR, cx - TILE / 2f + 1, cy - TILE / 2f + 1, TILE - 2, TILE - 2);
			TextureRegion armR = wet[c][r] ? waterR : pipeR;
			// Each opening is an arm from the centre to the edge, turned to its side.
			for (int d = 0; d < 4; d++) {
				if ((tiles[c][r] & DIRS[d]) == 0) continue;
				b.draw(armR, cx - a.w(armR) / 2, cy, a.w(armR) / 2, 0, a.w(armR), TILE / 2f, 1, 1, -90 * d);
			}
			b.draw(armR, cx - 12, cy - 12, 24, 24);
		}
		m.drawTexture(tapR, GRID_X - 16, GRID_Y + startRow * TILE + TILE / 2f);
		m.drawTexture(drainR, GRID_X + COLS * TILE + 16, GRID_Y + endRow * TILE + TILE / 2f);

		if (!solved) {
			b.setColor(Color.SKY);
			b.draw(a.whiteR, GRID_X, GRID_Y + ROWS * TILE + 8, COLS * TILE * Math.max(0, timeLeft) / roundTime, 10);
			b.setColor(Color.WHITE);
		}
		coinManager.draw();

		b.draw(a.scoreR, 11, 570);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 602);
		a.font.draw(b, Integer.toString(MathUtils.ceil(Math.max(0, timeLeft))), 0, 602, WIDTH - 40, Align.right, false);

		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}

	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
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
		coinManager.clear();
		newBoard();
	}

	@Override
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
		manager.load(folder + "/turn.mp3", Sound.class);
		manager.load(folder + "/solved.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.loadMusic(Songs.CALM);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			tileR = atlas.findRegion("tile");
			pipeR = atlas.findRegion("pipe");
			waterR = atlas.findRegion("water");
			tapR = atlas.findRegion("tap");
			drainR = atlas.findRegion("drain");
			turnS = manager.get(folder + "/turn.mp3", Sound.class);
			solvedS = manager.get(folder + "/solved.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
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
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, 160);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
