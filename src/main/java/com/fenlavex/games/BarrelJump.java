/*
 * Runs a vertical climbing minigame in which the pet walks, jumps and climbs ladders up an endless
 * stack of randomly built floors, dodging rolling and falling barrels, patrolling fire and
 * parrots, and picking up coins, hammers and chests. update reads touch state, moves the hero
 * through handleInput and moveVertically, ticks the hammer, and lets every Floor update its own
 * barrels, coins, fire and parrot; draw then follows the hero with a lerped camera and renders the
 * world and the screen-space UI. Floors are built one after another from shared state (nextHeight,
 * nextSideRight, floorIndex), so construction order fixes their heights and alternating ladder
 * sides, and floors far below the camera are replaced by new ones on top. Any lethal contact calls
 * gameOver, which freezes the world and starts a transition whose listener calls reset to rebuild
 * the level. Assets load asynchronously after load, and reset runs only once they are available.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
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
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.moy7.Pet;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.FlyingObjectManager;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class BarrelJump extends AppHandler {

	static final String folder = "barrelJump";

	static final int WIDTH = 800, HEIGHT = 480;

	public static final int B_LEFT = 0, B_RIGHT = 1, B_UP = 2, B_DOWN = 3;

	/**
	 * SPEED is in world units per second for walking and climbing; GRAVITY is scaled by 60 per
	 * second in moveVertically, so a falling hero loses 1500 units of vertical speed per second.
	 */
	static final float SPEED = 260f, GRAVITY = 25f;

	/**
	 * Current and target opacity for the four move buttons, indexed by B_LEFT..B_DOWN;
	 * updateButtonAlpha eases the first toward the second each frame.
	 */
	public float[] buttonAlpha = new float[4];
	public float[] buttonTarAlpha = new float[4];

	/**
	 * Pointer id holding each on-screen button, or -1 when none; inputAdapter sets and clears them
	 * and handleInput reads them, so separate fingers can drive horizontal and vertical input at
	 * once.
	 */
	int leftPointer = -1, rightPointer = -1, upPointer = -1, downPointer = -1;

	OrthographicCamera cam;
	AssetManager manager;

	CamHandler camHandler;
	ObjectShaker shaker = new ObjectShaker();

	CoinManager coinManager;

	TextureRegion chestOpenR, backgroundR, instructionsR, barrelR, coconutR,
			chestClosedR, ladderBottomR, ladderTopR, ropeR;
	TextureRegion[] barrelSideR = new TextureRegion[3], bridgeR = new TextureRegion[4], debrisR = new TextureRegion[4], groundR = new TextureRegion[3], ladderR = new TextureRegion[3],
			poofR = new TextureRegion[6], fireR = new TextureRegion[3], hammerR = new TextureRegion[2];
	SkeletonData parrotD;

	Sound bounceS, explosionS, hitS;

	Vector2 heroPos = new Vector2();
	/**
	 * Hero and hammer circles share a center placed 30 above the hero's feet each update; the
	 * hammer's radius of 60 against the hero's 25 lets a powered-up hero smash things before they
	 * touch it. playCirc and closeCirc are the instruction panel's buttons and exitCirc the
	 * top-right exit, all in 800x480 screen space.
	 */
	Circle heroBounds = new Circle(0, 0, 25), hammerBounds = new Circle(0, 0,
			60), playCirc = new Circle(400 + 78, HEIGHT - 415, 60),
			closeCirc = new Circle(400 - 68, HEIGHT - 415, 60), exitCirc = new Circle(WIDTH-30, HEIGHT-30, 35);

	private float prevX, prevY, deltaX, deltaY;

	/**
	 * Touch areas of the move buttons in screen space: left and right at the bottom-left, 150
	 * apart, up and down at the bottom-right.
	 */
	public Circle leftCirc = new Circle(55, 50, 70), rightCirc = new Circle(
			leftCirc.x + 150, 50, 70), upCirc = new Circle(740, 50, 70),
			downCirc = new Circle(upCirc.x - 150, 50, 70);

	float instrAlpha,  delta, x, y,  camTargetY;

	boolean setInitialValues, instructions, onLadder, justTouched, onGround, nextSideRight, jumping, isTouched, gameOver;

	int currentFloorIndex, floorIndex;

	Floor currentFloor;

	Array<Floor> floors = new Array<Floor>();

	Transition transition;

	float hammerDeg, hammerPowerT, velocityY, nextHeight;

	/**
	 * When the game-over transition signals completion the level is rebuilt, so a loss restarts
	 * play instead of leaving the game.
	 */
	TransitionListener listener = new TransitionListener() {

		@Override
		public void transitionDone(int id) {
			reset();
		}

	};

	public BarrelJump(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;

		camHandler = new CamHandler(cam, true);
		camHandler.setHorizontalLimit(0, WIDTH);
		camHandler.setLerpSpeed(2.3999999f);
		landscape = true;
		coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	@Override
	public void update(float delta) {

		// Touch state and pointer position are copied once per frame so every later step in this
		// frame sees the same values.
		this.delta = delta;

		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;

		// Until the manager finishes loading nothing else runs, since Floor construction and
		// drawing need the loaded regions and skeleton data.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		coinManager.update(delta);

		// Targets drop back to the idle 0.40 every frame; movement methods called later in
		// handleInput raise the pressed button's target to 0.80, so a released button fades back
		// by itself.
		setButtonAlpha(0.40f);
		shaker.update(delta);

		transition.update(delta);
		
		// After a loss only the transition keeps advancing; hero, floors and hammer stay frozen
		// until the listener calls reset.
		if(gameOver)return;

		// While the instruction panel is up, movement input is ignored, but gravity and the ground
		// clamp in moveVertically still apply, and Floor.update returns early.
		if (!instructions)
			handleInput();

		moveVertically();

		// Bounds are placed after vertical movement so the hammer and floor collision tests below
		// use this frame's position.
		heroBounds.setPosition(heroPos.x, heroPos.y + 30);
		hammerBounds.setPosition(heroPos.x, heroPos.y + 30);

		updateHammer();

		updateButtonAlpha();

		// Passing 38 above the floor's end advances to the next floor; e.g. a floor at posY 100
		// with 3 segments ends at 391, so the switch happens once the hero's feet pass 429.
		if (heroPos.y > currentFloor.floorEnd + 38) {
			setNextFloor();
		}

		// Iterating backward lets removeIndex drop a floor without skipping the next one; a
		// replacement appended at the end is not updated until the next frame.
		for (int i = floors.size - 1; i >= 0; i--) {
			Floor floor = floors.get(i);
			floor.update();

			// A floor whose top lies more than 1140 units below the camera's y is replaced by a
			// new floor stacked above the highest one, keeping the count at the ten built by
			// reset.
			if (floor.floorEnd < camHandler.getY() - 240 - 900) {
				floors.removeIndex(i);
				floors.add(new Floor(floorIndex));
			}
		}

		// The exit button answers only after the instruction panel has been dismissed.
		if (justTouched && exitCirc.contains(x, y))
			if (!instructions)
				leave();
		updateInstructions();
	}

	/**
	 * While hammer time remains, spins the hammer at 600 degrees per second and explodes every
	 * barrel on the current floor touching the hammer circle; rolling barrels are tested by circle
	 * and dropping ones by rectangle.
	 */
	private void updateHammer() {
		if (hammerPowerT > 0) {
			hammerDeg += 600 * delta;
			hammerPowerT -= delta;
			for (Barrel barrel : currentFloor.barrels) {
				if (!barrel.dropDown && barrel.bounds.overlaps(hammerBounds) || barrel.dropDown && Intersector.overlaps(hammerBounds, barrel.rectBounds))
					barrel.explode();
			}
		}
	}

	@Override
	public void draw() {

		// The camera aims 100 above the hero and leads by 40 times the last frame's vertical
		// movement, except during a jump, where that lead is dropped.
		float targetY = (heroPos.y + 100) + (jumping ? 0 : deltaY * 40);
		
		// When moving downward outside a jump, the target moves to 80 below the hero, still led by
		// the downward movement.
		if(deltaY < 0 && !jumping) {
			targetY = heroPos.y - 80 + deltaY * 40;
			Main.out("hi");
		}

		// The follow factor grows with vertical speed and is clamped to 1; e.g. at delta 1/60 and
		// deltaY 0 it is 0.15, and at deltaY 51 it reaches 1 and the target is taken outright.
		camTargetY = MathUtils.lerp(camTargetY, targetY,
				MathUtils.clamp(delta * (9 + Math.abs(deltaY)), 0, 1));

		// The shaker offset is scaled by 10 and added on both axes for screen shake.
		camHandler.setTarget(240 + 10 * shaker.x, camTargetY + 10 * shaker.y);
		camHandler.update();

		// The background is drawn opaque with the matrix left on b by the previous frame's UI
		// pass, which the end of draw resets to 800x480 screen space.
		b.begin();
		b.disableBlending();
		m.drawTexture(backgroundR, 400 + shaker.x, 240 + shaker.y, 1.1f);
		b.enableBlending();
		b.end();

		b.setProjectionMatrix(camHandler.getCam().combined);

		// All grounds are drawn before any ladder, so each ladder and its hazards render over the
		// next floor's ground.
		b.begin();
		for (Floor floor : floors)
			floor.draw();
		for (Floor floor : floors)
			floor.drawLadder();
		
		coinManager.draw();

		g.pet.setSize(0.30f);
		g.pet.draw(heroPos.x, heroPos.y, gameOver ? 0 : delta);
		moveEyes();

		if (hammerPowerT > 0) {
			// The cosine of the spinning angle times 90 swings the hammer between -90 and 90
			// degrees about its bottom-center origin.
			float deg = MathUtils.cosDeg(hammerDeg) * 90;
			b.draw(hammerR[1], heroPos.x - 28, heroPos.y + 24, a.w(hammerR[1]) / 2, 0, a.w(hammerR[1]),
					a.h(hammerR[1]), 1, 1, deg);
		}

		b.end();

		// Switches b back to fixed 800x480 screen space for the UI and buttons.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		drawDefaultUI();
		b.setColor(1, 1, 1, buttonAlpha[0]);
		m.drawTexture(a.moveLeftR, leftCirc.x, leftCirc.y);
		b.setColor(1, 1, 1, buttonAlpha[1]);
		m.drawTexture(a.moveRightR, rightCirc.x, rightCirc.y);
		b.setColor(1, 1, 1, buttonAlpha[2]);
		m.drawTexture(a.moveUpR, upCirc.x, upCirc.y);
		b.setColor(1, 1, 1, buttonAlpha[3]);
		m.drawTexture(a.moveDownR, downCirc.x, downCirc.y);
		b.setColor(Color.WHITE);
		drawInstructions();
		b.end();

		drawGameOver();

	}

	/**
	 * Derives the pet's movement since the last call from its skeleton position and turns its eyes
	 * along that direction, with strength proportional to the distance moved; 57.295776 converts
	 * the atan2 radians to degrees. The first call only records the position, because the prev
	 * values are not yet meaningful.
	 */
	private void moveEyes() {
		float angle = MathUtils.atan2(g.pet.spine.getY() - prevY, g.pet.spine.getX() - prevX) * 57.295776f;

		if (setInitialValues) {
			deltaX = Math.abs(g.pet.spine.getX() - prevX);
			// signed vertical movement, also used by the camera
			deltaY = g.pet.spine.getY() - prevY;

			g.pet.lookTowardAngle(angle, 3.2f * (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY));
		}
		prevX = g.pet.spine.getX();
		prevY = g.pet.spine.getY();
		setInitialValues = true;
	}

		
	/**
	 * Eases each button alpha toward its target at 1.5 per second, twice that for up and down;
	 * e.g. up goes from 0.40 to 0.80 in 0.4 / 3 ≈ 0.13 s.
	 */
	public void updateButtonAlpha() {
		// After a jump the up button stays highlighted until jumpAlphaResetT, set to 0.15 s by
		// jump, runs out; only then is its target returned to 0.4.
		if (jumpAlphaResetT <= 0)
			buttonTarAlpha[B_UP] = 0.4f;
		else
			jumpAlphaResetT -= delta;

		for (int i = 0; i < 4; i++) {
			if (buttonAlpha[i] < buttonTarAlpha[i]) {

				buttonAlpha[i] += i != B_UP && i != B_DOWN ? delta * 1.5f
						: delta * 1.5f  * 2;
				if (buttonAlpha[i] > buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];

			} else if (buttonAlpha[i] > buttonTarAlpha[i]) {

				buttonAlpha[i] -= i != B_UP && i != B_DOWN ? delta * 1.5f
						: delta * 1.5f * 2;
				if (buttonAlpha[i] < buttonTarAlpha[i])
					buttonAlpha[i] = buttonTarAlpha[i];

			}
		}
	}

	/**
	 * The up target is left alone so the jump highlight timer controls it; down is hidden at 0
	 * whenever the hero was not on a ladder in the previous movement step, since this runs before
	 * moveVertically.
	 */
	void setButtonAlpha(float tarAlpha) {
		for (int i = 0; i < 4; i++) {
			if (!onLadder && i == B_DOWN)
				buttonTarAlpha[i] = 0;
			else if (i != B_UP)
				buttonTarAlpha[i] = tarAlpha;
		}
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		m.shapeRenderer.setProjectionMatrix(camHandler.getCam().combined);
		m.shapeRenderer.updateMatrices();
		m.shapeRenderer.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		m.shapeRenderer.circle(hammerBounds.x, hammerBounds.y, hammerBounds.radius);
		for (Floor floor : floors) {
			if (floor.parrot != null)
				m.shapeRenderer.circle(floor.parrotBounds.x, floor.parrotBounds.y, floor.parrotBounds.radius);
		}
		m.shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Fades the instruction panel in or out at 2 per second, then accepts its buttons only once it
	 * is at least 95 percent opaque, so taps during the fade are ignored.
	 */
	void updateInstructions() {
		if (instructions)
			if (instrAlpha < 1) {
				instrAlpha += delta * 2;
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2;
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
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * Rebuilds the level from scratch. The shared generation state (nextHeight 100, ladder on the
	 * right, floorIndex 0) must be set before the ten floors are built, because each Floor
	 * constructor reads and advances it.
	 */
	void reset() {
		Main.out("reset");
		gameOver = false;

		coinManager.clear();
		nextHeight = 100;

		floors.clear();

		hammerPowerT = hammerDeg = 0;

		nextSideRight = true;
		floorIndex = 0;
		for (int i = 0; i < 10; i++) {
			floors.add(new Floor(floorIndex));
		}

		// The hero starts at x 50, 5 below the first floor's walking line of 143; the first
		// moveVertically lifts it onto that line.
		heroPos.set(50, 138);
		prevY = heroPos.y;

		currentFloorIndex = 0;
		currentFloor = floors.get(0);

		// camTargetY is copied from the camera so the first lerp in draw starts from where the
		// camera already is.
		camHandler.setValues(400, currentFloor.posY + 160, 1);
		camTargetY = camHandler.getY();
	}

	/**
	 * Searches by index, because a floor's array position shifts as lower floors are removed and
	 * new ones appended; if no match exists currentFloor stays unchanged.
	 */
	void setNextFloor() {

		currentFloorIndex++;

		for (Floor floor : floors) {
			if (floor.index == currentFloorIndex) {
				currentFloor = floor;
				break;
			}
		}

	}

	/**
	 * Entry point when the minigame opens: shows the instruction panel fully opaque, queues assets
	 * and routes touches to inputAdapter; reset runs later from onAssetsLoaded.
	 */
	@Override
	public void load() {
		g.app = this;

		g.m.setOrientation(false);

		instrAlpha = 1;
		instructions = true;

		loadAssets();

		Gdx.input.setInputProcessor(inputAdapter);

	}

	/**
	 * Queues the atlases and sounds on the shared asset manager; updateAssets polls it each frame.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/parrot/skeleton.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/bounce.mp3", Sound.class);
		manager.load("games/" + folder + "/hit.mp3", Sound.class);
		manager.load("games/" + folder + "/explosion.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once everything queued is loaded; only then are regions,
		// parrot skeleton data and sounds looked up and the level built.
		if (manager.update()) {
			a.loadMusic(Songs.MODERATE);

			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			barrelR = atlas.findRegion("barrel");
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			coconutR = atlas.findRegion("coconut");
			chestClosedR = atlas.findRegion("chestClosed");
			chestOpenR = atlas.findRegion("chestOpen");
			ladderBottomR = atlas.findRegion("ladderBottom");
			ladderTopR = atlas.findRegion("ladderTop");
			ropeR = atlas.findRegion("rope");
			Tools.loadArray(atlas, barrelSideR, "barrelSide");
			Tools.loadArray(atlas, bridgeR, "bridge");
			Tools.loadArray(atlas, debrisR, "debris");
			Tools.loadArray(atlas, groundR, "ground");
			Tools.loadArray(atlas, ladderR, "ladder");
			Tools.loadArray(atlas, poofR, "poof");
			Tools.loadArray(atlas, fireR, "fire");
			Tools.loadArray(atlas, hammerR, "hammer");
			
			TextureAtlas atlas1 = manager.get("games/" + folder + "/parrot/skeleton.atlas", TextureAtlas.class);
			parrotD = a.createSkeletonData(atlas1, "games/" + folder + "/parrot");

			bounceS = manager.get("games/" + folder + "/bounce.mp3", Sound.class);
			hitS = manager.get("games/" + folder + "/hit.mp3", Sound.class);
			explosionS = manager.get("games/" + folder + "/explosion.mp3", Sound.class);

			onAssetsLoaded();
		}
	}

	void onAssetsLoaded() {
		loadingAssets = false;
		reset();
	}
	
	/**
	 * Starts transition 0; the listener's transitionDone then calls reset.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}

	/**
	 * The transition is drawn every frame; the text appears only while gameOver holds.
	 */
	private void drawGameOver() {
		transition.draw();
		
		if(gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 320, WIDTH, Align.center, true);
			b.end(); 
		}
	}


	void drawDefaultUI() {
		// The exit button fades in as the instruction panel fades out.
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);

		b.setColor(1, 1, 1, 1);

		g.drawCoins(0, -47);
	}

	/**
	 * Dims the screen to 70 percent black at full fade and scales the panel by the same alpha, so
	 * it shrinks as it fades.
	 */
	void drawInstructions() {
		if (instrAlpha == 0)
			return;
		m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2f, 25, a.w(instructionsR) / 2f, a.h(instructionsR) / 2f, a.w(instructionsR),
				a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);

	}

	float jumpAlphaResetT;

	/**
	 * Starts a jump only from the ground; onGround is false on ladders and in the air.
	 */
	void jump() {
		if (!onGround)
			return;
		
		// A 35 percent chance picks the open-mouth jump animation with an extra sound.
		if(MathUtils.randomBoolean(0.35f)) {
			g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)], 0.50f);
			g.pet.setAnimation("jump_mouth", 4, false);
		}else
			g.pet.setAnimation("jump", 4, false);
		
		buttonTarAlpha[B_UP] = 0.80f;
		jumpAlphaResetT = 0.15f;

		jumping = true;
		// Clearing upPointer stops a held finger from climbing or jumping again until it touches
		// the button anew.
		upPointer = -1;
		onGround = false;
		g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)], 0.50f);
		// With 1500 units/s² of gravity, 550 upward gives a peak about 550² / 3000 ≈ 101 above
		// takeoff, reached after about 0.37 s.
		velocityY = 550;
	}

	/**
	 * Decides whether the hero is on a ladder, then either freezes vertical speed or applies
	 * bridge landing, gravity and the current floor's ground clamp. Climbing itself happens in
	 * moveUp and moveDown.
	 */
	void moveVertically(){
		onLadder = false;
		// The main ladder counts at any height on this floor, judged by x alone within the
		// ladder's width.
		if (heroPos.x > currentFloor.ladderX && heroPos.x < currentFloor.ladderX + a.w(ladderR[0]))
			onLadder = true;
		// The bridge ladder counts only above the bridge's bottom edge.
		if (currentFloor.bridge && heroPos.x > currentFloor.ladderBridgeX && heroPos.x < currentFloor.ladderBridgeX + a.w(ladderBottomR)
				&& heroPos.y > currentFloor.bridgeBounds.y)
			onLadder = true;

		if (onLadder) {
			velocityY = 0;
			onGround = false;
			jumping = false;
		} else {
			

			// Landing on the bridge happens only while falling and airborne; the hero is snapped
			// to 5 below the bridge's top, and the pet and prevY move with it so the eye and
			// camera deltas see no jump.
			if (currentFloor.bridge && Intersector.overlaps(heroBounds, currentFloor.bridgeBounds)) {
				if (velocityY < 0 && !onGround) {
					onGround = true;
					jumping = false;
					heroPos.y = currentFloor.bridgeBounds.y + currentFloor.bridgeBounds.height - 5;
					g.pet.spine.setPosition(heroPos.x, heroPos.y);
					prevY = g.pet.spine.getY();
				}
			}
			
			if (!onGround) {
				// Speed stops growing below -700; the check comes before the subtraction, so it
				// can dip one step past that.
				if (velocityY > -700)
					velocityY -= delta * 60 * GRAVITY;
				heroPos.y += delta * velocityY;
			}

			// The current floor's walking line is 43 above posY; e.g. posY 100 gives 143.
			if (heroPos.y < currentFloor.posY + 43) {
				heroPos.y = currentFloor.posY + 43;
				onGround = true;
				jumping = false;
				velocityY = 0;
			}
		}
	}
	
	/**
	 * Right wins over left when both are held; up on a ladder climbs while a fresh up tap
	 * elsewhere jumps, and down works only on a ladder above its foot.
	 */
	private void handleInput(){
		boolean moving = false;
		
		// Touch movement is read only when the application type is not Desktop.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop) {

			if (rightPointer > -1) {
				moveRight();
				moving = true;
			} else if (leftPointer > -1) {
				moveLeft();
				moving = true;
			}


			if (upPointer > -1) {
				if (onLadder) {
					velocityY = 0;
					// A tiny highlight timer lets the up target fall back to 0.4 right after
					// climbing stops, since moveUp raises it again every frame while held.
					jumpAlphaResetT = 0.01f;
					moveUp();
					moving = true;
				} else if(justTouched)
					jump();
			} else if (downPointer > -1) {
				if (onLadder && heroPos.y > currentFloor.posY + 38) {
					moveDown();
					moving = true;
				}
			}

		}
		
		// With no movement and no jump animation playing, falls back to the looping idle0
		// animation, set only when not already active.
		if(!moving &&  !g.pet.isAnimationTypeActive(Pet.jumpingAnimations) && !g.pet.isAnimationActive("idle0")) {
			g.pet.setAnimation("idle0", true);
		}
	}
	
	void moveDown() {
		buttonTarAlpha[B_DOWN] = 0.80f;
		g.pet.setAnimation("walk", 0, true);
		heroPos.y -= delta * SPEED;

		// The ladder foot is 38 above posY, 5 below the walking line used by moveVertically.
		if (heroPos.y < currentFloor.posY + 38) {
			onGround = true;
			jumping = false;
			heroPos.y = currentFloor.posY + 38;
		}
	}

	void moveUp() {
		buttonTarAlpha[B_UP] = 0.80f;
		g.pet.setAnimation("walk", 0, true);
		heroPos.y += delta * SPEED;

	}

	void moveRight() {
		if (onGround || onLadder)
			g.pet.setAnimation("walk", 0, true);
		buttonTarAlpha[B_RIGHT] = 0.80f;
		heroPos.x += delta * SPEED;
		// Keeps the hero's circle inside the 800-wide world, so x stays within 25..775; moveLeft
		// applies the lower bound.
		heroPos.x = Math.min(heroPos.x, 800 - heroBounds.radius);

	}

	void moveLeft() {
		if (onGround || onLadder)
			g.pet.setAnimation("walk", 0, true);

		heroPos.x -= delta * SPEED;
		buttonTarAlpha[B_LEFT] = 0.80f;
		heroPos.x = Math.max(heroPos.x, heroBounds.radius);

	}

	/**
	 * One generated level band: ground at posY, a ladder up to floorEnd, optional fire, bridge
	 * with its own ladder, parrot or coconuts, plus its own coins and barrels. Each Floor updates
	 * and draws its contents; hammer strikes and bridge landing look only at the current floor.
	 */
	class Floor {

		static final int MAX_LADDER_SEGMENTS = 9;

		Array<Barrel> barrels = new Array<Barrel>();
		Array<BarrelCoin> coins = new Array<BarrelCoin>();
		Array<Coconut> coconuts = new Array<Coconut>();

		/**
		 * Texture choice per ladder piece, indexed from the bottom; its 7 entries cover the most
		 * middle pieces drawn, MAX_LADDER_SEGMENTS - 2.
		 */
		int ladderStyle[] = new int[7];

		int index;
		boolean  ladderRightSide;
		float  ladderX;

		float posY;

		float spawnBarrelCD;
		int groundStyle;

		boolean fireFloor;
		float fireStartX, fireEndX;
		Circle fireBounds = new Circle();
		float fireT;
		int fireF;
		boolean fireMoveRight;

		boolean bridge, shouldDropSecondBarrel, sideBarrelMainLadder;
		boolean sideBarrelDropped, secondSideBarrelDropped;
		Rectangle bridgeBounds = new Rectangle();

		int bridgeLadderSegments;
		float ladderBridgeX;

		SpineObject parrot;
		Circle parrotBounds = new Circle();

		float floorEnd, parrotStartX, parrotEndX;

		boolean parrotDestroyed, parrotMoveRight;

		int ladderSegments;

		Floor(int index) {
			this.index = index;
			
			

			int minX,maxX;
			
			// Reads and then flips the shared side flag, so ladders alternate right, left, right
			// from the first floor built after reset.
			ladderRightSide = nextSideRight;
			if (ladderRightSide) {
				minX = 590;
				maxX = 640;
			} else {
				minX = 50;
				maxX = 120;
			}

			// Right-side ladders land at x 590..640, left-side ones at 50..120.
			ladderX = MathUtils.random(minX, maxX);
			posY = nextHeight;
			spawnBarrelCD = MathUtils.random(2, 4);

			groundStyle = MathUtils.random(2);

			// With 10 percent chance one of the six coins becomes special: a hammer (1) or a chest
			// (2).
			int specialIndex = MathUtils.randomBoolean(0.10f) ? MathUtils.random(5) : -1;
			
			// initialize coins
			for (int i = 0; i < 6; i++) {
				// Six coins are spread at 800 / 7 ≈ 114.3 spacing, from about x 114 to 686, 71
				// above posY.
				float separationX = 800 / 7f;
				coins.add(new BarrelCoin(separationX + i * separationX, posY + 71 , specialIndex == i ? MathUtils.random(1,2) : 0));
			}

			// initialize ladder
			for (int i = 0; i < ladderStyle.length; i++)
				ladderStyle[i] = MathUtils.random(2);

			// 3 to 9 ladder segments set how tall the floor is.
			ladderSegments =   MathUtils.random(3, MAX_LADDER_SEGMENTS);

			// A fire floor (13 percent) gets a flame patrolling the side away from the ladder, 50
			// in from each end, and spawns no rolling barrels.
			if (MathUtils.randomBoolean(0.13f)) {

				fireFloor = true;
				if (ladderRightSide) {
					fireStartX = 50;
					fireEndX = ladderX - 50;
				} else {
					fireStartX = ladderX + a.w(ladderR[0]) + 50;
					fireEndX = 800 - 50;
				}
				fireBounds.set(ladderRightSide ? fireEndX : fireStartX, posY + 63, 17);
				fireMoveRight = !ladderRightSide;
			}

			// bridge
			if (ladderSegments >= 7)
				if (MathUtils.randomBoolean(0.28f)) {
					// Bridges need a ladder of 7 or more segments and appear 28 percent of the
					// time, beside the main ladder on its open side.
					bridge = true;
					shouldDropSecondBarrel = MathUtils.randomBoolean(0.40f);
					sideBarrelMainLadder = MathUtils.randomBoolean();
					float bridgeW = a.w(bridgeR[1]) - 16 * 2;

					float bridgeX = ladderRightSide ? ladderX - bridgeW : ladderX + a.w(ladderBottomR);

					// This evaluates to 5 bridge ladder segments for any segment count.
					bridgeLadderSegments = ladderSegments - (ladderSegments - 5);

					// The bridge sits at the height of main ladder piece ladderSegments - 5 above
					// its 96-high foot; e.g. with 7 segments and posY 100 it lies at 100 + 46 +
					// 180 + 96 = 422.
					float bridgeY = (posY + 46) + (ladderSegments - 5) * 90 + 96;

					bridgeBounds.set(bridgeX - 16, bridgeY, bridgeW, 20);

					// The bridge ladder stands just beyond the bridge's far end, offset by 16.
					ladderBridgeX = (ladderRightSide ? bridgeBounds.x - a.w(ladderR[0])
							: bridgeBounds.x + bridgeBounds.width) + 16;
				}

			nextSideRight = !nextSideRight;

			// The next floor sits (segments - 2) * 90 + 201 above this one; e.g. 3 segments add
			// 291 and 9 add 831. That height becomes floorEnd.
			nextHeight += (ladderSegments - 2) * 90 + 60  * 3.35f;

			floorEnd = nextHeight;

			floorIndex++;

			// Parrots appear only on floors of 7 or more segments without a bridge, 20 percent of
			// the time, halfway between posY and floorEnd.
			if (!bridge && ladderSegments >= 7) {
				if (MathUtils.randomBoolean(0.20f)) {
					parrot = new SpineObject(g, parrotD);
					parrot.setAnimation("animation", true);
					
					if(ladderRightSide) {
						// The patrol span is 400 wide around the ladder's center, reaching 250
						// toward the open side and 150 toward the wall.
						parrotStartX = ladderX + a.w(ladderR[0]) / 2f - 250;
						parrotEndX = ladderX + a.w(ladderR[0]) / 2f + 150;	
					}else {
						parrotStartX = ladderX + a.w(ladderR[0]) / 2f - 150;
						parrotEndX = ladderX + a.w(ladderR[0]) / 2f + 250;	
					}

					
					parrotBounds.set(parrotStartX, posY + (nextHeight - posY) / 2f, 17);
					parrot.setPosition(parrotBounds.x, parrotBounds.y - 10);

					parrotMoveRight = !ladderRightSide;
				}
			}

			// Three swinging coconuts hang 15 above the floor's top on a third of floors without a
			// bridge and with more than 3 segments, 170 apart from the side opposite the ladder.
			if (!bridge && MathUtils.randomBoolean(0.33f) && ladderSegments > 3)
				for (int i = 0; i < 3; i++) {
					float coconutX = ladderRightSide ? 100 + i * 170 : 700 - i * 170;

					coconuts.add(new Coconut(coconutX, nextHeight + 15));
				}

		}

		/**
		 * Per-frame floor logic, paused while instructions show: spawns rolling barrels on a 3 to
		 * 4 second timer, runs fire and parrot, drops bridge barrels as the hero climbs, then
		 * updates and prunes barrels and coins.
		 */
		void update() {
			if (instructions)
				return;

			spawnBarrelCD -= delta;
			// Barrels roll in from the ladder's side of the screen.
			if (!fireFloor)
				if (spawnBarrelCD < 0) {
					spawnBarrelCD =  MathUtils.random(3f, 4f);
					barrels.add(new Barrel(ladderRightSide, posY));
				}

			updateFire();
			if (parrot != null)
				updateParrot();

			// The first side barrel drops once the hero is above the bridge, from 450 above it (5
			// segments times 90), down either the main or the bridge ladder.
			if (bridge) {
				if (!sideBarrelDropped) {
					if (heroPos.y > bridgeBounds.y) {
						sideBarrelDropped = true;
						float barrelX = sideBarrelMainLadder ? ladderX + 5 : ladderBridgeX + 5;

						float barrelY = bridgeBounds.y + bridgeLadderSegments * 90;
						barrels.add(new Barrel(barrelX, barrelY));
					}
				}
				
				// If the first fell down the main ladder, a 40 percent chance adds a second down
				// the bridge ladder once the hero stands on the bridge.
				if(sideBarrelDropped && sideBarrelMainLadder && shouldDropSecondBarrel && !secondSideBarrelDropped) {
					if(Intersector.overlaps(heroBounds, currentFloor.bridgeBounds) && onGround) {
					
						secondSideBarrelDropped = true;
	
						float barrelX =  ladderBridgeX + 5;
	
						float barrelY = bridgeBounds.y + bridgeLadderSegments * 90;
						barrels.add(new Barrel(barrelX, barrelY));
					}
				}
			}

			for (int i = barrels.size - 1; i >= 0; i--) {
				Barrel barrel = barrels.get(i);
				barrel.update(index);
				if (barrel.inactive)
					barrels.removeIndex(i);
			}

			for (Coconut coconut : coconuts)
				coconut.update();
			
			for (int i = coins.size-1; i >= 0; i--) {
				BarrelCoin coin = coins.get(i);
				coin.update();
				if(coin.inactive)
					coins.removeIndex(i);
			}
		}

		/**
		 * Bounces the flame at 80 per second between its ends, cycles three frames every 0.17 s,
		 * and ends the game on contact even while hammer time remains.
		 */
		private void updateFire() {
			if (!fireFloor)
				return;

			if (fireMoveRight) {
				fireBounds.x += delta * 80;

				if (fireBounds.x > fireEndX) {
					fireBounds.x = fireEndX;
					fireMoveRight = false;
				}
			} else {
				fireBounds.x -= delta * 80;

				if (fireBounds.x < fireStartX) {
					fireBounds.x = fireStartX;
					fireMoveRight = true;
				}
			}

			fireT -= delta;
			if (fireT < 0) {
				fireT = 0.17f;
				fireF++;
				if (fireF > 2)
					fireF = 0;
			}
			if (heroBounds.overlaps(fireBounds) && !gameOver) {
				gameOver();
				g.playSound(a.ouchS, 1f);
			}

		}

		/**
		 * A live parrot patrols at 80 per second and flips its sprite at each end; touching it
		 * without the hammer ends the game, while the hammer circle knocks it away. A knocked
		 * parrot flies off at 800 per second sideways and 200 upward.
		 */
		private void updateParrot() {

			if (parrotDestroyed) {
				parrotBounds.x += delta * 80 * (parrotMoveRight ? 10 : -10);
				parrotBounds.y += delta * 80 * 2.5f;
			} else {
				if (parrotMoveRight) {
					parrotBounds.x += delta * 80;

					if (parrotBounds.x > parrotEndX) {
						parrotBounds.x = parrotEndX;
						parrotMoveRight = false;
						parrot.setFlipX(true);
					}
				} else {
					parrotBounds.x -= delta * 80;

					if (parrotBounds.x < parrotStartX) {
						parrotBounds.x = parrotStartX;
						parrotMoveRight = true;
						parrot.setFlipX(false);
					}
				}
			}

			parrot.update(delta);
			parrot.setPosition(parrotBounds.x, parrotBounds.y - 5);

			if (!parrotDestroyed && !gameOver) {
				if (heroBounds.overlaps(parrotBounds) && hammerPowerT <= 0) {
					gameOver();
					g.playSound(a.ouchS, 1f);
				} else if (hammerBounds.overlaps(parrotBounds) && hammerPowerT > 0) {
					parrotDestroyed = true;
					// The knocked parrot flies away from the hero's x.
					parrotMoveRight = parrotBounds.x > heroBounds.x ? true : false;
				}
			}
		}

		void draw() {
			b.draw(groundR[groundStyle], -2, posY);
		}

		/**
		 * Draws coconuts, the bridge and its ladder, the main ladder, coins, fire, parrot and
		 * barrels in that order, later ones on top.
		 */
		void drawLadder() {
			
			for(Coconut c : coconuts)
				c.draw();
			
			if (bridge) {
				b.draw(bridgeR[1], bridgeBounds.x, bridgeBounds.y + bridgeBounds.height - a.h(bridgeR[1]));

				// The bridge ladder's foot starts 6 below the bridge; with 5 segments the loop
				// draws two middle pieces and the top, 90 apart, above the 96-high foot.
				float bridgeLadderY = bridgeBounds.y - 6;
				b.draw(ladderBottomR, ladderBridgeX, bridgeLadderY);

				float nextY = bridgeLadderY + 96;

				for (int i = 0; i < bridgeLadderSegments - 2; i++) {
					if (i == bridgeLadderSegments - 2 - 1) {
						b.draw(ladderTopR, ladderBridgeX, nextY);
					} else
						b.draw(ladderR[ladderStyle[i]], ladderBridgeX, nextY);
					nextY += 90;
				}
			}

			// Main ladder: a 96-high foot at posY + 46, ladderSegments - 2 middle pieces of 90,
			// then the top piece.
			float nextY = posY + 46;

			b.draw(ladderBottomR, ladderX, nextY);

			nextY += 96;

			for (int i = 0; i < ladderSegments - 2; i++) {
				b.draw(ladderR[ladderStyle[i]], ladderX, nextY);
				nextY += 90;
			}

			b.draw(ladderTopR, ladderX, nextY);

			for(BarrelCoin coin: coins)
				coin.draw();
			
			// The flame is mirrored by direction of travel and drawn so its bottom sits on the
			// circle's lowest point.
			if (fireFloor)
				m.drawTexture(fireR[fireF], fireBounds.x, fireBounds.y - fireBounds.radius + a.h(fireR[fireF]) / 2f, fireMoveRight ? 1 : -1, 1, 0);

			if (parrot != null)
				parrot.draw();
			
			for (Barrel barrel : barrels)
				barrel.draw();
		}

	}
	
	/**
	 * A pickup on a floor: a plain coin, a hammer power-up or a chest, chosen by the constructor's
	 * special value 0, 1 or 2.
	 */
	class BarrelCoin{
		
		boolean collected, hammer, chest, inactive; 
		Circle bounds = new Circle(0, 0, 20);
		Coin coinSprite;
		
		BarrelCoin(float x, float y, int special){
			coinSprite = new Coin(g,x,y);
			bounds.setPosition(x, y);
			if(special == 1)
				hammer = true;
			else if(special == 2)
				chest = true;
		}
		
		/**
		 * Collects once on contact. A hammer grants 10 s of hammer time; a chest gives 10 coins
		 * and is then drawn open; a plain coin gives 2 and keeps updating its sprite after pickup.
		 */
		void update() {
			if(!collected) {
				if(Intersector.overlaps(bounds, heroBounds)) {
					collected = true;
					if(hammer) {
						inactive = true;
						hammerPowerT = 10;
					}else if(chest) {
						g.addCoins(10);
						g.playSound(a.openGiftS);
						coinManager.addCoins(10, bounds.x, bounds.y);
					}else {
						g.playSound(a.coinS);
						g.addCoins(2);
					}
						
				}
			}
			
			if(collected)
				coinSprite.update(delta);
			
			// Hammers go inactive at pickup and chests not at all, so only plain coins are pruned,
			// once their sprite alpha reaches 0.
			if(!hammer && !chest)inactive = coinSprite.alpha <= 0;
		}
		
		void draw() {
			if(hammer) {
				b.setColor(1,1,1, coinSprite.alpha);
				m.drawTexture(hammerR[0], bounds.x, bounds.y + 6, 0.9f);
				b.setColor(Color.WHITE);	
			}else if(chest){
				TextureRegion chestRegion = collected ?  chestOpenR : chestClosedR;
				b.draw(chestRegion, bounds.x - a.w(chestRegion) / 2f + (collected ? -0.5f : 0) , bounds.y - a.h(chestOpenR) / 2f + 7);
			}
			else {
				if(!collected)
					coinSprite.render(0, gameOver ? 0 : delta);
				else
					coinSprite.draw();
			}
		}
		
	}

	/**
	 * A decorative coconut swinging on a rope hung from (posX, posY).
	 */
	class Coconut {
		float posX, posY;
		float ropeDeg, ropeAngle;

		Coconut(float x, float y) {
			posX = x;
			posY = y;

			ropeDeg = MathUtils.random(360);
		}

		void update() {
			ropeDeg += delta * 110;
			// ropeDeg advances 110 degrees per second; its cosine swings the rope between -25 and
			// 25 degrees.
			ropeAngle = MathUtils.cosDeg(ropeDeg) * 25;
		}

		void draw() {
			b.draw(ropeR, posX - a.w(ropeR) / 2f, posY - a.h(ropeR), a.w(ropeR) / 2f,
					a.h(ropeR), a.w(ropeR), a.h(ropeR), 1, 1, ropeAngle);
			// The coconut sits at the rope's free end, one rope length from the pivot at the
			// rope's angle minus 90, so straight below at angle 0.
			m.drawTexture(coconutR, posX + MathUtils.cosDeg(ropeAngle - 90) * a.h(ropeR),
					posY + MathUtils.sinDeg(ropeAngle - 90) * a.h(ropeR), 1, ropeAngle);
		}

	}

	/**
	 * A hazard of two kinds: a rolling barrel crossing along a floor, placed by its circle, or a
	 * dropping barrel falling down a ladder, placed by its rectangle. Contact ends the game unless
	 * hammer time remains, and the hammer explodes it into debris and a poof animation.
	 */
	class Barrel {

		static final float BARREL_GROUND_OFFSET = 71;

		Circle bounds = new Circle(0, 0, 26f);
		Rectangle rectBounds = new Rectangle(0, 0, 57, 50);
		boolean bounce, inactive, dropDown;
		float groundY, speed, velY, rotation, rotSpd;
		FlyingObjectManager scatter;
		boolean exploded;
		float poofT;
		int poofF, sideFrame;
		float sideFrameT;

		/**
		 * Rolling barrel entering at x 860 or -60: bouncing ones move at 150 and hop, plain ones
		 * roll at 250, negated when starting right.
		 */
		Barrel(boolean startsRight, float floorPosY) {
			groundY = BARREL_GROUND_OFFSET + floorPosY;
			rotSpd = (startsRight ? 1 : -1) * 10;

			bounce = MathUtils.randomBoolean();

			speed = bounce ? 150 : 250;
			speed *= startsRight ? -1 : 1;

			bounds.x = startsRight ? 860 : -60;

			// Bouncers start 150 above posY, 79 above their ground line of 71.
			bounds.y = bounce ? 150 + floorPosY : groundY;
			scatter = new FlyingObjectManager(g);

		}
		
		/**
		 * Dropping barrel, placed by its rectangle's corner and falling at 230 per second.
		 */
		Barrel(float barrelX, float yy){
			rectBounds.setPosition(barrelX, yy);
			scatter = new FlyingObjectManager(g);
			dropDown = true;
			speed = 230;
		}
		
		/**
		 * Explodes once: plays the sound, awards 1 coin and scatters 6 debris pieces within 15 of
		 * the barrel's center.
		 */
		public void explode() {
			if(exploded)return;
			g.playSound(explosionS, 0.7f);
			exploded = true;
			g.addCoins(1);
			for (int i = 0; i < 6; i++) {
				if(dropDown)
				scatter.add(debrisR[MathUtils.random(debrisR.length - 1)], rectBounds.x + rectBounds.width/2f + MathUtils.random(-15, 15),   rectBounds.y + rectBounds.height/2f + MathUtils.random(-15, 15), 1, 2);
				else
				scatter.add(debrisR[MathUtils.random(debrisR.length - 1)], bounds.x + MathUtils.random(-15, 15),
						bounds.y + MathUtils.random(-15, 15), 1, 2);
			}

		}

		/**
		 * Debris and poof keep animating after an explosion while movement and hero collision
		 * stop. idx is the owning floor's index, used to play bounce sounds only for the current
		 * floor.
		 */
		void update(int idx) {
			scatter.update(delta);
			updateExplosion();
			if(exploded) return;
					
			if(dropDown) {
				sideFrameT -= delta;
				if(sideFrameT < 0) {
					sideFrameT = 0.10f;
					sideFrame ++;
					if(sideFrame > 2)sideFrame = 0;
				}
				
				// Dropping barrels are discarded once 300 below the camera's center.
				rectBounds.y -= speed * delta;
				if(rectBounds.y < cam.position.y - 300)inactive = true;
			}
			else {
			
			
				rotation += delta * 40 * rotSpd;
			
				bounds.x += speed * delta;

				if (bounce) {
					// Bounce gravity is 600 per second squared with a 370 rebound, so each hop
					// peaks 370² / 1200 ≈ 114 above the ground line.
					velY -= delta * 60 * 10;
					bounds.y += delta * velY;

					if (bounds.y <= groundY) {
						velY = 370;
						bounds.y = groundY;

						if (bounds.x > 0 && bounds.x < 800 && currentFloorIndex == idx)
							g.playSound(bounceS, 1f);
					}

				}

				// Rolling barrels are discarded 60 past the far edge.
				if (speed > 0 && bounds.x > 800 + 60 || speed < 0 && bounds.x < -60)
					inactive = true;

			}
			
			// Shakes the screen and ends the game; hammer time makes the hero immune to barrels.
			if ((Intersector.overlaps(bounds, heroBounds) || Intersector.overlaps(heroBounds, rectBounds)) &&  !gameOver && hammerPowerT <= 0) {
				gameOver();
				shaker.shake(1.5f, 10f);
				g.playSound(a.ouchS, 1f);
			}

		}
		
		/**
		 * Advances the poof frame every 0.06 s; draw stops showing it after the sixth frame, about
		 * 0.36 s in.
		 */
		private void updateExplosion() {
				if(exploded)
					if((poofT +=delta) > 0.06f) {
						poofT = 0;
						poofF++;
					}
		}

		void draw() {
			
			if(exploded) {
				scatter.draw();
				if (poofF < poofR.length)
					if(dropDown)
						m.drawTexture(poofR[poofF], rectBounds.x + rectBounds.width/2f, rectBounds.y + rectBounds.height/2f, 1.5f);
					else
						m.drawTexture(poofR[poofF], bounds.x, bounds.y, 1.5f);
			}else {
				if(dropDown)
					m.drawTexture(barrelSideR[sideFrame], rectBounds.x + rectBounds.width/2f, rectBounds.y + rectBounds.height/2f);
				else
					m.drawTexture(barrelR, bounds.x, bounds.y, false, false, 1, rotation);
			}
				
		}
	}

	/**
	 * Maps each touch to a button by pointer id in 800x480 space, scaling by Tools.Sx and Tools.Sy
	 * and flipping y against HEIGHT.
	 */
	InputAdapter inputAdapter = new InputAdapter() {
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {

			float x = screenX * Tools.Sx;
			float y = HEIGHT - screenY * Tools.Sy;

			if (leftCirc.contains(x, y))
				leftPointer = pointer;
			if (rightCirc.contains(x, y))
				rightPointer = pointer;
			if (upCirc.contains(x, y))
				upPointer = pointer;
			if (downCirc.contains(x, y))
				downPointer = pointer;

			return true;
		}

		// Releasing a finger frees whichever buttons it held.
		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			if (leftPointer == pointer)
				leftPointer = -1;
			if (rightPointer == pointer)
				rightPointer = -1;
			if (upPointer == pointer)
				upPointer = -1;
			if (downPointer == pointer)
				downPointer = -1;
			return true;
		}

		// Sliding a held finger swaps it between left and right, or between up and down; sliding
		// between a horizontal and a vertical button changes nothing.
		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			float x = screenX * Tools.Sx;
			float y = HEIGHT - screenY * Tools.Sy;

			if (pointer == rightPointer) {
				if (leftCirc.contains(x, y)) {
					leftPointer = pointer;
					rightPointer = -1;
				}
			} else if (pointer == leftPointer)
				if (rightCirc.contains(x, y)) {
					rightPointer = pointer;
					leftPointer = -1;
				}

			if (pointer == upPointer) {
				if (downCirc.contains(x, y)) {
					downPointer = pointer;
					upPointer = -1;
				}
			} else if (pointer == downPointer)
				if (upCirc.contains(x, y)) {
					upPointer = pointer;
					downPointer = -1;
				}

			return true;
		}

	};
}
