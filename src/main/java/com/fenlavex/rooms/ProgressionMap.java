/*
 * Shows a vertically scrolling level map on which the pet stands at the path point for the current
 * level, with reward chests placed every fifth point. load() sets up the screen and queues assets,
 * and update() polls them until onAssetsLoaded builds the unlock icons and the chests still ahead.
 * After a level-up, setupPieceMovement tweens pos from the previous point to the next one. On
 * arrival, either a chest plays and later opens the dialog, or the unlock dialog opens directly.
 * The dialog runs on two chained tweens, one for the panel and one for the sliding list, and
 * closing the list is what re-enables the exit. mapPos is added to every map-space y when drawing,
 * while dialogPos and flingVel scroll the list.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;
import com.fenlavex.utils.shop.Level;
import com.fenlavex.utils.shop.Prices;

public class ProgressionMap extends AppHandler {
	protected static final String folder = "rooms/progression_map";

	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	/**
	 * Lower bound for mapPos; every pan clamps mapPos into [MAP_MAX, 0] so the view stays over the
	 * two stacked background images.
	 */
	static final float MAP_MAX = -3200;

	static final int MUSIC = 8;

	static final boolean PORTRAIT = true;

	public boolean justLeveledUp;

	boolean
		justTouched,
		isTouched,
		walking,
		dialog,
		pieceAtTarget;

	float
		mapPos,
		flingVel,
		delta,
		exitSize,
		eyeTargetX,
		eyeTargetY,
		x,
		y,
		dialogPos;

	Tweenable
		dialogTween = new Tweenable(),
		dialogTextTween = new Tweenable();

	TextureRegion
		backgroundR,
		background1R,
		dialogR;

	SkeletonData
		chestD;

	TextureRegion
		clothesIconR[] = new TextureRegion[Prices.CLOTHES.length];

	int test = 1;

	Rectangle
		dialogBounds = new Rectangle(92,133, 294,470);

	Tweenable
		pos = new Tweenable();

	/**
	 * Index j lines up with unlockType[j] and unlockIcon[j]; populateDialog counts how many values
	 * in each array equal the reached level, so indices sharing one array get counts from the same
	 * data.
	 */
	int[][] levelArrays = {
		Level.SHIRT,
		Level.HAT,
		Level.GLASSES,
		Level.PUPILS,
		Level.SKIN,
		Level.BEARD,
		Level.JUMPSUIT,
		Level.INTERIOR_INDOORS,
		Level.INTERIOR_INDOORS,
		Level.INTERIOR_INDOORS,
		Level.INTERIOR_INDOORS,
		Level.INTERIOR_INDOORS,
		Level.INTERIOR_INDOORS,
		Level.INTERIOR_OUTDOORS,
		Level.INTERIOR_OUTDOORS,
		Level.INTERIOR_OUTDOORS,
		Level.INTERIOR_OUTDOORS,
		Level.INTERIOR_OUTDOORS,
		Level.INTERIOR_INDOORS,
		Level.INTERIOR_INDOORS,
		Level.INTERIOR_INDOORS,
		Level.INTERIOR_OUTDOORS,
		Level.INTERIOR_OUTDOORS,
		Level.INTERIOR_INDOORS,
	};


	/**
	 * Labels shown after the count in each dialog row; its length also sizes unlockIcon.
	 */
	String[] unlockType = {
		"Shirt",
		"Hat",
		"Glasses",
		"Pupils",
		"Skin",
		"Beard",
		"Jumpsuit",
		"Wall",
		"Floor",
		"Window",
		"Washer",
		"Carpet",
		"Toilet",
		"Blanket",
		"Fence",
		"Background",
		"Ladder",
		"Ornament",
		"Bed Sheet",
		"Shelf",
		"Bed Frame",
		"Ornament",
		"Jump Rope",
		"Sofa"
	};

	/**
	 * Filled by setUnlockIcons only after the atlas has loaded; the first seven slots come from
	 * clothesIconR.
	 */
	TextureRegion unlockIcon[] = new TextureRegion[unlockType.length];

	// Control points (cp)
	float[] cpCoords = {
		 57, 97,
		179,112,
		283,116,
		393,148,
		423,229,
		336,297,
		209,332,
		89,385,
		76,487,
		190,582,
		321,597,
		411,684,
		426,782,
		343,864,
		217,891,
		82,925,
		72,1047,
		198,1113,
		323,1162,
		414,1251,
		421,1357,
		344,1435,
		214,1469,
		97,1511,
		68,1620,
		195,1681,
		329,1719,
		419,1797,
		359,1882,
		238,1948,
		102,2027,
		161,2107,
		281,2117,
		390,2149,
		422,2232,
		334,2301,
		207,2334,
		84,2386,
		73,2490,
		191,2563,
		319,2597,
		410,2685,
		424,2781,
		340,2866,
		215,2891,
		79,2927,
		69,3048,
		196,3114,
		320,3162,
		412,3253,
		419,3360,
		342,3436,
		211,3468,
		94,3510,
		62,3620,
		191,3683,
		326,3720,
		418,3799,
		355,3883,
		234,3950
	};

	/**
	 * Hit areas in the same 480x800 coordinates as the cached touch x and y.
	 */
	Circle
		exitCirc = new Circle(450,HEIGHT-30,35),
		closeDialog = new Circle(240,75,45);

	Array<Entry> entries = new Array<Entry>();
	Array<Chest> chests = new Array<Chest>();
	boolean canLeave;

	CoinManager coinManager;
	AssetManager manager;
	GestureDetector detector;
	ShapeRenderer debug;

	/**
	 * adapter is a field initializer, so it is already assigned when the detector is built here.
	 */
	public ProgressionMap(Game game) {
		super(game);
		coinManager = new CoinManager(game);
		manager = new AssetManager();
		detector = new GestureDetector(adapter);
		debug = m.shapeRenderer;
		landscape = !PORTRAIT;
	}

	// Handle input
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		// Touching the list only halts an existing fling; returning false leaves the gesture open
		// for pan and fling.
		@Override public boolean touchDown(float x, float y, int point, int button) {
			// Stop fling when touched
			if (canScrollDialog()) {
				flingVel = 0;
			}
			return false;
		}
		// List drags are not clamped here, because updateSwipe clamps dialogPos every frame; map
		// drags are clamped at once.
		@Override public boolean pan(float x, float y, float deltaX, float deltaY) {
			// Drag screen in vertical direction
			if (dialog) {
				if (canScrollDialog()) {
					dialogPos -= deltaY * Tools.Sy;
				}
			} else if (canScrollMap()) {
				mapPos -= deltaY * Tools.Sy;
				mapPos = MathUtils.clamp(mapPos, MAP_MAX, 0);
			}
			return false;
		}
		// Converts fling speed into a per-frame step, e.g. 700 becomes 20 * Tools.Sy, which
		// updateSwipe then decays; the map ignores flings.
		@Override public boolean fling(float velocityX, float velocityY, int button) {
			if (canScrollDialog()) {
				flingVel = velocityY / 35 * Tools.Sy;
			}
			return false;
		}
	};

	@Override
	public void update(float delta) {
		// Touch state is copied once per frame so input handling and the nested classes all see
		// the same values.
		this.delta = delta;

		this.isTouched = m.isTouched;
		this.justTouched = m.justTouched;
		this.x = m.x;
		this.y = m.y;

		// Until assets finish, nothing else updates, since the regions and chestD are still null.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		if (canLeave) {
			// The exit button grows from 0 to full size over half a second.
			if (exitSize < 1) {
				exitSize += 2*delta;
				if (exitSize > 1) exitSize = 1;
			}
		}

		// Back input
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			// The 0.5 s cooldown keeps a held back key from triggering leave() on every frame.
			g.backInputT = 0.5f;
			leave();
		}

		coinManager.update(delta);
		updateSwipe();

		for (Chest chest : chests) {
			chest.update();
		}

		if (justTouched) {
			// Exit works only when the panel is fully closed; the close circle works only when the
			// list has finished sliding in.
			if (canLeave && dialogTween.getX() == 0 && exitCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				leave();
			} else if (dialogTextTween.getX() == 1 && closeDialog.contains(x, y)) {
				startTextTween(0);
				g.playSound(a.softPressS);
			}
		}
	}

	// Loading
	@Override
	public void load() {
		// Initialize room variables
		g.m.setOrientation(PORTRAIT);

		g.app = this;
		loadAssets();
		Gdx.input.setInputProcessor(detector);

		// After a level-up, the pet starts at the previous point and walks, and the exit stays
		// hidden until the dialog flow ends.
		if (justLeveledUp) {
			setupPieceMovement();
			canLeave = false;
			exitSize = 0;
		} else {
			// Set pet position depending on the next level the player needs to complete
			setPosition(g.stats.level - 1);
			pieceAtTarget = true;
			canLeave = true;
			exitSize = 1;
		}

		dialogPos = 0;
		flingVel = 0;

		g.pet.setSize(0.35f);
		g.pet.setShadowActive(true);

		// Puts the pet about 300 units from the screen bottom; for example, pos y 1113 gives
		// mapPos -813.
		mapPos = -pos.getY() + 300;
		mapPos = MathUtils.clamp(mapPos, MAP_MAX, 0);
	}

	public void onAssetsLoaded() {
		setUnlockIcons();
		// Chests sit at points 4, 9, ... 59, and only those at or past level-1 are built. At level
		// 10, for instance, chest 4 is skipped while chest 9 is kept for the arrival check.
		for (int i = 1; i <= 12; i++) {
			int index = i * 5 - 1;
			if (g.stats.level - 1 <= index) {
				chests.add(new Chest(index));
			}
		}
	}

	/**
	 * Requires clothesIconR to be loaded; the shop region indices are deliberately out of order to
	 * match unlockType.
	 */
	private void setUnlockIcons() {
		for (int i = 0; i < 7; i++) {
			unlockIcon[i] = clothesIconR[i];
		}
		unlockIcon[7] = a.shopBathroomR[0];
		unlockIcon[8] = a.shopBathroomR[1];
		unlockIcon[9] = a.shopBathroomR[2];
		unlockIcon[10] = a.shopBathroomR[5];
		unlockIcon[11] = a.shopBathroomR[3];
		unlockIcon[12] = a.shopBathroomR[4];

		unlockIcon[13] = a.shopKitchenR[0];
		unlockIcon[14] = a.shopKitchenR[1];
		unlockIcon[15] = a.shopKitchenR[2];
		unlockIcon[16] = a.shopKitchenR[3];
		unlockIcon[17] = a.shopKitchenR[4];

		unlockIcon[18] = a.shopBedroomR[4];
		unlockIcon[19] = a.shopBedroomR[3];
		unlockIcon[20] = a.shopBedroomR[2];

		unlockIcon[21] = a.shopWorkoutRoomR[0];
		unlockIcon[22] = a.shopWorkoutRoomR[2];

		unlockIcon[23] = a.shopGameroomR[3];
	}

	/**
	 * Each point i is stored as cpCoords[2i], cpCoords[2i+1] in map space; the clamp keeps levels
	 * below 1 or beyond the last point on an end point.
	 */
	void setPosition(int index) {
		index = MathUtils.clamp(index, 0, cpCoords.length / 2 - 1);
		pos.setX(cpCoords[index*2]);
		pos.setY(cpCoords[index*2+1]);
	}

	// Pet trip to next coordinate
	private void setupPieceMovement() {
		pieceAtTarget = false;
		// Starts one point behind the current level; for level 5, the pet walks from point 3
		// (393,148) to point 4 (423,229).
		int index = Math.max(0, g.stats.level - 2);
		setPosition(index);

		eyeTargetX = cpCoords[(index + 1)*2];
		eyeTargetY = cpCoords[(index + 1)*2+1];
		// Waits 0.5 s and then moves linearly for 0.8 s. BEGIN has to be listed in the triggers,
		// because the callback fires only on COMPLETE unless told otherwise.
		Tween.to(pos, 2, 0.800f)
			.target(eyeTargetX,eyeTargetY)
			.ease(TweenEquations.easeNone)
			.delay(0.5f)
			.setCallbackTriggers(TweenCallback.COMPLETE | TweenCallback.BEGIN)
			.setCallback(new TweenCallback() {
				@Override public void onEvent(int type, BaseTween<?> source) {
					if (type == TweenCallback.COMPLETE) {
						onArrivedAtTarget();
					} else if (type == TweenCallback.BEGIN) {
						walking = true;
						g.pet.setAnimation("walk", true);
					}
				}
			}).start(m.tweenManager);
	}

	/**
	 * If a chest sits on the reached point, its coin event opens the dialog later; the return
	 * stops the dialog from also opening immediately.
	 */
	private void onArrivedAtTarget() {
		g.pet.setIdle();
		walking = false;
		pieceAtTarget = true;

		populateDialog(g.stats.level);
		for (Chest c : chests) {
			if (c.index == g.stats.level - 1) {
				c.activate();
				return;
			}
		}
		activateDialog();
	}

	/**
	 * With nothing unlocked there is no dialog to close, so the exit is enabled right away.
	 */
	private void activateDialog() {
		if (entries.size == 0) {
			canLeave = true;
		} else {
			dialog = true;
			startDialogTween(1);
		}
	}

	/**
	 * Opening ends by sliding the list in; closing ends by hiding the dialog (dialog = false),
	 * which happens only after startTextTween has reached 0.
	 */
	private void startDialogTween(final float target) {
		g.playSound(a.swoshS);
		Tween.to(dialogTween, 0, 0.5f)
		.target(target)
		.ease(TweenEquations.easeInOutQuart)
		.setCallback(new TweenCallback() {
			@Override public void onEvent(int type, BaseTween<?> source) {
				if (type == TweenCallback.COMPLETE) {
					if (dialogTween.getX() == 1) {
						startTextTween(1);
						g.playSound(a.openGiftS);
					} else {
						dialog = false;
					}
				}
			}
		})
		.start(m.tweenManager);
	}

	/**
	 * The list overshoots on entry and pulls back on exit; once it is fully out, the panel closes
	 * and leaving is allowed.
	 */
	private void startTextTween(final float target) {
		Tween.to(dialogTextTween, 0, 0.5f)
		.target(target)
		.ease(target == 1 ? TweenEquations.easeOutBack : TweenEquations.easeInBack)
		.setCallback(new TweenCallback() {
			@Override public void onEvent(int type, BaseTween<?> source) {
				if (type == TweenCallback.COMPLETE) {
					if (dialogTextTween.getX() == 0) {
						startDialogTween(0);
						canLeave = true;
					}
				}
			}
		})
		.start(m.tweenManager);
	}

	/**
	 * Each match adds 1, plus 2 more for types 7 and 8 and 1 more for types 9 and 15. Two matches
	 * therefore give 6 for type 7 and 4 for type 9. h numbers only the rows that get an entry.
	 */
	private void populateDialog(int level) {
		int h = 0;
		for (int j = 0; j < levelArrays.length; j++) {
			int value = 0;
			for (int i = 0; i < levelArrays[j].length; i++) {
				if (levelArrays[j][i] == level) {
					value++;
					if (j == 7 || j == 8) {
						value += 2;
					} else if (j == 9 || j == 15) {
						value++;
					}
				}
			}
			if (value > 0) {
				entries.add(new Entry(h, j, value));
				h++;
			}
		}
	}

	// Loading
	private void loadAssets() {
		// The flag routes update() to updateAssets until every queued file is ready.
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);

		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/chest/skeleton.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update() returns true only once the queue is done, and chestD must exist before
		// onAssetsLoaded builds any Chest.
		if (manager.update()) {
			a.loadMusic(Songs.THEME);

			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			TextureAtlas spineAtlas = manager.get(folder + "/chest/skeleton.atlas", TextureAtlas.class);

			chestD = a.createSkeletonData(spineAtlas, folder + "/chest", 1);
			backgroundR = atlas.findRegion("background");
			background1R = atlas.findRegion("background1");
			dialogR = atlas.findRegion("dialog");

			Tools.loadArray(atlas, clothesIconR, "icon");

			loadingAssets = false;
			onAssetsLoaded();
		}
	}

	@Override
	public void dispose() {
		// Clearing the manager unloads its atlases, and the input processor is detached so this
		// screen's gestures stop.
		chests.clear();
		entries.clear();
		manager.clear();
		Gdx.input.setInputProcessor(null);
	}

	// Useful methods
	@Override public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void draw() {
		// Draws back to front; the second background sits 2000 units above the first, and both
		// move with mapPos.
		b.begin();

		b.disableBlending();
		b.draw(backgroundR, 0, mapPos);
		b.draw(background1R, 0, mapPos+2000);
		b.enableBlending();

		for (Chest chest : chests) {
			chest.draw();
		}

		coinManager.draw(0, mapPos);

		// The walk animation runs 10% faster while the pet moves; the pet's eyes follow the target
		// point during the walk.
		g.pet.draw(pos.getX(), pos.getY() + mapPos - 5, delta*(walking ? 1.1f : 1f));
		if (walking) {
			g.pet.lookTowardPoint(eyeTargetX, eyeTargetY);
		} else {
			g.pet.moveEyesRandomly();
		}

		if (canLeave) {
			// The button scales with exitSize and slides from 100 units below-left up to the
			// circle centre as it grows.
			m.drawTexture(a.button_exitR,
				exitCirc.x-100 + 100*exitSize, exitCirc.y-100 + 100*exitSize, exitSize);
		}

		// Overlay and Dialog
		if (dialog) {
			drawDialog();
		}

		g.drawCoins(0, 120*2 + 32);

		b.end();
	}

	private void drawDialog() {
		// The overlay fades up to half opacity and the panel scales with the same tween value.
		m.drawOverlay(Color.BLACK, dialogTween.getX() * 0.5f);
		m.drawTexture(dialogR, WIDTH/2, HEIGHT/2 - 30, dialogTween.getX());

		a.font.getData().setScale(0.35f);
		a.font.setColor(Color.WHITE);
		// Flushing before enabling the scissor keeps earlier draws unclipped. The bounds are
		// converted with Tools.Sx and Tools.Sy, and the height gets 2 extra units.
		b.flush();
		Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
		HdpiUtils.glScissor(
			(int)(dialogBounds.x/Tools.Sx),(int)(dialogBounds.y/Tools.Sy),
			(int)(dialogBounds.width/Tools.Sx),(int)((dialogBounds.height+2)/Tools.Sy));

		for (Entry e : entries) {
			e.draw();
		}

		// Flushing again makes the clipped rows render before the scissor test is turned off.
		b.flush();
		Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
	}




	/**
	 * The fling moves the list only while its speed exceeds 3.5 and loses 7% each frame. The
	 * scroll limit is (entries-8)*62+30, so 10 entries allow 154 and 8 or fewer allow 30.
	 */
	void updateSwipe() {
		if (flingVel > 3.5f || flingVel < -3.5f) {
			dialogPos -= flingVel;
		}

		flingVel *= 0.93f;

		// Hitting either end kills the fling so it does not press against the clamp.
		if (dialogPos < 0 || dialogPos > Math.max(0, entries.size-8)*62 + 30) {
			flingVel = 0;
		}

		dialogPos = MathUtils.clamp(dialogPos, 0, Math.max(0, entries.size-8)*62 + 30);
	}

	boolean canScrollMap() {
		return pieceAtTarget && !dialog;
	}

	boolean canScrollDialog() {
		// Lists of seven or fewer rows fit in the panel, so they never scroll.
		return dialog && dialogBounds.contains(x,y) && entries.size > 7;
	}

	private void drawDebug() {
		Gdx.gl.glEnable(Gdx.gl20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(
			0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);


		debug.end();
		Gdx.gl.glDisable(Gdx.gl20.GL_BLEND);
	}

	/**
	 * A chest's idle pose stays frozen until activate(). Its win_coin animation then fires
	 * spawn_coins, which awards coins and starts a 0.8 s timer; when that runs out, update opens
	 * the dialog.
	 */
	class Chest {
		boolean active;
		float
			openDialogT,
			posX, posY;
		int index;
		SpineObject spineObject;

		Chest(int index) {
			this.index = index;
			posX = cpCoords[index*2];
			// Stored in map space; draw adds mapPos every frame.
			posY =  cpCoords[index*2 + 1] + 5;

			spineObject = new SpineObject(g, chestD);
			spineObject.setPosition(posX, posY);
			spineObject.setAnimation("idle", true);
			spineObject.setSize(0.5f);
			spineObject.setListener(new SpineListener.Adapter() {
				@Override public void onEvent(String event) {
					if (event.equals("spawn_coins")) {
						spawnCoins();
					}
				}
			});
		}

		void update() {
			if (openDialogT > 0) {
				openDialogT -= delta;
				if (openDialogT <= 0) {
					activateDialog();
				}
			}
		}

		void spawnCoins() {
			// Chests past index 10 give 500 coins and 35 flying coins, for example index 14;
			// earlier chests give 250 and 20.
			boolean hundredCoins = index > 10;
			g.addCoins(hundredCoins ? 500 : 250);
			coinManager.addCoins(hundredCoins ? 35 : 20, posX, posY + 10, 0.7f);
			g.playSound(a.coinS);
			openDialogT = 0.8f;
		}

		void activate() {
			g.playSound(a.openGiftS);
			active = true;
			spineObject.setAnimation("win_coin", false);

			// Moves the opened chest off the pet's point so both stay visible; point 29 gets its
			// own offset.
			if (index == 29) {
				posX += 85;
				posY -= 20;
			} else {
				posY += 75;
			}
		}

		void draw() {
			spineObject.setPosition(posX, posY + mapPos);
			// A delta of 0 holds the animation still until the chest is activated.
			spineObject.render(active ? delta : 0);
		}
	}

	/**
	 * order is the row index from the top, and type indexes unlockType and unlockIcon.
	 */
	class Entry {
		int order,
			type;
		String label;

		Entry(int order, int type, int value) {
			this.order = order;
			this.type = type;
			label = value + " " + unlockType[type];
		}

		void draw() {
			// Sliding in moves the icon from x -221, off screen, to 129; the text follows 35 units
			// to its right, and rows sit 62 units apart and move with dialogPos.
			m.drawTexture(unlockIcon[type], 
				dialogTextTween.getX()*350 - 221, 
				571 - order*62 + dialogPos, 0.7f);
			a.font.draw(b, label, dialogTextTween.getX()*350 - 186, 582 - order*62 + dialogPos);
		}
	}
}
