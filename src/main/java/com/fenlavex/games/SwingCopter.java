/*
 * Runs a portrait mini-game in which the pet, inside a bubble at a fixed height, slides sideways
 * under constant acceleration while pairs of pipes with swinging maces fall from the top, and each
 * tap reverses the acceleration. load() shows the instructions, resets state and queues assets;
 * until they finish loading, update() only polls the AssetManager. After that, update() fades the
 * instructions, spawns and moves pipes, coins and trail bubbles, and tests the bubble's circle
 * against each pipe's rectangle and mace circle, while draw() renders the same shared fields. A
 * hit starts a fade transition, and its completion listener calls reset() to begin a new round.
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class SwingCopter extends AppHandler {
	OrthographicCamera cam;
	static final int WIDTH = 480, HEIGHT = 800;
	static final String folder = "swingCopter";

	AssetManager manager;
	static final int MUSIC = 5;

	TextureRegion[] pipeR = new TextureRegion[2];
	TextureRegion instructionsR;
	TextureRegion backgroundR, maceR, bubbleR;

	Sound checkpointS, dieS, moveS;

	float delta;
	/**
	 * posX is the bubble's centre x and accX its horizontal speed, added to posX once per frame
	 * rather than per second; x and y are the touch point copied from game.main on each update.
	 */
	float x, y, posX, accX;
	boolean isTouched, justTouched, instructions, gameOver;
	float instrAlpha;
	/**
	 * spawnPipeT counts down to the next pipe pair and trailT to the next trail bubble; spawnPipeT
	 * starts at 0 and reset() leaves it alone, so the first pair appears on the first playing
	 * frame.
	 */
	float spawnPipeT, trailT;
	static final float TRAIL_COOLDOWN = 0.2f;

	/**
	 * Sign of the acceleration, set to 1 by reset() and negated on each tap.
	 */
	private int direction;

	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
			exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
	/**
	 * Bubble hit circle of radius 40, refreshed near the end of each playing frame; pipes, coins
	 * and Trail read its position.
	 */
	Circle bounds = new Circle();

	Array<Pipe> pipes = new Array<Pipe>();
	Array<Coin> coins = new Array<Coin>();
	Array<Trail> trail = new Array<Trail>();

	Transition transition;
	/**
	 * Runs when the game-over transition finishes; reset() clears gameOver, and instructions stay
	 * off, so play resumes at once.
	 */
	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int transitionNum) {
			reset();
		}
	};

	public SwingCopter(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		manager = game.appLoader.manager;

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.main.x;
		y = game.main.y;

		// The regions and sounds used below stay null until updateAssets() assigns them, so
		// nothing else may run yet.
		if(loadingAssets) {
			updateAssets();
			return;
		}
		updateInstructions();

		if(justTouched) {
			if(exitCirc.contains(x, y) && !instructions) {
				leave();
			}
		}

		transition.update(delta);
		if(!(instructions || gameOver)) {
			spawnPipeT -= delta;
			if(spawnPipeT < 0) {
				// The left pipe's inner edge x falls in [50, 220) and the right pipe starts 200
				// units further, so the gap is always 200 wide; both share degMult and rotMult, so
				// their maces swing in step.
				float holePos = MathUtils.random() * 170 + 50;

				float degMult = MathUtils.random(0.8f, 1.8f);
				float rotMult = MathUtils.random(0.6f, 2f);
				pipes.add(new Pipe(holePos, false, degMult, rotMult));
				pipes.add(new Pipe(holePos + 200, true, degMult, rotMult));

				// With pipes falling 150 units/s, a 2.5 s interval puts pairs 375 units apart.
				spawnPipeT = 2.5f;
			}
			// Lists are walked backwards so removeIndex never shifts an element that has not been
			// visited yet.
			for(int i=coins.size - 1; i >= 0; i--) {
				Coin coin = coins.get(i);
				coin.update(delta);

				if(coin.alpha <= 0) {
					coins.removeIndex(i);
				}
			}

			for(int i=trail.size - 1; i >= 0; i--) {
				Trail trail = this.trail.get(i);
				trail.update();

				// A trail bubble starts at alpha 1.7 and loses 2.9/s, so it goes after about 0.59
				// s, before its scale (0.5, losing 0.3/s) reaches zero.
				if(trail.scale <= 0 || trail.alpha <= 0) {
					this.trail.removeIndex(i);
				}
			}

			if(justTouched) {
				game.playSound(moveS);
				direction *= -1;
				// Cutting the speed to 70% leaves less momentum for the new direction to overcome.
				accX *= 0.7f;
			}

			trailT -= delta;
			if(trailT < 0) {
				trailT = TRAIL_COOLDOWN;
				trail.add(new Trail());
			}

			for(int i=pipes.size - 1; i >= 0; i--) {
				Pipe pipe = pipes.get(i);
				pipe.update();
	
				// A pipe pays out once, when its posY drops below 219. Only the left half of a pair
				// is valuable, so a pair awards 3 coins once.
				if(pipe.posY < 219 && pipe.valuable) {
					game.addCoins(3);
					game.playSound(assets.coinS);

					for(int j=0; j < 3; j++) {
						coins.add(new Coin(game, bounds.x, bounds.y));
					}
					pipe.valuable = false;
				}

				// bounds is set after this loop, so these checks and the coin origin use the
				// previous frame's position.
				if(Intersector.overlaps(bounds, pipe.pipeBound) ||
				   Intersector.overlaps(bounds, pipe.mazeBound)) {
					gameOver();
					game.playSound(dieS);
				}

				// Starting from posY 940 at 150 units/s, a pipe pays out after about 4.8 s and is
				// removed after about 6.9 s.
				if(pipe.posY < -100) {
					pipes.removeIndex(i);
				}
			}

			// Centre y is half the bubble's height above 179, where the bubble's bottom is drawn.
			bounds.set(posX, 179 + assets.h(bubbleR)/2, 40);

			// Example: at delta 0.016, accX grows by about 0.1 per frame, so after one second in
			// one direction it is roughly 5.8 units per frame.
			accX += delta * 6 * direction;
			posX += accX;

			// Clamping keeps the whole bubble on screen and zeroes the speed, so the bubble stops
			// at the wall instead of building speed against it.
			if(posX < assets.w(bubbleR)/2) {
				posX = assets.w(bubbleR)/2;
				accX = 0;
			} else if(posX > WIDTH - assets.w(bubbleR)/2) {
				posX = WIDTH - assets.w(bubbleR)/2;
				accX = 0;
			}
		}
	}

	@Override
	public void draw() {
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		// The background is drawn opaque, then blending is turned back on for the sprites above
		// it.
		batch.disableBlending();

		batch.draw(backgroundR, 0, 0);

		batch.enableBlending();

		for(Pipe p : pipes) {
			p.draw();
		}

		game.pet.setSize(0.27f);
		// Both the lean (3 × accX) and the look angle's offset from 90° (12 × accX) scale with the
		// current speed.
		game.pet.setRotation(-accX*3);
		game.pet.draw(posX, 194, delta);
		game.pet.lookTowardAngle(90 - accX*12, 10);

		for(Trail t : trail) {
			t.draw();
		}
		batch.draw(bubbleR, posX - assets.w(bubbleR)/2, 179);

		for(Coin c : coins) c.draw();

		drawDefaultUI();
		drawInstructions();

		batch.end();
		// Runs after batch.end() because it draws the transition and opens its own batch for the
		// text.
		drawGameOver();
	}

	private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);

		main.shapeRenderer.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);
		main.shapeRenderer.updateMatrices();
		
		main.shapeRenderer.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		main.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		

		main.shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);	
	}

	void updateInstructions() {
		// Alpha moves 2 per second, so a full fade takes 0.5 s; both ifs are tested on every call,
		// but only one can match.
		if(instructions) {
			if(instrAlpha < 1) {
				instrAlpha += 2 * delta;
				if(instrAlpha > 1) instrAlpha = 1;
			}
		} if(!instructions) {
			if(instrAlpha > 0) {
				instrAlpha -= 2 * delta;
				if(instrAlpha < 0) instrAlpha = 0;
			}
		}

		if(justTouched) {
			// Buttons respond only once the panel is nearly opaque, so taps during a fade are
			// ignored.
			if(instrAlpha >= 0.95f) {
				if(playCirc.contains(x, y)) {
					instructions = false;
				} else if(closeCirc.contains(x, y)) {
					leave();
				}
			}
		}
	}

	@Override
	public void leave() {
		game.appToLoad = game.appLoader;
		game.appTransition.start(Game.APP_TO_APP);
	}

	void reset() {
		trailT = 0.2f;
		gameOver = false;
		posX = WIDTH/2;
		accX = 0;
		direction = 1;
		coins.clear();
		pipes.clear();
		trail.clear();
	}

	@Override
	public void load() {
		game.app = this;
		game.main.setOrientation(true);

		// Instructions start fully visible instead of fading in.
		instrAlpha = 1;
		instructions = true;

		reset();
		loadAssets();
	}

	/**
	 * The queued files finish loading on later update() calls through updateAssets().
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(game.pet);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/checkpoint.mp3", Sound.class);
		manager.load("games/" + folder + "/die.mp3", Sound.class);
		manager.load("games/" + folder + "/move.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		//true once all queued assets are loaded
		if(manager.update()) {
			assets.loadMusic(Songs.LIVELY);

			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");

			bubbleR = atlas.findRegion("bubble");
			maceR = atlas.findRegion("mace");

			Tools.loadArray(atlas, pipeR, "pipe");

			checkpointS = manager.get("games/" + folder + "/checkpoint.mp3", Sound.class);
			dieS = manager.get("games/" + folder + "/die.mp3", Sound.class);
			moveS = manager.get("games/" + folder + "/move.mp3", Sound.class);

			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		// manager belongs to the loader, so clear() unloads everything it holds, not only this
		// game's files.
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
		if(gameOver) {
			batch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1f);
			assets.font.draw(batch, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			batch.end();
		}
	}

	void drawDefaultUI() {
		float alpha = 1 - instrAlpha;

		//Default UI
		batch.setColor(1, 1, 1, alpha);
		// The exit button fades in as the instructions fade out, and the batch colour is then
		// restored so the coin display is not tinted.
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		batch.setColor(1, 1, 1, 1);

		game.drawCoins(0, HEIGHT/5f);
	}

	void drawInstructions() {
		if(instrAlpha == 0) return;

		main.drawOverlay(Color.BLACK, 0.7f * instrAlpha);

		batch.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by instrAlpha around its own centre, so it shrinks while it fades.
		batch.draw(instructionsR, 245 - assets.w(instructionsR)/2, 200, assets.w(instructionsR)/2,
				assets.h(instructionsR)/2, assets.w(instructionsR), assets.h(instructionsR),
				instrAlpha, instrAlpha, 0);
		batch.setColor(1, 1, 1, 1);
	}

	/**
	 * One half of a pipe pair: a left half extends leftwards from posX and is drawn mirrored with
	 * a negative width, while a right half extends rightwards; each has a mace hanging below it.
	 */
	class Pipe {
		Rectangle pipeBound = new Rectangle();
		Circle mazeBound = new Circle();

		boolean rightSide;
		float degMult, rotMult;
		int type;
		float posX, posY, rot, deg;
		boolean valuable;

		Pipe(float holePos, boolean rightSide, float degMult, float rotMult) {
			this.rightSide = rightSide;
			this.degMult = degMult;
			this.rotMult = rotMult;

			// type chooses pipe region 0 or 1.
			type = MathUtils.random(1);
			posX = holePos;
			posY = 940;

			valuable = !rightSide;
		}

		void update() {
			deg += 100 * delta * degMult;
			posY -= 150 * delta;
			// deg advances 100·degMult per second, so rot swings within ±10·rotMult degrees (at
			// most ±20).
			rot = MathUtils.sinDeg(deg) * 10 * rotMult;

			if(rightSide) {
				pipeBound.set(posX, posY, assets.w(pipeR[type]), assets.h(pipeR[type]));
			} else {
				pipeBound.set(posX - assets.w(pipeR[type]), posY, assets.w(pipeR[type]), assets.h(pipeR[type]));
			}
			
			// The mace pivots at the top centre of its region as drawn (posX−61, or posX−16 on the
			// right); the hit circle sits 103 units from the pivot, straight below it when rot is
			// 0, since cos(−90°)=0 and sin(−90°)=−1.
			float mazeX = posX - 61 + assets.w(maceR)/2;
			if(rightSide) mazeX += 45;
			float mazeY = posY - 140 + assets.h(maceR);
			mazeX += MathUtils.cosDeg(rot - 90)*103;
			mazeY += MathUtils.sinDeg(rot - 90)*103;

			mazeBound.set(mazeX, mazeY, 33);
		}

		void draw() {
			if(!rightSide) {
				batch.draw(maceR, posX - 61, posY - 140, assets.w(maceR)/2,
						assets.h(maceR), assets.w(maceR), assets.h(maceR), 1, 1, rot);
				batch.draw(pipeR[type], posX, posY, -assets.w(pipeR[type]), assets.h(pipeR[type]));
			} else {
				batch.draw(maceR, posX - 16, posY - 140, assets.w(maceR)/2,
						assets.h(maceR), assets.w(maceR), assets.h(maceR), 1, 1, rot);
				batch.draw(pipeR[type], posX, posY, assets.w(pipeR[type]), assets.h(pipeR[type]));
			}
		}
	}

	/**
	 * A trail bubble copies bounds when it is created, starts 55 units below its centre and sinks
	 * 250 units/s.
	 */
	class Trail {
		float posX = bounds.x;
		float posY = bounds.y - 55;
		float alpha = 1.7f;
		float scale = 0.5f;

		void update() {
			alpha -= delta * 2.9f;
			scale -= delta * 0.3f;
			posY -= delta * 250;
		}

		void draw() {
			// Alpha starts above 1, so clamping keeps the bubble fully opaque for its first ~0.24
			// s.
			batch.setColor(1, 1, 1, MathUtils.clamp(alpha, 0, 1));
			main.drawTexture(bubbleR, posX, posY, scale, 0);
			batch.setColor(Color.WHITE);
		}
	}
}
