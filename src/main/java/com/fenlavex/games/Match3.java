/*
 * A timed match-3 mini-game screen built on the app's AppHandler base. load() shows the
 * instruction panel, builds a starting board and queues assets, and update() waits until they
 * finish loading. Each frame, update() reads the touch state, runs the clock and moves candies. A
 * drag onto a neighbouring tile swaps two candies. When the swap's tweens end, streaks are tested,
 * matched candies are removed, the candies above fall down, and new ones spawn above the board.
 * Candies that settle go into candyToCheck, and checkFallingCandy() tests them so cascades keep
 * clearing. grid, candy and the three work lists are shared state that these methods keep in step.
 */
package com.fenlavex.games;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Bounce;
import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.ArrayList;
import java.util.Random;

public class Match3 extends AppHandler {
	TextureRegion backgroundR, instructionsR, boardR, candyStripesR;
	TextureRegion[] candyR, candySpecialR;

	/**
	 * Candy x,y are tile index times tile size, and drawing adds the offsets. For example, tile
	 * (2,3) has its cell origin at 2*57+10=124, 3*57.5+89=261.5.
	 */
	static final float
			TILE_W = 57,
			TILE_H = 57.5f,
			X_OFFSET = 10,
			Y_OFFSET = 89;

	AssetManager manager;
	OrthographicCamera cam;
	/**
	 * Indexed [column][row] with row 0 at the bottom, because the camera has y pointing up. A slot
	 * holds the candy that currently owns that tile, or null.
	 */
	public Candy[][] grid;
	/**
	 * clockDeg turns the clock hands. user_t counts idle seconds toward the next hint and is
	 * zeroed by a touch or when a hint starts.
	 */
	float clockDeg, user_t;
	Random gen = new Random();
	boolean instructions, swappingGem, gemsToCheck, showingHint, hint_enlarge;
	Transition transition; TransitionListener listener;
	boolean gameOver, justTouched, isTouched;
	/**
	 * candy holds every drawn candy, including deactivated ones still shrinking. candyToCheck
	 * holds candies to test for a streak once they stop moving. candyToRemove collects the match
	 * being cleared. hintArray stores swap pairs at even/odd index pairs.
	 */
	ArrayList<Candy> candy, candyToCheck, candyToRemove, hintArray;
	Candy cToSwap, hintCandy1, hintCandy2;
	private int score, record, combo;
	float time_remaining, delta, x, y, instrAlpha, combo_alpha, combo_y;
	/**
	 * firstX/firstY is the tile where the current touch began. The toCheck fields hold the two
	 * tiles of the last swap, waiting for its tweens to end.
	 */
	private int firstX, firstY, toCheckTx, toCheckTy, toCheckFx, toCheckFy;
	private int pulses;
	private String tr;
	Sound[] candyComboS;
	Sound candyClearS;

	protected static final int
			GRID_WIDTH = 8,
			GRID_HEIGHT = 8,
			GRID_TOP = 16;

	protected static final float[]
			COLOR_CHOCOLATE = {0.470588f, 0.266666f, 0.129411f},
			COLOR_SUN = {1, 0.964705f, 0.835294f};

	protected static final float[]
			COLOR0 = {0.8392157f, 0.40392157f, 0.9529412f},
			COLOR1 = {0.9607843f, 0.4117647f, 0.4117647f},
			COLOR2 = {0.34901962f, 0.5137255f, 0.92941177f},
			COLOR3 = {0.47058824f, 0.77254903f, 0.8509804f},
			COLOR4 = {1f, 0.827451f, 0.45490196f},
			COLOR5 = {0.6156863f, 0.8784314f, 0.4392157f};

	protected static final float GRAVITY = 9;
	protected static final float TOTAL_TIME = 90;

	/**
	 * Candy type codes: 0 is plain, 1 clears its row, 2 clears its column, 3 clears both and 4
	 * clears one colour. ALL_COLORS is a colour value, given to type 4 candies so that they match
	 * any colour.
	 */
	protected static final int
		NO_COMBO = 0,
		HORIZONTAL_COMBO = 1,
		VERTICAL_COMBO = 2,
		X_COMBO = 3,
		COLOR_COMBO = 4,
		ALL_COLORS = 6;

	protected static final float[][] COLORS = {COLOR0, COLOR1, COLOR2, COLOR3, COLOR4, COLOR5};
	/**
	 * Particle type codes. STRIPE_HORIZ shares the value 1 with HORIZONTAL_COMBO, and PARTICLE
	 * equals the literal 2 passed at several creation sites.
	 */
	static final int
		STRIPE_VERT = 0,
		STRIPE_HORIZ = 1,
		MUSIC = 8,
		PARTICLE = 2;
	/**
	 * Touch targets in camera units: the play and close buttons on the instruction panel, and the
	 * exit button.
	 */
	Circle playCirc, closeCirc, exitCirc;
	ParticleEffectPool particlePool;
	Array<Particle> particles;


	public Match3(Game game) {
		super(game);
		// The column count is first, and each column is allocated twice the visible height.
		grid = new Candy[GRID_WIDTH][GRID_HEIGHT*2];
		candy = new ArrayList<Candy>(0);
		candyToCheck = new ArrayList<Candy>(0);
		candyToRemove = new ArrayList<Candy>(0);
		hintArray = new ArrayList<Candy>(0);

		particles = new Array<Particle>();

		playCirc = new Circle(312, 245, 60);
		closeCirc = new Circle(168, 245, 60);
		exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

		candyR = new TextureRegion[6];
		candySpecialR = new TextureRegion[5];
		candyComboS = new Sound[3];

		// When the transition started by gameOver() completes, the board is rebuilt and a new
		// round begins.
		listener = new TransitionListener() {
			@Override
			public void transitionDone(int type) {
				reset();
			}
		};

		manager = game.appLoader.manager;

		cam = new OrthographicCamera();
		// 480x800 virtual screen with y up; all touch and draw coordinates in this class use it.
		cam.setToOrtho(false, 480, 800);

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		ParticleEffect fx = new ParticleEffect();
		fx.load(Gdx.files.internal("particles/candyParticle"), Gdx.files.internal("particles"));

		// The effect pool starts with 5 copies and keeps up to 30 freed effects for reuse by
		// Particle.
		particlePool = new ParticleEffectPool(fx, 5, 30);

		record = game.prefs.getInteger("candyRecord");
	}

	/**
	 * Fades the panel at 2 alpha per second, so a full fade takes 0.5 s. Taps are accepted only
	 * once it is at least 95% opaque, so a tap during the fade-in does nothing.
	 */
	void updateInstructions(){
		if (instructions && instrAlpha < 1){
			instrAlpha += delta * 2;
			if (instrAlpha > 1){
				instrAlpha = 1;
			}
		}
		if (!instructions && instrAlpha > 0){
			instrAlpha -= delta * 2;
			if (instrAlpha < 0){
				instrAlpha = 0;
			}
		}
		if (justTouched && instrAlpha >= 0.95f){
			if (playCirc.contains(x, y)){
				instructions = false;
			} else if (closeCirc.contains(x, y)){
				leave();
			}
		}
	}

	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * Starts a fresh round and is called by load() and by the transition listener. Only the
	 * visible rows of grid are nulled before populateGrid() refills them.
	 */
	void reset() {
		showingHint = false;
		gameOver = false;
		score = 0;
		time_remaining = TOTAL_TIME;
		combo_alpha = 0;
		combo = 0;
		user_t = 0;
		hintArray.clear();
		for (int i = 0; i < GRID_WIDTH; i++){
			for (int j = 0; j < GRID_HEIGHT; j++){
				grid[i][j] = null;
			}
		}
		candy.clear();
		candyToCheck.clear();
		candyToRemove.clear();
		swappingGem = false;
		gemsToCheck = false;

		populateGrid();
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		x = g.m.x;
		y = g.m.y;
		justTouched = g.m.justTouched;
		isTouched = g.m.isTouched;

		// While loading, only asset polling runs; the rest of the frame is skipped.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		transition.update(delta);

		updateInstructions();

		g.pet.lookTowardPointOrRandom(x, y);

		uiAnimations();

		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}

		if (showingHint)
			showHint();

		// Iterates backwards so that removing an index does not skip the following element.
		for (int i = candy.size()-1; i >= 0; i--){
			if (candy.get(i).scale == 0){
				candy.remove(i);
			}
		}

		if (!instructions && !gameOver) {
			for (Candy c : candy) {
				c.update(delta);
			}

			if (time_remaining > 0) {
				// The minute hand turns 30 degrees per second, and draw() turns the hour hand at
				// six times that.
				clockDeg -= 30 * delta;
				time_remaining -= delta;

				if (time_remaining <= 0){
					gameOver();
				}
			}

			for (Candy c : candy){
				if (c.tweening) {
					return;
				}
			}

			// After more than 3 idle seconds on a settled board, a hint is computed. If getHint()
			// found no move it rebuilt the board instead, hintArray is empty, and no hint is
			// shown.
			if ((user_t+=delta) > 3) {
				getHint();
				user_t = 0;
				showingHint = hintArray.size() > 0;
				hint_enlarge = true;
				pulses = 0;
			}

			// The board spans y from 89 to 89+57.5*8=549. Touches outside it never reach
			// swapping().
			if (x >= X_OFFSET && x <= 470 && y >= Y_OFFSET && y <= Y_OFFSET + TILE_H*GRID_HEIGHT) {
				if (!instructions) {
					swapping(x, y, justTouched);
				}
			}
			if (gemsToCheck) {
				checkSwappedCandy();
			}
			if (candyToCheck.size() > 0){
				checkFallingCandy();
			}
		}
	}

	/**
	 * Setting gameOver stops the game logic in update(). The transition's listener later calls
	 * reset(), and a new best score is saved to preferences.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start();
		if (score > record){
			record = score;
			g.prefs.putInteger("candyRecord", record);
		}
	}

	void uiAnimations() {
		if (combo_alpha > 0){
			combo_alpha -= delta * 0.8f;
			combo_y += delta * 50;
			if (combo_alpha < 0){
				combo_alpha = 0;
			}
		}
	}

	/**
	 * Each point is also credited as a coin. Every shown caller passes 1 per cleared candy.
	 */
	public void addScore(int score){
		this.score += score;

		g.addCoins(score);
	}

	/**
	 * Grows both hint candies by delta until scale passes 1.3, then shrinks them back to 1,
	 * counting each turn. After four turns, which is two full pulses, the hint stops.
	 */
	void showHint(){
		if (hint_enlarge) {
			hintCandy1.scale += delta; hintCandy2.scale += delta;
			if (hintCandy1.scale > 1.3) {
				hint_enlarge = false;
				pulses++;
			}
		} else {
			hintCandy1.scale -= delta; hintCandy2.scale -= delta;
			if (hintCandy1.scale <= 1){
				hintCandy1.scale = 1; hintCandy2.scale = 1;
				hint_enlarge = true;
				pulses++;
				if (pulses >= 4){
					showingHint = false;
				}
			}
		}
	}

	/**
	 * The board is built before the assets arrive. update() keeps returning early until
	 * updateAssets() clears loadingAssets.
	 */
	@Override
	public void load() {
		g.app = this;
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("games/match3/items.atlas", TextureAtlas.class);
		manager.load("games/match3/candyClear.mp3", Sound.class);
		for (int i = 0; i < 3; i++) {
			manager.load("games/match3/candyCombo" + i + ".mp3", Sound.class);
		}
	}

	/**
	 * manager.update() returns true once every queued load is done. Only then are regions and
	 * sounds fetched, so get() never asks for an unfinished asset.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas gameAtlas = manager.get("games/match3/items.atlas", TextureAtlas.class);
			backgroundR = gameAtlas.findRegion("background");
			instructionsR = gameAtlas.findRegion("instructions");
			boardR = gameAtlas.findRegion("board");
			candyStripesR = gameAtlas.findRegion("candyStripes");
			Tools.loadArray(gameAtlas, candyR, "candy");
			Tools.loadArray(gameAtlas, candySpecialR, "candySpecial");

			a.loadMusic(Songs.CALM);

			candyClearS = manager.get("games/match3/candyClear.mp3", Sound.class);
			for (int i = 0; i < candyComboS.length; i++) {
				candyComboS[i] = manager.get("games/match3/candyCombo" + i + ".mp3", Sound.class);
			}
			loadingAssets = false;
			g.pet.setSize(.5f);
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		// The background is drawn with blending off as an opaque fill.
		b.begin();

		//Background
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 480, 800);
		b.enableBlending();

		m.drawTexture(boardR, 240, 320);

		// Flushing before enabling the scissor keeps earlier batched sprites from being clipped.
		// The second flush draws the candies while the scissor is still on.
		b.flush();
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		// Clips candies to the area below y=551 in virtual units, scaled by Tools.Sx and Tools.Sy.
		// Candies spawning above the board stay hidden until they fall in.
		HdpiUtils.glScissor(0,  0, (int) (480/Tools.Sx), (int) (551/Tools.Sy));

		for (Candy c : candy){
			// Each sprite is centred in its tile and scaled about its own centre. Stripe and X
			// candies use candySpecialR by colour. A colour candy always uses candyR[5], since its
			// colour is ALL_COLORS (6).
			if (c.type == 0) {
				b.draw(candyR[c.color], c.x + (TILE_W / 2) - a.w(candyR[c.color]) / 2 + X_OFFSET, c.y + (TILE_H / 2) - a.h(candyR[c.color]) / 2 + Y_OFFSET, a.w(candyR[c.color]) / 2, a.h(candyR[c.color]) / 2, a.w(candyR[c.color]), a.h(candyR[c.color]), c.scale, c.scale, 0);
			} else if (c.type >= HORIZONTAL_COMBO && c.type <= X_COMBO) {
				b.draw(candySpecialR[c.color], c.x + (TILE_W / 2) - a.w(candySpecialR[c.color]) / 2 + X_OFFSET, c.y + (TILE_H / 2) - a.h(candySpecialR[c.color]) / 2 + Y_OFFSET, a.w(candySpecialR[c.color]) / 2, a.h(candySpecialR[c.color]) / 2, a.w(candySpecialR[c.color]), a.h(candySpecialR[c.color]), c.scale, c.scale, 0);
			} else if (c.type == COLOR_COMBO){
				b.draw(candyR[5], c.x + (TILE_W / 2) - a.w(candyR[5]) / 2 + X_OFFSET, c.y + (TILE_H / 2) - a.h(candyR[5]) / 2 + Y_OFFSET, a.w(candyR[5]) / 2, a.h(candyR[5]) / 2, a.w(candyR[5]), a.h(candyR[5]), c.scale, c.scale, 0);
			}
		}

		b.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

		// Score
		b.draw(a.scoreR, 11, 560);
		a.font.getData().setScale(0.4f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, score + "(" + record + ")", 50, 592);

		// Time
		b.draw(a.clockR, 381, 560);
		// Both hands pivot about a point at half their width and 1 unit up.
		b.draw(a.clockPartR[0], 397, 576, a.w(a.clockPartR[0])/2, 1, a.w(a.clockPartR[0]), a.h(a.clockPartR[0]),1,1,clockDeg);
		b.draw(a.clockPartR[1], 397, 576, a.w(a.clockPartR[1])/2, 1, a.w(a.clockPartR[1]), a.h(a.clockPartR[1]),1,1,clockDeg*6);
		b.draw(a.clockPartR[2], 397, 576);
		a.font.draw(b, Integer.toString(MathUtils.ceil(time_remaining)), 422, 589);

		g.pet.draw(80, -10, delta);

		// Draw Particles
		for (int i = particles.size-1 ; i >= 0; i--){
			Particle p = particles.get(i);
			p.update();
			p.draw();

			if (p.type == PARTICLE && p.fx.isComplete()){
				p.fx.free();
				particles.removeIndex(i);
			}
			if ((p.type == HORIZONTAL_COMBO || p.type == STRIPE_VERT) && p.alpha == 0){
				particles.removeIndex(i);
			}
		}

		drawDefaultUI();
		drawInstructions();
		b.end();

		// Runs after b.end() because it begins its own batch for the game-over text.
		drawGameOver();
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver){
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, 480, 1, true);
			b.end();
		}
	}

	void drawDefaultUI(){
		// The exit button fades in as the instruction panel fades out.
		float b_alpha = 1 - instrAlpha;
		if (b_alpha > 1){
			b_alpha = 1;
		}
		b.setColor(1,1,1, b_alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1,1,1,1);
		g.drawCoins(0, 160);

	}

	void drawInstructions(){
		// Instructions
		if (instrAlpha == 0){
			return;
		}

		// The overlay darkens up to 70% opacity. The panel is also scaled by instrAlpha, so it
		// grows while fading in.
		m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);
		b.setColor(1,1,1,instrAlpha);
		b.draw(instructionsR, 245 - a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0f);
		b.setColor(1,1,1,1);
	}

	/**
	 * A settled candy with no streak is dropped from the queue. The first settled candy that forms
	 * a streak is cleared, and the method returns because removeCandy() rewrites both the list and
	 * grid; remaining cascades are handled in later frames.
	 */
	public void checkFallingCandy(){
		for (int i = 0; i < candyToCheck.size(); i++){
			Candy fall = candyToCheck.get(i);
			if (!fall.tweening){
				if (isStreak(fall.tileX, fall.tileY)){
					candyToCheck.remove(i);
					removeCandy(fall.tileX, fall.tileY);
					return;
				} else {
					candyToCheck.remove(i);
				}
			}
		}
	}

	/**
	 * Gathers the run through (gx,gy) and may upgrade that candy into a special one instead of
	 * removing it. It then clears the run, fires any specials in it, and drops and refills the
	 * board. For example, four in a row turns the centre into a type 1 candy that is re-queued,
	 * and the other three are removed.
	 */
	public void removeCandy(int gx, int gy) {
		Candy c = grid[gx][gy];
		candyToRemove.add(c);

		int gemColor = grid[gx][gy].color;

		int vStreak = verticalStreak(gx, gy);
		int hStreak = horizontalStreak(gx, gy);

		// Counts include the candy itself. With no same-coloured neighbour in either direction,
		// nothing is removed.
		if (vStreak >= 2 || hStreak >= 2){
			if (c.type == 0){
				// When both runs are 4, the later check wins and the candy becomes type 1. A run
				// of 5 picks type 3 or 4 at random, and type 4 takes the wildcard colour.
				if (vStreak == 4){
					particles.add(new Particle(2, c.x + TILE_W/2, c.y + TILE_H/2));
					candyToRemove.remove(c);
					candyToCheck.add(c);
					c.type = 2;
				}
				if (hStreak == 4){
					candyToRemove.remove(c);
					candyToCheck.add(c);
					particles.add(new Particle(2, c.x + TILE_W/2, c.y + TILE_H/2));
					c.type = 1;
				}
				if (hStreak == 5 || vStreak == 5){
					candyToRemove.remove(c);
					candyToCheck.add(c);
					particles.add(new Particle(2, c.x + TILE_W/2, c.y + TILE_H/2));
					c.type = gen.nextInt(2) + 3;
					if (c.type == COLOR_COMBO){
						c.color = ALL_COLORS;
					}

				}
			}
		} else {
			candyToRemove.remove(c);
			return;
		}

		// Walks outward both ways, collecting matching neighbours. A run in the other direction is
		// taken only if it also exceeds 2, so a side pair is left alone.
		if (vStreak > 2){
			int y2 = gy;
			while (checkGem(gemColor, gx, y2 + -1)){
				y2 -= 1;
				candyToRemove.add(grid[gx][y2]);
			}
			y2 = gy;
			while (checkGem(gemColor, gx, y2 + 1)){
				y2 += 1;
				candyToRemove.add(grid[gx][y2]);
			}
		}

		if (hStreak > 2){
			int x2 = gx;
			while (checkGem(gemColor, x2 + -1, gy)){
				x2 -= 1;
				candyToRemove.add(grid[x2][gy]);
			}
			x2 = gx;
			while (checkGem(gemColor, x2 + 1, gy)){
				x2 += 1;
				candyToRemove.add(grid[x2][gy]);
			}
		}

		// combo is zeroed by each new touch in swapping(). The second and later clears of one
		// move's cascade show the combo label rising and fading.
		combo++;
		if (combo > 1) {
			combo_alpha = 1;
			combo_y = 0;
		}
		boolean straightStreak = true;
		// Special candies in the match fire their effects. Every removed candy scores 1, leaves
		// its tile, leaves the check queue, and shrinks away in Candy.update.
		for (Candy clean : candyToRemove) {
			int colorToClear = clean.color;
			if (clean.type == 1) {
				g.playSound(candyClearS, 1);
				clearHorizontal(clean.tileY);
				straightStreak = false;
			}
			if (clean.type == 2) {
				g.playSound(candyClearS, 1);
				clearVertical(clean.tileX);
				straightStreak = false;
			}
			if (clean.type == 3) {
				g.playSound(candyClearS, 1);
				clearHorizontal(clean.tileY);
				clearVertical(clean.tileX);
				straightStreak = false;
			}
			if (clean.type == 4) {
				g.playSound(candyClearS, 1);
				clearColor(clean.hiddenColor);
				straightStreak = false;
			}

			addScore(1);
			particles.add(new Particle(2, clean.x + TILE_W/2, clean.y + TILE_H/2));
			grid[clean.tileX][clean.tileY] = null;
			candyToCheck.remove(clean);
			clean.deActivate();
		}
		// The random combo sound plays only for matches without special effects.
		if (straightStreak){
			g.playSound(candyComboS[gen.nextInt(candyComboS.length)], 1);
		}
		candyToRemove.clear();
		// Falling runs first so the gaps end up at the top of each column, where replaceCandy()
		// fills them.
		adjustCandy();
		replaceCandy();
	}

	/**
	 * Clears every settled candy of the given colour that is not already in the match. The match
	 * itself is scored by removeCandy().
	 */
	public void clearColor(int color){
		for (int i = 0; i < candy.size(); i++){
			Candy cleanColor = candy.get(i);
			if (!candyToRemove.contains(cleanColor)) {
				if (!cleanColor.tweening){
					if (cleanColor.color == color) {
						particles.add(new Particle(2, cleanColor.x + TILE_W/2, cleanColor.y + TILE_H/2));
						addScore(1);
						grid[cleanColor.tileX][cleanColor.tileY] = null;
						cleanColor.deActivate();
					}
				}
			}
		}
	}

	/**
	 * Candies in candyToRemove are skipped because removeCandy()'s loop scores and clears them
	 * itself. The stripe effect is centred on the board at x=240.
	 */
	public void clearHorizontal(int y){
		particles.add(new Particle(STRIPE_HORIZ, 240, y * TILE_H + TILE_H/2 + Y_OFFSET));
		for (int x = 0; x < GRID_WIDTH; x++){
			Candy clear = grid[x][y];
			if (clear != null){
				if (!candyToRemove.contains(clear)){
					particles.add(new Particle(PARTICLE, clear.x + TILE_W/2, clear.y + TILE_H/2));
					addScore(1);
					grid[x][y] = null;
					clear.deActivate();
				}
			}
		}
	}

	/**
	 * Particle type 0 is STRIPE_VERT, placed at the column centre and y=378.
	 */
	public void clearVertical(int x){

		particles.add(new Particle(0, x * TILE_W + TILE_W/2 + X_OFFSET, 378));
		for (int y = 0; y < GRID_HEIGHT; y++){
			Candy clear = grid[x][y];
			if (clear != null){
				if (!candyToRemove.contains(clear)){
					particles.add(new Particle(2, clear.x + TILE_W/2, clear.y + TILE_H/2));
					addScore(1);
					grid[x][y] = null;
					clear.deActivate();
				}
			}
		}
	}

	/**
	 * Each empty slot gets a new candy whose start row climbs per gap. A column with two gaps
	 * spawns candies at rows 10 and 11, so they fall in order. The Candy constructor claims the
	 * grid slot, so the add to candyToCheck sees the new candy; only colours 0 to 4 are used.
	 */
	public void replaceCandy(){
		for (int x = 0; x < GRID_WIDTH; x++) {
			int spawnY = GRID_HEIGHT;
			for (int y = 0; y < GRID_HEIGHT; y++) {
				if (grid[x][y] == null) {
					candy.add(new Candy(x, spawnY+2, x, y, gen.nextInt(5), 0));
					spawnY++;
					candyToCheck.add(grid[x][y]);
				}
			}
		}
	}

	public void cancelHint(){
		showingHint = false;
		hintCandy1.scale = 1;
		hintCandy2.scale = 1;
	}

	/**
	 * Turns the touch into a tile clamped to 0..7. For example, x=130, y=200 gives
	 * tx=floor(120/57)=2 and ty=floor(111/57.5)=1. The first touch records a tile, and dragging
	 * onto an orthogonal neighbour swaps once, since swappingGem stays false until the next touch.
	 */
	public void swapping(float x, float y, boolean justTouched) {
		int tx, ty;

		tx = (int) Math.floor((x - X_OFFSET) / TILE_W);
		ty = (int) Math.floor((y - Y_OFFSET) / TILE_H);
		if (tx < 0) tx = 0;
		if (ty < 0) ty = 0;
		if (ty > GRID_HEIGHT-1) ty = GRID_HEIGHT - 1;
		if (tx > GRID_WIDTH-1) tx = GRID_WIDTH - 1;

		if (isTouched) {
			if (justTouched){
				if (showingHint) cancelHint();
				combo = 0;
				user_t = 0;
				firstX = tx;
				firstY = ty;
				swappingGem = true;
			} else {
				if (isAdjacent(tx, ty, firstX, firstY) && swappingGem) {
					swappingGem = false;
					swapGem(tx, ty, firstX, firstY);
					gemsToBeChecked(tx, ty, firstX, firstY);
				}
			}
		}
	}

	/**
	 * Tries each swap with the right and lower neighbour by exchanging grid references only. It
	 * tests both tiles and swaps back, collecting pairs in order. With 6 entries and a draw of 3,
	 * the pair at indices 2 and 3 is used; an odd draw steps back to its pair's start.
	 */
	public void getHint(){
		hintArray.clear();
		for (int y = GRID_HEIGHT-1; y >= 0 ; y--){
			for (int x = 0; x < GRID_WIDTH; x++){
				if (x < GRID_WIDTH-1) {
					swapGrid(x, y, x+1, y); // swap
					if (isStreak(x, y) || isStreak(x+1, y)){
						hintArray.add(grid[x][y]);
						hintArray.add(grid[x+1][y]);
					}
					swapGrid(x+1, y, x, y);  // swap back
				}

				if (y > 0) {
					swapGrid(x, y, x, y-1); // swap
					if (isStreak(x, y) || isStreak(x, y-1)) {
						hintArray.add(grid[x][y]);
						hintArray.add(grid[x][y - 1]);
					}
					swapGrid(x, y-1, x, y); // swap back
				}
			}
		}
		int size = hintArray.size();
		if (size == 0){
			rePopulateGrid();
			return;
		}
		int gen2 = gen.nextInt(size);
		if (gen2%2==0){
			hintCandy1 = hintArray.get(gen2);
			hintCandy2 = hintArray.get(gen2+1);
		} else {
			hintCandy1 = hintArray.get(gen2-1);
			hintCandy2 = hintArray.get(gen2);
		}
	}

	/**
	 * Rebuilds the board like reset(), but keeps score, time and combo.
	 */
	public void rePopulateGrid(){
		for (int i = 0; i < GRID_WIDTH; i++){
			for (int j = 0; j < GRID_HEIGHT; j++){
				grid[i][j] = null;
			}
		}
		candy.clear();
		user_t = 0;
		candyToCheck.clear();
		candyToRemove.clear();
		swappingGem = false;
		gemsToCheck = false;

		populateGrid();
	}

	public void swapGrid(int fx, int fy, int tx, int ty){
		{
			Candy temp = grid[fx][fy];
			grid[fx][fy] = grid[tx][ty];
			grid[tx][ty] = temp;
		}

	}

	public void gemsToBeChecked(int tx, int ty, int fx, int fy){
		toCheckTx = tx;
		toCheckTy = ty;
		toCheckFx = fx;
		toCheckFy = fy;
		gemsToCheck = true;
	}

	/**
	 * Waits until both candies have finished tweening, which is when Candy.update writes them into
	 * these grid slots. With no streak, the swap is reversed, and gemsToCheck is already false so
	 * the reverse is not rechecked. If both tiles streak, the second is queued, since
	 * removeCandy() handles one streak per call.
	 */
	public void checkSwappedCandy(){
		if (grid[toCheckTx][toCheckTy].tweening || grid[toCheckFx][toCheckFy].tweening){
			return;
		}
		gemsToCheck = false;
		boolean destroy = isStreak(toCheckTx, toCheckTy);
		boolean destroy2 = isStreak(toCheckFx, toCheckFy);
		if (!destroy && !destroy2) {
			swapGem(toCheckTx, toCheckTy, toCheckFx, toCheckFy);
			return;
		} else {
			if (destroy){
				if (destroy2){
					candyToCheck.add(grid[toCheckFx][toCheckFy]);
				}
				removeCandy(toCheckTx, toCheckTy);
			} else if (destroy2){
				removeCandy(toCheckFx, toCheckFy);
			}
		}
	}

	/**
	 * Only starts 0.5 s tweens. The grid keeps the old mapping until each tween completes in
	 * Candy.update.
	 */
	public void swapGem(int tx, int ty, int fx, int fy){
		int x = grid[tx][ty].tileX;
		int y = grid[tx][ty].tileY;
		grid[tx][ty].tweenTo(grid[fx][fy].tileX, grid[fx][fy].tileY, Cubic.INOUT, 0.5f);
		grid[fx][fy].tweenTo(x, y, Cubic.INOUT, 0.5f);
	}


	/**
	 * Fills rows from the bottom, left to right. Each cell re-rolls its colour until the new candy
	 * makes no run of three with the cells already placed, and each rejected candy is removed from
	 * the list. New candies start 10 rows up and fall in.
	 */
	public void populateGrid() {
		for (int y = 0; y < GRID_HEIGHT; y++) {
			for (int x = 0; x < GRID_WIDTH; x++) {
				// prevent starting with gems of 3
				// keep randomizing until not horizontal and not vertical
				int gemShape;
				while (true) {
					gemShape = gen.nextInt(5);

					if (grid[x][y] != null) {
						candy.remove(grid[x][y]);
						grid[x][y] = null;
					}
					candy.add(new Candy(x, y+10, x, y, gemShape, 0));

					if (!isStreak(x, y)) break;
				}

			}
		}
	}

	/**
	 * Only orthogonal neighbours count; the same tile or a diagonal returns false.
	 */
	public boolean isAdjacent(int x1, int y1, int x2, int y2){
		if (((x1 - 1 == x2 || x1 + 1 == x2) && y1 == y2) ||
				((y1 - 1 == y2 || y1 + 1 == y2) && x1 == x2))
			return true;
		else
			return false;
	}



	/**
	 * As a side effect, a wildcard cell records the colour being checked in hiddenColor. That
	 * value later tells clearColor() which colour to clear.
	 */
	public boolean checkGem(int gemColor, int x, int y) {
		if (x >= GRID_WIDTH || x < 0 || y >= GRID_HEIGHT || y < 0) return false;

		if (grid[x][y] == null) return false;

		if (grid[x][y].color == ALL_COLORS){
			grid[x][y].hiddenColor = gemColor;
		}

		// Does this gem match the current color being checked?
		if (grid[x][y].color == gemColor || grid[x][y].color == ALL_COLORS || gemColor == ALL_COLORS){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Counts the run through (x,y), including it. For a row coloured 1,1,1,2 checked at index 1,
	 * it counts one step left and one right, giving 3.
	 */
	public int horizontalStreak(int x, int y){
		if (grid[x][y].color == ALL_COLORS){
			return horizontalAllColors(x, y);
		}
		int hMatches = 1;
		int gemColor = grid[x][y].color;
		int hMatchPos = x;
		int vMatchPos = y;
		// check horizontal
		while (checkGem(gemColor, hMatchPos - 1, vMatchPos)) {
			hMatchPos -= 1;
			hMatches += 1;
		}
		hMatchPos = x;
		while (checkGem(gemColor, hMatchPos + 1, vMatchPos)) {
			hMatchPos += 1;
			hMatches += 1;
		}
		return hMatches;
	}



	public int verticalStreak(int x, int y){
		if (grid[x][y].color == ALL_COLORS){
			return verticalAllColors(x, y);
		}
		int vMatches = 1;
		int gemColor = grid[x][y].color;
		int hMatchPos = x;
		int vMatchPos = y;
		// check vertical
		while (checkGem(gemColor, hMatchPos, vMatchPos-1)){
			vMatchPos -= 1;
			vMatches += 1;
		}
		vMatchPos = y;
		while (checkGem(gemColor, hMatchPos, vMatchPos+1)){
			vMatchPos += 1;
			vMatches += 1;
		}
		return vMatches;
	}

	/**
	 * A wildcard has no colour of its own, so each side matches against its own neighbour's
	 * colour. When the count exceeds 2, hiddenColor takes that side's colour, so the right side
	 * wins when both qualify.
	 */
	public int horizontalAllColors(int x, int y){
		// Check horizontal left
		int hMatches = 1;
		int hMatchPos = x;
		int vMatchPos = y;
		int gemColor = ALL_COLORS;
		if (x > 0){
			gemColor = grid[x-1][y].color;
		}
		while (checkGem(gemColor, hMatchPos - 1, vMatchPos)) {
			hMatchPos -= 1;
			hMatches += 1;
		}
		if (hMatches > 2) {
			grid[x][y].hiddenColor = gemColor;
		}
		hMatchPos = x;
		if (x < 7){
			gemColor = grid[x+1][y].color;
		}
		while (checkGem(gemColor, hMatchPos + 1, vMatchPos)) {
			hMatchPos += 1;
			hMatches += 1;
		}
		// There is a horizontal streak here
		if (hMatches > 2) {
			grid[x][y].hiddenColor = gemColor;
			return hMatches;
		} else {
			return hMatches;
		}
	}

	public int verticalAllColors(int x, int y){
		int vMatches = 1;
		int hMatchPos = x;
		int vMatchPos = y;
		// check vertical
		int gemColor = ALL_COLORS;
		if (y > 0){
			gemColor = grid[x][y-1].color;
		}
		while (checkGem(gemColor, hMatchPos, vMatchPos-1)){
			vMatchPos -= 1;
			vMatches += 1;
		}

		if (vMatches > 2) {
			grid[x][y].hiddenColor = gemColor;
		}
		vMatchPos = y;
		if (y < 7){
			gemColor = grid[x][y+1].color;
		}
		while (checkGem(gemColor, hMatchPos, vMatchPos+1)){
			vMatchPos += 1;
			vMatches += 1;
		}

		// There is a vertical streak here
		if (vMatches > 2) {
			grid[x][y].hiddenColor = gemColor;
			return vMatches;
		} else {
			return vMatches;
		}
	}

	/**
	 * A streak means three or more in a row or column through the tile.
	 */
	public boolean isStreak(int x, int y){
		if (horizontalStreak(x,y) > 2 || verticalStreak(x,y) > 2){
			return true;
		} else{
			return false;
		}
	}

	/**
	 * Scans rows bottom-up. Each empty slot pulls down the nearest candy above it in the same
	 * column. setTile() moves it in grid immediately, so the slot it left is filled later in the
	 * same scan. For example, a gap at row 2 takes row 3's candy, and row 3 then takes row 4's.
	 */
	public void adjustCandy(){
		for (int y = 0; y < GRID_HEIGHT; y++){
			for (int x = 0; x < GRID_WIDTH; x++){
				if (grid[x][y] == null){
					for (int k = y; k < GRID_HEIGHT; k++){
						if (grid[x][k] != null){
							grid[x][k].tweenTo(x, y, Bounce.OUT, 1);
							grid[x][k].setTile(x, y);
							candyToCheck.add(grid[x][y]);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void dispose() {
		// Clears the shared manager obtained from game.appLoader.
		manager.clear();
	}

	/**
	 * x,y are board-relative units, and the tile offsets are added only at draw time. Each candy
	 * runs its own TweenManager. tweening stays true from tweenTo() until its tweens finish, and
	 * then the candy claims its target slot in grid.
	 */
	class Candy implements TweenAccessor<Candy> {
		private int tileX, tileY, type, color, targetTileX, targetTileY, hiddenColor;
		private boolean tweening, active;
		private float x, y, scale;
		TweenManager manager;

		private Candy(int startX, int startY, int tx, int ty, int color, int type) {
			hiddenColor = -1;
			scale = 1;
			manager = new TweenManager();
			// Registers this instance as the class accessor, and each new candy replaces the
			// previous one. Either works, since the accessor methods only touch the candy passed
			// in.
			Tween.registerAccessor(Candy.class, this);
			this.color = color;
			this.type = type;
			this.tileX = tx;
			this.tileY = ty;
			active = true;
			x = startX * TILE_W;
			y = startY * TILE_H;
			grid[tx][ty] = this;
			// A candy created away from its tile falls into place with a 1 s bounce.
			if (startX != tx || startY != ty){
				tweenTo(tx, ty, Bounce.OUT, 1);
			}
		}

		/**
		 * An inactive candy stops tweening and shrinks at 3 scale per second. update() removes it
		 * from the list once its scale reaches 0.
		 */
		void deActivate(){
			active = false;
		}

		/**
		 * Empties the old slot before claiming the new one.
		 */
		private void setTile(int tx, int ty) {
			grid[tileX][tileY] = null;
			tileX = tx;
			tileY = ty;
			grid[tileX][tileY] = this;
		}

		private void update(float delta) {
			if (!active) {
				scale -= delta*3;
				if (scale < 0){
					scale = 0;
				}
			} else {
				manager.update(delta);
				// When the last tween ends, the target tile is committed and the candy writes
				// itself back into grid.
				if (tweening && manager.getRunningTweensCount() == 0){
					tileX = targetTileX;
					tileY = targetTileY;
					grid[tileX][tileY] = this;
					tweening = false;
				}
			}
		}

		private void tweenTo(int tx, int ty, TweenEquation e, float time) {
			tweening = true;
			Tween.to(this, 0, time).target(tx * TILE_W, ty * TILE_H).ease(e).start(manager);
			targetTileX = tx;
			targetTileY = ty;
		}

		@Override
		public int getValues(Candy anApp, int i, float[] floats) {
			floats[0] = anApp.x;
			floats[1] = anApp.y;
			return 2;
		}

		@Override
		public void setValues(Candy anApp, int i, float[] floats) {
			anApp.x = floats[0];
			anApp.y = floats[1];
		}
	}

	/**
	 * A particle is either a pooled effect, whose position gets the board offsets, or a
	 * candy-stripe sprite. The sprite grows from scale 0.2 at 30 per second to 2.5, then fades out
	 * at 3 alpha per second.
	 */
	class Particle {
		private float x, y, alpha, scale;
		private int type;
		ParticleEffectPool.PooledEffect fx;
		Particle(int type, float x, float y){
			this.y = y;
			this.x = x;
			this.type = type;
			if (type == PARTICLE){
				fx = particlePool.obtain();
				fx.setPosition(x + X_OFFSET, y + Y_OFFSET);
			} else {
				alpha = 1f;
				scale = 0.2f;
			}
		}

		void update() {
			// The clamp assigns exactly 2.5, so the equality test below starts the fade on the
			// same frame.
			if (scale < 2.5f && (scale += 30 * delta) > 2.5f) {
				scale = 2.5f;
			}
			if (scale == 2.5f && (alpha -= delta * 3) < 0) {
				alpha = 0;
			}
		}

		void draw() {
			if (type == PARTICLE){
				fx.draw(g.b, g.delta);
			} else {
				// Horizontal stripes are rotated 90 degrees. The scale stretches only the sprite's
				// height, so each stripe grows along its length.
				float r = type == STRIPE_HORIZ ? 90 : 0;
				b.setColor(1,1,1,alpha);
				b.draw(candyStripesR, x - a.w(candyStripesR) / 2, y - a.h(candyStripesR) / 2, a.w(candyStripesR) / 2, a.h(candyStripesR) / 2, a.w(candyStripesR), a.h(candyStripesR), 1, scale, r);
				b.setColor(1,1,1,1);
			}
		}
	}
}
