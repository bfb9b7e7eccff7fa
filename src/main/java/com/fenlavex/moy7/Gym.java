/*
 * Runs the gym room: it loads its atlases and sounds through the shared AssetManager, then each
 * frame routes taps to the exit, the punch bag, or one of three workout stations. The pet moves
 * between stations by a tweened arc jump. jump sets targetLocation and jumping, and the tween's
 * completion callback commits the new location. Treadmill taps raise runSpeed, which decays over
 * time and drives the animation rate and the loop sound's volume and pitch. A five-step hand
 * tutorial, stored in prefs, points at stations until each step is tapped. load must come first:
 * until the assets finish, update only polls the manager.
 */
package com.fenlavex.moy7;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Gym extends AppHandler
{
	/**
	 * Ordinals index targetSize and locationPos, so the constant order must match those arrays.
	 */
	enum Location
	{
		TREADMILL, BARBELL, DUMBBELLS
	}

	// Assets
	static final String Folder = "main_room/workout/gym/";
	static final String SavePrep = "Tutorial_Gym_";
	TextureRegion backgroundR, barbellR, dumbbellsR, prize0R, prize1R;
	SpineObject treadmill, hand, boxingBag;
	PolygonSpriteBatch polyBatch;
	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
	Sound[] effortS = new Sound[3], bagS = new Sound[3];
	Sound treadmillLoopS;
	Sound[] treadmillS = new Sound[4];
	AssetManager manager;

	// Vars
	Tweenable jumpTween = new Tweenable();
	/**
	 * moySize is the pet's scale. lookRandomlyT counts time since the pet last exercised. setIdleT
	 * is a countdown after runSpeed reaches zero. runSpeed ranges from 0 to 1.5.
	 */
	float moySize = 0.75f, lookRandomlyT, setIdleT, runSpeed;
	/**
	 * Prop alphas fade toward their targets at 2 per second. A target is 0 while the pet is at
	 * that station, so the floor prop is hidden.
	 */
	float dumbellsA = 1, dumbbellsTarA = 1, barbellTarA = 1, barbellA = 1;
	boolean jumping, treadmillActive, tutorialCompleted, punchLeft;
	/**
	 * -1 means no treadmill loop instance is playing.
	 */
	long treadmillL = -1;
	/**
	 * location is where the pet stands. targetLocation is set when a jump starts, so the two
	 * differ only mid-jump.
	 */
	Location location = Location.TREADMILL, targetLocation = Location.TREADMILL;

	// Bounds
	Polygon doorBounds = new Polygon(new float[] { 0, 270, 40, 302, 46, 451, 0, 473 });
	Polygon treadmillBounds = new Polygon(new float[] { 14, 89, 79, 314, 252, 313, 325, 91 });
	Rectangle boxingBounds = new Rectangle(192, 510, 105, 137),
			barbellBounds = new Rectangle(73, 351, 331, 181),
			dumbbellsBounds = new Rectangle(339, 189, 134, 154),
			moyBounds = new Rectangle();

	// Jump locations
	Vector2 treadmillPos = new Vector2(170, 235),
			barbellPos = new Vector2(240, 325),
			dumbbellsPos = new Vector2(375, 240);
	Vector2 startPos = new Vector2(treadmillPos.x, treadmillPos.y), targetPos = new Vector2(treadmillPos.x, treadmillPos.y),
			moyPos = new Vector2(treadmillPos.x, treadmillPos.y);
	/**
	 * Pet scale per station, indexed by Location ordinal; the pet is drawn smaller at the barbell.
	 */
	float[] targetSize = new float[] { 0.75f, 0.65f, 0.75f };
	Vector2[] locationPos = { treadmillPos, barbellPos, dumbbellsPos };

	// Tutorial
	boolean[] tutActive = new boolean[5];
	/**
	 * Index into tutActive of the step the hand currently shows.
	 */
	int tutStep;

	public Gym(Game game)
	{
		super(game);
		manager = game.appLoader.manager;
		loadData();
	}

	/**
	 * A step with no saved value counts as active, so a fresh install starts with all five steps
	 * pending.
	 */
	void loadData()
	{
		tutorialCompleted = prefs.getBoolean("Tutorial_Gym_tutorialCompleted", false);
		for (int i = 0; i < tutActive.length; i++)
			tutActive[i] = prefs.getBoolean("Tutorial_Gym_active" + i, true);
	}

	/**
	 * Only the per-step flags are written here; the completed flag is stored and flushed by
	 * onPressedTutorial.
	 */
	public void saveData()
	{
		for (int i = 0; i < tutActive.length; i++)
			prefs.putBoolean("Tutorial_Gym_active" + i, tutActive[i]);
	}

	public void update(float delta)
	{
		this.delta = delta;
		justTouched = m.justTouched;
		isTouched = m.isTouched;
		x = m.x;
		y = m.y;

		if (loadingAssets)
		{
			updateAssets();
			return;
		}

		// Same condition as in draw: the hand animates only when no jump is in progress and its
		// step is still pending.
		if (!jumping && hand != null)
			if (tutActive[tutStep]) hand.update(g.delta);

		updateAlpha();
		updateJumpPosition();
		updateMoy();
		updateRunning();

		// On the treadmill, playback runs at 1.5 times runSpeed with a floor of 0.05, so a first
		// tap (runSpeed 0.16) gives 0.24x.
		treadmill.update(delta * (treadmillActive ? Math.max(0.05f, runSpeed * 1.5f) : 1));
		boxingBag.update(delta);

		// The tap area is 140 wide, centred on the pet, and 150 tall above its feet point.
		moyBounds.set(moyPos.x - 70, moyPos.y, 140, 150);

		// Branch order sets priority: exit, then the bag, then a tap on the pet, then the station
		// areas.
		if (justTouched)
		{
			if (exitCirc.contains(x, y) || doorBounds.contains(x, y))
			{
				g.playSound(a.openDoorS);
				leave();
			} else if (boxingBounds.contains(x, y)
					&& (boxingBag.isAnimationActive("Idle") || boxingBag.getAnimationFrame() >= 45))
			{
				g.playSound(bagS[MathUtils.random(bagS.length - 1)]);
				boxingBag.setAnimation(punchLeft ? "Punch_from_left" : "Punch_from_right", false);
				boxingBag.addAnimation("Idle", true);
				punchLeft = !punchLeft;
			} else if (!jumping && moyBounds.contains(x, y))
			{
				switch (location)
				{
				case BARBELL:
					useBarbell();
					break;
				case DUMBBELLS:
					useDumbbells();
					break;
				case TREADMILL:
					useTreadmill();
					break;
				default:
					break;
				}

			} else if (barbellBounds.contains(x, y))
			{
				if (location != Location.BARBELL)
				{
					jump(Location.BARBELL);

					// Step 3 points at the barbell. Jumping there clears it, and the hand moves to
					// step 4, which is tapping the pet at the barbell. Steps 1 and 2 work the same
					// way for the dumbbells.
					onPressedTutorial(3);
					setTutorialLocation(4);
				} else
					useBarbell();
			} else if (dumbbellsBounds.contains(x, y))
			{
				if (location != Location.DUMBBELLS)
				{
					jump(Location.DUMBBELLS);

					onPressedTutorial(1);
					setTutorialLocation(2);
				} else
					useDumbbells();
			}

			// This check ends the else-if chain above, so it runs only when no other branch has
			// handled the tap.
			else if (treadmillBounds.contains(x, y))
			{
				if (location != Location.TREADMILL)
				{
					jump(Location.TREADMILL);
					setTutorialLocation(0);
				} else if (!jumping)
					useTreadmill();
			}
		}
	}

	/**
	 * Does nothing unless the tutorial assets were loaded. Once all five flags are false,
	 * completion is saved and flushed, and the next loadAssets skips the hand atlas.
	 */
	void onPressedTutorial(int index)
	{
		if (tutActive[index] && hand != null)
		{
			tutActive[index] = false;
			if (tutStep == index) advanceTutorial();
			for (boolean active : tutActive)
				if (active) return;

			Main.out("tutorial completed");
			tutorialCompleted = true;
			prefs.putBoolean("Tutorial_Gym_tutorialCompleted", true);
			prefs.flush();
		}
	}

	/**
	 * Walks forward at most five steps, wrapping after 4, and stops at the first pending step.
	 * Steps 0, 2 and 4 are skipped unless the pet is heading to their station. Example: step 1 is
	 * cleared while jumping to DUMBBELLS, so the walk reaches 2, which is allowed and pending, and
	 * stops. If nothing is pending, five increments bring tutStep back to its start.
	 */
	void advanceTutorial()
	{
		for (int i = 0; i < tutActive.length; i++)
		{
			tutStep++;
			if (tutStep == tutActive.length) tutStep = 0;

			if (tutStep == 0 && targetLocation != Location.TREADMILL) continue;
			if (tutStep == 2 && targetLocation != Location.DUMBBELLS) continue;
			if (tutStep == 4 && targetLocation != Location.BARBELL) continue;

			if (tutActive[tutStep]) break;
		}

		setTutorialLocation(tutStep);
	}

	/**
	 * The hand is rewound to frame 0 and updated, so the new animation starts from its beginning
	 * at the new spot.
	 */
	void setTutorialLocation(int step)
	{
		if (hand == null) return;
		tutStep = step;
		hand.setAnimationFrame(0);
		hand.update(delta);

		switch (step)
		{
		case 0:
			hand.setAnimation("pushFast", true);
			hand.setPosition(treadmillPos.x, treadmillPos.y - 20);
			break;
		case 1:
			hand.setAnimation("push", true);
			hand.setPosition(dumbbellsPos.x + 25, dumbbellsPos.y - 10);
			break;
		case 2:
			hand.setAnimation("pushVisible", true);
			hand.setPosition(dumbbellsPos.x, dumbbellsPos.y + 50);
			break;
		case 3:
			hand.setAnimation("push", true);
			hand.setPosition(barbellPos.x, barbellPos.y + 150);
			break;
		case 4:
			hand.setAnimation("pushVisible", true);
			hand.setPosition(barbellPos.x, barbellPos.y + 50);
			break;
		}
	}

	/**
	 * The g.app check plays effort sounds only while the gym is the active app.
	 */
	public void effortNoise()
	{
		if (g.app != this) return;
		g.playSound(effortS[MathUtils.random(effortS.length - 1)]);
	}

	/**
	 * The first tap adds 0.16 and later taps add 0.08 each, capped at 1.5. Tutorial step 0 clears
	 * once runSpeed passes 1, which takes 12 quick taps (0.16 + 11 × 0.08 = 1.04), minus decay.
	 * Resetting setIdleT cancels any pending reset. The loop starts at volume 0, and updateRunning
	 * sets its real level.
	 */
	private void useTreadmill()
	{
		g.pet.setAnimation("treadmill", true);
		treadmill.setAnimation("running", true);
		treadmillActive = true;

		setIdleT = 0;
		runSpeed += (runSpeed == 0 ? 0.16f : 0.08f);
		if (runSpeed > 1.5f) runSpeed = 1.5f;

		if (g.soundOn && treadmillL == -1)
			treadmillL = treadmillLoopS.loop(0);
		
		if (runSpeed > 1) onPressedTutorial(0);
	}

	private void useDumbbells()
	{
		onPressedTutorial(2);

		if (g.pet.isAnimationActive("dumbbells_idle"))
		{
			g.playSound(effortS[MathUtils.random(effortS.length - 1)]);
			g.pet.setAnimation("dumbbells_active", false);
			g.pet.addAnimation("dumbbells_idle", true);
		}
	}

	private void useBarbell()
	{
		onPressedTutorial(4);

		if (g.pet.isAnimationActive("barbell_idle"))
		{
			g.playSound(effortS[MathUtils.random(effortS.length - 1)]);
			g.pet.setAnimation("barbell_active", false);
			g.pet.addAnimation("barbell_idle", true);
		}
	}

	/**
	 * At 2 per second, a full fade from 1 to 0 takes half a second.
	 */
	private void updateAlpha()
	{
		if (dumbellsA > dumbbellsTarA)
		{
			dumbellsA -= delta * 2;
			if (dumbellsA <= 0) dumbellsA = 0;
		} else if (dumbellsA < dumbbellsTarA)
		{
			dumbellsA += delta * 2;
			if (dumbellsA >= 1) dumbellsA = 1;
		}

		if (barbellA > barbellTarA)
		{
			barbellA -= delta * 2;
			if (barbellA <= 0) barbellA = 0;
		} else if (barbellA < barbellTarA)
		{
			barbellA += delta * 2;
			if (barbellA >= 1) barbellA = 1;
		}
	}

	/**
	 * The tween value a runs from 0 to 1. Position and scale are interpolated linearly, plus an
	 * arc height of sin(180a) × 120. At a = 0.5 the pet is 120 up and its shadow alpha is 0. The
	 * shadow fades out over the first 30 units of height.
	 */
	private void updateJumpPosition()
	{
		float a = jumpTween.getX();
		if (jumping)
		{
			moySize = targetSize[location.ordinal()] + (targetSize[targetLocation.ordinal()] - targetSize[location.ordinal()]) * a;
			float h = MathUtils.sinDeg(180 * a) * 120;
			moyPos.x = startPos.x + (targetPos.x - startPos.x) * a;
			moyPos.y = startPos.y + h + a * (targetPos.y - startPos.y);
			g.pet.setShadowAlpha(h < 30 ? 1 - h / 30 : 0);
		}
	}

	/**
	 * Repeat taps during a jump are ignored. onLeaveLocation must run before the field changes,
	 * because it uses the station being left. The jump starts from the station's fixed point, not
	 * from moyPos.
	 */
	private void jump(final Location location)
	{
		if (jumping) return;
		targetLocation = location;
		onLeaveLocation(this.location);
		jumping = true;
		g.playSound(a.jumpS[0]);
		startPos.set(locationPos[this.location.ordinal()].x, locationPos[this.location.ordinal()].y);
		targetPos.set(locationPos[location.ordinal()].x, locationPos[location.ordinal()].y);

		Tween.to(jumpTween, 0, 0.8f).target(1).ease(TweenEquations.easeInOutQuad)
				.setCallback(new TweenCallback()
				{

					@Override
					public void onEvent(int type, BaseTween<?> source)
					{
						// Only the COMPLETE event commits the move.
						if (type == TweenCallback.COMPLETE) onEnterLocation(location);
					}
				}).start(m.tweenManager);
	}

	/**
	 * Props fade back in. Leaving the treadmill stops its sound and speed.
	 */
	void onLeaveLocation(Location leavingLocation)
	{
		g.pet.setIdle();
		switch (leavingLocation)
		{
		case BARBELL:
			barbellTarA = 1;
			break;
		case DUMBBELLS:
			dumbbellsTarA = 1;
			break;
		case TREADMILL:
			resetTreadmill();
			break;
		default:
			break;
		}
	}

	/**
	 * The tween value is reset so the next jump starts from 0. The treadmill needs no start
	 * animation, because onLeaveLocation already set the pet idle.
	 */
	void onEnterLocation(Location location)
	{
		this.location = location;
		jumpTween.setX(0);
		moyPos.set(targetPos.x, targetPos.y);
		moySize = targetSize[location.ordinal()];

		g.pet.setShadowAlpha(1);
		jumping = false;

		switch (location)
		{
		case BARBELL:
			barbellTarA = 0;
			g.pet.setAnimation("barbell_start", false);
			g.pet.addAnimation("barbell_idle", true);
			break;
		case DUMBBELLS:
			dumbbellsTarA = 0;
			g.pet.setAnimation("dumbbells_start", false);
			g.pet.addAnimation("dumbbells_idle", true);
			break;
		default:
			break;
		}
	}

	/**
	 * While the pet exercises, fitness rises by 1 every 30 seconds and the pet looks down. After
	 * more than a second without exercise, moveEyesRandomly is called every frame.
	 */
	private void updateMoy()
	{
		lookRandomlyT += delta;

		if (runSpeed > 0 || g.pet.isAnimationActive("barbell_active") || g.pet.isAnimationActive("dumbbells_active"))
		{
			g.stats.modifyStat(Stats.FITNESS, delta / 30);

			lookRandomlyT = 0;
			g.pet.lookTowardAngle(-90, 3);
		} else if (lookRandomlyT > 1) g.pet.moveEyesRandomly();
		g.pet.spine.update(delta * (treadmillActive ? Math.max(runSpeed, 0.05f) : 1));

		g.pet.spine.setPosition(moyPos.x, moyPos.y);
		g.pet.setSize(moySize);
	}

	/**
	 * runSpeed drains 0.2 per second, so a full 1.5 lasts 7.5 s. Once it hits zero, a 1.5 s grace
	 * period passes before resetTreadmill. At runSpeed 1, volume is 0.7 and pitch is 1.2, each
	 * kept within its clamp range.
	 */
	private void updateRunning()
	{
		if (runSpeed > 0)
		{
			runSpeed -= delta * 0.2f;
			if (runSpeed <= 0)
			{
				runSpeed = 0;
				setIdleT = 1.5f;
			}
		}

		if (treadmillL != -1)
		{
			treadmillLoopS.setVolume(treadmillL, MathUtils.clamp(runSpeed * 0.7f, 0.2f, 0.8f));
			treadmillLoopS.setPitch(treadmillL, MathUtils.clamp(runSpeed * 1.2f, 0.5f, 1.8f));
		}

		if (setIdleT > 0)
		{
			setIdleT -= delta;
			if (setIdleT <= 0) resetTreadmill();
		}
	}

	/**
	 * The g.app check limits this to the active app; each call has a 70% chance to play one random
	 * step clip.
	 */
	public void treadmillNoise()
	{
		if (g.app != this) return;
		if (MathUtils.randomBoolean(0.7f)) g.playSound(treadmillS[MathUtils.random(treadmillS.length - 1)]);
	}

	/**
	 * stop() halts every instance of the loop sound.
	 */
	private void resetTreadmill()
	{
		treadmillLoopS.stop();
		treadmillL = -1;

		runSpeed = 0;
		setIdleT = 0;
		treadmillActive = false;

		g.pet.setIdle();
		treadmill.setAnimation("idle", true);
	}

	/**
	 * The tutorial atlas is queued only while the tutorial is incomplete. Otherwise hand stays
	 * null, and every tutorial path checks for that.
	 */
	void loadAssets()
	{
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		manager.load(Folder + "items.atlas", TextureAtlas.class);
		manager.load(Folder + "boxingBag/skeleton.atlas", TextureAtlas.class);
		manager.load(Folder + "treadmill/skeleton.atlas", TextureAtlas.class);

		if (!tutorialCompleted) manager.load("extra/tutorial/skeleton.atlas", TextureAtlas.class);

		manager.load(Folder + "sfx/treadmillLoop.ogg", Sound.class);
		for (int i = 0; i < treadmillS.length; i++)
			manager.load(Folder + "sfx/treadmill" + i + ".mp3", Sound.class);

		for (int i = 0; i < effortS.length; i++)
			manager.load(Folder + "sfx/effort" + i + ".mp3", Sound.class);

		for (int i = 0; i < bagS.length; i++)
			manager.load(Folder + "sfx/bag" + i + ".mp3", Sound.class);
	}

	/**
	 * manager.update returns true once everything queued has loaded, and only then are the assets
	 * fetched and objects built. The projection fixes a 480 by 800 coordinate space for the spine
	 * draws.
	 */
	private void updateAssets()
	{
		loadingProgress = manager.getProgress();
		if (manager.update())
		{
			polyBatch = new PolygonSpriteBatch();
			polyBatch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);

			treadmillLoopS = manager.get(Folder + "sfx/treadmillLoop.ogg", Sound.class);
			for (int i = 0; i < treadmillS.length; i++)
				treadmillS[i] = manager.get(Folder + "sfx/treadmill" + i + ".mp3", Sound.class);

			for (int i = 0; i < effortS.length; i++)
				effortS[i] = manager.get(Folder + "sfx/effort" + i + ".mp3", Sound.class);

			for (int i = 0; i < bagS.length; i++)
				bagS[i] = manager.get(Folder + "sfx/bag" + i + ".mp3", Sound.class);

			TextureAtlas atlas = manager.get(Folder + "items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			barbellR = atlas.findRegion("barbell1");
			dumbbellsR = atlas.findRegion("weights_on_floor");
			prize0R = atlas.findRegion("prize0");
			prize1R = atlas.findRegion("prize1");

			TextureAtlas boxingAtlas = manager.get(Folder + "boxingBag/skeleton.atlas", TextureAtlas.class);
			SkeletonData data = a.createSkeletonData(boxingAtlas, "main_room/workout/gym/boxingBag");
			boxingBag = new SpineObject(g, data, "Idle");
			boxingBag.setPosition(240, 646);

			TextureAtlas treadmillAtlas = manager.get(Folder + "treadmill/skeleton.atlas", TextureAtlas.class);
			data = a.createSkeletonData(treadmillAtlas, "main_room/workout/gym/treadmill");
			treadmill = new SpineObject(g, data, "idle");
			treadmill.setPosition(240, 150);

			if (!tutorialCompleted)
			{
				TextureAtlas tutAtlas = manager.get("extra/tutorial/skeleton.atlas", TextureAtlas.class);
				data = a.createSkeletonData(tutAtlas, "extra/tutorial", 0.5f);
				hand = new SpineObject(g, data, "push");
				setTutorialLocation(tutStep);
				// The saved step may already be cleared, so the hand moves on to a pending one.
				if (!tutActive[tutStep]) advanceTutorial();
			}

			onAssetsLoaded();

			loadingAssets = false;
		}
	}

	/**
	 * Places the pet at its current station before the first draw and restores that station's idle
	 * animation.
	 */
	private void onAssetsLoaded()
	{
		g.pet.setShadowActive(true);

		targetPos.set(locationPos[location.ordinal()].x, locationPos[location.ordinal()].y);
		moyPos.set(targetPos.x, targetPos.y);
		moySize = targetSize[location.ordinal()];
		updateMoy();

		g.pet.setShadowAlpha(1);

		if (location == Location.BARBELL) g.pet.setAnimation("barbell_idle", true);
		else if (location == Location.DUMBBELLS) g.pet.setAnimation("dumbbells_idle", true);
	}

	/**
	 * g.app is set first, so the sound guards in effortNoise and treadmillNoise pass for this
	 * room.
	 */
	public void load()
	{
		g.app = this;
		loadAssets();
	}

	/**
	 * Killing the jump tween keeps its completion callback from firing after the room is left.
	 * location is kept, so if the pet was at a weight station, that prop's alpha is zeroed at once
	 * and stays hidden without a fade on return.
	 */
	public void dispose()
	{
		manager.clear();
		polyBatch.dispose();
		resetTreadmill();
		jumpTween.setX(0);
		jumping = false;
		m.tweenManager.killTarget(jumpTween);
		if (location == Location.DUMBBELLS)
		{
			dumbbellsTarA = 0;
			dumbellsA = 0;
		}

		else if (location == Location.BARBELL)
		{
			barbellTarA = 0;
			barbellA = 0;
		}

	}

	public void leave()
	{
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	/**
	 * Draw order sets layering: an opaque background, the barbell prop behind the treadmill, bag
	 * and pet, the dumbbells in front of the pet, then the hand and UI on top.
	 */
	public void draw()
	{
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		b.draw(prize1R, 84, 337);
		b.draw(prize0R, 340, 344);

		b.setColor(1, 1, 1, barbellA);
		b.draw(barbellR, 86, 428);
		b.setColor(Color.WHITE);

		// This position is reapplied every frame and overrides the one set at load.
		treadmill.setPosition(170, 145);
		treadmill.draw(b, polyBatch);
		boxingBag.draw();
		g.pet.draw();

		b.setColor(1, 1, 1, dumbellsA);
		b.draw(dumbbellsR, 355, 190);
		b.setColor(Color.WHITE);

		if (hand != null && !jumping)
			if (tutActive[tutStep]) hand.draw();

		// UI
		g.stats.drawStat(4, 0, 0);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);

		b.end();
	}

}
