/*
 * Runs an endless jumping round in which the pet climbs platforms that are generated above the
 * view and dropped once they fall below it. Each frame, update copies the input into fields, waits
 * in updateAssets until the shared AssetManager finishes, and then runs updateGame only while
 * neither the instructions panel nor game over is showing. updateGame moves the pet, bounces it
 * off platforms, collects coins, raises camY and tops up the platforms. draw uses cam, shifted by
 * camY, for the world, and the fixed uiCam for the background and HUD. gameOver starts the
 * transition, whose listener calls reset to start the next round.
 */
package com.fenlavex.games.jump;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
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
 * Endless jumper. The pet bounces on every platform it falls onto; holding the left or right half
 * of the screen steers it, and it wraps around the screen edges. The view only scrolls up, and
 * falling below it ends the round. Coins float above some platforms, a few of them golden.
 */
public class Jump extends AppHandler {
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "games/jump";
	static final String RECORD_KEY = "jumpRecord";

	/**
	 * The bounce height is JUMP_SPEED² / (2·|GRAVITY|) = 980² / 3400 ≈ 282 units, which is the
	 * limit the platform gap in addPlatform stays under.
	 */
	static final float GRAVITY = -1700, JUMP_SPEED = 980, MOVE_SPEED = 330, PLAT_W = 96, PLAT_H = 22,
			PET_HALF_W = 22, MOVING_SPEED = 90;
	/** The view scrolls so the pet never rises above this height on screen. */
	static final float FOLLOW_Y = 380;

	OrthographicCamera cam, uiCam;
	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, instructionsR, platformR, platformMovingR;
	Sound bounceS;

	Array<Platform> platforms = new Array<>();
	Array<Coin> coins = new Array<>();
	Circle petBounds = new Circle();
	/**
	 * camY is the world y of the bottom edge of the view. highestPlatY is the y of the newest
	 * platform, where addPlatform resumes.
	 */
	float petX, petY, velX, velY, camY, highestPlatY;
	int score, record;
	boolean facingLeft;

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

	public Jump(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		// uiCam never moves, so the background and HUD stay put while cam follows camY.
		uiCam = new OrthographicCamera();
		uiCam.setToOrtho(false, WIDTH, HEIGHT);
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
		// The transition keeps updating while gameOver is set, so it can reach its listener and
		// reset the round.
		transition.update(delta);
		coinManager.update(delta);

		// Exit is ignored while the instructions panel is up. When exit is taken, updateGame is
		// skipped for that frame.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			g.playSound(a.hardPressS);
			leave();
		} else if (!instructions && !gameOver) {
			updateGame();
		}
		updateInstructions();
	}

	private void updateGame() {
		// velX is cleared each frame, so the pet only drifts while a touch is held. A hold on the
		// exit button does not steer.
		velX = 0;
		if (isTouched && !exitCirc.contains(x, y)) {
			velX = x < WIDTH / 2f ? -MOVE_SPEED : MOVE_SPEED;
			facingLeft = velX < 0;
		}
		petX += velX * delta;
		// The pet wraps once it is fully past an edge. The shift is WIDTH + 2·PET_HALF_W = 524, so
		// petX -23 becomes 501, which is inside the 502 limit and is not wrapped back.
		if (petX < -PET_HALF_W) petX += WIDTH + 2 * PET_HALF_W;
		if (petX > WIDTH + PET_HALF_W) petX -= WIDTH + 2 * PET_HALF_W;

		// prevY lets the landing test check whether the feet crossed the platform top during this
		// frame, so a fast fall cannot skip a 22-unit platform.
		float prevY = petY;
		velY += GRAVITY * delta;
		petY += velY * delta;

		for (Platform p : platforms) {
			// Moving platforms are stepped inside this loop, before the landing test uses their
			// new x.
			p.update();
			// Only a falling pet whose feet cross the platform top this frame lands.
			if (velY < 0 && prevY >= p.y + PLAT_H && petY <= p.y + PLAT_H
					&& petX + PET_HALF_W > p.x && petX - PET_HALF_W < p.x + p.w) {
				petY = p.y + PLAT_H;
				// The speed is reset rather than reflected, so every bounce reaches the same
				// height however far the pet fell.
				velY = JUMP_SPEED;
				g.playSound(bounceS, 0.6f);
				g.pet.setAnimation("jump", 4, false);
				g.pet.addAnimation("idle0", true);
			}
		}

		// The pickup circle has radius 25 and is centred 25 units above the pet's feet.
		petBounds.set(petX, petY + 25, 25);
		for (int i = coins.size - 1; i >= 0; i--) {
			Coin coin = coins.get(i);
			coin.update(delta);
			if (Intersector.overlaps(coin.bounds, petBounds)) {
				int amount = coin.golden ? 5 : 1;
				g.addCoins(amount);
				// coinManager is drawn with uiCam, so the world y is turned into a screen y by
				// subtracting camY.
				coinManager.addCoins(amount, coin.bounds.x, coin.bounds.y - camY);
				g.playSound(a.coinS);
				coins.removeIndex(i);
			} else if (coin.bounds.y < camY - 50) coins.removeIndex(i);
		}

		// The view only moves up; the score is the best height in tens of units.
		camY = Math.max(camY, petY - FOLLOW_Y);
		score = Math.max(score, (int) (petY / 10));
		// Platforms are removed back to front so removeIndex does not skip the next entry. New
		// ones are added until one sits at least 100 above the top of the view.
		for (int i = platforms.size - 1; i >= 0; i--)
			if (platforms.get(i).y < camY - 40) platforms.removeIndex(i);
		while (highestPlatY < camY + HEIGHT + 100) addPlatform();

		// The round ends 80 units below the view. After that, gameOver keeps update from calling
		// updateGame.
		if (petY < camY - 80) {
			g.playSound(a.fallS);
			gameOver();
		}
	}

	/** The gap between platforms widens with height, up to a little below one jump's reach. */
	private void addPlatform() {
		// At highestPlatY 0 the gap is 80 and each step is 56 to 80. The gap reaches its 230 cap
		// at a height of 9000, where steps are 161 to 230.
		float gap = Math.min(80 + highestPlatY / 60f, 230);
		highestPlatY += MathUtils.random(gap * 0.7f, gap);
		Platform p = new Platform(MathUtils.random(0, WIDTH - PLAT_W), highestPlatY, PLAT_W);
		// Moving platforms appear only above 3000, for 30% of new platforms. dir is set on every
		// platform but only moving ones use it.
		p.moving = highestPlatY > 3000 && MathUtils.randomBoolean(0.3f);
		p.dir = MathUtils.randomBoolean() ? 1 : -1;
		platforms.add(p);
		// 30% of platforms get a coin 60 units above their centre, and 10% of those coins are
		// golden, worth 5 each.
		if (MathUtils.randomBoolean(0.3f))
			coins.add(new Coin(this, p.x + p.w / 2, p.y + 60, MathUtils.randomBoolean(0.1f)));
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(uiCam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// The world camera is centred half a screen above camY, so its bottom edge is camY.
		cam.position.set(WIDTH / 2f, camY + HEIGHT / 2f, 0);
		cam.update();
		b.setProjectionMatrix(cam.combined);
		for (Platform p : platforms) b.draw(p.moving ? platformMovingR : platformR, p.x, p.y, p.w, PLAT_H);
		for (Coin coin : coins) coin.draw();
		// The flip and size are set every frame because the pet object is shared with other
		// screens. leave clears the flip.
		g.pet.spine.setFlipX(facingLeft);
		g.pet.setSize(0.25f);
		g.pet.draw(petX, petY, delta);

		b.setProjectionMatrix(uiCam.combined);
		coinManager.draw();
		b.draw(a.scoreR, 11, 570);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 602);

		drawDefaultUI();
		drawInstructions();
		b.end();
		// drawGameOver runs after b.end because it draws the transition and then opens its own
		// begin/end pair for the text.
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
		g.pet.spine.setFlipX(false);
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * reset is called from load and from the transition listener. It rebuilds the platforms from
	 * height 0 until they reach 100 above the first screen.
	 */
	void reset() {
		gameOver = false;
		score = 0;
		camY = 0;
		petX = WIDTH / 2f;
		petY = 0;
		velX = 0;
		// The round opens already moving upward at jump speed, as if it had just bounced off the
		// floor.
		velY = JUMP_SPEED;
		facingLeft = false;
		coins.clear();
		coinManager.clear();
		platforms.clear();
		highestPlatY = 0;
		// A full-width floor to start from; it scrolls away like any other platform.
		platforms.add(new Platform(0, -PLAT_H, WIDTH));
		while (highestPlatY < HEIGHT + 100) addPlatform();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		// instrAlpha starts at 1, so the panel is fully shown and its buttons work without waiting
		// for a fade-in.
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/bounce.mp3", Sound.class);
	}

	private void updateAssets() {
		// manager.update returns true once every queued asset is loaded. Only then are the regions
		// and the sound looked up.
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			platformR = atlas.findRegion("platform");
			platformMovingR = atlas.findRegion("platformMoving");
			bounceS = manager.get(folder + "/bounce.mp3", Sound.class);
			// The loading screen has posed the pet, so its animation is set once loading is done.
			g.pet.setAnimation("idle0", true);
			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		// The listener ignores the id, so type 0 simply leads to reset once the screen is covered.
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
		// The exit button fades out as the instructions panel fades in, and the batch colour is
		// restored afterwards.
		b.setColor(1, 1, 1, 1 - instrAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, 160);
	}

	void drawInstructions() {
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, 0.7f * instrAlpha);
		b.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by instrAlpha around its own centre, so it grows as it fades in.
		b.draw(instructionsR, 245 - a.w(instructionsR) / 2, 200, a.w(instructionsR) / 2, a.h(instructionsR) / 2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

	class Platform {
		float x, y, w, dir;
		boolean moving;

		Platform(float x, float y, float w) {
			this.x = x;
			this.y = y;
			this.w = w;
		}

		/** A moving platform slides sideways and turns at the screen edges. */
		void update() {
			if (!moving) return;
			x += dir * MOVING_SPEED * delta;
			// On reaching an edge, the platform reverses and is clamped back inside, so it does
			// not flip again on the next frame.
			if (x < 0 || x + w > WIDTH) {
				dir = -dir;
				x = MathUtils.clamp(x, 0, WIDTH - w);
			}
		}
	}
}
