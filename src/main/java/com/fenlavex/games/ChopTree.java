/*
 * A timed tree-chopping minigame: each tap left or right of centre swings an axe at a stack of
 * five recycled logs, and each chop that clears a twig scrolls the logs down one slot and scores a
 * point. Landing the axe on the side of a twig, or letting the timer run out, ends the round.
 * update reads input from g.m and advances the timer, the debris, the log slide and the
 * instructions overlay, while draw renders with the shared batch b. load shows the instructions,
 * resets state and queues assets, and update polls the loading until it is done. Game over saves
 * the record and starts a transition whose listener calls reset for the next round.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class ChopTree extends AppHandler {

	final static String folder = "chopTree";
	Circle playCirc, closeCirc, exitCirc;
	OrthographicCamera cam;
	/**
	 * Virtual screen size for the camera; every drawing and hit-test coordinate below assumes this
	 * 480x800 space.
	 */
	final static int WIDTH = 480, HEIGHT = 800;
	int score, record;
	float x, y, delta, whiteOverlayT, chopT, gameT, instrAlpha;
	boolean isTouched, justTouched, gameOver, chopperRightSide, gameStarted,
			instructions;
	AssetManager manager;
	/**
	 * Full timer in seconds: gameT counts down from here, each chop adds 0.25 capped at this
	 * value, and the bar is drawn at gameT / GAME_T_START of its width.
	 */
	final static float GAME_T_START = 3f;

	// each tree...
	float[] treeY = new float[5], treeTargetY = new float[5];
	// 0 = nothing, 1 = right, 2 = left
	int[] twig = new int[5];
	Random gen = new Random();
	/**
	 * Flipped every time a log is recycled, so logs with twigs alternate with bare logs.
	 */
	boolean nextHasTwig;
	/**
	 * Index of the log whose target Y is 182, the one at axe height.
	 */
	int currentLog;
	TextureRegion backgroundR, instructionsR, barR, timerR, rootR, treeR,
			twigR, axeR, axeSwungR;
	TextureRegion[] debrisR = new TextureRegion[4];
	Array<Debris> debris = new Array<Debris>();

	ShapeRenderer debug;
	Sound breakS, ouchS;

	Transition transition;
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int state) {
			reset();
		}
	};

	public ChopTree(final Game game) {
		super(game);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = m.shapeRenderer;
		manager = game.appLoader.manager;
		record = game.prefs.getInteger("timber_record");
		// exitCirc's centre y is 800 - 65 = 735, near the top-right corner.
		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(450, 800 - (35 + 30), 35);

		transition = new Transition(game);
		transition.setSpeed(.7f);
		transition.setBlackoutDuration(.6f);
		transition.setListener(listener);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// The rest of update is skipped while assets load, because it relies on the regions and
		// sounds set in updateAssets.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		transition.update(delta);

		// EXITING ////////////
		if (justTouched && exitCirc.contains(x, y) && !instructions)
			leave();

		if (gameOver)
			return;

		// The timer only runs after the first tap of a round.
		if (!instructions && gameStarted) {
			gameT -= delta;
			if (gameT <= 0)
				gameOver();
		}

		// DEBRIS ////////////
		for (int i = debris.size - 1; i >= 0; i--) {
			Debris debris = this.debris.get(i);
			debris.update();
			if (!debris.active)
				this.debris.removeIndex(i);
		}

		// TREES //////////
		for (int i = 0; i < 5; i++)
			if (treeY[i] > treeTargetY[i])
				if ((treeY[i] -= delta * 930) < treeTargetY[i])
					treeY[i] = treeTargetY[i];

		whiteOverlayT -= delta;
		chopT -= delta;

		// Only taps between y 120 and 700 chop, with the side picked by the centre x 240, but any
		// non-exit tap starts the timer.
		if (justTouched && !exitCirc.contains(x, y) && !instructions) {
			gameStarted = true;
			if (y > 120 && y < 700)
				if (x < 240)
					chop(false);
				else
					chop(true);
		}

		// Run last, so the tap that hides the instructions is not also taken as a chop in the same
		// frame.
		updateInstructions();
	}

	void chop(boolean chopperRightSide) {
		this.chopperRightSide = chopperRightSide;
		chopT = .1f;
		whiteOverlayT = .2f;
		// The time bonus is granted even when this chop then ends the round.
		gameT += 0.25f;
		if (gameT > GAME_T_START)
			gameT = GAME_T_START;

		// if there's a twig to hit...
		if (twig[currentLog] == 1 && chopperRightSide || twig[currentLog] == 2
				&& !chopperRightSide) {
			g.playSound(ouchS);
			gameOver();
			return;
		}

		// Targets sit at 182 plus multiples of 130, so after the 130 drop exactly one lands on 182
		// and becomes current. Another falls to 52 and is recycled at the top, drawn from 832 and
		// sliding into the freed 702 slot.
		for (int i = 0; i < 5; i++) {
			treeTargetY[i] -= 130;
			if (treeTargetY[i] == 182) // current active log
				currentLog = i;
			if (treeTargetY[i] < 182) { // went off screen
				treeY[i] = 832;
				treeTargetY[i] = 702;

				if (nextHasTwig)
					twig[i] = gen.nextInt(2) + 1; // set dir to right or left
				else
					twig[i] = 0;
				nextHasTwig = !nextHasTwig;
			}
		}

		// check next log
		if (twig[currentLog] == 1 && chopperRightSide || twig[currentLog] == 2
				&& !chopperRightSide) {
			g.playSound(ouchS);
			gameOver();
			return;
		}

		// hit next log
		g.playSound(breakS, 0.8f);
		addScore();
		createDebris();
	}

	private void createDebris() {
		// Two pieces spawn at the trunk point (240, 280) for each scored chop.
		for (int i = 0; i < 2; i++)
			debris.add(new Debris(240f, 280f));
	}

	void addScore() {
		score++;
		g.addCoins(1);
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);

		b.begin();
		// purely background
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (int i = 0; i < 5; i++) {

			// Twigs are drawn before the trunk so it covers their base; left twigs reuse the same
			// region, flipped by a negative width from x 180.
			if (twig[i] == 1)
				b.draw(twigR, 300, (int) (treeY[i] + 20));
			else if (twig[i] == 2)
				b.draw(twigR, 180, (int) (treeY[i] + 20), -a.w(twigR),
						a.h(twigR));

			b.draw(treeR, 240 - a.w(treeR) / 2f, (int) (treeY[i]));
		}

		// On the right the axe is mirrored by a negative width from x 465; the swung region shows
		// for the 0.1 s that chop sets on chopT.
		if (chopperRightSide)
			b.draw((chopT > 0 ? axeSwungR : axeR), 465, 140,
					-a.w(axeSwungR), a.h(axeSwungR));
		else
			b.draw((chopT > 0 ? axeSwungR : axeR), 15, 140,
					a.w(axeSwungR), a.h(axeSwungR));

		m.drawTexture(rootR, 230, 137);

		for (Debris d : debris)
			d.draw();

		m.drawTexture(timerR, 240, 70);
		// For example, gameT 1.5 draws the bar at half width.
		b.draw(barR, 240 - a.w(barR) / 2f, 66, a.w(barR) * gameT
				/ GAME_T_START, a.h(barR));
		if (whiteOverlayT > 0) {
			// The flash alpha starts at 0.6 after a chop and fades to 0 over 0.2 s.
			b.setColor(1f, 1f, 1f, whiteOverlayT * 3);
			b.draw(a.whiteR, 240 - a.w(barR) / 2f, 66,
					a.w(barR) * gameT / GAME_T_START, a.h(barR));
			b.setColor(Color.WHITE);
		}

		drawDefaultUI();
		drawInstructions();
		b.end();

		drawGameOver();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);

		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color color) {
		debug.setColor(color.r, color.g, color.b, .6f);
	}

	/**
	 * At 2 per second a full fade takes 0.5 s; the buttons respond only once the overlay is nearly
	 * opaque.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1)
			if ((instrAlpha += delta * 2.0f) > 1)
				instrAlpha = 1;

		if (!instructions && instrAlpha > 0)
			if ((instrAlpha -= delta * 2.0f) < 0)
				instrAlpha = 0;

		// instruction screen buttons
		if (justTouched && instrAlpha >= 0.95f)
			if (playCirc.contains(x, y))
				instructions = false;
			else if (closeCirc.contains(x, y))
				leave();
	}

	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	void reset() {
		score = 0;
		gameOver = false;
		gameStarted = false;
		for (int i = 0; i < 5; i++) {
			treeY[i] = 182 + 130 * i;
			treeTargetY[i] = treeY[i];

			// Logs 1 and 3 start with twigs, and nextHasTwig is true so the first recycled log
			// continues the alternation.
			if (i == 1 || i == 3)
				twig[i] = gen.nextInt(2) + 1; // set dir to right or left
			else
				twig[i] = 0;
		}
		nextHasTwig = true;
		chopT = 0;
		// Log 1 is the one that lands on 182 after the first chop.
		currentLog = 1;
		gameT = GAME_T_START;
		debris.clear();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);

		instrAlpha = 1f;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/tree.png", Texture.class);
		manager.load("games/" + folder + "/break.mp3", Sound.class);
		manager.load("games/" + folder + "/ouch.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once all queued assets are loaded; only then are the regions
		// and sounds looked up.
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas",
					TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			barR = atlas.findRegion("bar");
			timerR = atlas.findRegion("timer");
			twigR = atlas.findRegion("twig");
			axeR = atlas.findRegion("axe");
			treeR = new TextureRegion(manager.get("games/" + folder
					+ "/tree.png", Texture.class));
			axeSwungR = atlas.findRegion("axeSwung");
			rootR = atlas.findRegion("root");

			Tools.loadArray(atlas, debrisR, "debris");
			breakS = manager.get("games/" + folder + "/break.mp3", Sound.class);
			ouchS = manager.get("games/" + folder + "/ouch.mp3", Sound.class);
			loadingAssets = false;
		}
	}

	private void gameOver() {
		// Saved under the same key the constructor reads before the transition starts.
		if (score > record) {
			record = score;
			prefs.putInteger("timber_record", record);
		}
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			// draw text..
			b.begin();
			a.font.setColor(1f, 1f, 1f, 1f);
			a.font.getData().setScale(1f);
			// Halign 1 centres the text across the 480-wide area.
			a.font.draw(b, "Game\nOver", 0, 460, 480, 1, true);
			b.end();
		}
	}

	void drawDefaultUI() {

		// The exit button fades in as the instructions overlay fades out.
		float uiAlpha = 1f - instrAlpha;

		b.setColor(1f, 1f, 1f, uiAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		// draw coins at top
		b.setColor(1f, 1f, 1f, 1f);
		g.drawCoins(0, 272);

		b.draw(a.scoreR, 11, 570);

		a.font.getData().setScale(.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 602);
	}

	void drawInstructions() {
		if (instrAlpha == 0)
			return;

		m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);

		b.setColor(1, 1, 1, instrAlpha);
		// The origin is the region's centre and the scale is instrAlpha, so the panel grows from
		// its middle as it fades in.
		b.draw(
				instructionsR,
				245 - a.w(instructionsR) / 2f,
				200,
				a.w(instructionsR) / 2f,
				a.h(instructionsR) / 2f,
				a.w(instructionsR),
				a.h(instructionsR),
				instrAlpha,
				instrAlpha,
				0);

		b.setColor(Color.WHITE);
	}

	public class Debris {
		Vector2 pos, vel;
		boolean active; // false once fallen below the screen
		private float rotation, gravity, rotSpd;
		private int type;

		Debris(float x, float y) {
			a = g.a;
			active = true;

			// Picks one of the four debrisR regions, since random(3) returns 0 to 3 inclusive.
			type = MathUtils.random(3);
			pos = new Vector2();
			vel = new Vector2();

			pos.set(x, y);
			gravity = 9f;

			boolean rot = MathUtils.randomBoolean();

			// The chip flies up at 220 to 320 and sideways at 30 to 170 in a random direction,
			// spinning opposite to that direction.
			vel.x = (gen.nextFloat() * 140 + 30) * (rot ? 1 : -1);
			vel.y = gen.nextFloat() * 100 + 220;

			rotSpd = MathUtils.random(0.6f, 1.4f) * (rot ? -1 : 1);
		}

		public void update() {
			// Gravity works out to 450 units/s² and the fall speed is capped at 600; the
			// off-screen check runs before the move, so a chip is dropped one frame after it
			// passes -140.
			vel.y -= gravity * delta * 50.0f;
			rotation += rotSpd * delta * 100.0f;
			if (vel.y < -600)
				vel.y = -600;
			if (pos.y < -140) // if below screen
				active = false;

			pos.x += vel.x * delta;
			pos.y += vel.y * delta;
		}

		public void draw() {
			m.drawTexture(debrisR[type], pos.x, pos.y, 1, rotation);
		}
	}
}
