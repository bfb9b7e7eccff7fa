/*
 * A slingshot physics minigame: the pet rides a Box2D ball that the player drags and releases from
 * a fixed spot toward two randomly built forts of planks and balls, while three spinning crosses
 * drift down the screen. load builds the world, calls reset to generate the level, then queues the
 * texture atlas. update polls input, only advances loading until the atlas is ready, then runs the
 * aim, release and restart cycle, pays a coin when a part falls below y = 0, and steps physics at
 * a fixed 60 Hz. draw renders the scene in metres (pixels divided by worldScl) and the UI in
 * pixels.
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class ScuffedBirds extends AppHandler {
	
	/**
	 * Static, so leftover simulation time is carried between frames and shared by every instance
	 * of this class.
	 */
	static float timeAccumulator;
	/**
	 * At most 5 steps per frame, so a frame never simulates more than 5/60 s.
	 */
	static final float MAX_CYCLES_PER_FRAME = 5;
	static final float UPDATE_INTERVAL = 1.0f / 60.0f;
	
	/**
	 * Type codes that Part.draw uses to choose a texture, scale and rotation.
	 */
	static final int V_PLANK = 0,
			H_PLANK = 1,
			BALL = 2,
			GROUND = 3;
	
	/**
	 * WIDTH and HEIGHT are the virtual screen in pixels; each of the OBSTACLES crosses uses two
	 * bodies, which is why gap has OBSTACLES * 2 slots.
	 */
	static final int WIDTH = 800,
			HEIGHT = 480,
			MUSIC = 2,
			OBSTACLES = 3;
	static final String folder = "angryBirds";
	/**
	 * Pixels per metre: the 800 by 480 screen is about 26.67 by 16 m in the physics world.
	 */
	float worldScl = 30;
	OrthographicCamera cam;
	AssetManager manager;
	boolean preparingShot;
	/**
	 * Touch position in landscape pixel coordinates, compared directly against the pixel-space
	 * circles below.
	 */
	float x, y;
	float delta, flightTimer, restartA, instrAlpha;
	boolean instructions, gameOver, isTouched, justTouched, petLaunched;
	World world;
	TextureRegion backgroundR, foregroundR, groundR, instructionsR, ballR, verticalBeamR, obstacleR, arrowR;
	
	TextureRegion [] horizontalBeamR = new TextureRegion [2];
	Box2DDebugRenderer debugRenderer;
	Sound sound;
	Vector3 mouse = new Vector3 ();
	Transition transition;
	private Body ground, ceiling, leftWall, rightWall, ball;
	/**
	 * Hit circles in pixel coordinates; ballArea's centre (150, 100) is also the ball's start
	 * point, 5 by 3.33 m in world units.
	 */
	Circle playCirc = new Circle (478, 65, 60), closeCirc = new Circle (332, 65, 60),
			exitCirc = new Circle (770, 358, 35), ballArea = new Circle (150, 100, 50);
	Array <Obstacle> obstacles = new Array <Obstacle> ();
	Array <Part> parts = new Array <Part> ();
	/**
	 * gap[i] and gap[i + OBSTACLES] are the two arms of the same cross.
	 */
	Body [] gap = new Body [OBSTACLES * 2];
	
	/**
	 * Wraps one fort body with its draw type; valuable stays true until the part has paid its
	 * coin.
	 */
	class Part {
		boolean valuable = true;
		int type, subType;
		Body body;
		
		Part (Body body, int type) {
			this.body = body;
			this.type = type;
			// random(1) gives 0 or 1, selecting one of the two horizontalBeam regions; only
			// H_PLANK reads it.
			subType = MathUtils.random(1);
		}
		
		/**
		 * Positions are in metres, so each scale factor multiplies by 1 / worldScl to shrink
		 * texture pixels into world units.
		 */
		void draw () {
			switch (type) {
			case V_PLANK:
				main.drawTexture(verticalBeamR, body.getPosition().x, body.getPosition().y, false, false, 1 / worldScl * 0.24f, body.getAngle() * MathUtils.radiansToDegrees);
				break;
			case H_PLANK:
				main.drawTexture(horizontalBeamR [subType], body.getPosition().x, body.getPosition().y, false, false, 1 / worldScl * 0.225f, body.getAngle() * MathUtils.radiansToDegrees);
				break;
			case BALL:
				main.drawTexture(ballR, body.getPosition().x, body.getPosition().y, false, false, 1 / worldScl * 0.31f, body.getAngle() * MathUtils.radiansToDegrees);
				break;
			case GROUND:
				main.drawTexture(groundR, body.getPosition().x, body.getPosition().y - 0.1f, false, false, 1 / worldScl * 0.31f, 0);
				break;
			}
		}
		
		void update () {
			// Clearing valuable after the first drop below y = 0 makes each part pay exactly one
			// coin instead of one every frame.
			if (body.getPosition().y < 0 && valuable) {
				game.addCoins(1);
				game.playSound(assets.coinS);
				for (int i = 0; i < 1; i ++) {
					game.coinArray.add(new Coin(game,
							body.getPosition().x, body.getPosition().y, 0.8f / worldScl, true));
				}
				valuable = false;
			}
		}
	}
	
	/**
	 * When the transition ends the level is rebuilt, so a game over leads straight into a fresh
	 * round.
	 */
	TransitionListener listener = new TransitionListener () {
		public void transitionDone (int type) {
			reset();
		}
	};
	/**
	 * In pixels; it is the half-length of each obstacle arm and the margin used for wrapping
	 * obstacles.
	 */
	float MAX_OBSTACLE_HEIGHT = 40;
	
	/**
	 * The box is rotated inside its body by initRot, so drawing adds initRot to the body's own
	 * angle to match the fixture.
	 */
	class Obstacle {
		Body body;
		float initRot;
		
		Obstacle (Body body, float initRot) {
			this.body = body;
			this.initRot = initRot;
		}
		
		void draw () {
			main.drawTexture(obstacleR, body.getPosition().x, body.getPosition().y, false, false, 1 / worldScl * 0.65f, (initRot + body.getAngle()) * MathUtils.radiansToDegrees);
		}
	}
	
	public ScuffedBirds (Game game) {
		super (game);
		cam = new OrthographicCamera ();
		// The camera views metres: 800 / 30 by 480 / 30, about 26.67 by 16.
		cam.setToOrtho(false, WIDTH / worldScl, HEIGHT / worldScl);
		manager = game.appLoader.manager;
		landscape = true;
		debugRenderer = new Box2DDebugRenderer();
		transition = new Transition (game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener (listener);
	}
	
	/**
	 * Radius is in metres; restitution 0.5 makes these balls bounce, unlike the planks with 0.
	 * Created asleep so the fort does not move until something hits it.
	 */
	private void createBall (float x, float y, float radius, BodyType type) {
		// create a ball at given x, y
		// create a body definition
		BodyDef bodyDef = new BodyDef ();
		bodyDef.type = type;
		// make sure the body starts sleeping
		bodyDef.awake = false;
		// set its position
		bodyDef.position.set(x, y);

		// create a circle with the given radius
		CircleShape shape = new CircleShape ();
		shape.setRadius(radius);
		// assign shape to a fixture definition used to create the body
		// parameters for shape, density, bounce
		FixtureDef fixtureDef = new FixtureDef ();
		fixtureDef.shape = shape;
		fixtureDef.density = 1.5f;
		fixtureDef.restitution = 0.5f;
		Body partBody = world.createBody(bodyDef);
		partBody.createFixture(fixtureDef);
		shape.dispose();
		
		parts.add (new Part(partBody, BALL));
	}
	
	/**
	 * Builds a tower centred on x metres: a static base at a random height from 2.65 to 8.65 m,
	 * then 2 to 5 storeys of two walls and a roof plank, with one ball placed on the floor of
	 * storey ballAt. With activeY 3 the base centre is 3.15, the first floor 3.3, walls end at
	 * 4.035, the roof centre is 4.21 and the next floor 4.385.
	 */
	private void createFort (float x) {
		float activeY = MathUtils.random (6f) + 2.65f;
		float xAdd = 0.7f;
		float blockThickness = 0.3f, plankThickness = 0.35f, obstacleHeight = 2.5f;
		float maxBlocks = 5;
		
		// The int overload of random includes both ends, so 2 to 5 storeys; ballAt is always below
		// blocksPerWall, so each fort gets exactly one ball.
		int blocksPerWall = MathUtils.random(2, (int) maxBlocks);
		
		int ballAt = MathUtils.random(0, blocksPerWall - 1);
		
		float blocksActiveY = activeY;
		// Rotated 90 degrees, the 0.3 by 2.5 box becomes a 2.5 m wide, 0.3 m tall base; being
		// static it is drawn as GROUND.
		createPart(x, blocksActiveY + blockThickness / 2, blockThickness, obstacleHeight, 90, BodyType.StaticBody);
		// build the first layer of blocks
		blocksActiveY += blockThickness;
		
		for (int i = 0; i < blocksPerWall; i ++) {
			if (i == ballAt) {
				// The ball's radius equals plankThickness, so its centre 0.35 m above the floor
				// makes it rest on the floor between the walls at x ± 0.7.
				createBall(x, blocksActiveY + plankThickness, plankThickness, BodyType.DynamicBody);
			}
			
			float wallHeight = 0.73499995f, wallThickness = 0.21000001f, roofLength = 1.6800001f;
			float rightWallY = blocksActiveY + wallHeight / 2;
			float leftWallY = blocksActiveY + wallHeight / 2;
			
			// right wall
			createPart(x + xAdd, rightWallY,
					wallThickness, wallHeight);
			
			// left wall
			createPart(x - xAdd, leftWallY,
					wallThickness, wallHeight);
			// create a roof for these two walls
			
			// roof
			blocksActiveY += wallHeight;
			// Turned 90 degrees, the 1.68 m roof lies across the walls, whose outer edges are at x
			// ± 0.805.
			createPart(x, blocksActiveY + plankThickness / 2, plankThickness, roofLength, 90, BodyType.DynamicBody);
			
			// next row
			blocksActiveY += plankThickness;
		}
	}
	
	/**
	 * Each cross is two kinematic boxes sharing one position at x = 300 px (10 m), with arms at
	 * angle r and r + 90 degrees. Crosses are stacked upward from y = 0 by random gaps of 130 to
	 * 220 px, since (480 - 40) / 2 = 220.
	 */
	private void createObstacles () {
		BodyDef bodyDef = new BodyDef ();
		PolygonShape shape = new PolygonShape ();
		FixtureDef fixtureDef = new FixtureDef ();
		float splitY = 0;
		for (int i = 0; i < OBSTACLES; i ++) {
			float height = MAX_OBSTACLE_HEIGHT;
			bodyDef.position.set (300 / worldScl, splitY / worldScl);
			bodyDef.type = BodyType.KinematicBody;
			
			float r = MathUtils.random(MathUtils.PI2);
			float width = 0.4f / 2 * 1;
			// Half-extents of 0.2 by 40 / 30 m make each arm 0.4 m wide and about 2.67 m long.
			shape.setAsBox(width, height / worldScl, new Vector2 (0,0), r);
			fixtureDef.shape = shape;
			gap[i] = world.createBody(bodyDef);
			gap[i].createFixture(fixtureDef);
			obstacles.add(new Obstacle (gap [i], r));
			
			shape.setAsBox(width, height / worldScl, new Vector2 (0,0), r + MathUtils.PI / 2);
			fixtureDef.shape = shape;
			gap[i + OBSTACLES] = world.createBody(bodyDef);
			gap[i + OBSTACLES].createFixture(fixtureDef);
			obstacles.add (new Obstacle (gap [i + OBSTACLES], r + MathUtils.PI / 2));
			
			splitY += MathUtils.random(MAX_OBSTACLE_HEIGHT * 2 + 50, (HEIGHT - MAX_OBSTACLE_HEIGHT) / 2);
		}
		shape.dispose();
	}
	
	/**
	 * Shorthand for an unrotated dynamic box, which createPart types as V_PLANK.
	 */
	private void createPart (float x, float y, float width, float height) {
		createPart(x, y, width, height, 0, BodyType.DynamicBody);
	}
	
	/**
	 * width and height are full sizes, halved for setAsBox, and angle is in degrees. The draw type
	 * is H_PLANK only for exactly 90 degrees; a static body becomes GROUND whatever its angle, and
	 * anything else stays V_PLANK.
	 */
	private void createPart (float x, float y, float width, float height, float angle, BodyType type) {
		// create building block at given x, y
		// create a body definition
		BodyDef bodyDef = new BodyDef ();
		bodyDef.type = type;
		// make sure the body starts sleeping
		bodyDef.awake = false;
		// set its position
		bodyDef.position.set(x, y);

		// create a box with the given width and height
		PolygonShape shape = new PolygonShape ();
		if (angle != 0) {
			shape.setAsBox (width / 2, height / 2, new Vector2 (0,0), angle * MathUtils.degreesToRadians);
		} else {
			shape.setAsBox (width / 2, height / 2);
		}
		// assign shape to a fixture definition used to create the body
		// parameters for shape, density, bounce
		FixtureDef fixtureDef = new FixtureDef ();
		fixtureDef.shape = shape;
		// mass = volume * density = (width * height) * density
		fixtureDef.density = 1.5f;
		fixtureDef.restitution = 0f;

		// use the fixture and body definitions to create a body in the world
		Body partBody = world.createBody(bodyDef);
		partBody.createFixture(fixtureDef);
		shape.dispose();
		
		int partType = 0;
		if (angle == 90) {
			partType = H_PLANK;
		}
		if (type == BodyType.StaticBody) {
			partType = GROUND;
		}
		
		parts.add (new Part (partBody, partType));
	}
	
	private void drawDebug () {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		main.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		main.shapeRenderer.updateMatrices();
		main.shapeRenderer.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		main.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		main.shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * The transition is drawn every frame so it can fade in and out; the text appears only while
	 * gameOver is set.
	 */
	private void drawGameOver () {
		transition.draw();
		if (gameOver) {
			batch.begin();
			assets.font.setColor(Color.WHITE);
			assets.font.getData().setScale (1);
			// Baseline at 280 px, centred across the full 800 px width.
			assets.font.draw (batch, "Game\nOver", 0, HEIGHT / 2 + 40, WIDTH, Align.center, true);
			batch.end();
		}
	}
	
	/**
	 * Starting the transition leads, once it finishes, to the listener calling reset.
	 */
	private void gameOver () {
		gameOver = true;
		transition.start(0);
	}
	
	/**
	 * Only queues the atlas; update keeps calling updateAssets while loadingAssets is true.
	 */
	private void loadAssets () {
		loadingAssets = true;
		Tools.setupLoadingScreen(game.pet);
		
		manager.load ("games/" + folder + "/items.atlas", TextureAtlas.class);
	}
	
	private void updateAssets () {
		loadingProgress = manager.getProgress ();
		// update returns true once every queued asset is loaded; only then are regions fetched and
		// loadingAssets cleared, which lets the main update logic run.
		if (manager.update()) {
			assets.loadMusic(MUSIC);
			TextureAtlas atlas = manager.get ("games/" + folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			foregroundR = atlas.findRegion("foreground");
			ballR = atlas.findRegion("ball");
			groundR = atlas.findRegion("ground");
			verticalBeamR = atlas.findRegion("verticalBeam");
			obstacleR = atlas.findRegion("obstacle");
			arrowR = atlas.findRegion("arrow");
			Tools.loadArray(atlas, horizontalBeamR, "horizontalBeam");
			loadingAssets = false;
		}
	}
	
	void createBox2DWorld () {
		// create physics world
		world = new World (new Vector2 (0, -10), true);
		world.setAutoClearForces(false);
		
		BodyDef bodyDef = new BodyDef ();
		PolygonShape shape = new PolygonShape ();
		FixtureDef fixtureDef = new FixtureDef ();
		
		// create ceiling body
		bodyDef.type = BodyType.StaticBody;
		// Ceiling is 26.67 m wide and 0.2 m thick, centred on the top edge at y = 16.
		shape.setAsBox (WIDTH / 2 / worldScl, 0.1f);
		fixtureDef.shape = shape;
		fixtureDef.density = 1f;
		
		bodyDef.position.set (WIDTH / 2 / worldScl, HEIGHT / worldScl);
		ceiling = world.createBody (bodyDef);
		ceiling.createFixture (fixtureDef);
		
		// Side walls at x = 0 and x = 26.67 reuse the same static definition and 8 m half-height
		// box; no floor is built, so falling parts leave through y = 0.
		bodyDef.position.set (0, HEIGHT / 2 / worldScl);
		shape.setAsBox (0.1f, (float)HEIGHT / 2 / worldScl);
		fixtureDef.shape = shape;
		leftWall = world.createBody(bodyDef);
		leftWall.createFixture (fixtureDef);
		
		bodyDef.position.set ((float)WIDTH / worldScl, (float)HEIGHT / 2 / worldScl);
		
		rightWall = world.createBody(bodyDef);
		rightWall.createFixture (fixtureDef);
		
		shape.dispose ();
		
		bodyDef = new BodyDef ();
		bodyDef.position.set ((float) 150 / worldScl, (float) 100 / worldScl);
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.awake = false;
		// Bullet mode gives the fast ball continuous collision; its 15 px radius is 0.5 m and it
		// starts at the centre of ballArea.
		bodyDef.bullet = true;
		
		CircleShape ballShape = new CircleShape ();
		ballShape.setRadius(15 / worldScl);
		
		fixtureDef = new FixtureDef();
		fixtureDef.shape = ballShape;
		fixtureDef.density = 0.3f;
		fixtureDef.restitution = 0.5f;

		ball = world.createBody(bodyDef);
		ball.createFixture(fixtureDef);
		ballShape.dispose();
	}
	
	/**
	 * Destroying the world frees all bodies, so the body references are cleared with it;
	 * manager.clear unloads the queued assets.
	 */
	public void dispose () {
		world.dispose();
		world = null;
		ball = null;
		ceiling = null;
		leftWall = null;
		rightWall = null;
		
		manager.clear();
	}

	public void draw () {
		cam.update();
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		// Blending is off only for the full-screen background and is restored before any sprite
		// that needs transparency.
		batch.disableBlending();
		
		batch.draw (backgroundR, 0, 0, WIDTH / worldScl, HEIGHT / worldScl);
		
		batch.enableBlending();
		
		for (Obstacle o : obstacles) {
			o.draw();
		}
		
		for (Part p : parts) {
			p.draw();
		}
		
		// A fixed ground sprite at (5, 2.56) m sits under the launch point.
		main.drawTexture(groundR, 5, 2.56f, false, false, 1 / worldScl * 0.31f, 0);
		
		game.pet.setSize(0.2f / worldScl);
		game.pet.setRotation(ball.getAngle() * MathUtils.radiansToDegrees);
		// The pet follows the ball's position and spin, drawn 0.6 m lower.
		game.pet.draw (ball.getPosition().x, ball.getPosition().y - 0.6f, delta);
		
		batch.draw (foregroundR, 0, -0.6f, assets.w(foregroundR) / worldScl, assets.h(foregroundR) / worldScl);
		
		if (preparingShot) {
			// The arrow points from the touch through the launch point and is drawn 1.5 m beyond
			// it, opposite the touch. dst2 is the squared distance in m², scaled down and clamped
			// to 0.5–1.5 for the arrow's height: a touch 60 px away gives 4 / 10 = 0.4, clamped to
			// 0.5.
			float angle = Tools.getAngle (ballArea.x / worldScl, ballArea.y / worldScl, x / worldScl, y / worldScl);
			float dist = Vector2.dst2 (ballArea.x / worldScl, ballArea.y / worldScl, x / worldScl, y / worldScl);
			
			dist = MathUtils.clamp(dist / 10, 0.5f, 1.5f);
			batch.draw (arrowR, ballArea.x / worldScl + MathUtils.cosDeg(angle) * -1.5f - assets.w(arrowR) / 2, ballArea.y / worldScl + MathUtils.sinDeg(angle) * -1.5f - assets.h(arrowR) / 2,
					assets.w(arrowR) / 2, assets.h(arrowR) / 2, assets.w(arrowR), assets.h(arrowR) * dist, 1 / worldScl * 0.2f, 1 / worldScl * 0.2f, angle + 90);
		}
		
		game.renderFlyingCoins();
		
		// After launch the restart button fades in over the launch point at alpha restartA.
		if (petLaunched) {
			batch.setColor(1, 1, 1, restartA);
			main.drawTexture(assets.button_restartR, ballArea.x / worldScl, ballArea.y / worldScl + 0.1f, false, false, 1 / worldScl * 0.8f, 0);
			batch.setColor(Color.WHITE);
		}
		
		batch.end();
		// The batch switches to a pixel projection so UI drawing lines up with the pixel-space hit
		// circles.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		batch.begin();
		
		drawDefaultUI();
		drawInstructions();
		
		batch.end();
		drawGameOver();
	}
	
	void drawDefaultUI () {
		// The exit button fades out as the instructions fade in.
		float alpha = 1 - instrAlpha;
		
		batch.setColor(1, 1, 1, alpha);
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		
		batch.setColor(Color.WHITE);
		game.drawCoins(0, -134);
	}
	
	void drawInstructions () {
		if (instrAlpha == 0) {
			return;
		}
		batch.setColor(1, 1, 1, instrAlpha);
		main.drawOverlay (Color.BLACK, 0.7f * instrAlpha);
		// Scale follows instrAlpha, so the panel grows while it fades in and shrinks while it
		// fades out.
		batch.draw (instructionsR, 405 - assets.w(instructionsR) / 2, 25, assets.w(instructionsR) / 2, assets.h(instructionsR) / 2,
				assets.w(instructionsR), assets.h(instructionsR), instrAlpha, instrAlpha, 0);
		batch.setColor(Color.WHITE);
	}

	public void leave () {
		// Returns to the app loader through an app-to-app transition.
		game.appToLoad = game.appLoader;
		game.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * The world must exist before reset, which needs the ball and boundary bodies; instructions
	 * start fully shown.
	 */
	public void load () {
		game.app = this;
		game.m.setOrientation(false);
		instrAlpha = 1;
		instructions = true;
		createBox2DWorld();
		reset ();
		loadAssets();
	}
	
	/**
	 * Clears the lists before destroying bodies so no Part or Obstacle keeps a destroyed body.
	 * Every body except the ball and the stored boundary bodies is destroyed, iterating from the
	 * end, then two forts are built at random x of 14–18 m and 21–24 m, and the crosses, whose new
	 * bodies replace those in gap.
	 */
	void reset () {
		petLaunched = false;
		flightTimer = 0;
		gameOver = false;
		world.clearForces();
		obstacles.clear();
		parts.clear();
		ball.setTransform((float) 150 / worldScl, (float) 100 / worldScl, 0);
		ball.setAwake(false);
		
		Array <Body> bodies = new Array <Body> ();
		world.getBodies(bodies);
		for (int i = bodies.size - 1; i >= 0; i --) {
			Body b = bodies.get(i);
			if (b != ball && b != ground && b != ceiling && b != leftWall && b != rightWall) {
				world.destroyBody(b);
			}
		}
		createFort (MathUtils.random (14f, 18f));
		createFort (MathUtils.random (21f, 24f));
		createObstacles();
		
		ball.setAwake(false);
		world.clearForces();
	}

	public void update (float delta) {
		this.delta = delta;
		
		isTouched = game.m.isTouched;
		justTouched = game.m.justTouched;
		x = game.m.xLand;
		y = game.m.yLand;
		mouse.set (x, Gdx.input.getY() * (float) HEIGHT / Gdx.graphics.getHeight(), 0);
		cam.unproject(mouse, 0, 0, WIDTH, HEIGHT);
		
		// While loading, update stops here: no physics, transitions or instruction fades run.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		// Game logic runs only after the instructions have been dismissed.
		if (!this.instructions) {
			for (int i = 0; i < gap.length; i ++) {
				// Each arm falls at 1 m/s and spins at -1 rad/s; below about -1.33 m it wraps to
				// (40 + 480) / 30, about 17.33 m, just above the top edge.
				gap [i].setLinearVelocity(0, -1);
				gap [i].setAngularVelocity(-1);
				if (gap [i].getPosition().y < -MAX_OBSTACLE_HEIGHT / worldScl) {
					gap [i].setTransform(gap [i].getPosition().x, (MAX_OBSTACLE_HEIGHT + HEIGHT) / worldScl, gap [i].getAngle());
				}
			}
			
			// Releasing fires the ball with an impulse of twice the metre offset from the touch to
			// the launch point: releasing at (90, 70) px gives (60 / 30 × 2, 30 / 30 × 2) = (4,
			// 2).
			if (preparingShot && !isTouched) {
				
				ball.applyLinearImpulse(((ballArea.x - x) / worldScl) * 2, ((ballArea.y - y) / worldScl) * 2, ball.getPosition().x, ball.getPosition().y, true);
				
				// A small random negative spin makes the ball rotate clockwise in flight.
				ball.applyAngularImpulse(MathUtils.random(-0.13f, -0.07f), true);
				
				preparingShot = false;
				
				game.playSound(assets.slideS, 1f);
				
				petLaunched = true;
				restartA = 0;
			}
			
			if (petLaunched) {
				// The restart button starts fading in after 0.5 s of flight and reaches full
				// opacity about 1 s later.
				if (restartA < 1 && flightTimer > 0.5f) {
					restartA += delta;
					if (restartA > 1)
						restartA = 1;
				}
			}
			
			for (Part p : parts) {
				p.update();
			}
			
			if (petLaunched) {
				flightTimer += delta;
			}
			
			// Aiming starts only with a fresh press inside ballArea and only before a launch.
			if (!petLaunched && justTouched && !preparingShot) {
				if (ballArea.contains(x, y)) {
					preparingShot = true;
				}
			}
			
			// step the physics in fixed intervals, capped at a few steps per frame
			timeAccumulator += delta;
			// With a 0.2 s frame the accumulator is cut to 5/60, which runs 5 steps and drops the
			// rest instead of trying to catch up.
			if (timeAccumulator > MAX_CYCLES_PER_FRAME * UPDATE_INTERVAL) {
				timeAccumulator = MAX_CYCLES_PER_FRAME * UPDATE_INTERVAL;
			}
			while (timeAccumulator >= UPDATE_INTERVAL) {
				timeAccumulator -= UPDATE_INTERVAL;
				// Fixed step with 4 velocity and 6 position iterations.
				world.step(UPDATE_INTERVAL, 4, 6);
			}
			
			
			// Needed because automatic clearing is off; forces from this frame must not carry into
			// the next.
			world.clearForces();
			
		}
		
		// Restart is accepted once the button is over 0.7 alpha, by tapping the launch point.
		if (petLaunched && restartA > 0.7f) {
			if (justTouched && ballArea.contains(x, y)) {
				reset ();
			}
		}
		
		transition.update(delta);
		
		if (justTouched) {
			// Exit works only when the instructions are not showing, so taps meant for their
			// buttons don't also leave.
			if (exitCirc.contains(x, y) && !this.instructions) {
				leave();
			}
		}
		
		updateInstructions();
	}
	
	/**
	 * Fades the instructions at 2 per second, about 0.5 s each way. Their play and close circles
	 * respond only when alpha is at least 0.95: play hides them and starts the game, close leaves.
	 */
	void updateInstructions () {
		
		if (instructions) {
			if (instrAlpha < 1) {
				instrAlpha += delta * 2;
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		}
		
		if (justTouched) {
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y)) {
					instructions = false;
				} else if (closeCirc.contains(x, y)) {
					leave();
				}
			}
		}
	}
}
