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
import com.badlogic.gdx.utils.FloatArray;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * The pet hops forward across rows of grass, roads and rivers. A tap in the middle of the screen
 * hops forward, on the left or right third it hops sideways. Cars run it over, in a river it must
 * land on a log, which carries it along. Flies on the grass pay coins, and the score is the
 * furthest row reached.
 */
public class Frogger extends AppHandler {
	final static int WIDTH = 480, HEIGHT = 800;
	final static String folder = "games/frogger";
	final static int GRASS = 0, ROAD = 1, WATER = 2;
	final static float ROW_H = 80, CELL_W = 80, HOP_TIME = .15f;
	/** Cars and logs wrap around a loop a little wider than the screen, so they enter from off screen. */
	final static float LOOP_MIN = -200, LOOP_W = WIDTH + 400;

	TextureRegion backgroundR, instructionsR, logR;
	TextureRegion[] rowR = new TextureRegion[3];
	TextureRegion[] carR = new TextureRegion[3];
	Sound hopS, splashS;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;

	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	Array<Row> rows = new Array<Row>();

	private int score, record, petRow, coinFlyF;
	private float petX, hopT, hopFromX, hopFromRow, camRow, flyT;
	boolean gameOver, instructions, isTouched, justTouched, hopping, sinking;
	float instrAlpha, delta, x, y;

	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int id) {
			reset();
		}
	};

	class Row {
		int num, type, car;
		float speed, width;
		/** Left edges of the cars or logs in this row. */
		FloatArray objects = new FloatArray();
		/** Column of the fly on a grass row, or -1. */
		int flyCol = -1;

		Row(int num, int type) {
			this.num = num;
			this.type = type;
			if (type == GRASS) {
				if (num > 1 && MathUtils.random(2) == 0)
					flyCol = MathUtils.random(WIDTH / (int) CELL_W - 1);
				return;
			}
			// Rows further on move faster, up to double speed by row 100.
			float diff = 1 + Math.min(num, 100) / 100f;
			speed = (type == ROAD ? MathUtils.random(90, 170) : MathUtils.random(50, 100)) * diff
					* (MathUtils.randomBoolean() ? 1 : -1);
			car = MathUtils.random(carR.length - 1);
			width = type == ROAD ? a.w(carR[car]) : a.w(logR);
			// Roads get two or three cars; rivers three logs, so there is always a way across.
			int count = type == ROAD ? MathUtils.random(2, 3) : 3;
			float gap = LOOP_W / count;
			float start = MathUtils.random(gap);
			for (int i = 0; i < count; i++)
				objects.add(LOOP_MIN + start + i * gap);
		}

		void update() {
			for (int i = 0; i < objects.size; i++) {
				float ox = objects.get(i) + speed * delta;
				if (ox > LOOP_MIN + LOOP_W)
					ox -= LOOP_W;
				else if (ox < LOOP_MIN)
					ox += LOOP_W;
				objects.set(i, ox);
			}
		}

		/** True if the point x (with the given half width) overlaps a car or log of this row. */
		boolean touches(float px, float half) {
			for (int i = 0; i < objects.size; i++)
				if (px + half > objects.get(i) && px - half < objects.get(i) + width)
					return true;
			return false;
		}

		void draw() {
			float ry = rowY(num);
			b.draw(rowR[type], 0, ry - ROW_H / 2, WIDTH, ROW_H);
			for (int i = 0; i < objects.size; i++) {
				TextureRegion r = type == ROAD ? carR[car] : logR;
				// Cars face the way they drive.
				boolean flip = type == ROAD && speed < 0;
				m.drawTexture(r, objects.get(i) + width / 2, ry, flip, false, 1, 0);
			}
			if (flyCol >= 0)
				m.drawTexture(a.flyR[coinFlyF], flyCol * CELL_W + CELL_W / 2, ry);
		}
	}

	public Frogger(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);

		record = prefs.getInteger("froggerRecord");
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
		// The fly flaps its two frames ten times a second.
		if ((flyT += delta) >= .1f) {
			flyT = 0;
			coinFlyF = 1 - coinFlyF;
		}
		if (instructions || gameOver)
			return;

		for (Row r : rows)
			r.update();
		// The view keeps the pet two rows above the bottom of the screen.
		camRow += (Math.max(0, petRow - 2) - camRow) * Math.min(1, delta * 6);

		if (hopping) {
			hopT += delta;
			if (hopT >= HOP_TIME) {
				hopping = false;
				landed();
			}
			return;
		}

		Row row = row(petRow);
		if (row.type == WATER) {
			// A log carries the pet; past either edge of the screen it is lost.
			petX += row.speed * delta;
			if (petX < 0 || petX > WIDTH) {
				die(splashS);
				return;
			}
		} else if (row.type == ROAD && row.touches(petX, 25)) {
			die(a.ouchS);
			return;
		}

		if (justTouched && !exitCirc.contains(x, y)) {
			float toX = petX;
			int toRow = petRow;
			if (x < WIDTH / 3f)
				toX -= CELL_W;
			else if (x > WIDTH * 2 / 3f)
				toX += CELL_W;
			else
				toRow++;
			// Sideways hops may not leave the screen. On land they snap back to the column grid.
			if (toX < 0 || toX > WIDTH)
				return;
			if (row(toRow).type != WATER)
				toX = MathUtils.floor(toX / CELL_W) * CELL_W + CELL_W / 2;

			hopping = true;
			hopT = 0;
			hopFromX = petX;
			hopFromRow = petRow;
			petX = toX;
			petRow = toRow;
			g.playSound(hopS);
			g.pet.setAnimation("jump", 4, false);
			g.pet.addIdle();
		}
	}

	private void landed() {
		Row row = row(petRow);
		if (row.type == WATER && !row.touches(petX, 0)) {
			die(splashS);
			return;
		}
		if (row.type == ROAD && row.touches(petX, 25)) {
			die(a.ouchS);
			return;
		}
		if (row.type == GRASS && row.flyCol >= 0 && MathUtils.floor(petX / CELL_W) == row.flyCol) {
			row.flyCol = -1;
			g.addCoins(2);
			coinManager.addCoins(2, petX, rowY(petRow));
			g.playSound(a.coinS);
		}
		if (petRow > score) {
			score = petRow;
			// Rows are added ahead and dropped behind as the pet advances.
			while (rows.peek().num < petRow + 12)
				addRow();
			while (rows.first().num < camRow - 2)
				rows.removeIndex(0);
		}
	}

	private void die(Sound sound) {
		g.playSound(sound);
		// In water the pet sinks out of view while the transition fades.
		sinking = row(petRow).type == WATER;
		gameOver();
	}

	Row row(int num) {
		return rows.get(num - rows.first().num);
	}

	float rowY(float num) {
		return (num - camRow) * ROW_H + ROW_H / 2;
	}

	private void addRow() {
		Row last = rows.peek();
		int num = last.num + 1;
		int type = GRASS;
		// A stretch of one to three road or river rows follows each grass row, and grass comes
		// again after a stretch.
		if (last.type == GRASS) {
			type = MathUtils.randomBoolean() ? ROAD : WATER;
		} else if (MathUtils.random(2) > 0 && stretch(last) < 3) {
			type = last.type;
		}
		rows.add(new Row(num, type));
	}

	/** How many rows of the same type end with row r. */
	private int stretch(Row r) {
		int n = 0;
		for (int i = rows.size - 1; i >= 0 && rows.get(i).type == r.type; i--)
			n++;
		return n;
	}

	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (Row r : rows) {
			float ry = rowY(r.num);
			if (ry > -ROW_H && ry < HEIGHT + ROW_H)
				r.draw();
		}

		// During a hop the pet slides between the two cells and rises on a small arc.
		float px = petX, py = rowY(petRow);
		if (hopping) {
			float t = hopT / HOP_TIME;
			px = MathUtils.lerp(hopFromX, petX, t);
			py = rowY(MathUtils.lerp(hopFromRow, petRow, t)) + MathUtils.sin(t * MathUtils.PI) * 20;
		}
		if (!sinking)
			g.pet.draw(px, py - 25, delta);
		coinManager.draw();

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
		sinking = false;
		hopping = false;
		score = 0;
		petRow = 0;
		camRow = 0;
		petX = WIDTH / 2 - CELL_W / 2;
		coinManager.clear();
		// Rows need the car and log regions for their sizes, so reset runs once the assets are in.
		rows.clear();
		rows.add(new Row(0, GRASS));
		rows.add(new Row(1, GRASS));
		while (rows.peek().num < 12)
			addRow();
	}

	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/hop.mp3", Sound.class);
		manager.load(folder + "/splash.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			logR = atlas.findRegion("log");
			rowR[GRASS] = atlas.findRegion("grass");
			rowR[ROAD] = atlas.findRegion("road");
			rowR[WATER] = atlas.findRegion("water");
			Tools.loadArray(atlas, carR, "car");

			hopS = manager.get(folder + "/hop.mp3", Sound.class);
			splashS = manager.get(folder + "/splash.mp3", Sound.class);

			g.pet.setSize(.2f);
			g.pet.setIdle();
			reset();
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
		if (score > record) {
			record = score;
			prefs.putInteger("froggerRecord", record);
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
