/*
 * Runs a mining mini-game screen. Assets load through the shared AssetManager, then a chain of
 * tweens plays the intro: the pet climbs down, sweeps its headlamp cone light, walks to a torch,
 * the cave brightens, and the pet walks to the rock, which sets canMine. update() advances lights,
 * angles, the mini pet, the shaker and the physics step each frame and handles taps. draw()
 * renders the scene, adds the box2dLight darkness only while ambient light is below 1, then draws
 * the faded-in UI. Each dig spends one unit of rockValue, spawns a flying gem and awards coins.
 * rockValue and tutorialCompleted persist in prefs under the "mineshaft_" prefix.
 */
package com.fenlavex.moy7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import box2dLight.ConeLight;
import box2dLight.RayHandler;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.FlyingObjectManager;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class MineShaft extends AppHandler {

	static float HEADLAMP_DST = 480f;
	/**
	 * goldRockR has one extra slot so indices 0 to 4 exist; rockTexture = ceil(rockValue/10) spans
	 * 0 to 4 for rockValue 0 to 40.
	 */
	static final int STONES_WITH_VALUE = 4;
	static final int CLICKS_PER_STONE = 10; // Number of digging attempts per rock texture
	/**
	 * Holds x,y pairs for the pick, indexed by rockTexture-1; rockTexture 4 reads entries 6 and 7,
	 * giving (240,520).
	 */
	static final float[] Pick_Position = { 215, 430, 230, 445, 240, 460, 240, 520 };
	static final String Folder = "main_room/gameroom/mineshaft/";
	
	/**
	 * Exit is tested before the rock in update(), so a tap over both leaves instead of mining.
	 */
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	
	TextureRegion backgroundR, pickR;
	TextureRegion gemR[] = new TextureRegion[12];
	TextureRegion goldRockR[] = new TextureRegion[STONES_WITH_VALUE+1];
	
	Polygon rockBounds = new Polygon(new float[]{
			104,374, 218,345, 280,352, 298,437,
			352,453, 293,547, 156,500, 106,440});
	
	Circle miniPetBounds = new Circle(172,181, 35);
	
	Vector2 deltaPos = new Vector2(), prevPos = new Vector2();
	
	String SavePrep = "mineshaft_";
	boolean tutorialCompleted;
	AssetManager manager;
	
	Tweenable posTween, lampTween, miniPetTween;

	/**
	 * Derived from rockValue and recomputed at every change (load, dig, refill) so the two stay in
	 * step.
	 */
	int rockTexture;
	int rockValue, pickRotation;
	
	/**
	 * Starts at 1 and, once caveLit, drops by delta/1.5 each frame, about 1.5 seconds to zero; it
	 * scales the cone distance.
	 */
	float headlampLight;
	
	/**
	 * Angle of the pet's direction of movement.
	 */
	float moveAngle;
	/**
	 * Length of the pet's per-frame displacement; draw() uses it to slow the walk animation.
	 */
	float deltaMovement;
	
	/**
	 * Angle of point that headlight is pointing at.
	 */
	float lightAngle;
	boolean canMine, miniPetInPosition;
	
	/**
	 * increaseAmbientT counts down to caveLit; playMoyWowT counts down to a pet sound.
	 */
	float increaseAmbientT, ambientLight, playMoyWowT;
	/**
	 * Opacity of UI elements at bottom of screen
	 */
	float uiAlpha;
	boolean headLampActive, caveLit, moyWalking, lampScanningCave;
	
	RayHandler rayHandler;
	
	SpineObject torch, miniPet;
	String[] ANIMS = { "Whistling", "Sleepy_sit_01", "Miner_mining", "Miner_throwing"};
	/**
	 * The first special animation comes after 25 seconds, counted only once the mini pet is in
	 * position.
	 */
	float miniPetSpecialT = 25;
	
	ObjectShaker rockShaker;
	World world;
	ConeLight coneLight;
	Bone headlightBone;
	
	FlyingObjectManager flyingGems;
	Sound shoeS, metalS, torchS, crystalS, diamondS, opalS, miningS;
	
	
	/**
	 * Tutorial hand to demonstrate how to interact with mine
	 */
	SpineObject tutorialHand;
	
	public MineShaft(Game g) {
		super(g);

		manager = g.appLoader.manager;
		posTween = new Tweenable();
		lampTween = new Tweenable();

		miniPetTween = new Tweenable();
		
		rockShaker = new ObjectShaker();
		flyingGems = new FlyingObjectManager(g);

		// A zero-gravity Box2D world that the RayHandler needs; it is stepped every frame.
		world = new World(new Vector2(0, 0), true);
		// Looked up once; its world position places the cone light each frame.
		headlightBone = g.pet.spine.getSkel().findBone("headlight");
		
		loadData();
	}

	private void loadData(){
		tutorialCompleted = prefs.getBoolean(SavePrep + "tutorialCompleted");
		// Default 40 is a full rock (4 stones of 10 clicks); a saved 23 gives ceil(2.3) = 3.
		rockValue = prefs.getInteger(SavePrep + "rockValue", 40);
		rockTexture = MathUtils.ceil(rockValue/(float)CLICKS_PER_STONE);
	}

	public void saveData(){
		prefs.putInteger(SavePrep + "rockValue", rockValue);
		prefs.putBoolean(SavePrep + "tutorialCompleted", tutorialCompleted);
	}
	
	@Override
	public void update(float delta) {
		this.delta = delta;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;
		
		// While loading, only loading progress advances, because the torch, mini pet and sounds
		// don't exist yet.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		flyingGems.update(delta);
		updateAmbientLight();
		calculateDeltaPos();
		calculateHeadlampAngle();
		updateHeadlight();
		
		moveEyes();
		updateUIAlpha();
		updateMiniPet();
		
		rockShaker.update(delta);
		world.step(delta, 6, 2);

		// The torch animates only after the pet has come down below y 700 from its start at 960.
		if (posTween.getY() < 700)
			torch.update(delta);
		
		// The pick rests at -20 degrees and swings to 20 while the rock is held.
		pickRotation = -20;
		if (canMine && isTouched && rockBounds.contains(x, y) &&
				!exitCirc.contains(x, y)) {
			pickRotation = 20;
		}
		
		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				leave();
			}
			else if (canMine && rockBounds.contains(x, y) && rockValue > 0) {
				
				// The first successful dig ends the tutorial, so draw() stops rendering the hand.
				tutorialCompleted = true;
				rockShaker.shake(0.3f, 8);

				createGem();
				
				g.playSound(miningS);
				// The pre-decrement comes before the division: 31 becomes 30 and ceil(3.0) = 3, so
				// the texture moves from 4 to 3.
				rockTexture = MathUtils.ceil((--rockValue)/(float)CLICKS_PER_STONE); // Changes rock texture
				
				// Updates to indicate stage is completed
				if (rockValue == 0){
					// With rockValue at 0, the rockValue > 0 check ignores further taps until
					// setAvailable() refills the rock.
					g.mainRoom.gameRoom.mineShaftAvailable = false;
					g.mainRoom.gameRoom.mineShaftCooldown = 43200f;
				}
			}
		}
	}

	private void updateUIAlpha(){
		// Fades the UI in over one second once mining is on, clamped at 1.
		if (canMine && uiAlpha < 1) {
			if ((uiAlpha += delta) > 1)
				uiAlpha = 1;
		}
	}

	private void updateHeadlight(){
		if (!headLampActive) return;
		
		// Fading starts only after caveLit; at zero the cone is switched off and later calls
		// return at once.
		if (caveLit && (headlampLight -= delta/1.5f) <= 0){
			headLampActive = false;
			coneLight.setActive(false);
		}

		// This countdown runs only inside this method, so the sound plays only while the headlamp
		// is active.
		if (playMoyWowT > 0) {
			
			if ((playMoyWowT -= delta) <= 0)
				g.playSound(a.petS[9]);
		}
		
		coneLight.setDirection(lightAngle);
		
		float lightBoneX = headlightBone.getWorldX();
		float lightBoneY = headlightBone.getWorldY();
		
		coneLight.setPosition(lightBoneX, lightBoneY);
		
		// The bonus peaks at 280 when pointing at 135 degrees; at 90 it is 154, and at 270 it is
		// (1-1.35)*280 = -98.
		float distMultiplyer = (1 - Math.abs(135 - lightAngle)/100f) * 280;
		
		if (caveLit)
			distMultiplyer *= headlampLight;
		
		// With headlampLight 1 and an angle of 270, the distance is 480 - 98 = 382.
		coneLight.setDistance((HEADLAMP_DST*headlampLight) + distMultiplyer);
	}

	private void updateAmbientLight(){
		
		rayHandler.setAmbientLight(ambientLight);

		if (increaseAmbientT > 0) {
			if ((increaseAmbientT -= delta) <= 0) {

				g.playSound(torchS);
				caveLit = true;
			}
		}

		if (caveLit && ambientLight < 1) {
			// Ambient rises from 0.1 at delta/2 per frame; at 1 it is clamped, so the walk to the
			// rock (332,332) starts only once, and onMoyAtRock runs when it ends.
			if ((ambientLight += delta/2) >= 1) {
				ambientLight = 1;
				moyWalking = true;
				
				g.pet.setAnimation("walk", true);
				
				Tween.to(posTween, 2, 1).target(332, 332)
				.ease(TweenEquations.easeNone)
				.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						if (type==COMPLETE){
							onMoyAtRock();
						}
					}
				})
				.start(m.tweenManager);
			}
		}
	}
	
	private void moveEyes(){
		// Eyes follow the touch only when the pet stands still with the lamp out; otherwise they
		// follow lightAngle.
		if (!moyWalking && !(headlampLight > 0)) {
			if (canMine && isTouched) {
				g.pet.lookTowardPoint(x, y);
			} else {
				g.pet.moveEyesRandomly();
			}
		} else {
			g.pet.lookTowardAngle(lightAngle, 10);
		}
	}
	
	/**
	 * Calculates where to point the head lamp, depending on direction of movement or search light angle
	 */
	private void calculateHeadlampAngle(){
		
		float targetAngle = lampScanningCave ? lampTween.getX() : moveAngle;
		
		// Moves 10% of the way toward the target each frame; lerpAngleDeg takes the short way
		// around, so 350 toward 10 passes through 0.
		lightAngle = MathUtils.lerpAngleDeg(lightAngle, targetAngle, 0.1f);
	}
	
	private void calculateDeltaPos() {

		if (!moyWalking) return;

		// Per-frame displacement of posTween; angle() is degrees counterclockwise from +x, so
		// moving down the ladder gives 270.
		deltaPos.set(posTween.getX(), posTween.getY());
		deltaPos.sub(prevPos.x, prevPos.y);

		prevPos.set(posTween.getX(), posTween.getY());
		deltaMovement = deltaPos.len();

		moveAngle = deltaPos.angle();
	}

	void loadAssets() {
		// Makes update() poll updateAssets(); the tutorial atlas is queued only while the tutorial
		// is unfinished, matching its retrieval below.
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		manager.load(Folder + "items.atlas", TextureAtlas.class);
		manager.load(Folder + "torch/skeleton.atlas", TextureAtlas.class);
		manager.load("mini_pet/skeleton.atlas", TextureAtlas.class);

		if (!tutorialCompleted)
			manager.load("extra/tutorial/skeleton.atlas", TextureAtlas.class);

		// SFX
		manager.load(Folder + "sfx/crystal.mp3", Sound.class);
		manager.load(Folder + "sfx/diamond.mp3", Sound.class);
		manager.load(Folder + "sfx/metal.mp3", Sound.class);
		manager.load(Folder + "sfx/mining.mp3", Sound.class);
		manager.load(Folder + "sfx/opal.mp3", Sound.class);
		manager.load(Folder + "sfx/shoe.mp3", Sound.class);
		manager.load(Folder + "sfx/torch.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		// manager.update() returns true once every queued asset is loaded, so this block runs once
		// per load.
		if (manager.update()) {

			// fully loaded

			TextureAtlas atlas = manager.get(Folder + "items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			pickR = atlas.findRegion("pick");
			Tools.loadArray(atlas, gemR, "gem");
			Tools.loadArray(atlas, goldRockR, "goldrock");

			// Lowers the music volume for this screen; dispose() restores the default.
			Main.TARGET_MUSIC_VOL = 0.3f;
			a.loadMusic(Songs.MINE_SHAFT);
			
			crystalS = manager.get(Folder + "sfx/crystal.mp3", Sound.class);
			diamondS = manager.get(Folder + "sfx/diamond.mp3", Sound.class);
			metalS = manager.get(Folder + "sfx/metal.mp3", Sound.class);
			miningS = manager.get(Folder + "sfx/mining.mp3", Sound.class);
			opalS = manager.get(Folder + "sfx/opal.mp3", Sound.class);
			shoeS = manager.get(Folder + "sfx/shoe.mp3", Sound.class);
			torchS = manager.get(Folder + "sfx/torch.mp3", Sound.class);
			
			if (!tutorialCompleted) {
				atlas = manager.get("extra/tutorial/skeleton.atlas", TextureAtlas.class);
				SkeletonData s = a.createSkeletonData(atlas, "extra/tutorial", 0.6f);
				tutorialHand = new SpineObject(g, s, "push");
				tutorialHand.setPosition(233, 440);
			}

			atlas = manager.get(Folder + "torch/skeleton.atlas", TextureAtlas.class);
			SkeletonData s = a.createSkeletonData(atlas, Folder + "torch", 1);
			torch = new SpineObject(g, s);
			torch.setPosition(99, 187);

			atlas = manager.get("mini_pet/skeleton.atlas", TextureAtlas.class);
			s = a.createSkeletonData(atlas, "mini_pet", 1);
			miniPet = new SpineObject(g, s);
			miniPet.setAnimation("Walk_left", true);
			miniPet.setListener(new SpineListener.Adapter(){

				@Override
				public void onEvent(String event) {
					
					if (event.equals("wow"))
						g.playSound(a.mini_pet_wowS, 0.4f);
					else if (event.equals("poke"))
						g.playSound(a.pokeS, 0.8f);
					else if (event.equals("wie"))
						g.playSound(a.mini_pet_wieS, 0.5f);
				}
			});
			miniPet.setSkin("Purple_mini_miner");

			onAssetsLoaded();
			loadingAssets = false;
		}
	}

	private void updateMiniPet() {
		// The mini pet is neither moved nor updated until mining is on.
		if (!canMine) return;

		miniPet.setPosition(miniPetTween.getX(), miniPetTween.getY());
		miniPet.update(delta);

		if (!miniPetInPosition) return;

		if (justTouched && miniPetBounds.contains(x, y)) {

			// A poke puts off the next special animation by at least 3 seconds so it doesn't cut
			// the poke short.
			if (miniPetSpecialT < 3) miniPetSpecialT = 3;
			miniPet.setAnimation("poke_0" + MathUtils.random(1, 3), false);
			miniPet.addAnimation("Idle_01", true);
		}

		if ((miniPetSpecialT -= delta) <= 0) {
			
			// The next special comes after a random 25 to 45 seconds; the index covers all four
			// ANIMS entries.
			miniPetSpecialT = MathUtils.random(25, 45);
			miniPet.setAnimation(ANIMS[MathUtils.random(ANIMS.length - 1)], false);
			miniPet.addAnimation("Idle_01", true);
		} 
	}

	/**
	 * Resets intro state on each entry; prevPos sits 5 above the start so the first displacement
	 * points down at 270 degrees.
	 */
	private void onAssetsLoaded() {

		playMoyWowT = 0;
		uiAlpha = 0;
		canMine = false;
		miniPetInPosition = false;

		g.pet.setSize(0.5f);
		g.pet.setIdle();
		
		posTween.set(420, 960);
		deltaPos.set(posTween.getX(), posTween.getY());
		prevPos.set(deltaPos.x, deltaPos.y+5);

		miniPetTween.set(540, 194);
		miniPet.setPosition(miniPetTween.getX(), miniPetTween.getY());

		moveDownLadder();
		changePetAppearence();
	}

	@Override
	public void load() {
		// Lights and intro flags are reset before assets load, so each visit starts dark with the
		// lamp on.
		g.app = this;

		createLights();

		loadAssets();
	}

	private void createLights(){
		headLampActive = true;
		caveLit = false;
		moyWalking = false;
		lampScanningCave = false;
		
		ambientLight = 0.1f;
		rayHandler = new RayHandler(world);
		rayHandler.setAmbientLight(ambientLight);
		rayHandler.setShadows(true);
		rayHandler.setCulling(false);
		
		moveAngle = 270;
		lightAngle = 270;
		headlampLight = 1;
		
		// 60 rays and a warm color; it starts at (420,1500) until updateHeadlight moves it onto
		// the headlight bone; cone angle 35.
		coneLight = new ConeLight(rayHandler, 60, new Color(1,230/255f,128/255f,1),
				HEADLAMP_DST, 420, 1500, lightAngle, 35);
		coneLight.setStaticLight(true);
	}
	
	private void changePetAppearence(){
		// Keeps the previous hatVisible value around equipping hat 33.
		boolean visible = g.pet.hatVisible;
		g.pet.hatVisible = true;
		g.pet.equipHat(33);
		g.pet.equipJumpsuit(-1);
		g.pet.hatVisible = visible;
	}
	
	private void moveDownLadder() {

		// After a 1 second delay, a 3 second linear climb down from y 960 to 231; BEGIN starts the
		// walk and COMPLETE starts the lamp sweep.
		Tween.to(posTween, 2, 3).target(420, 231).delay(1)
		.ease(TweenEquations.easeNone)
		.setCallbackTriggers(TweenCallback.BEGIN | TweenCallback.COMPLETE)
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				
				if (type==BEGIN) {
					g.pet.setAnimation("walk", true);
					moyWalking = true;
				}
				
				if (type == COMPLETE) {
					moyWalking = false;
					g.pet.setShadowActive(true);
					
					g.pet.setIdle();
					startSearchLight();
				}
			}
		}).start(m.tweenManager);
	}
	
	void startMiniPetWalk(){
		// The mini pet walks in after a random 1 to 3 second delay.
		Tween.to(miniPetTween, 2, 3).target(182, 143).delay(MathUtils.random(1, 3))
		.ease(TweenEquations.easeNone)
		.setCallbackTriggers(TweenCallback.COMPLETE)
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if (type == COMPLETE){
					miniPet.setAnimation("Idle_01", true);
					miniPetInPosition = true;
				}
			}
		}).start(m.tweenManager);
	}
	
	/**
	 * Sweeps the headlight across the cave, first one way then back
	 */
	private void startSearchLight() {
		lampScanningCave = true;
		playMoyWowT = 1;
		
		// The sweep goes from 270 down to 90 in 1.5 s, then up to 190 in 2.4 s; lightAngle chases
		// lampTween through the lerp.
		lampTween.setX(270);
		Timeline.createSequence()
		.push(Tween.to(lampTween, 0, 1.5f).target(90f)
				.ease(TweenEquations.easeInOutQuad))
		.push(Tween.to(lampTween, 0, 2.4f).target(190f)
				.ease(TweenEquations.easeInOutQuad))
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				if (type == COMPLETE){
					prevPos.x += 0.2f;
					moveAngle = 180;
					lampScanningCave = false;
					moveToTorchlight();
				}
			}
		}).start(m.tweenManager);
	}
	
	private void moveToTorchlight(){
		g.playSound(a.petS[13]);
		
		// After 0.5 s the pet walks to the torch at (152,190); on arrival it faces 100 degrees,
		// starts the 0.7 s countdown to caveLit, and the torch plays "start" then loops "idle".
		Tween.to(posTween, 2, 1.5f).target(152, 190).delay(0.5f)
		.ease(TweenEquations.easeNone)
		.setCallbackTriggers(TweenCallback.BEGIN | TweenCallback.COMPLETE)
		.setCallback(new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				
				if (type==BEGIN) {
					moyWalking = true;
					g.pet.setAnimation("walk", true);
				}else if (type == COMPLETE) {
					moveAngle = 100;
					
					increaseAmbientT = 0.7f;
					moyWalking = false;
					g.pet.setIdle();
					
					torch.setAnimation("start", false);
					torch.addAnimation("idle", true);
				}
			}
		}).start(m.tweenManager);
	}
	
	/**
	 * Called once Moy finishes walking to the rock
	 */
	private void onMoyAtRock(){
		
		moyWalking = false;
		canMine = true;
		
		startMiniPetWalk();
		g.pet.setIdle();
	}

	@Override
	public void dispose() {
		
		Main.TARGET_MUSIC_VOL = Main.DEFAULT_MUSIC_VOLUME;
		
		rayHandler.dispose();
		manager.clear();

		miniPet = null;

		// Killing the tweens stops their callbacks from running on this screen after it is
		// disposed.
		m.tweenManager.killTarget(posTween);
		m.tweenManager.killTarget(lampTween);
		m.tweenManager.killTarget(miniPetTween);
	}

	private void createGem() {

		int selection;
		
		// About 20% of digs give junk (indices 9 to 11, 1 coin, 9 plays the shoe sound), 8% rare
		// gems (3 to 8, 7 coins) and 72% common gems (0 to 2, 3 coins).
		if (MathUtils.randomBoolean(0.2f)){
			selection = MathUtils.random(9, 11);
			
			if (selection == 9)
				g.playSound(shoeS, 0.8f);
			else
				g.playSound(metalS);
			
			g.addCoins(1);
		}else if (MathUtils.randomBoolean(.1f)){
			selection = MathUtils.random(3, 8);
			
			if (selection >= 5 && selection <= 7)
				g.playSound(opalS, 0.7f);
			else
				g.playSound(crystalS, 0.6f);
			
			g.addCoins(7);
		}else {
			selection = MathUtils.random(2);
			
			g.playSound(diamondS, 0.45f);
			g.addCoins(3);
		}

		// The gem flies from the touch point.
		flyingGems.add(gemR[selection], x, y, 1, 2.5f);
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void draw() {
		b.begin();
		
		// Background
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// Gold Rock
		b.draw(goldRockR[rockTexture], 237 - a.w(goldRockR[rockTexture])/2 + rockShaker.x,
				350 + rockShaker.y);

		// tutorialHand exists only if the tutorial was unfinished at load; it shows from when
		// mining is enabled until the first dig.
		if (canMine && !tutorialCompleted)
			tutorialHand.render(delta);

		// Pet
		float deltaX = moyWalking ? 
				MathUtils.clamp(deltaMovement/6, 0.1f, 1f) :
					1;
				// The walk animation speed scales with movement: deltaMovement/6 clamped to 0.1 to
				// 1, so 3 px per frame plays at half speed.
				g.pet.draw(posTween.getX(), posTween.getY(), delta * deltaX);

		// MiniPet
		if (canMine)
			miniPet.draw();

		// Torch 
		torch.draw();

		// Gems
		flyingGems.draw();

		// Dark layer
		if (ambientLight < 1) {

			// The batch is flushed and ended so the ray handler draws its own pass, then restarted
			// so the UI is drawn over the darkness.
			b.flush();
			rayHandler.setCombinedMatrix(b.getProjectionMatrix(), 0, 0, 480, 800);
			rayHandler.updateAndRender();
			b.end();
			b.begin();
		}

		// UI
		g.drawLargeCoins(0, COIN_PORTRAIT_LARGE_NOADS_Y, uiAlpha);
		// Tints the pick and exit button with the UI fade.
		b.setColor(1,1,1,uiAlpha);
		
		if (rockTexture > 0){
			// Drawn only while the rock has value, rotating about its bottom-right corner at 0.8
			// scale by pickRotation.
			b.draw(pickR, Pick_Position[(rockTexture-1)*2], Pick_Position[(rockTexture-1)*2+1],
					a.w(pickR), 0, a.w(pickR), a.h(pickR), 0.8f,0.8f, pickRotation);
		}
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);

		// Resets the tint so later batch users are not faded.
		b.setColor(Color.WHITE);
		b.end();
	}

	/**
	 * Refills the rock if it has been fully mined
	 */
	public void setAvailable(){
		// Only an emptied rock is refilled; a partly mined rock keeps its value, and 40 gives
		// texture 4.
		if (rockValue > 0) return;
		rockValue = 40;
		rockTexture = MathUtils.ceil(40/(float)CLICKS_PER_STONE);
	}
}
