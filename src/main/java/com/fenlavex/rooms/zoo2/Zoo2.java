/*
 * Runs a zoo-building screen on a diamond-shaped tile grid, where the player places roads, vanity
 * items, vendors and habitats, bulldozes them, and has them saved to and restored from
 * preferences. The shared state is the tiles list, kept sorted by drawOrderY, plus the
 * tileOccupied and roadOccupied grids that placement checks and removal clears. Each frame, update
 * routes touches to the habitat helper, the shop, the active build mode or the main menu, and
 * world taps arrive through tappedOnScreen. Panel fades in alpha and targetAlpha act as a state
 * machine: setAlpha switches modes only when a fade finishes. Calls must follow load, then
 * onAssetsLoaded, before any game logic runs, because update only calls a.update() while
 * loadingAssets is true.
 */
package com.fenlavex.rooms.zoo2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.Tools;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

public class Zoo2 extends AppHandler
{
	/**
	 * Prefix on every preference key this class reads or writes; keys are built as prefix, name
	 * and index, for example "zoo2_tileX3" for tile 3's x.
	 */
	final static String save_prep = "zoo2_";

	SubMenu subMenu;
	Zoo2Assets a;
	Particles particles;
	Shop shop;
	HabitatHelper habitatHelper;
	
	/**
	 * x and y are the touch position copied from g.x and g.y each update and tested against the
	 * GUI circles, which sit in the 800x480 space that drawGUI sets up; delta is kept so that draw
	 * and setAlpha can use it.
	 */
	float x, y, delta;
	boolean justTouched, isTouched;
	/**
	 * coinT times the coin animation, handA is the fading alpha of the hand hint (set to 1 on a
	 * blocked tap), and sortTilesT counts toward the next half-second re-sort.
	 */
	float coinT, handA, sortTilesT;
	/**
	 * Grows by every amount passed to makePurchase and is saved and restored with the camera.
	 */
	float zooValue;
	
	//A = animation
	protected final static int A_SHOP = 0, A_BUILD = 1, A_GUI = 2, A_BULLDOZER = 3, A_LEVELUP = 4, A_ROAD = 8, A_HABITAT = 7, A_CONSTRUCT_HABITAT = 11;
	
	/**
	 * MENU_ROTATION and SETTINGS_ROTATION index the alpha arrays, and setAlpha sets subMenu flags
	 * when they reach their target; CLOUDS_MADE happens to share the value 10 but only sizes the
	 * cloud arrays.
	 */
	protected final static int MENU_ROTATION = 9, SETTINGS_ROTATION = 10, CLOUDS_MADE = 10; //Number of clouds
	//Tile categories
	protected final static int SHOP = 0, PLANT = 1, ENTRANCE = 2, VANITY = 3, HABITAT = 4, PEDESTRIAN = 5, ROAD = 6, VENDOR = 7, ENTRANCE_ROAD = 8;
	/**
	 * A cell (x, y) is drawn at (x * 50, y * 25) as a 100x50 diamond, so occupied cells have x and
	 * y of equal parity; translateTile and getHabitatGrid both keep to this.
	 */
	protected final static int WIDTH = 60, HEIGHT = 120; //Grid size in tiles
	/**
	 * COIN_CD is seconds per coin animation frame, so 10 frames give a 0.8 s loop in updateCoin.
	 */
	protected final static float COIN_CD = 0.08f, HABITAT_MENU_HEIGHT = 100;
	ShapeRenderer shapeRenderer;
	/**
	 * possiblePlacement holds the result of the last space check for toPlaceX/toPlaceY, and a
	 * second tap on that cell only builds when it is true; justPlacedHabitat keeps the exit button
	 * hidden and stops setAlpha from restoring the menu when the habitat panel fades.
	 */
	boolean possiblePlacement, placingRoad, placingVanity, bulldozer, justPlacedHabitat, placingHabitat, placingVendor;
	/**
	 * A cloud whose speed is 0 has not been placed yet, which drawClouds uses to scatter it across
	 * the whole world the first time.
	 */
	private float[] cloudX = new float[CLOUDS_MADE];
	private float[] cloudY = new float[CLOUDS_MADE];
	private float[] cloudSpeed = new float[CLOUDS_MADE];
	private float[] cloudSize = new float[CLOUDS_MADE];
	/**
	 * spawnPedestrianCD counts down to the next spawn attempt; tapCD blocks tappedOnScreen for 0.2
	 * s after a GUI button so the same touch cannot also place something; iconDeg drives the
	 * iconPulse scale.
	 */
	float spawnPedestrianCD, tapCD, iconDeg, iconPulse;
	Random gen = new Random();
	/**
	 * toPlaceX and toPlaceY of -1 mean no pending cell, and draw shows a preview only when both
	 * are zero or more; tmpX and tmpY are the cell of the last world tap.
	 */
	public int pedestriansActive, vanityToPlace, coinFrame, tmpX, tmpY, toPlaceX = -1, toPlaceY = -1, vendorToPlace;
	/**
	 * Per-slot fade speed in alpha units per second, so a slot with speed 3 goes from 1 to 0 in
	 * about 0.33 s; the A_GUI slot starts at 1 so the main menu is visible from the first frame.
	 */
	float[] ALPHA_SPEED = new float[]{3, 3, 3, 3, 3, .4f, 0, 3, 3, 1, 1, 3}, alpha = new float[]{0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0};
	float[] targetAlpha = new float[]{0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 0};
	/**
	 * Updated and pruned in update once inactive, and drawn in drawGUI.
	 */
	Array<FlyingCoin> flyingCoins = new Array<FlyingCoin>();
	/**
	 * Touch position unprojected into world coordinates every update; tappedOnScreen and
	 * performAction use this rather than x and y.
	 */
	Vector3 mouse = new Vector3();
	
	/**
	 * Road placement checks only roadOccupied, and every other placement checks only tileOccupied;
	 * both are indexed [x][y] within WIDTH by HEIGHT.
	 */
	boolean tileOccupied[][] = new boolean[WIDTH][HEIGHT], roadOccupied[][] = new boolean[WIDTH][HEIGHT];
	SkeletonRenderer renderer;
	/**
	 * roadType is 0 to 4, picked with roadTypeCirc; habitat is 0 to 2 and indexes habitatSize.
	 */
	public int roadType, habitat;
	/**
	 * Texture for the current build preview and its panel icon, scaled to fit by
	 * drawBuildPlacingTexture.
	 */
	TextureRegion placingTexture;
	
	/**
	 * Screen-space hit areas; exitCirc is also where the exit button is drawn.
	 */
	Circle exitCirc = new Circle(186, 448, 40), buildCirc = new Circle(749, 434, 40);
	
	/**
	 * Used as the type of the entrance tile, and draw and tappedOnScreen recognise the entrance by
	 * this type value.
	 */
	protected static final int ENTRANCE_INCOME = 98;
	Array<Tile> tiles = new Array<Tile>();
	/**
	 * Reused scratch list of indexes into tiles, refilled on each spawn attempt.
	 */
	Array<Integer> availTiles = new Array<Integer>();
	/**
	 * Cancel button for bulldozer, vanity and vendor modes; bottomRightRoadCirc cancels road and
	 * habitat modes, and the three fence circles choose the habitat size.
	 */
	Circle bottomRightCirc = new Circle(675, 448, 40);
	Circle bottomRightRoadCirc = new Circle(746, 50, 50), fenceTop = new Circle(746, 393, 40);
	Circle fenceMiddle = new Circle(746, 292, 40), fenceBottom = new Circle(746, 193, 40);
	Array<ScoreText> scoreText = new Array<ScoreText>();
	/**
	 * Five road type buttons stacked 75 px apart, matching the icons drawGUI draws at y = 410 - i
	 * * 75.
	 */
	Circle roadTypeCirc[] = new Circle[5];
	OrthographicCamera cam;
	CamController controller;
	GestureDetector gestureDetector;
	InputMultiplexer multiplexer;
	/**
	 * Last tile picked by a tap; its showTimer is turned off on the next tap.
	 */
	Tile tileSelected;
	
	//Vars for placing stuff
	int[] habitatSize = new int[]{4, 6, 8};

	/**
	 * Builds the helpers and an 800x480 camera; the multiplexer offers input to the gesture
	 * detector before the habitat helper's detector, in the order added.
	 */
	public Zoo2(Game game)
	{
		super(game);
		
		// Button centres run from y 440 down to 140 in steps of 75, lining up with the road icons.
		roadTypeCirc[0] = new Circle(759, 440, 35);
		roadTypeCirc[1] = new Circle(759, 365, 35);
		roadTypeCirc[2] = new Circle(759, 290, 35);
		roadTypeCirc[3] = new Circle(759, 215, 35);
		roadTypeCirc[4] = new Circle(759, 140, 35);
		
		a = new Zoo2Assets(this);
		particles = new Particles(this);
		shop = new Shop(this);
		habitatHelper = new HabitatHelper(this);
		renderer = new SkeletonRenderer();
		subMenu = new SubMenu(this);
		shapeRenderer = m.shapeRenderer;
		landscape = true;
		
		cam = new OrthographicCamera(800, 480);
		controller = new CamController(cam, this);
		// libGDX GestureDetector arguments: a tap square of half-size 20, a 0.5 s tap count
		// interval, a 2 s long press and a 0.15 s fling delay.
		gestureDetector = new GestureDetector(20, 0.5f, 2, .15f, controller);
		multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(gestureDetector);
		multiplexer.addProcessor(habitatHelper.detector);
		
		sorter = new Sort();
		
		// Marks a fixed set of cells near the grid origin as occupied before any tile loads, so
		// placements there fail and taps there go through getTile instead.
		tileOccupied[0][2] = true;
		tileOccupied[2][0] = true;
		tileOccupied[0][4] = true;
		tileOccupied[1][3] = true;
		tileOccupied[3][1] = true;
		tileOccupied[4][0] = true;
		tileOccupied[2][4] = true;

		// Only the starting zoom; loadSavedData replaces it with the saved zoom or 1.
		cam.zoom = .8f;
	}
	
	@Override
	public void load()
	{
		g.m.setOrientation(false);
		g.app = this;
		// While this flag is set, update skips all game logic and saveData writes nothing.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		a.load();
	}
	
	public void onAssetsLoaded()
	{
		// Input is attached only after assets are loaded, so no gesture can reach tiles before
		// loadSavedData has built them.
		Gdx.input.setInputProcessor(multiplexer);
		
		// Restored before the flag clears, so the first game update already sees the saved zoo.
		loadSavedData();
		loadingAssets = false;
	}
	
	public void saveData()
	{
		// Skips saving while assets load or when another app is current.
		if(! loadingAssets && g.app == this)
		{
			// Every tile in the list is written, including pedestrians and the entrance pieces,
			// but loadTiles only rebuilds VANITY, HABITAT, ROAD and VENDOR entries and passes over
			// the rest.
			prefs.putInteger(save_prep + "tilesToLoad", tiles.size);
			prefs.putFloat(save_prep + "camX", cam.position.x);
			prefs.putFloat(save_prep + "camY", cam.position.y);
			prefs.putFloat(save_prep + "camZoom", cam.zoom);
			prefs.putFloat(save_prep + "zooValue", zooValue);
			
			for(int i = 0; i < tiles.size; i ++)
			{
				Tile tile = tiles.get(i);
				
				//Save everything
				prefs.putInteger(save_prep + "size" + i, tile.size);
				prefs.putInteger(save_prep + "tileX" + i, tile.tileX);
				prefs.putInteger(save_prep + "tileY" + i, tile.tileY);
				prefs.putInteger(save_prep + "category" + i, tile.category);
				prefs.putInteger(save_prep + "type" + i, tile.type);
				
				// Habitat contents go under nested keys, for example "zoo2_habitat3X0" for the x
				// of object 0 in tile 3.
				if(tile.category == HABITAT)
				{
					Habitat tmpHabitat = ((Habitat) tile);
					prefs.putInteger(save_prep + "habitat" + i + "groundTexture", tmpHabitat.groundTexture);
					prefs.putInteger(save_prep + "habitat" + i + "size", tmpHabitat.objectArray.size);
					
					for(int j = 0; j < tmpHabitat.objectArray.size; j ++)
					{
						prefs.putInteger(save_prep + "habitat" + i + "X" + j, tmpHabitat.objectArray.get(j).tileX);
						prefs.putInteger(save_prep + "habitat" + i + "Y" + j, tmpHabitat.objectArray.get(j).tileY);
						prefs.putInteger(save_prep + "habitat" + i + "Item" + j, tmpHabitat.objectArray.get(j).item);
						prefs.putInteger(save_prep + "habitat" + i + "Type" + j, tmpHabitat.objectArray.get(j).type);
					}
				}
			}
			
			// Writes all the puts above to storage in one step.
			prefs.flush();
		}
	}
	
	private void loadSavedData()
	{
		// Missing keys read as 0, so a first run starts at camera position (0, 0), which
		// limitCamera then pushes inside the world on the next update; zoom falls back to 1.
		zooValue = prefs.getFloat(save_prep + "zooValue");
		cam.position.x = prefs.getFloat(save_prep + "camX");
		cam.position.y = prefs.getFloat(save_prep + "camY");
		cam.zoom = prefs.getFloat(save_prep + "camZoom", 1);
		loadTiles();
	}
	
	/**
	 * The entrance and its ten diagonal roads at (0,0) through (9,9) are rebuilt on every load
	 * rather than read from preferences, and both grids are marked on that diagonal.
	 */
	private void loadTiles()
	{
		tiles.add(new Entrance(this, ENTRANCE_INCOME, ENTRANCE, 4, false));
		
		for(int i = 0; i < 10; i ++)
		{
			tiles.add(new Road(this, 99, i, i, false));
			roadOccupied[i][i] = true;
			tileOccupied[i][i] = true;
		}
		
		// A missing tilesToLoad reads as 0, so a fresh install loads only the entrance pieces.
		for(int i = 0; i < prefs.getInteger(save_prep + "tilesToLoad"); i ++)
		{
			int x = prefs.getInteger(save_prep + "tileX" + i);
			int y = prefs.getInteger(save_prep + "tileY" + i);
			int type = prefs.getInteger(save_prep + "type" + i);
			int size = prefs.getInteger(save_prep + "size" + i);
			int category = prefs.getInteger(save_prep + "category" + i);
			
			switch(category)
			{
			case VANITY:
				tiles.add(new Vanity(this, type, x, y, false));
				// Marks the footprint offsets and then the anchor cell; a type with no row in
				// EXTRA_LARGE gives null, so only the anchor is marked.
				occupyTiles(x, y, getExtraSizeArray(type, Vanity.EXTRA_LARGE));
				tileOccupied[x][y] = true;
			break;
				
			case HABITAT:
			{
				// The grid passed in is the cached habitatGrid, shared with other callers; a later
				// call for another size allocates a new array rather than changing this one.
				Habitat tmpHabitat = new Habitat(this, size, x, y, false, getHabitatGrid(size));
				tmpHabitat.groundTexture = prefs.getInteger(save_prep + "habitat" + i + "groundTexture");
				tiles.add(tmpHabitat);
				// The habitat grid includes offset (0, 0), so the anchor cell is covered without a
				// separate mark.
				occupyTiles(x, y, getHabitatGrid(size));
				
				int habitatSize = prefs.getInteger(save_prep + "habitat" + i + "size");
				
				for(int j = 0; j < habitatSize; j ++)
				{
					int item = prefs.getInteger(save_prep + "habitat" + i + "Item" + j);
					int objectX = prefs.getInteger(save_prep + "habitat" + i + "X" + j);
					int objectY = prefs.getInteger(save_prep + "habitat" + i + "Y" + j);
					int objectType = prefs.getInteger(save_prep + "habitat" + i + "Type" + j);
					
					// Objects are restored in saved index order after the habitat exists.
					tmpHabitat.placeObject(item, objectX, objectY, objectType);
				}
			}
			break;
			
			case ROAD:
				tiles.add(new Road(this, type, x, y, false));
			break;
			
			case VENDOR:
				tiles.add(new Vendor(this, type, x, y, false));
				occupyTiles(x, y, getExtraSizeArray(type, Vendor.EXTRA_LARGE));
				tileOccupied[x][y] = true;
			break;
			}
		}
		
		// Sorted once here so the first frame draws in order without waiting for the half-second
		// timer.
		sortTiles();
	}
	
	@Override
	public void dispose()
	{
		// Emptying tiles and the pedestrian count lets the next load start again from the entrance
		// pieces.
		tiles.clear();
		pedestriansActive = 0;
		a.dispose();
		a.loadShop(false);
	}
	
	@Override
	public void leave()
	{
		// Saves before switching apps; the next app is the town when fromTown is set, otherwise
		// the app loader.
		saveData();
		
		if(fromTown)
		{
			fromTown = false;
			g.appToLoad = g.town;
		}
		else
		{
			g.appToLoad = g.appLoader;
		}
		
		g.appTransition.start(Game.APP_TO_APP);
		// Detaches input so gestures stop reaching this screen during the transition.
		Gdx.input.setInputProcessor(null);
	}
	
	@Override
	public void update(float delta)
	{
		//Set our variables
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = g.x;
		y = g.y;
		
		if(! loadingAssets)
		{
			// Re-sorts every half second, so any change in drawOrderY shows up in draw order
			// within 0.5 s without sorting every frame.
			if((sortTilesT += delta) > .5f)
			{
				sortTilesT = 0;
				sortTiles();
			}
			
			if(handA > 0)
			{
				// Fades from 1 to 0 in about 1.4 s.
				handA -= delta * .7f;
			}
			
			//Used for slide in/out
			setAlpha();
			
			//Update flying coins, removing finished ones
			for(int i = flyingCoins.size - 1; i >= 0; i --)
			{
				FlyingCoin coin = flyingCoins.get(i);
				coin.update(delta);
				
				if(coin.active == false)
				{
					flyingCoins.removeIndex(i);
				}
			}
			
			if((spawnPedestrianCD -= delta) <= 0)
			{
				spawnPedestrians();
				// The next attempt comes after a random 5 to 23 s.
				spawnPedestrianCD = gen.nextFloat() * 18 + 5;
			}
			
			// Scale swings between 0.88 and 1.0, with a period of 360 / 160 = 2.25 s.
			iconPulse = 0.94f + 0.06f * MathUtils.sinDeg(iconDeg += 160 * delta);
			
			updateCoin();
			
			controller.update();
			// Clamping comes after the controller moves the camera and before unprojecting, so
			// mouse is computed from the final camera for this frame.
			limitCamera();
			
			mouse.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			cam.unproject(mouse);
			
			for(Tile t: tiles)
			{
				t.update(delta);
			}
				
			// Backward loop again, so removing faded texts skips none.
			for(int i = scoreText.size - 1; i >= 0; i --)
			{
				ScoreText text = scoreText.get(i);
				text.update(delta);
				
				if(text.alpha <= 0)
				{
					scoreText.removeIndex(i);
				}
			}
			
			if(tapCD >= 0)
			{
				tapCD -= delta;
			}
			
			// Only one consumer handles touches each frame: the habitat helper first, then the
			// shop, then the active build mode, then the main menu.
			if(habitatHelper.active)
			{
				habitatHelper.update(delta);
			}
			else if(shop.active)
			{
				shop.update(delta);
			}
			else
			{
				if(justTouched)
				{
					if(bulldozer)
					{
						if(bottomRightCirc.contains(x, y))
						{
							// Cancelling only starts the panel fade-out; setAlpha clears the mode
							// flag when that fade reaches 0.
							stopBuilding(A_BULLDOZER);
						}
					}
					else if(placingVanity || placingVendor)
					{
						if(bottomRightCirc.contains(x, y))
						{
							stopBuilding(A_BUILD);
						}
					}
					else if(placingHabitat)
					{
						// Size buttons are checked before cancel, so one touch can change the size
						// and cancel only if it falls in both circles.
						updateHabitatExtras();
						
						if(bottomRightRoadCirc.contains(x, y))
						{
							stopBuilding(A_CONSTRUCT_HABITAT);
							// Clearing this lets setAlpha restore the main menu once the habitat
							// panel has faded.
							justPlacedHabitat = false;
						}
						
					}
					else if(placingRoad)
					{
						if(bottomRightRoadCirc.contains(x, y))
						{
							stopBuilding(A_ROAD);
						}
						
						for(int i = 0; i < roadTypeCirc.length; i ++)
						{
							// Several circles could match in theory; the last match wins, and
							// tapCD keeps the touch from also placing a road.
							if(roadTypeCirc[i].contains(x, y))
							{
								roadType = i;
								tapCD = .2f;
								placingTexture = a.roadR[i];
							}
						}
					}
					else 
					{
						// Exit is ignored right after a habitat is placed, matching the hidden
						// exit button in drawGUI.
						if(exitCirc.contains(x, y) && ! justPlacedHabitat)
						{
							leave();
						}
						else if(buildCirc.contains(x, y))
						{
							subMenu.tapMenu();
							tapCD = .2f;
						}
						else
						{
							// Menu buttons react only when the menu is at least 95% faded in, so
							// taps during a fade do nothing.
							if(alpha[A_GUI] >= 0.95f)
							{
								subMenu.tapButton(x, y);
							}
						}
					}
				}
			}
		}
		else
		{
			a.update();
		}
	}
	
	/**
	 * Starts fading the given panel out and blocks world taps for 0.2 s, so the cancelling touch
	 * places nothing.
	 */
	void stopBuilding(int A)
	{
		targetAlpha[A] = 0;
		tapCD = .2f;
	}
	
	/**
	 * Each mode setter also clears the pending cell, so the next tap chooses a cell rather than
	 * confirming an old one.
	 */
	public void placingHabitat(boolean placingHabitat)
	{
		this.placingHabitat = placingHabitat;
		clearToPlace();
	}
	
	public void buildingVendor(boolean placingVendor)
	{
		this.placingVendor = placingVendor;
		clearToPlace();
	}
	
	public void buildingVanity(boolean placingVanity)
	{
		this.placingVanity = placingVanity;
		clearToPlace();
	}
	
	/**
	 * Removes every pedestrian standing exactly on (x, y) and lowers the counter once per removal,
	 * then re-sorts.
	 */
	void removePedestrian(int x, int y)
	{
		//Simply remove the pedestrian that is on top of these 2 coordinates
		for(int i = tiles.size - 1; i >= 0; i --)
		{
			Tile tile = tiles.get(i);
			
			//If it's a pedestrian
			if(tile.category == PEDESTRIAN)
			{
				if(tile.tileX == x && tile.tileY == y)
				{
					//Success
					tiles.removeIndex(i);
					pedestriansActive --;
				}
			}
		}
		
		sortTiles();
	}
	
	Sort sorter;
	
	/**
	 * Counts ROAD and ENTRANCE_ROAD tiles for the cap but spawns only on ROAD tiles; for example,
	 * 20 roads give floor(20 / 9) = 2, and spawning goes on while the count is 2 or less because
	 * the test is strictly greater.
	 */
	public void spawnPedestrians()
	{
		int roads = 0;
		
		//Count how many roads there are, we only want 1 pedestrian per 9 roads
		for(int i = 0; i < tiles.size; i ++)
		{
			Tile tile = tiles.get(i);
			
			if(tile.category == ROAD || tile.category == ENTRANCE_ROAD)
			{
				roads ++;
			}
		}
		
		if(pedestriansActive > MathUtils.floor(roads / 9f))
		{
			return;
		}
		
		availTiles.clear();

		for(int i = 0; i < tiles.size; i ++)
		{
			Tile tile = tiles.get(i);
			
			if(tile.category == ROAD)
			{
				availTiles.add(i);
			}
		}
		
		// No plain ROAD tile means nowhere to stand, so nothing spawns.
		if(availTiles.size <= 0)
		{
			return;
		}
		
		// Picks a uniformly random road and starts the pedestrian on its cell.
		Tile r = tiles.get(availTiles.get(gen.nextInt(availTiles.size)));
		
		Pedestrian tmpPed = new Pedestrian(this, 0, r.tileX, r.tileY, false);
		tiles.add(tmpPed);
		sortTiles();
	}
	
	private void clearToPlace()
	{
		toPlaceX = -1;
		toPlaceY = -1;
	}
	
	private void placeVendor()
	{
		// Without enough coins the tap does nothing and the preview stays.
		if(g.coins >= Shop.VENDOR_COST[vendorToPlace])
		{
			makePurchase(Shop.VENDOR_COST[vendorToPlace]);
			if(g.soundOn) {a.buildS.play();}
			tiles.add(new Vendor(this, vendorToPlace, toPlaceX, toPlaceY, true));
			occupyTiles(toPlaceX, toPlaceY, getExtraSizeArray(vendorToPlace, Vendor.EXTRA_LARGE));
			tileOccupied[toPlaceX][toPlaceY] = true;
			// Keeps vendor mode on but clears the pending cell, so the player can go on placing
			// copies.
			buildingVendor(true);
			sortTiles();
		}
	}
	
	/**
	 * Money spent moves one-for-one from coins into zooValue.
	 */
	void makePurchase(int amount)
	{
		g.coins -= amount;
		zooValue += amount;
	}
	
	private void placeVanity()
	{
		if(g.coins >= Shop.VANITY_COST[vanityToPlace])
		{
			makePurchase(Shop.VANITY_COST[vanityToPlace]);
			if(g.soundOn) {a.buildS.play();}
			tiles.add(new Vanity(this, vanityToPlace, toPlaceX, toPlaceY, true));
			occupyTiles(toPlaceX, toPlaceY, getExtraSizeArray(vanityToPlace, Vanity.EXTRA_LARGE));
			tileOccupied[toPlaceX][toPlaceY] = true;
			buildingVanity(true);
			sortTiles();
		}
	}
	
	/**
	 * Builds without a coin check and leaves habitat mode; with justPlacedHabitat set, setAlpha
	 * will not bring the menu back when the habitat panel's fade ends.
	 */
	void placeHabitat()
	{
		int size = habitatSize[habitat];
		tiles.add(new Habitat(this, size, toPlaceX, toPlaceY, true, getHabitatGrid(size)));
		occupyTiles(toPlaceX, toPlaceY, getHabitatGrid(habitatSize[this.habitat]));
		placingHabitat(false);
		justPlacedHabitat = true;
		if(g.soundOn) {a.buildS.play();}
		targetAlpha[A_CONSTRUCT_HABITAT] = 0;
		sortTiles();
	}
	
	/**
	 * Hides the menu first; when that fade finishes, setAlpha sees placingRoad and fades the road
	 * panel in.
	 */
	public void startBuildingRoad()
	{
		targetAlpha[A_GUI] = 0;
		tapCD = .2f;
		placingRoad(true);
		placingTexture = a.roadR[0];
	}
	
	/**
	 * Sorts by descending drawOrderY so higher tiles are drawn first and lower ones over them;
	 * values are compared at 0.01 precision, so 1.234 and 1.236 both become 123 and compare equal.
	 */
	public void sortTiles()
	{
		sorter.sort(tiles, new Comparator<Tile>()
		{
			@Override
			public int compare(Tile tile1, Tile tile2)
			{
				return ((int) (tile2.drawOrderY * 100)) - ((int) (tile1.drawOrderY * 100));
			}
		});
	}
	
	//Returns the tile covering this grid position, roads last
	private Tile getTile(int x, int y)
	{
		//Actual tiles first
		for(Tile tile: tiles)
		{
			//If it's exact position, ignore extra sizes
			if(tile.tileX == x && tile.tileY == y)
			{
				//Check category
				if(tile.category != PEDESTRIAN && tile.category != ROAD)
				{
					// First pass: a non-road, non-pedestrian tile anchored exactly here wins over
					// any footprint match.
					return tile;
				}
			}
		}
		
		//Loop through everything, check tileX, tileY against extra
		for(Tile tile: tiles)
		{
			//Vanity, Vendor and Habitat only have extra sizes
			if(tile.category == VANITY)
			{
				// Second pass: the cell may lie inside a vanity, habitat or vendor footprint,
				// whose offsets are relative to the tile's anchor.
				int[] array = getExtraSizeArray(tile.type, Vanity.EXTRA_LARGE);
				
				if(array == null) {continue;}
				
				for(int i = 0; i < array.length; i += 2)
				{
					if(x == array[i] + tile.tileX && y == array[i + 1] + tile.tileY)
					{
						return tile;
					}
				}
			}
			else if(tile.category == HABITAT)
			{
				int size = tile.size;
				int[] array = getHabitatGrid(size);
				
				if(array == null) {continue;}
				
				for(int i = 0; i < array.length; i += 2)
				{
					if(x == array[i] + tile.tileX && y == array[i + 1] + tile.tileY)
					{
						return tile;
					}
				}
			}
			else if(tile.category == VENDOR)
			{
				int[] array = getExtraSizeArray(tile.type, Vendor.EXTRA_LARGE);
				
				if(array == null) {continue;}

				for(int i = 0; i < array.length; i += 2)
				{
					if(x == array[i] + tile.tileX && y == array[i + 1] + tile.tileY)
					{
						return tile;
					}
				}
			}
		}

		// Roads come last because road placement ignores tileOccupied, so a road and another tile
		// can share a cell and the other tile is picked; pedestrians are never returned.
		for(Tile tile: tiles)
		{
			//If it's exact position, ignore extra sizes
			if(tile.tileX == x && tile.tileY == y)
			{
				if(tile.category == ROAD)
				{
					return tile;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public void draw()
	{
		// The world pass uses the camera projection; drawGUI later switches to screen space.
		b.begin();
		cam.update();
		
		b.setColor(Color.WHITE);
		b.setProjectionMatrix(cam.combined);
		
		//Background
		b.disableBlending();
		// A 3x3 block of 1000 px squares covers the 3000x3000 world that limitCamera keeps in
		// view, drawn without blending because they are opaque.
		b.draw(a.backgroundR, 0, 2000, 1000, 1000);
		b.draw(a.backgroundR, 1000, 2000, 1000, 1000);
		b.draw(a.backgroundR, 2000, 2000, 1000, 1000);
		b.draw(a.backgroundR, 0, 1000, 1000, 1000);
		b.draw(a.backgroundR, 1000, 1000, 1000, 1000);
		b.draw(a.backgroundR, 2000, 1000, 1000, 1000);
		b.draw(a.backgroundR, 0, 0, 1000, 1000);
		b.draw(a.backgroundR, 1000, 0, 1000, 1000);
		b.draw(a.backgroundR, 2000, 0, 1000, 1000);
		b.enableBlending();
		
		// A 100x50 diamond centred on the world origin.
		b.draw(a.roadT[0], -50, -25, 100, 50);

		//Roads first
		for(Tile tile: tiles)
		{
			if(tile.category == ROAD || tile.category == ENTRANCE_ROAD)
			{
				tile.draw();
			}
		}
		
		//pedestrian draw next
		for(Tile tile: tiles)
		{
			if(tile.category == PEDESTRIAN)
			{
				tile.draw();
			}
		}
		
		for(Tile tile: tiles)
		{
			if(tile.category != PEDESTRIAN && tile.category != ROAD && tile.category != ENTRANCE_ROAD)
			{
				tile.draw();
			}
		}
		
		// Overlay icons come after all tiles so no tile hides them.
		for(Tile tile: tiles)
		{
			if(tile.category == HABITAT || tile.category == VENDOR)
			{
				tile.drawOverlayIcon();
			}
		}
		
		//ENTRANCE
		b.draw(a.entranceR, 0, 0, a.w(a.entranceR) / 2, a.h(a.entranceR) / 2);
		
		// The entrance's own overlay is drawn after the entrance art so it shows on top.
		for(Tile tile: tiles)
		{
			if(tile.type == ENTRANCE_INCOME)
			{
				tile.drawOverlayIcon();
			}
		}
		
		for(ScoreText t: scoreText)
		{
			t.draw();
		}
		
		//Placing the item
		if(toPlaceX >= 0 && toPlaceY >= 0)
		{
			b.setColor(1, 1, 1, 0.5f);
			if(placingVanity)
			{
				if(possiblePlacement)
				{
					b.draw(a.testR, toPlaceX * 50, toPlaceY * 25, a.w(a.testR), a.h(a.testR));
				}
				else
				{
					b.draw(a.failR, toPlaceX * 50, toPlaceY * 25, a.w(a.failR), a.h(a.failR));
				}
				
				int[] array = getExtraSizeArray(vanityToPlace, Vanity.EXTRA_LARGE);
				drawExtras(array);
				// toPlaceX * 50 + 50 is the diamond's horizontal centre; the texture is drawn at
				// half size, so subtracting a quarter of its width centres it.
				b.draw(placingTexture, toPlaceX * 50 + 50 + Vanity.X_OFFSET[vanityToPlace] - a.w(placingTexture) / 4, 
				Vanity.Y_OFFSET[vanityToPlace] + toPlaceY * 25, a.w(placingTexture) / 2, a.h(placingTexture) / 2);
			}
			else if(placingVendor)
			{
				if(possiblePlacement)
				{
					b.draw(a.testR, toPlaceX * 50, toPlaceY * 25, a.w(a.testR), a.h(a.testR));
				}
				else
				{
					b.draw(a.failR, toPlaceX * 50, toPlaceY * 25, a.w(a.failR), a.h(a.failR));
				}
				
				int[] array = getExtraSizeArray(vendorToPlace, Vendor.EXTRA_LARGE);
				drawExtras(array);
				b.draw(placingTexture, toPlaceX * 50 + 50 - a.w(placingTexture) / 4, 
				toPlaceY * 25, a.w(placingTexture) / 2, a.h(placingTexture) / 2);
			}
			else if(placingHabitat)
			{
				// The habitat grid already contains the anchor, so only the grid is drawn.
				int[] array = getHabitatGrid(habitatSize[habitat]);
				drawExtras(array);
			}

			if(possiblePlacement)
			{
				// The build icon sits near the diamond centre, 50 right and about half of 25 up
				// from the anchor corner.
				m.drawTexture(a.buildR, toPlaceX * 50 + 50, toPlaceY * 25 + 13, .4f);
			}
						
			b.setColor(Color.WHITE);
		}
		
		particles.draw(delta);
		
		drawClouds();
		
		b.end();
		
		// The GUI is drawn after the world pass has ended, because it resets the projection.
		drawGUI();
	}
	
	/**
	 * One-entry cache for getHabitatGrid; callers share this array and must not change it.
	 */
	int[] habitatGrid;
	
	//Diamond of size * size tiles as x, y offset pairs
	int[] getHabitatGrid(int size)
	{
		//Reuse the cached grid if the size matches
		if(habitatGrid != null)
		{
			// Sizes 4, 6 and 8 give lengths 32, 72 and 128, so the length alone identifies the
			// cached size.
			if(habitatGrid.length == size * size * 2)
			{
				return habitatGrid;
			}
		}
		
		// Rows widen by one cell each side up to the middle and then narrow; for size 2 this gives
		// (0,0), (-1,1), (1,1), (0,2), which is 4 pairs as allocated.
		habitatGrid = new int[size * size * 2];
		int leftBound = 0, rightBound = 0, count = 0;
		
		for(int y = 0; y <= size * 2 - 2; y ++)
		{
			for(int x = leftBound; x <= rightBound; x += 2)
			{
				habitatGrid[count ++] = x;
				habitatGrid[count ++] = y;
			}
			
			//Widen until the middle row, then narrow
			if(y < size - 1)
			{
				leftBound -= 1;
				rightBound += 1;
			}
			else
			{
				leftBound += 1;
				rightBound -= 1;
			}
		}
		
		return habitatGrid;
	}
	
	/**
	 * Cloud positions advance here in draw, using the delta saved by update.
	 */
	private void drawClouds()
	{
		for(int i = 0; i < CLOUDS_MADE; i ++)
		{
			//Move it along
			cloudX[i] += delta * cloudSpeed[i];
			
			//If it's out of bounds we should make it again
			if(cloudSpeed[i] == 0 || cloudX[i] > 3000 + 50)
			{
				if(cloudSpeed[i] == 0) //Initial cloud placement
				{
					cloudX[i] = gen.nextFloat() * 3000;
				}
				else
				{
					cloudX[i] = -150 - gen.nextFloat() * 250;
				}
				
				// Height 200 to 3000, speed 5 to 13 px per second, scale 0.4 to 1.0.
				cloudY[i] = gen.nextFloat() * 2800 + 200;
				cloudSpeed[i] = 5 + gen.nextFloat() * 8;
				cloudSize[i] = 0.4f + gen.nextFloat() * .6f;
			}
						
			// The shadow is drawn 100 px below and slightly left of its cloud, scaled the same.
			b.draw(a.cloudShadowR, cloudX[i] - cloudSize[i] * 20, cloudY[i] - 100, a.w(a.cloudShadowR) * cloudSize[i], a.h(a.cloudShadowR) * cloudSize[i]);
			b.draw(a.cloudR, cloudX[i], cloudY[i], a.w(a.cloudR) * cloudSize[i], a.h(a.cloudR) * cloudSize[i]);
		}
	}
	
	/**
	 * Every footprint cell gets the same pass or fail tile, depending on the single
	 * possiblePlacement result.
	 */
	private void drawExtras(int[] array)
	{
		if(array == null) {return;}
		
		for(int i = 0; i < array.length; i += 2)
		{
			int x = toPlaceX + array[i];
			int y = toPlaceY + array[i + 1];
			
			if(possiblePlacement)
			{
				b.draw(a.testR, x * 50, y * 25, a.w(a.testR), a.h(a.testR));
			}
			else
			{
				b.draw(a.failR, x * 50, y * 25, a.w(a.failR), a.h(a.failR));
			}
		}
	}
	
	/**
	 * Does no bounds check, so an offset cell outside the grid throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void occupyTiles(int x, int y, int[] array)
	{
		if(array == null) {return;}
		
		for(int i = 0; i < array.length; i += 2)
		{
			int finalX = x + array[i];
			int finalY = y + array[i + 1];
			tileOccupied[finalX][finalY] = true;
		}
	}
	
	/**
	 * Checks only the offset cells; a null array passes, leaving the anchor to the caller's
	 * tileOccupied test.
	 */
	boolean extrasGotSpace(int x, int y, int[] array, boolean[][] occupied)
	{
		if(array == null) {return true;}
		
		for(int i = 0; i < array.length; i += 2)
		{
			int finalX = x + array[i];
			int finalY = y + array[i + 1];
			
			//Check if it's out of bounds
			if(finalX < 0 || finalY < 0 || (finalY % 2 == 0? false: finalX > WIDTH - 3) || finalX >= WIDTH || finalY > HEIGHT - 2)
			{
				return false;
			}
			
			//Now check if it's already occupied
			if(occupied[finalX][finalY])
			{
				return false;
			}
		}
		
		return true;
	}
		
	//Here so we don't repeat code
	int[] getExtraSizeArray(int type, int[][] sizes)
	{
		for(int i = 0; i < sizes.length; i ++)
		{
			int[] sizeArray = sizes[i];
			
			if(type == sizeArray[0])
			{
				return Arrays.copyOfRange(sizeArray, 1, sizeArray.length);
			}
		}
		
		return null;
	}
	
	public void drawGUI()
	{
		// Switches to fixed 800x480 screen coordinates, the same space as the hit circles.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		
		if(shop.active)
		{
			shop.draw();
		}
		
		//Shop should go behind gui elements (and options)
		if(alpha[A_GUI] > 0)
		{
			b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, alpha[A_GUI]);
			subMenu.draw();
			b.setColor(Color.WHITE);
		}
		
		if(alpha[A_BUILD] > 0)
		{
			b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, alpha[A_BUILD]);
			drawBuildPlacingTexture(false);
			
			//Draw hand
			if(handA > 0)
			{
				b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, handA);
				b.draw(a.handR, 542, 372, a.w(a.handR) / 2, a.h(a.handR) / 2, a.w(a.handR), a.h(a.handR), 0.6f, 0.6f, -120);
			}
			
			b.setColor(Color.WHITE);
		}

		if(alpha[A_ROAD] > 0)
		{
			b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, alpha[A_ROAD]);
			
			// The selected road icon pulses with iconPulse; the others are drawn at rest.
			for(int i = 0; i < 5; i ++)
			{
				if(roadType == i)
				{
					b.draw(a.roadIconR[i], 730, 410 - i * 75, a.w(a.roadIconR[i]) / 2, a.h(a.roadIconR[i]) / 2, a.w(a.roadIconR[i]), a.h(a.roadIconR[i]), iconPulse, iconPulse, 0);
				}
				else
				{
					b.draw(a.roadIconR[i], 730, 410 - i * 75, a.w(a.roadIconR[i]), a.h(a.roadIconR[i]));
				}
			}
			
			b.draw(a.roadIconR[5], 730, 15, a.w(a.roadIconR[5]), a.h(a.roadIconR[5]));
			
			b.setColor(Color.WHITE);
		}
		
		if(alpha[A_CONSTRUCT_HABITAT] > 0)
		{
			b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, alpha[A_CONSTRUCT_HABITAT]);
			habitatSizeExtras();
			b.draw(a.roadIconR[5], 711, 18, a.w(a.roadIconR[5]) * 1.18f, a.h(a.roadIconR[5]) * 1.18f);
			b.setColor(Color.WHITE);
		}
		
		if(alpha[A_BULLDOZER] > 0)
		{
			b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, alpha[A_BULLDOZER]);
			b.draw(a.buyBackgroundR, 642, 388, a.w(a.buyBackgroundR), a.h(a.buyBackgroundR));
			b.draw(a.icon_bulldozerR, 711, 400, a.w(a.icon_bulldozerR) / 2, a.h(a.icon_bulldozerR) / 2, a.w(a.icon_bulldozerR), a.h(a.icon_bulldozerR), iconPulse * 0.8f, iconPulse * 0.8f, 0);
			b.setColor(Color.WHITE);
		}
		
		//Draw flying coins
		for(FlyingCoin fly: flyingCoins)
		{
			fly.draw();
		}
		
		g.drawCoins(0, -47);
		
		if(alpha[A_HABITAT] > 0)
		{
			habitatHelper.draw();
			// Tints the elements drawn after it at 1 - alpha, so they fade out as the habitat
			// helper fades in.
			b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1 - alpha[A_HABITAT]);
		}
		
		if(alpha[A_SHOP] > 0)
		{
			b.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, 1 - alpha[A_SHOP]);
		}
		
		// The exit button is hidden while any build mode is active or just after a habitat is
		// placed, matching the exit-tap guard in update.
		if(! bulldozer && ! placingHabitat && ! placingRoad && ! placingVanity && ! placingVendor && ! justPlacedHabitat)
		{
			m.drawTexture(g.a.button_exitR, exitCirc.x, exitCirc.y);
		}
		
		b.setColor(Color.WHITE);
		b.end();
	}
	
	//Draw the main build placing texture
	void drawBuildPlacingTexture(boolean icon)
	{
		// Fits the texture into a 90 px box at its aspect ratio: for 180x120, scaleW is 0.5 and
		// scaleH 0.75, so max takes 0.5 and it is drawn 90x60, centred on (755, 435).
		float scaleW = 1, scaleH = 1;
		
		if(a.w(placingTexture) > 90)
		{
			scaleW = 1 * (90 / a.w(placingTexture));
		}
			
		if(a.h(placingTexture) > 90)
		{
			scaleH = 1 * (90 / a.h(placingTexture));
		}
		
		float max = scaleW < scaleH? scaleW: scaleH;
		
		if(icon)
		{
			b.draw(a.buyHabitatItemR, 708, 387, a.w(a.buyHabitatItemR), a.h(a.buyHabitatItemR));
			b.draw(placingTexture, 755 - a.w(placingTexture) * max / 2, 435 - a.h(placingTexture) * max / 2, a.w(placingTexture) * max / 2, a.h(placingTexture) * max / 2, a.w(placingTexture) * max, a.h(placingTexture) * max, iconPulse, iconPulse, 0);
		}
		else
		{
			b.draw(a.buyBackgroundR, 642, 388, a.w(a.buyBackgroundR), a.h(a.buyBackgroundR));
			b.draw(placingTexture, 755 - a.w(placingTexture) * max / 2, 435 - a.h(placingTexture) * max / 2, a.w(placingTexture) * max / 2, a.h(placingTexture) * max / 2, a.w(placingTexture) * max, a.h(placingTexture) * max, iconPulse, iconPulse, 0);
		}
	}
	
	/**
	 * Top, middle and bottom fences pick habitat index 0, 1 and 2 (sizes 4, 6, 8) and clear the
	 * pending cell, since the footprint changes.
	 */
	void updateHabitatExtras()
	{
		if(fenceTop.contains(x, y))
		{
			clearToPlace();
			habitat = 0;
			tapCD = .2f;
		}
		else if(fenceMiddle.contains(x, y))
		{
			clearToPlace();
			habitat = 1;
			tapCD = .2f;
		}
		else if(fenceBottom.contains(x, y))
		{
			clearToPlace();
			habitat = 2;
			tapCD = .2f;
		}
	}
	
	void habitatSizeExtras()
	{
		// Index 2 - i goes at y = 160 + 100 * i, so the smallest habitat is at the top and the
		// largest at the bottom; the selected one pulses slightly larger.
		for(int i = 0; i < 3; i ++)
		{
			if(habitat == 2 - i)
			{
				b.draw(a.habitatSizeR[2 - i], 711, 160 + 100 * i, a.w(a.habitatSizeR[i]) / 2, a.h(a.habitatSizeR[i]) / 2, a.w(a.habitatSizeR[i]), a.h(a.habitatSizeR[i]), 0.06f + iconPulse, 0.06f + iconPulse, 0);
			}
			else
			{
				b.draw(a.habitatSizeR[2 - i], 711, 160 + 100 * i, a.w(a.habitatSizeR[i]), a.h(a.habitatSizeR[i]));
			}
		}
	}
	
	/**
	 * Keeps the visible area inside the 3000x3000 world; half the view is 400 * zoom wide and 240
	 * * zoom tall, so at zoom 0.8 x stays in [320, 2680] and y in [192, 2808].
	 */
	public void limitCamera()
	{
		//X
		if(cam.position.x > 400 - cam.zoom * 400 + 3000 - 400)
		{
			cam.position.x = 400 - cam.zoom * 400 + 3000 - 400;
		}
		else if(cam.position.x < 400 * cam.zoom)
		{
			cam.position.x = 400 * cam.zoom;
		}

		//Y
		if(cam.position.y < 240 * cam.zoom)
		{
			cam.position.y = 240 * cam.zoom;
		}
		else if(cam.position.y > 240 - cam.zoom * 240 + 3000 - 240)
		{
			cam.position.y = 240 - cam.zoom * 240 + 3000 - 240;
		}
	}
	
	//Get tile gridX, gridY from drawing coordinates
	int[] translateTile(float x, float y)
	{
		//Get initial x and y based on basic grid plots of 100 x and 50 y
		int roundedX = MathUtils.floor(x / 100f), roundedY = MathUtils.floor(y / 50f);
		
		//Change x and y to square coordinates on grid (50, 25 as starting point)
		x -= 50;
		y -= 25;
		
		//Now get this from roundedX and roundedY
		x -= roundedX * 100;
		y -= roundedY * 50;
		
		int gridX, gridY;
		
		if(Math.abs(x / 2f) + Math.abs(y) < 25)
		{
			//Rectangle, no type
			gridX = 2 * roundedX;
			gridY = 2 * roundedY;
		}
		else if(y > 0 && x < 0)
		{
			gridX = 2 * roundedX - 1;
			gridY = 2 * roundedY + 1;
		}
		else if(y < 0 && x < 0)
		{
			gridX = 2 * roundedX - 1;
			gridY = 2 * roundedY - 1;
		}
		else if(y < 0 && x > 0)
		{
			gridX = 2 * roundedX + 1;
			gridY = 2 * roundedY - 1;
		}
		else
		{
			gridX = 2 * roundedX + 1;
			gridY = 2 * roundedY + 1;
		}
	
		return new int[]{gridX, gridY};
	}
	
	/**
	 * Placement takes two taps: the first on a free cell sets the pending cell and its space
	 * check, and a second tap on the same cell with possiblePlacement true builds there; ignored
	 * while the shop is open or tapCD is still running.
	 */
	public void tappedOnScreen()
	{
		if(! shop.active && tapCD <= 0)
		{
			int coord[] = translateTile(mouse.x, mouse.y);
			
			tmpX = coord[0];
			tmpY = coord[1];
			
			if(tileSelected != null)
			{
				if(tileSelected.showTimer)
				{
					tileSelected.showTimer = false;
				}
			}
			
			//Habitat can have it's own input multiplexer
			if(habitatHelper.active)
			{
				habitatHelper.tappedScreen(tmpX, tmpY);
			}
			else
			{
				// Same grid bounds as extrasGotSpace, so negative cells from taps left of or below
				// the world are dropped.
				if(tmpX >= 0 && tmpY >= 0)
				{
					if((tmpY % 2 == 0? true: tmpX <= WIDTH - 3))
					{
						if(tmpY <= HEIGHT - 2 && tmpX < WIDTH)
						{
							//Taps on the habitat size buttons are ignored for these vanity items
							if(vanityToPlace > 3 && vanityToPlace < 12)
							{
								if(fenceTop.contains(x, y) || fenceMiddle.contains(x, y) || fenceBottom.contains(x, y))
								{
									return;
								}
							}
							
							if(placingRoad)
							{
								//In addition we can only place if in range of occupied squares on the map
								if(! roadOccupied[tmpX][tmpY])
								{
									placeRoad(tmpX, tmpY);
								}
								else
								{
									handA = 1;
								}
							}
							else
							{
								//Check if it's occupied
								if(tileOccupied[tmpX][tmpY] || bulldozer || entranceTile(tmpX, tmpY))
								{
									//If we're building, we shouldn't move items
									if(placingVanity || placingHabitat || placingVendor)
									{
										if(placingVanity || placingRoad || placingHabitat || placingVendor)
										{
											handA = 1;
										}
									}
									else
									{
										Tile tile = getTile(tmpX, tmpY);
										tileSelected = tile;
										
										if(tileSelected != null)
										{
											if(bulldozer)
											{
												removeTile(tileSelected);
											}
											else if(tileSelected.category == HABITAT)
											{
												// A habitat first gets the chance to handle the tap
												// itself; only when performAction returns false does
												// the habitat editor open.
												if(! tileSelected.performAction(mouse.x, mouse.y))
												{
													habitatHelper.load((Habitat) tileSelected);
												}
											}
											else if(tileSelected.category == VENDOR || tileSelected.type == ENTRANCE_INCOME)
											{
												tileSelected.performAction(mouse.x, mouse.y);
											}
										}
									}
								}
								else
								{
									//Now we can place stuff
									if((toPlaceX != tmpX ||	toPlaceY != tmpY) || ! possiblePlacement)
									{
										toPlaceX = tmpX;
										toPlaceY = tmpY;
										
										if(placingHabitat)
										{
											possiblePlacement = extrasGotSpace(toPlaceX, toPlaceY, getHabitatGrid(habitatSize[habitat]), tileOccupied);
										}
										else
										{
											// With neither vanity nor vendor mode on,
											// possiblePlacement becomes false, so browsing an
											// empty cell never builds.
											possiblePlacement = (placingVanity? extrasGotSpace(toPlaceX, toPlaceY, getExtraSizeArray(vanityToPlace, Vanity.EXTRA_LARGE), tileOccupied): false) || 
											(placingVendor? extrasGotSpace(tmpX, tmpY, getExtraSizeArray(vendorToPlace, Vendor.EXTRA_LARGE), tileOccupied): false);
										}
									}
									else
									{
										if(placingVanity)
										{
											placeVanity();
										}
										else if(placingVendor)
										{
											placeVendor();
										}
										else if(placingHabitat)
										{
											placeHabitat();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Entrance roads cannot be removed; for any other tile, the anchor and then the footprint
	 * cells are freed, tile.tileValue is passed to g.onlyAddCoins, and the tile leaves the list.
	 */
	public void removeTile(Tile tileSelected)
	{
		if(tileSelected.category == ENTRANCE_ROAD)
		{
			return;
		}
		
		if(tileSelected.category == ROAD)
		{
			// A road frees only its roadOccupied cell, since roads never mark tileOccupied here.
			roadOccupied[tileSelected.tileX][tileSelected.tileY] = false;
		}
		else
		{
			tileOccupied[tileSelected.tileX][tileSelected.tileY] = false;
		}
		
		if(g.soundOn) {a.bulldozerS.play();}
		
		for(Tile tile: tiles)
		{
			if(tile == tileSelected)
			{
				if(tile.category == VANITY)
				{
					int[] array = getExtraSizeArray(tile.type, Vanity.EXTRA_LARGE);
					
					if(array != null)
					{
						for(int i = 0; i < array.length; i += 2)
						{
							int x = tile.tileX + array[i];
							int y = tile.tileY + array[i + 1];
							tileOccupied[x][y] = false;
						}
					}
				}
				else if(tile.category == HABITAT)
				{
					((Habitat) tile).usedBulldozer();
					int[] array = getHabitatGrid(tile.size);
					
					if(array != null)
					{
						for(int i = 0; i < array.length; i += 2)
						{
							int x = tile.tileX + array[i];
							int y = tile.tileY + array[i + 1];
							tileOccupied[x][y] = false;
						}
					}
				}
				else if(tile.category == VENDOR)
				{
					int[] array = getExtraSizeArray(tile.type, Vendor.EXTRA_LARGE);
					
					if(array != null)
					{
						for(int i = 0; i < array.length; i += 2)
						{
							int x = tile.tileX + array[i];
							int y = tile.tileY + array[i + 1];
							tileOccupied[x][y] = false;
						}
					}
				}
				
				g.onlyAddCoins(tile.tileValue);
				tiles.removeValue(tile, true);
			}
		}
	}
	
	/**
	 * Moves each slot toward its target at ALPHA_SPEED per second and snaps at the end; finishing
	 * a fade-out triggers the next step, for example road cancel fades A_ROAD out in about 0.33 s,
	 * then turns the menu target back to 1 and leaves road mode.
	 */
	public void setAlpha()
	{
		for(int i = 0; i < alpha.length; i ++)
		{
			if(targetAlpha[i] < alpha[i]) //Slide down or fade out
			{
				//Depending on the size of this image, the speed is different
				alpha[i] -= delta * ALPHA_SPEED[i];
				
				if(alpha[i] <= targetAlpha[i])
				{
					alpha[i] = targetAlpha[i];

					if(i == A_SHOP)
					{
						// The shop is disposed only after its fade-out completes, so it stays
						// visible while fading.
						if(shop.active)
						{
							shop.dispose();
						}
					}
					else if(i == A_BUILD)
					{
						targetAlpha[A_GUI] = 1; 
						buildingVanity(false);
						buildingVendor(false);
					}
					else if(i == A_ROAD)
					{
						targetAlpha[A_GUI] = 1;
						placingRoad(false);
					}
					else if(i == A_BULLDOZER)
					{
						targetAlpha[A_GUI] = 1;
						bulldozer = false;
					}
					else if(i == A_CONSTRUCT_HABITAT)
					{
						if(! justPlacedHabitat)
						{
							targetAlpha[A_GUI] = 1;
							placingHabitat(false);
						}
					}
					else if(i == A_GUI)
					{
						// A finished menu fade-out shows the panel of whichever mode was entered,
						// checked in the order bulldozer, road, habitat.
						if(bulldozer)
						{
							targetAlpha[A_BULLDOZER] = 1;
						}
						else if(placingRoad)
						{
							targetAlpha[A_ROAD] = 1;
						}
						else if(placingHabitat)
						{
							targetAlpha[A_CONSTRUCT_HABITAT] = 1;
						}
					}
				}
			}
			else if(targetAlpha[i] > alpha[i]) //Slide up or appear
			{
				alpha[i] += delta * ALPHA_SPEED[i];
				
				if(alpha[i] >= targetAlpha[i])
				{
					alpha[i] = targetAlpha[i];
					
					// Menu and settings flags are set only once their rotation slot has fully
					// reached its target.
					if(i == MENU_ROTATION)
					{
						subMenu.menuOpen = true;
					}
					
					if(i == SETTINGS_ROTATION)
					{
						subMenu.settingsOpen = true;
					}
				}
			}
		}
	}
	
	public void placingRoad(boolean placingRoad)
	{
		this.placingRoad = placingRoad;
		clearToPlace();
	}
	
	/**
	 * Builds on a single tap at no coin cost, unlike the two-tap flow of other items, and clears
	 * the pending cell.
	 */
	private void placeRoad(int x, int y)
	{
		if(g.soundOn) {a.buildS.play();}
		tiles.add(new Road(this, roadType, x, y, true));
		placingRoad(true);
	}
	
	/**
	 * Coins are added for any value, but floating text appears only for positive ones.
	 */
	public void addScore(int value, int dir, float newX, float newY)
	{
		g.addCoins(value);
		
		if(value > 0)
		{
			scoreText.add(new ScoreText(this, value, newX, newY, 0));
		}
	}
	
	public void updateCoin()
	{
		// Frames run 0 to 9 at 0.08 s each; setting coinT to 0 drops any leftover time.
		if((coinT += delta) >= COIN_CD)
		{
			coinT = 0;
			coinFrame ++;
			
			if(coinFrame > 9)
			{
				coinFrame = 0;
			}
		}
	}
	
	/**
	 * True exactly when x equals y and both are 0 to 9, the same diagonal loadTiles fills with
	 * entrance roads.
	 */
	boolean entranceTile(int x, int y)
	{
		for(int i = 0; i < 10; i ++)
		{
			if(x == i && y == i)
			{
				return true;
			}
		}
		
		return false;
	}
}
