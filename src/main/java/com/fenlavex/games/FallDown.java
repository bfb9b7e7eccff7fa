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
 * Fall down through the gaps. Bars with one gap each rise from the bottom and carry the pet up
 * towards the spikes at the top; holding the left or right half of the screen walks it towards a
 * gap to drop through. Every bar it gets below scores, and the bars rise faster as it goes on.
 * Touching the spikes ends the round. Some bars carry a coin.
 */
public class FallDown extends AppHandler {
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "games/fallDown";
	static final String RECORD_KEY = "fallDownRecord";

	static final float BAR_H = 20, GAP_W = 90, SPACING = 130, GRAVITY = -1500, WALK_SPEED = 260,
			HALF_W = 18, PET_H = 40, CEILING = 540, START_SPEED = 70, MAX_SPEED = 220;

	OrthographicCamera cam;
	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, instructionsR, barR, spikesR;
	Sound landS;

	Array<Bar> bars = new Array<>();
	/** The bar the pet stands on, or null while it falls. */
	Bar standing;
	float petX, petY, velY, speed, coinT;
	int score, record, coinF;
	boolean facingLeft, walking;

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

	public FallDown(Game game) {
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

		// The coin frames turn like the other spinning coins, one frame per 0.04 s.
		if ((coinT += delta) >= 0.04f) {
			coinT = 0;
			coinF = (coinF + 1) % a.coinR.length;
		}

		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			g.playSound(a.hardPressS);
			leave();
		} else if (!instructions && !gameOver) {
			updateGame();
		}
		updateInstructions();
	}

	private void updateGame() {
		boolean wasWalking = walking;
		walking = isTouched && !exitCirc.contains(x, y);
		if (walking) {
			facingLeft = x < WIDTH / 2f;
			petX = MathUtils.clamp(petX + (facingLeft ? -WALK_SPEED : WALK_SPEED) * delta, HALF_W, WIDTH - HALF_W);
		}
		if (walking != wasWalking) g.pet.setAnimation(walking ? "walk" : "idle0", true);

		float rise = speed * delta;
		for (Bar bar : bars) bar.y += rise;
		if (bars.peek().y >= SPACING - BAR_H) addBar(bars.peek().y - SPACING);
		if (bars.first().y > HEIGHT) bars.removeIndex(0);

		if (standing != null) {
			petY = standing.y + BAR_H;
			if (overGap(standing)) standing = null;
		} else {
			velY += GRAVITY * delta;
			float newY = petY + velY * delta;
			for (Bar bar : bars) {
				float top = bar.y + BAR_H;
				// The bar has just risen by this frame's step, so its top a frame ago was lower.
				if (petY >= top - rise - 0.5f && newY <= top && !overGap(bar)) {
					newY = top;
					velY = 0;
					standing = bar;
					g.playSound(landS, 0.5f);
					break;
				}
			}
			petY = Math.max(0, newY);
			if (petY == 0) velY = 0;
		}

		for (Bar bar : bars) {
			if (!bar.passed && bar.y > petY + PET_H) {
				bar.passed = true;
				score++;
				speed = Math.min(MAX_SPEED, speed + 1.5f);
			}
			if (bar.hasCoin && Math.abs(bar.coinX - petX) < 35
					&& Math.abs(bar.y + BAR_H + 25 - (petY + PET_H / 2)) < 40) {
				bar.hasCoin = false;
				g.addCoins(2);
				coinManager.addCoins(2, bar.coinX, bar.y + BAR_H + 25);
				g.playSound(a.coinS);
			}
		}

		if (petY + PET_H > CEILING) {
			g.playSound(a.ouchS);
			gameOver();
		}
	}

	private boolean overGap(Bar bar) {
		return petX - HALF_W >= bar.gapX && petX + HALF_W <= bar.gapX + GAP_W;
	}

	private void addBar(float barY) {
		Bar bar = new Bar();
		bar.y = barY;
		bar.gapX = MathUtils.random(0, WIDTH - GAP_W);
		bar.hasCoin = MathUtils.randomBoolean(0.25f);
		// The coin sits on the solid part, left or right of the gap, whichever has room.
		bar.coinX = bar.gapX > WIDTH - GAP_W - bar.gapX ? MathUtils.random(30, bar.gapX - 30)
				: MathUtils.random(bar.gapX + GAP_W + 30, WIDTH - 30);
		bars.add(bar);
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (Bar bar : bars) {
			if (bar.y > CEILING) continue;
			b.draw(barR, 0, bar.y, bar.gapX, BAR_H);
			b.draw(barR, bar.gapX + GAP_W, bar.y, WIDTH - bar.gapX - GAP_W, BAR_H);
			if (bar.hasCoin) m.drawTexture(a.coinR[coinF], bar.coinX, bar.y + BAR_H + 25, 0.8f);
		}
		g.pet.spine.setFlipX(facingLeft);
		g.pet.setSize(0.2f);
		g.pet.draw(petX, petY, delta);
		b.draw(spikesR, 0, CEILING, WIDTH, a.h(spikesR));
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
		g.pet.spine.setFlipX(false);
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	void reset() {
		gameOver = false;
		score = 0;
		speed = START_SPEED;
		petX = WIDTH / 2f;
		petY = 200;
		velY = 0;
		standing = null;
		walking = false;
		facingLeft = false;
		coinManager.clear();
		bars.clear();
		// The first bars fill the lower part of the screen, so the pet starts well below the spikes.
		for (float barY = 160; barY > -SPACING; barY -= SPACING) addBar(barY);
		g.pet.setAnimation("idle0", true);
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
		manager.load(folder + "/land.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.loadMusic(Songs.MODERATE);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			barR = atlas.findRegion("bar");
			spikesR = atlas.findRegion("spikes");
			landS = manager.get(folder + "/land.mp3", Sound.class);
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

	static class Bar {
		float y, gapX, coinX;
		boolean passed, hasCoin;
	}
}
