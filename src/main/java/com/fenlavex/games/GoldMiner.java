/*
 * A timed claw game: update copies the frame's input, waits on asset loading, then runs
 * updateGame, which moves the claw through swing, extend and retract and reads the same fields
 * that draw renders. The claw tip is always derived by updateTip from angle and len around the
 * fixed pivot. A grabbed item leaves items and becomes held, is dragged along with the tip, and is
 * scored by collect once the rope is back at rest. When the clock hits zero, gameOver starts the
 * transition, and its listener calls reset for a fresh round. load must run first: it shows the
 * instructions, resets the round and queues the assets.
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
 * The pet sits at the top of a mine and swings a claw on a rope. A tap sends the claw out; it
 * grabs the first thing it touches and reels it in, slower the heavier it is. Gold and diamonds
 * score and pay coins, rocks are nearly worthless. The round lasts 45 seconds, and a cleared
 * field is refilled with ten extra seconds.
 */
public class GoldMiner extends AppHandler {
	final static int WIDTH = 480, HEIGHT = 800;
	final static String folder = "games/goldMiner";
	/**
	 * Claw states held in state: SWING goes to EXTEND on a tap, EXTEND goes to RETRACT on a grab
	 * or at an edge, and RETRACT goes back to SWING at MIN_LEN.
	 */
	final static int SWING = 0, EXTEND = 1, RETRACT = 2;
	final static float PIVOT_X = 240, PIVOT_Y = 560, MIN_LEN = 40, ROUND_TIME = 45;
	/** Per item type (small gold, big gold, rock, diamond): radius, score value, coins and weight. */
	final static float[] RADIUS = {22, 45, 35, 16}, WEIGHT = {1.5f, 3.5f, 4, 1};
	/**
	 * A rock, type 2, scores 10 and pays no coins, so collect skips the coin effects for it.
	 */
	final static int[] VALUE = {50, 150, 10, 300}, COINS = {2, 5, 0, 8};

	TextureRegion backgroundR, instructionsR, ropeR, clawR;
	TextureRegion[] itemR = new TextureRegion[4];
	Sound launchS, grabS;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;

	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	Array<Item> items = new Array<Item>();
	/**
	 * The item on the claw, already removed from items; null while the claw is empty.
	 */
	Item held;

	private int score, record, state;
	/**
	 * angle is in degrees from straight down, swingDir is +1 or -1, and tipX and tipY are only
	 * ever set by updateTip.
	 */
	private float angle, swingDir, len, timeLeft, tipX, tipY;
	boolean gameOver, instructions, isTouched, justTouched;
	float instrAlpha, delta, x, y;

	/**
	 * Runs when the transition started by gameOver finishes, so a new round begins after the
	 * blackout.
	 */
	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int id) {
			reset();
		}
	};

	class Item {
		int type;
		Circle bounds;

		Item(int type, float x, float y) {
			this.type = type;
			bounds = new Circle(x, y, RADIUS[type]);
		}

		void draw() {
			// The regions are drawn to the item's diameter, whatever their own size.
			float d = bounds.radius * 2;
			b.draw(itemR[type], bounds.x - bounds.radius, bounds.y - bounds.radius, d, d);
		}
	}

	public GoldMiner(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);

		// Read under the same key that gameOver writes when the record is beaten.
		record = prefs.getInteger("goldMinerRecord");
	}

	public void update(float delta) {
		// Input is copied once, so every method in this frame sees the same touch.
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// Nothing else runs until loading ends, because the regions and sounds stay null until
		// then.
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
		// The pet follows the tip even behind the instructions and after game over.
		g.pet.lookTowardPoint(tipX, tipY);
		if (instructions || gameOver)
			return;

		// The clock only runs during play, not while the instructions or game over are showing.
		timeLeft -= delta;
		if (timeLeft <= 0) {
			timeLeft = 0;
			gameOver();
			return;
		}

		switch (state) {
		case SWING:
			// The claw swings 70 degrees each way at 80 degrees per second.
			angle += swingDir * 80 * delta;
			// For example, at angle 69 with a delta of 0.05 the angle becomes 73, so it is clamped
			// to 70 and the swing reverses.
			if (Math.abs(angle) > 70) {
				angle = 70 * Math.signum(angle);
				swingDir = -swingDir;
			}
			// A tap on the exit button does not launch the claw, so update can handle it as a
			// leave.
			if (justTouched && !exitCirc.contains(x, y)) {
				state = EXTEND;
				g.playSound(launchS);
			}
			break;
		case EXTEND:
			len += 420 * delta;
			updateTip();
			// The first item in array order whose circle contains the tip is taken; the break
			// stops the loop right after removeIndex shifts the indices.
			for (int i = 0; i < items.size; i++) {
				if (items.get(i).bounds.contains(tipX, tipY)) {
					held = items.removeIndex(i);
					state = RETRACT;
					g.playSound(grabS);
					break;
				}
			}
			// An empty claw comes back from the edges of the mine.
			if (tipX < 0 || tipX > WIDTH || tipY < 20)
				state = RETRACT;
			break;
		case RETRACT:
			// An empty claw reels in at 500 units per second; a loaded one at 420 divided by
			// weight, e.g. big gold 420 / 3.5 = 120, a diamond 420.
			len -= (held == null ? 500 : 420 / WEIGHT[held.type]) * delta;
			if (len <= MIN_LEN) {
				len = MIN_LEN;
				state = SWING;
				if (held != null)
					collect();
			}
			break;
		}
		// The tip is recomputed after the state change, so the held item and draw use the final
		// length for this frame.
		updateTip();
		// The held item's centre sits one radius past the tip along the rope, so its edge rather
		// than its centre meets the claw.
		if (held != null)
			held.bounds.setPosition(tipX + MathUtils.sinDeg(angle) * held.bounds.radius,
					tipY - MathUtils.cosDeg(angle) * held.bounds.radius);
	}

	/** The claw hangs from the pivot at angle degrees from straight down. */
	private void updateTip() {
		tipX = PIVOT_X + MathUtils.sinDeg(angle) * len;
		tipY = PIVOT_Y - MathUtils.cosDeg(angle) * len;
	}

	private void collect() {
		score += VALUE[held.type];
		if (COINS[held.type] > 0) {
			g.addCoins(COINS[held.type]);
			// The coin effect starts at the pivot, where the pet sits.
			coinManager.addCoins(COINS[held.type], PIVOT_X, PIVOT_Y);
			g.playSound(a.coinS);
		}
		held = null;
		// A cleared field is filled again and the clock gains ten seconds.
		if (items.size == 0) {
			fillField();
			timeLeft += 10;
		}
	}

	private void fillField() {
		items.clear();
		// Per type in RADIUS order: five small gold, two big gold, four rocks and one diamond, so
		// twelve items at most.
		int[] counts = {5, 2, 4, 1};
		Circle test = new Circle();
		for (int type = 0; type < counts.length; type++) {
			for (int n = 0; n < counts[type]; n++) {
				// Random spots in the mine below the claw's reach at rest, retried until free.
				for (int tries = 0; tries < 50; tries++) {
					// The test circle is 8 larger than the item, so placed items keep a gap of at
					// least 8; after 50 failed tries that item is left out.
					test.set(MathUtils.random(40f, WIDTH - 40f), MathUtils.random(60f, 430f), RADIUS[type] + 8);
					boolean free = true;
					for (Item item : items)
						if (item.bounds.overlaps(test))
							free = false;
					if (free) {
						items.add(new Item(type, test.x, test.y));
						break;
					}
				}
			}
		}
	}

	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (Item item : items)
			item.draw();

		// The rope is stretched from the pivot to the tip and turned about the pivot.
		b.draw(ropeR, PIVOT_X - 2, PIVOT_Y - len, 2, len, 4, len, 1, 1, angle);
		// Drawn after the rope so the held item covers it.
		if (held != null)
			held.draw();
		m.drawTexture(clawR, tipX, tipY, 1, angle);

		g.pet.draw(PIVOT_X, PIVOT_Y + 4, delta);
		coinManager.draw();

		b.draw(a.scoreR, 8, 532);
		a.font.getData().setScale(.4f);
		a.font.setColor(1, 1, 1, 1);
		a.font.draw(b, score + "(" + record + ")", 45, 564);
		b.draw(a.clockR, 330, 520, 40, 40);
		// Rounded up, so 0.3 seconds left still shows 1.
		a.font.draw(b, Integer.toString(MathUtils.ceil(timeLeft)), 376, 552);

		drawDefaultUI();
		drawInstructions();

		b.end();
		// Called after end because drawGameOver begins and ends its own drawing.
		drawGameOver();
	}

	void updateInstructions() {
		// Alpha moves 2 per second, so a full fade takes half a second.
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
		// The buttons only respond once the panel is nearly fully shown.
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
	 * Keeps record and the instructions state; called from load and from the transition listener.
	 */
	void reset() {
		gameOver = false;
		score = 0;
		timeLeft = ROUND_TIME;
		state = SWING;
		angle = 0;
		swingDir = 1;
		len = MIN_LEN;
		held = null;
		updateTip();
		coinManager.clear();
		fillField();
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
		manager.load(folder + "/launch.mp3", Sound.class);
		manager.load(folder + "/grab.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// Runs each frame until update reports every queued asset loaded, then takes the regions
		// and sounds once.
		if (manager.update()) {
			a.loadMusic(Songs.MODERATE);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			ropeR = atlas.findRegion("rope");
			clawR = atlas.findRegion("claw");
			// itemR must end up with one region per item type, since Item.draw indexes it by type.
			Tools.loadArray(atlas, itemR, "item");

			launchS = manager.get(folder + "/launch.mp3", Sound.class);
			grabS = manager.get(folder + "/grab.mp3", Sound.class);

			g.pet.setSize(.22f);
			g.pet.setIdle();
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
		// The stored record only changes when it is beaten.
		if (score > record) {
			record = score;
			prefs.putInteger("goldMinerRecord", record);
		}
	}

	public void dispose() {
		// manager is the one taken from appLoader, so this clears its assets as well.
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
		// The exit button fades out as the instructions fade in.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1 - instrAlpha);
		g.drawCoins(0, 160);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;

		m.drawOverlay(Color.BLACK, instrAlpha * .7f);
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by instrAlpha about its centre, so it grows as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
