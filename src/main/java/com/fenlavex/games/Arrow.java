/*
 * Runs an archery minigame on an 800x480 landscape camera. load shows the instructions overlay,
 * resets the round and queues assets. Each update frame copies touch input, polls loading, then
 * handles the overlay, aiming, arrow flight, hits and lives. Hit and ground-hit timers pause
 * flight while they count down. When lives run out, gameOver saves the record and starts a
 * transition whose listener resets the round.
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
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.FloatingTextManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Arrow extends AppHandler {

	static final String folder = "arrow";

	AssetManager manager;

	TextureRegion backgroundR, arrowR, barR, barBkR, bowR, bowSlackR, targetR,
			heartR, poleR, groundR, instructionsR;

	Sound hitS, shootS;

	/**
	 * power stays in 0..1 and is derived from powerDeg. hitTargetT and hitGroundT are countdowns
	 * in seconds that freeze the arrow while positive.
	 */
	private float bowAngle, powerDeg, targetDeg, arrowAngle, power, hitTargetT,
			hitGroundT;

	OrthographicCamera cam;

	static final int WIDTH = 800, HEIGHT = 480;

	private float x, y, delta, instrAlpha;

	Vector2 arrow = new Vector2(), speed = new Vector2(),
			prevArrow = new Vector2();

	public boolean active;

	private boolean gameOver, firedArrow, instructions, preparingToFire;

	protected final static float ASCEND = 18f;

	protected final static float GRAVITY = -14f;
	// The rectangle that represents the player
	Rectangle playerRect = new Rectangle();
	Circle arrowHeadCirc = new Circle(0, 0, 0);
	/**
	 * Target hitbox with a fixed x; update rewrites y every frame with a sine sweep, so the
	 * starting y lasts only until the first update.
	 */
	Rectangle targetRect = new Rectangle(728, 183.5f + 7, 25, 99);

	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65,
			60);
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);

	CoinManager coinManager;
	FloatingTextManager floatingTextManager;

	private int score, lives, record;

	Transition transition;

	public Arrow(Game g) {
		super(g);

		record = g.prefs.getInteger("arrow_record");
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = g.appLoader.manager;
		landscape = true;
		coinManager = new CoinManager(g);
		floatingTextManager = new FloatingTextManager(g);

		transition = new Transition(g);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	/**
	 * Called when the transition started by gameOver finishes; reset clears gameOver and begins a
	 * fresh round.
	 */
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int id) {
			reset();
		}
	};

	/**
	 * Gives back three lives and zero score and puts the arrow on the bow; the record is kept and
	 * the instructions flag is left as it is.
	 */
	public void reset() {

		gameOver = false;
		preparingToFire = false;
		score = 0;
		lives = 3;

		resetArrow();

		coinManager.clear();
		floatingTextManager.clear();
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	@Override
	public void update(float delta) {

		this.delta = delta;
		// Input is copied before the loading check so later methods read this frame's touch state.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		floatingTextManager.update();
		coinManager.update(delta);
		transition.update(delta);

		// leave() does not return, so the rest of this frame still runs.
		if (justTouched && exitCirc.contains(x, y) && !instructions)
			leave();

		updateInstructionAlpha();

		if (instructions) {
			updateInstructions();
			return;
		}

		// Aiming starts only on a new touch while no arrow is in flight; the arrow fires on the
		// first frame the finger is up.
		if (justTouched && !firedArrow) {
			preparingToFire = true;
		}

		if (!isTouched && preparingToFire) {
			// Fires the arrow
			preparingToFire = false;
			fireArrow();
		}

		if (isTouched && preparingToFire) {
			// Angle is measured from the bow pivot (180,170). Touching behind the pivot flips it
			// forward: a touch at (80,70) gives -135, plus 180, so 45 degrees up and to the right.
			bowAngle = MathUtils.atan2(y - 170, x - 180) * MathUtils.radiansToDegrees;

			if (x < 180) {
				bowAngle += 180;
			}
		}

		// The power meter keeps cycling until the arrow leaves the bow, and the resting arrow
		// follows the bow angle.
		if (!firedArrow) {
			powerDeg += 150 * delta;
			arrowAngle = bowAngle;
		}

		// If the arrow hasn't just hit the target
		if (hitTargetT <= 0) {
			// For example, powerDeg 90 gives power 1 and 270 gives 0. At 150 degrees per second a
			// full meter cycle takes 2.4 s. The target sweeps y from 53.5 to 313.5 over 9 s. Both
			// freeze during the pause after a target hit.
			power = MathUtils.sinDeg(powerDeg) * 0.5f + 0.5f;

			targetDeg += 40 * delta;
			targetRect.y = MathUtils.sinDeg(targetDeg) * 130 + 183.5f;
		}

		// A target hit returns the arrow after 1 s and costs no life.
		if (hitTargetT > 0) {
			hitTargetT -= delta;
			if (hitTargetT <= 0) {
				resetArrow();
			}
		}

		// A ground hit waits 0.5 s, then costs a life.
		if (hitGroundT > 0) {
			hitGroundT -= delta;
			if (hitGroundT <= 0) {
				resetArrow();
				lives--;
				if (lives <= 0)
					gameOver();
			}
		}

		// Simple ballistics: the arrow moves by its speed, and gravity removes 300 units per
		// second squared from the vertical speed.
		if (firedArrow && hitTargetT <= 0 && hitGroundT <= 0) {
			arrow.x += speed.x * delta;
			arrow.y += speed.y * delta;
			speed.y -= delta * 300;

			// prevArrow (0,0) is the marker set by resetArrow, so the first flight frame keeps the
			// bow angle instead of using a meaningless heading.
			if (prevArrow.x != 0 && prevArrow.y != 0) {

				arrowAngle = MathUtils.atan2(arrow.y - prevArrow.y, arrow.x
						- prevArrow.x)
						* MathUtils.radiansToDegrees;
			}

			prevArrow.x = arrow.x;
			prevArrow.y = arrow.y;

			// Collision circle of radius 10 sits 38 units ahead of the arrow centre along its
			// heading.
			arrowHeadCirc
					.set(arrow.x + MathUtils.cosDeg(arrowAngle) * (40 - 2),
							arrow.y + MathUtils.sinDeg(arrowAngle) * (40 - 2),
							10);

			if (Intersector.overlaps(arrowHeadCirc, targetRect)) {
				// Pins the arrow's x so it rests at the target during the hit pause.
				arrow.x = 680;
				g.playSound(hitS);
				hitTargetT = 1f;

				// Points depend on the vertical distance from the target's centre; for example,
				// diff 20 is not above 23 but is above 12, so it scores 10.
				float diff = Math.abs(arrowHeadCirc.y
						- (targetRect.y + targetRect.height / 2));
				int n;
				if (diff > 42)
					n = 2;
				else if (diff > 32)
					n = 4;
				else if (diff > 23)
					n = 8;
				else if (diff > 12)
					n = 10;
				else
					n = 15;

				floatingTextManager.add(arrowHeadCirc.x, 30 + arrowHeadCirc.y,
						50, "+" + n, 1.0f, 0.4f);

				g.addCoins(n);

				score += n;

				coinManager.addCoins(n, arrowHeadCirc.x, arrowHeadCirc.y);

			} else if (arrowHeadCirc.y < 34) {
				hitGroundT = 0.5f;
			}

			// Leaving the screen to the right or below costs a life at once, with no pause.
			if (arrow.x > 850 || arrow.y < -50) {
				resetArrow();
				lives--;
				if (lives <= 0)
					gameOver();
			}

		}

	}

	/**
	 * The stored record is only overwritten when it is beaten.
	 */
	private void gameOver() {

		if (score > record) {
			record = score;
			prefs.putInteger("arrow_record", record);
		}

		gameOver = true;
		transition.start(0);
	}

	private void resetArrow() {
		prevArrow.x = 0;
		prevArrow.y = 0;
		firedArrow = false;
		arrow.set(180, 170);
	}

	/**
	 * Launch speed ranges from 300 to 600 through the factor power/2 + 0.5; for example, power 0.5
	 * gives 450 along the bow angle.
	 */
	private void fireArrow() {
		g.playSound(shootS);
		firedArrow = true;
		speed.x = (600) * MathUtils.cosDeg(bowAngle) * (power / 2f + 0.5f);
		speed.y = (600) * MathUtils.sinDeg(bowAngle) * (power / 2f + 0.5f);
	}

	@Override
	public void draw() {

		// Starts drawing
		b.setProjectionMatrix(cam.combined);
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		m.drawTexture(poleR, 735, 240);

		b.draw(groundR, 0, 0);

		b.draw(targetR, targetRect.x - 28, targetRect.y - 7);

		m.drawTexture(firedArrow ? bowSlackR : bowR, 180, 170, 1, bowAngle);

		b.draw(arrowR, arrow.x - a.w(arrowR) / 2f, arrow.y - a.h(arrowR) / 2f,
				a.w(arrowR) / 2f, a.h(arrowR) / 2f, a.w(arrowR), a.h(arrowR), 1, 1,
				arrowAngle);

		b.draw(barBkR, 110, 45, a.w(barBkR) * 0.8f, a.h(barBkR) * 0.8f);
		b.draw(barR, 123.5f, 62, a.w(barR) * power * 0.8f, a.h(barR) * 0.8f);

		floatingTextManager.draw();
		coinManager.draw();

		// Hearts at or past the lives count are tinted black; for example, with lives 1, hearts 1
		// and 2 go black. The colour stays black for later hearts, which is consistent because the
		// test only becomes true as i grows.
		for (int i = 0; i < 3; i++) {
			if (lives <= i)
				b.setColor(0, 0, 0, 1);

			m.drawTexture(heartR, 198 + 24 * i, 97, 0.25f, 0);

		}
		b.setColor(Color.WHITE);

		drawDefaultUI();

		drawInstructions();

		b.end();

		// Called after the batch ends because it draws the transition and opens its own batch.
		drawGameOver();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);

		// The overlay starts fully opaque, so taps are accepted straight away.
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/hit.mp3", Sound.class);
		manager.load("games/" + folder + "/shoot.mp3", Sound.class);
	}

	private void updateAssets() {

		loadingProgress = manager.getProgress();

		if (manager.update()) {
			a.loadMusic(Songs.MODERATE);

			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas",
					TextureAtlas.class);

			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			arrowR = atlas.findRegion("arrow");
			barR = atlas.findRegion("bar");
			barBkR = atlas.findRegion("barBk");
			bowR = atlas.findRegion("bow");
			bowSlackR = atlas.findRegion("bowSlack");
			targetR = atlas.findRegion("target");
			heartR = atlas.findRegion("heart");
			poleR = atlas.findRegion("pole");
			groundR = atlas.findRegion("ground");

			hitS = manager.get("games/" + folder + "/hit.mp3", Sound.class);
			shootS = manager
					.get("games/" + folder + "/shoot.mp3", Sound.class);

			loadingAssets = false;
		}
	}

	private void updateInstructions() {

		// Taps are ignored while the overlay is still fading, until it is at least 0.95 opaque.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y))
				leave();
		}
	}

	/**
	 * Fades at 2 per second, so the overlay fully appears or disappears in half a second.
	 */
	void updateInstructionAlpha() {

		boolean cond = instructions;
		if (cond && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}

		if (!cond && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, 800, 1, true);
			b.end();
		}
	}

	private void drawDefaultUI() {

		// The exit button fades in as the overlay fades out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false,
				false, 1, 0);

		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, -47);
		b.draw(a.scoreR, 11, 295);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50,
				327);
	}

	private void drawInstructions() {

		// Skipped once fully faded, which saves the overlay draw.
		if (instrAlpha == 0)
			return;
		b.setColor(1, 1, 1, instrAlpha);
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);

		b.draw(instructionsR, 405 - a.w(instructionsR) / 2f, 25,
				a.w(instructionsR) / 2f, a.h(instructionsR) / 2f,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

		b.setColor(1, 1, 1, 1);
	}

}
