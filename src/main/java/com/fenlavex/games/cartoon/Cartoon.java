/*
 * Runs a side-scrolling flying game in which holding a touch lifts a car carrying the pet, gravity
 * pulls it down otherwise, and obstacles, coins and diamonds scroll in from the right. load()
 * shows the instruction overlay, resets the run and queues assets; update() only polls the asset
 * manager until everything is fetched, then each frame either handles the overlay, plays the crash
 * fall, or runs normal play (car physics, background scroll, timed spawns, then object update,
 * collision and removal). draw() renders the world through the shaking camera, then the UI with a
 * fixed projection, then the transition and game-over text. Spawned objects receive this instance,
 * so fields such as carY, delta and objects are shared with them. A crash ends in a transition
 * whose listener calls reset() to start a new run.
 */
package com.fenlavex.games.cartoon;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.ArrayList;
import java.util.Random;

public class Cartoon extends AppHandler {
	protected static final int ALPHA_MAIN = 0, ALPHA_MENU = 1, ALPHA_FONT = 2, ALPHA_START = 3;
	protected static final int NORMAL_COST = 10000;
	protected static final float START_Y = 200;
	/**
	 * Applied as GRAVITY * delta * 60, so it is a per-frame change at 60 fps: at delta 1/60, accY
	 * drops by 18.6 each frame.
	 */
	protected static final float GRAVITY = -60 * 0.31f;
	/**
	 * Lift per 60 fps frame while touched; gravity is not applied during a touch, so accY keeps
	 * climbing until the top clamp zeroes it.
	 */
	protected static final float ASCEND = 22;
	protected static final float SCALE_LOW = 0.85f, SCALE_HIGH = 1.05f;
	protected static final float STONE_TARGET = 20f;
	/**
	 * carY is clamped between this ground height and TOP_COLLISION on every controlCar() call.
	 */
	protected static final float GROUND_COLLISION = 60;
	protected static final float TOP_COLLISION = 410;
	protected static final float PROP_RET = 2f;
	/**
	 * Wheel spin in degrees per second; negative turns clockwise. In the air wheelAcc decays from
	 * ROT_SPEED toward this value at WHEEL_RETARDATION per second: from -450 to -82 takes about
	 * 368 / 122 = 3 s.
	 */
	protected static final float SLOWEST_WHEEL_ACC = -82;
	protected static final float MIN_ROT_SPEED = 8;
	protected static final float ROT_SPEED = -450;
	protected static final float ROT_SPEED_DOWN = 80;
	protected static final float ROT_SPEED_UP = 130;
	protected static final float WHEEL_RETARDATION = 200f * 0.61f;
	protected static final int ALPHA_SCALE = 4;
	protected static final int ALPHA_POWERUP = 5;
	
	/**
	 * Each pattern is a flat list of (x, y) offset pairs read two at a time; x is added to
	 * GAME_WIDTH + 50 and y to a random base of 0–150. COIN_GROUP yields six coins.
	 */
	protected static final float[] COIN_GROUP = new float[]{0, 200, 0, 150, 50, 200, 50, 150, 100, 200, 100, 150};
	protected static final float[] COIN_HOLE = new float[]{0, 250, 0, 200, 0, 150, 50, 250, 50, 150, 100, 250, 100, 200, 100, 150};
	protected static final float[] COIN_CROSS = new float[]{0, 250, 0, 150, 50, 200, 100, 250, 100, 150, 150, 200, 200, 250, 200, 150};
	protected static final float[] COIN_UU = new float[]{0, 250, 0, 200, 0, 150, 50, 200, 100, 250, 100, 200, 100, 150, 150, 200, 200, 250, 200, 200, 200, 150};
	protected static final float[] COIN_FULL = new float[]{0, 250, 0, 200, 0, 150, 50, 250, 50, 200, 50, 150, 100, 250, 100, 200, 100, 150, 150, 250, 150, 200, 150, 150};
	protected static final float[] COIN_FLAG = new float[]{0, 200, 50, 200, 100, 250, 100, 200, 100, 150, 150, 200, 200, 200};
	protected static final float[] COIN_LINES = new float[]{0, 250, 50, 250, 100, 250, 150, 200, 200, 200, 250, 200,300, 150, 350, 150, 400, 150};
	/**
	 * A pattern is picked with gen.nextInt(length), so appending an array here is enough to make
	 * it spawnable.
	 */
	protected static final float[][] COIN_PATTERN = new float[][]{COIN_GROUP, COIN_HOLE, COIN_CROSS, COIN_UU, COIN_FULL, COIN_FLAG, COIN_LINES};
	
	static final String folder = "cartoon";
	static final int MUSIC = 4;
	static final int GAME_WIDTH = 800, GAME_HEIGHT = 480;

	// Textures
	TextureRegion flyR[] = new TextureRegion[2], flyBrownR[] = new TextureRegion[2], trainR[] = new TextureRegion[2];
	TextureRegion carR, propellerR, wheelR, trainWheelR, trainWheelLargeR;
	TextureRegion beeR[] = new TextureRegion[2], instructionsR, spikeR, cloudR, swordR, spikeBlackR, spiderR, spiderEyeR;
	TextureRegion jungleGroundR, jungleTopR, jungleVegRightR, jungleVegLeftR, jungleTransR, jungleTreeR, jungleTreeLargeR, blinkR;
	TextureRegion bkBackR, bkFrontR, mountainR;
	TextureRegion rocketR[] = new TextureRegion[4];
	TextureRegion trapR[] = new TextureRegion[4];
	TextureRegion diamondR[] = new TextureRegion[4];
	TextureRegion barrelR;
	
	// Spine animations
	SkeletonData powerUpData, fatsoData, fatsoPinkData, fatsoRedData;
	AnimationStateData fatsoAnimData, fatsoRedAnimData, fatsoPinkAnimData;
	SkeletonRenderer renderer;
	
	// Audio
	Sound propS[] = new Sound[3], coinS[] = new Sound[3], carHitS, diamondS, carLandS, trainS, barrelS;
	Sound rockImpactS, crashedS, carSwitchS, counterS, flapS, trophyS, wobbleS, crownS;
	
	// Convenience handlers
	AssetManager manager;
	/**
	 * Starts a fresh run whenever the transition reports it is done, which is how the game-over
	 * transition restarts play.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};
	
	// Rendering
	OrthographicCamera cam;
	ScreenShaker shaker;
	
	int mountain;	// Which mountain is being used
	int fatsoCounter;	// Number of fatsos spawned; trains only spawn while it is zero
	int backToLoad, distance, transWorld;
	
	// Effects
	Particles particle;

	Rectangle carBounds, bodyBounds, mountainBounds;
	Object eyesFocusObject;	// The pet looks toward this object
	ArrayList<Object> objects;
	Circle playCirc, closeCirc, exitCirc;	// Touch areas of the buttons
	Random gen;

	/**
	 * speed is the scroll speed in pixels per second; the two tiles of each background layer start
	 * one screen width apart so together they cover the view.
	 */
	float x, y, delta, distanceFloat, accY, speed = -340, bkBack0, bkBack1 = 800, bkFront0;
	float bkFront1 = 800, resultFloat, carY = START_Y, timePlayed, stoneAcc, stoneY = 500, wheelRot;
	float spawnEnemyT = 3, spawnCoinsT, hatRot, lookRandomT, hatRotSpeed = MIN_ROT_SPEED, propCD, wheelAcc = SLOWEST_WHEEL_ACC;
	/**
	 * crashCarY and crashMoyY are offsets added to carY during a crash so the car and the pet can
	 * move apart.
	 */
	float crashedT, crashCarY, crashMoyY, crashAccY, mountainY, mountainX = -500, mountainCD;
	float blingA, instrAlpha, counterSoundT, spawnPowerUpT, tweenX, spawnDiamondT;
	
	boolean blingUp, hatUp, crashed, tutorial, clearedpipe, gameOver, instructions;
	boolean gameOverTransition, isTouched, justTouched, playedCrashedS, startMenu;
	
	Transition transition;

	public Cartoon(final Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = true;

		cam = new OrthographicCamera();
		cam.setToOrtho(false, GAME_WIDTH, GAME_HEIGHT);
		shaker = new ScreenShaker(cam, false);
		renderer = new SkeletonRenderer();

		objects = new ArrayList<Object>();

		carBounds = new Rectangle();
		bodyBounds = new Rectangle();
		mountainBounds = new Rectangle();
		
		gen = new Random();

		// Touch areas are in the 800x480 game coordinates that update() compares against x and y.
		playCirc = new Circle(478, 65, 60);
		closeCirc = new Circle(332, 65, 60);
		exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
		
		particle = new Particles(this);
		// Smoke stays hidden until controlCar() places it on a touch or on the ground.
		particle.removeSmoke();

		startMenu = true;
		
		// Initial timers: first diamond after 40–100 s, power-up 20–25 s, mountain cooldown 10–30
		// s.
		spawnDiamondT = gen.nextFloat() * 60 + 40;
		spawnPowerUpT = gen.nextFloat() * 5 + 20;
		mountainCD = gen.nextFloat() * 20 + 10;
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	
	/**
	 * Restores per-run state after a crash; fields such as distanceFloat, timePlayed and wheelRot
	 * are not touched here.
	 */
	public void reset() {
		eyesFocusObject = null;
		gameOver = false;
		gameOverTransition = false;
		crashed = false;
		shaker.reset();

		fatsoCounter = 0;

		lookRandomT = 1;
		bkBack0 = 0;
		hatRot = 0.5f;
		bkBack1 = GAME_WIDTH;
		spawnEnemyT = 3;
		bkFront0 = 0;
		bkFront1 = GAME_WIDTH;
		stoneAcc = 0;
		crashCarY = 0;
		crashMoyY = 0;

		// -300 keeps the mountain hidden and inert, because draw() only calls drawMountain() while
		// mountainX is above -200.
		mountainX = -300;
		stoneY = GAME_HEIGHT + 20;
		mountainCD = gen.nextFloat() * 20 + 10;
		spawnDiamondT = gen.nextFloat() * 50 + 30;
		// The power-up timer is re-rolled to 3–8 s only when under 5 s; otherwise its remaining
		// time carries over.
		if (spawnPowerUpT < 5) spawnPowerUpT = gen.nextFloat() * 5 + 3;

		hatRotSpeed = MIN_ROT_SPEED;

		clearedpipe = false;
		tutorial = true;
		accY = 0;
		carY = START_Y;
		
		objects.clear();

		// Brings the hitboxes back to START_Y before the next collision check.
		updateBounds();
	}

	@Override
	public void update(float update_delta) {
		delta = update_delta;
		// Input is cached before the loading check so later steps read one consistent snapshot per
		// frame.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		shaker.update(delta);
		transition.update(delta);
		
		// The exit button is ignored while the instruction overlay is active, where closeCirc
		// handles leaving instead.
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		
		updateInstructions();
		// While instructions is true, play, spawning and object updates are all paused.
		if (instructions) return;

		// Crash animation: crashAccY grows negative each frame, which raises the pet (crashMoyY -=
		// negative) until it is above 800 and drops the car until it meets the ground.
		if (crashed) {
			crashedT -= delta;
			// crashedT starts at 1, so the crash sound plays once, 0.05 s after impact.
			if (!playedCrashedS && crashedT < 0.95f) {
				crashedS.play();
				playedCrashedS = true;
			}
			crashAccY += GRAVITY * delta * 60;
			
			if (carY + crashMoyY <= 800) {
				crashMoyY -= crashAccY * delta * 0.8f;
				hatRotSpeed = 50;
				rotateHatPropeller();
				particle.setSmokePos(132, carY + crashMoyY + 60);
			}
			if (carY + crashCarY > GROUND_COLLISION) {
				crashCarY += crashAccY * delta;
				if (carY + crashCarY <= GROUND_COLLISION) {
					crashCarY = GROUND_COLLISION - carY;
					// Rumbles only on a hard landing: crashAccY falls by 18.6 per 60 fps frame, so
					// it passes -380 after about 21 frames.
					if (crashAccY < -38 * 10) rumbleScreen(0.1f, 5);
				}
			}
			// Game over needs the one-second timer finished, the car on the ground and the pet off
			// screen; gameOverTransition keeps the transition from starting twice.
			if (crashedT <= 0) {
				if (carY + crashCarY <= GROUND_COLLISION && carY + crashMoyY > 800) {
					tweenX = 0;
					gameOver = true;
					if (!gameOverTransition) {
						gameOverTransition = true;
						transition.start();
					}
				}
			}
			// Returning here freezes spawning and all objects for the rest of the crash.
			return;
		}
		
		// Wheels only slow down while airborne; landing in controlCar() resets them to full speed.
		if (carY > GROUND_COLLISION) {
			if (wheelAcc < -10) {
				wheelAcc += delta * WHEEL_RETARDATION;
				if (wheelAcc > SLOWEST_WHEEL_ACC) wheelAcc = SLOWEST_WHEEL_ACC;
			}
		}
		wheelRot += wheelAcc * delta;
		rotateHatPropeller();
		
		updateBounds();

		controlCar();
		updateBackground();
		
		updateEyeTarget();

		// Distance grows 10 units per second of play and is rounded for display.
		distanceFloat += delta * 10;
		distance = Math.round(distanceFloat);
		timePlayed += delta;
		
		if (mountainCD > 0) mountainCD -= delta;
		
		// Enemies spawn every 1.85–2.8 s. Cumulative chances: fly, spider, bee, rocket 10% each;
		// sword 8%; barrel 7% (+20% rocket); trap 7% (+30% fly); spike 8% (+30% rocket); mountain
		// 6%; train 8%; fatso group otherwise.
		spawnEnemyT -= delta;
		if (spawnEnemyT < 0) {
			spawnEnemyT = gen.nextFloat() * 0.95f + 1.85f;
			float rand = gen.nextFloat();
			int total;
			// These locals shadow the touch fields x and y inside this block; here they are fatso
			// spawn positions.
			float x, y;
			if (rand < 0.1f) {
				objects.add(new Fly(this));
			} else if (rand < 0.2f) {
				objects.add(new Spider(this));
			} else if (rand < 0.3f) {
				objects.add(new Bee(this));
			} else if (rand < 0.4f) {
				objects.add(new Rocket(this));
			} else if (rand < 0.48f) {
				objects.add(new Sword(this));
			}  else if (rand < 0.55f) {
				objects.add(new Barrel(this));
				if (gen.nextFloat() < 0.2f) {
					objects.add(new Rocket(this));
				}
			} else if (rand < 0.62f) {
				objects.add(new Trap(this));
				if (gen.nextFloat() < 0.3f) {
					objects.add(new Fly(this));
				}
			}  else if (rand < 0.7f) {
				objects.add(new Spike(this));
				if (gen.nextFloat() < 0.3f) {
					objects.add(new Rocket(this));
				}
			} else if (rand < 0.76f && mountainCD <= 0) {
				mountainCD = gen.nextFloat() * 20 + 10;
				mountainX = GAME_WIDTH + 20;
				// Mountain height offset lies in [-100, -4), so its base sits below the screen
				// bottom.
				mountainY = gen.nextFloat() * 96f - 100;
			} else if (rand < 0.84f && fatsoCounter <= 0) {
				objects.add(new Train(this));
			} else {
				// One to four fatsos of random variant 0–2; each next one starts 40–70 px further
				// right and 4–12 px lower.
				total = gen.nextInt(4) + 1;
				y = gen.nextFloat() * 4 + 40;
				x = GAME_WIDTH + 50;
				for (int n = 0; n < total; n++) {
					objects.add(new Fatso(this, x, y, gen.nextInt(3), renderer));
					fatsoCounter++;
					y -= gen.nextFloat() * 8 + 4;
					x += gen.nextFloat() * 30 + 40;
				}
			}
		}
		
		spawnCoinsT -= delta;
		if (spawnCoinsT <= 0) {
			// A new coin pattern every 3–6 s.
			spawnCoinsT = gen.nextFloat() * 3 + 3;
			int rand = gen.nextInt(COIN_PATTERN.length);
			float[] pattern = COIN_PATTERN[rand];
			float spawnY = gen.nextFloat() * 150;
			for (int n = 0; n < pattern.length; n+=2) {
				// E.g. COIN_GROUP's first pair (0, 200) with spawnY 50 places a coin at (850,
				// 250).
				objects.add(new Coin(this, GAME_WIDTH + 50 + pattern[n], spawnY + pattern[n + 1]));
			}
		}

		spawnDiamondT -= delta;
		if (spawnDiamondT <= 0) {
			// A diamond every 30–80 s after the first.
			spawnDiamondT = gen.nextFloat() * 50 + 30;
			objects.add(new Diamond(this));
		}
		

		// Iterates backward so remove(n) does not shift an unvisited element into index n.
		for (int n = objects.size() - 1; n >= 0; n--) {
			Object obj = objects.get(n);
			obj.update(delta);
			if (obj.collided(carBounds, bodyBounds)) obj.destroy();
			if (!obj.active) {
				// Clears the eye target so the pet never keeps looking at a removed object.
				if (obj == eyesFocusObject) eyesFocusObject = null;
				objects.remove(n);
			}
		}
	}

	/**
	 * When the pet has no target and the timer has run out, picks a random object;
	 * MathUtils.random(int) includes its upper bound, so size() - 1 is a valid index. The next
	 * pick waits 1.5–3 s.
	 */
	private void updateEyeTarget() {
		lookRandomT -= delta;
		if (eyesFocusObject == null && !objects.isEmpty() && lookRandomT < 0) {
			lookRandomT = MathUtils.random(1.5f, 3);
			eyesFocusObject = objects.get(MathUtils.random(objects.size() - 1));
		}
	}

	/**
	 * The car never moves horizontally, so only carY shifts the boxes: car box x 58–178, y carY-14
	 * to carY+30; body box x 85–140, y carY to carY+59.
	 */
	public void updateBounds() {
		carBounds.set(58, carY - 14, 120, 44);
		bodyBounds.set(85, carY, 55, 59);
	}

	/**
	 * Back layer scrolls at a third of speed for parallax (about -113 px/s at -340); a tile fully
	 * past the left edge jumps 1600 px right, behind its partner.
	 */
	public void updateBackground() {
		bkBack0 += delta * speed / 3f;
		bkBack1 += delta * speed / 3f;
		bkFront0 += delta * speed;
		bkFront1 += delta * speed;

		if (bkBack0 <= -GAME_WIDTH) bkBack0 += GAME_WIDTH * 2;
		if (bkBack1 <= -GAME_WIDTH) bkBack1 += GAME_WIDTH * 2;
		if (bkFront0 <= -GAME_WIDTH) bkFront0 += GAME_WIDTH * 2;
		if (bkFront1 <= -GAME_WIDTH) bkFront1 += GAME_WIDTH * 2;
	}

	@Override
	public void draw() {
		// Set the batch projection matrix to the game projection so the camera works
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// Draw the background textures
		b.draw(bkBackR, bkBack0, 0);
		b.draw(bkBackR, bkBack1, 0);
		drawFront(bkFront0);
		drawFront(bkFront1);
		
		// Draw the game objects
		drawCar();
		for (Object obj: objects) obj.draw();
		particle.drawParticles(delta);
		// drawMountain() also moves the mountain and tests it against the car, so its motion and
		// collision happen during drawing.
		if (mountainX > -200) drawMountain();
		
		// End drawing to the game world. This has to be called to draw to the screen
		b.end();

		// Draw the overlays with a fixed screen projection
		b.getProjectionMatrix().setToOrtho2D(0, 0, GAME_WIDTH, GAME_HEIGHT);
		b.begin();
		
		// Draw the exit button and the coins
		drawDefaultUI();
		
		// Draw the tutorial screen instructions
		drawInstructions();
		
		b.end();
		
		// Called after end() because it runs its own begin/end for the game-over text.
		drawGameOver();
	}
	
	/**Draws the instructions on the screen. They fade in while the instructions are shown.*/
	void drawInstructions() {
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);
		b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, instrAlpha);

		// Scale equals instrAlpha, so the image grows as it fades in, centred at x 405.
		b.draw(instructionsR, 405 - a.w(instructionsR)/2, 25, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);

		b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1);
	}
	
	/**Draws the exit button and the coin counter on the screen.*/
	void drawDefaultUI() {
		// The exit button fades out as the instructions fade in.
		float alpha = 1 - instrAlpha;
		b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1);
		g.drawCoins(0, -47);
		
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, GAME_WIDTH, 1, true);
			b.end();
		}
	}

	/**
	 * Shows the overlay at full opacity, resets the run, then queues assets that update() polls
	 * each frame.
	 */
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	/**
	 * Only queues files; they are fetched into fields in updateAssets() once the manager finishes.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/cartoon/items.atlas", TextureAtlas.class);
		manager.load("games/cartoon/background/background.png", Texture.class);
		
		manager.load("games/cartoon/powerUp/skeleton.atlas", TextureAtlas.class);
		
		manager.load("games/cartoon/fatso/skeleton.atlas", TextureAtlas.class);
		manager.load("games/cartoon/fatsoRed/skeleton.atlas", TextureAtlas.class);
		manager.load("games/cartoon/fatsoPink/skeleton.atlas", TextureAtlas.class);

		manager.load("games/cartoon/diamond.ogg", Sound.class);
		manager.load("games/cartoon/train.ogg", Sound.class);
		manager.load("games/cartoon/car_hit.ogg", Sound.class);
		manager.load("games/cartoon/rock_impact.ogg", Sound.class);
		manager.load("games/cartoon/crashed.ogg", Sound.class);
		manager.load("games/cartoon/car_switch.ogg", Sound.class);
		manager.load("games/cartoon/counter.ogg", Sound.class);
		manager.load("games/cartoon/flap0.ogg", Sound.class);
		
		manager.load("games/cartoon/wobble.ogg", Sound.class);
		manager.load("games/cartoon/trophy.ogg", Sound.class);
		manager.load("games/cartoon/barrel.ogg", Sound.class);
		manager.load("games/cartoon/crown.ogg", Sound.class);
		manager.load("games/cartoon/carLand.mp3", Sound.class);

		// Load sound effects
		for (int i = 0; i < 3; i++) {
			manager.load("games/cartoon/prop" + i + ".ogg", Sound.class);
			manager.load("games/cartoon/coin" + i + ".ogg", Sound.class);
		}
	}

	/**
	 * Movement and collision stop on crash or game over, but the mountain is still drawn in place.
	 * Variant 1 trims 15 px from the left edge of the hitbox.
	 */
	public void drawMountain() {
		if (!gameOver && !crashed) {
			mountainX += delta * speed;
			if (mountain == 1) mountainBounds.set(mountainX + 15, mountainY, a.w(mountainR) - 15, a.h(mountainR));
			else mountainBounds.set(mountainX, mountainY, a.w(mountainR), a.h(mountainR));
			if (Intersector.overlaps(mountainBounds, carBounds) || Intersector.overlaps(mountainBounds, bodyBounds))
				hasCrashed();
		}
		b.draw(mountainR, mountainX, mountainY);
	}

	private void updateAssets() {
		// Progress is read before update() so the loading screen shows the state of this frame.
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			TextureAtlas atlas = manager.get("games/cartoon/items.atlas", TextureAtlas.class);
			
			jungleVegLeftR = atlas.findRegion("jungleVegLeft");
			jungleTransR = atlas.findRegion("jungleTrans");
			jungleVegRightR = atlas.findRegion("jungleVegRight");
			jungleTreeR = atlas.findRegion("jungleTree");
			jungleTreeLargeR = atlas.findRegion("jungleTreeLarge");

			carR = atlas.findRegion("car");
			propellerR = atlas.findRegion("propeller");
			wheelR = atlas.findRegion("wheel0");
			Texture bk = manager.get("games/cartoon/background/background.png", Texture.class);
			// The back layer is the top-left 800x480 of the background texture; ground and top
			// strips come from lower areas of the same texture.
			bkBackR = new TextureRegion(bk, 800, 480);
			jungleGroundR = new TextureRegion(bk, 0, 674, 800, 83);
			jungleTopR = new TextureRegion(bk, 0, 534, 800, 68);
			blinkR = atlas.findRegion("blink");
			trainWheelR = atlas.findRegion("trainWheel");
			trainWheelLargeR = atlas.findRegion("trainWheelLarge");
			instructionsR = atlas.findRegion("instructions");
			spikeR = atlas.findRegion("spike");
			cloudR = atlas.findRegion("cloud");
			swordR = atlas.findRegion("sword");
			spikeBlackR = atlas.findRegion("spikeBlack");
			spiderR = atlas.findRegion("spider");
			spiderEyeR = atlas.findRegion("spiderEye");
			barrelR = atlas.findRegion("barrel");
			
			TextureAtlas atlasPowerUp = manager.get("games/cartoon/powerUp/skeleton.atlas", TextureAtlas.class);
			SkeletonJson jsonPowerUp = new SkeletonJson(atlasPowerUp);
			powerUpData = jsonPowerUp.readSkeletonData(Gdx.files.internal("games/cartoon/powerUp/skeleton.json"));

			TextureAtlas atlasFatso = manager.get("games/cartoon/fatso/skeleton.atlas", TextureAtlas.class);
			SkeletonJson jsonFatso = new SkeletonJson(atlasFatso);
			fatsoData = jsonFatso.readSkeletonData(Gdx.files.internal("games/cartoon/fatso/skeleton.json"));
			
			TextureAtlas atlasFatsoRed = manager.get("games/cartoon/fatsoRed/skeleton.atlas", TextureAtlas.class);
			SkeletonJson jsonFatsoRed = new SkeletonJson(atlasFatsoRed);
			// Red and pink fatso skeletons are shrunk at load time to 0.6 and 0.8 scale.
			jsonFatsoRed.setScale(0.6f);
			fatsoRedData = jsonFatsoRed.readSkeletonData(Gdx.files.internal("games/cartoon/fatsoRed/skeleton.json"));
			
			TextureAtlas atlasFatsoPink = manager.get("games/cartoon/fatsoPink/skeleton.atlas", TextureAtlas.class);
			SkeletonJson jsonFatsoPink = new SkeletonJson(atlasFatsoPink);
			jsonFatsoPink.setScale(0.8f);
			fatsoPinkData = jsonFatsoPink.readSkeletonData(Gdx.files.internal("games/cartoon/fatsoPink/skeleton.json"));
			
			fatsoAnimData = new AnimationStateData(fatsoData);
			fatsoRedAnimData = new AnimationStateData(fatsoRedData);
			fatsoPinkAnimData = new AnimationStateData(fatsoPinkData);
			
			for (int i = 0; i < 2; i++) {
				flyR[i] = atlas.findRegion("fly" + i);
				trainR[i] = atlas.findRegion("train" + i);
				beeR[i] = atlas.findRegion("bee" + i);
				flyBrownR[i] = atlas.findRegion("flyBrown" + i);
			}
			mountainR = atlas.findRegion("mountain0");
			
			for (int i = 0; i < 4; i++) {
				rocketR[i] = atlas.findRegion("rocket" + i);
				trapR[i] = atlas.findRegion("trap" + i);
				diamondR[i] = atlas.findRegion("diamond" + i);
			}

			for (int i = 0; i < 3; i++) {
				propS[i] = manager.get("games/cartoon/prop" + i + ".ogg", Sound.class);
				coinS[i] = manager.get("games/cartoon/coin" + i + ".ogg", Sound.class);
			}
			
			diamondS = manager.get("games/cartoon/diamond.ogg", Sound.class);
			trainS = manager.get("games/cartoon/train.ogg", Sound.class);
			carHitS = manager.get("games/cartoon/car_hit.ogg", Sound.class);
			crashedS = manager.get("games/cartoon/crashed.ogg", Sound.class);
			rockImpactS = manager.get("games/cartoon/rock_impact.ogg", Sound.class);
			carSwitchS = manager.get("games/cartoon/car_switch.ogg", Sound.class);
			counterS = manager.get("games/cartoon/counter.ogg", Sound.class);
			flapS = manager.get("games/cartoon/flap0.ogg", Sound.class);
			trophyS = manager.get("games/cartoon/trophy.ogg", Sound.class);
			wobbleS = manager.get("games/cartoon/wobble.ogg", Sound.class);
			barrelS = manager.get("games/cartoon/barrel.ogg", Sound.class);
			crownS = manager.get("games/cartoon/crown.ogg", Sound.class);
			carLandS = manager.get("games/cartoon/carLand.mp3", Sound.class);
			// Cleared last so update() cannot leave the loading branch before every asset field is
			// assigned.
			loadingAssets = false;
		}
	}

	/**
	 * Fades the overlay in or out at 2 per second (0.5 s for a full fade); buttons react only once
	 * alpha is at least 0.95, so a touch cannot hit them mid-fade.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
				return;
			}
		}
	}

	@Override
	public void dispose() {
		// AssetManager.clear() unloads every asset it holds, and this manager comes from
		// game.appLoader.
		manager.clear();
	}
	
	@Override
	public void leave() {
		// Sets the loader as the next app, then starts the app-to-app transition.
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}
	
	/**
	 * The pet is offset by crashMoyY and the car and wheels by crashCarY, so they separate during
	 * a crash.
	 */
	public void drawCar() {
		g.pet.setSize(0.3f);
		g.pet.draw(120, carY - 15 + crashMoyY, delta);
		if (eyesFocusObject != null)
			g.pet.lookTowardPointOrRandom(eyesFocusObject.pos.x, eyesFocusObject.pos.y);
		
		b.draw(carR, 62, carY - 22 + crashCarY);

		b.draw(wheelR, 160 - a.w(wheelR) / 2, carY + crashCarY - 16 - a.h(wheelR) / 2, a.w(wheelR) / 2, a.h(wheelR) / 2, a.w(wheelR), a.h(wheelR), 1, 1, wheelRot);
		b.draw(wheelR, 86 - a.w(wheelR) / 2, carY + crashCarY - 16 - a.h(wheelR) / 2, a.w(wheelR) / 2, a.h(wheelR) / 2, a.w(wheelR), a.h(wheelR), 1, 1, wheelRot);
		// The propeller's x-scale is hatRot, which swings between 0 and 1 to fake rotation; it
		// follows the pet's crash offset.
		b.draw(propellerR, 96.5f, carY + 47 + crashMoyY, a.w(propellerR) / 2, a.h(propellerR) / 2, a.w(propellerR), a.h(propellerR), hatRot, 1, 0);
		
		
	}

	/**
	 * Called with bkFront0 or bkFront1; comparing moveX with bkFront0 tells the tiles apart,
	 * giving the first one a larger, shifted tree so the two do not repeat exactly.
	 */
	void drawFront(float moveX) {
		b.draw(jungleVegLeftR, moveX, 25, a.w(jungleVegLeftR), a.h(jungleVegLeftR));
		b.draw(jungleVegRightR, moveX + 366, 50, a.w(jungleVegRightR), a.h(jungleVegRightR));
		
		if (moveX == bkFront0)
			b.draw(jungleTreeLargeR, moveX + 55, 45, a.w(jungleTreeLargeR) * 1.5f, a.h(jungleTreeLargeR) * 1.5f);
		else 
			b.draw(jungleTreeLargeR, moveX + 160, 45, a.w(jungleTreeLargeR), a.h(jungleTreeLargeR));
		
		b.draw(jungleTreeR, moveX + 443, 45, a.w(jungleTreeR), a.h(jungleTreeR));
		
		b.draw(jungleGroundR, moveX, 0, a.w(jungleGroundR), a.h(jungleGroundR));
		b.draw(jungleTopR, moveX, GAME_HEIGHT - 66, a.w(jungleTopR), a.h(jungleTopR));
	}

	/**
	 * accY is the vertical speed in px/s. E.g. holding at 60 fps adds 22 per frame, so after 10
	 * frames it is 220 and the car climbs 220 px/s. Falling stops gaining speed once accY reaches
	 * -800.
	 */
	public void controlCar() {
		// If there's a touch, make the player fly up
		if (isTouched) {
			// Limits the propeller sound to one play every 0.1 s while held.
			if (propCD <= 0) {
				propCD = 0.1f;
				g.playSound(propS[gen.nextInt(3)]);
			}
			particle.setSmokePos(132, carY + 60);
			accY += delta * ASCEND * 60;
			hatRotSpeed = 50;
		// Make the player fall
		} else {
			if (carY >= GROUND_COLLISION) {
				if (accY > -800f) {
					accY += delta * GRAVITY * 60;
					if (hatRotSpeed > MIN_ROT_SPEED) {
						hatRotSpeed -= 2;
						if (hatRotSpeed < MIN_ROT_SPEED)
							hatRotSpeed = MIN_ROT_SPEED;
					}
				}
			}
		}
		
		propCD -= delta;

		carY += delta * accY;
		// If the player hits the top, the upward speed is cleared
		if (carY > TOP_COLLISION) {
			carY = TOP_COLLISION;
			accY = 0;
		}
		// If the player reaches the ground, the player stops falling
		if (carY <= GROUND_COLLISION) {
			// Landing restores full wheel spin; the landing sound and rumble need a fall faster
			// than 380 px/s.
			wheelAcc = ROT_SPEED;
			carY = GROUND_COLLISION;
			if (accY < -38 * 10) {
				rumbleScreen(0.1f, 5);
				g.playSound(carLandS);
			}
			accY = 0;
			particle.setSmokePos(80, carY - 35);
		} else if (!isTouched) particle.removeSmoke();
	}

	/**
	 * hatRot bounces between 0 and 1 at hatRotSpeed per second: at 50 it reverses every 0.02 s, at
	 * MIN_ROT_SPEED every 0.125 s.
	 */
	public void rotateHatPropeller() {
		if (hatUp) {
			hatRot += delta * hatRotSpeed;
			if (hatRot >= 1) {
				hatRot = 1;
				hatUp = false;
			}
		} else {
			hatRot -= delta * hatRotSpeed;
			if (hatRot <= 0) {
				hatRot = 0;
				hatUp = true;
			}
		}
	}

	/**
	 * Starts the one-second crash sequence handled at the top of update(); crashedS is replayed
	 * there once crashedT drops below 0.95.
	 */
	public void hasCrashed() {
		crashedT = 1;
		g.playSound(carHitS);
		playedCrashedS = false;
		crashAccY = 0;
		crashed = true;
		rumbleScreen(0.5f, 14);
	}
	
	/**
	 * Shared by the crash code and spawned objects so all shakes go through one ScreenShaker.
	 */
	public void rumbleScreen(float time, float intensity) {
		shaker.rumbleScreen(time, intensity);
	}
}
