/*
 * A side-scrolling gallery room in which the pet walks along a 1600-unit floor using two on-screen
 * arrows. Standing inside one of the floor rectangles picks an interaction: a painting slot opens
 * the paint app with that slot's saved pixmap, other spots open stickers, cards or the coloring
 * book, and the statue spot lets taps chip away at a sculpture. update snapshots input, moves the
 * pet, drives the camera and handles exit and interact taps, while draw renders the scrolling
 * world and then a fixed HUD. Assets load asynchronously, and sculpture state persists through
 * prefs.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.FlyingObjectManager;
import com.fenlavex.utils.Tools;

public class Gallery extends AppHandler {
	AssetManager manager;
	OrthographicCamera cam;
	FlyingObjectManager flyingDebris;
	CoinManager coinManager;
	CamHandler camHandler;
	ShapeRenderer debug;
	
	/**
	 * Per-frame skeleton movement, filled by moveEyes from the pet's position compared with the
	 * previous frame.
	 */
	float playerDeltaX, playerDeltaY, absDeltaX, absDeltaY, lastMovedT;
	float prevSkelX, prevSkelY, delta;
	float x, y;
	boolean isTouched, justTouched;
	
	protected static final String folder = "rooms/gallery";
	TextureRegion backgroundR, buttonR, buttonPaintR, buttonHandR, buttonHammerR;
	/**
	 * sculptureR index 0 is the intact statue; breaking it picks index 1 or 2.
	 */
	TextureRegion[] debrisR = new TextureRegion[4], sculptureR = new TextureRegion[3];
	Texture[] paintingT = new Texture[6];
	
	Sound[] hammerS = new Sound[3];
	
	static final boolean PORTRAIT = false;
	static final int WIDTH = 800;
	static final int HEIGHT = 480;
	/**
	 * Current arrow alphas ease toward their targets at 2.5 per second and are clamped to
	 * 0.3..0.8.
	 */
	float btnLeftAlpha, btnRightAlpha, btnLeftTarA, btnRightTarA;
	static final float BTN_MIN_ALPHA = 0.3f, BTN_MAX_ALPHA = 0.8f;
	float interactBtnScl, btnInteractScl;
	Circle rightCirc, leftCirc, interactBounds, exitCirc;
	/**
	 * World-space floor zones 50 units tall from y=30, so a pet at y=50 falls inside whichever
	 * zone spans its x.
	 */
	Rectangle painting0Rect, painting1Rect, painting2Rect, painting3Rect, 
	painting4Rect, painting5Rect, stickersRect, coloringBookRect, statueRect, cardsRect;
	Rectangle[] paintingRects;
	AppHandler appToEnter;
	int paintingToPaint;
	
	String SavePrep = "artGallery_";
	float[] paintingX, paintingY;
	
	Vector2 playerPos;
	boolean walking;
	float[] statueOffset;
	
	int sculpture, sculptureHealth;
	float sculptureCooldown;
	boolean atSculpture;
	
	/**
	 * Paintings are stored on external storage as, for example, bin/gallery/pixmap3.cim for slot
	 * 3.
	 */
	static final String filePrep = "bin/gallery/pixmap", fileSuffix = ".cim";
	
	public Gallery(Game game) {
		super(game);
		// x=800 lies inside statueRect (741..862), so the pet starts at the sculpture.
		playerPos = new Vector2(800, 50);
		leftCirc = new Circle(55, 50, 70);
		// The right arrow sits 150 units right of the left one, at x=205.
		rightCirc = new Circle(leftCirc.x + 150, 50, 70);
		interactBounds = new Circle(750, 50, 50);
		painting0Rect = new Rectangle(33, 30, 121, 50);
		stickersRect = new Rectangle(165, 30, 79, 50);
		painting1Rect = new Rectangle(267, 30, 121, 50);
		painting2Rect = new Rectangle(402, 30, 121, 50);
		coloringBookRect = new Rectangle(557, 30, 79, 50);
		statueRect = new Rectangle(741, 30, 121, 50);
		painting3Rect = new Rectangle(1075, 30, 121, 50);
		painting4Rect = new Rectangle(1209, 30, 121, 50);
		cardsRect = new Rectangle(1354, 30, 79, 50);
		painting5Rect = new Rectangle(1444, 30, 121, 50);
		paintingRects = new Rectangle[]{painting0Rect, painting1Rect,
				painting2Rect, painting3Rect, painting4Rect, painting5Rect};
		
		exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
		
		// Bottom-left corner of each painting slot's texture, matched by index to paintingRects;
		// each is drawn at 79x122.
		paintingX = new float[]{62, 296, 422, 1099, 1226, 1459};
		paintingY = new float[]{227, 246, 246, 246, 246, 227};
		// Vertical offset per sculpture index; variant 2 is raised by 7 units.
		statueOffset = new float[]{0, 0, 7};
		
		manager = game.appLoader.manager;
		debug = m.shapeRenderer;
		
		landscape = true;
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		flyingDebris = new FlyingObjectManager(game);
		coinManager = new CoinManager(game);
		
		camHandler = new CamHandler(cam, true);
		// The world is 1600 wide; handlePlayerInput uses these limits to keep the pet between x=30
		// and x=1570.
		camHandler.setScreenLimits(0, 1600, 0, 480);
		camHandler.setValues(playerPos.x, 0);
		camHandler.update();
		
		loadData();
	}
	
	private void loadData() {
		// If nothing is saved, health defaults to 20, while sculpture and cooldown default to 0,
		// giving an intact statue.
		sculptureHealth = prefs.getInteger(SavePrep + "sculptureHealth", 20);
		sculpture = prefs.getInteger(SavePrep + "sculpture");
		sculptureCooldown = prefs.getFloat(SavePrep + "sculptureCooldown");
	}
	
	public void saveData() {
		prefs.putInteger(SavePrep + "sculptureHealth", sculptureHealth);
		prefs.putInteger(SavePrep + "sculpture", sculpture);
		prefs.putFloat(SavePrep + "sculptureCooldown", sculptureCooldown);
	}

	/**
	 * Restores the intact statue with 20 hits remaining.
	 */
	private void setAvailable() {
		sculpture = 0;
		sculptureHealth = 20;
	}
	
	@Override
	public void updateAlways() {
		// The cooldown counts down only while the sculpture is broken.
		if (sculptureHealth > 0)
			return;

		// The cooldown starts at 86400 seconds, which is a day, and is reduced by g.delta on each
		// call; once it drops below zero the statue is restored.
		if ((sculptureCooldown -= g.delta) < 0) {
			setAvailable();
		}
	}
	
	@Override
	public void elapseTime(int minutes) {
		// Converts minutes to seconds; for example, 60 minutes removes 3600, and the next
		// updateAlways call restores the statue if the cooldown is now negative.
		sculptureCooldown -= minutes * 60;
	}
	
	@Override
	public void update(float dt) {
		delta = dt;
		
		// Input is snapshotted once so every step of this frame sees the same touch state.
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = g.x;
		y = g.y;
		
		// No other step runs until assets finish, because regions and sounds are still null.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		// The 0.5 s backInputT debounce stops a held back key from calling leave every frame.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
		
		// Order matters: scaleInteractButton reads the zone found on the previous frame, while the
		// tap handling below sees the zone for the pet position moved this frame.
		coinManager.update(dt);
		flyingDebris.update(dt);
		scaleInteractButton();
		updateButtonAlpha();
		moveEyes();
		handlePlayerInput();
		checkForInteractable();
		
		camHandler.setTarget(playerPos.x, playerPos.y);
		camHandler.update();
		
		if (justTouched) {
			// The exit button is tested first, so a tap inside it never counts as an interaction.
			if (exitCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				leave();
			} else if (interactBounds.contains(x, y)) {
				if (appToEnter != null) {
					g.appToLoad = appToEnter;
					g.appTransition.start(Game.APP_TO_APP);
					g.playSound(a.hardPressS);
					// The paint app gets the slot index and a freshly read pixmap, which is null
					// when no file exists or the read fails.
					if (appToEnter == g.appLoader.paint) {
						g.appLoader.paint.setPaintingGallery(paintingToPaint, loadPixmap(paintingToPaint));
					} else if (appToEnter == g.appLoader.stickers) {
						g.appLoader.stickers.fromGallery = true;
					} else if (appToEnter == g.appLoader.cards) {
						g.appLoader.cards.fromGallery = true;
					} else if (appToEnter == g.appLoader.coloringBook) {
						g.appLoader.coloringBook.fromGallery = true;
					}
				} else if (sculptureHealth > 0 && atSculpture) {
					// The bound is re-rolled on each pass, so i=0 and 1 always run, i=2 runs when
					// the roll is at least 3, and i=3 runs only on a 4, giving 2 to 4 pieces
					// around the statue.
					for (int i = 0; i < MathUtils.random(2, 4); i++) {
						flyingDebris.add(debrisR[MathUtils.random(debrisR.length - 1)], 
								MathUtils.random(757, 844), MathUtils.random(193, 303), 1, 2);
					}
					g.playSound(hammerS[MathUtils.random(hammerS.length - 1)], 0.6f);
					// The final hit switches to a broken variant, bursts 30 coin sprites, grants
					// 200 coins and starts the day-long cooldown.
					if (--sculptureHealth <= 0) {
						g.playSound(a.openGiftS);
						sculpture = MathUtils.random(1, 2);
						coinManager.addCoins(30, 757, 193, 92, 115);
						g.addCoins(200);
						sculptureCooldown = 86400;
					}
				}
			}
		}
	}
	
	/**
	 * Zones are checked in order and the first match returns; only the no-match path clears both
	 * appToEnter and atSculpture.
	 */
	private void checkForInteractable() {
		for (int i = 0; i < paintingRects.length; i++) {
			if (paintingRects[i].contains(playerPos)) {
				appToEnter = g.appLoader.paint;
				paintingToPaint = i;
				buttonR = buttonPaintR;
				return;
			}
		}
		if (coloringBookRect.contains(playerPos)) {
			appToEnter = g.appLoader.coloringBook;
			buttonR = buttonHandR;
			return;
		}
		if (stickersRect.contains(playerPos)) {
			appToEnter = g.appLoader.stickers;
			buttonR = buttonHandR;
			return;
		}
		if (statueRect.contains(playerPos)) {
			atSculpture = true;
			buttonR = buttonHammerR;
			return;
		}
		if (cardsRect.contains(playerPos)) {
			appToEnter = g.appLoader.cards;
			buttonR = buttonHandR;
			return;
		}
		appToEnter = null;
		atSculpture = false;
	}

	/**
	 * At 60 fps a step is about 0.042, so a full fade from 0.3 to 0.8 takes 0.2 s.
	 */
	private void updateButtonAlpha() {
		if (btnLeftAlpha > btnLeftTarA) {
			btnLeftAlpha -= delta * 2.5f;
		} else if (btnLeftAlpha < btnLeftTarA) {
			btnLeftAlpha += delta * 2.5f;
		}
		btnLeftAlpha = MathUtils.clamp(btnLeftAlpha, BTN_MIN_ALPHA, BTN_MAX_ALPHA);
		if (btnRightAlpha > btnRightTarA) {
			btnRightAlpha -= delta * 2.5f;
		} else if (btnRightAlpha < btnRightTarA) {
			btnRightAlpha += delta * 2.5f;
		}
		btnRightAlpha = MathUtils.clamp(btnRightAlpha, BTN_MIN_ALPHA, BTN_MAX_ALPHA);
	}
	
	@Override
	public void load() {
		// PORTRAIT is false, so the device switches to landscape.
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		
		loadAssets();
	}
	
	/**
	 * Only queues the atlas and the three hammer sounds; updateAssets polls the manager until they
	 * are ready.
	 */
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		for (int i = 0; i < hammerS.length; i++) {
			manager.load(folder + "/sfx/hammer" + i + ".mp3", Sound.class);
		}
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update returns true once every queued asset is loaded; before that, only the progress
		// value changes.
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			
			backgroundR = atlas.findRegion("background");
			buttonHandR = atlas.findRegion("buttonHand");
			buttonPaintR = atlas.findRegion("buttonPencil");
			buttonHammerR = atlas.findRegion("buttonHammer");
			// Hand icon by default, until checkForInteractable picks a zone-specific icon.
			buttonR = buttonHandR;
			
			Tools.loadArray(atlas, debrisR, "debris");
			Tools.loadArray(atlas, sculptureR, "sculpture");
			for (int i = 0; i < hammerS.length; i++) {
				hammerS[i] = manager.get(folder + "/sfx/hammer" + i + ".mp3", Sound.class);
			}
			
			loadingAssets = false;
			
			onAssetsLoaded();
		}
	}

	/**
	 * Builds a texture for each saved painting and frees the pixmap once its pixels are copied;
	 * slots without a readable file stay null and draw skips them.
	 */
	private void onAssetsLoaded() {
		g.pet.setShadowActive(true);
		for (int i = 0; i < paintingT.length; i++) {
			Pixmap pixmap = loadPixmap(i);
			if (pixmap != null) {
				paintingT[i] = new Texture(pixmap.getWidth(), pixmap.getHeight(), pixmap.getFormat());
				paintingT[i].draw(pixmap, 0, 0);
				pixmap.dispose();
			}
		}
	}
	
	@Override
	public void dispose() {
		flyingDebris.clear();
		// AssetManager.clear unloads every asset in this manager; painting textures are not
		// managed by it, so they are disposed separately below.
		manager.clear();
		for (Texture t : paintingT) {
			if (t != null) {
				t.dispose();
			}
		}
	}
	
	@Override
	public void leave() {
		// fromTown is reset so the next leave returns to the app loader unless it is set again.
		if (fromTown) {
			g.appToLoad = g.town;
			fromTown = false;
		} else {
			g.appToLoad = g.appLoader;
		}
		g.appTransition.start(Game.APP_TO_APP);
	}
	
	/**
	 * Scale moves 3 per second between 0 and 1, so a full grow or shrink takes a third of a
	 * second; it shrinks when there is no target or the sculpture is broken.
	 */
	private void scaleInteractButton() {
		if (appToEnter == null && (!atSculpture || sculptureHealth == 0)) {
			if (interactBtnScl > 0) {
				interactBtnScl -= delta * 3;
				if (interactBtnScl < 0) {
					interactBtnScl = 0;
				}
				return;
			}
		}
		if (appToEnter != null || (atSculpture && sculptureHealth > 0)) {
			if (interactBtnScl < 1) {
				interactBtnScl += delta * 3;
				if (interactBtnScl > 1) {
					interactBtnScl = 1;
				}
			}
		}
	}
	
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		// Blending is switched off for the opaque background only, then turned back on for sprites
		// with transparency.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		// Centers the sculpture on x=800 with its base at y=187 plus the variant's offset.
		b.draw(sculptureR[sculpture], 800 - a.w(sculptureR[sculpture]) / 2f, statueOffset[sculpture] + 187);
		for (int i = 0; i < paintingT.length; i++) {
			if (paintingT[i] != null) {
				b.draw(paintingT[i], paintingX[i], paintingY[i], 79, 122);
			}
		}
		flyingDebris.draw();
		coinManager.draw();
		
		g.pet.setSize(0.5f);
		// While walking, the pet's animation advances at 0.8 times frame time.
		g.pet.draw(playerPos.x, playerPos.y, delta * (walking ? 0.8f : 1));
		b.end();
		
		// Second pass in fixed 800x480 coordinates, so the HUD buttons don't scroll with the
		// camera.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		b.setColor(1, 1, 1, btnLeftAlpha);
		m.drawTexture(a.moveLeftR, leftCirc.x, leftCirc.y);
		b.setColor(1, 1, 1, btnRightAlpha);
		m.drawTexture(a.moveRightR, rightCirc.x, rightCirc.y);
		b.setColor(Color.WHITE);
		if (interactBtnScl > 0) {
			// At full scale the icon is drawn at 0.9.
			m.drawTexture(buttonR, interactBounds.x, interactBounds.y, interactBtnScl * 0.9f);
		}
		g.drawCoins(0, -47);
		b.end();
	}
	
	@SuppressWarnings("unused")
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Polls up to five pointers and maps raw screen pixels into the 800x480 space with y flipped;
	 * on a 1600x960 screen, a touch at (110, 860) becomes (55, 50), the left arrow's center.
	 */
	private void handlePlayerInput() {
		boolean touched = false;
		for (int i = 0; i < 5; i++) {
			float touchX = Gdx.input.getX(i) * 800f / Gdx.graphics.getWidth();
			float touchY = (Gdx.graphics.getHeight() - Gdx.input.getY(i)) * 480f / Gdx.graphics.getHeight();
			if (Gdx.input.isTouched(i)) {
				if (leftCirc.contains(touchX, touchY)) {
					// Walking speed is 200 units per second, clamped 30 units inside the camera
					// limits.
					playerPos.x -= delta * 200;
					if (playerPos.x - 30 < camHandler.minX) 
						playerPos.x = camHandler.minX + 30;
					btnLeftTarA = BTN_MAX_ALPHA;
					btnRightTarA = BTN_MIN_ALPHA;
				} else if (rightCirc.contains(touchX, touchY)) {
					playerPos.x += delta * 200;
					if (playerPos.x + 30 > camHandler.maxX) 
						playerPos.x = camHandler.maxX - 30;
					btnRightTarA = BTN_MAX_ALPHA;
					btnLeftAlpha = BTN_MIN_ALPHA;
				} else {
					// Touches outside both arrows don't count as walking.
					continue;
				}
				touched = true;
			}
		}
		// With no arrow held, the pet idles and both arrows fade toward minimum alpha.
		if (!touched) {
			walking = false;
			g.pet.setIdle();
			btnRightTarA = BTN_MIN_ALPHA;
			btnLeftTarA = BTN_MIN_ALPHA;
		} else {
			walking = true;
			g.pet.setAnimation("walk", true);
			// Resetting the timer keeps moveEyes tracking the direction of motion.
			lastMovedT = 0;
		}
	}
	
	/**
	 * For one second after the last movement, the eyes look along the skeleton's frame-to-frame
	 * motion with strength equal to distance times 8.2, so a 3-unit step gives 24.6; after that
	 * they wander randomly.
	 */
	private void moveEyes() {
		lastMovedT += delta;
		float angle = MathUtils.atan2(g.pet.spine.getY() - prevSkelY, 
				g.pet.spine.getX() - prevSkelX) * MathUtils.radiansToDegrees;
		
		playerDeltaX = g.pet.spine.getX() - prevSkelX;
		playerDeltaY = g.pet.spine.getY() - prevSkelY;
		absDeltaX = Math.abs(playerDeltaX);
		absDeltaY = Math.abs(playerDeltaY);
		
		if (lastMovedT < 1) {
			g.pet.lookTowardAngle(angle, (float) Math.sqrt(absDeltaX * absDeltaX + absDeltaY * absDeltaY) * 8.2f);
		} else {
			g.pet.moveEyesRandomly();
		}
		prevSkelX = g.pet.spine.getX();
		prevSkelY = g.pet.spine.getY();
	}
	
	/**
	 * Writes the slot's pixmap in CIM format to the same external path that loadPixmap reads.
	 */
	public void savePainting(int i, Pixmap pixmap) {
		// Missing external storage or a write that throws shows a toast.
		if(Gdx.files.isExternalStorageAvailable()) {
			FileHandle file = Gdx.files.external(filePrep + i + fileSuffix);
			try {
				PixmapIO.writeCIM(file, pixmap);
			} catch (GdxRuntimeException e) {
				communicator.showToast("Error saving image :(", true);
			}
		} else { 
			communicator.showToast("Error saving image :(", true);
		}
	}
	
	/**
	 * Returns null when the file is missing or cannot be read; a returned pixmap belongs to the
	 * caller, who must dispose it.
	 */
	private Pixmap loadPixmap(int i) {
		FileHandle file = Gdx.files.external(filePrep + i + fileSuffix);
		if (file.exists()) {
			try {
				return PixmapIO.readCIM(file);
			} catch (GdxRuntimeException e) {
			}
		}
		return null;
	}
}
