/*
 * A tap-to-drop mini-game in which a candy swings on a rope and the player releases it into a bag
 * placed at random below. update reads the touch state from g.m and advances the timers and the
 * rope swing. It then either pins the candy to the rope end or moves it as it falls, handling wall
 * and rim bounces, scoring and lost lives. draw renders the scene through a camera offset by the
 * shaker, and it is the only place the collision shapes are set from bagPos, so update tests
 * against the shapes from the last draw. load resets state, shows the instructions and queues
 * assets; until they finish loading, update only polls the manager.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class CandyDrop extends AppHandler {

	final static String folder = "candyDrop";
	final static int WIDTH = 480;
	final static int HEIGHT = 800;
	final static String RecordKey = "CandyDrop_record";
	AssetManager manager;
	OrthographicCamera cam;
	ObjectShaker shaker;
	boolean gameOver, scored, bounced, falling;
	/**
	 * ropeDeg is a phase that grows by ropeSwingSpeed degrees per second, and ropeAngle, derived
	 * from it, stays between -25 and 25 degrees. bagOffset is the bag's vertical slide: -300 is
	 * out of view below and 0 is in place.
	 */
	float y, x, delta, ropeDeg, ropeSwingSpeed, bagOffset, ropeAngle, bounceLeftCD, bounceRightCD, redOverlayT;
	float instrAlpha, candyAlpha = 1;
	boolean instructions;
	boolean isTouched, justTouched;

	CoinManager coinManager;
	Sound bounceS;
	TextureRegion ropeR, bagR, candyR[] = new TextureRegion[3], bagBkR, backgroundR, instructionsR;

	int record;
	int score;
	int type, lives;
	Vector2 candyVel = new Vector2();
	Vector2 bagPos = new Vector2();

	Circle bagLeftBound = new Circle(), bagRightBound = new Circle(), candyBound = new Circle();
	Rectangle goalBound = new Rectangle(), bagBound = new Rectangle();
	Rectangle poleBound = new Rectangle();

	/**
	 * Hit circles for the instruction screen's play and close buttons, in the 480x800 camera
	 * space.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60);
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	/**
	 * Fires when the game-over transition finishes, starting a fresh round through reset.
	 */
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int transitionType) {
			reset();
		}
	};
	Transition transition;

	public CandyDrop(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);
		shaker = new ObjectShaker();

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		record = prefs.getInteger(RecordKey);
	}

	@Override
	public void update(float delta) {
		// Touch state is copied once per frame so update and updateInstructions see the same
		// values.
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		// These timers keep falling below zero and are only compared against zero.
		redOverlayT -= delta;
		bounceLeftCD -= delta;
		bounceRightCD -= delta;
		coinManager.update(delta);
		shaker.update(delta);
		transition.update(delta);

		// close
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			g.playSound(a.hardPressS);
			leave();
			return;
		}

		// After game over only the exit button responds; the scene stays frozen until the
		// transition listener calls reset.
		if (gameOver)
			return;

		ropeDeg += ropeSwingSpeed * delta;
		// For example, ropeDeg 60 gives cos 0.5 times 25, a 12.5 degree swing.
		ropeAngle = MathUtils.cosDeg(ropeDeg) * 25;

		// handle bag offset
		if (scored) {
			if (bagOffset > -300 && candyAlpha == 0) {
				bagOffset -= 300 * delta;
			}
			if (bagOffset <= -300 && candyAlpha < 1) {
				candyAlpha += delta;
				if (candyAlpha >= 1) {// done transition
					candyAlpha = 1;
					resetCandy();
				}
			}
		} else {
			if (bagOffset < 0) {
				bagOffset += 450 * delta;
				if (bagOffset > 0)
					bagOffset = 0;
			}
		}

		float ropeHeight = 470 + a.h(ropeR);

		// update candy pos and cd and check for gameOver
		if (!falling || candyAlpha < 1) {
			// At ropeAngle 0 this gives cos(-90)=0 and sin(-90)=-1, so the candy sits at x 240,
			// one rope length below the pivot, which is the rope's lower end as drawn.
			candyBound.setPosition(MathUtils.cosDeg(ropeAngle - 90) * a.h(ropeR) + 240, ropeHeight + MathUtils.sinDeg(ropeAngle - 90) * a.h(ropeR));
		} else {
			// candyVel.y is downward speed in units per second, growing by 588 per second, while
			// candyVel.x is per frame at 60 frames per second.
			candyVel.y += 9.8f * delta * 60;// gravity
			candyBound.y -= candyVel.y * delta;
			candyBound.x += candyVel.x * delta * 60;
			// check if hit wall or somehting
			if (candyBound.x > 480 - a.w(candyR[type]) / 2 && candyBound.y > 0) {
				candyVel.x *= -0.8f;
				candyBound.x = 480 - a.w(candyR[type]) / 2;
				shaker.shake(.5f, 2);
				bounced = true;
				g.playSound(bounceS);

			} else if (candyBound.x < a.w(candyR[type]) / 2 && candyBound.y > 0) {
				candyBound.x = a.w(candyR[type]) / 2;
				candyVel.x *= -0.8f;
				shaker.shake(.5f, 2);
				bounced = true;
				g.playSound(bounceS);
			}

			// check is scored
			if (goalBound.contains(candyBound.x, candyBound.y) && !scored) {
				candyVel.x *= 0.1f;
				scored = true;
				int coins = bounced ? 10 : 20;
				g.addCoins(coins);
				score++;
				g.playSound(a.coinS);
				coinManager.addCoins(coins, candyBound.x, candyBound.y);
			}

			// check is fully inside bag
			if (scored && candyBound.y < bagBound.y + 40) {
				candyAlpha = 0;
				type = MathUtils.random(2);
			}

			// check if collided with bag
			if (Intersector.overlaps(bagLeftBound, candyBound)) {
				if (bounceLeftCD < 0) {
					if (candyBound.x >= bagLeftBound.x) {
						candyVel.x = MathUtils.random(1, 3);
					} else {
						candyVel.x = MathUtils.random(-3, -1);
					}

					bounceLeftCD = 0.1f;
					candyVel.y *= -0.15f;
					bounced = true;
					g.playSound(bounceS);
				}
			}

			// check if collided with bag
			if (Intersector.overlaps(bagRightBound, candyBound)) {
				if (bounceRightCD < 0) {
					if (candyBound.x >= bagRightBound.x) {
						candyVel.x = MathUtils.random(1, 3);
					} else {
						candyVel.x = MathUtils.random(-3, -1);
					}

					bounceRightCD = 0.1f;
					candyVel.y *= -0.15f;
					bounced = true;
					g.playSound(bounceS);

				}
			}

			// check if passed candy box
			if (candyBound.y < -a.h(candyR[type]) && !gameOver && !scored) {
				lives--;
				redOverlayT = 0.5f;
				if (lives <= 0)
					gameOver();
				else
					resetCandy();
			}

		}

		// drop
		if (!instructions && !gameOver && justTouched && !falling && candyAlpha >= 1 && bagOffset == 0 && !exitCirc.contains(x, y)) {
			g.playSound(a.softPressS);
			falling = true;
			// The launch speed is the sideways distance the rope end would move in one more frame,
			// so the candy leaves with its swing momentum.
			float futureAngle = MathUtils.cosDeg(ropeDeg + ropeSwingSpeed * delta) * 25;
			float futureX = MathUtils.cosDeg(futureAngle - 90) * a.h(ropeR) + 240; // predict position one frame ahead
			candyVel.x = futureX - candyBound.x;
			candyVel.y = 0;
		}

		updateInstructions();
	}

	@Override
	public void draw() {
		// The shaker's offset moves the camera rather than the objects.
		cam.position.set(shaker.x + WIDTH / 2, shaker.y + HEIGHT / 2, 0);
		cam.update();
		b.setProjectionMatrix(cam.combined);

		b.begin();
		// The background is drawn opaque and scaled by 1.05 so camera shake does not reveal its
		// edges.
		b.disableBlending();
		m.drawTexture(backgroundR, WIDTH / 2, HEIGHT / 2, 1.05f, 0);
		b.enableBlending();

		// draw rope
		float ropeHeight = 470;
		b.draw(ropeR, WIDTH / 2 - a.w(ropeR) / 2, ropeHeight, a.w(ropeR) / 2, a.h(ropeR), a.w(ropeR), a.h(ropeR), 1, 1, ropeAngle);
		// The bag's back is drawn before the candy and its front after it, so the candy appears to
		// fall inside.
		m.drawTexture(bagBkR, bagPos.x, bagPos.y + 180 + bagOffset);
		b.setColor(1, 1, 1, candyAlpha);
		m.drawTexture(candyR[type], candyBound.x, candyBound.y, 1, ropeAngle);
		b.setColor(Color.WHITE);

		coinManager.draw();
		m.drawTexture(bagR, bagPos.x, bagPos.y + bagOffset);

		// bounds
		candyBound.radius = 32;
		bagLeftBound.set(bagPos.x - 60, bagPos.y + 169, 15);
		bagRightBound.set(bagPos.x + 60, bagPos.y + 169, 15);
		bagBound.set(bagPos.x - 60, bagPos.y + 50, 120, 100);
		goalBound.set(bagPos.x - 45, bagPos.y + 145, 90, 25);
		poleBound.set(bagPos.x - 10, bagPos.y - 80, 20, 130);

		// The colour is not reset in the loop, which is fine because lives <= i stays true for
		// higher i; with one life, heart 0 is white and hearts 1 and 2 are black.
		for (int i = 0; i < 3; i++) {
			if (lives <= i)
				b.setColor(0, 0, 0, 1);
			m.drawTexture(a.heartR, 20 + 40 * i, 20, 0.8f, 0);
		}
		b.setColor(Color.WHITE);

		if (redOverlayT > 0 && !gameOver) {
			b.setColor(Color.RED.r, Color.RED.g, Color.RED.b, redOverlayT * 2);
			b.draw(a.whiteR, 0, 0, 480, 800);
			b.setColor(Color.WHITE);
		}

		drawDefaultUI();
		drawInstructions();

		b.end();

		drawGameOver();
	}

	private void drawDebug() {
		// Blending is enabled so the 0.6 alpha shapes show the sprites beneath them.
		Gdx.gl.glEnable(GL20.GL_BLEND);
		m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		m.shapeRenderer.updateMatrices();

		m.shapeRenderer.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		m.shapeRenderer.circle(bagLeftBound.x, bagLeftBound.y, bagLeftBound.radius);
		m.shapeRenderer.circle(bagRightBound.x, bagRightBound.y, bagRightBound.radius);
		m.shapeRenderer.circle(candyBound.x, candyBound.y, candyBound.radius);
		m.shapeRenderer.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		m.shapeRenderer.rect(bagBound.x, bagBound.y, bagBound.width, bagBound.height);
		m.shapeRenderer.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.6f);
		m.shapeRenderer.rect(goalBound.x, goalBound.y, goalBound.width, goalBound.height);
		m.shapeRenderer.rect(poleBound.x, poleBound.y, poleBound.width, poleBound.height);

		m.shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color c) {
		m.shapeRenderer.setColor(c.r, c.g, c.b, 0.6f);
	}

	/**
	 * The instructions fade at 2 per second, and their buttons only react once the overlay is at
	 * least 95 percent opaque.
	 */
	void updateInstructions() {
		if (instructions) {
			if (instrAlpha < 1) {
				instrAlpha += 2 * delta;
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= 2 * delta;
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		}

		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
		}

	}

	@Override
	public void leave() {
		// Hands control back to the app loader through the app transition.
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * The bag starts hidden at -300 so it slides in. Its x ranges from 160 to 320, its y from -40
	 * to 80, and the swing speed from 70 to 150 degrees per second; ropeDeg is kept, so the swing
	 * continues smoothly.
	 */
	void resetCandy() {

		bagOffset = -300;
		bounced = false;
		scored = false;
		falling = false;
		bagPos.x = MathUtils.random(-80, 80) + WIDTH / 2;
		bagPos.y = MathUtils.random(-40, 80);
		ropeSwingSpeed = MathUtils.random(70, 150);

	}

	/**
	 * The record and the instruction state are left unchanged.
	 */
	void reset() { // resets everything
		score = 0;
		redOverlayT = 0;
		lives = 3;
		gameOver = false;
		resetCandy();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// The instructions start fully opaque, so nothing can be dropped until play is tapped.
		instrAlpha = 1;
		instructions = true;
		reset();

		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/bounce.mp3", Sound.class);
	}

	private void updateAssets() {
		// Progress is read before update, which may finish the last asset.
		loadingProgress = manager.getProgress();

		if (manager.update()) {

			// This runs once, when every queued asset is loaded; regions are looked up by name in
			// the atlas.
			a.loadMusic(Songs.MODERATE);

			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			ropeR = atlas.findRegion("rope");
			bagR = atlas.findRegion("bag");
			bagBkR = atlas.findRegion("bagBk");

			Tools.loadArray(atlas, candyR, "candy");

			bounceS = manager.get("games/" + folder + "/bounce.mp3", Sound.class);

			loadingAssets = false;
		}
	}

	private void gameOver() {
		// The record is stored only when beaten.
		if (score > record) {
			record = score;
			prefs.putInteger(RecordKey, record);
		}
		gameOver = true;
		// When this transition completes, the listener resets the game.
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	private void drawGameOver() {
		// The transition is drawn after the main batch has ended, and the game-over text gets its
		// own batch on top.
		transition.draw();

		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 230 + 230, 480, Align.center, true);
			b.end();
		}
	}

	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float opacity = 1 - instrAlpha;

		b.setColor(1, 1, 1, opacity);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, 160);

		b.draw(a.scoreR, 11, 570);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 572 + 30);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;
		m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);
		b.setColor(1, 1, 1, instrAlpha);
		// Scaling by instrAlpha makes the panel grow as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2, a.w(instructionsR),
				a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

}
