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
import com.badlogic.gdx.utils.FloatArray;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

/**
 * Sliding on rolling hills before the sun sets. Holding the screen makes the pet heavy: it sticks
 * to the slopes and picks up speed downhill. Letting go on an upslope launches it. Landing along a
 * downslope is a great slide, which pays and adds speed; landing against a slope is a bump
 * that loses speed. Each checkpoint adds time. The round ends at sunset; the score is the
 * distance.
 */
public class TinyWings extends AppHandler {
	static final int WIDTH = 800, HEIGHT = 480;
	static final String folder = "games/tinyWings";
	static final String RECORD_KEY = "tinyWingsRecord";

	static final float GRAVITY = 600, HEAVY_GRAVITY = 2200, SLOPE_PULL = 500, HEAVY_SLOPE_PULL = 1700,
			MIN_SPEED = 180, MAX_SPEED = 1150, ROUND_TIME = 60, CHECKPOINT = 6000, CHECKPOINT_TIME = 10,
			PET_SCREEN_X = 200, COLUMN = 8;

	OrthographicCamera cam, uiCam;
	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, instructionsR, groundR, sunR, flagR;
	Sound slideS, bumpS;

	/**
	 * Hill key points, alternately valleys and peaks. Between two of them the ground follows half a
	 * cosine wave, so it is smooth and flat at every key point.
	 */
	FloatArray keyX = new FloatArray(), keyY = new FloatArray();
	float petX, petY, velX, velY, airT, timeLeft, nextCheckpoint, checkpointGap, messageT;
	boolean onGround, heavy;
	String message = "";
	int score, record;

	float delta, x, y, instrAlpha;
	boolean isTouched, justTouched, instructions, gameOver;

	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60),
			exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);

	Transition transition;
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};

	public TinyWings(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		uiCam = new OrthographicCamera();
		uiCam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		landscape = true;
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
		messageT -= delta;

		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			g.playSound(a.hardPressS);
			leave();
		} else if (!instructions && !gameOver) {
			updateGame();
		}
		updateInstructions();
	}

	private void updateGame() {
		heavy = isTouched && !exitCirc.contains(x, y);
		boolean wasOnGround = onGround;

		velY -= (heavy ? HEAVY_GRAVITY : GRAVITY) * delta;
		petX += velX * delta;
		petY += velY * delta;
		while (keyX.peek() < petX + WIDTH * 2) addKeyPoint();

		float ground = height(petX);
		onGround = petY <= ground;
		if (onGround) {
			float slope = slope(petX), norm = (float) Math.sqrt(1 + slope * slope);
			if (!wasOnGround && airT > 0.3f) land(slope);
			// The speed along the ground; the slope pulls it downhill, harder while heavy.
			float speed = (velX + velY * slope) / norm;
			speed -= (heavy ? HEAVY_SLOPE_PULL : SLOPE_PULL) * slope / norm * delta;
			speed = MathUtils.clamp(speed - 15 * delta, MIN_SPEED, MAX_SPEED);
			velX = speed / norm;
			velY = speed * slope / norm;
			petY = ground;
			airT = 0;
		} else airT += delta;

		// Each checkpoint lies half as far again beyond the last, so the added time runs out.
		if (petX >= nextCheckpoint) {
			checkpointGap *= 1.5f;
			nextCheckpoint += checkpointGap;
			timeLeft += CHECKPOINT_TIME;
			g.addCoins(10);
			coinManager.addCoins(10, PET_SCREEN_X, 300);
			g.playSound(a.coinS);
			showMessage("+" + (int) CHECKPOINT_TIME + " s");
		}

		// Key points far behind the view are dropped; two are kept so height() still works there.
		while (keyX.size > 2 && keyX.get(1) < petX - WIDTH) {
			keyX.removeIndex(0);
			keyY.removeIndex(0);
		}
		score = (int) (petX / 10);
		g.pet.setRotation(MathUtils.atan2(velY, velX) * MathUtils.radiansToDegrees);

		timeLeft -= delta;
		if (timeLeft <= 0) gameOver();
	}

	/** Judges a landing by the angle between the flight and the ground. */
	private void land(float slope) {
		float diff = Math.abs(MathUtils.atan2(velY, velX) - MathUtils.atan(slope)) * MathUtils.radiansToDegrees;
		if (diff < 20 && slope < 0) {
			velX *= 1.1f;
			velY *= 1.1f;
			g.addCoins(1);
			coinManager.addCoins(1, PET_SCREEN_X, petY - (cam.position.y - HEIGHT / 2f));
			g.playSound(slideS);
			showMessage("Great!");
		} else if (diff > 40) {
			velX *= 0.6f;
			velY *= 0.6f;
			g.playSound(bumpS);
		}
	}

	private void showMessage(String text) {
		message = text;
		messageT = 1;
	}

	private void addKeyPoint() {
		// Valleys and peaks alternate; the hills grow wider and deeper further on.
		float grow = Math.min(keyX.peek() / 30000f, 1);
		boolean peak = keyY.peek() < 150;
		keyX.add(keyX.peek() + MathUtils.random(240, 380) + grow * 160);
		keyY.add(peak ? MathUtils.random(190, 250) + grow * 60 : MathUtils.random(40, 90));
	}

	private int segment(float wx) {
		int i = 0;
		while (i < keyX.size - 2 && keyX.get(i + 1) < wx) i++;
		return i;
	}

	float height(float wx) {
		int i = segment(wx);
		float t = MathUtils.clamp((wx - keyX.get(i)) / (keyX.get(i + 1) - keyX.get(i)), 0, 1);
		return keyY.get(i) + (keyY.get(i + 1) - keyY.get(i)) * (1 - MathUtils.cos(MathUtils.PI * t)) / 2;
	}

	float slope(float wx) {
		int i = segment(wx);
		float w = keyX.get(i + 1) - keyX.get(i);
		float t = MathUtils.clamp((wx - keyX.get(i)) / w, 0, 1);
		return (keyY.get(i + 1) - keyY.get(i)) * MathUtils.PI / 2 * MathUtils.sin(MathUtils.PI * t) / w;
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(uiCam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		// The sun sinks as the time runs out.
		m.drawTexture(sunR, 680, 70 + 320 * MathUtils.clamp(timeLeft / ROUND_TIME, 0, 1));

		// The view keeps the pet at a fixed x and rises only when the pet flies high.
		cam.position.set(petX - PET_SCREEN_X + WIDTH / 2f, Math.max(HEIGHT / 2f, petY - 100), 0);
		cam.update();
		b.setProjectionMatrix(cam.combined);
		float left = cam.position.x - WIDTH / 2f, bottom = cam.position.y - HEIGHT / 2f;
		for (float cx = left - left % COLUMN - COLUMN; cx < left + WIDTH + COLUMN; cx += COLUMN) {
			float h = height(cx);
			if (h > bottom) b.draw(groundR, cx, bottom, COLUMN, h - bottom);
		}
		if (nextCheckpoint < left + WIDTH + 50)
			b.draw(flagR, nextCheckpoint, height(nextCheckpoint));
		g.pet.setSize(0.2f);
		g.pet.draw(petX, petY, delta);

		b.setProjectionMatrix(uiCam.combined);
		coinManager.draw();
		b.draw(a.scoreR, 11, 376);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 408);
		a.font.draw(b, Integer.toString(MathUtils.ceil(Math.max(0, timeLeft))), 0, 408, WIDTH - 80, Align.right, false);
		if (messageT > 0) {
			a.font.getData().setScale(0.6f);
			a.font.setColor(1, 1, 1, Math.min(1, messageT * 2));
			a.font.draw(b, message, 0, 320, WIDTH, Align.center, false);
			a.font.setColor(Color.WHITE);
		}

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
		g.pet.setRotation(0);
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	void reset() {
		gameOver = false;
		score = 0;
		timeLeft = ROUND_TIME;
		nextCheckpoint = checkpointGap = CHECKPOINT;
		messageT = 0;
		keyX.clear();
		keyY.clear();
		// A flat start before the first valley.
		keyX.add(-WIDTH);
		keyY.add(120);
		keyX.add(300);
		keyY.add(120);
		keyX.add(700);
		keyY.add(50);
		petX = 0;
		petY = 120;
		velX = MIN_SPEED * 1.5f;
		velY = 0;
		onGround = true;
		airT = 0;
		coinManager.clear();
		g.pet.setRotation(0);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/slide.mp3", Sound.class);
		manager.load(folder + "/bump.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			groundR = atlas.findRegion("ground");
			sunR = atlas.findRegion("sun");
			flagR = atlas.findRegion("flag");
			slideS = manager.get(folder + "/slide.mp3", Sound.class);
			bumpS = manager.get(folder + "/bump.mp3", Sound.class);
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
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, -47);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
