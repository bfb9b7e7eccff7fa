/*
 * Runs a landscape defense game in which enemies climb a house of stacked floors and the player
 * builds traps, paid for with a "sleep" balance, from a five-slot inventory. The constructor
 * builds screen geometry, the gesture handlers and helpers, then reads saved progress. load()
 * starts asset loading, and onAssetsLoaded() calls reset(), which empties every list and calls
 * initiateLevel() to build floors and spawn counts. Each frame, update() runs exactly one mode:
 * loading, shop, tutorial, game over or play. Play steps coins, extras, spawning, traps, floors,
 * shots, bridges and enemies in that order. setGameOver() slides in a results panel, and tapping
 * play there starts a transition whose listener opens the shop and resets the level.
 */
package com.fenlavex.rooms.housedefense;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.moy7.Main;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;
import com.fenlavex.utils.Tweenable;

import java.util.ArrayList;
import java.util.Arrays;

public class HouseDefense extends AppHandler {

	/**
	 * Lowest camera centre, and also the reference for turning screen y into world y in tap(); at
	 * the lowest scroll the two coincide.
	 */
	static final float CAM_MIN_Y = 240;
	/**
	 * Length in seconds of the opening stretch during which spawnEnemy lengthens the gaps between
	 * spawns.
	 */
	static final float RAMP_UP_SPAWNRATE = 30;

	/**
	 * Trap ids index TRAP_SLEEP_COST and a.trapR; tryToBuildTrap also accepts ids 8 to 13, which
	 * build the same classes with the flag set to true.
	 */
	protected static final int TRAP_SLEEP = 0, TRAP_SPEAR = 1, TRAP_COFFEE = 2, TRAP_FREEZER = 3,
						TRAP_WALL = 4, TRAP_BOXING = 5, TRAP_PUSHER = 6, TRAP_JOLT = 7;
	protected static final int[] FLOORS_HIGH = {2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5}; //floors per level index, 6 beyond the table
	/**
	 * Sleep cost per trap id, with 14 entries for ids 0 to 13.
	 */
	protected static final int[] TRAP_SLEEP_COST = {50, 100, 150, 150, 100, 150, 200, 250, 200, 200, 200, 250, 250, 300};

	/**
	 * Seconds an inventory slot stays locked after building; drawGUI also divides by it to size
	 * the cooldown overlay.
	 */
	static final float BUILD_TRAP_CD = 8;
	
	/**
	 * Prefix of every preference key read in loadData and written in saveData.
	 */
	static final String SavePrep = "HouseDefense_";

	HouseDefenseAssets a;

	Transition transition;

	Shop shop;
	BabyMoy babyMoy;

	/**
	 * invSelected is the selected inventory slot, or -1 for none.
	 */
	int enemiesKilled, enemiesToSpawn, enemiesSpawned, invSelected, diamondsEarned;
	int sleep;
	/**
	 * Trap id held in each of the five slots, or -1 for an empty slot.
	 */
	int[] trapsInventory;
	/**
	 * Per-slot build cooldown in seconds; 0 means ready, and code tests for exactly 0.
	 */
	float[] buildTrapCD;
	boolean trashOpen;
	int bridgesEnabled;
	int level;
	int diamonds, floorsHigh;
	/**
	 * delta, x and y cache this frame's delta and touch position from g for the other methods.
	 */
	float spawnEnemyT, cloud0X, cloud1X, addBridgeCD, delta, x, y;
	float cloud0Y, cloud1Y;
	int tutStep;
	boolean tutorial, spawnedTutorialSleep, justTouched, isTouched;

	ArrayList<Trap> traps;
	ArrayList<Enemy> enemies;
	ArrayList<Floor> floors;
	ArrayList<Extras> extras;
	ArrayList<CoffeeShot> shots;

	ScreenShaker screenShaker;
	float rampUpT;
	boolean gameOver, victorious, moyCaptured;
	Tweenable gameOverTween;

	float victoryDelay, sleepNotifD, tutorialSleepT, levelInfoT;

	CoinManager coinManager;
	OrthographicCamera cam;
	GestureDetector gestureDetector;
	TransitionListener transitionListener;
	GestureDetector.GestureAdapter gestures;


	Circle exitCirc, playCirc, tut4Circ, tut7Circ;
	Rectangle trashRect, inv0, inv1, inv2, inv3, inv4;
	Rectangle[] inventoryBounds;

    SpineObject hand;

	/**
	 * loadData runs last because it writes into shop.trapUnlocked, so shop must already exist.
	 */
	public HouseDefense(Game gam) {
		super(gam);
		gameOverTween = new Tweenable();

		traps = new ArrayList<Trap>();
		enemies = new ArrayList<Enemy>();
		extras = new ArrayList<Extras>();
		floors = new ArrayList<Floor>();
		shots = new ArrayList<CoffeeShot>();

		cloud0X = 340; cloud0Y = 600; cloud1Y = 420;
		invSelected = -1;
		buildTrapCD = new float[5];

		exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);

		trapsInventory = new int[]{-1, -1, -1, -1, -1};

		tut4Circ = new Circle(150, 300, 80);
		tut7Circ = new Circle(244, 170, 80);

		trashRect = new Rectangle(0, 0, 77, 99);
		// The five slot boxes share the bottom strip below y 104; the tap handler treats that
		// strip as GUI instead of world.
		inv0 = new Rectangle(170, 12, 80, 85);
		inv1 = new Rectangle(265, 12, 80, 85);
		inv2 = new Rectangle(362, 12, 80, 85);
		inv3 = new Rectangle(456, 12, 80, 85);
		inv4 = new Rectangle(550, 12, 80, 85);
		inventoryBounds = new Rectangle[]{inv0, inv1, inv2, inv3, inv4};
		playCirc = new Circle(400, 83, 120);

		transitionListener = new TransitionListener() {

			@Override
			public void transitionDone(int transID) {
				shop.setActive(true);
				reset();

			}
		};

		gestures = new GestureDetector.GestureAdapter() {

			@Override
			public boolean pan(float panx, float pany, float xVel, float yVel) {
				// Maps a screen point to the 800x480 virtual screen with y flipped so the origin
				// is bottom-left.
				panx *= Tools.Sx; pany = 480 - pany * Tools.Sy;
				
				// Drags that start in the GUI strip do not scroll.
				if (pany < 104) return false;

				// Adds the vertical fling velocity to the camera centre, then clamps it to the
				// range CAM_MIN_Y to 784.
				cam.position.y += yVel * Tools.Sy;

				if (cam.position.y < CAM_MIN_Y)
					cam.position.y = CAM_MIN_Y;
				else if (cam.position.y > 784)
					cam.position.y = 784;

				
				
				return super.pan(panx, pany, xVel, yVel);
				
			}
			
			@Override
			public boolean tap(float panx, float pany, int count, int button) {
				// Example: with the camera centred at 400, a tap at virtual y 300 gives world y
				// 400 + 300 - 240 = 460.
				panx = panx * Tools.Sx; pany = 480 - pany * Tools.Sy;
				// y in world coordinates, following the camera scroll
				float pany2 = cam.position.y + pany - CAM_MIN_Y;
				
				// Tutorial taps skip inventory selection, the trash toggle and the usual trap
				// placement.
				if (tutorial) {
					tapTutorial(panx, pany, pany2);
					return false;
				}
				
				
				pressInventory(panx, pany);
				
				
				if (trashRect.contains(panx, pany)) {
					trashOpen = !trashOpen;
				}
				
				// World actions run only for taps above the strip or beside the inventory row;
				// placeTrap clears any selection, and removeTrap does nothing unless the trash is
				// open.
				if (pany > 104 || panx < 155 || panx > 645) {
					placeTrap(panx, pany2);
				
					removeTrap(panx, pany2);
				
					for (Extras extras : extras)
						extras.onTap(panx, pany2);
				}
				
				return super.tap(panx, pany, count, button);
			}
		};

		coinManager = new CoinManager(g);

		transition = new Transition(g);
		transition.setBlackoutDuration(0.3f);
		transition.setSpeed(2f);
		transition.setListener(transitionListener);

		a = new HouseDefenseAssets(this);
		shop = new Shop(this);
		babyMoy = new BabyMoy(this);
		gestureDetector = new GestureDetector(gestures);
		landscape = true;
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 800, 480);
		screenShaker = new ScreenShaker(cam, false);
		loadData();
	}

	/**
	 * Keys that are missing load as 0 for diamonds and level, -1 for slots and false for unlocks;
	 * a level of 0 switches the tutorial on.
	 */
	private void loadData() {
		diamonds = prefs.getInteger(SavePrep +"diamonds");
		level = prefs.getInteger(SavePrep +"level");
		for (int i = 0; i < trapsInventory.length; i++)
			trapsInventory[i] = prefs.getInteger(SavePrep +"trapsInventory"+ i, -1);
		// Only trap indexes 2 to 13 are read, so indexes 0 and 1 keep whatever Shop set.
		for (int i = 2; i < 14; i++)
			shop.trapUnlocked[i] =  prefs.getBoolean(SavePrep +"trapUnlocked"+ i);
		shop.updateAmountOfTraps();
		if (level == 0) tutorial = true;
	}

	public void initiateLevel() {
		
		a.loadBackground(MathUtils.randomBoolean());
		
		if (tutorial) {
			createTutorial();
			tutStep = 0;
			return;
		}

		// Example: level 4 gives 3 floors; any level from 13 up gives 6.
		if (level < FLOORS_HIGH.length)
			floorsHigh = FLOORS_HIGH[level];
		else
			floorsHigh = 6;


		createFloors();
		// MathUtils.random(int) includes its bound, so level 2 spawns 5 to 12 enemies and level 0
		// spawns 5 to 8.
		if (level > 0 )
			enemiesToSpawn = MathUtils.random(3+level*2) + 5;
		else
			enemiesToSpawn = MathUtils.random(3) + 5;
		sleep = 200;
		// Bridges are scheduled only from level 4 up; for lower levels this method leaves
		// addBridgeCD alone.
		if (level > 3 )
			addBridgeCD = MathUtils.random(40, 70);


		// First timed spawn comes after 5 seconds, although spawnEnemies also spawns at once
		// whenever no enemy is alive.
		spawnEnemyT = 5;
		
		
		
	}

	/**
	 * Tutorial layout: two floors, a single enemy and a starting balance of 100 sleep.
	 */
	void createTutorial() {
		floorsHigh = 2;
		createFloors();
		enemiesToSpawn = 1;

		sleep = 100;
		
	
	}
	
	/**
	 * A reduced loop with no timed spawning, shots, bridges or ramp-up; the one enemy arrives only
	 * at step 8.
	 */
	void updateTutorial() {
		babyMoy.update(delta);
		coinManager.update(delta);
		// At step 5 the hand animation pauses until the sleep pickup appears.
		if (tutStep != 5 || tutorialSleepT >= 1)
			hand.update(delta);
		updateExtras();
		updateTraps();
		updateTrapCooldown();

		for (Floor floor : floors)
			floor.update(delta);
		
		updateEnemies();

		updateClouds();

		updateVictoryDelay();
		
		if (tutStep == 5) {
			
			// tutorialSleepT grows at half of delta, so the pickup appears about two seconds into
			// step 5, and spawnedTutorialSleep keeps it to one.
			if ((tutorialSleepT += delta/2f) > 1) {
				if (!spawnedTutorialSleep) {
					// Tile from a point 20 below tut4Circ's centre: getTileX(150) = 0 and
					// getTileY(280) = 1.
					extras.add(new Sleep(this, getTileX(tut4Circ.x), getTileY(tut4Circ.y -20), new SleepCallback() {

						@Override
						public void onSleepCollected() {
							// Collecting the pickup advances to step 6 and moves the hand to the
							// second slot.
							tutStep++;
							setHandPosition(inv1.x + inv1.width/2,
									inv1.y + inv1.height/2);
						}
					}));
					spawnedTutorialSleep = true;
				}
			}
		}
		
		if (tutStep == 8) {
			if(enemiesSpawned < 1)
				spawnEnemy();
		}
	}
	
	/**
	 * Advances the tutorial only on set targets: step 3 needs the first slot, step 4 tut4Circ,
	 * step 6 the second slot and step 7 tut7Circ. Slots are tested with screen y and circles with
	 * world y.
	 */
	private void tapTutorial(float panx, float pany, float pany2) {

		for (Extras extras : extras)
			extras.onTap(panx, pany2);
		if (tutStep == 3 && inv0.contains(panx, pany)) {
			tutStep++;
			invSelected = 0;
			setHandPosition(tut4Circ.x, tut4Circ.y);
		}
		
		if (tutStep == 4 && tut4Circ.contains(panx, pany2)) {
			tutStep++;
			// Passes tut4Circ's centre, (150, 300), which is tile (0, 1); this path skips the cost
			// and cooldown checks in pressInventory.
			placeTrap(tut4Circ.x, tut4Circ.y);
			hand.setAnimationFrame(0);
			hand.update(delta);
		}
		
		if (tutStep == 6 && inv1.contains(panx, pany)) {
			tutStep++;
			invSelected = 1;
			setHandPosition(tut7Circ.x, tut7Circ.y);
			
		}
		
		if (tutStep == 7 && tut7Circ.contains(panx, pany2)) {
			tutStep++;
			// tut7Circ's centre, (244, 170), maps to tile (1, 0).
			placeTrap(tut7Circ.x, tut7Circ.y);
			
			
		}
		
		
	}
	
	
	
	/**
	 * Columns are 100 wide starting at x 100, and rows are 130 tall starting at y 115; example: x
	 * 250 gives column 1 and y 400 gives row 2.
	 */
	int getTileX(float x) {
		return (int)Math.floor((x-100)/100);
	}
	
	int getTileY(float y) {
		return (int)Math.floor((y-115)/130);
	}
	
	/**
	 * Appends to the list, so floors must be empty first; reset() clears them before
	 * initiateLevel.
	 */
	public void createFloors() {

		for (int i = 0; i < floorsHigh; i++)
			floors.add(new Floor(this, i));
	}

	/**
	 * Lists are cleared before initiateLevel so it builds into empty lists; level and the tutorial
	 * flag are not touched here.
	 */
	public void reset() {
		victoryDelay = 0;
		gameOver = false;
		gameOverTween.setX(0.0f);
		victorious = false;
		moyCaptured = false;
		cam.position.y = CAM_MIN_Y;
		invSelected = -1;
		bridgesEnabled = 0;
		diamondsEarned = 0;
		rampUpT = RAMP_UP_SPAWNRATE;
		enemies.clear(); traps.clear();
		floors.clear();
		enemiesSpawned = 0;
		enemiesKilled = 0;

		spawnEnemyT = 0;
		shots.clear();
		extras.clear();
		coinManager.clear();
		
		a.loadMusic(false);
		
		initiateLevel();
		Arrays.fill(buildTrapCD, 0);

		
	}

	void enableInput() {
		Gdx.input.setInputProcessor(gestureDetector);
	}

	/**
	 * Transition and screen shake advance even while assets load, so the loading screen can still
	 * fade.
	 */
	@Override
	public void update(float delta) {
		this.delta = delta;
		this.x = g.x;
		this.y = g.y;

		justTouched = Gdx.input.justTouched();
		isTouched = Gdx.input.isTouched();

		transition.update(delta);
		screenShaker.update(delta);
		if (loadingAssets) {
			loadingProgress = a.manager.getProgress();
			a.update();
			return;
		}
		// The exit button is checked before the shop and tutorial branches, so it works in every
		// mode except loading and game over.
		if (!gameOver)
			if (justTouched)
				if (exitCirc.contains(x, y)) leave();
		if (shop.active) {
			shop.update(delta);
			return;
		}
		if (tutorial) {
			updateTutorial();
			return;
		}
		
		if (gameOver) {
			updateGameOver();
			return;
		}
		rampUpT -= delta;
		
		updateVictoryDelay();
		coinManager.update(delta);

		babyMoy.update(delta);
		updateExtras();
		// While babyMoy is returning, everything after this point freezes; the victory delay,
		// coins, Moy and extras keep running.
		if (babyMoy.isReturning) return;


		updateClouds();
		spawnEnemies();

		updateTraps();
		updateTrapCooldown();

		for (Floor floor : floors)
			floor.update(delta);

		updateShots();
		updateBridges();
		updateEnemies();

	}

	/**
	 * Acts once, because victoryDelay is now above zero. Every extra of type 1 is picked up with a
	 * single sound, and one second later updateVictoryDelay declares the win.
	 */
	void collectDiamondsAndSetVictory() {
		if (victoryDelay > 0) return;
		victoryDelay = 1;
		
		boolean collected = false;
		for (Extras extras : extras) {
			if (extras.type == 1) {
				extras.pickUpExtra();
				collected = true;
			}
		}
		
		if(collected) g.playSound(a.diamondS);
		
	}

	private void updateVictoryDelay() {
		if (victoryDelay <= 0) return;

		victoryDelay -= delta;
		
		// Clamped to 0 so the early return above stops setGameOver from firing again.
		if (victoryDelay <= 0){
			victoryDelay = 0;
			setGameOver(true);
		}
	}

	private void updateTrapCooldown() {

		for (int i = 0; i < buildTrapCD.length; i++) {
			if (buildTrapCD[i] > 0) {
				buildTrapCD[i] -= delta;
				// Clamped to exactly 0, because pressInventory and drawGUI treat only 0 as ready.
				if (buildTrapCD[i] < 0 )
					buildTrapCD[i] = 0;
			}
		}
	}

	void updateGameOver() {
		if (justTouched)
			if (playCirc.contains(x, y))
				if (gameOverTween.getX() == 1) {
					g.playSound(a.playS);
					transition.start(0);
				}
	}

	void drawGameOver() {

		// As the tween goes from 0 to 1, the panel drops from 480 above its place to its place,
		// and the backdrop fades up to 0.8 alpha.
		float offset = 480 - gameOverTween.getX() * 480;
		b.setColor(1, 1, 1, gameOverTween.getX() * 0.8f);
		b.draw(g.a.blackR, 0, 0, 800, 480);
		b.setColor(1, 1, 1, 1);
		b.draw(a.gameOverR, 400 - a.w(a.gameOverR)/2, offset + 30);
		m.drawTexture(a.diamondsR[0], 510, offset + 247);
		m.drawTexture(a.progressMonsterR, 510, offset + 169);
		g.a.font.getData().setScale(0.6f);
		g.a.font.draw(b, "+"+ diamondsEarned, 0, offset + 255 + 10, 800, 1, false);
		g.a.font.draw(b, Integer.toString(enemiesKilled), 200, offset + 177 + 10, 400, 1, false);

		if (victorious) {
			b.draw(a.moy_happyR, 400 - a.w(a.moy_happyR)/2, offset + 280);

			b.draw(a.successR, 400 - a.w(a.successR)/2, offset + 365);
		} else {
			b.draw(a.moy_sadR, 400 - a.w(a.moy_sadR)/2, offset + 280 + 1);

			b.draw(a.failedR, 400 - a.w(a.failedR)/2, offset + 365 + 7);
		}

	}

	void updateTraps() {
		// Iterates backwards so removing by index skips no element; a dead trap's floor slot is
		// freed before the trap is removed.
		for (int i = traps.size() - 1; i >= 0; i--) {
			Trap trap = traps.get(i);
			trap.update(delta);

			if (!trap.active) {
				removeTrapFromList(trap.tileY, trap.tileX);
				traps.remove(i);
			}
		}

	}

	/**
	 * Takes the row first and then the column; updateTraps passes (tileY, tileX).
	 */
	void removeTrapFromList(int floor, int slot) {
		for (Floor floors : floors)
			if (floors.floor  == floor) {
				floors.slotUsed[slot] = false;
			}

	}

	void updateShots() {

		for (int i = shots.size() - 1; i >= 0; i--) {
			CoffeeShot shot = shots.get(i);
			shot.update(delta);

			if (!shot.active)
				shots.remove(i);
		}

	}

	void updateExtras() {

		for (int i = extras.size() - 1; i >= 0; i--) {
			Extras extras = this.extras.get(i);
			extras.update(delta);

			if (!extras.active)
				this.extras.remove(i);
		}
	}

	void updateEnemies() {

		for (int i = enemies.size() - 1; i >= 0; i--) {
			Enemy enemy = enemies.get(i);
			enemy.update(delta);

			if (!enemy.active)
				enemies.remove(i);
		}

	}

	/**
	 * Needs at least three floors and stops at floorsHigh * 2 - 3 bridges (5 for four floors). It
	 * acts only when a ground-floor door is at 0 HP, then resets the timer and enables at most one
	 * bridge. Otherwise addBridgeCD stays below zero, and updateBridges stops counting.
	 */
	public void addBridge() {
		if (floorsHigh < 3) return;
		if (bridgesEnabled >= floorsHigh * 2 - 3) return;
		if (floors.get(0).doorRightHP == 0 || floors.get(0).doorLeftHP == 0) {
			addBridgeCD = MathUtils.random(30, 70);
			for (Floor floor : floors)
				if (floor.floor > 0)
					if (floor.enableBridge())
						break;

		}

	}

	/**
	 * Works only with the trash open; removes the first trap on the tapped tile and closes the
	 * trash.
	 */
	public void removeTrap(float x, float y) {
		if (!trashOpen) return;

		int tileX = (int)Math.floor((x-100)/100);
		int tileY = (int)Math.floor((y-115)/130);

		for (Trap trap : traps)
			if (trap.tileX == tileX && trap.tileY == tileY) {
				trap.removeTrap();
				g.playSound(a.trashS);
				trashOpen = false;

				break;
			}


	}

	int enemiesOnFloor(int yPos) {

		int num = 0;

		for (Enemy enemy : enemies)
			if (enemy.tileY == yPos)
				num++;	

		return num;
	}

	public void spawnEnemies() {
		if (moyCaptured) return;
		// Spawns while the level total is not reached and the ground row has fewer than 3 enemies,
		// when the timer runs out or no enemy is alive; the timer counts only while the first two
		// conditions hold.
		if (enemiesSpawned < enemiesToSpawn && enemiesOnFloor(0) < 3)
			if ((spawnEnemyT -= delta) < 0 || enemies.size() < 1)
				spawnEnemy();

	}

	public void updateBridges() {
		if (addBridgeCD >= 0)
			if ((addBridgeCD -= delta) < 0) 
				addBridge();
	}

	/**
	 * Passes the captured state on to Moy, to the music choice and to every live enemy.
	 */
	public void pickedUpMoy(boolean moyPickedUp) {
		
		this.babyMoy.setMoyPickedUp(moyPickedUp);
		a.loadMusic(moyPickedUp);
		for (Enemy enemy : enemies)
			enemy.setMoyCaptured(moyPickedUp);
	}

	public void spawnEnemy() {
		enemies.add(new Enemy(this));
		enemiesSpawned++;
		// The two-int random() gives whole seconds within its bounds; from level 8 the float
		// version is used.
		if (level < 4)
			spawnEnemyT = MathUtils.random(5, 10);
		else if (level < 8)
			spawnEnemyT = MathUtils.random(3, 7);
		else
			spawnEnemyT = MathUtils.random(2.5f, 6f);
		
		// Multiplier runs from 2 at the start of the ramp down to 1; example: at level 2, a gap of
		// 10 s with rampUpT at 15 becomes 10 * 1.5 = 15 s.
		if (rampUpT > 0)
			spawnEnemyT *= (rampUpT/RAMP_UP_SPAWNRATE)+1f;
	}

	/**
	 * A tap outside every slot keeps the current selection. A slot that is empty, unaffordable or
	 * cooling down clears it. A valid slot toggles its selection and closes the trash.
	 */
	public void pressInventory(float panx, float pany) {
		int slot = -1;
		for (int i = 0; i < inventoryBounds.length; i++) {
			if (inventoryBounds[i].contains(panx, pany)) {
				slot = i;
				break;
			}
		}
		if (slot == -1) return;

		int sel = trapsInventory[slot];
		if (sel > -1 && sleep >= TRAP_SLEEP_COST[sel] && buildTrapCD[slot] == 0){
			invSelected = invSelected ==  slot ? -1 :  slot;
			trashOpen = false;
		} else
			invSelected = -1;
	}

	@Override
	public void draw() {
		b.begin();
		cam.update();
		b.setProjectionMatrix(cam.combined);
		// The background is drawn opaque with blending off, and blending is turned back on for
		// every layer above it.
		b.disableBlending();
		b.draw(a.backgroundT, 0, 0);
		b.enableBlending();
		
		drawClouds();
		
		for (Floor floor : floors)
			floor.draw();
		
		// Traps at draw levels 0 and 1 sit behind enemies and level 2 in front of them; freezers
		// draw a front part over extras, and walls and roofs cover everything.
		for (Trap trap : traps)
			if (trap.drawLevel == 0)
				trap.draw();
		
		for (Trap trap : traps)
			if (trap.drawLevel == 1)
				trap.draw();
		
	
		for (Enemy enemy : enemies)
			enemy.draw();

		for (Trap trap : traps)
			if (trap.drawLevel == 2)
				trap.draw();
		
		
		for (CoffeeShot shot : shots)
			shot.draw();

		for (Extras extra : extras)
			extra.draw();

		for (Trap trap : traps)
			if (trap instanceof TrapFreezer)
				((TrapFreezer) trap).drawInFront();
		
		
		for (Floor floor : floors)
			floor.drawWallsRoof();

		coinManager.draw();
		

		drawTutorialWorld();
		
		b.end();


		// Resets the projection to a fixed 800x480 so the GUI ignores camera scroll.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		drawLevelInfo();
		if (shop.active || shop.tweenActive)
			shop.draw();
		drawGUI();


		b.end();

		transition.draw();
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		Tools.setupLoadingScreen(g.pet);
		loadingAssets = true;
		a.load();
	}

	@Override
	public void dispose() {
		Main.TARGET_MUSIC_VOL = 0.2f;
		a.dispose();
	}

	@Override
	public void leave() {
		// Detaches input and hands control to the app loader through the app transition.
		Gdx.input.setInputProcessor(null);
		g.appToLoad = g.appLoader; 
		g.appTransition.start(Game.APP_TO_APP);

	}

	public void drawGUI() {
		if (gameOver) {
			drawGameOver();
			return;
		}
		
		m.drawTexture(a.sleepR, 20, 415, 0.7f);
		m.drawTexture(a.diamondsR[0], 23, 380, 0.8f);

		g.a.font.getData().setScale(0.4f);
		g.a.font.draw(b, Integer.toString(sleep), 45, 425);
		g.a.font.draw(b, Integer.toString(diamonds), 45, 425 -30);

		m.drawTexture(a.trapsMenuR, 400, 53, 0.95f);

		
		g.a.font.getData().setScale(0.3f);
		
		for (int i = 0; i < 5; i++) {
			if (trapsInventory[i] <= -1) continue;
			
			// Outside the shop, slots the player cannot afford are drawn at half alpha.
			if (!shop.active && sleep < TRAP_SLEEP_COST[trapsInventory[i]]) {
				b.setColor(1, 1, 1, 0.5f);
				g.a.font.setColor(1, 1, 1, 0.5f);
			}
			int trap = trapsInventory[i];
			
			if (invSelected == i)
				b.draw(a.trapsBoxHLR, 170 + i * 96, 19);
			else
				b.draw(a.trapsBoxR, 170 + i * 96, 19);

			m.drawTexture(a.trapR[trap], 210 + i * 96, 63, 0.8f);
			
			if (buildTrapCD[i] == 0) {
				b.draw(a.trapsPriceR, 178 + i * 96, 13);
				g.a.font.draw(b, Integer.toString(TRAP_SLEEP_COST[trap]), 164 + i * 96, 35, 96, 1, false);
				m.drawTexture(a.sleepR, 240 + i * 96, 36, 0.5f);
			} else {
				// cooldown overlay shrinking from the top as the cooldown runs out
				b.setColor(0, 0, 0, 0.7f);

				float width = a.trapsOverlayT.getWidth();
				float height = a.trapsOverlayT.getHeight();

				// Example: 6 of 8 seconds left gives prog 0.75, so the overlay covers three
				// quarters of the box height.
				float prog = buildTrapCD[i]/BUILD_TRAP_CD;
				float progH = prog * height;

				b.draw(a.trapsOverlayT, 170 + i * 96, 19, 0, (int) (height - progH), (int) width, (int) progH);
			}

			
			

			// Restores both colours after every slot, since dimming or the overlay may have
			// changed them.
			b.setColor(1, 1, 1, 1);
			g.a.font.setColor(1, 1, 1, 1);
		}


		
		// These pieces follow shop.tween: at 0 they sit 120 below the screen, and at 1 they are in
		// place.
		b.draw(trashOpen ? a.trash_openR : a.trash_closedR, 5, -120 + shop.tween.getX() * 120);
		b.draw(a.progressBkR, 725, -120 + shop.tween.getX() * 120 + 3);
		// Bar height is the share still alive; example: 10 to spawn and 4 killed gives 60%, and
		// the icon then rises 83 * 0.6 = 49.8.
		b.draw(a.progressBarR, 747.5f, -120 + shop.tween.getX() * 120 + 21,
				a.w(a.progressBarR), a.h(a.progressBarR) * (enemiesToSpawn - enemiesKilled) / enemiesToSpawn);
		
		m.drawTexture(a.progressMonsterR, 761, -120 + shop.tween.getX() * 120 + 17 +
				(enemiesToSpawn - enemiesKilled) * 83f / enemiesToSpawn, 0.6f);
		
		
		drawSleepNotifications();
		
		drawTutorialGUI();
		g.drawCoins(0, -47);
		g.m.drawTexture(g.a.button_exitR, exitCirc.x, exitCirc.y);
	}

	void drawLevelInfo() {

		if (levelInfoT <= 0) return;
		levelInfoT -= delta;
		// The title holds at scale 0.8, then shrinks over its last 0.75 s; at 0.375 s left the
		// scale is 0.4.
		g.a.font.getData().setScale(levelInfoT < 0.75f ? 0.8f * (levelInfoT / 0.75f): 0.8f);
		g.a.font.setColor(Color.WHITE);
		g.a.font.draw(b, level == 0 ? "Tutorial" : "Level " + level, 0, 420, 800, 1, true);

	}
	
	private void drawSleepNotifications() {
		boolean up = false, down = false;
		// dx swings between 2.5 and 7.5 at 120 degrees per second, so the arrows bob.
		float dx = 5 + MathUtils.sinDeg(sleepNotifD += delta * 120) * 2.5f;
		for (Extras extras : extras)
			if (extras.type == 0 && !extras.collected) {
				// Arrows point at uncollected extras of type 0 more than 200 above or 138 below
				// the camera centre.
				if (extras.bounds.y > cam.position.y + 200) up = true;
				else if (extras.bounds.y < cam.position.y - 138)down = true;
			}
		if (up) m.drawTexture(a.sleepNotifR, 400, 480 - a.h(a.sleepNotifR)/2f - dx);
		if (down) m.drawTexture(a.sleepNotifBelowR, 400, a.h(a.sleepNotifBelowR)/2f + 105 + dx);
		
	}
	
	void drawTutorialWorld() {//tutorial
		if (!tutorial) return;
		
		// The world-space hand is shown only at steps 4, 5 and 7; steps 3 and 6 draw it in GUI
		// space.
		if (tutStep <= 3 || tutStep == 6 || tutStep >= 8) return;
		
		hand.draw();
		
	}
	
	void drawTutorialGUI() {//tutorial
		if (!tutorial) return;
		
		if (tutStep == 3 || tutStep == 6) {
			hand.draw();
		}
		
	}

	/**
	 * Ends the tutorial, mutes the target music volume, detaches input and starts the results
	 * tween. A win adds 2 diamonds and advances the level.
	 */
	public void setGameOver(boolean win) {
		gameOver = true;tutorial = false;
		Main.TARGET_MUSIC_VOL = 0;
		victorious = win;
		Gdx.input.setInputProcessor(null);
		Tween.to(gameOverTween , 0, 1.5f).ease(
				TweenEquations.easeOutBounce).target(1).start(m.tweenManager);
		if (win) {
			g.playSound(a.winS);
			diamonds += 2;
			diamondsEarned += 2;
			level++;
		}
		else
			g.playSound(a.loseS);
	}

	public void placeTrap(float x, float y) {
		if (invSelected == -1) return;

		// Accepts only the six columns from x 100 to 700 and rows up to the top floor; example: 3
		// floors gives y below 505. The selection is cleared either way.
		if (x > 100 && x < 700 && y > 115 && y < 115 + 130 * floorsHigh) {
			int tileX = (int)Math.floor((x - 100)/100);
			int tileY = (int)Math.floor((y - 115)/130);

			tryToBuildTrap(trapsInventory[invSelected], tileX, tileY);
		}

		invSelected = -1;
	}
	
	public void setHandPosition(float x, float y) {
		hand.setPosition(x, y);
		hand.setAnimationFrame(0);
	}

	public void tryToBuildTrap(int trap, int tileX, int tileY) {

		// Returns without cost if the target slot on that floor is already in use.
		for (int i = 0; i < floorsHigh; i++)
			if (floors.get(i).floor == tileY)
				if (floors.get(i).slotUsed[tileX])
					return;

		
		switch (trap) {
		case TRAP_SLEEP:
			traps.add(new TrapSleepGenerator(this, tileX, tileY, false));
			break;
		case TRAP_SPEAR:
			traps.add(new TrapSpear(this, tileX, tileY, false));
			break;
		case TRAP_COFFEE:
			traps.add(new TrapCoffee(this, tileX, tileY, false));
			break;
		case TRAP_FREEZER:
			traps.add(new TrapFreezer(this, tileX, tileY, false));
			break;
		case TRAP_WALL:
			traps.add(new TrapWall(this, tileX, tileY, false));
			break;
		case TRAP_BOXING:
			traps.add(new TrapBoxing(this, tileX, tileY, false));
			break;
		case TRAP_PUSHER:
			traps.add(new TrapPusher(this, tileX, tileY, false));
			break;
		case TRAP_JOLT:
			traps.add(new TrapJolt(this, tileX, tileY, false));
			break;
		case 8:
			traps.add(new TrapSleepGenerator(this, tileX, tileY, true));
			break;
		case 9:
			traps.add(new TrapSpear(this, tileX, tileY, true));
			break;
		case 10:
			traps.add(new TrapCoffee(this, tileX, tileY, true));
			break;
		case 11:
			traps.add(new TrapFreezer(this, tileX, tileY, true));
			break;
		case 12:
			traps.add(new TrapWall(this, tileX, tileY, true));
			break;
		case 13:
			traps.add(new TrapBoxing(this, tileX, tileY, true));
			break;
		}
		

		// Cost and cooldown rely on invSelected still holding the slot, which is why placeTrap
		// clears it only after this call.
		sleep -= (TRAP_SLEEP_COST[trap]);
		buildTrapCD[invSelected] = BUILD_TRAP_CD;

		
		g.playSound(a.trap_buildS);

		// Marks the slot used until updateTraps frees it when the trap becomes inactive.
		for (int i = 0; i < floorsHigh; i++)
			if (floors.get(i).floor == tileY)
				floors.get(i).slotUsed[tileX] = true;
	}

	

	/**
	 * Writes the same keys that loadData reads, including only trap indexes 2 to 13.
	 */
	public void saveData() {

		prefs.putInteger(SavePrep +"diamonds", diamonds);
		prefs.putInteger(SavePrep +"level", level);
		for (int i = 2; i < 14; i++) {

			prefs.putBoolean(SavePrep +"trapUnlocked"+ i, shop.trapUnlocked[i]);
		}

		for (int i = 0; i < trapsInventory.length; i++)
			prefs.putInteger(SavePrep +"trapsInventory"+ i, trapsInventory[i]);

	}

	public void updateClouds() {
		if (!a.dayBackground) return;
		
		// Clouds drift right at 8 and 7 px/s and wrap to the left once past x 810; cloud1Y is
		// drawn from 860 to 1380.
		if ((cloud0X += delta * 8) > 810)  {
			cloud0X = -210;
			cloud0Y = MathUtils.random(430, 950);
		}
		if ((cloud1X += delta * 7) > 810)  {
			cloud1X = -270;
			cloud1Y = MathUtils.random(430, 950) + 430;
		}
	}

	public void drawClouds() {
		if (!a.dayBackground) return;
		
		b.draw(a.cloudR[0], cloud0X, cloud0Y);

		b.draw(a.cloudR[1], cloud1X, cloud1Y);
	}

	/**
	 * Ends the loading mode, builds the level through reset(), and opens the shop over it.
	 */
	public void onAssetsLoaded() {
		loadingAssets = false;
		babyMoy.loadSpineData();
		reset();
		shop.setActive(true);
	}
}
