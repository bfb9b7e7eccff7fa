/*
 * Builds a scrollable portrait launcher that lays out app icons in six category sections and opens
 * the room or game a tap picks. The constructor calls updateAppLibrary to compute icon rectangles
 * from the category order lists. load then starts asynchronous asset loading, and update polls it
 * until onAssetsLoaded hands input to the gesture detector. Gestures change menuPos and flingVel,
 * updateSwipe applies momentum and clamps menuPos each frame, and draw offsets every section by
 * menuPos. A tap maps a grid slot through categoryOrder to an index that loadRoom or loadGame
 * resolves to an instance made by initializeRooms or initializeGames, so those must run first.
 */
package com.fenlavex.handlers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.games.Arrow;
import com.fenlavex.games.Avoid;
import com.fenlavex.games.BallJump;
import com.fenlavex.games.Balloon;
import com.fenlavex.games.BarrelJump;
import com.fenlavex.games.Basket;
import com.fenlavex.games.BeachJump;
import com.fenlavex.games.Bees;
import com.fenlavex.games.BirdJump;
import com.fenlavex.games.Bouncy;
import com.fenlavex.games.Boxes;
import com.fenlavex.games.BrickBreaker;
import com.fenlavex.games.BubbleShooter;
import com.fenlavex.games.BubbleSplit;
import com.fenlavex.games.Burgers;
import com.fenlavex.games.CandyDrop;
import com.fenlavex.games.CannonLand;
import com.fenlavex.games.Cars;
import com.fenlavex.games.ChopTree;
import com.fenlavex.games.ColorMixing;
import com.fenlavex.games.CrushBugs;
import com.fenlavex.games.Dance;
import com.fenlavex.games.DoubleLanes;
import com.fenlavex.games.Drawing;
import com.fenlavex.games.Drift;
import com.fenlavex.games.FallDown;
import com.fenlavex.games.Fisherman;
import com.fenlavex.games.Flappy;
import com.fenlavex.games.Frogger;
import com.fenlavex.games.Garbage;
import com.fenlavex.games.GoldMiner;
import com.fenlavex.games.Golf;
import com.fenlavex.games.Grappling;
import com.fenlavex.games.HillClimb;
import com.fenlavex.games.Match3;
import com.fenlavex.games.MathGame;
import com.fenlavex.games.Ninja;
import com.fenlavex.games.PineapplePen;
import com.fenlavex.games.Pipes;
import com.fenlavex.games.Pirates;
import com.fenlavex.games.Planets;
import com.fenlavex.games.Reaction;
import com.fenlavex.games.Retry;
import com.fenlavex.games.RopeJump;
import com.fenlavex.games.ScuffedBirds;
import com.fenlavex.games.Simon;
import com.fenlavex.games.Skiis;
import com.fenlavex.games.SliceFruit;
import com.fenlavex.games.SlugSlide;
import com.fenlavex.games.Snake;
import com.fenlavex.games.Speedy;
import com.fenlavex.games.Stack;
import com.fenlavex.games.Stairs;
import com.fenlavex.games.Stick;
import com.fenlavex.games.Surfer;
import com.fenlavex.games.SwingCopter;
import com.fenlavex.games.Tiles;
import com.fenlavex.games.TinyWings;
import com.fenlavex.games.TowerDefense;
import com.fenlavex.games.TrainCircles;
import com.fenlavex.games.TwistyWheel;
import com.fenlavex.games.Umbrella;
import com.fenlavex.games.Unblock;
import com.fenlavex.games.VolleyBall;
import com.fenlavex.games.Wack;
import com.fenlavex.games.cartoon.Cartoon;
import com.fenlavex.games.jump.Jump;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.rooms.Aquarium;
import com.fenlavex.rooms.Blocks;
import com.fenlavex.rooms.Cards;
import com.fenlavex.rooms.Christmas;
import com.fenlavex.rooms.ColoringBook;
import com.fenlavex.rooms.Constellations;
import com.fenlavex.rooms.Cooking;
import com.fenlavex.rooms.Drums;
import com.fenlavex.rooms.Evolution;
import com.fenlavex.rooms.EvolutionWater;
import com.fenlavex.rooms.Gallery;
import com.fenlavex.rooms.Garage;
import com.fenlavex.rooms.Garden;
import com.fenlavex.rooms.Guitar;
import com.fenlavex.rooms.Observatory;
import com.fenlavex.rooms.Paint;
import com.fenlavex.rooms.Piano;
import com.fenlavex.rooms.Stickers;
import com.fenlavex.rooms.Toys;
import com.fenlavex.rooms.Zoo;
import com.fenlavex.rooms.angryBirds.AngryBirds;
import com.fenlavex.rooms.bmx.Bmx;
import com.fenlavex.rooms.bomber.Bomber;
import com.fenlavex.rooms.doctor.Doctor;
import com.fenlavex.rooms.farm.Farm;
import com.fenlavex.rooms.funrun.FunRun;
import com.fenlavex.rooms.highschool.HighSchool;
import com.fenlavex.rooms.housedefense.HouseDefense;
import com.fenlavex.rooms.outdoors.Outdoor;
import com.fenlavex.rooms.platformer.screens.Platformer;
import com.fenlavex.rooms.restaurant.Restaurant;
import com.fenlavex.rooms.terraria.screens.Terraria;
import com.fenlavex.rooms.zoo2.Zoo2;
import com.fenlavex.utils.Tools;

/**
 * Holds one instance of every room and game, created once and handed out again each time its icon
 * is tapped.
 */
public class AppLoader extends AppHandler {
	/**
	 * Used by ordinal: CASUAL through PUZZLE index iconBounds, categoryOrder, categoryStartY,
	 * tileR and catR, so the enum order and the order of those arrays must stay in step.
	 */
	public enum CATEGORY {CASUAL, RECREATION, ARCADE, ACTION, VEHICLE, PUZZLE}

	/**
	 * Set only by loadGame and cleared by load; loadRoom never touches it, which is how a game
	 * launch differs from a room launch.
	 */
	public boolean playingGame;
	/**
	 * Set by both loadGame and loadRoom, and cleared when the launcher loads again.
	 */
	public boolean havingFun;
	
	//ROOM APPS
	public Garden garden;
	public Outdoor outdoor;
	public Blocks blocks;
	public Aquarium aquarium;
	public Paint paint;
	public Evolution petEvolve;
	public EvolutionWater petEvolveWater;
	public Cards cards;
	public Stickers stickers;
	public Drums drums;
	public Piano piano;
	public Guitar guitar;
	public Cooking cooking;
	public Garage garage;
	public Toys toys;
	public Bomber bomber;
	public Zoo zoo;
	public Christmas christmas;
	public Restaurant restaurant;
	public Platformer platformer;
	public Terraria terraria;
	public FunRun funrun;
	public HighSchool highschool;
	public Doctor doctor;
	public Zoo2 zoo2;
	public ColoringBook coloringBook;
	public Farm farm;
	public Bmx bmx;
	public HouseDefense houseDefense;
	public AngryBirds angryBirds;
	public Gallery gallery;
	public Observatory observatory;
	public Constellations constellations;
	
	//GAME APPS & ACTIVITIES
	public Basket basket;
	public Bees bees;
	public Bouncy bouncy;
	public Boxes boxes;
	public Stack stack;
	public Match3 match3;
	public Cars cars;
	public Planets planets;
	public SliceFruit sliceFruit;
	/** Timber is the chop game's older name: this slot opens the same ChopTree as chopTree. */
	public ChopTree timber;
	public BeachJump circleJump;
	public Stick stick;
	public BirdJump birdJump;
	public Retry retry;
	public Garbage garbage;
	public Tiles tiles;
	public TrainCircles train;
	public Balloon balloon;
	public Frogger frogger;
	public HillClimb hillClimb;
	public BrickBreaker brickBreaker;
	public GoldMiner goldMiner;
	public ScuffedBirds scuffedBirds;
	public Pirates pirates;
	public Avoid avoid;
	public Grappling grappling;
	public Stairs stairs;
	public Surfer surfer;
	public Flappy flappy;
	public CannonLand cannonLand;
	public BallJump ballJump;
	public BarrelJump barrelJump;
	public VolleyBall volleyBall;
	public SwingCopter swingCopter;
	public Pipes pipes;
	public Jump jump;
	public Arrow arrow;
	public Snake snake;
	public CandyDrop candyDrop;
	public TwistyWheel twistyWheel;
	public Umbrella umbrella;
	public FallDown fallDown;
	public Ninja ninja;
	public ChopTree chopTree;
	public Dance dance;
	public RopeJump ropeJump;
	public Skiis skiis;
	public BubbleShooter bubbleShooter;
	public DoubleLanes doubleLanes;
	public Burgers burgers;
	public TinyWings tinyWings;
	public Cartoon cartoon;
	public Fisherman fisherman;
	public PineapplePen pineapplePen;
	public ColorMixing colorMixing;
	public Unblock unblock;
	public TowerDefense towerDefense;
	public SlugSlide slugSlide;
	public Golf golf;
	public Drawing drawing;
	public Wack wack;
	public Simon simon;
	public Speedy speedy;
	public Drift drift;
	public BubbleSplit bubbleSplit;
	public CrushBugs crushBugs;
	public Reaction reaction;
	public MathGame math;

	/**
	 * Last touch-down point in the 480 by 800 virtual space with y pointing up; pan, fling and tap
	 * test this stored point, not their own arguments, so a gesture counts only if it began inside
	 * the area.
	 */
	float x,y;
	/**
	 * Scroll step per frame in virtual units, set by fling and then applied and decayed by
	 * updateSwipe.
	 */
	float flingVel;
	boolean justTouched;
	float delta;
	boolean isTouched;
	
	//CONSTANTS
	static final float TILE_HEIGHT = 169;
	/**
	 * Vertical pitch between icon rows in a section; rectangles are BOUND_HEIGHT tall, which
	 * leaves a 32-unit gap between rows.
	 */
	static final int GAP_Y_ICONS = 102;
	/**
	 * Top line of the first (casual) section before scrolling; later sections start lower by the
	 * running offset from updateAppLibrary.
	 */
	static final int START_Y = 555;
	static final int GAP_Y_CATEGORIES = 150; 
	static final int BOUND_WIDTH = 90;
	static final int BOUND_HEIGHT = 70;
	static final boolean PORTRAIT = true;
	/**
	 * Prefix for this launcher's preference keys, giving AppLoader_showHint.
	 */
	static final String SAVE_PREP = "AppLoader_";

	/**
	 * Exit button hit circle, tested in tap on every touch whether or not it began in appArea.
	 */
	Circle exitCirc;
	
	/**
	 * Each order array lists app indices in row-major grid order, four per row; the same index
	 * picks the icon region and the loadGame or loadRoom case. For example, arcade's first entry
	 * 37 puts the snake game at the section's top-left.
	 */
	public final int[] baseArcadeOrder							= new int[]{37, 4, 38, 1, 18, 10, 8, 11, 15, 32, 0, 30, 52, 58, 60, 21};
	public final int[] baseActionOrder							= new int[]{3, 25, 28, 12, 43, 31, 29, 42, 36, 50, 64, 65, 57, 35, 40, 53};
	public final int[] baseVehicleOrder							= new int[]{6, 19, 16, 23, 48, 24, 46, 45, 17, 2, 62, 63, 13, 27, 33, 51};
	public final int[] basePuzzleOrder							= new int[]{26, 5, 34, 39, 49, 41, 47, 14, 44, 20, 7, 9, 22, 54, 55, 56, 61, 66, 67, 59};
	/**
	 * Casual and recreation hold room indices for loadRoom and roomIconR, 28 in all; the four game
	 * lists together hold the 68 game indices 0 to 67.
	 */
	public final int[] baseCasualOrder							= new int[]{0, 16, 18, 19, 20, 21, 22, 23, 24, 15, 25, 26, 8, 27};
	public final int[] baseRecreationOrder						= new int[]{1, 2, 4, 5, 7, 10, 11, 12, 13, 14, 17, 3, 6, 9};
	/**
	 * Mutable copies that the grid actually reads. categoryOrder holds these same IntArray
	 * objects, so editing their contents changes the grid, while assigning a new IntArray to a
	 * field would leave categoryOrder on the old one. After a size change, updateAppLibrary must
	 * run again so iconBounds matches.
	 */
	public IntArray arcadeOrder = new IntArray(baseArcadeOrder);
	public IntArray actionOrder = new IntArray(baseActionOrder);
	public IntArray vehicleOrder = new IntArray(baseVehicleOrder);
	public IntArray puzzleOrder = new IntArray(basePuzzleOrder);
	public IntArray casualOrder = new IntArray(baseCasualOrder);
	public IntArray recreationOrder = new IntArray(baseRecreationOrder);
	/**
	 * Ordered to match CATEGORY ordinals and iconBounds, not the declaration order above.
	 */
	public final IntArray[] categoryOrder						= new IntArray[]{casualOrder, recreationOrder, arcadeOrder, actionOrder, vehicleOrder, puzzleOrder};

	/**
	 * Badge lists keyed by the same room or game indices as the order arrays. draw checks new
	 * first, then updated, then featured, so an index in several lists shows only the first match.
	 */
	final int[] ROOMS_NEW 			= new int[]{};
	final int[] ROOMS_UPDATED 		= new int[]{18};
	final int[] ROOMS_FEATURED 		= new int[]{25, 20, 19, 2, 9, 27};
	final int[] GAMES_NEW 			= new int[]{};
	final int[] GAMES_UPDATED 		= new int[]{31};
	final int[] GAMES_FEATURED 		= new int[]{};
	
	
	//APP OPTIONS
	boolean showHint;
	/**
	 * Phase in degrees of the hint's pulse, advanced in draw.
	 */
	float hintD;
	/**
	 * Scroll offset added to every section's y when drawing and subtracted from the touch y when
	 * hit-testing; 0 shows the top, and updateSwipe keeps it between 0 and the bottom limit.
	 */
	float menuPos;

	
	/**
	 * One background tile texture per category, loaded as tile_0 to tile_5 by ordinal.
	 */
	Texture[] tileR = new Texture[6];

	/**
	 * Sized from the four game lists (16+16+20+16 = 68), so every game index must be below that
	 * sum; roomIconR likewise gets 14+14 = 28 slots for room indices.
	 */
	TextureRegion[] gameIconR = new TextureRegion[arcadeOrder.size+actionOrder.size+puzzleOrder.size+vehicleOrder.size];
	TextureRegion[] roomIconR = new TextureRegion[recreationOrder.size+casualOrder.size];
	TextureRegion[] catR = new TextureRegion[6];
	TextureRegion newR, updatedR, featuredR, headerR, hintR, frameR, shadowR;
	Rectangle[] casualBounds, recreationBounds ,arcadeBounds, actionBounds, puzzleBounds, vehicleBounds;
	/**
	 * Gestures act on the icons only when touch-down fell in the lowest 628 units of the 800-unit
	 * screen, leaving the top 172 to the header.
	 */
	Rectangle appArea = new Rectangle(0, 0, 480, 628);
	/**
	 * Per category, one rectangle per grid slot in unscrolled content coordinates, built by
	 * updateAppLibrary.
	 */
	Rectangle[][] iconBounds;
	/**
	 * Unscrolled y of each section's top line, used for the category banner, the background tiles
	 * and setCategory.
	 */
	int[] categoryStartY = new int[CATEGORY.values().length];
	
	/**
	 * Each callback converts or reuses the touch-down point and returns false, so none reports the
	 * event as handled.
	 */
	GestureDetector.GestureAdapter gestures = new GestureDetector.GestureAdapter() {
		public boolean touchDown (float x, float y, int pointer, int button) {
			// Converts the raw point by the Tools.Sx and Tools.Sy factors and flips y against 800,
			// since screen y grows downward while the drawing space grows upward.
			AppLoader.this.x = x*Tools.Sx;
			AppLoader.this.y = 800-y*Tools.Sy;
			// A new touch inside the icon area stops any running fling.
			if (appArea.contains(AppLoader.this.x, AppLoader.this.y)) {
				flingVel = 0;
			}
			return false;
		}
		public boolean pan(float x, float y, float deltaX, float deltaY){
			if (appArea.contains(AppLoader.this.x, AppLoader.this.y)) {
				// Screen deltaY is positive for a downward drag, so dragging down lowers menuPos
				// and moves the content down. Any drag also hides the hint, and because saveData
				// stores the flag, it stays hidden later too.
				menuPos -= deltaY*Tools.Sy;
				showHint = false;
			}
			return false;
		}
		public boolean fling(float velX, float velY, int button){
			if (appArea.contains(AppLoader.this.x, AppLoader.this.y)) {
				// Dividing by 35 turns the fling speed into a per-frame step. For example, velY
				// -700 (an upward fling) gives -20 times Sy, which updateSwipe subtracts from
				// menuPos, scrolling the content up.
				flingVel = velY/35*Tools.Sy;
				showHint = false;
			}
			return false;
		}
		public boolean tap(float x, float y, int count, int button){
			// Tests each slot against y minus menuPos, turning the on-screen point back into
			// content coordinates; every matching slot launches, as there is no early exit.
			if (appArea.contains(AppLoader.this.x, AppLoader.this.y)) {
				for (int i = 0; i < iconBounds.length; i++) {
					for (int j = 0; j < iconBounds[i].length; j++) {
						if (iconBounds[i][j].contains(AppLoader.this.x, AppLoader.this.y-menuPos)) {
							// Grid slot j becomes an app index through the category's order list.
							int newIndex = categoryOrder[i].get(j);
							g.playSound(a.hardPressS);
							// Casual and recreation sections hold rooms; the other four hold
							// games.
							if (i == CATEGORY.CASUAL.ordinal() || i == CATEGORY.RECREATION.ordinal()) {
								loadRoom(newIndex);
							} else {
								loadGame(newIndex);
							}
						}
					}
				}
			}
			// Checked on every tap, inside or outside appArea.
			if (exitCirc.contains(AppLoader.this.x,  AppLoader.this.y)) {
				g.playSound(a.hardPressS);
				leave();
			}
			return false;
		}
	};

	/**
	 * Replaced by a fresh manager in each load and disposed in dispose.
	 */
	public AssetManager manager = new AssetManager();

	/**
	 * Becomes the input processor only after assets finish loading, through enableInputProcessor.
	 */
	GestureDetector detector = new GestureDetector(gestures);

	protected static final String folder = "rooms/appLoader/";

	/**
	 * Builds the icon rectangles at once, so iconBounds and categoryStartY exist before load,
	 * update or draw use them. It then fixes the portrait layout and restores the saved hint flag,
	 * which defaults to shown.
	 */
	public AppLoader(Game game) {
		super(game);

		updateAppLibrary();

		landscape = false;
		exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
		showHint = prefs.getBoolean(SAVE_PREP+"showHint", true);
	}
	
	/**
	 * Lays icons out in four columns: slot b of row a sits at x = 15 + 120b and y = 405 - 102a
	 * plus the running section offset yAdd. After a section's last slot, yAdd drops by that row
	 * index times 102 plus 233. For example, casual has 14 entries that end in row 3, so yAdd
	 * becomes -539 and recreation starts at 555 - 539 = 16. A category with no entries adds no
	 * rows and no offset.
	 */
	public void updateAppLibrary() {
		casualBounds = new Rectangle[casualOrder.size];
		recreationBounds = new Rectangle[recreationOrder.size];
		arcadeBounds = new Rectangle[arcadeOrder.size];
		actionBounds = new Rectangle[actionOrder.size];
		vehicleBounds = new Rectangle[vehicleOrder.size];
		puzzleBounds = new Rectangle[puzzleOrder.size];
		iconBounds = new Rectangle[][]{casualBounds, recreationBounds, arcadeBounds, actionBounds, vehicleBounds, puzzleBounds};

		float yAdd = 0;
		for (int i = 0; i < iconBounds.length; i++) {
			//Increment Y blocks
			categoryStartY[i] = (int)yAdd+START_Y;

			int colCount = 4;
			// Float division makes a partial last row count; 14/4 = 3.5 rounds up to 4 rows.
			short rowCount = (short)(MathUtils.ceil(iconBounds[i].length/(float)colCount));
			for (int a = 0; a < rowCount; a++) {
				for (int b = 0; b < colCount; b++) {
					int position = a*colCount+b;
					iconBounds[i][position] = new Rectangle((60f+b*(120f))-45, 405-(a*GAP_Y_ICONS)+yAdd, BOUND_WIDTH, BOUND_HEIGHT);
					// Stops at the last entry so a short final row gets no extra rectangles; since
					// that entry is always in the last row, leaving the inner loop also ends the
					// section.
					if (position+1 >= iconBounds[i].length) {
						yAdd -= a*GAP_Y_ICONS+233;
						break;
					}
				}
			}
		}
	}

	/**
	 * Creates every game instance once; loadGame hands these same objects to g.appToLoad, so it
	 * must not run before this. Only the games in the final list join the shared banner list.
	 */
	public void initializeGames() {
		basket = new Basket(g);
		bees = new Bees(g);
		bouncy = new Bouncy(g);
		boxes = new Boxes(g);
		stack = new Stack(g);
		match3 = new Match3(g);
		cars = new Cars(g);
		planets = new Planets(g);
		sliceFruit = new SliceFruit(g);
		circleJump = new BeachJump(g);
		stick = new Stick(g);
		birdJump = new BirdJump(g);
		retry = new Retry(g);
		garbage = new Garbage(g);
		tiles = new Tiles(g);
		train = new TrainCircles(g);
		balloon = new Balloon(g);
		frogger = new Frogger(g);
		hillClimb = new HillClimb(g);
		brickBreaker = new BrickBreaker(g);
		goldMiner = new GoldMiner(g);
		scuffedBirds = new ScuffedBirds(g);
		pirates = new Pirates(g);
		avoid = new Avoid(g);
		grappling = new Grappling(g);
		stairs = new Stairs(g);
		surfer = new Surfer(g);
		flappy = new Flappy(g);
		cannonLand = new CannonLand(g);
		ballJump = new BallJump(g);
		barrelJump = new BarrelJump(g);
		volleyBall = new VolleyBall(g);
		swingCopter = new SwingCopter(g);
		pipes = new Pipes(g);
		jump = new Jump(g);
		arrow = new Arrow(g);
		snake = new Snake(g);
		candyDrop = new CandyDrop(g);
		twistyWheel = new TwistyWheel(g);
		umbrella = new Umbrella(g);
		fallDown = new FallDown(g);
		ninja = new Ninja(g);
		chopTree = new ChopTree(g);
		timber = chopTree;
		dance = new Dance(g);
		ropeJump = new RopeJump(g);
		skiis = new Skiis(g);
		bubbleShooter = new BubbleShooter(g);
		doubleLanes = new DoubleLanes(g);
		burgers = new Burgers(g);
		tinyWings = new TinyWings(g);
		cartoon = new Cartoon(g);
		fisherman = new Fisherman(g);
		pineapplePen = new PineapplePen(g);
		colorMixing = new ColorMixing(g);
		unblock = new Unblock(g);
		towerDefense = new TowerDefense(g);
		slugSlide = new SlugSlide(g);
		golf = new Golf(g);
		drawing = new Drawing(g);
		wack = new Wack(g);
		simon = new Simon(g);
		speedy = new Speedy(g);
		drift = new Drift(g);
		bubbleSplit = new BubbleSplit(g);
		crushBugs = new CrushBugs(g);
		reaction = new Reaction(g);
		math = new MathGame(g);
		
		//Add them to banner list
		g.appsWithBanners.addAll(new AppHandler[]{avoid, ballJump, basket, bees, birdJump, bouncy, boxes, brickBreaker, burgers, candyDrop, cars, dance, drawing, drift, flappy, frogger, goldMiner, golf, match3, math, pineapplePen, planets, simon, skiis, sliceFruit, slugSlide, snake, stack, stairs, stick, swingCopter, timber, twistyWheel, unblock, wack});
	}

	/**
	 * Creates every room instance. loadRoom, onPause, onResume, saveData, elapseTime and
	 * updateAlways use these fields, so this must run first. Six of the rooms join the banner
	 * list.
	 */
	public void initializeRooms() {
		garden = new Garden(g);
		outdoor = new Outdoor(g);
		blocks = new Blocks(g);
		aquarium = new Aquarium(g);
		paint = new Paint(g);
		petEvolve = new Evolution(g);
		petEvolveWater = new EvolutionWater(g);
		cards = new Cards(g);
		stickers = new Stickers(g);
		drums = new Drums(g);
		piano = new Piano(g);
		guitar = new Guitar(g);
		cooking = new Cooking(g);
		garage = new Garage(g);
		toys = new Toys(g);
		bomber = new Bomber(g);
		zoo = new Zoo(g);
		christmas = new Christmas(g);
		restaurant = new Restaurant(g);
		platformer = new Platformer(g);
		terraria = new Terraria(g);
		funrun = new FunRun(g);
		highschool = new HighSchool(g);
		doctor = new Doctor(g);
		zoo2 = new Zoo2(g);
		coloringBook = new ColoringBook(g);
		farm = new Farm(g);
		bmx = new Bmx(g);
		houseDefense = new HouseDefense(g);
		angryBirds = new AngryBirds(g);
		gallery = new Gallery(g);
		observatory = new Observatory(g);
		constellations = new Constellations(g);

		g.appsWithBanners.addAll(new AppHandler[]{garden, zoo, christmas, cards, petEvolve, petEvolveWater});
	}

	/**
	 * Forwards resume only to the paint and coloring book rooms.
	 */
	public void onResume() {
		paint.onResume();
		coloringBook.onResume();
	}

	/**
	 * Forwards pause to a fixed set of rooms; the restaurant is paused through its shop object.
	 */
	public void onPause(){
		outdoor.onPause();
		paint.onPause();
		aquarium.onPause();
		restaurant.shop.onPause();
		coloringBook.onPause();
	}

	/**
	 * Writes the hint flag under the key the constructor reads, then has each listed room save its
	 * own state; rooms not listed save nothing through this call.
	 */
	public void saveData(){
		prefs.putBoolean(SAVE_PREP+"showHint", showHint);
		christmas.saveData();
		aquarium.saveData();
		garden.saveData();
		outdoor.saveData();
		garage.saveData();
		toys.saveData();
		bomber.saveData();
		zoo.saveData();
		restaurant.saveData();
		terraria.saveData();
		platformer.saveData();
		bmx.saveData();
		paint.saveData();
		petEvolve.saveData();
		petEvolveWater.saveData();
		stickers.saveData();
		cards.saveData();
		zoo2.saveData();
		farm.saveData();
		houseDefense.saveData();
		angryBirds.saveData();
		gallery.saveData();
		observatory.saveData();
	}

	/**
	 * Maps a game index 0 to 67 to its instance, sets both flags and starts the app-to-app
	 * transition. An index with no case leaves g.appToLoad as it was, while the flags and the
	 * transition still run. Index 9 in the puzzle list and 43 in the action list resolve to one
	 * ChopTree.
	 */
	public void loadGame(int index) {
		switch (index) {
			case 0:	g.appToLoad = basket; 			break;
			case 1:	g.appToLoad = bees; 				break;
			case 2:	g.appToLoad = bouncy; 			break;
			case 3:	g.appToLoad = boxes; 			break;
			case 4:	g.appToLoad = stack; 			break;
			case 5:	g.appToLoad = match3; 			break;
			case 6:	g.appToLoad = cars; 				break;
			case 7:	g.appToLoad = planets; 			break;
			case 8:	g.appToLoad = sliceFruit; 		break;
			case 9:	g.appToLoad = timber; 			break;
			case 10:g.appToLoad = stick; 			break;
			case 11:g.appToLoad = circleJump; 	break;
			case 12:g.appToLoad = birdJump; 			break;
			case 13:g.appToLoad = retry; 			break;
			case 14:g.appToLoad = garbage; 			break;
			case 15:g.appToLoad = tiles; 			break;
			case 16:g.appToLoad = train; 			break;
			case 17:g.appToLoad = balloon; 			break;
			case 18:g.appToLoad = frogger; 			break;
			case 19:g.appToLoad = hillClimb; 		break;
			case 20:g.appToLoad = brickBreaker; 		break;
			case 21:g.appToLoad = goldMiner; 		break;
			case 22:g.appToLoad = scuffedBirds; 		break;
			case 23:g.appToLoad = pirates; 			break;
			case 24:g.appToLoad = avoid; 			break;
			case 25:g.appToLoad = grappling; 		break;
			case 26:g.appToLoad = stairs; 			break;
			case 27:g.appToLoad = surfer; 			break;
			case 28:g.appToLoad = flappy; 			break;
			case 29:g.appToLoad = cannonLand; 		break;
			case 30:g.appToLoad = ballJump; 			break;
			case 31:g.appToLoad = barrelJump; 		break;
			case 32:g.appToLoad = volleyBall; 		break;
			case 33:g.appToLoad = swingCopter; 		break;
			case 34:g.appToLoad = pipes; 			break;
			case 35:g.appToLoad = jump; 				break;
			case 36:g.appToLoad = arrow; 			break;
			case 37:g.appToLoad = snake; 			break;
			case 38:g.appToLoad = candyDrop; 		break;
			case 39:g.appToLoad = twistyWheel; 		break;
			case 40:g.appToLoad = umbrella; 			break;
			case 41:g.appToLoad = fallDown; 			break;
			case 42:g.appToLoad = ninja; 			break;
			case 43:g.appToLoad = chopTree; 			break;
			case 44:g.appToLoad = dance; 			break;
			case 45:g.appToLoad = skiis; 			break;
			case 46:g.appToLoad = ropeJump; 			break;
			case 47:g.appToLoad = bubbleShooter; 	break;
			case 48:g.appToLoad = doubleLanes; 		break;
			case 49:g.appToLoad = burgers; 			break;
			case 50:g.appToLoad = tinyWings; 		break;
			case 51:g.appToLoad = cartoon; 			break;
			case 52:g.appToLoad = fisherman; 		break;
			case 53:g.appToLoad = pineapplePen; 		break;
			case 54:g.appToLoad = colorMixing; 		break;
			case 55:g.appToLoad = unblock; 			break;
			case 56:g.appToLoad = towerDefense; 		break;
			case 57:g.appToLoad = slugSlide; 		break;
			case 58:g.appToLoad = golf; 				break;
			case 59:g.appToLoad = drawing; 			break;
			case 60:g.appToLoad = wack; 				break;
			case 61:g.appToLoad = simon; 			break;
			case 62:g.appToLoad = speedy; 			break;
			case 63:g.appToLoad = drift; 			break;
			case 64:g.appToLoad = bubbleSplit; 		break;
			case 65:g.appToLoad = crushBugs; 		break;
			case 66:g.appToLoad = reaction; 			break;
			case 67:g.appToLoad = math; 				break;
		}
		havingFun = true;
		playingGame = true;
		g.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * Room counterpart of loadGame for indices 0 to 27. It sets havingFun but never playingGame.
	 */
	public void loadRoom(int index) {
		switch (index) {
			case 0:	g.appToLoad = bomber; 			break;
			case 1:	g.appToLoad = garden; 			break;
			case 2:	g.appToLoad = stickers; 			break;
			case 3:	g.appToLoad = petEvolve; 		break;
			case 4:	g.appToLoad = aquarium; 			break;
			case 5:	g.appToLoad = cards; 			break;
			case 6:	g.appToLoad = petEvolveWater; 	break;
			case 7:	g.appToLoad = blocks; 			break;
			case 8:	g.appToLoad = houseDefense; 		break;
			case 9:	g.appToLoad = coloringBook; 		break;
			case 10:g.appToLoad = piano; 			break;
			case 11:g.appToLoad = drums; 			break;
			case 12:g.appToLoad = guitar; 			break;
			case 13:g.appToLoad = toys; 				break;
			case 14:g.appToLoad = paint; 			break;
			case 15:g.appToLoad = outdoor; 			break;
			case 16:g.appToLoad = zoo; 				break;
			case 17:g.appToLoad = christmas; 		break;
			case 18:g.appToLoad = restaurant; 		break;
			case 19:g.appToLoad = platformer; 		break;
			case 20:g.appToLoad = terraria; 			break;
			case 21:g.appToLoad = funrun; 			break;
			case 22:g.appToLoad = highschool; 		break;
			case 23:g.appToLoad = doctor; 			break;
			case 24:g.appToLoad = zoo2; 				break;
			case 25:g.appToLoad = farm; 				break;
			case 26:g.appToLoad = bmx; 				break;
			case 27:g.appToLoad = angryBirds; 		break;
		}
		havingFun = true;
		g.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * Runs each frame: it polls asset loading until done, lets an open in-app shop take over, and
	 * otherwise applies fling momentum and scroll limits. It stores g.delta rather than the
	 * parameter, and draw uses that value to time the hint animation.
	 */
	@Override
	public void update(float delta) {
		this.delta = g.delta;
		justTouched = m.justTouched;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		if (m.inAppShop.active) {
			m.inAppShop.update();
			return;
		}

		//CONTROLS
		updateSwipe();
	}

	/**
	 * Queues asynchronous loads of the atlas and one tile per category, named by ordinal; nothing
	 * is usable until updateAssets sees the manager finish.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder+"items.atlas", TextureAtlas.class);
		for (int i = 0; i < iconBounds.length; i++) {
			manager.load(folder+"tiles/tile_"+i+".png", Texture.class);
		}
	}

	/**
	 * Reports progress each frame. Once manager.update returns true, all queued assets are done,
	 * so textures and regions are fetched, and the icon arrays are filled for draw to index by app
	 * index.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder+"items.atlas", TextureAtlas.class);
			for (int i = 0; i < iconBounds.length; i++) {
				tileR[i] = manager.get(folder+"tiles/tile_"+i+".png", Texture.class);
			}
			headerR = atlas.findRegion("header");
			newR = atlas.findRegion("new");
			updatedR = atlas.findRegion("updated");
			featuredR = atlas.findRegion("featured");
			hintR = atlas.findRegion("hint");
			frameR = atlas.findRegion("frame");
			shadowR = atlas.findRegion("shadow");
			Tools.loadArray(atlas, catR, "split_");
			Tools.loadArray(atlas, gameIconR, "gameIcon");
			Tools.loadArray(atlas, roomIconR, "room");
			// Cleared before onAssetsLoaded so update stops polling from the frame after loading
			// ends.
			loadingAssets = false;
			onAssetsLoaded();
		}
	}

	/**
	 * Input starts only here, so no tap can launch anything while the loading screen shows.
	 */
	private void onAssetsLoaded() {
		enableInputProcessor();
	}

	/**
	 * Routes all input to the gesture detector, replacing whatever processor was set.
	 */
	public void enableInputProcessor() {
		Gdx.input.setInputProcessor(detector);
	}

	/**
	 * Scrolls so the chosen section's top line lands at y 565 on screen, then clamps through
	 * updateSwipe. For arcade, which starts at -523, menuPos becomes 1088. Casual instead resets
	 * to the top, and it is the only choice that keeps the hint.
	 */
	public void setCategory(CATEGORY category) {
		//Clear flings
		menuPos = -categoryStartY[category.ordinal()]+565;
		flingVel = 0;
		updateSwipe();
		if (category != CATEGORY.CASUAL) {
			showHint = false;
		} else {
			menuPos = 0;
		}
	}

	/**
	 * Draws in a fixed 480 by 800 projection. The opaque background goes first with blending off,
	 * then each section's banner and icons, then the pulsing hint, header, coins, exit button and
	 * any open shop, so later items cover the scrolled content.
	 */
	@Override
	public void draw() {
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();
		
		b.disableBlending();

		//Colors
		b.setColor(24/255f, 37/255f, 109/255f, 1);

		//Header
		b.draw(a.whiteR, 0, categoryStartY[0]+menuPos, 480, 200);

		//Midsection grids
		b.setColor(0.9f, 0.9f, 0.9f, 0.65f);

		//Background
		b.setColor(Color.WHITE);
		// Each section gets enough 169-unit tiles to cover its rows plus 300. Casual's 4 rows give
		// 408 + 300 = 708, so ceil(708/169) = 5 tiles, stacked downward from 4 units above the
		// section's top line.
		for (int i = 0; i < iconBounds.length; i++) {
			int linesHeight = GAP_Y_ICONS*MathUtils.ceil(iconBounds[i].length/4f);
			int tiles = MathUtils.ceil((linesHeight+300)/TILE_HEIGHT);
			for (int j = 0; j < tiles; j++) {
				b.draw(tileR[i], 0, categoryStartY[i]+menuPos-j*TILE_HEIGHT-TILE_HEIGHT+4);
			}
		}

		// Re-enables blending for the banners, shadows and icons drawn next.
		b.setColor(Color.WHITE);
		b.enableBlending();
		
		//Place each category box
		for (int i = 0; i < iconBounds.length; i++) {
			// Category banner at x 240, half the screen width, on the section's top line.
			m.drawTexture(catR[i], 240, categoryStartY[i]+menuPos);
			for (int j = 0; j < iconBounds[i].length; j++) {
				float x = iconBounds[i][j].x;
				float y = iconBounds[i][j].y+menuPos;

				boolean isRoom = i == CATEGORY.CASUAL.ordinal() || i == CATEGORY.RECREATION.ordinal();
				TextureRegion[] arrayToUse = isRoom ? roomIconR : gameIconR;

				// Same slot-to-index lookup as tap, here choosing the icon region and its badge.
				int positionInArray = categoryOrder[i].get(j);
				TextureRegion iconToUse = arrayToUse[positionInArray];
				int shadowOffset = 5;
				// Icon, shadow and frame get the slot's center point, since 45 and 35 are half of
				// BOUND_WIDTH and BOUND_HEIGHT; the shadow shifts 5 right and 5 down.
				float xD = x+45;
				float yD = y+35;
				m.drawTexture(shadowR, xD+shadowOffset, yD-shadowOffset, 1.2f);

				//Icon Markings
				if (isRoom && Tools.arrayContainsValue(ROOMS_NEW, positionInArray) || !isRoom && Tools.arrayContainsValue(GAMES_NEW, positionInArray)) {
					// Badge near the slot's upper-left, 83 units above its bottom edge.
					m.drawTexture(newR, x+16, y+83);
				} else
					if (isRoom && Tools.arrayContainsValue(ROOMS_UPDATED, positionInArray) || !isRoom && Tools.arrayContainsValue(GAMES_UPDATED, positionInArray)) {
						m.drawTexture(updatedR, x+16, y+83);
					} else
						if (isRoom && Tools.arrayContainsValue(ROOMS_FEATURED, positionInArray) || !isRoom && Tools.arrayContainsValue(GAMES_FEATURED, positionInArray)) {
							m.drawTexture(featuredR, x+16, y+83);
						}

				m.drawTexture(iconToUse, x+45, y+35, 1.2f);
				// The frame is tinted black, then the tint is reset so later draws are not
				// darkened.
				b.setColor(Color.BLACK);
				m.drawTexture(frameR, x+45, y+35, 1.2f);
				b.setColor(Color.WHITE);
			}
		}
		
		if (showHint) {
			// Advances 200 degrees per second, so the pulse repeats every 1.8 seconds.
			hintD += delta*200;
			float scl = 0.5f+MathUtils.sinDeg(hintD)/2f;
			// Maps the 0..1 sine onto 0.2..0.9. At hintD 90 the sine is 1, giving 0.9 alpha and a
			// drawn height of 0.54 of the hint's own.
			scl = 0.2f+0.7f*scl;
			b.setColor(1, 1, 1, scl);
			b.draw(hintR, 0, 0, a.w(hintR), a.h(hintR)*scl*0.6f);
			b.setColor(Color.WHITE);
		}
		
		// The header is drawn after the scrolling content so it covers icons passing under it,
		// with 12 units left above the top edge.
		b.draw(headerR, 0, 800-a.h(headerR)+12);
		
		g.drawLargeCoins(0, 11);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);

		// The shop is drawn last, over everything else.
		if (m.inAppShop.active) {
			m.inAppShop.draw();
		}

		b.end();
	}

	/**
	 * Detaches input first, then frees every asset the current manager loaded.
	 */
	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		manager.dispose();
	}

	/**
	 * Runs each time the launcher becomes current. It resets both fun flags, plays the theme,
	 * switches to portrait, registers itself as g.app and reloads assets with a new manager; the
	 * detector is installed again once loading ends.
	 */
	@Override
	public void load() {
		havingFun = false;
		playingGame = false;
		a.loadMusic(Songs.THEME);

		g.m.setOrientation(PORTRAIT);
		g.app = this;
		manager = new AssetManager();
		loadAssets();
	}

	/**
	 * Same exit path the exit button takes in tap.
	 */
	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	/**
	 * Called every frame and from setCategory. A fling moves menuPos only while its step exceeds
	 * 3.5, and each call keeps 93 percent of it, so a step of 20 drops below 3.5 after 25 calls.
	 * Reaching either scroll limit ends the fling.
	 */
	void updateSwipe() {
		float flingAmount = 3.5f;
		if (flingVel > flingAmount || flingVel < -flingAmount) {
			menuPos -= flingVel;
		}
		flingVel *= 0.93f;

		int index = iconBounds.length-1;
		// The bottom limit sits 50 past the last puzzle slot's y. With the current lists that slot
		// is at -2698, giving 2748. The last category must be non-empty for this lookup.
		float maxPos = -iconBounds[index][iconBounds[index].length-1].y+50;
		if (menuPos > maxPos) {
			menuPos = maxPos;
			flingVel = 0;
		}
		// Checked after the bottom limit, so the top wins if the content is too short to scroll.
		if (menuPos < 0) {
			menuPos = 0;
			flingVel = 0;
		}
	}
	
	/**
	 * Passes the given milliseconds on to the four rooms that take elapsed time.
	 */
	public void elapseTime(int timeMillis) {
		aquarium.elapseTime(timeMillis);
		garden.elapseTime(timeMillis);
		gallery.elapseTime(timeMillis);
		observatory.elapseTime(timeMillis);
	}
	
	/**
	 * Forwards to four rooms; like elapseTime, it needs initializeRooms to have run.
	 */
	public void updateAlways() {
		garden.updateAlways();
		zoo.updateAlways();
		gallery.updateAlways();
		observatory.updateAlways();
	}
}
