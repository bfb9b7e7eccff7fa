/*
 * A side-scrolling driving minigame in which a Box2D car (a chassis plus two wheels on wheel
 * joints) crosses endlessly generated hills and plank bridges, collecting coins and fuel tanks.
 * load() builds the world and the vehicle and queues assets. update() polls the asset manager
 * until loading is done, then onAssetsLoaded() calls reset(), which clears old terrain and
 * generates new terrain. After that, each update() reads touches on the screen halves to drive the
 * wheel motors, burns fuel, steps physics at a fixed rate, scrolls the backdrop and recycles
 * terrain left behind the camera, and draw() follows the chassis. Contact callbacks only set flags
 * and counters, while update() destroys bodies. Game over starts a transition whose listener calls
 * reset(); world units are pixels divided by WORLD_SCL.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WheelJoint;
import com.badlogic.gdx.physics.box2d.joints.WheelJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class HillClimb extends AppHandler implements ContactListener {

	static final String folder = "hillClimb";
	/**
	 * Physics always advances in fixed 1/60 s steps; MAX_CYCLES_PER_FRAME caps a frame at five
	 * steps, so the accumulator is clamped to 5/60 ≈ 0.083 s and a long frame cannot pile up ever
	 * more steps.
	 */
	static final float UPDATE_INTERVAL = 1/60f;
	static final float MAX_CYCLES_PER_FRAME = 5f;
	/**
	 * Static, so leftover time shorter than one step carries over between frames and also survives
	 * across instances of this class.
	 */
	static float timeAccumulator;
	static final int MUSIC = 4;
	/**
	 * Wheel motor angular speed before upgrades; load() adds 2.5 per garage engine level, so
	 * engine level 4 gives 35 + 10 = 45.
	 */
	static final float BASE_SPEED = 35;
	/**
	 * generateTerrain() keeps adding hills and bridges until terrainWidth, in pixels, reaches this
	 * value, which is about 2.75 screens of 800 px.
	 */
	static final int TERRAIN_MIN_WIDTH = 2200;
	static final int COIN_SECTION_GAP = 250;
	/**
	 * Hills are built from quads of this width in pixels, so every hill and bridge width is a
	 * multiple of 10.
	 */
	static final int SLICE_WIDTH = 10;
	/**
	 * Pixels per Box2D unit: the 800x480 view becomes 26.67 x 16 world units, and sprites are
	 * scaled by 1/WORLD_SCL.
	 */
	static final float WORLD_SCL = 30f;

	public HillClimb(Game game) {
		super(game);

		cam = new OrthographicCamera();
		// The camera works in world units, so its viewport is the 800x480 virtual screen divided
		// by WORLD_SCL.
		cam.setToOrtho(false, 800/WORLD_SCL, 480/WORLD_SCL);
		debug = m.shapeRenderer;
		manager = game.appLoader.manager;
		debugRenderer = new Box2DDebugRenderer();
		
		// Setup Default values
		landscape = true; // Set to Landscape
		
		// Six clouds start 300 px apart from x = 100; Cloud.draw() uses the balloon region for
		// index 4.
		for (int i = 0; i < 6; i++) {
			clouds.add(new Cloud(i));
		}
		
		// When the game-over transition finishes, the listener below calls reset(), which rebuilds
		// the level in place.
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

	}

	/** Shared: */
	OrthographicCamera cam;
	ShapeRenderer debug;
	Box2DDebugRenderer debugRenderer;
	AssetManager manager;
	Transition transition;

	/** Assets: */

	// Textures
	Texture grassT, dirtT, bushT;
	
	/**
	 * These region arrays are indexed by carID (0 to 5) or by a random type, and updateAssets()
	 * fills them once loading is done.
	 */
	TextureRegion[] carR = new TextureRegion[6];
	TextureRegion[] wheelR = new TextureRegion[6];
	TextureRegion[] grassR = new TextureRegion[3];
	TextureRegion[] particleR = new TextureRegion[4];
	TextureRegion[] bridgeR = new TextureRegion[2];
	TextureRegion[] hillsR = new TextureRegion[2];
	TextureRegion[] treeR = new TextureRegion[3];
	TextureRegion skyR, mountainsR, cloudR, airballoonR, skeletonR, instructionsR;
	TextureRegion fuelBarR, fuelBkR, fuelR, brakeR, brakeActiveR, gasR, gasActiveR;

	private ShaderProgram shader;

	/**
	 * X offsets in pixels for three backdrop layers with two copies each: pairs (0,1), (2,3) and
	 * (4,5) sit 800 px apart, so together they always cover the screen.
	 */
	float[] bkParallax = new float[6];
	/**
	 * Scroll factor per pair relative to camera motion: mountains 0.05, hills 0.2, bushes and
	 * trees 0.55.
	 */
	float[] bkSpeed = { 0.05f, 0.2f, 0.55f };

	// Sounds
	Sound engineS, fuelS;
	/**
	 * Id of the looping engine sound, or -1 when nothing is playing; playEngineSound() starts a
	 * loop only when it is -1 and otherwise just changes the pitch.
	 */
	long engineSound = -1;

	/** Box2D objects: */
	World world;
	/**
	 * leftWall is a thin static box that update() moves along behind the camera, so the car cannot
	 * drive back over terrain that has already been removed.
	 */
	private Body leftWheel, rightWheel, chassi, leftWall;
	private float motorSpeed = BASE_SPEED;
	private WheelJoint leftAxis, rightAxis;
	
	boolean isTouched;

	// Input
	Vector3 mouse = new Vector3();
	/**
	 * Touch position copied each frame; the button circles below are tested against it.
	 */
	float x, y;
 	
	/** Gameplay variables: */

	// Generation variables
	int nextHillX; // Where next hill will be created
	/**
	 * Height in pixels at which the next hill begins; createHill() returns the height where it
	 * ended, so consecutive hills join without a step.
	 */
	int nextHillY = 200;
	float delta;
	int carID;

	// Generation objects and modes
	Pool<Particle> particlePool = new Pool<Particle>() {
		@Override
		protected Particle newObject() {
			return new Particle();
		}
	};

	Array<Hill> hills = new Array<Hill>();
	Array<Particle> particles = new Array<Particle>();
	Array<HillCoin> coins = new Array<HillCoin>();
	Array<FuelTank> fuelTanks = new Array<FuelTank>();
	Array<Cloud> clouds = new Array<Cloud>();
	Array<BridgePart> bridgeParts = new Array<BridgePart>();
	Array<Tree> trees = new Array<Tree>();
	int terrainWidth; // Width of the generated terrain. New terrain is generated
						// while this value is under TERRAIN_MIN_WIDTH

	int hillIndex, bridgeIndex;

	/**
	 * accelerating and braking are cleared every update() and set only on frames where a motor is
	 * driven; fuel burn and the pedal icons read them.
	 */
	boolean left, right, accelerating, braking;

	/**
	 * A sensor box above the chassis; beginContact() ends the game when it touches a Hill or
	 * BridgePart body.
	 */
	Fixture moyCrashFixture;

	// Fuel
	float fuel; // From 0 to 1
	int fuelSliceCounter; // Used to track if a fuel tank should spawn.
	/**
	 * The first fuel tank comes after 375 slices; createFuel() then raises the gap to 500 slices.
	 */
	int fuelGap = 375;

	// Other
	float camPrevX, camMinX;
	int coinSectionGap = COIN_SECTION_GAP;
	int coinSliceCounter, coinGapCounter, coinsToCreate;
	/**
	 * Both are incremented in beginContact() and decremented in endContact(); wheelContacts == 0
	 * means the car is airborne, which enables the air-control torque.
	 */
	int wheelContacts, leftWheelGrassContacts;
	boolean gameOver;
	boolean bridgeJustCreated;
	/**
	 * Opacity of the instructions overlay, from 0 to 1; the exit and garage buttons use 1 -
	 * instrAlpha.
	 */
	float instrAlpha;
	boolean instructions;
	
	
	// Instruction and menu buttons
	Circle playCirc = new Circle(478,65,60);
	Circle closeCirc = new Circle(332,65,60);
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
	Circle garageCirc = new Circle(690,450,35);

	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int type) {
			reset();
		}
	};
	
	// Fade the instructions in or out and handle their buttons.
	void updateInstructions() {
		
		if (instructions) {
			if (instrAlpha < 1f) {
				// The fade runs at 2 units per second, so a full fade takes 0.5 s; at 1/60 s per
				// frame that is about 15 frames of 0.033.
				instrAlpha += delta*2f;
				if (instrAlpha > 1f) {
					instrAlpha = 1f;
				}
			}
		}
		
		if (!instructions) {
			if (instrAlpha > 0f) {
				instrAlpha -= delta*2f;
				if (instrAlpha < 0f) {
					instrAlpha = 0f;
				}
			}
		}
		
		// Buttons respond only once the panel is almost fully visible, so a tap during the fade
		// does nothing.
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				instructions = false;
			}
			else if (closeCirc.contains(x, y)){
				g.playSound(a.hardPressS);
				leave();
			}
		}
	}

	@Override
	public void leave () {
		// Stops the engine loop before handing control to the loader, since a looped sound keeps
		// playing until it is stopped.
		stopEngineSound();
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}
	
	@Override
	public void update(float newDelta) {
		
		delta = newDelta;
		
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;

		// While assets are loading, nothing else runs, because the terrain, textures and sounds
		// used below do not exist yet.
		if (loadingAssets) { // While loading assets:
			
			updateAssets();

		} else { // Otherwise:

			transition.update(delta);

			// Each list is walked backwards so that removeIndex() does not shift an element that
			// has not been visited yet.
			for (int i = particles.size - 1; i >= 0; i--) {
				Particle particle = particles.get(i);
				particle.update();

				if (particle.alpha <= 0) {
					particlePool.free(particle);
					particles.removeIndex(i);
				}
			}

			// Coins and tanks go inactive when collected or when 1000 px behind the camera. Their
			// bodies are destroyed here rather than in the contact callback, because Box2D forbids
			// destroying bodies while the world is stepping.
			for (int i = coins.size - 1; i >= 0; i--) {
				HillCoin coin = coins.get(i);
				coin.update();

				if (!coin.active) {
					world.destroyBody(coin.body);
					coins.removeIndex(i);
				}
			}
						
			for (int i = fuelTanks.size - 1; i >= 0; i--) {
				FuelTank fuelTank = fuelTanks.get(i);
				fuelTank.update();

				if (!fuelTank.active) {
					world.destroyBody(fuelTank.body);
					fuelTanks.removeIndex(i);
				}
			}


			// Update min x wall
			if (cam.position.x - 700/WORLD_SCL > camMinX) {
				camMinX = cam.position.x - 700/WORLD_SCL;
				leftWall.setTransform(cam.position.x - 1100/WORLD_SCL - 0.1f, 480/(float)2/WORLD_SCL, 0);
			}

			// Input
			accelerating = false;
			braking = false;

			if (!instructions && !gameOver && fuel > 0) {

				int rightPointer = -1, leftPointer = -1;
				// Up to five pointers are checked, each mapped to the 800 px wide virtual screen.
				// For example, a touch at x = 1000 on a 1600 px wide screen maps to 500, which is
				// the right half. The last pointer found on each side is the one kept.
				for (int i = 0; i < 5; i++) {
					final float x1 = (float) Gdx.input.getX(i) * 800 / (float) Gdx.graphics.getWidth();
					if (Gdx.input.isTouched(i)) {
						if (x1 > 400) rightPointer = i;
						else leftPointer = i;
					}
				}

				// Only the right half pressed means drive: both motors turn with negative
				// (clockwise) speed, with the left wheel at full speed and the right wheel at 60%.
				// With motorSpeed 35 that gives -35 and -21 rad/s. In the air, a positive torque
				// of 70 rotates the chassis counter-clockwise, lifting its front.
				if (rightPointer > -1 && leftPointer == -1) {
					// Right side pressed: accelerate
					rightAxis.enableMotor(true);
					rightAxis.setMotorSpeed(-motorSpeed * 0.6f);
					leftAxis.enableMotor(true);
					leftAxis.setMotorSpeed(-motorSpeed);
						
					if (wheelContacts == 0) {
						chassi.applyTorque(70, true);
					}
					
					playEngineSound();
					createParticles(false);
					accelerating = true;
				} else if (leftPointer > -1 && rightPointer == -1) {
					// Left side pressed: brake
					leftAxis.enableMotor(true);
					leftAxis.setMotorSpeed(motorSpeed);
					rightAxis.enableMotor(false);
					if (wheelContacts == 0) {
						chassi.applyTorque(-91, true);
					}
					createParticles(true);
					playEngineSound();
					braking = true;
					
				} else { // No side or both sides pressed: disable the motors
					leftAxis.enableMotor(false);
					rightAxis.enableMotor(false);
					stopEngineSound();
				}
				
			}

			// Engine makes fuel decrease
			if (accelerating || braking) {
				// Fuel drops by 0.04 per second of pedal, so a full tank of 1 lasts 25 s. On
				// reaching empty it is clamped to 0 and both motors are released.
				fuel -= delta*0.04f;
				if (fuel < 0) {
					fuel = 0;
					stopEngineSound();
					leftAxis.enableMotor(false);
					rightAxis.enableMotor(false);
				}
			}

			// If there's no fuel left and the car has nearly stopped, it is gameover.
			if (fuel <= 0) {
				// With an empty tank, the game ends once the left wheel turns slower than 0.5
				// rad/s; gameOver() ignores repeat calls.
				if (Math.abs(leftWheel.getAngularVelocity()) < 0.5f) {
					gameOver();
				}
			}

			// Box2D part

			timeAccumulator += delta;
			if (timeAccumulator > MAX_CYCLES_PER_FRAME * UPDATE_INTERVAL) {
				timeAccumulator = MAX_CYCLES_PER_FRAME * UPDATE_INTERVAL;
			}

			while (timeAccumulator >= UPDATE_INTERVAL) {
				timeAccumulator -= UPDATE_INTERVAL;
				world.step(UPDATE_INTERVAL, 4, 6);
			}

			world.clearForces();

			// The backdrop uses the camera position set by the previous draw(), and terrain
			// recycling uses the same position.
			updateBackdrop();
			updateTerrainGeneration();
			
			// The exit and garage buttons react only after the instructions are dismissed. The
			// garage switch stops the engine loop and uses the same app transition as leave().
			if (justTouched && !instructions) {
				if (exitCirc.contains(x, y)) {
					g.playSound(a.hardPressS);
					leave();
				}
				// Go to garage
				else if (garageCirc.contains(x, y)) {
					g.playSound(a.hardPressS);
					stopEngineSound();
					g.appToLoad = g.appLoader.garage;
					g.appTransition.start(Game.APP_TO_APP);
				}
			}
			
			updateInstructions();
		}
	}

	/**
	 * Removes at most one hill and one bridge per frame: the first whose end lies 1400 px behind
	 * the camera centre. The break also stops iterating an array that the removal has just
	 * changed.
	 */
	private void updateTerrainGeneration() {
		// Remove hills and bridgeParts left far behind the camera
		for (Hill hill : hills) {
			if (hill.lastHill && hill.posX < cam.position.x - 1400/WORLD_SCL) {
				
				removeDestroyedHill(hill.index);
				break;
			}
		}

		for (BridgePart bridgePart : bridgeParts) {
			if (bridgePart.lastPart && bridgePart.posX < cam.position.x - 1400/WORLD_SCL) {
				removeDestroyedBridge(bridgePart.index);
				break;
			}
		}
	}

	private void stopEngineSound() {
		// Returns when the engine sound is absent, which is the case if this runs before assets
		// finish loading, for example from leave() after a shader failure.
		if (engineS == null) return;
		engineS.stop();
		engineSound = -1;
	}

	private void playEngineSound() {

		if (!g.soundOn) return;
		
		if (engineSound == -1) {
			engineSound = engineS.loop(0.35f);
		} else {

			// Pitch follows horizontal speed × 0.18, clamped to 1.2–2. For example, 8 units/s
			// gives 1.44, and anything from 11.1 units/s up gives 2.
			final float pitch = MathUtils.clamp(Math.abs(chassi.getLinearVelocity().x) * 0.18f, 1.2f, 2f);
			engineS.setPitch(engineSound, pitch);
		}
	}

	@Override
	public void load() {
		
		// Garage levels are read once per load, so upgrades bought in the garage apply the next
		// time this app loads.
		motorSpeed = BASE_SPEED + g.appLoader.garage.levelEngine * 2.5f;
		carID = g.appLoader.garage.car;
		
		// Assign app
		g.app = this;
		
		g.m.setOrientation(false);
		
		instrAlpha = 1;
		instructions = true;
		
		// Order matters: the world must exist before createVehicle() adds bodies, and carID must
		// be set first because createCar() indexes anchor tables by it. reset() waits for
		// onAssetsLoaded() because trees and terrain need loaded regions and the shader.
		wheelContacts = 0;
		
		createBox2DWorld();
		
		createVehicle();
		loadAssets();
	}

	void createBox2DWorld() {
		// Gravity is -10 units/s². Auto-clear is off so that forces survive every fixed sub-step
		// of a frame, and update() clears them itself.
		world = new World(new Vector2(0, -10), true);
		world.setContactListener(this);
		world.setAutoClearForces(false);

		// Wall that stops the car from driving back out of view
		BodyDef wallDef = new BodyDef();
		// The wall starts just left of x = 0. As a box 0.2 units wide and 16 units (480 px) tall
		// centred 8 units up, it covers the full screen height.
		wallDef.position.set(-0.1f, 8);
		wallDef.type = BodyDef.BodyType.StaticBody;

		PolygonShape wallShape = new PolygonShape();
		wallShape.setAsBox(0.1f, 8);

		FixtureDef wallFix = new FixtureDef();
		wallFix.shape = wallShape;

		leftWall = world.createBody(wallDef);
		leftWall.createFixture(wallFix);

		wallShape.dispose();
	}

	private void loadAssets() {

		// Setting this flag switches update() to polling the manager. The shader is compiled
		// immediately, before the asynchronous asset loads are queued.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		createMeshShader();

		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/nearest.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/" + "ground0.png", Texture.class);
		manager.load("games/" + folder + "/" + "bush.png", Texture.class);
		manager.load("games/" + folder + "/" + "top0.png", Texture.class);
		manager.load("games/" + folder + "/" + "fuel.mp3", Sound.class);
		manager.load("games/" + "cars/" + "engine.wav", Sound.class);
	}

	private void updateAssets() {

		loadingProgress = manager.getProgress();
		
		// update() returns true once every queued asset has finished; only then can the regions
		// and textures be fetched.
		if (manager.update()) {
			
			a.loadMusic(Songs.LIVELY);

			TextureAtlas items = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			TextureAtlas nearest = manager.get("games/" + folder + "/nearest.atlas", TextureAtlas.class);

			Tools.loadArray(items, wheelR, "wheel");
			Tools.loadArray(items, carR, "car");
			Tools.loadArray(items, grassR, "grass");
			Tools.loadArray(items, particleR, "particle");
			Tools.loadArray(items, bridgeR, "bridge");
			Tools.loadArray(items, treeR, "tree");
			Tools.loadArray(nearest, hillsR, "hills");
			skyR = nearest.findRegion("sky0");
			mountainsR = nearest.findRegion("mountains0");
			cloudR = items.findRegion("cloud0");
			airballoonR = items.findRegion("airballoon0");
			skeletonR = items.findRegion("skeleton0");
			instructionsR = items.findRegion("instructions");
			fuelR = items.findRegion("fuel");
			fuelBkR = items.findRegion("fuelBk");
			gasR = items.findRegion("gas");
			gasActiveR = items.findRegion("gasActive");
			brakeR = items.findRegion("brake");
			brakeActiveR = items.findRegion("brakeActive");
			fuelBarR = items.findRegion("fuelBar");

			// Get textures
			dirtT = manager.get("games/" + folder + "/" + "ground0.png", Texture.class);
			// Repeat wrap is needed because the dirt mesh uses texture coordinates equal to world
			// position / 10, which go far beyond 0..1.
			dirtT.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
			grassT = manager.get("games/" + folder + "/" + "top0.png", Texture.class);
			grassT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			
			engineS = manager.get("games/" + "cars/" + "engine.wav", Sound.class);
			fuelS = manager.get("games/" + folder + "/" + "fuel.mp3", Sound.class);

			bushT = manager.get("games/" + folder + "/" + "bush.png", Texture.class);

			loadingAssets = false;
			
			onAssetsLoaded();
		}
	}

	private void onAssetsLoaded() {
		g.pet.setSize(0.007666667f);
		
		// Builds the level only now, because tree sizes and hill meshes depend on the regions and
		// shader loaded above.
		reset();
	}

	private void gameOver() {
		// Guarded so that repeated crash contacts or the fuel check start the transition only
		// once; the transition's listener later calls reset().
		if (gameOver) return;
		gameOver = true;
		transition.start(0);
		stopEngineSound();
	}

	@Override
	public void dispose() {
		manager.clear();
		shader.dispose();
		stopEngineSound();
		clearBox2DObjects();
		world.dispose();
	}

	private void drawGameOver() {

		// The transition is drawn every frame so it can fade in and out; the text appears only
		// while gameOver is set.
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 280, 800, 1, true);

			b.end();

		}
	}
	
	void drawDefaultUI() {
		// The exit and garage buttons fade opposite to the instructions, so they are invisible
		// while the instructions panel is fully shown.
		float opp = 1-instrAlpha;
		b.setColor(1, 1, 1, opp);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1f, 0);
		// Garage button
		m.drawTexture(a.button_shopR, garageCirc.x, garageCirc.y, false, false, 1f, 0);
		b.setColor(1, 1, 1, 1);
		g.drawCoins (0, -47);
	}

	void drawInstructions () {
		if (instrAlpha == 0) return;
		// The dark overlay reaches 70% opacity at most. The panel's scale equals instrAlpha about
		// its centre, so it grows as it fades in.
		m.drawOverlay(Color.BLACK, instrAlpha*0.7f);
		
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(
				instructionsR, 
				405-a.w(instructionsR)/2, 
				25, 
				a.w(instructionsR)/2, 
				a.h(instructionsR)/2, 
				a.w(instructionsR), 
				a.h(instructionsR), 
				instrAlpha, 
				instrAlpha, 
				0);
		b.setColor(1, 1, 1, 1);
	}
	
	private void createVehicle() {

		FixtureDef bodyFix = new FixtureDef();
		FixtureDef wheelFix = new FixtureDef();

		// The chassis polygon is a sensor, so it does not push against terrain; solid contact
		// comes from the two bumper circles and the wheels. The sensor still reports the coin and
		// fuel contacts that beginContact() looks for.
		bodyFix.isSensor = true;
		bodyFix.density = 5;
		bodyFix.friction = 0.4f;
		bodyFix.restitution = 0.3f; // make it bounce a little bit

		// Wheels are 1.5 × the chassis density, giving 7.5. Friction rises with the wheel upgrade:
		// level 0 gives 2, level 8 gives 7.
		wheelFix.density = bodyFix.density*1.5f;
		wheelFix.friction = (5*((g.appLoader.garage.levelWheels)/8f))+2f;
		wheelFix.restitution = 0.4f;

		createCar(bodyFix, wheelFix, 80/WORLD_SCL, 240/WORLD_SCL, 3.2f, 0.75f);
	}

	
	/**
	 * The chassis, both wheels and two joints are created at (x, y). With the default 3.2 × 0.75
	 * size, hw = 1.6 and hh = 0.375. The wheels start at the chassis origin, and the joint
	 * constraints pull them to their anchors once the world steps.
	 */
	private void createCar (FixtureDef bodyFx, FixtureDef fxDef, float x, float y, float width, float height) {
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.position.set(x, y);

		// 1a. create the chassis as a PolygonShape and give it to a FixtureDef
		// and the density
		PolygonShape polyShape = new PolygonShape();
		float hw = width / 2;
		float hh = height / 2;

		polyShape.set(new float []{
			-hw, -hh,
			 hw, -hh,
			 hw*1.1f, 0,
			 hw*0.7f, hh,
			-hw*0.9f, hh*0.8f,
			-hw*1.05f, 0
		});
		
		bodyFx.shape = polyShape;
		
		chassi = world.createBody(bodyDef);
		chassi.createFixture(bodyFx);
		
		polyShape.dispose();
		
		// A 1×1 sensor box centred 0.5 above the chassis origin, which covers the space above the
		// car.
		PolygonShape crashShape = new PolygonShape();
		crashShape.setAsBox(0.5f, 0.5f, new Vector2(0, 0.5f), 0);
		
		FixtureDef crashFix = new FixtureDef();
		crashFix.isSensor = true;
		crashFix.shape = crashShape;
		
		moyCrashFixture = chassi.createFixture(crashFix);
		
		// add fixtures for the collidable (physical) bumpers
		CircleShape circleShape = new CircleShape();
		circleShape.setRadius(0.2f);
		
		// Creating bumpers
		circleShape.setPosition(new Vector2(-1.6f, -0.2f));
		FixtureDef collidableShapeDef = new FixtureDef();
		collidableShapeDef.shape = circleShape;
		chassi.createFixture(collidableShapeDef);
		
		circleShape.setPosition(new Vector2(1.6f, -0.2f));
		chassi.createFixture(collidableShapeDef);

		// 1b. Create the two wheels
		
		CircleShape cs = new CircleShape();
		cs.setRadius(0.5f);
		fxDef.shape = cs;

		leftWheel = world.createBody(bodyDef);
		leftWheel.createFixture(fxDef);

		rightWheel = world.createBody(bodyDef);
		rightWheel.createFixture(fxDef);

		// 1c. Create the axis around which the wheels will rotate
		// and set their position relative to the chassis, depending on the car
		WheelJointDef jointDef = new WheelJointDef();
		jointDef.bodyA = chassi;
		jointDef.bodyB = leftWheel;
		
		float []xL = {0.87f,0.87f,0.95f,0.95f,0.89f,0.83f};
		float []yL = {1.45f,1.45f,2.15f,2.15f,2.35f,2.05f};
		// Left wheel anchor. For car 0: x = -1.6 × 0.87 + 0.5 = -0.892 and y = -0.375 × 1.45 =
		// -0.544 in chassis coordinates.
		jointDef.localAnchorA.set(-hw*(xL[carID])+cs.getRadius(),-hh*(yL[carID]));
		// Suspension level 0 gives spring 0.4 and frequency 5 × 0.4 = 2 Hz; level 8 gives spring 0
		// and 4 Hz. The motor torque limit is 50.
		float spring = 0.4f - (g.appLoader.garage.levelSuspension/(float)8*0.4f);
		jointDef.frequencyHz = bodyFx.density*(0.8f-spring); // Better suspension makes the spring stiffer
		jointDef.localAxisA.set(Vector2.Y);
		jointDef.maxMotorTorque = bodyFx.density*10f;
		leftAxis = (WheelJoint) world.createJoint(jointDef);

		// 1d. reuse the joint definition for the rightWheel, mirroring the anchor
		jointDef.bodyB = rightWheel;
		
		float []xR = {-0.89f, -0.89f, -0.62f, -0.62f, -0.84f, -1.06f};
			
		// The right anchor reuses the left one with x multiplied by the per-car factor and y
		// unchanged. For car 0: -0.892 × -0.89 = 0.794.
		jointDef.localAnchorA.x *= xR[carID];
		 
		rightAxis = (WheelJoint) world.createJoint(jointDef);

	}

	/** create the shader from internal user files and make sure they compile */
	protected void createMeshShader () {
		// With pedantic off, setting a uniform or attribute that the shader lacks does not throw.
		// If compilation fails, the app is left through leave().
		ShaderProgram.pedantic = false;
		shader = new ShaderProgram(Gdx.files.internal("games" + "/" + "hillClimb/mesh.vsh"), Gdx.files.internal("games" + "/" + "hillClimb/mesh.fsh"));
		if (!shader.isCompiled()) {
			leave();
		}
	}

	/**
	 * @param startX - Where to start creating hill
	 * @param startY - Hill height
	 * @return Height where the next hill starts
	 */
	int createHill(float startX, int startY) {

		// Width is 12–40 slices (120–400 px). The first hill, at startX 0, is fixed at 300 px and
		// flat because its offsets are forced to 0.
		int width = MathUtils.random(12, 40) * SLICE_WIDTH;
		if (startX == 0) {
			width = 30 * SLICE_WIDTH; // First hill
		}

		terrainWidth += width;
		nextHillX += width;

		// slope is the largest wave amplitude. For example, width 240 gives 24 segments and
		// amplitude at most 40 px.
		int segments = width / SLICE_WIDTH;
		float slope = width / (float) 6;

		// chainshape is composed by all of the dirt x/y vertices for the hill
		float[] chainShape = new float[(2 + 2 * (segments))]; // 2 chainShape
																// coodinates
																// for every
																// line

		// Random wave amplitude that keeps the hill height within bounds
		int offset = 0;
		// The first half follows a cosine from startYHill + offset down to startYHill - offset.
		// Since startYHill = startY - offset, it starts at startY and ends at startY - 2·offset,
		// which the loop keeps within 100–400 px. For example, startY 200 and offset 30 end the
		// first half at 140.
		do {
			offset = startX == 0 ? 0 : (int) ((MathUtils.random(0.1f, 1) * (MathUtils.randomBoolean() ? 1 : -1)) * slope);
		} while (startY - offset * 2 > 400 || startY - offset * 2 < 100);
		int startYHill = startY - offset;

		Hill prevHill = hills.size > 0 ? hills.peek() : null;

		float firstX = 0, firstY = 0, prevX = 0, prevY = 0;

		// The first half covers cosine angles 0–180°. Each slice quad runs from ground (y = 0) up
		// to the wave, with bottom-left, top-left, top-right and bottom-right corners in world
		// units.
		for (int i = 0; i < segments / 2; i++) {

			// Quad vertices: bottom left, top left, top right, bottom right
			float[] vertices = {
				(i * SLICE_WIDTH + startX) / WORLD_SCL,
				0.0f, 
				
				(i * SLICE_WIDTH + startX) / WORLD_SCL,
				((startYHill + offset * MathUtils.cosDeg(i * (360f / segments))) / WORLD_SCL),
				
				((i + 1) * SLICE_WIDTH + startX) / WORLD_SCL,
				((startYHill + offset * MathUtils.cosDeg((i + 1) * (360f / segments))) / WORLD_SCL),
				
				((i + 1) * SLICE_WIDTH + startX) / WORLD_SCL,
				0.0f
			};

			// The first slice records the body origin (firstX, 0). If the previous hill ends
			// within 1 unit of this slice, its body is created now with its chain closed to this
			// slice, and its second-to-last slice gives this chain's previous vertex. After a
			// bridge the gap is at least 250 px, so the test fails and the body already made by
			// createBridge() is left alone.
			if (i == 0) {
				firstX = vertices[0];
				firstY = vertices[1];
				if (prevHill != null && prevHill.lastHill) {

					Vector2 hourRight = new Vector2(vertices[2], vertices[3]);
					Vector2 hillLeft = new Vector2(prevHill.topRightVertexX, prevHill.topRightVertexY);

					// Nearly same place
					if (Vector2.dst(hourRight.x, hourRight.y, hillLeft.x, hillLeft.y) < 1f) {
						prevX = hills.get(hills.size - 2).topRightVertexX;
						prevY = hills.get(hills.size - 2).topRightVertexY;

						prevHill.createBody(vertices[4] - prevHill.startX, vertices[5], true);
					}
				}

			}

			// Chain x values are relative to the hill start, because the body will sit at firstX.
			// The y values stay absolute because the body's y is 0.
			chainShape[i * 2] = vertices[2] - (startX / WORLD_SCL);
			chainShape[i * 2 + 1] = vertices[3];

			// A bridge created just before this hill still has a loose end. Its last plank is
			// jointed to a new anchor at this hill's first top corner, and clearing the flag makes
			// this happen only once.
			if (bridgeJustCreated) {
				// Create joint for prev bridge part
				Body anchor = createAnchorPoint(vertices[2], vertices[3]);

				RevoluteJointDef revoluteJointDef = new RevoluteJointDef();

				BridgePart bridgePart = bridgeParts.peek();
				bridgePart.hillAnchor = anchor;
				Vector2 anchorDst = new Vector2(vertices[2], vertices[3]);
				revoluteJointDef.initialize(bridgePart.body, anchor, anchorDst);
				world.createJoint(revoluteJointDef);

				bridgeJustCreated = false;
			}

			// One Hill object per slice; its constructor builds the slice meshes and advances the
			// coin and fuel spawn counters.
			Hill hill = new Hill(vertices, width, false); 

			hills.add(hill);
		}

		// Moves the base to the wave's lowest point, where the first half ended, so the second
		// half starts exactly there.
		startYHill = startYHill - offset;

		int half2 = 0;
		// The second half rises from startYHill - half2 to startYHill + half2, over cosine angles
		// 180–360°; the loop keeps its end height within 100–400 px.
		do {
			half2 = startX == 0 ? 0 : (int) ((MathUtils.random(0.1f, 1) * (MathUtils.randomBoolean() ? 1 : -1)) * slope);
		} while (startYHill + half2 * 2 > 400 || startYHill + half2 * 2 < 100);
		startYHill = startYHill + half2;

		for (int i = segments / 2; i < segments; i++) {

			float[] vertices = { 
					(i * SLICE_WIDTH + startX) / WORLD_SCL,
					0.0f, 
					
					(i * SLICE_WIDTH + startX) / WORLD_SCL,
					(startYHill + half2 * MathUtils.cosDeg(i * (360f / segments))) / WORLD_SCL, 
							
					((i + 1) * SLICE_WIDTH + startX) / WORLD_SCL,
					(startYHill + half2 * MathUtils.cosDeg((i + 1) * (360f / segments))) / WORLD_SCL, 
							
					((i + 1) * SLICE_WIDTH + startX) / WORLD_SCL,
					0.0f
			};

			chainShape[i * 2] = vertices[2] - (startX / WORLD_SCL);
			chainShape[i * 2 + 1] = vertices[3];

			// The final slice also writes its top-right point, giving segments + 1 points, which
			// exactly fills the 2 + 2·segments array.
			if (i == segments - 1) {
				chainShape[i * 2 + 2] = vertices[4] - (startX / WORLD_SCL);
				chainShape[i * 2 + 3] = vertices[5];
			}

			Hill hill = new Hill(vertices, width, i == segments - 1);
			// A 2% chance puts a buried skeleton on the middle slice of hills wider than 12
			// slices.
			if (segments > 12 && i == segments/2 && MathUtils.randomBoolean(0.02f))
				hill.setDrawSkeleton();
			
			hills.add(hill);
		}

		/* Attach the chain shape to a body */
		ChainShape chain = new ChainShape();
		chain.createChain(chainShape); // Pass in array of floats
		
		// The previous vertex is set only when the previous hill connected directly; it lets Box2D
		// smooth contacts across the join between the two chains.
		if (prevX > 0 && prevY > 0) {
			// Compensate for free rightmost vertex
			chain.setPrevVertex(prevX - startX / WORLD_SCL, prevY);
		}

		Hill hill = hills.peek();
		hill.setupBody(chain, firstX, firstY);

		// Incremented after the loops so that every slice built above shares the old value as its
		// index.
		hillIndex++;

		// The end height is startY - 2·offset + 2·half2, which is exactly the top of the last
		// slice.
		return startYHill + half2;
	}

	/**
	 * Creates a static sensor circle to serve as a fixed pivot for bridge joints; being a sensor,
	 * the car passes through it.
	 */
	Body createAnchorPoint(float x, float y) {
		
		CircleShape anchorShape = new CircleShape();
		anchorShape.setRadius(0.2f);

		FixtureDef anchorFixture = new FixtureDef();
		anchorFixture.shape = anchorShape;
		anchorFixture.isSensor = true;

		BodyDef anchorBodyDef = new BodyDef();
		anchorBodyDef.type = BodyDef.BodyType.StaticBody;
		anchorBodyDef.position.set(x, y);

		Body anchorBody = world.createBody(anchorBodyDef); // Create the anchor
															// body
		anchorBody.createFixture(anchorFixture);
		return anchorBody;
	}

	/**
	 * reset() rebuilds a run in a fixed order. It releases the motors, restores the counters,
	 * teleports the car to (2.67, 8) with zero velocity, resets the parallax pairs to 0 and 800,
	 * and parks the camera at 400 px. It then destroys the old bodies and regenerates terrain from
	 * x = 0; generation must come after the clear, because it appends to the lists and peeks at
	 * the last hill.
	 */
	void reset() {

		gameOver = false;
		bridgeJustCreated = false;
		
		leftAxis.enableMotor(false);
		rightAxis.enableMotor(false);
		
		hillIndex = 0;
		fuel = 1;
		fuelSliceCounter = 0;
		fuelGap = 375;
		terrainWidth = 0;
		nextHillX = 0;
		nextHillY = 200;
		camPrevX = camMinX = 800/(float)2/WORLD_SCL;
		
		coinSliceCounter = 0;
		coinSectionGap = COIN_SECTION_GAP;
		coinGapCounter = 0;
		coinsToCreate = 0;
		
		stopEngineSound();
		leftWall.setTransform(0 - 0.1f, 480/(float)2/WORLD_SCL, 0);
		leftWheel.setTransform(80/WORLD_SCL, 8, 0);
		rightWheel.setTransform(80/WORLD_SCL, 8, 0);
		chassi.setTransform(80/WORLD_SCL, 8, 0);
		leftAxis.setMotorSpeed(0);
		rightAxis.setMotorSpeed(0);
		chassi.setLinearVelocity(0, 0);
		leftWheel.setLinearVelocity(0, 0);
		rightWheel.setLinearVelocity(0, 0);
		chassi.setAngularVelocity(0);
		leftWheel.setAngularVelocity(0);
		rightWheel.setAngularVelocity(0);

		for (int i = 0; i < bkParallax.length; i++) {
			bkParallax[i] = i % 2 == 0 ? 0 : 800;
		}

		cam.position.x = camMinX;

		clearBox2DObjects();
		
		trees.clear();
		
		// Trees are recreated here rather than in the constructor because Tree.randomize() needs
		// loaded regions.
		for (int i = 0; i < 5; i++) {
			trees.add(new Tree(i));
		}

		generateTerrain();
	}

	void clearBox2DObjects() {

		for (int i = coins.size - 1; i >= 0; i--) {
			HillCoin coin = coins.get(i);
			world.destroyBody(coin.body);
		}
		coins.clear();
		
		for (int i = fuelTanks.size - 1; i >= 0; i--) {
			FuelTank fuelTank = fuelTanks.get(i);
			world.destroyBody(fuelTank.body);
		}
		fuelTanks.clear();
		
		// Only the last slice of a hill ever holds a body, and that body stays null until a
		// following hill or bridge creates it.
		for (int i = hills.size - 1; i >= 0; i--) {
			Hill hill = hills.get(i);
			// Hills might not have a body if they were connected to another hills
			if (hill.body != null) world.destroyBody(hill.body);
		}
		hills.clear();

		// Each plank may hold a pivot anchor, so the anchor bodies are destroyed along with the
		// planks.
		for (int i = 0; i < bridgeParts.size; i++) {
			BridgePart bridgePart = bridgeParts.get(i);
			world.destroyBody(bridgePart.body);
			if (bridgePart.hillAnchor != null) world.destroyBody(bridgePart.hillAnchor);
		}
		bridgeParts.clear();
	}
	
	private void createBridge() {
		
		bridgeJustCreated = true;

		// Width is 25–40 slices (250–400 px), split into 8 planks that are slightly narrower than
		// their spacing, with height a third of their width. For example, 320 px gives planks
		// 39.75 × 13.25 px spaced 40 px apart.
		float bridgeWidth = MathUtils.random(25, 40) * SLICE_WIDTH;
		float partCount = 8;
		float partWidth = bridgeWidth - 2;
		partWidth /= partCount;
		float partHeight = partWidth / 3;

		PolygonShape plankShape = new PolygonShape();
		plankShape.setAsBox(partWidth / 2 / WORLD_SCL, (partHeight / 2) / WORLD_SCL);

		FixtureDef plankFix = new FixtureDef();
		plankFix.shape = plankShape;
		plankFix.density =  20.0f;
		plankFix.friction = 0.9f;

		
		RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
		revoluteJointDef.collideConnected = false;

		// The previous hill's body is closed now without a next vertex, because the bridge, not
		// another hill, follows it.
		Hill hillToAttach = hills.peek();
		hillToAttach.createBody(0, 0, false);
		
		// The first joint pins plank 0 to an anchor at the previous hill's top-right corner. Each
		// later joint sits at the current plank's top-left corner, which joins it to the plank
		// before.
		Body anchorBody = createAnchorPoint(hillToAttach.topRightVertexX, hillToAttach.topRightVertexY);
		Vector2 anchor = new Vector2(hillToAttach.topRightVertexX, hillToAttach.topRightVertexY);
		Body prevBody = anchorBody;

		for (int i = 0; i < partCount; i++) {
						
			// plank position
			float x = (nextHillX + bridgeWidth / partCount / 2 + i * bridgeWidth / partCount) / WORLD_SCL;
			float y = (nextHillY-partHeight/2)/WORLD_SCL;
			
			BodyDef plankBodyDef = new BodyDef();
			plankBodyDef.type = BodyDef.BodyType.DynamicBody;
						
			plankBodyDef.position.set(x, y);
			// create plank body and attach to world
			Body plankBody = world.createBody(plankBodyDef);
			plankBody.createFixture(plankFix);
						
			if (prevBody != anchorBody) {
				anchor.set(x + -(partWidth*0.5f) / WORLD_SCL, y + (0.5f*partHeight) / WORLD_SCL);
			}
			
			// Initialize a revolute joint
			revoluteJointDef.initialize(prevBody, plankBody, anchor);

			// Create the revolute joint
			world.createJoint(revoluteJointDef);
			
			BridgePart bridgePart = new BridgePart(plankBody, i == partCount-1, bridgeWidth, partWidth);
			
			if (i == 0) {
				bridgePart.hillAnchor = anchorBody;
			}
			
			bridgeParts.add(bridgePart);
						
			prevBody = plankBody;
		}

		// Bridge slices count toward the coin and fuel spacing just like hill slices. Advancing
		// nextHillX makes the next hill start past the bridge.
		coinSliceCounter += bridgeWidth/SLICE_WIDTH;
		fuelSliceCounter += bridgeWidth/SLICE_WIDTH;
		bridgeIndex++;
		plankShape.dispose();
		
		nextHillX += bridgeWidth;
		terrainWidth += bridgeWidth;
	}

	private void createParticles(boolean isAGas) {
		// Dust appears only while the left wheel touches a Hill body and spins faster than 10
		// rad/s. The flag is false on the drive path and true on the brake path.
		if (leftWheelGrassContacts > 0
			&& Math.abs(leftWheel.getAngularVelocity()) > 10) {
			int count = MathUtils.random(3, 4);
			for (int i = 0; i < count; i++) {
				Particle particle = particlePool.obtain();
				particle.init(isAGas);
				particles.add(particle);

			}
		}
	}

	/**
	 * Removes every slice with this index and disposes its meshes. Only the last slice destroys
	 * the body and subtracts the hill's width, since that width was added once per hill. Terrain
	 * is then topped back up.
	 */
	private void removeDestroyedHill(int index) {

		if (index == -1) return;
		
		for (int i = hills.size - 1; i >= 0; i--) {
			Hill hill = hills.get(i);
			if (hill.index == index) {
				
				if (hill.lastHill) {
					
					terrainWidth -= hill.hillWidth;
					world.destroyBody(hill.body);
				}
				hill.mesh.dispose();
				hill.grassMesh.dispose();
				hills.removeIndex(i);
			}
		}
		
		generateTerrain();
	}

	/**
	 * Each plank's body and any anchor it holds are destroyed. The width is subtracted once,
	 * through the last plank, and then terrain is refilled.
	 */
	private void removeDestroyedBridge(int index) {
		
		if (index == -1) return;
		
		for (int i = bridgeParts.size - 1; i >= 0; i--) {
			BridgePart bridgePart = bridgeParts.get(i);
			if (bridgePart.index == index) {
				
				if (bridgePart.lastPart) {
					terrainWidth -= bridgePart.bridgeWidth;
				}

				world.destroyBody(bridgePart.body);
				
				if (bridgePart.hillAnchor != null) world.destroyBody(bridgePart.hillAnchor);
				
				bridgeParts.removeIndex(i);
			}
		}
		
		generateTerrain();
	}
	
	private void generateTerrain() {
		// Before each hill there is a 20% chance of a bridge, but only when no bridge is waiting
		// for its far anchor and more than three slices exist, so there is a hill to hang it from.
		while (terrainWidth < TERRAIN_MIN_WIDTH) {
			if (MathUtils.randomBoolean(.2f) && !bridgeJustCreated && hills.size > 3) {
				createBridge();
			}
			
			nextHillY = createHill(nextHillX, nextHillY);
		}
	}

	@Override
	public void draw() {

		cam.zoom = 1;
		// The camera leads the chassis by 200 px. Its y is held between 8 and 13.33 units (240–400
		// px), and its x never goes below camMinX.
		cam.position.x = chassi.getWorldCenter().x + 200/WORLD_SCL;
		cam.position.y = chassi.getWorldCenter().y;
		if (cam.position.y < 480/(float)2/WORLD_SCL) cam.position.y = 480/(float)2/WORLD_SCL;
		if (cam.position.y > 800/(float)2/WORLD_SCL) cam.position.y = 800/(float)2/WORLD_SCL;
		if (cam.position.x < camMinX) cam.position.x = camMinX;
		
		cam.update();

		drawBackdrop();

		b.setProjectionMatrix(cam.combined);

		// Dirt and grass meshes are drawn with the custom shader on texture unit 0, using the
		// camera's projection.
		Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
		dirtT.bind();
		shader.bind();
		shader.setUniformi("u_texture", 0);
		shader.setUniformMatrix("u_proj", cam.combined);

		for (Hill hill : hills) {
			hill.renderDirt();
		}

		// Render the grass on top
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		grassT.bind();

		for (Hill hill : hills) {
			hill.renderGrass();
		}
		Gdx.gl.glDisable(GL20.GL_BLEND);

		// World-space sprites: bridge planks, skeletons, coins, tanks, the pet, the car, the
		// wheels and particles.
		b.begin();
		
		for (BridgePart bridgePart : bridgeParts) {
			bridgePart.draw();
		}
				
		for (Hill hill : hills) {
			hill.draw();
		}

		// Draw coins collected
		g.renderFlyingCoins();
			
		for (HillCoin coin : coins) {
			coin.draw();
		}

		for (FuelTank fuelTank : fuelTanks) {
			fuelTank.draw();
		}
		
		// The pet looks 30 units ahead of the chassis in its direction of travel.
		g.pet.lookTowardPointOrRandom(chassi.getLinearVelocity().x > 0 ? chassi.getPosition().x + 30 : chassi.getPosition().x - 30, 8);
		float spineAng = (chassi.getAngle()*MathUtils.radiansToDegrees);
		final float[] CAR_SIZE = {
				0.9f,
				0.9f,
				0.9f,
				0.9f,
				0.7f,
				0.75f
		};
		
		float []torsoOffset = {
			115f,
			115f,
			115f,
			125f,
			106f,
			84f
		};
		

		// The pet sits on a circle around the chassis at angle torsoOffset + chassis angle, so it
		// tilts with the car. For car 0 at angle 0: x offset 0.9 × cos 115° ≈ -0.38 and y offset
		// 0.9 × sin 115° - 0.763 ≈ 0.05.
		g.pet.draw(
				chassi.getPosition().x + MathUtils.cosDeg(torsoOffset[carID] + spineAng) * CAR_SIZE[carID], 
				chassi.getPosition().y - 0.76283336f + MathUtils.sinDeg(torsoOffset[carID] + spineAng) * CAR_SIZE[carID],
				delta);
		
		g.pet.setRotation(spineAng);

		float w = carR[carID].getRegionWidth();
		float h = carR[carID].getRegionHeight();
		
		// The car sprite is nudged 0.15 units along the chassis's own up direction, which is its
		// angle + 90°.
		float cax = MathUtils.cosDeg(chassi.getAngle()*MathUtils.radiansToDegrees + 90)*0.15f;
		float cay = MathUtils.sinDeg(chassi.getAngle()*MathUtils.radiansToDegrees + 90)*0.15f;
		
		b.draw(carR[carID], chassi.getPosition().x - w/(float)2 + cax, chassi.getPosition().y - h/(float)2 + cay, w/(float)2, h/(float)2, w, h, 1/WORLD_SCL,
					1/WORLD_SCL, chassi.getAngle() * MathUtils.radiansToDegrees);
		
		w = wheelR[carID].getRegionWidth();
		h = wheelR[carID].getRegionHeight();

		b.draw(wheelR[carID], leftWheel.getPosition().x - w/(float)2, leftWheel.getPosition().y - h/(float)2, w/(float)2, h/(float)2, w, h, 1/WORLD_SCL,
				1/WORLD_SCL, leftWheel.getAngle() * MathUtils.radiansToDegrees);
		b.draw(wheelR[carID], rightWheel.getPosition().x - w/(float)2, rightWheel.getPosition().y - h/(float)2, w/(float)2, h/(float)2, w, h, 1/WORLD_SCL,
				1/WORLD_SCL, rightWheel.getAngle() * MathUtils.radiansToDegrees);

		for (Particle particle : particles) {
			particle.draw();
		}
		
		b.end();
		
		// Switches back to the 800x480 pixel projection for the HUD; the fuel bar's width is the
		// full bar scaled by fuel, from 0 to 1.
		b.getProjectionMatrix().setToOrtho2D(0,0,800,480);
		b.begin();
		
		b.draw(fuelBkR, 400-a.w(fuelBkR)/2, 10);
		b.draw(fuelBarR, 312.6f, 29.7f, a.w(fuelBarR)*fuel, a.h(fuelBarR));
		b.draw(accelerating?gasActiveR:gasR, 714, 10);
		b.draw(braking?brakeActiveR:brakeR, 20, 10);
		
		drawDefaultUI();
		drawInstructions();

		b.end();
		
		drawGameOver();
	}

	private void updateBackdrop() {
		
		final float camDeltaX = cam.position.x-camPrevX;
		
		// Update backdrop
		for (int i = 0; i < bkParallax.length; i++) {
			// Each pair of layers (0-1 mountains, 2-3 hills, 4-5 bushes) shares a speed. camDeltaX
			// * WORLD_SCL turns the camera's movement this frame from units into pixels.
			bkParallax[i] -= camDeltaX*WORLD_SCL*bkSpeed[MathUtils.floor(i/(float)2)];
		}
		// When one copy of a pair passes beyond ±800 px, it is moved to the far side of its
		// partner, which keeps the pair touching. For example, copies at -805 and -5 become 795
		// and -5.
		for (int i = 0; i < bkParallax.length; i++) {
			if (bkParallax[i] < -800) {
				bkParallax[i] = (i % 2 == 0 ? bkParallax[i+1] : bkParallax[i-1]) + 800;
			}
			if (bkParallax[i] > 800) {
				bkParallax[i] = (i % 2 == 0 ? bkParallax[i+1] : bkParallax[i-1]) - 800;
			}
		}
		
		for (Cloud cloud : clouds) {
			cloud.update();
		}

		// Trees scroll at the bush layer's factor of 0.55.
		for (Tree tree : trees) {
			tree.update(camDeltaX*WORLD_SCL*bkSpeed[2]);
		}

		
		camPrevX = cam.position.x;
	}
	
	private void drawBackdrop() {
		
		// Vertical parallax is the camera's height above its lowest position, in pixels × 0.7.
		// Mountains, hills and bushes drop by 0.2, 0.5 and 1 of it. For example, a camera at 10
		// units gives 42, so the mountains drop 8.4 px.
		float camParallax = ((cam.position.y - 480/(float)2/WORLD_SCL)*WORLD_SCL)*0.7f;
		b.begin();
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);

		// The sky fills the whole screen, so it is drawn without blending.
		b.disableBlending();
		b.draw(skyR, 0, 0, 800, 480);
		b.enableBlending();
		
		for (Cloud cloud : clouds) {
			cloud.draw();
		}

		b.draw(mountainsR, bkParallax[0], 129 - (camParallax * 0.2f));
		b.draw(mountainsR, bkParallax[1], 129 - (camParallax * 0.2f));
		b.draw(hillsR[1], bkParallax[2], 83 - (camParallax * 0.5f));
		b.draw(hillsR[1], bkParallax[3], 83 - (camParallax * 0.5f));

		for (Tree tree : trees) {
			tree.draw(camParallax);
		}
		
		b.draw(bushT, bkParallax[4], 0 - camParallax);
		b.draw(bushT, bkParallax[5], 0 - camParallax);
		b.end();
	}
	
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(cam.combined);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * These callbacks run inside world.step(), so they only set flags and counters; update()
	 * destroys bodies afterwards. Every test checks both fixture orders because Box2D does not fix
	 * which fixture is A.
	 */
	@Override
	public void beginContact (Contact contact) {
		Body bodyA = contact.getFixtureA().getBody();
		Body bodyB = contact.getFixtureB().getBody();

		// If it's a coin
		if (bodyA.getUserData() instanceof HillCoin && bodyB == chassi) {
			HillCoin coin = (HillCoin) bodyA.getUserData();
			coin.collected();
		} else if (bodyB.getUserData() instanceof HillCoin && bodyA == chassi) {
			HillCoin coin = (HillCoin) bodyB.getUserData();
			coin.collected();
		}
		
		if (bodyA.getUserData() instanceof FuelTank && bodyB == chassi) {
			FuelTank fuelTank = (FuelTank) bodyA.getUserData();
			fuelTank.collected();
		} else if (bodyB.getUserData() instanceof FuelTank && bodyA == chassi) {
			FuelTank fuelTank = (FuelTank) bodyB.getUserData();
			fuelTank.collected();
		}
		
		if (bodyA == leftWheel && bodyB.getUserData() instanceof Hill) {
			leftWheelGrassContacts++;
		} else if (bodyB == leftWheel && bodyA.getUserData() instanceof Hill) {
			leftWheelGrassContacts++;
		}
		
		// Contacts of either wheel with any body count toward wheelContacts; update() treats zero
		// as airborne.
		if (bodyA == leftWheel || bodyB == leftWheel) {
			wheelContacts++;
		} else if (bodyA == rightWheel || bodyB == rightWheel) {
			wheelContacts++;
		}
		
		// The crash sensor touching terrain or a plank ends the run once and plays the crash
		// sound.
		if (!gameOver) { 
			if ((bodyA.getUserData() instanceof Hill || bodyA.getUserData() instanceof BridgePart) && contact.getFixtureB() == moyCrashFixture) {
				gameOver();
				g.playSound(a.ouchS, 0.7f);
			}
			else if ((bodyB.getUserData() instanceof Hill || bodyB.getUserData() instanceof BridgePart) && contact.getFixtureA() == moyCrashFixture) {
				gameOver();
				g.playSound(a.ouchS, 0.7f);
			}
		}
	}

	/**
	 * Mirrors the tests in beginContact() exactly, so each increment there is undone by a matching
	 * decrement here.
	 */
	@Override
	public void endContact (Contact contact) {
		
		Body bodyA = contact.getFixtureA().getBody();
		Body bodyB = contact.getFixtureB().getBody();
		
		if (bodyA == leftWheel && bodyB.getUserData() instanceof Hill) {
			leftWheelGrassContacts--;
		} else if (bodyB == leftWheel && bodyA.getUserData() instanceof Hill) {
			leftWheelGrassContacts--;
		}
		
		if (bodyA == leftWheel || bodyB == leftWheel) {
			wheelContacts--;
		} else if (bodyA == rightWheel || bodyB == rightWheel) {
			wheelContacts--;
		}

	}

	/**
	 * Both are required by ContactListener; no per-step contact adjustment is made.
	 */
	@Override
	public void preSolve (Contact contact, Manifold oldManifold) {

	}

	@Override
	public void postSolve (Contact contact, ContactImpulse impulse) {

	}
	
	/**
	 * A cloud drifts left at 4 px/s. Once it is past -163 px it is moved 300–450 px to the right
	 * of the previous cloud in the ring, where index 0 follows the last one, and gets a new height
	 * and size.
	 */
	class Cloud {
	
		int index;
		float posX, posY, size;
		
		Cloud(int index) {
			this.index = index;
			this.posX = index*300+100;
			randomize();
		}
		
		private void randomize() {
			this.posY = MathUtils.random(330f, 410f);
			this.size = MathUtils.random(0.4f, 0.8f);
		}
		
		void update() {
			
			posX = posX - delta*4;
			if (posX < -163) {
				posX = getPrevCloud().posX + 300 + MathUtils.random(150);
				randomize();
			}
		}

		Cloud getPrevCloud() {
			int index = this.index-1;
			if (index < 0) index = clouds.size-1;
			return clouds.get(index);
		}
		
		void draw() {
			m.drawTexture(index == 4 ? airballoonR : cloudR, posX, posY, size);
		}
	}
	
	/**
	 * One slice of a hill: a dirt quad mesh down to the ground and a grass strip along its top.
	 * The last slice of each hill also carries the hill's chain and body.
	 */
	class Hill {
		
		int index;
		float posX;
		float topRightVertexX, topRightVertexY;
		float startY, startX;
		ChainShape chain;
		Mesh mesh, grassMesh;
		Body body;
		/**
		 * True only for the final slice of a hill; that slice owns the chain and the Box2D body
		 * shared by the whole hill.
		 */
		boolean lastHill; // If this is the last created hill
		boolean drawingSkeleton;
		float skeletonX, skeletonY;
		/**
		 * The whole hill's pixel width, stored on every slice but subtracted from terrainWidth
		 * only through the last slice.
		 */
		int hillWidth;
		float skeletonRotation, skeletonScale;
		
		Hill(float []vertices, int hillWidth, boolean lastCreatedHill) {
			this.posX = vertices[2];
			this.hillWidth = hillWidth;
			index = hillIndex;
			lastHill = lastCreatedHill;
			createCoins(vertices[4], vertices[5]);
			topRightVertexX = vertices[4];
			topRightVertexY = vertices[5];
			createFuel(vertices[4], vertices[5]);
			
			// Static meshes of 4 vertices with no indices, each vertex holding a 2D position and
			// 2D texture coordinates (16 floats in all).
			mesh = new Mesh(true, 4, 0,
			  new VertexAttribute( Usage.Position, 2, "a_position" ),
			  new VertexAttribute( Usage.TextureCoordinates, 2, "a_texCoord" )
			);

			grassMesh = new Mesh(true, 4, 0,
					new VertexAttribute( Usage.Position, 2, "a_position" ),
					new VertexAttribute( Usage.TextureCoordinates, 2, "a_texCoord" )
			);
			
			float lowerLeftX = vertices[0];
			float lowerLeftY = vertices[1];

			float lowerRightX = vertices[6];
			float lowerRightY = vertices[7];

			float topLeftX = vertices[2];
			float topLeftY = vertices[3];

			float topRightX = vertices[4];
			float topRightY = vertices[5];

			final float TILE_WIDTH = 10;
			
			// The order lower-left, lower-right, top-left, top-right forms two triangles as a
			// strip. Texture coordinates of world position / 10 make the dirt tile every 10 units
			// (300 px) with no seams between slices.
			float []verticesDirtMesh = {
				lowerLeftX,  lowerLeftY, lowerLeftX/TILE_WIDTH, lowerLeftY/TILE_WIDTH, 
				lowerRightX, lowerRightY, lowerRightX/TILE_WIDTH, lowerRightY/TILE_WIDTH, 
				topLeftX, topLeftY,topLeftX/TILE_WIDTH,  topLeftY/TILE_WIDTH,
				topRightX, topRightY,  topRightX/TILE_WIDTH, topRightY/TILE_WIDTH
				};

			mesh.setVertices(verticesDirtMesh);
			
			// Grass mesh: a strip along the top edge of the quad, reaching
			// GRASS_HEIGHT down into the dirt
			final float GRASS_HEIGHT = 2/3f;
			
			float []verticesDirtMeshGrass = {
					topLeftX, topLeftY-GRASS_HEIGHT, 0, 1,
					topRightX, topRightY-GRASS_HEIGHT, 1, 1,
					
					topLeftX,  topLeftY, 0, 0,
					topRightX,  topRightY, 1, 0
			};
			
			grassMesh.setVertices(verticesDirtMeshGrass);
		}
		
		/**
		 * Only the chain and its origin are stored here; the body waits for createBody(), once the
		 * neighbouring geometry is known.
		 */
		void setupBody(ChainShape chainShape, float startX, float startY) {
			this.chain = chainShape;
			this.startX = startX;
			this.startY = startY;
		}

		/**
		 * An optional next vertex is set before the static body is built at the bottom-left
		 * origin. The chain can be disposed after createFixture(), which copies the shape. The
		 * user data lets the contact callbacks recognise terrain.
		 */
		void createBody(float prevX, float prevY, boolean closeChain) {
			
			if (closeChain) {
				chain.setNextVertex(prevX, prevY);
			}
			
			BodyDef groundBodyDef = new BodyDef();
			groundBodyDef.position.set(startX, startY); // bottom left corner

			BodyDef bd = groundBodyDef;
			bd.type = BodyDef.BodyType.StaticBody;

			FixtureDef fd = new FixtureDef();
			fd.shape = chain;
			fd.friction = 0.2f;

			body = world.createBody(bd);
			body.createFixture(fd);
			body.setUserData(this);

			chain.dispose();
		}
		
		private void createFuel(float x, float y) {
			// Counted per slice: the first tank appears after 375 slices (3750 px), and later ones
			// every 500 slices, each 35 px above a slice's top-right corner.
			fuelSliceCounter++;
			if (fuelSliceCounter >= fuelGap) {
				fuelGap = 500;
				fuelSliceCounter = 0;
				fuelTanks.add(new FuelTank(x, y + 35/WORLD_SCL));
			}
		}

		private void createCoins(float x, float y) {

			// Every 250 slices a section of 3–9 coins begins. The gap counter starts at 0, so the
			// first coin lands on that slice, and each later one lands 6 slices (60 px) after the
			// previous one. For example, 5 coins span 25 slices.
			coinSliceCounter++;

			if (coinSliceCounter >= coinSectionGap) {
				coinSectionGap = COIN_SECTION_GAP;
				coinsToCreate = MathUtils.random(3, 9);
				coinSliceCounter = 0;
				coinGapCounter = 0;
			}

			if (coinsToCreate <= 0) return;

			coinGapCounter--;
			if (coinGapCounter > 0) return;

			float dst = 35;
			coins.add(new HillCoin(x, y + dst/WORLD_SCL));
			
			coinGapCounter = 6;
			coinsToCreate--;
		}

		public void renderDirt() {
			mesh.render(shader, GL20.GL_TRIANGLE_STRIP);
		}

		public void renderGrass() {
			grassMesh.render(shader, GL20.GL_TRIANGLE_STRIP);
		}
		
		/**
		 * The skeleton is buried 60–140 px below the slice's top-right corner, with random
		 * rotation and a scale of 0.6–1 converted to world units.
		 */
		void setDrawSkeleton() {
			drawingSkeleton = true;
			skeletonX = topRightVertexX - (5/(float)30);
			skeletonY = topRightVertexY - ((60 + MathUtils.random(80))/(float)WORLD_SCL);
			skeletonRotation = MathUtils.random(360);
			skeletonScale = MathUtils.random(0.6f, 1f)/WORLD_SCL;
		}

		public void draw() {
			if (drawingSkeleton)
				m.drawTexture(skeletonR, skeletonX, skeletonY, skeletonScale, skeletonRotation);
		}
	}

	/**
	 * A static sensor pickup. The body stays at the origin while its circle fixture is offset to
	 * (posX, posY), with a radius of 15 px = 0.5 units.
	 */
	class HillCoin {
		float posX, posY;
		Body body;
		boolean active = true;
		int coinFrame;
		float coinTime;

		HillCoin(float posX, float posY) {
			this.posX = posX;
			this.posY = posY;
			
			final float coinRadius = 15;
		    
		    // First we create a body definition
		    BodyDef bodyDef = new BodyDef();
		    // Coins don't move, so the body is static
		    bodyDef.type = BodyDef.BodyType.StaticBody;

		    // Create our body in the world using our body definition
		    body = world.createBody(bodyDef);

		    // Create a circle shape for the coin
		    CircleShape circle = new CircleShape();
		    circle.setPosition(new Vector2(posX, posY));
		    circle.setRadius(coinRadius/WORLD_SCL);

		    // Create a fixture definition to apply our shape to
		    FixtureDef fixtureDef = new FixtureDef();
		    fixtureDef.shape = circle;
		    fixtureDef.isSensor = true;

		    // Create our fixture and attach it to the body
		    body.createFixture(fixtureDef);
		    
		    body.setUserData(this);
			
		    // Remember to dispose of any shapes after you're done with them!
		    // BodyDef and FixtureDef don't need disposing, but shapes do.
		    circle.dispose();
		}

		void update() {

			// Deactivated 1000 px behind the camera centre, so update() can destroy its body. The
			// animation advances 25 frames per second and wraps to frame 0.
			if (posX < cam.position.x - 1000/WORLD_SCL) {
				active = false;
			}

			coinTime += delta;
			
			if (coinTime >= 1/(float)25) {
				coinTime = 0;
				if (++coinFrame > a.coinR.length-1) coinFrame = 0;
			}
		}
		
		void draw () {
			m.drawTexture(a.coinR[coinFrame], posX, posY, false, false, 1/WORLD_SCL, 0);
		}

		public void collected () {
			// Several chassis fixtures can start touching the coin in the same step; it pays once.
			if (!active) return;
			g.addCoins(2);
			g.playSound(a.coinS);
			
			// Trigger particles
			final int PARTICLE_COUNT = 3;
			for (int i = 0; i < PARTICLE_COUNT; i++) {
				g.coinArray.add(new Coin(g, posX, posY, 0.026666667f, true));
			}
			
			
			// Only flagged here; the owning update() destroys the body after the physics step.
			active = false;
		}
	}
	
	/**
	 * A short-lived dust sprite around the left wheel. It starts with alpha 1.5, loses 2 per
	 * second, and is released to the pool at 0, after 0.75 s.
	 */
	class Particle implements Pool.Poolable {

		
		float alpha = 1.5f, posX, posY, velX, velY, scale;
		int type;

		void init(boolean isAGas) {
			alpha = 1.5f;
			// The true branch picks 270–359° (below and behind-right of the wheel centre) and the
			// false branch 180–270° (below-left), at a distance of 0.2–0.43 units.
			float angle = isAGas ? MathUtils.random(270, 359) : MathUtils.random(180, 270);
			float distance = MathUtils.random(0.20f, 0.43f);
			
			posX = leftWheel.getPosition().x + MathUtils.cosDeg(angle)*distance;
			posY = leftWheel.getPosition().y + MathUtils.sinDeg(angle)*distance;
			type = MathUtils.random(3);
			scale = MathUtils.random(0.3f, 1.1f);
			
			// Upward speed is always 10–15, whatever the chassis velocity. Horizontal speed
			// follows the chassis speed, positive for the true branch and negative otherwise,
			// capped at ±30 and scaled by 0.3–1.
			velY = MathUtils.clamp(chassi.getLinearVelocity().x * 2 * MathUtils.random(0.5f, 1f), 10, 15);
			float vel = Math.abs(chassi.getLinearVelocity().x);
			velX = MathUtils.clamp(isAGas ? vel : vel*-1, -30, 30) * MathUtils.random(0.3f, 1f);
		}

		@Override
		public void reset () {

		}

		void update() {
			// Gravity of 30 units/s² pulls each particle down, and its scale also scales its
			// motion, so small particles move slower.
			velY -= delta*30;
			posY += delta*velY * scale;
			posX += delta*velX * scale;
			alpha -= delta*2;
		}
		
		void draw () {
			final float scaleNormalized = scale - 0.3f; // Bigger particles will fade faster
			// Larger particles start dimmer and vanish sooner. For example, scale 1.1 and alpha
			// 1.5 give an opacity of (1.5 - 0.8) × 0.4 = 0.28, which reaches 0 once alpha drops to
			// 0.8, after 0.35 s.
			final float a = alpha - (scaleNormalized);
			b.setColor(1, 1, 1, MathUtils.clamp(a * 0.4f, 0, 1));
			m.drawTexture(particleR[type], posX, posY, scale * (1/WORLD_SCL), 0); 
			b.setColor(Color.WHITE);
		}
	}
	
	/**
	 * A fuel pickup built like HillCoin: a static sensor circle with a 0.5 unit radius and the
	 * same 1000 px culling.
	 */
	class FuelTank {
		
		float posX, posY;
		boolean active = true;
		Body body;
		
		FuelTank(float posX, float posY) {
			this.posX = posX;
			this.posY = posY;
			
			final float fuelRadius = 15;
		    
		    // First we create a body definition
		    BodyDef bodyDef = new BodyDef();
		    // Fuel tanks don't move, so the body is static
		    bodyDef.type = BodyDef.BodyType.StaticBody;

		    // Create our body in the world using our body definition
		    body = world.createBody(bodyDef);

		    // Create a circle shape for the tank
		    CircleShape circle = new CircleShape();
		    circle.setPosition(new Vector2(posX, posY));
		    circle.setRadius(fuelRadius/WORLD_SCL);

		    // Create a fixture definition to apply our shape to
		    FixtureDef fixtureDef = new FixtureDef();
		    fixtureDef.shape = circle;
		    fixtureDef.isSensor = true;

		    // Create our fixture and attach it to the body
		    body.createFixture(fixtureDef);
		    
		    body.setUserData(this);
			
		    // Remember to dispose of any shapes after you're done with them!
		    // BodyDef and FixtureDef don't need disposing, but shapes do.
		    circle.dispose();
		}
		
		void update() {
			if (posX < cam.position.x - 1000/WORLD_SCL) {
				active = false;
			}
		}
		
		void draw() {
			m.drawTexture(fuelR, posX, posY, false, false, 1/WORLD_SCL, 0);
		}

		/**
		 * Refills fuel to full and flags the tank inactive; update() later destroys its body.
		 */
		public void collected () {
			g.playSound(fuelS, 0.8f);
			fuel = 1;
			active = false;
		}
	}
	
	/**
	 * One plank of a bridge. hillAnchor holds the left pivot on plank 0 and, once createHill()
	 * attaches it, the right pivot on the last plank, so removing the bridge destroys both
	 * anchors. posX is taken once at creation and used for culling.
	 */
	class BridgePart {
		
		Body body, hillAnchor;
		boolean lastPart;
		float bridgeWidth, partWidth;
		float posX;
		int index, textureType;
		
		BridgePart(Body body, boolean lastPart, float bridgeWidth, float partWidth) {
			this.body = body;
			this.partWidth = partWidth;
			this.lastPart = lastPart;
			this.bridgeWidth = bridgeWidth;
			
			body.setUserData(this);
			
			posX = body.getPosition().x;
			
			index = bridgeIndex;
			textureType = MathUtils.random(1);
		}
		
		/**
		 * The drawn width equals partWidth pixels in world units, and the sprite rotates with the
		 * plank's body.
		 */
		void draw() {
			m.drawTexture(
					bridgeR[textureType], 
					body.getPosition().x, 
					body.getPosition().y, 
					(partWidth/a.w(bridgeR[textureType]))/WORLD_SCL, 
					body.getAngle()*MathUtils.radiansToDegrees);
		}
	}
	
	/**
	 * A backdrop tree in pixel coordinates, recycled in a ring of five like the clouds. Its width
	 * is negative when flipped.
	 */
	class Tree {
		
		int type, index;
		boolean flip;
		float posX;
		float scale;
		float width, height;
		
		Tree(int index) {
			this.index = index;
			posX = index*400+100;
			randomize();
		}
		
		void randomize() {
			type = MathUtils.random(2);
			flip = MathUtils.randomBoolean();
			
			scale = type == 0 ? MathUtils.random(0.8f, 1f) : MathUtils.random(1, 1.2f);
			
			width = a.w(treeR[type]) * scale * (flip ? -1 : 1);
			height = a.h(treeR[type]) * scale;
		}
		
		void update(float move) {
			
			posX = posX - move;
			
			// Once fully off the left edge, the tree is placed 100–350 px beyond the previous
			// tree's right edge and gets a new type, flip and scale.
			if (posX < -Math.abs(width)) {
				
				final Tree prevTree = getPrevTree();
				posX = prevTree.posX + Math.abs(prevTree.width) + 100 + MathUtils.random(250);
				
				randomize();
			}
		}
		
		Tree getPrevTree() {
			int index = this.index-1;
			if (index < 0) index = trees.size-1;
			return trees.get(index);
		}
		
		void draw(float camParallax) {
			// A flipped tree is shifted right by its width, so the negative width mirrors it
			// within the same box. Its base at y = 177 moves with full vertical parallax, like the
			// bushes.
			b.draw(treeR[type], posX + (flip ? -width : 0), 177f - camParallax, width, height);
		}
	}
}
