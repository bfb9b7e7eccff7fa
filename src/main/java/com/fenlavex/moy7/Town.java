/*
 * Runs the walkable town hub. The player steers a pet with an on-screen joystick across a
 * 2048×2048 map, limited to rectangles of walkable ground, and enters a building's app by standing
 * in its footprint and tapping the hand button. update first waits for the assets queued by load,
 * then advances the dog, the seagull, the patrolling and path-walking NPCs, the player and the
 * camera. draw renders the world back to front under the follow camera, then the joystick and
 * buttons in fixed 800×480 coordinates. Choosing the zoo or the farm plays a bus tween that blocks
 * input until its callback starts the app transition.
 */
package com.fenlavex.moy7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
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
import com.badlogic.gdx.utils.Sort;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.names.Songs;
import com.fenlavex.rooms.funrun.Dummy;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

import java.util.Comparator;

public class Town extends AppHandler {
	/**
	 * Builds everything that needs no loaded assets: the dog picks its route here, once per Town,
	 * and the four fixed NPCs (indices 0–3) are created. Dog and seagull get their skeleton data
	 * later, from init in onAssetsLoaded.
	 */
	public Town(Game game) {
		super(game);
		manager = game.appLoader.manager;
		debug = m.shapeRenderer;
		landscape = true;
		dog= new Dog();
		seagull = new Seagull();
		sorter = new Sort();
		cam = new OrthographicCamera();
		// The camera shows 800×480 world units at a time and is kept inside the 2048×2048 map.
		cam.setToOrtho(false, 800, 480);
		camHandler = new CamHandler(cam, true);
		camHandler.setScreenLimits(0, 2048, 0, 2048);
		for (int i = 0; i < 4; i++) npcs.add(new NPC(i)); 
	}
	
	static final boolean PORTRAIT = false; 
	float x, y, delta;
	boolean isTouched, justTouched;
	AssetManager manager;
	ShapeRenderer debug;	
	Dog dog;
	/**
	 * Background dog that paces between startX and endX on one fixed row and now and then stops to
	 * sit.
	 */
	class Dog {
		float startX, posX, posY, endX, idleT;
		SpineObject spine;
		boolean movingRight;
		
		Dog () {
			// Picks one of two pacing routes; the choice lasts for the life of this Town because
			// init does not redo it.
			if (MathUtils.randomBoolean()) {
				startX = 1414;
		        endX = 1732;
		        posY = 1320;
			} else {
		        startX = 606;
		        endX = 948;
		        posY = 1540;
			}
			// movingRight starts false, so the first update pushes posX below startX, clamps it
			// back and turns the dog right.
			posX = startX;
		}
		
		/**
		 * Runs after each asset load; later visits reuse the SpineObject and only swap its data.
		 * The first sit comes 2–12 seconds in.
		 */
		void init() {
			if (spine == null) spine = new SpineObject(g, dogD);
			else spine.setData(dogD);
			spine.setAnimation("walking", true);
			spine.setFlipX(!movingRight);
			idleT =MathUtils.random(2, 12);
		}
		
		void update() {
			spine.update(delta);
			idleT -= delta;
			if (idleT < 0) {
				// The sit plays once and walking is queued after it; while sit is active, the
				// return below holds the dog in place.
				idleT = MathUtils.random(9, 26);
				spine.setAnimation("sit", false);
				spine.addAnimation("walking", true);
			}
			if (spine.isAnimationActive("sit")) return;
			if (movingRight) {
				// Moves at 35 world units per second; at each end the position is clamped and the
				// sprite flipped to face the new way.
				posX += delta * 35;
				if (posX > endX) {
					posX = endX;
					movingRight = false;
					spine.setFlipX(true);
				}
			} else {
				posX -= delta * 35;
				if (posX < startX) {
					posX = startX;
					movingRight = true;
					spine.setFlipX(false);
				}
			}
		}
		
		void draw() {	
			spine.setPosition(posX, posY);
			spine.draw();
		}
	}
	
	SkeletonData dogD, seagullD;
	Seagull seagull;
	/**
	 * Seagull that idles on one of five perches and flies off for good once the player comes near,
	 * wrapping around far outside the map.
	 */
	class Seagull {
		SpineObject spine;
		boolean flipX, idle, inAir;
		float heightChange;
		Vector2 pos = new Vector2();
		Vector2[] possiblePos = {
			new Vector2(1133, 1084),
			new Vector2(1166, 1499),
			new Vector2(1213, 677),
			new Vector2(330, 1500),
			new Vector2(308, 1081)
		};
		/**
		 * Radius within which the player's footprint startles the bird.
		 */
		Circle alertBounds = new Circle(0, 0, 130);
		
		void init() {
			if (spine == null) spine = new SpineObject(g, seagullD);
			else spine.setData(seagullD);
			flipX = MathUtils.randomBoolean();
			idle = true;
			inAir = false;
			heightChange = 0;
			spine.setAnimation("Idle", true);
			spine.setFlipX(flipX);
			Vector2 spot = possiblePos[MathUtils.random(possiblePos.length-1)];
			// Placed 30 units above the chosen spot; alertBounds is kept centred on pos.
			pos.set(spot.x, spot.y + 30);
			alertBounds.setPosition(pos);
		}
		
		void update() {
			// Fires only once per init, because idle stays false afterwards.
			if (Intersector.overlaps(alertBounds, bounds) && idle) {
				heightChange = 160;
				idle = false;
				spine.setAnimation("Flying", true);
			}
			// Climbs 160 units at 80 per second, which takes 2 seconds. inAir turns true once
			// heightChange drops below 110, after 50 units or about 0.63 seconds, and that moves
			// the bird's draw call above the NPCs and buildings.
			if (heightChange > 0) {
				float deltaY = delta * 80;
				heightChange -= deltaY;
				pos.y += deltaY;
				if (heightChange < 110) inAir = true;
			}
			if (!idle) {
				// Flies at 180 units per second in the facing direction. Past x 2200 or -150 it
				// reappears a random distance off the opposite side at a random height.
				pos.x += delta * 180 * (flipX ? -1 : 1);
				if (!flipX && pos.x > 2200) {
					pos.x = MathUtils.random(-1500, -150);
					pos.y = MathUtils.random(300, 2000);
				} else if (flipX && pos.x < -150) {
					pos.x = MathUtils.random(2200, 3700);
					pos.y = MathUtils.random(300, 2000);
				}
			}
			spine.setPosition(pos);
			alertBounds.setPosition(pos);
			spine.update(delta);
		}
		
		void draw() {
			spine.draw();
		}
	}
	
	float prevSkelX, prevSkelY, playerDeltaX, playerDeltaY, absDeltaX, absDeltaY, lastMovedT;
	/**
	 * Compares the pet skeleton's position with last frame's to get the direction it moved. For
	 * one second after the last joystick step (lastMovedT is zeroed in moveInDirection), the eyes
	 * look that way with a strength of 8.2 times the distance moved; otherwise they wander. The
	 * previous position is stored last, so the next frame measures a one-frame step.
	 */
	private void moveEyes() {
		lastMovedT +=  delta;
		float lookTowardAngle = MathUtils.atan2(g.pet.spine.getY() - prevSkelY, g.pet.spine.getX() - prevSkelX) * 
				MathUtils.radiansToDegrees;
		playerDeltaX = (g.pet.spine.getX() - prevSkelX);
		playerDeltaY = (g.pet.spine.getY() - prevSkelY);
		absDeltaX = Math.abs(playerDeltaX);
		absDeltaY = Math.abs(playerDeltaY);
		if (lastMovedT < 1) {
			g.pet.lookTowardAngle(lookTowardAngle, (float)Math.sqrt(absDeltaX * absDeltaX + absDeltaY * absDeltaY) * 8.2f);
		} else {
			g.pet.moveEyesRandomly();
		}
		prevSkelX = g.pet.spine.getX();
		prevSkelY = g.pet.spine.getY();
	}
	
	//Assets
	protected static final String folder = "main_room/gameroom/town";
	/**
	 * Filled from the items atlas and the background texture in updateAssets once the manager
	 * finishes.
	 */
	TextureRegion backgroundR, joystickR, joystickBkR, buttonHandR, 
		busR, busCityR, busStopR, busStopCityR, carR[] = new TextureRegion[3], cloudShadowR;
	Sound busHonkS;
	
	/**
	 * The app whose doorway the player is standing in, set by checkCanEnterBuilding; while it is
	 * null the hand button shrinks away.
	 */
	AppHandler appToEnter;
	Tweenable busTween = new Tweenable();
	boolean busTweening, walking;
	/**
	 * carX is the car's left edge. Starting at -200 with carT 5 makes the first car appear about
	 * five seconds after drawing begins.
	 */
	float carX = -200, carT = 5, velMult; //T = time to new car
	int carIndex;
	/**
	 * exitCirc and interactBounds are HUD shapes in 800×480 screen space.
	 */
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS),
			interactBounds = new Circle(750, 50, 50);
	/**
	 * bounds is the player's 40×15 footprint in world space, with its lower-left corner at
	 * bounds.x, bounds.y; joystickBounds is the 250×250 touch zone at the bottom-left of the
	 * screen.
	 */
	Rectangle bounds = new Rectangle(100, 165, 40, 15), 
			joystickBounds = new Rectangle(0, 0, 250, 250);
	/**
	 * joystick is the knob position, returned to joystickCenter whenever no pointer holds it.
	 */
	Vector2 joystick = new Vector2(80,80), 
			joystickCenter = new Vector2(joystick.x, joystick.y);
	//Walkable AREAS
	Rectangle walkable0Bounds = new Rectangle(0, 127, 2048, 121), 
			walkable1Bounds = new Rectangle(1273, 238, 64, 1248),
			walkable2Bounds = new Rectangle(0, 612, 2048, 49),
			walkable3Bounds = new Rectangle(0, 1442, 2048, 49),
			walkable4Bounds = new Rectangle(0, 1027, 1275, 49),
			walkable5Bounds = new Rectangle(503, 1485, 57, 140),
			walkable6Bounds = new Rectangle(1011, 1485, 57, 166),
			
	//Buildings
			galleryBounds = new Rectangle(612, 238, 122, 28),
			playgroundBounds = new Rectangle(1019, 239, 96, 69),
		    observatoryBounds = new Rectangle(1515, 239, 72, 39),
		    scienceBounds = new Rectangle(1813, 239, 112, 41),
			highschoolBounds = new Rectangle(1617, 659, 132, 32),
			tailorBounds = new Rectangle(955, 658, 73, 55),
			restaurantBounds = new Rectangle(580, 658, 61, 58),
			playerHouse1Bounds = new Rectangle(172, 656, 59, 78),
			playerHouse0Bounds = new Rectangle(175, 239, 57, 79),
			zooBounds = new Rectangle(760, 128, 285, 55),
			bmxBounds = new Rectangle(961, 1072, 61, 58),
			gardenBounds = new Rectangle(184, 1072, 64, 75),
			platformerBounds = new Rectangle(163, 1485, 57, 55),
			angryBirdsBounds = new Rectangle(503, 1623, 57, 43),
			terrariaBounds = new Rectangle(1011, 1649, 57, 47),
			funrunBounds = new Rectangle(1526, 1485, 57, 54),
			cityBounds = new Rectangle(1570, 129, 207, 59),
			
			//Blocked areas
			busStop0BlockedArea = new Rectangle(776, 155, 255, 30),
			pondBlocked = new Rectangle(441, 1019, 226, 19),
			busStop1BlockedArea = new Rectangle(1599, 157, 147, 15),
			blockedAreas [] = {busStop0BlockedArea, pondBlocked, busStop1BlockedArea}, 
			walkableArea [] = {
				walkable0Bounds, galleryBounds, playgroundBounds, observatoryBounds, 
				scienceBounds, highschoolBounds, tailorBounds, restaurantBounds, 
				playerHouse0Bounds, playerHouse1Bounds, walkable1Bounds, 
				walkable2Bounds, walkable3Bounds, walkable4Bounds, bmxBounds, 
				gardenBounds, platformerBounds, angryBirdsBounds, 
				terrariaBounds, funrunBounds, walkable5Bounds, walkable6Bounds};
	/**
	 * Starts with the four patrollers. updateSpawnNPCs appends path walkers (index 99), and they
	 * are removed once they have faded out. Because spawnNPCT starts at 0, the first walker spawns
	 * on the first loaded frame.
	 */
	Array<NPC> npcs = new Array<NPC>(); float spawnNPCT;
	/**
	 * Either a fixed patroller (index 0–3) that paces between its spawn point and an offset point
	 * and plays random animations, or a named passer-by (index 99) that walks a checkpoint route,
	 * fading in at the start and out at the end.
	 */
	class NPC {
		int index;
		Pet pet;
		/**
		 * Per-patroller tables read by index; only indices 0–3 have entries, and index 99 never
		 * reads them.
		 */
		float spawnX [] = {573, 676, 1620, 1358}, spawnY [] = {248, 687, 257, 666},
				patrolOffsetX [] = {-162, 60, 97, 226}, targetX, idleT, alpha;
		boolean atPatrolTarget, moving, inActive;
		/**
		 * Pool of one-shot animations a standing patroller plays every 10–20 seconds.
		 */
		String ANIMS [] = {
			"poked0", "poked1", "poked2",  "poked3",  "poked4",  "poked5",  "poked8", 
		    "special0", "special2", "special3", "special4", "special5", "special6", "special7", "special8", "special9"}, name;
		/**
		 * defaultIdleT is the fade time in seconds for path walkers.
		 */
		float specialT, defaultIdleT = 1;
		
		NPC(int index) {
			this.index = index;
			pet = new Pet(g, false);
			pet.mood = 1;
			pet.setSize(0.3f);
			if (index == 99) {
				pet.randomizeAppearence();
				name = Dummy.Names[MathUtils.random(Dummy.Names.length-1)];
				randomizeRoute();
				pet.resetClothes();
			} else {
				setAppearence();
				// pos and the other vectors declared further down are field initialisers, which
				// Java runs before this constructor body, so they already exist here.
				pos.set(spawnX[index], spawnY[index]);
				targetX = spawnX[index];
				idleT = MathUtils.random(10, 30);
				specialT = MathUtils.random(10, 20);
			}
		}
		
		//SET APPEARENCE FOR EACH
		void setAppearence() {
			switch (index) {
			case 0: 
				pet.shirtVisible = pet.hatVisible = pet.glassesVisible = true;
				pet.shirt = 44;
				pet.hat =  24;
				pet.glasses = 0;
			break;
			case 1: 
				pet.hatVisible = true;
				pet.hat = 50;
				pet.skin = 1;
			break;
			case 2:
				pet.shirtVisible = pet.hatVisible = true;	
				pet.skin = 3;
				pet.shirt = 22;
				pet.hat = 8;
			break;
			case 3: 
				pet.shirtVisible = pet.hatVisible = true;
				pet.shirt = 12;
				pet.hat = 42;
				pet.skin = 2;
			break;
			}
		}	
		
		/**
		 * Route points for a path walker: the first is where it appears, the last is where it
		 * fades out.
		 */
		Array<Vector2> cps = new Array<Vector2>();
		Vector2 pos = new Vector2(), vel = new Vector2(), tarPos = new Vector2();
		int checkpointIndex;
		/**
		 * Builds an L-shaped path along the street grid. Example: start 1 (playerHouse0, street 0)
		 * and end 8 (playerHouse1, street 1) give (203.5,303), (203.5,215), (1297,215),
		 * (1297,630), (201.5,630), (201.5,719). A route on a single street skips the two avenue
		 * points and has four.
		 */
		private void randomizeRoute() {
			int startCp = 0, endCp = 0;
			startCp = MathUtils.random(cpLocation.length-1);
			// Repeats until the end differs from the start, so every route has at least four
			// points.
			do {
				endCp = MathUtils.random(cpLocation.length-1);
			} while (startCp == endCp);
			//Route follows the start street, switching streets via the avenue when needed
			int startStreet = getCheckpointStreet(startCp), endStreet = getCheckpointStreet(endCp);
			cps.add(cpLocation[startCp]);
			cps.add(new Vector2(cpLocation[startCp].x, STREET_Y[startStreet]));
			if (startStreet != endStreet) {
				cps.add(new Vector2(AVENUE, STREET_Y[startStreet]));
				cps.add(new Vector2(AVENUE, STREET_Y[endStreet]));
			}
			cps.add(new Vector2(cpLocation[endCp].x, STREET_Y[endStreet]));
			cps.add(cpLocation[endCp]);
			// Sets up the fade-in: with checkpointIndex 0, updatePathWalk computes alpha as 1 −
			// idleT.
			idleT = defaultIdleT;
			checkpointIndex = 0;
			pos.set(cps.get(checkpointIndex));
			tarPos.set(cps.get(checkpointIndex+1));
		}
		
		/**
		 * Patrollers alternate between standing, with random special animations, and walking to
		 * the other end of their patrol.
		 */
		void update() {
			pet.spine.update(delta);
			// Path walkers skip the patrol logic entirely.
			if (index == 99) {
				updatePathWalk();
				return;
			}
			pet.moveEyesRandomly();
			if (moving) {
				// Moves 100 units per second toward targetX; finishedPatrolling snaps to it once
				// it is crossed.
				if (pos.x > targetX) {
					pos.x -= delta * 100;
					if (pos.x <= targetX) {
						finishedPatrolling();
					}
				} else if (pos.x < targetX) {
					pos.x += delta * 100;
					if (pos.x >= targetX) {
						finishedPatrolling();
					}
				}
			}
			if (!moving) {
				specialT -= delta;
				if (specialT <= 0) {
					specialT = MathUtils.random(10, 20);
					// addIdle queues the idle animation after the one-shot, so the walk check
					// below waits for idle0 before leaving.
					pet.setAnimation(ANIMS[MathUtils.random(ANIMS.length-1)], false);
					pet.addIdle();
				}
				idleT -= delta;
				// Requiring idle0 to be active keeps the walk from cutting off a special
				// animation.
				if (idleT <= 0 && pet.isAnimationActive("idle0")) {
					idleT = MathUtils.random(10, 30);
					moving = true;
					pet.setAnimation("walk", true);
					if (atPatrolTarget) { //Walk back to original from patrol
						targetX = spawnX[index];
					} else {
						targetX = spawnX[index] + patrolOffsetX[index];
					}
				}
			}
		}
		
		/**
		 * While idleT is positive the walker stands and fades. At the first checkpoint alpha rises
		 * from 0 to 1, and after the last it falls from 1 to 0. When the timer runs out, the
		 * walker either starts walking or marks itself inActive so Town.update removes it.
		 */
		private void updatePathWalk() {
			if (idleT > 0) {
				idleT -= delta;
				alpha = checkpointIndex + 1 >= cps.size ?  idleT / defaultIdleT :1 - idleT / defaultIdleT;
				alpha = MathUtils.clamp(alpha, 0, 1);
				// The skeleton colour carries the fade; draw reuses the same alpha for the name
				// label.
				pet.spine.getSkel().setColor(new Color(1,1,1, alpha));
				if (idleT <= 0){
					if (checkpointIndex + 1 >= cps.size) inActive = true;
					else pet.setAnimation("walk", true);
				}
				return;
			}
			// Steps 150 units per second toward tarPos; vel keeps this frame's step so draw can
			// point the eyes along it.
			float scl = delta * 150,
					deltaX = (vel = tarPos.cpy().sub(pos).nor().scl(scl)).x, 
					deltaY = vel.y;
			pos.add(deltaX, deltaY);
			// Arrival means being within one step of the target. Example with six points: point 5
			// is reached with checkpointIndex 4, 4+2 ≥ 6 starts the fade-out, and the
			// post-increment leaves checkpointIndex at 5, so the fade branch above treats it as
			// the end.
			if (pos.dst(tarPos) <= scl) {
				if (checkpointIndex++ + 2 >= cps.size) { //Idle at the end
					idleT = defaultIdleT;
					pet.setIdle();
				} else tarPos.set(cps.get(checkpointIndex+1));
			}
		}
		
		/**
		 * Toggling atPatrolTarget makes the next walk head back the other way.
		 */
		void finishedPatrolling() {
			pos.x = targetX;
			moving = false;
			atPatrolTarget = !atPatrolTarget;
			pet.setIdle();
		}
		
		void draw() {
			pet.spine.setPosition(pos.x, pos.y);
			// Eye strength is 0 while idleT is positive, that is while the NPC is standing or
			// fading.
			pet.lookTowardAngle(vel.angleDeg(), idleT > 0 ? 0 : 8); 
			pet.draw();
			// Only path walkers have a name. The label is drawn 100 units above the pet in a
			// 300-wide box centred on it and fades with alpha; the shared font colour is set back
			// to white afterwards.
			if (name != null) {
				a.font.setColor(1, 1, 1, alpha);
				a.font.getData().setScale(0.4f);
				a.font.draw(b, name, pet.spine.getX() - 150, 100 + pet.spine.getY(), 300, Align.center, true);
				a.font.setColor(Color.WHITE);
			}
		}
	}
	
	/**
	 * Cloud shadow slots; a speed of 0 marks a slot not yet placed, which drawClouds fills on its
	 * first pass.
	 */
	protected static final int CLOUDS_MADE = 10;
	private float[] cloudX = new float[CLOUDS_MADE], cloudY = new float[CLOUDS_MADE], 
			cloudSpeed = new float[CLOUDS_MADE], cloudSize = new float [CLOUDS_MADE];
	
	/**
	 * Street centre-line heights, the x of the vertical avenue joining them, and x positions just
	 * off each side of the map used as route ends.
	 */
	final float STREET_0 = 215.0f,  STREET_1 = 630.0f, STREET_2 = 1045.0f, STREET_3 = 1461.0f,
			STREET_Y [] = {STREET_0, STREET_1, STREET_2, STREET_3}, AVENUE = 1297.0f,
			OUT_LEFT = -100, OUT_RIGHT = 2148, ENTRANCE_OFF = -15;
	/**
	 * Route checkpoints grouped by street: 0–6 street 0, 7–12 street 1, 13–15 street 2 (no right
	 * exit), 16–21 street 3. Building points sit at the footprint's horizontal centre, 15 units
	 * below its top edge; the gallery, for example, is at (673, 251).
	 */
	Vector2 cpLocation [] = {
		//STREET 0
		new Vector2(OUT_LEFT, STREET_0), //Left out Street 0
		new Vector2(playerHouse0Bounds.x + playerHouse0Bounds.width / 2, playerHouse0Bounds.y + playerHouse0Bounds.height + ENTRANCE_OFF), 
		new Vector2(galleryBounds.x + galleryBounds.width / 2, galleryBounds.y + galleryBounds.height + ENTRANCE_OFF),
		new Vector2(playgroundBounds.x + playgroundBounds.width / 2, playgroundBounds.y + playgroundBounds.height + ENTRANCE_OFF),
		new Vector2(observatoryBounds.x + observatoryBounds.width / 2, observatoryBounds.y + observatoryBounds.height + ENTRANCE_OFF),
		new Vector2(scienceBounds.x + scienceBounds.width / 2, scienceBounds.y + scienceBounds.height + ENTRANCE_OFF),
		new Vector2(OUT_RIGHT, STREET_0), //Right out Street 0
		//STREET 1
		new Vector2(OUT_LEFT, STREET_1), //Left out Street 1
		new Vector2(playerHouse1Bounds.x + playerHouse1Bounds.width / 2, playerHouse1Bounds.y + playerHouse1Bounds.height + ENTRANCE_OFF), 
		new Vector2(restaurantBounds.x + restaurantBounds.width / 2, restaurantBounds.y + restaurantBounds.height + ENTRANCE_OFF),
		new Vector2(tailorBounds.x + tailorBounds.width / 2, tailorBounds.y + tailorBounds.height + ENTRANCE_OFF),
		new Vector2(highschoolBounds.x + highschoolBounds.width / 2, highschoolBounds.y + highschoolBounds.height + ENTRANCE_OFF),
		new Vector2(OUT_RIGHT, STREET_1), //Right out Street 1
		//STREET 2
		new Vector2(OUT_LEFT, STREET_2), //Left out Street 2
			new Vector2(gardenBounds.x + gardenBounds.width / 2, gardenBounds.y + gardenBounds.height + ENTRANCE_OFF),
			new Vector2(bmxBounds.x + bmxBounds.width / 2, bmxBounds.y + bmxBounds.height + ENTRANCE_OFF),
		//STREET 3
		new Vector2(OUT_LEFT, STREET_3), //Left out Street 3
			new Vector2(platformerBounds.x + platformerBounds.width / 2, platformerBounds.y + platformerBounds.height + ENTRANCE_OFF),
			new Vector2(angryBirdsBounds.x + angryBirdsBounds.width / 2, angryBirdsBounds.y + angryBirdsBounds.height + ENTRANCE_OFF),
			new Vector2(terrariaBounds.x + terrariaBounds.width / 2, terrariaBounds.y + terrariaBounds.height + ENTRANCE_OFF),
			new Vector2(funrunBounds.x + funrunBounds.width / 2, funrunBounds.y + funrunBounds.height + ENTRANCE_OFF),
		new Vector2(OUT_RIGHT, STREET_3) //Right out Street 3
	};
	/**
	 * These thresholds must match the grouping of cpLocation; adding or moving a checkpoint means
	 * changing them too.
	 */
	int getCheckpointStreet(int startCp) {
		if (startCp < 7) return 0;
		else if (startCp < 13) return 1;
		else if (startCp < 16) return 2;
		return 3;
	}
	
	/**
	 * Runs once per frame, and the order matters. While assets load nothing else runs. During a
	 * bus ride the dog, the seagull and the NPCs keep moving, but player input, camera follow and
	 * entering stop until the tween callback hands over to the next app.
	 */
	@Override
	public void update(float deltaTime) {
		delta = deltaTime;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = g.x;
		y = g.y;
		if (loadingAssets) {
			updateAssets(); return;
		} 
		
		moveEyes();
		
		// x and y come from g and are tested against the HUD exit circle.
		if (justTouched && exitCirc.contains(x, y)) leave();
		// g.backInputT is set to 0.5 here, and Back only calls leave while it is negative.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
		
		dog.update();
		
		seagull.update();
		
		updateSortTiles();
		updateSpawnNPCs();
		// Iterates backwards so removing a finished walker does not skip the next one; its bot
		// clothes are disposed before it is dropped.
		for (int i = npcs.size - 1; i >= 0; i--) {
			NPC npc = npcs.get(i);
			npc.update();
			if (npc.inActive) {
				npc.pet.disposeBotClothes();
				npcs.removeValue(npc, true);
			}
		}
		
		if (busTweening) return;
		handlePlayerInput();
		// The camera follows a point 100 units above the footprint.
		camHandler.setTarget(bounds.x, bounds.y + 100, 1.2f);
		camHandler.update();
		scaleInteractButton();
		if (justTouched && appToEnter != null && interactBounds.contains(x, y)) {	
			// The zoo and the farm are reached by bus. The bus starts 720 units left of the camera
			// centre, which is 320 units past the visible left edge, and eases over 2.5 seconds to
			// the matching bus stop x (746 or 1564) before the app loads.
			if (appToEnter == g.appLoader.zoo2 || appToEnter == g.appLoader.farm) {
				busTweening = true;
				busTween.setX(cam.position.x - 400 - 320);
				g.playSound(busHonkS, 0.7f);
				Tween.to(busTween, 0, 2.5f).target(appToEnter == g.appLoader.zoo2 ? 746 : 1564)
						.ease(TweenEquations.easeOutSine).setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						loadAppToEnter();
					}
				}).start(m.tweenManager);
			} else {
				loadAppToEnter();
			}
		}
	}
	
	float sortTilesT;
	/**
	 * Re-sorts the NPC draw order four times a second instead of every frame.
	 */
	void updateSortTiles() {
		sortTilesT += delta;
		if (sortTilesT > 0.25f) {
			sortTilesT = 0;
			sortTiles();
		}
	}
	Sort sorter;
	public void sortTiles() {
		sorter.sort(npcs, new Comparator<NPC>() {
			@Override
			public int compare(NPC a, NPC b) {
				// Orders NPCs by descending y so farther ones draw first. y is scaled by 100 and
				// truncated, so NPCs less than 0.01 units apart compare equal.
				return (int)(b.pos.y * 100) - (int)(a.pos.y * 100);
			}
		});
	}
	
	OrthographicCamera cam;
	CamHandler camHandler;
	/**
	 * Adds a new path walker every 1–12 seconds.
	 */
	private void updateSpawnNPCs() {
		spawnNPCT -= delta;
		if (spawnNPCT < 0) {
			spawnNPCT = MathUtils.random(1f, 12f);
			npcs.add(new NPC(99));
		}
	}
	
	float interactBtnScl;
	/**
	 * Indoor destinations play the door sound and the others a press sound. fromTown is set on the
	 * target before it is handed to the app transition.
	 */
	void loadAppToEnter() {
		if (appToEnter == g.appLoader.gallery || appToEnter == g.appLoader.planets 
				|| appToEnter == g.appLoader.highschool || appToEnter == g.closet
				|| appToEnter == g.appLoader.restaurant){
			g.playSound(a.openDoorS);
		} else {
			g.playSound(a.hardPressS);
		}
		appToEnter.fromTown = true;
		g.appToLoad = appToEnter;
		g.appTransition.start(Game.APP_TO_APP);
	}
	
	/**
	 * Grows or shrinks the hand button at 3 units per second, so it takes a third of a second to
	 * go between hidden and full size.
	 */
	private void scaleInteractButton() {
		if (appToEnter == null && interactBtnScl > 0) {
			interactBtnScl -= delta * 3;
			if (interactBtnScl < 0) interactBtnScl = 0;
		} else if (appToEnter != null && interactBtnScl < 1) {
			interactBtnScl += delta * 3;
			if (interactBtnScl > 1) interactBtnScl = 1;
		}
	}
	
	@Override
	public void load() {
		// PORTRAIT is false, so this requests landscape orientation.
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		busTweening = false;
		loadAssets();
	}

	/**
	 * Queues assets on the shared manager; update then polls it through updateAssets until all of
	 * them are done.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		// Linear filtering applies only to the background texture.
		TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
		param.minFilter = Texture.TextureFilter.Linear;
		param.magFilter = Texture.TextureFilter.Linear;
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/dog/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/seagull/skeleton.atlas", TextureAtlas.class);
		manager.load(folder + "/background.png", Texture.class, param);
		manager.load(folder + "/sfx/busHonk.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true only once every queued asset has loaded, so the lookups
		// below find them all.
		if (manager.update()) {
			a.loadMusic(Songs.CALM);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = new TextureRegion(manager.get(folder + "/background.png", Texture.class));
			joystickR = atlas.findRegion("joystick");
			joystickBkR = atlas.findRegion("joystickBk");
			buttonHandR = atlas.findRegion("buttonHand");
			busR = atlas.findRegion("bus");
			busStopR = atlas.findRegion("busStop");
			busStopCityR = atlas.findRegion("busStopCity2");
			busCityR = atlas.findRegion("busCity");
			cloudShadowR = atlas.findRegion("cloudShadow");
			Tools.loadArray(atlas, carR, "car");
			TextureAtlas dogA = manager.get(folder + "/dog/skeleton.atlas", TextureAtlas.class);
			dogD =  a.createSkeletonData(dogA, folder + "/dog");
			TextureAtlas gullA = manager.get(folder + "/seagull/skeleton.atlas", TextureAtlas.class);
			seagullD =  a.createSkeletonData(gullA, folder + "/seagull");
			busHonkS = manager.get(folder + "/sfx/busHonk.mp3", Sound.class);
			loadingAssets = false;
			onAssetsLoaded();
		}
	}
	
	/**
	 * Runs once per load. The dog keeps the route chosen in the constructor, the seagull picks a
	 * new perch, and the patrollers rebuild their clothes.
	 */
	private void onAssetsLoaded() {
		g.pet.setShadowActive(true);
		g.pet.setSize(0.3f);
		dog.init();
		seagull.init();
		for (NPC npc : npcs) npc.pet.resetClothes();
	}

	@Override
	public void dispose() {
		// Clears every asset held by the manager taken from appLoader, not only the ones queued
		// here.
		manager.clear();
		busTweening = false;
		for (NPC npc : npcs) npc.pet.disposeBotClothes();
	}

	@Override
	public void leave() {
		// Killing the bus tween first stops its callback from loading an app after leaving.
		m.tweenManager.killTarget(busTween);
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	/**
	 * Draws in two passes: the world under the follow camera, layered by y around the player, then
	 * the HUD in fixed 800×480 coordinates.
	 */
	@Override
	public void draw() {
		b.setProjectionMatrix(camHandler.getCam().combined);
		b.begin();
		// The background is opaque, so blending is turned off for it alone.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		dog.draw();
		if (!seagull.inAir) seagull.draw();
		for (NPC npc : npcs) {
			// NPCs above the player's footprint are behind it and draw first; those at or below it
			// draw after the player.
			if (npc.pos.y > bounds.y) npc.draw();
		}
		// Each bus stop is drawn before the player when the footprint is below its line (in front
		// of it) and after the player otherwise, so the overlap looks right.
		if (bounds.y < 155) b.draw(busStopR, 777, 150);
		if (bounds.y < 162) b.draw(busStopCityR, 1603, 152);
		// While walking, animation time is scaled by velMult, so a half-tilted joystick plays the
		// walk at half speed.
		g.pet.draw(bounds.x + bounds.width / 2, bounds.y, delta * (walking ? velMult : 1));
		for (NPC npc : npcs) {
			if (npc.pos.y <= bounds.y) npc.draw();
		}
		if (bounds.y >= 155) b.draw(busStopR, 777, 150);
		if (bounds.y >= 162) b.draw(busStopCityR, 1603, 152);
		if (busTweening) b.draw(appToEnter == g.appLoader.zoo2 ? busR : busCityR, busTween.getX(), 72);
		drawCar();
		// The airborne seagull, the car and the cloud shadows go over everything else in the
		// world.
		if (seagull.inAir) seagull.draw();
		drawClouds();
		b.end();
		
		
		// Resets the projection to screen space for the HUD.
		b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		b.begin();
		m.drawTexture(joystickBkR, joystickCenter.x, joystickCenter.y);
		m.drawTexture(joystickR, joystick.x, joystick.y);
		if (interactBtnScl > 0) m.drawTexture(buttonHandR, interactBounds.x, interactBounds.y, interactBtnScl * 0.9f);
		g.drawCoins(0, COIN_LANDSCAPE_NOADS_Y);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.end();
	}

	/**
	 * Overlays the player footprint in translucent red and each walkable rectangle in translucent
	 * blue.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(camHandler.getCam().combined);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.rect(bounds.x, bounds.y, bounds.width, bounds.height);
		debug.setColor(Color.BLUE.r, Color.BLUE.g, Color.BLUE.b, 0.6f);
		for (Rectangle rect : walkableArea) debug.rect(rect.x, rect.y, rect.width, rect.height);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Moves at up to 180 units per second, scaled by joystick tilt. The x and y steps are tested
	 * separately, so against an edge the player still slides along the free axis; the y test uses
	 * the already-updated x.
	 */
	void moveInDirection(float angle) {
		float speed = velMult * 180;
		walking = true;
		lastMovedT = 0;
		g.pet.setAnimation("walk", true);
		float deltaX = MathUtils.cosDeg(angle) * speed * delta, 
				deltaY = MathUtils.sinDeg(angle) * speed * delta;
		if (isWalkableSpace(bounds.x + deltaX, bounds.y)) {
			bounds.x += deltaX;
		}
		if (isWalkableSpace(bounds.x, bounds.y + deltaY)) {
			bounds.y += deltaY;
		}
		checkCanEnterBuilding();
	}
	
	/**
	 * Tests the top-centre of the footprint; the first matching building wins, and being outside
	 * all of them clears appToEnter. The zoo and city areas lie inside street 0's walkable strip
	 * rather than in walkableArea.
	 */
	private void checkCanEnterBuilding() {
		float x = bounds.x + bounds.width / 2, y = bounds.y + bounds.height;
		if (galleryBounds.contains(x, y)) {
			appToEnter = g.appLoader.gallery;
		} else if (playgroundBounds.contains(x, y)) {
			appToEnter = g.appLoader.outdoor;
		} else if (highschoolBounds.contains(x, y)) {
			appToEnter = g.appLoader.highschool;
		} else if (tailorBounds.contains(x, y)) {
			appToEnter = g.closet;
		} else if (restaurantBounds.contains(x, y)) {
			appToEnter = g.appLoader.restaurant;
		} else if (zooBounds.contains(x, y)) {
			appToEnter = g.appLoader.zoo2;
		} else if (observatoryBounds.contains(x, y)) {
			appToEnter = g.appLoader.observatory;
		} else if (scienceBounds.contains(x, y)) {
			appToEnter = g.appLoader.planets;
		} else if (bmxBounds.contains(x, y)) {
			appToEnter = g.appLoader.bmx;
		} else if (gardenBounds.contains(x, y)) {
			appToEnter = g.appLoader.garden;
		} else if (platformerBounds.contains(x, y)) {
			appToEnter = g.appLoader.platformer;
		} else if (angryBirdsBounds.contains(x, y)) {
			appToEnter = g.appLoader.angryBirds;
		} else if (terrariaBounds.contains(x, y)) {
			appToEnter = g.appLoader.terraria;
		} else if (funrunBounds.contains(x, y)) {
			appToEnter = g.appLoader.funrun;
		} else if (cityBounds.contains(x, y)) {
			appToEnter = g.appLoader.farm;
		} else {
			appToEnter = null;
		}
	}

	/**
	 * The arguments are the candidate lower-left corner of the footprint, not offsets; all four
	 * corners must be on walkable, unblocked ground.
	 */
	boolean isWalkableSpace (float deltaX, float deltaY) {
		float width = bounds.width, height = bounds.height, posX [] = {0, width, width, 0}, posY[] = {0,0, height, height};
		int numInsideBounds = 0;
		for (int i = 0; i < posX.length; i++) {
			if (pointInWalkableArea( posX [i] + deltaX, posY[i] + deltaY)) {
				numInsideBounds++;
			}
		} 
		if (numInsideBounds >= posX.length) return true;
		return false;
	}
	
	boolean pointInBlockedArea (float pX, float pY) {
		for (Rectangle rect : blockedAreas ) {
			if (rect.contains(pX, pY)) return true;
		}
		return false;
	}
	
	boolean pointInWalkableArea (float pX, float pY) {
		// Blocked rectangles win over walkable ones, cutting blockedAreas out of the walkable
		// strips.
		if (pointInBlockedArea(pX, pY)) return false;
		for (Rectangle rect : walkableArea) {
			if (rect.contains(pX, pY)) return true;
		}
		return false;
	}
	
	private void handlePlayerInput() {
		// The knob returns to centre each frame and moves only when a pointer is inside
		// joystickBounds.
		joystick.x = joystickCenter.x;
		joystick.y = joystickCenter.y;
		boolean touching = false;
		for (int i = 0; i < 5; i++) {
			// Converts pointer i to the 800×480 HUD space, with y pointing up.
			float screenX = Gdx.input.getX(i) * 800f / Gdx.graphics.getWidth(), 
					screenY = (Gdx.graphics.getHeight() - Gdx.input.getY(i)) * 480f / Gdx.graphics.getHeight();
			if (Gdx.input.isTouched(i)) {
				if (joystickBounds.contains(screenX, screenY)) {
					joystick.set(screenX, screenY);
					float angle = Tools.getAngle(joystickCenter.x, joystickCenter.y, joystick.x, joystick.y), 
							dst = Vector2.dst(joystickCenter.x, joystickCenter.y, joystick.x, joystick.y),
							limit = 30;
					// The knob is clamped to 30 units from the centre. velMult is the unclamped
					// distance over 30, capped at 1, so a finger 15 units out gives 0.5 and a
					// speed of 90.
					if (dst > limit) {
						joystick.x = joystickCenter.x + MathUtils.cosDeg(angle) * limit;
						joystick.y = joystickCenter.y + MathUtils.sinDeg(angle) * limit;
					}
					velMult = MathUtils.clamp(dst / limit, 0, 1);   
					touching = true;
					moveInDirection(angle);
				} 
				if (Gdx.input.justTouched()) {
					 if (interactBounds.contains(screenX, screenY)) {
					}
				}
			}
		}
		// With no pointer on the joystick, the pet stops and idles.
		if (!touching) {
			walking = false;
			g.pet.setIdle();
		}
	}
	
	/**
	 * Moves the car left at 200 units per second along y 17. Once it is past -150 the carT
	 * countdown runs, and at zero one of the three cars, chosen at random, respawns at 2058 with a
	 * new 10–20 second wait.
	 */
	private void drawCar() {
		carX -= delta * 200;
		if (carT > 0 && carX < -150) {
			carT -= delta;
			if (carT <= 0) {
				carT = MathUtils.random(10, 20);
				carIndex = MathUtils.random(2);
				carX = 2048 + 10;
			}
		}
		b.draw(carR[carIndex], carX, 17);
	}
	
	private void drawClouds() {
		for (int i = 0; i < CLOUDS_MADE; i++) {
			cloudX[i] += delta * cloudSpeed[i];
			// On the first pass clouds are scattered over x 0–1800. Later, a cloud past the right
			// edge restarts 180–280 units left of the map with a new random height, speed 5–13 and
			// scale 0.7–1.2. The speed is never 0 again, so the scatter happens only once.
			if (cloudSpeed[i] == 0 || cloudX[i] > 2048) {
				if (cloudSpeed[i] == 0) { //For first batch when game starts
					cloudX[i] = MathUtils.random(1800);
				} else {
					cloudX[i] = MathUtils.random(-280, -180);
				}
				cloudY[i] = MathUtils.random(2000);	
				cloudSpeed[i] = MathUtils.random(5, 13);
				cloudSize[i] = MathUtils.random(0.7f, 1.2f);
			} 
			b.draw(cloudShadowR, cloudX[i], cloudY[i], a.w(cloudShadowR) * cloudSize[i],  a.h(cloudShadowR) * cloudSize[i]);
		}
	}
}
