/*
 * Runs an outdoor play area where the pet walks, double-jumps, climbs ladders, rides a slide,
 * bounces on a trampoline and uses the teeter, skateboard, chest and chat, next to four Friend
 * objects. load must run first: it sets pet and queues assets, and update only polls the asset
 * manager until loading ends, then calls onAssetsLoaded once. After that, each update copies touch
 * state from the game, advances every child object, handles input, then applies one movement mode
 * (slide, teeter, or walking plus gravity) to bounds, the pet's world position that the camera and
 * drawing follow. draw renders the world through the follow camera, then buttons, coins, input,
 * shop and chat bar in fixed 800x480 screen space.
 */
package com.fenlavex.rooms.outdoors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Pet;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Prices;

public class Outdoor extends AppHandler {
	/**
	 * Prefix for preference keys, so the theme is stored under "outdoor_theme".
	 */
	static final String savePrep = "outdoor_";
	protected static final String folder = "rooms/outdoor";
	
	public static int CHAT_ID;
	
	//Characteristics
	public final static float GRAVITY = 25f;
	/**
	 * Horizontal walking and climbing speed in world units per second; the slide moves at twice
	 * this.
	 */
	static final float RUN_SPEED = 260f;
	/**
	 * Initial upward velocity of a jump. With the gravity in updateVerticalMovement (1500
	 * units/s²) the pet rises for about 0.37 s and about 101 units.
	 */
	static final float JUMP_FORCE = 550f;
	/**
	 * Lowest y that bounds.y may reach; falling, sliding and climbing down all clamp here and mark
	 * the pet as grounded.
	 */
	static final float GROUND = 170f;
	
	//Ladders
	static final float[] LADDERS = new float[]{1371f, 
			-1905f, 
			1700f};
	/**
	 * Ladder centre x positions. LADDERS also holds LADDER_SLIDE, so the slide's ladder is
	 * climbable through the same check.
	 */
	static final float LADDER_LEFT = -1905f;
	static final float LADDER_RIGHT = 1700f;
	/**
	 * Highest y for climbing: moveUp clamps here and checkForLadders returns false above it.
	 */
	static final float LADDER_TOP = 546f;
	static final float LADDER_SLIDE = 1371f;
	/**
	 * Height on the slide ladder where climbing switches to sliding; above it, the slide ladder's
	 * column no longer counts as a ladder.
	 */
	static final float SLIDE_TOP = 391f;
	
	//Camera
	static final int MIN_X = -2000;
	/**
	 * Horizontal world limits: moveLeft clamps bounds.x at MIN_X, moveRight keeps the right edge
	 * at or below MAX_X, and the camera is limited to the same range.
	 */
	static final int MAX_X = 1792;
	
	//States
	static final int TEETER = 0;
	/**
	 * Layer selectors for drawFriends, matching the teeter, skateboard and slide state flags.
	 */
	static final int SKATEBOARD = 1;
	static final int SLIDE = 2;
	static final int NONE = 3;
	
	static final float PVP_INACTIVITY = 2.5f;
	static final float PVP_ITEM_ALPHA = 0.5f;
	
	static final float PET_SCALE = 0.8f;
	
	//Tween
	static final float TWEEN_DST = 145f;
	/**
	 * Button tweens run between 0 and TWEEN_DST, and dividing by TWEEN_DST gives a 0..1 scale.
	 * Each half of a chat toggle takes TWEEN_DURATION seconds.
	 */
	static final float TWEEN_DURATION = 0.3f;
	
	/**
	 * Per-theme regions, indexed by theme and filled from the atlas in updateAssets.
	 */
	TextureRegion[] ballR = new TextureRegion[THEMES];
	TextureRegion[] basketR = new TextureRegion[THEMES];
	TextureRegion[] hoopR = new TextureRegion[THEMES];
	
	TextureRegion[] grassBotR = new TextureRegion[6];
	TextureRegion[] timberBotR = new TextureRegion[6];
	TextureRegion[] indianBotR = new TextureRegion[6];
	TextureRegion[] christmasBotR = new TextureRegion[6];
	
	TextureRegion[] slideR = new TextureRegion[THEMES];
	TextureRegion[] trampolineR = new TextureRegion[THEMES];
	TextureRegion[] teeterR = new TextureRegion[THEMES];
	TextureRegion[] skateboardR = new TextureRegion[THEMES];
	TextureRegion[] teeterSupportR = new TextureRegion[THEMES];
	
	TextureRegion[] cloudR = new TextureRegion[2];
	TextureRegion[] platformR = new TextureRegion[THEMES];
	TextureRegion[] ladderR = new TextureRegion[THEMES];
	
	TextureRegion[] birdNormalR = new TextureRegion[4];
	TextureRegion[] birdTimberR = new TextureRegion[4];
	TextureRegion[] birdIndianR = new TextureRegion[4];
	TextureRegion[] birdStreetR = new TextureRegion[4];
	TextureRegion[] birdChristmasR = new TextureRegion[4];
	
	TextureRegion[] flagR = new TextureRegion[14];
	TextureRegion[] textR = new TextureRegion[8];
	TextureRegion[] symbolR = new TextureRegion[14];
	TextureRegion[] subjectR = new TextureRegion[7];
	TextureRegion[] emojiR = new TextureRegion[10];
	TextureRegion[] chatCatR = new TextureRegion[5];
	
	TextureRegion chestOpenFrontR, chestOpenBackR, chestClosedR, pvpConnectR;
	TextureRegion teeterEnterR, teeterExitR, pvpArrowR, ropeR;
	TextureRegion chatBubbleR, chatBarR, skateboardWheelR, magnifyGlassR, button_chatR;
	TextureRegion backgroundR, houseR, globeR, tabR, tabActiveR, pvpMoveR;
	TextureRegion pvpRandomR, pvpFriendR, pvpDisconnectR;
	
	/**
	 * Lookup tables indexed by theme (skipBotR, birdR) or chat category (chatR). Theme index 3
	 * reuses the grass set, and the row order of chatR is the tab order of the chat bar.
	 */
	TextureRegion[][] skipBotR = new TextureRegion[][]{grassBotR, timberBotR, indianBotR, grassBotR, christmasBotR};
	TextureRegion[][] birdR = new TextureRegion[][]{birdNormalR, birdTimberR, birdIndianR, birdStreetR, birdChristmasR};
	TextureRegion[][] chatR = new TextureRegion[][]{emojiR, subjectR, symbolR, textR, flagR};
	
	Texture backgroundT, houseT, tabActiveT;
	
	/**
	 * Number of outdoor themes, taken from the shop price table; it sizes the per-theme arrays.
	 */
	static final int THEMES = Prices.OUTDOOR_THEME.length;
	int theme;
	
	/**
	 * Basket goal position. The goal circles and bottom rectangle below are computed from it only
	 * once, when the object is built.
	 */
	float basketGoalX = -482f;
	float basketGoalY = 392f;
	
	Shop shop;
	
	/**
	 * Button hit areas in screen coordinates, compared with the copied touch x and y rather than
	 * world coordinates.
	 */
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
	Circle shopCirc = new Circle(690, 450, 35);
	/**
	 * Pet's collision box and position in world space. The constructor shrinks it to 80%, so 55x85
	 * becomes 44x68.
	 */
	Rectangle bounds = new Rectangle(0, GROUND, 55, 85);
	Rectangle trampolineRect = new Rectangle(560, 257, 265, 27);
	Circle multiFeatureCirc = new Circle(750, 170, 35); //For chat, teeter, etc
	Circle basketGoalLeft = new Circle(basketGoalX, basketGoalY, 5);
	Circle basketGoalRight = new Circle(basketGoalX + 70, basketGoalY, 5);
	Rectangle basketGoalBottom = new Rectangle(basketGoalLeft.x + 8, basketGoalY - 15, 47, 10);
	Pet pet;
	Skateboard skateboard;
	Teeter teeter;
	Chest chest;
	JumpingRope jumpingRope;
	ObjectShaker hoopShaker;
	
	CamHandler camHandler;
	
	Array<Ball> balls = new Array<Ball>();
	Array<Platform> platforms = new Array<Platform>();
	Array<Bird> birds = new Array<Bird>();
	Array<Cloud> clouds = new Array<Cloud>();
	Array<Friend> friends = new Array<Friend>();
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	Tweenable chatTween, moveTween;
	
	AssetManager manager;
	
	/**
	 * Touch position unprojected into world coordinates each frame.
	 */
	Vector3 mouse = new Vector3();
	
	float x, y;
	boolean isTouched, justTouched;
	/**
	 * True while a chat toggle animation runs, so toggleChat ignores further presses until it
	 * finishes.
	 */
	boolean tweening;
	
	float delta;
	/**
	 * Per-frame movement of the pet's skeleton, computed in moveEyes.
	 */
	float absDeltaX, absDeltaY, playerDeltaX, playerDeltaY;
	float prevSkelX, prevSkelY;
	
	/**
	 * Seconds since the pet last moved. Movement, jumping and sliding reset it, and the eyes
	 * follow the motion only while it is under 1.
	 */
	float lastMovedT;
	
	/**
	 * Support flags. Gravity in updateVerticalMovement applies only when all of these, plus the
	 * skateboard and platform flags, are false.
	 */
	boolean onGround, onLadder, onSlide;
	float velY;
	/**
	 * Jumps since last landing. jump refuses at 2, which allows a double jump; a trampoline bounce
	 * sets it to 2, and leaving a ladder above ground sets it to 1.
	 */
	int timesJumped;
	
	boolean onSkateboard, skateboardAllowed;
	
	boolean onTeeter;
	
	boolean onPlatform;
	Platform currentPlatform;
	
	Input input;
	
	boolean chatAnswered;
	/**
	 * Seconds the chat bubble stays up; its alpha is clamped from this value, so it fades out over
	 * the last second.
	 */
	float chatBubbleT;
	/**
	 * Category of the bubble being shown, copied from chatCategory (the selected tab) when a
	 * message is displayed.
	 */
	int chatDisplayCategory;
	int chatSubject;
	int chatCategory;
	
	Sound pickUpChestS, teeterS;
	
	float pvpArrowDeg;
	
	public Outdoor(Game game) {
		super(game);
		
		manager = game.appLoader.manager;
	
		input = new Input(game, this);
		
		shop = new Shop(game, this);
		
		landscape = true;
		// Direction of slide travel: atan2(-208, -397) is about -152.35°, plus 360 gives about
		// 207.65°, pointing left and down.
		slideAngle = MathUtils.atan2(-208, -397) * MathUtils.radDeg + 360;
		
		cam = new OrthographicCamera();
		// Fixed 800x480 virtual view for the world camera.
		cam.setToOrtho(false, 800, 480);
		
		chatTween = new Tweenable();
		moveTween = new Tweenable();
		// Movement buttons start at full size, which toggleChat reads as the chat being closed.
		moveTween.setX(TWEEN_DST);
		
		debug = m.shapeRenderer;
		hoopShaker = new ObjectShaker();
		bounds.width *= 0.8f;
		bounds.height *= 0.8f;
		
		for(int i = 0; i < 4; i++) {
			friends.add(new Friend(game, this, i));
		}
		camHandler = new CamHandler(cam, true);
		camHandler.setScreenLimits(MIN_X, MAX_X, 0, 1024);
		
		// Reads the theme before anything that depends on it; the themed textures are loaded later
		// in load.
		loadData();
		
		balls.add(new Ball(game, this, 100, 500, 0, true));
		balls.add(new Ball(game, this, -200, 300, 1, true));
		balls.add(new Ball(game, this, -644, 300, 2, true));
		
		createBirds();
		createClouds();
		createPlatforms();
		
		skateboard = new Skateboard(game, this, null);
		jumpingRope = new JumpingRope(game, this);
		teeter = new Teeter(game, this, -1500);
		chest = new Chest(game, this);
	}
	
	/**
	 * MathUtils.random with ints is inclusive, so two to five clouds are made.
	 */
	void createClouds() {
		int n = MathUtils.random(2, 5);
		for(int i = 0; i < n; i++) {
			clouds.add(new Cloud(g, this));
		}
	}

	void createBirds() {
		int n = MathUtils.random(2, 5);
		for(int i = 0; i < n; i++) {
			birds.add(new Bird(g, this));
		}
	}

	/**
	 * Twelve platforms at fixed positions: four on the left side near the left ladder, and eight
	 * from x 1495 down to -460.
	 */
	void createPlatforms() {
		platforms.add(new Platform(g, this, -1836, 487));
		platforms.add(new Platform(g, this, -1504, 616));
		platforms.add(new Platform(g, this, -1098, 702));
		platforms.add(new Platform(g, this, -747, 665));
		
		platforms.add(new Platform(g, this, 1495, 475));
		platforms.add(new Platform(g, this, 1198, 594));
		platforms.add(new Platform(g, this, 876, 669));
		platforms.add(new Platform(g, this, 584, 612));
		platforms.add(new Platform(g, this, 290, 568));
		platforms.add(new Platform(g, this, 90, 724));
		platforms.add(new Platform(g, this, -218, 677));
		platforms.add(new Platform(g, this, -460, 621));
	}
	
	/**
	 * Preferences return 0 for a missing integer key, so theme 0 is used on first run.
	 */
	private void loadData() {
		theme = prefs.getInteger(savePrep + "theme");
	}
	
	public void saveData() {
		shop.save();
		
		prefs.putInteger(savePrep + "theme", theme);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		// Touch state and coordinates are copied once per frame so every handler below sees the
		// same values.
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		this.x = g.x;
		this.y = g.y;
		
		// While assets load, nothing else updates; the frame only advances the manager.
		if(loadingAssets) {
			updateAssets();
			return;
		}
		hoopShaker.update(delta);
		
		// Flips the y-up touch back to y-down screen form before unprojecting it to world
		// coordinates.
		mouse.set(x, 480-y, 0);
		camHandler.getCam().unproject(mouse);
		
		pvpArrowDeg += 200 * delta;
		
		chatBubbleT -= delta;
		
		lastMovedT += delta;
		
		// The shadow is full on the ground and fades linearly over 50 units above it; for example,
		// y 195 gives alpha 0.5. It is hidden higher up, or when on the teeter or a ladder.
		if(bounds.y <= GROUND) {
			pet.setShadowActive(true);
			pet.setShadowAlpha(1);
		}else if(bounds.y < 220 && !onTeeter && !onLadder){
			pet.setShadowAlpha(1 - (bounds.y - GROUND) / 50);
		}else {
			pet.setShadowActive(false);
		}
		
		jumpingRope.update(delta);
		skateboard.update(delta);
		teeter.update(delta);
		chest.update(delta);
		shop.update(justTouched, x, y, delta);
		
		for(Bird bird : birds) {
			bird.update(delta);
		}
		
		for(Cloud cloud : clouds) {
			cloud.update(delta);
		}
		
		for(Platform platform : platforms) {
			platform.update(delta);
		}
		
		for(Ball ball : balls) {
			ball.update(delta);
		}
		
		for(Friend friend : friends) {
			friend.update(delta);
		}
		
		input.update(x, y, delta);
		
		camHandler.update();
		camHandler.setTarget(bounds.x + bounds.width / 2, bounds.y + 100, 1.2f);
		
		moveEyes();
		
		// ladderX 0 means test every ladder. setOnLadder is called only on a change, so velocity
		// and jump count reset once per entry or exit.
		boolean onLadders = checkForLadders(bounds, velY, 0);
		if(onLadders && !onLadder) {
			setOnLadder(true);
		}else if(!onLadders && onLadder){
			setOnLadder(false);
		}
		
		// Only one movement mode runs per frame: slide, teeter, or walking plus gravity.
		if(onSlide) {
			updateSlide();
		}else if(onTeeter){
			teeter.updateOnTeeter();
		}else {
			updateMovement();
			updateVerticalMovement();
		}
		
		// backInputT is a cooldown, so holding back fires once every 0.5 s; back closes an open
		// shop before leaving the screen.
		if(Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			
			if(shop.active) {
				shop.toggle();
			}else {
				leave();
			}
		}
		
		// Touch priority: exit (or shop close), then the shop button, then the shared feature
		// button, only when the shop is neither open nor animating. That button enters the teeter,
		// leaves it, or toggles chat.
		if(justTouched) {
			if(exitCirc.contains(x, y)) {
				if(shop.active) {
					g.playSound(a.hardPressS);
					shop.toggle();
				}else {
					leave();
				}
			}else if(!shop.active && shopCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				shop.toggle();
			}else if(!shop.active && !shop.tweenActive) {
				if(multiFeatureCirc.contains(x, y)) {
					if(teeter.available) {
						g.playSound(a.hardPressS);
						teeter.onEnter();
					}else if(onTeeter) {
						g.playSound(a.hardPressS);
						teeter.onLeave();
					}else {
						g.playSound(a.hardPressS);
						toggleChat();
					}
				}
			}
		}
	}
	
	/**
	 * Both entering and leaving a ladder stop vertical motion and clear onGround. If above ground,
	 * only one more jump is allowed before landing.
	 */
	private void setOnLadder(boolean onLadder) {
		this.onLadder = onLadder;
		velY = 0;
		onGround = false;
		skateboardAllowed = true;
		if(bounds.y > GROUND)
			timesJumped = 1;
	}
	
	/**
	 * Tests the horizontal centre of bounds against ladder columns 35 units either side. For
	 * example, centre 1390 at y 300 is within 35 of 1371 and returns true. Above SLIDE_TOP the
	 * slide column fails, so climbing there stops at the slide.
	 */
	boolean checkForLadders(Rectangle bounds, float velY, float ladderX) {
		float x = bounds.x + bounds.width / 2;
		if(bounds.y > LADDER_TOP) {
			return false;
		}
		
		if(bounds.y > SLIDE_TOP && Math.abs(x - LADDER_SLIDE) < 35) {
			return false;
		}
		
		if(ladderX == 0) {
			for(int i = 0; i < LADDERS.length; i++) {
				if(Math.abs(x - LADDERS[i]) < 35) {
					return true;
				}
			}
			return false;
		}
		
		return Math.abs(x - ladderX) < 35;
	}
	
	float slideAngle;
	
	/**
	 * Moves at 2 × RUN_SPEED along slideAngle, about 461 units/s left and 241 units/s down. It
	 * ends on reaching GROUND, undoing the 30° tilt set in moveUp and landing the pet.
	 */
	private void updateSlide() {
		bounds.x += delta * RUN_SPEED * 2 * MathUtils.cosDeg(slideAngle);
		bounds.y += delta * RUN_SPEED * 2 * MathUtils.sinDeg(slideAngle);
		lastMovedT = 0;
		if(bounds.y < GROUND) {
			bounds.y = GROUND;
			pet.spine.setRotation(0, "root");
			onGround = true;
			onSlide = false;
			velY = 0;
			timesJumped = 0;
		}
	}
	
	/**
	 * Right wins over left. Up climbs on a ladder and jumps otherwise; down only works on a ladder
	 * above ground. Idle is set only when neither a jump nor idle animation already plays, so it
	 * is not restarted every frame.
	 */
	private void updateMovement() {
		boolean moved = false;
		if(input.rightPointer > -1) {
			moveRight();
			moved = true;
		}else if(input.leftPointer > -1){
			moveLeft();
			moved = true;
		}
		if(input.upPointer > -1) {
			if(onLadder) {
				moveUp();
				moved = true;
			}else {
				jump();
			}
		}else if(input.downPointer > -1) {
			if(onLadder && bounds.y > GROUND) {
				moveDown();
				moved = true;
			}
		}
		if(!moved) {
			if(!pet.isAnimationTypeActive(Pet.jumpingAnimations) && !pet.isAnimationActive("idle0"))
				pet.setAnimation("idle0", true);
		}
	}
	
	/**
	 * Walk animation plays only when supported, so mid-air sideways movement keeps the jump
	 * animation.
	 */
	boolean onWalkableSurface() {
		return onGround || onLadder || onPlatform || onSkateboard;
	}

	void moveRight() {
		lastMovedT = 0;
		if(onWalkableSurface())
			pet.setAnimation("walk", true);
		input.onPressedButton(1);
		bounds.x += delta * RUN_SPEED;
		// Keeps the right edge of bounds at or below MAX_X.
		bounds.x = Math.min(bounds.x, MAX_X - bounds.width);
	}
	
	void moveLeft() {
		lastMovedT = 0;
		if(onWalkableSurface())
			pet.setAnimation("walk", true);
		input.onPressedButton(0);
		bounds.x -= delta * RUN_SPEED;
		bounds.x = Math.max(bounds.x, MIN_X);
	}
	
	/**
	 * Stops at GROUND and marks the pet grounded.
	 */
	private void moveDown() {
		velY = 0;
		input.onPressedButton(2);
		pet.setAnimation("walk", 0, true);
		bounds.y -= delta * RUN_SPEED;
		if(bounds.y < GROUND) {
			onGround = true;
			bounds.y = GROUND;
		}
	}

	private void moveUp() {
		velY = 0;
		input.onPressedButton(3);
		pet.setAnimation("walk", 0, true);
		bounds.y += delta * RUN_SPEED;
		// Clamps at the top of the ladders and switches to idle there.
		if(bounds.y > LADDER_TOP) {
			bounds.y = LADDER_TOP;
			pet.setAnimation("idle0", true);
		}
		// Slide entry window: y in [SLIDE_TOP-5, SLIDE_TOP) on the slide's ladder. Entry snaps
		// position to the slide's start, tilts the skeleton 30° and plays the slide sound.
		if(bounds.y >= SLIDE_TOP - 5 && bounds.y < SLIDE_TOP && !onSlide) {
			if(checkForLadders(bounds, velY, LADDER_SLIDE)) {
				bounds.y = SLIDE_TOP;
				onSlide = true;
				bounds.x = 1360;
				g.playSound(a.slideS, 1);
				pet.spine.setRotation(30, "root");
				pet.setAnimation("idle0", true);
			}
		}
	}
	
	/**
	 * Looks in the direction the skeleton moved since the previous frame, with strength 8.2 ×
	 * distance moved. After one second without movement the eyes wander randomly. The previous
	 * position is stored last, for the next frame.
	 */
	private void moveEyes() {
		float degrees = MathUtils.atan2(pet.spine.getY() - prevSkelY, pet.spine.getX() - prevSkelX) * MathUtils.radDeg;
		playerDeltaX = pet.spine.getX() - prevSkelX;
		playerDeltaY = pet.spine.getY() - prevSkelY;
		absDeltaX = Math.abs(playerDeltaX);
		absDeltaY = Math.abs(playerDeltaY);
		if(lastMovedT < 1) {
			pet.lookTowardAngle(degrees, 8.2f * (float) Math.sqrt(absDeltaX * absDeltaX + absDeltaY * absDeltaY));
		}else {
			pet.moveEyesRandomly();
		}
		
		prevSkelX = pet.spine.getX();
		prevSkelY = pet.spine.getY();
	}
	
	@Override
	public void load() {
		pet = g.pet;
		g.m.setOrientation(false);
		g.app = this;
		
		loadAssets();
	}
	
	/**
	 * House and background are loaded at once as themed textures; the rest is queued on the shared
	 * manager and collected by updateAssets.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		loadHouse();
		loadBackground();
		
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/tabActive.png", Texture.class);
		manager.load(folder + "/pickUpChest.mp3", Sound.class);
		manager.load(folder + "/teeter.mp3", Sound.class);
	}
	
	void loadBackground() {
		backgroundT = new Texture(folder + "/backgrounds/background" + theme + ".png");
		backgroundT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		backgroundR = new TextureRegion(backgroundT);
	}
	
	void loadHouse() {
		houseT = new Texture(folder + "/house/house" + theme + ".png");
		houseT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		houseR = new TextureRegion(houseT);
	}
	
	/**
	 * Progress is read before update. update returns true once all queued assets are loaded; then
	 * regions and sounds are pulled from the atlas. loadingAssets is cleared before onAssetsLoaded
	 * runs.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		
		if(manager.update()) {
			a.loadMusic(Songs.MODERATE);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			pvpRandomR = atlas.findRegion("pvpRandom");
			pvpFriendR = atlas.findRegion("pvpFriend");
			pvpConnectR = atlas.findRegion("pvpConnect");
			pvpDisconnectR = atlas.findRegion("pvpDisconnect");
			globeR = atlas.findRegion("globe");
			magnifyGlassR = atlas.findRegion("magnifyGlass");
			chatBubbleR = atlas.findRegion("chatBubble");
			button_chatR = atlas.findRegion("pvpChat");
			pvpMoveR = atlas.findRegion("pvpMove");
			chatBarR = atlas.findRegion("chatBar");
			skateboardWheelR = atlas.findRegion("skateboardWheel");
			ropeR = atlas.findRegion("rope");
			pvpArrowR = atlas.findRegion("pvpArrow");
			teeterEnterR = atlas.findRegion("teeterEnter");
			teeterExitR = atlas.findRegion("teeterExit");
			chestOpenFrontR = atlas.findRegion("chestOpenFront");
			chestOpenBackR = atlas.findRegion("chestOpenBack");
			chestClosedR = atlas.findRegion("chestClosed");
			tabR = atlas.findRegion("tab");
			tabActiveR = new TextureRegion(manager.get(folder + "/tabActive.png", Texture.class));
			
			Tools.loadArray(atlas, ballR, "ball");
			Tools.loadArray(atlas, basketR, "basket");
			Tools.loadArray(atlas, hoopR, "hoop");
			Tools.loadArray(atlas, grassBotR, "grassBot");
			Tools.loadArray(atlas, timberBotR, "timberBot");
			Tools.loadArray(atlas, indianBotR, "indianBot");
			Tools.loadArray(atlas, christmasBotR, "christmasBot");
			Tools.loadArray(atlas, slideR, "slide");
			Tools.loadArray(atlas, trampolineR, "trampoline");
			Tools.loadArray(atlas, teeterR, "teeter");
			Tools.loadArray(atlas, skateboardR, "skateboard");
			Tools.loadArray(atlas, teeterSupportR, "teeterSupport");
			Tools.loadArray(atlas, cloudR, "cloud");
			Tools.loadArray(atlas, ladderR, "ladder");
			Tools.loadArray(atlas, platformR, "platform");
			Tools.loadArray(atlas, birdNormalR, "birdNormal");
			Tools.loadArray(atlas, birdTimberR, "birdTimber");
			Tools.loadArray(atlas, birdIndianR, "birdIndian");
			Tools.loadArray(atlas, birdStreetR, "birdStreet");
			Tools.loadArray(atlas, birdChristmasR, "christmasBird");
			Tools.loadArray(atlas, flagR, "flag");
			Tools.loadArray(atlas, textR, "text");
			Tools.loadArray(atlas, symbolR, "symbol");
			Tools.loadArray(atlas, subjectR, "subject");
			Tools.loadArray(atlas, emojiR, "emoji");
			Tools.loadArray(atlas, chatCatR, "chatCat");

			pickUpChestS = manager.get(folder + "/pickUpChest.mp3", Sound.class);
			teeterS = manager.get(folder + "/teeter.mp3", Sound.class);
			
			loadingAssets = false;
			onAssetsLoaded();
		}
	}
	
	void onAssetsLoaded() {
		pet.setAnimation("idle0", true);
		pet.setSize(0.35999998f);
		input.resetPointers();
		
		// Snaps the camera to the pet instead of easing it there from its old position.
		camHandler.setValues(bounds.x + bounds.width / 2, 300, 1);
		camHandler.update();
		
		for(Friend friend : friends) {
			friend.onAssetsLoaded();
		}
		
		input.setActive(0);
	}
	
	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		
		for(Friend friend : friends) {
			friend.dispose();
		}
		
		// clear unloads everything held by the shared manager. The directly created background and
		// house textures are disposed separately.
		manager.clear();
		backgroundT.dispose();
		houseT.dispose();
	}
	
	@Override
	public void leave() {
		Gdx.input.setInputProcessor(null);
		// Returns to the town if the screen was entered from there, otherwise to the app loader.
		if(fromTown) {
			fromTown = false;
			g.appToLoad = g.town;
		}else {
			g.appToLoad = g.appLoader;
		}
		g.appTransition.start(Game.APP_TO_APP);
	}

	void updateVerticalMovement() {
		// Gravity removes delta × 60 × 25, i.e. 1500 units/s², until velY reaches -700, which caps
		// fall speed. Landing below GROUND snaps to it and resets jumps.
		if(!onSlide && !onLadder && !onSkateboard && !onGround && !onPlatform) {
			if(velY > -700f) {
				velY -= delta * 60 * GRAVITY;
			}
			bounds.y += delta * velY;
			if(bounds.y < GROUND) {
				bounds.y = GROUND;
				onGround = true;
				skateboardAllowed = true;
				velY = 0;
				timesJumped = 0;
			}
			
			// Bounces only when falling onto the trampoline from above, with a random 450–800
			// upward speed. timesJumped 2 blocks mid-air jumps after the bounce.
			if(Intersector.overlaps(bounds, trampolineRect)) {
				if(bounds.y > trampolineRect.y && velY < 0){
					velY = MathUtils.random(450, 800);
					pet.setAnimation("jump", 4, false);
					g.playSound(a.boingS[MathUtils.random(0, 3)], 0.3f);
					timesJumped = 2;
				}
			}
		}
	}
	
	void jump(){
		// At most two jumps before landing. A 25% chance picks the mouth animation with a jump
		// sound.
		if(timesJumped >= 2) return;
		
		lastMovedT = 0;
		input.onPressedButton(3);
		if(MathUtils.randomBoolean(0.25f)) {
			g.playSound(a.jumpS[MathUtils.random(a.jumpS.length - 1)], 0.5f);
			pet.setAnimation("jump_mouth", 4, false);
		}else {
			pet.setAnimation("jump", 4, false);
		}
		// Clearing the up pointer makes holding up jump only once.
		input.upPointer = -1;
		onGround = false;
		onSkateboard = false;
		skateboardAllowed = true;
		currentPlatform = null;
		onPlatform = false;
		velY = JUMP_FORCE;
		timesJumped++;
	}
	
	@Override
	public void draw() {
		b.setProjectionMatrix(camHandler.getCam().combined);
		b.begin();
		{
			b.disableBlending();
			// Eight opaque 512-wide tiles from x -2048 cover the world width, so blending is off
			// while they are drawn.
			for(int i = 0; i < 8; i++)
				m.drawTexture(backgroundR, i * 512 - 2048, 512);
			b.enableBlending();
			
			for(Cloud cloud : clouds) {
				cloud.draw();
			}
			
			b.draw(houseR, -200, 230);
			b.draw(ladderR[theme], LADDER_LEFT - a.w(ladderR[theme]) / 2, GROUND);
			b.draw(ladderR[theme], LADDER_RIGHT - a.w(ladderR[theme]) / 2, GROUND);
			
			for(Platform platform : platforms) {
				platform.draw();
			}
			
			b.draw(trampolineR[theme], trampolineRect.x - 12, trampolineRect.y - 64);
			m.drawTexture(basketR[theme], basketGoalX + 35, basketGoalY - 55, PET_SCALE, 0);
			
			teeter.draw();
			
			for(Friend f : friends) {
				f.drawSkateboard();
			}
			
			jumpingRope.drawShadow();
			if(!onTeeter){
				skateboard.draw();
			}
			
			chest.draw();
			
			// The rope is drawn behind the characters for half its turn (deg ≥ 180) and in front
			// of them for the other half.
			if(jumpingRope.deg >= 180) {
				jumpingRope.drawRope();
			}
			
			// Characters are layered by state: teeter riders, skateboarders, slide riders, then
			// the slide itself, then everyone else. Sliding characters therefore appear behind the
			// slide.
			drawFriends(TEETER);
			if(onTeeter){
				drawMoy();
				skateboard.draw();
			}
			
			drawFriends(SKATEBOARD);
			if(onSkateboard)
				drawMoy();
			
			drawFriends(SLIDE);
			if(onSlide)
				drawMoy();
			
			b.draw(slideR[theme], 980, 175);
			drawFriends(NONE);
			if(!onSlide && !onTeeter && !onSkateboard)
				drawMoy();
			
			
			for(Ball ball : balls) {
				ball.draw();
			}
			
			for(Friend f : friends) {
				f.drawBalls();
			}
			
			if(jumpingRope.deg < 180) {
				jumpingRope.drawRope();
			}
			
			g.renderFlyingCoins();
			
			// The hoop is drawn after the balls so a ball appears to pass through it; hoopShaker
			// offsets it.
			m.drawTexture(hoopR[theme], basketGoalX + 35 + hoopShaker.x, basketGoalY - 18 + hoopShaker.y, PET_SCALE, 0);
			
			float icX = bounds.x + bounds.width / 2;
			if(chatBubbleT > 0) {
				b.setColor(1, 1, 1, MathUtils.clamp(chatBubbleT, 0, 1));
				m.drawTexture(chatBubbleR, icX + 60, bounds.y + 90);
				m.drawTexture(chatR[chatDisplayCategory][chatSubject], icX + 60, bounds.y + 98);
				b.setColor(Color.WHITE);
			}
			
			for(Bird bird : birds) {
				bird.draw();
			}

		}
		b.end();
		
		// Second pass in fixed 800x480 screen space for the interface.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		{
			drawButtons();
			
			g.drawCoins(0, -47);
			
			input.draw();
			
			shop.draw();
			
			drawChatBar();
		}
		b.end();
	}
	
	private void drawFriends(int method) {
		for(Friend f : friends) {
			// NONE selects friends in none of the three states.
			if((method == TEETER && f.onTeeter) || (method == SKATEBOARD && f.onSkateboard) || (method == SLIDE && f.onSlide) ||
					(method == NONE && !f.onTeeter && !f.onSkateboard && !f.onSlide)){
				f.draw();
			}
		}
	}

	private void drawButtons() {
		float shopScale = shop.tween.getX();
		// The exit and shop buttons shrink and spin with the chat tween when chat is open,
		// otherwise with the movement tween.
		Tweenable tween = chatOpen() ? chatTween : moveTween;
		
		float scale = tween.getX() / TWEEN_DST;
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, scale, scale * -360);
		m.drawTexture(a.button_shopR, shopCirc.x, shopCirc.y, scale, scale * -360);
		m.drawTexture(a.button_returnR, exitCirc.x, exitCirc.y, shopScale, shopScale * 360);
		
		// The chat button shrinks as the teeter button grows. For the teeter button, a partly
		// shrunk movement set also pulls it down; for example, scale 0.4 with buttonScale 1 gives
		// max(0, 1 − 0.6) = 0.4.
		m.drawTexture(button_chatR, multiFeatureCirc.x, multiFeatureCirc.y, Math.max(0, moveTween.getX() / TWEEN_DST - teeter.buttonScale), moveTween.getX() / TWEEN_DST * 360);
		if(scale < 1) {
			scale = Math.max(0, teeter.buttonScale - (1 - scale));
		}else {
			scale = teeter.buttonScale;
		}
		m.drawTexture(onTeeter ? teeterExitR : teeterEnterR, multiFeatureCirc.x, multiFeatureCirc.y, scale, scale * -360);
	}
	
	private void drawMoy() {
		// The pet is drawn with its feet at the bottom centre of bounds.
		pet.draw(bounds.x + bounds.width / 2, bounds.y, delta);
	}

	public void drawDebug() {
		// Blending is enabled so the translucent debug shapes overlay the scene.
		Gdx.gl.glEnable(GL30.GL_BLEND);
		
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		{
			debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
			debug.rect(trampolineRect.x, trampolineRect.y, trampolineRect.width, trampolineRect.height);
			debug.rect(skateboard.bounds.x, skateboard.bounds.y, skateboard.bounds.width, skateboard.bounds.height);
			
			debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.8f);
			debug.circle(basketGoalLeft.x, basketGoalLeft.y, basketGoalLeft.radius);
			debug.circle(basketGoalRight.x, basketGoalRight.y, basketGoalRight.radius);
			
			debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.5f);
			debug.rect(basketGoalBottom.x, basketGoalBottom.y, basketGoalBottom.width, basketGoalBottom.height);
			
			for(Platform platform : platforms) {
				platform.debug(debug);
			}
			
			for(Ball ball : balls) {
				ball.debug(debug);
			}
			
			teeter.debug(debug);
		}
		debug.end();
		
		Gdx.gl.glDisable(GL30.GL_BLEND);
	}

	/**
	 * The argument is stored as the item index within the currently selected category; the bubble
	 * shows chatR[chatCategory][index] for three seconds.
	 */
	void displayChatMessage(int category) {
		chatAnswered = false;
		chatBubbleT = 3;
		
		this.chatDisplayCategory = chatCategory;
		this.chatSubject = category;
	}
	
	/**
	 * Stays true until a closing tween has reached 0 completely.
	 */
	boolean chatOpen() {
		return chatTween.getX() > 0;
	}
	
	private void drawChatBar() {
		if(!chatOpen()) {
			return;
		}
		
		m.drawTexture(pvpMoveR, multiFeatureCirc.x, multiFeatureCirc.y, chatTween.getX() / TWEEN_DST, chatTween.getX() / TWEEN_DST * 360);

		// Offset of the whole bar: -145 when closed, rising to 0 when fully open.
		float chatY = chatTween.getX() + (-TWEEN_DST);
		
		// Tabs are spaced 120 px apart. Inactive tabs are drawn before the bar so it covers their
		// lower part, and the active tab is drawn after it, 2 px lower.
		for(int i = 0; i < chatCatR.length; i++) {
			if(i == chatCategory) continue;
			
			b.draw(tabR, 2 + 18 + i * (20 + 100), 136 - a.h(tabR) + chatY);
			m.drawTexture(chatCatR[i], 20 + 51.5f + i * 120, 115 + chatY);
		}
		
		b.draw(chatBarR, 0, chatY);
		b.draw(tabActiveR, 18 + 2 + chatCategory * (20 + 100), 136 - a.h(tabActiveR) + chatY - 2);
		m.drawTexture(chatCatR[chatCategory], 20 + 51.5f + chatCategory * 120, 115 + chatY - 2);
		// Items are 100 px apart, shifted by the input's horizontal scroll position.
		for(int i = 0; i < chatR[chatCategory].length; i++){
			m.drawTexture(chatBubbleR, 50 + i * 100 + input.menuPos, 50 + chatY);
			m.drawTexture(chatR[chatCategory][i], 50 + i * 100 + input.menuPos, 58 + chatY);
		}
	}

	void toggleChat() {
		if(tweening) return;
		
		tweening = true;
		// Movement buttons at full size mean chat is closed, so this press opens it.
		boolean open = moveTween.getX() == TWEEN_DST;
		
		// Pointers are reset when closing chat, so movement does not start from touches held in
		// the chat.
		if(!open)
			input.resetPointers();
		input.setActive(open ? 1 : 0);
		// The visible set shrinks over 0.3 s, then the other grows over the next 0.3 s. The
		// completion callback clears tweening after about 0.6 s.
		Tween.to(open ? moveTween : chatTween, 0, TWEEN_DURATION).target(0)
		.ease(TweenEquations.easeInQuint).start(m.tweenManager);
		Tween.to(open ? chatTween : moveTween, 0, TWEEN_DURATION).target(TWEEN_DST).setCallback(new TweenCallback() {

			@Override
			public void onEvent(int type, BaseTween<?> source) {
				tweening = false;
			}
			
		}).delay(TWEEN_DURATION).ease(TweenEquations.easeOutQuint).start(m.tweenManager);
	}
	
	public void onPause() {
		shop.onPause();
	}
	
	/**
	 * Only the friend at index i is changed; an index outside the list changes nothing.
	 */
	void changeFriendsTimeInState(int i, float time) {
		for(int j = 0; j < friends.size; j++) {
			if(j == i) {
				friends.get(j).setTimeInState(time);
			}
		}
	}
}
