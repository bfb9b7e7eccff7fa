package com.fenlavex.games;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * Bubble shooter. Touch to aim and let go to shoot; the bubble bounces off the sides and sticks to
 * the ceiling or the bubbles it meets. Three or more of one colour pop, and whatever no longer
 * hangs from the ceiling drops. Every fifth shot that pops nothing pushes a new row in from the
 * top; a bubble reaching the line above the shooter ends the round.
 */
public class BubbleShooter extends AppHandler {
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "games/bubbleShooter";
	static final String RECORD_KEY = "bubbleShooterRecord";

	static final int COLORS = 5, ROWS = 11, MAX_COLS = 10, START_ROWS = 5, MISSES_PER_ROW = 5;
	static final float R = 22, D = 44, ROW_H = 38, LEFT = 20, TOP_Y = 520, SHOOTER_X = 240,
			SHOOTER_Y = 60, SPEED = 900, MIN_ANGLE = 15, MAX_ANGLE = 165;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, instructionsR, shooterR, aimR, lineR;
	TextureRegion[] bubbleR = new TextureRegion[COLORS];
	Sound shootS, popS;

	/** Colour of each cell, [row][col], or -1. Row 0 hangs from the ceiling. */
	int[][] grid = new int[ROWS][MAX_COLS];
	/** Flips when a row is pushed in, so every row keeps its sideways offset as it moves down. */
	int parity;
	int current, next, misses, score, record;
	boolean aiming, flying;
	float aimAngle = 90;
	Vector2 shot = new Vector2(), shotVel = new Vector2();
	Array<Vector2> dropping = new Array<>();
	IntArray droppingColor = new IntArray();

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

	public BubbleShooter(Game game) {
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
		updateDropping();

		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			g.playSound(a.hardPressS);
			leave();
		} else if (!instructions && !gameOver) {
			updateAim();
			if (flying) updateShot();
		}
		if (flying) g.pet.lookTowardPointOrRandom(shot.x, shot.y);
		else g.pet.lookTowardPointOrRandom(x, y);
		updateInstructions();
	}

	private void updateAim() {
		if (justTouched && !flying) aiming = true;
		if (!aiming) return;
		aimAngle = MathUtils.clamp(MathUtils.atan2(y - SHOOTER_Y, x - SHOOTER_X) * MathUtils.radiansToDegrees,
				MIN_ANGLE, MAX_ANGLE);
		// A touch below the shooter gives a negative angle; it aims to the nearer side.
		if (y < SHOOTER_Y) aimAngle = x < SHOOTER_X ? MAX_ANGLE : MIN_ANGLE;
		if (!isTouched) {
			aiming = false;
			flying = true;
			shot.set(SHOOTER_X, SHOOTER_Y);
			shotVel.set(SPEED, 0).setAngleDeg(aimAngle);
			g.playSound(shootS);
		}
	}

	private void updateShot() {
		// Substeps of at most 8 units, so the shot cannot skip past a bubble.
		int steps = MathUtils.ceil(SPEED * delta / 8f);
		for (int i = 0; i < steps; i++) {
			shot.mulAdd(shotVel, delta / steps);
			if (shot.x < LEFT + R || shot.x > WIDTH - LEFT - R) {
				shot.x = MathUtils.clamp(shot.x, LEFT + R, WIDTH - LEFT - R);
				shotVel.x = -shotVel.x;
			}
			if (shot.y >= TOP_Y || touchesBubble()) {
				place();
				return;
			}
		}
	}

	private boolean touchesBubble() {
		for (int r = 0; r < ROWS; r++) for (int c = 0; c < cols(r); c++)
			if (grid[r][c] >= 0 && shot.dst(cellX(r, c), cellY(r)) < D * 0.85f) return true;
		return false;
	}

	/** Sticks the shot in the nearest free cell that hangs from the ceiling or a bubble. */
	private void place() {
		flying = false;
		int bestR = -1, bestC = -1;
		float best = Float.MAX_VALUE;
		for (int r = 0; r < ROWS; r++) for (int c = 0; c < cols(r); c++) {
			if (grid[r][c] >= 0 || (r > 0 && !hasNeighbour(r, c))) continue;
			float dst = shot.dst2(cellX(r, c), cellY(r));
			if (dst < best) {
				best = dst;
				bestR = r;
				bestC = c;
			}
		}
		grid[bestR][bestC] = current;

		IntArray group = connected(bestR, bestC, true);
		if (group.size >= 3) {
			int popped = group.size;
			for (int i = 0; i < group.size; i++) remove(group.get(i), false);
			int dropped = dropFloating();
			score += popped + dropped * 2;
			g.addCoins(popped + dropped);
			coinManager.addCoins(Math.min(popped + dropped, 10), cellX(bestR, bestC), cellY(bestR));
			g.playSound(popS);
			if (isEmpty()) {
				g.addCoins(20);
				coinManager.addCoins(10, WIDTH / 2f, 400);
				fillRows(START_ROWS);
			}
		} else if (++misses >= MISSES_PER_ROW) {
			misses = 0;
			pushRow();
		}
		current = onBoard(next) ? next : randomColor();
		next = randomColor();
		for (int c = 0; c < cols(ROWS - 1); c++)
			if (grid[ROWS - 1][c] >= 0) {
				gameOver();
				break;
			}
	}

	/** Cells reached from (row, col) through neighbours; of its colour only, or of any colour. */
	private IntArray connected(int row, int col, boolean sameColor) {
		IntArray found = new IntArray(), open = new IntArray();
		boolean[][] seen = new boolean[ROWS][MAX_COLS];
		open.add(row * MAX_COLS + col);
		seen[row][col] = true;
		while (open.size > 0) {
			int cell = open.pop(), r = cell / MAX_COLS, c = cell % MAX_COLS;
			found.add(cell);
			for (int[] n : neighbours(r, c)) {
				if (seen[n[0]][n[1]] || grid[n[0]][n[1]] < 0) continue;
				if (sameColor && grid[n[0]][n[1]] != grid[row][col]) continue;
				seen[n[0]][n[1]] = true;
				open.add(n[0] * MAX_COLS + n[1]);
			}
		}
		return found;
	}

	/** Drops every bubble that no longer hangs from row 0; returns how many fell. */
	private int dropFloating() {
		boolean[][] held = new boolean[ROWS][MAX_COLS];
		for (int c = 0; c < cols(0); c++) {
			if (grid[0][c] < 0 || held[0][c]) continue;
			IntArray group = connected(0, c, false);
			for (int i = 0; i < group.size; i++) held[group.get(i) / MAX_COLS][group.get(i) % MAX_COLS] = true;
		}
		int dropped = 0;
		for (int r = 0; r < ROWS; r++) for (int c = 0; c < cols(r); c++)
			if (grid[r][c] >= 0 && !held[r][c]) {
				remove(r * MAX_COLS + c, true);
				dropped++;
			}
		return dropped;
	}

	private void remove(int cell, boolean drop) {
		int r = cell / MAX_COLS, c = cell % MAX_COLS;
		if (drop) {
			dropping.add(new Vector2(cellX(r, c), cellY(r)));
			droppingColor.add(grid[r][c]);
		}
		grid[r][c] = -1;
	}

	private void updateDropping() {
		for (int i = dropping.size - 1; i >= 0; i--) {
			if ((dropping.get(i).y -= 600 * delta) < -R) {
				dropping.removeIndex(i);
				droppingColor.removeIndex(i);
			}
		}
	}

	private Array<int[]> neighbours(int r, int c) {
		Array<int[]> list = new Array<>(6);
		// An offset row sits half a bubble to the right, so its neighbours above and below are c
		// and c + 1; for the other rows they are c - 1 and c.
		int shift = offset(r) ? 0 : -1;
		int[][] candidates = {{r, c - 1}, {r, c + 1}, {r - 1, c + shift}, {r - 1, c + shift + 1},
				{r + 1, c + shift}, {r + 1, c + shift + 1}};
		for (int[] n : candidates)
			if (n[0] >= 0 && n[0] < ROWS && n[1] >= 0 && n[1] < cols(n[0])) list.add(n);
		return list;
	}

	private boolean hasNeighbour(int r, int c) {
		for (int[] n : neighbours(r, c)) if (grid[n[0]][n[1]] >= 0) return true;
		return false;
	}

	/** Every row moves down one and a new full row comes in at the top. */
	private void pushRow() {
		for (int r = ROWS - 1; r > 0; r--) grid[r] = grid[r - 1];
		grid[0] = new int[MAX_COLS];
		parity ^= 1;
		java.util.Arrays.fill(grid[0], -1);
		for (int c = 0; c < cols(0); c++) grid[0][c] = MathUtils.random(COLORS - 1);
	}

	private void fillRows(int rows) {
		for (int[] row : grid) java.util.Arrays.fill(row, -1);
		for (int r = 0; r < rows; r++) for (int c = 0; c < cols(r); c++) grid[r][c] = MathUtils.random(COLORS - 1);
	}

	private boolean isEmpty() {
		for (int[] row : grid) for (int colour : row) if (colour >= 0) return false;
		return true;
	}

	private boolean onBoard(int colour) {
		for (int[] row : grid) for (int cell : row) if (cell == colour) return true;
		return isEmpty();
	}

	/** A colour still on the board, so every shot can be matched; any colour on an empty board. */
	private int randomColor() {
		IntArray present = new IntArray();
		for (int[] row : grid) for (int colour : row) if (colour >= 0 && !present.contains(colour)) present.add(colour);
		return present.size > 0 ? present.random() : MathUtils.random(COLORS - 1);
	}

	boolean offset(int r) {
		return ((r + parity) & 1) == 1;
	}

	int cols(int r) {
		return offset(r) ? MAX_COLS - 1 : MAX_COLS;
	}

	float cellX(int r, int c) {
		return LEFT + R + c * D + (offset(r) ? R : 0);
	}

	float cellY(int r) {
		return TOP_Y - r * ROW_H;
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		b.draw(lineR, LEFT, cellY(ROWS - 1) + R, WIDTH - 2 * LEFT, a.h(lineR));
		for (int r = 0; r < ROWS; r++) for (int c = 0; c < cols(r); c++)
			if (grid[r][c] >= 0) m.drawTexture(bubbleR[grid[r][c]], cellX(r, c), cellY(r));
		for (int i = 0; i < dropping.size; i++)
			m.drawTexture(bubbleR[droppingColor.get(i)], dropping.get(i).x, dropping.get(i).y);

		if (aiming) {
			for (int i = 1; i <= 8; i++)
				m.drawTexture(aimR, SHOOTER_X + MathUtils.cosDeg(aimAngle) * i * 40,
						SHOOTER_Y + MathUtils.sinDeg(aimAngle) * i * 40, 1 - i * 0.08f);
		}
		m.drawTexture(shooterR, SHOOTER_X, SHOOTER_Y - 10, 1, aimAngle - 90);
		if (flying) m.drawTexture(bubbleR[current], shot.x, shot.y);
		else m.drawTexture(bubbleR[current], SHOOTER_X, SHOOTER_Y);
		m.drawTexture(bubbleR[next], SHOOTER_X - 90, SHOOTER_Y - 20, 0.7f);

		g.pet.setSize(0.25f);
		g.pet.draw(400, 10, delta);
		coinManager.draw();

		b.draw(a.scoreR, 11, 570);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 602);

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
		aiming = false;
		flying = false;
		score = 0;
		misses = 0;
		parity = 0;
		coinManager.clear();
		dropping.clear();
		droppingColor.clear();
		fillRows(START_ROWS);
		current = randomColor();
		next = randomColor();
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
		manager.load(folder + "/shoot.mp3", Sound.class);
		manager.load(folder + "/pop.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.loadMusic(Songs.MODERATE);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			shooterR = atlas.findRegion("shooter");
			aimR = atlas.findRegion("aim");
			lineR = atlas.findRegion("line");
			Tools.loadArray(atlas, bubbleR, "bubble");
			shootS = manager.get(folder + "/shoot.mp3", Sound.class);
			popS = manager.get(folder + "/pop.mp3", Sound.class);
			// The loading screen has posed the pet, so its animation is set once loading is done.
			g.pet.setAnimation("idle0", true);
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
