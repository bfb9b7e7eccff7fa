/*
 * Runs the shape-tracing game. newShape builds the outline from unit coordinates scaled about the
 * board centre and sets the round's time. updateGame records the stroke while the finger is down,
 * then calls judge on release or fail when time runs out. Either way a judged pause of 1.2 s
 * follows, after which the next shape comes or, with no lives left, gameOver saves the record and
 * starts the transition whose listener calls reset. draw paints the outline, stroke, time bar,
 * hearts and the last percentage. load must come first; its reset prepares the first shape before
 * any frame runs.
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
 * Trace the shape. A faint outline is shown on the board and the player draws over it in one
 * stroke before the clock runs out. On release the stroke is scored: the share of the outline it
 * covers and the share of the stroke that stays on the outline, whichever is lower. A good enough
 * trace scores and pays; a poor one or running out of time costs a life.
 */
public class Drawing extends AppHandler {
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "games/drawing";
	static final String RECORD_KEY = "drawingRecord";

	/**
	 * Strokes must start inside this rectangle, and every recorded point is clamped to it.
	 */
	static final Rectangle BOARD = new Rectangle(20, 60, 440, 460);
	/**
	 * Shapes use unit coordinates scaled by SIZE about the centre, so an outline spans 340 units
	 * and fits the board. TOLERANCE is the distance that counts as on the line, and SAMPLE the
	 * spacing of outline samples. PASS and GOOD are the accuracy levels for 3 and 5 coins, and the
	 * times are in seconds.
	 */
	static final float CENTER_X = 240, CENTER_Y = 290, SIZE = 170, TOLERANCE = 24, SAMPLE = 8,
			PASS = 0.7f, GOOD = 0.9f, START_TIME = 10, MIN_TIME = 4;
	static final int LIVES = 3, SHAPES = 7;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, instructionsR, boardR, pencilR, heartR;
	Sound correctS, wrongS;

	/** The outline of the current shape, closed or open, and the player's stroke. */
	Array<Vector2> shape = new Array<>(), stroke = new Array<>();
	/**
	 * drawing is true while a stroke is being recorded; judged is true during the pause after a
	 * result.
	 */
	boolean drawing, judged;
	/**
	 * lastShape is -1 until the first shape is chosen.
	 */
	int score, record, lives, lastShape = -1;
	/**
	 * roundTime is kept to scale the time bar, resultT counts down the pause, and accuracy holds
	 * the last result from 0 to 1.
	 */
	float timeLeft, roundTime, resultT, accuracy;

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

	public Drawing(Game game) {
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
		// After a judgement the result stays up for a moment before the next shape.
		if (judged) {
			resultT -= delta;
			if (resultT <= 0) {
				// Lives are checked only after the pause, so the final result stays visible before
				// game over.
				if (lives <= 0) gameOver();
				else newShape();
			}
			return;
		}

		// A touch starting outside the board is ignored. One starting inside begins a new stroke
		// and drops any earlier one, such as a tap that judge ignored.
		if (justTouched && BOARD.contains(x, y)) {
			drawing = true;
			stroke.clear();
		}
		if (drawing) {
			// Clamping keeps the stroke on the board when the finger slides off it.
			float px = MathUtils.clamp(x, BOARD.x, BOARD.x + BOARD.width);
			float py = MathUtils.clamp(y, BOARD.y, BOARD.y + BOARD.height);
			// Points closer than 4 units to the previous one are skipped, which keeps the stroke,
			// and the judging loops over it, short.
			if (stroke.size == 0 || stroke.peek().dst(px, py) >= 4) stroke.add(new Vector2(px, py));
			if (!isTouched) {
				drawing = false;
				// The release frame still adds its point before judging, and the return keeps the
				// clock from ticking on that frame.
				judge();
				return;
			}
		}

		timeLeft -= delta;
		// The clock also runs during a stroke, so running out mid-stroke fails with accuracy 0.
		if (timeLeft <= 0) {
			drawing = false;
			accuracy = 0;
			fail();
		}
	}

	private void judge() {
		// A stroke that is only a tap is ignored, so the clock keeps running.
		if (stroke.size < 3) return;
		// Each outline segment is sampled at n points at most SAMPLE apart. The segment's end is
		// the next segment's start, so k stops before n. A 340-unit square side gives n = ceil(340
		// / 8) = 43, or 172 samples for the whole square.
		float covered = 0, samples = 0;
		for (int i = 0; i < shape.size - 1; i++) {
			Vector2 p0 = shape.get(i), p1 = shape.get(i + 1);
			int n = Math.max(1, MathUtils.ceil(p0.dst(p1) / SAMPLE));
			for (int k = 0; k < n; k++) {
				float t = k / (float) n;
				samples++;
				if (nearStroke(p0.x + (p1.x - p0.x) * t, p0.y + (p1.y - p0.y) * t)) covered++;
			}
		}
		float onShape = 0;
		// Second measure: the share of stroke points within TOLERANCE of the outline.
		for (Vector2 p : stroke) if (distToShape(p.x, p.y) <= TOLERANCE) onShape++;
		// Taking the lower share means that tracing half the outline neatly, or scribbling over
		// the whole board, both score low. With 150 of 172 samples covered (0.87) and 90 of 100
		// points on the shape (0.9), accuracy is 0.87, a pass worth 3 coins.
		accuracy = Math.min(covered / samples, onShape / stroke.size);

		if (accuracy >= PASS) {
			score++;
			int coins = accuracy >= GOOD ? 5 : 3;
			g.addCoins(coins);
			coinManager.addCoins(coins, CENTER_X, CENTER_Y);
			g.playSound(correctS);
			judged = true;
			resultT = 1.2f;
		} else fail();
	}

	/**
	 * Shared by a poor trace and a timeout. Lives may reach 0 here; game over waits until the
	 * pause ends.
	 */
	private void fail() {
		lives--;
		g.playSound(wrongS);
		judged = true;
		resultT = 1.2f;
	}

	/**
	 * judge calls this only with at least 3 stroke points, so there is always at least one segment
	 * to test.
	 */
	private boolean nearStroke(float px, float py) {
		for (int i = 0; i < stroke.size - 1; i++) {
			Vector2 p0 = stroke.get(i), p1 = stroke.get(i + 1);
			if (Intersector.distanceSegmentPoint(p0.x, p0.y, p1.x, p1.y, px, py) <= TOLERANCE) return true;
		}
		return false;
	}

	private float distToShape(float px, float py) {
		float min = Float.MAX_VALUE;
		for (int i = 0; i < shape.size - 1; i++) {
			Vector2 p0 = shape.get(i), p1 = shape.get(i + 1);
			min = Math.min(min, Intersector.distanceSegmentPoint(p0.x, p0.y, p1.x, p1.y, px, py));
		}
		return min;
	}

	/** Picks a shape other than the last one; each gets less time than the one before. */
	private void newShape() {
		judged = false;
		drawing = false;
		stroke.clear();
		shape.clear();
		// Rolls one of SHAPES - 1 values and shifts any roll at or above lastShape up by one,
		// choosing evenly among the other six. With lastShape 2, a roll of 2 becomes 3 and a roll
		// of 5 becomes 6. On the first call lastShape is -1, so the roll stays in 0..5.
		int type = MathUtils.random(SHAPES - 2);
		if (type >= lastShape && lastShape >= 0) type++;
		lastShape = type;
		switch (type) {
			case 0: // circle
				// 37 points at 10-degree steps; the last repeats the first so the circle closes.
				for (int i = 0; i <= 36; i++) add(MathUtils.cosDeg(i * 10), MathUtils.sinDeg(i * 10));
				break;
			case 1: // square
				// Closed shapes repeat their first point at the end, so the closing side is drawn,
				// sampled and measured like the others.
				add(-1, -1); add(1, -1); add(1, 1); add(-1, 1); add(-1, -1);
				break;
			case 2: // triangle
				add(-1, -0.8f); add(1, -0.8f); add(0, 1); add(-1, -0.8f);
				break;
			case 3: // five-pointed star
				for (int i = 0; i <= 10; i++) {
					// Alternates outer radius 1 and inner radius 0.42 every 36 degrees from the
					// top; 11 points close the star.
					float r = i % 2 == 0 ? 1 : 0.42f;
					add(r * MathUtils.cosDeg(90 + i * 36), r * MathUtils.sinDeg(90 + i * 36));
				}
				break;
			case 4: // heart
				for (int i = 0; i <= 40; i++) {
					float t = i * MathUtils.PI2 / 40;
					float hx = 16 * MathUtils.sin(t) * MathUtils.sin(t) * MathUtils.sin(t);
					float hy = 13 * MathUtils.cos(t) - 5 * MathUtils.cos(2 * t) - 2 * MathUtils.cos(3 * t) - MathUtils.cos(4 * t);
					// The curve's x spans ±16, so dividing by 17 keeps it inside the unit square,
					// and the 0.1 moves it up slightly.
					add(hx / 17f, hy / 17f + 0.1f);
				}
				break;
			case 5: // zigzag
				// An open line of 7 points from x -1 to 1 in steps of 1/3, alternating y -0.5 and
				// 0.5.
				for (int i = 0; i <= 6; i++) add(-1 + i / 3f, i % 2 == 0 ? -0.5f : 0.5f);
				break;
			default: // house
				add(-0.8f, -1); add(0.8f, -1); add(0.8f, 0.2f); add(0, 1); add(-0.8f, 0.2f); add(-0.8f, -1);
				break;
		}
		// 10 s minus 0.4 s per point, down to a floor of 4 s from a score of 15. judge raises the
		// score before newShape runs, so a pass already shortens the next round.
		roundTime = Math.max(MIN_TIME, START_TIME - score * 0.4f);
		timeLeft = roundTime;
	}

	private void add(float sx, float sy) {
		// Unit point (1, -1) maps to (410, 120).
		shape.add(new Vector2(CENTER_X + sx * SIZE, CENTER_Y + sy * SIZE));
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		b.draw(boardR, BOARD.x, BOARD.y, BOARD.width, BOARD.height);
		b.setColor(0.6f, 0.75f, 1, 0.8f);
		drawPath(shape, 18);
		// Grey while drawing, then green or red by PASS once judged; a timeout, with accuracy 0,
		// shows red.
		Color ink = !judged ? Color.DARK_GRAY : accuracy >= PASS ? Color.FOREST : Color.FIREBRICK;
		b.setColor(ink);
		drawPath(stroke, 8);
		b.setColor(Color.WHITE);
		if (drawing && stroke.size > 0) b.draw(pencilR, stroke.peek().x, stroke.peek().y);

		// The time bar shrinks along the bottom edge of the board.
		if (!judged) {
			b.setColor(Color.ORANGE);
			// Width is the board width times the fraction of time left; max(0) stops a negative
			// width on the frame where timeLeft dips below zero.
			b.draw(a.whiteR, BOARD.x, BOARD.y - 24, BOARD.width * Math.max(0, timeLeft) / roundTime, 12);
			b.setColor(Color.WHITE);
		}
		coinManager.draw();

		b.draw(a.scoreR, 11, 570);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 602);
		for (int i = 0; i < lives; i++) m.drawTexture(heartR, 260 + i * 40, 590, 0.7f);
		if (judged) {
			a.font.getData().setScale(0.6f);
			// Rounds to a whole percent, so 0.874 shows 87%.
			a.font.draw(b, MathUtils.round(accuracy * 100) + "%", 0, 560, WIDTH, Align.center, false);
		}

		drawDefaultUI();
		drawInstructions();
		b.end();
		drawGameOver();
	}

	/** Lines as stretched white quads with a square on every joint, drawn in the batch colour. */
	private void drawPath(Array<Vector2> path, float width) {
		for (int i = 0; i < path.size; i++) {
			Vector2 p = path.get(i);
			// A square on every point fills the gaps where rotated segments meet.
			b.draw(a.whiteR, p.x - width / 2, p.y - width / 2, width, width);
			if (i == path.size - 1) break;
			Vector2 q = path.get(i + 1);
			float angle = MathUtils.atan2(q.y - p.y, q.x - p.x) * MathUtils.radiansToDegrees;
			// The quad's origin is its left middle, so rotating by angle swings a p.dst(q)-long
			// bar from p to q.
			b.draw(a.whiteR, p.x, p.y - width / 2, 0, width / 2, p.dst(q), width, 1, 1, angle);
		}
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
		lives = LIVES;
		accuracy = 0;
		coinManager.clear();
		// lastShape is not cleared, so a new round's first shape differs from the previous round's
		// last one. newShape also clears judged, the stroke and the clock.
		newShape();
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
		manager.load(folder + "/correct.mp3", Sound.class);
		manager.load(folder + "/wrong.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.loadMusic(Songs.CALM);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			boardR = atlas.findRegion("board");
			pencilR = atlas.findRegion("pencil");
			heartR = atlas.findRegion("heart");
			correctS = manager.get(folder + "/correct.mp3", Sound.class);
			wrongS = manager.get(folder + "/wrong.mp3", Sound.class);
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
		// The exit button fades in as the instruction panel fades out.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, 160);
	}

	void drawInstructions() {
		// Nothing is drawn once the panel has fully faded.
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
