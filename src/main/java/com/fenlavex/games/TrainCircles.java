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
 * A train runs round two circular tracks, one inside the other, with the pet watching from the
 * middle. A tap switches the train to the other track. Barriers and coins lie ahead on either
 * track: every barrier dodged scores a point, coins on the train's track are picked up, and a
 * barrier on its track ends the game. The train speeds up as it goes.
 */
public class TrainCircles extends AppHandler {
	final static int WIDTH = 480, HEIGHT = 800;
	final static String folder = "games/trainCircles";
	final static float CX = 240, CY = 360;
	final static float[] RING = {110, 180};
	/** Distance along the track between the locomotive and each wagon, and how many degrees ahead
	 * new items are laid. */
	final static float WAGON_GAP = 50, LOOK_AHEAD = 200;

	TextureRegion backgroundR, instructionsR, railR, trainR, wagonR, barrierR;
	Sound switchS, crashS;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	Transition transition;

	Circle playCirc = new Circle(312, 245, 60);
	Circle closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	Array<Item> items = new Array<Item>();

	private int score, record, ring, coinF;
	/** The train's angle only grows; items are placed at absolute angles ahead of it. */
	private float angle, radius, speed, nextItemAngle, coinT;
	boolean gameOver, instructions, isTouched, justTouched;
	float instrAlpha, delta, x, y;

	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int id) {
			reset();
		}
	};

	class Item {
		int ring;
		float angle;
		boolean coin;

		Item(int ring, float angle, boolean coin) {
			this.ring = ring;
			this.angle = angle;
			this.coin = coin;
		}

		void draw() {
			float ix = CX + MathUtils.cosDeg(angle) * RING[ring], iy = CY + MathUtils.sinDeg(angle) * RING[ring];
			if (coin)
				m.drawTexture(a.coinR[coinF], ix, iy, .8f);
			else
				m.drawTexture(barrierR, ix, iy, 1, angle);
		}
	}

	public TrainCircles(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);

		record = prefs.getInteger("trainCirclesRecord");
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
		g.pet.lookTowardPoint(trainX(angle), trainY(angle));
		if (instructions || gameOver)
			return;

		if (justTouched && !exitCirc.contains(x, y)) {
			ring = 1 - ring;
			g.playSound(switchS);
		}
		// The train slides across to its track at 500 units a second.
		float step = 500 * delta;
		radius += MathUtils.clamp(RING[ring] - radius, -step, step);

		// From 70 to 160 degrees a second over the first 60 points.
		speed = 70 + Math.min(score, 60) * 1.5f;
		angle += speed * delta;

		// Items are laid one every 35 to 60 degrees, on a random track.
		while (nextItemAngle < angle + LOOK_AHEAD) {
			items.add(new Item(MathUtils.random(1), nextItemAngle, MathUtils.random(2) == 0));
			nextItemAngle += MathUtils.random(35f, 60f);
		}

		// An item is settled when the locomotive reaches it. It is on the train's track when the
		// train is within 30 units of that track, so a late switch still hits.
		for (int i = items.size - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (item.angle > angle)
				continue;
			items.removeIndex(i);
			boolean onTrack = Math.abs(radius - RING[item.ring]) < 30;
			if (item.coin) {
				if (onTrack) {
					g.addCoins(1);
					coinManager.addCoins(1, trainX(angle), trainY(angle));
					g.playSound(a.coinS);
				}
			} else if (onTrack) {
				g.playSound(crashS);
				gameOver();
				return;
			} else {
				score++;
			}
		}
	}

	float trainX(float deg) {
		return CX + MathUtils.cosDeg(deg) * radius;
	}

	float trainY(float deg) {
		return CY + MathUtils.sinDeg(deg) * radius;
	}

	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// Sleepers every 10 degrees show the two tracks.
		for (float r : RING)
			for (int deg = 0; deg < 360; deg += 10)
				m.drawTexture(railR, CX + MathUtils.cosDeg(deg) * r, CY + MathUtils.sinDeg(deg) * r, 1, deg);

		for (Item item : items)
			item.draw();

		// Two wagons trail the locomotive, each turned along the track (90 degrees past its angle).
		for (int i = 2; i >= 1; i--) {
			float wa = angle - i * WAGON_GAP / radius * MathUtils.radiansToDegrees;
			m.drawTexture(wagonR, trainX(wa), trainY(wa), 1, wa + 90);
		}
		m.drawTexture(trainR, trainX(angle), trainY(angle), 1, angle + 90);

		g.pet.draw(CX, CY - 50, delta);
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
		score = 0;
		ring = 1;
		radius = RING[ring];
		angle = 0;
		nextItemAngle = 120;
		items.clear();
		coinManager.clear();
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
		manager.load(folder + "/switch.mp3", Sound.class);
		manager.load(folder + "/crash.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		if (manager.update()) {
			a.loadMusic(Songs.MODERATE);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			railR = atlas.findRegion("rail");
			trainR = atlas.findRegion("train");
			wagonR = atlas.findRegion("wagon");
			barrierR = atlas.findRegion("barrier");

			switchS = manager.get(folder + "/switch.mp3", Sound.class);
			crashS = manager.get(folder + "/crash.mp3", Sound.class);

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
			prefs.putInteger("trainCirclesRecord", record);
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
