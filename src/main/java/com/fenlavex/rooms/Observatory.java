/*
 * A room where the player drags eight planets into a row of slots, opens a sliding fact book, and
 * taps a telescope to move to another app. load queues assets, and update polls them each frame
 * until ready; then onAssetsLoaded moves saved placements into their slots once. After that,
 * update sends input to the book while its tween is above zero, and otherwise to the planets and
 * hit areas. Each frame, update copies touch, position and delta into fields that the inner Planet
 * class reads. Filling every slot correctly starts a cooldown; updateAlways counts it down and
 * then reset reopens the puzzle, with all state kept in prefs.
 */
package com.fenlavex.rooms;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.DragableListener;
import com.fenlavex.interfaces.SpineListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.DragableObject;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Tweenable;

public class Observatory extends AppHandler {

	/**
	 * Being false, this sets landscape to true and is passed to setOrientation in load.
	 */
	static final boolean PORTRAIT = false;
	
	protected static final String folder = "rooms/observatory";

	/**
	 * These parallel arrays are indexed by planet index 0..7, and slot i is the correct slot for
	 * planet i.
	 */
	static final String[] NAME = {"Mercury","Venus","Earth","Mars","Jupiter","Saturn","Uranus","Neptune"}; 
	
	// Distance from the sun in million KM.
	static final int[] DISTANCE_SUN = {58,108,149,228,779,1433,2748,4503}; 
	// Diameter in KM.
	static final int[] DIAMETER = {4879,12104,12756,6792,142980,120540,51120,49530};
	// In degrees Celsius.
	static final int[] TEMP_HIGH = {430,460,58,24,70,-180,-215,-218};
	/**
	 * A zero here is treated by setPage as no low value, so the page shows only one temperature.
	 */
	static final int[] TEMP_LOW = {-180,0,-88,-125,-110,0,0,0};
	
	TextureRegion iconColdR, iconHotR, sunR, backgroundR, planetopediaR, pageR, shadeR, iconDiagonalR, iconDistanceR;
	TextureRegion[] planetR = new TextureRegion[8];

	/**
	 * x runs from 0 (closed) to 1 (open); any value above 0 routes input to updateBook and draws
	 * the book overlay.
	 */
	Tweenable bookTween = new Tweenable();
	/**
	 * Set while the book tween runs so toggleBook ignores taps until the callback clears it.
	 */
	boolean bookTweening;

	Sound pageS, placeS;
	
	int page;
	int pagePlanet;
	/**
	 * Built once in setPage so that draw only prints them.
	 */
	String pName,pDiameter,pTempHot,pTempCold,pDistance;
	
	Array<Planet> planets = new Array<Planet>();

	/**
	 * The dragable being held; while it is non-null no other planet can start a drag, and the
	 * release listener clears it.
	 */
	DragableObject activePlanet;
	
	/**
	 * Slot 0 is at x 593 and each next slot sits about 64 px further left, all on y 149.
	 */
	Vector2[] placementCenter = new Vector2[] {new Vector2(593,149),new Vector2(529,149),
			new Vector2(465,149),new Vector2(400,149),new Vector2(336,149),new Vector2(272,149),
			new Vector2(208,149),new Vector2(144,149)};
	Rectangle[] placementBounds = new Rectangle[placementCenter.length];
	Rectangle[] pageBounds = new Rectangle[8];
	
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
	Circle planetopediaBounds = new Circle(670, 450, 35);
	Polygon telescopeBounds = new Polygon(new float[]{91,230,154,235,230,201,252,214,185,352,216,420,137,409,85,323});
	Circle closeBookBounds = new Circle(496, 407, 35);
	
	float spawnCoinsT;
	CoinManager coinManager;
	
	/**
	 * Seconds left before the completed room resets; updateAlways subtracts frame time and
	 * elapseTime subtracts ticks * 60.
	 */
	float observatoryCooldown;
	String SavePrep = "observatory_";
	/**
	 * Keeps onAssetsLoaded from applying saved placements more than once.
	 */
	boolean dataLoaded;
	
	/**
	 * planetsToPlace is true while the puzzle is open and false during the cooldown after
	 * completion.
	 */
	boolean justTouched, isTouched, completedTutorial, completedTutorial2, planetsToPlace;
	float x,y;
	
	SpineObject hand;
	/**
	 * While either tutorial is unfinished, each "done" event of the hand animation alternates
	 * tutorialLocation 0, 1, 0 and moves the hand to match.
	 */
	SpineListener handListener = new SpineListener.Adapter() {
		@Override
		public void onEvent (String eventName) {
			if (!eventName.equals("done") || completedTutorial || completedTutorial2) return;
			tutorialLocation++;
			if (tutorialLocation > 1) tutorialLocation = 0;
			setHandPosition();
		}
	};
	/**
	 * Location 0 points the hand at the book button and location 1 at the telescope.
	 */
	int tutorialLocation; Vector2 telescopeTutorialLoc = new Vector2(163, 294);
	
	AssetManager manager;
	ShapeRenderer debug;
	
	float delta;
	
	public Observatory (Game game) {
		super(game);
		manager = g.appLoader.manager;
		debug = m.shapeRenderer;
		landscape = PORTRAIT == false;

		coinManager = new CoinManager(g);
		
		for (int i = 0; i < placementBounds.length; i++) {
			// For example, slot 0 spans x 562..624 and y 98..176, so its box reaches 51 below the
			// center and 27 above.
			placementBounds[i] = new Rectangle(placementCenter[i].x - 31, placementCenter[i].y - 51, 62, 78); }
		
		for (int i = 0; i < pageBounds.length; i++) {
			// The tabs are stacked upward from y 89, each 42.4 high, so tab 7 spans y
			// 385.8..428.2.
			pageBounds[i] = new Rectangle(240, 89 + i * 42.4f, 60, 42.4f); }
		
		for (int i = 0; i < 8; i++) { planets.add(new Planet(i)); }

		// Fills the page strings before the first draw, showing tab 7, which maps to planet 0.
		setPage(7);
		
		completedTutorial = prefs.getBoolean(SavePrep + "completedTutorial");
		completedTutorial2 = prefs.getBoolean(SavePrep + "completedTutorial2");
		// Loaded here, before saveData, updateAlways and elapseTime can run on the defaults.
		loadData();
	}
	
	void loadData() {
		for (int i = 0; i < planets.size; i++) {
			planets.get(i).correctlyPlaced = prefs.getBoolean(SavePrep + "planet_correctlyPlaced" + i);
		}
		
		observatoryCooldown = prefs.getFloat(SavePrep + "observatoryCooldown");
		// planetsAvailable defaults to true, so a fresh save starts with the puzzle open; missing
		// placements read as false.
		planetsToPlace = prefs.getBoolean(SavePrep + "planetsAvailable", true);
	}

	public void saveData() {
		for (int i = 0; i < planets.size; i++) {
			prefs.putBoolean(SavePrep + "planet_correctlyPlaced" + i, planets.get(i).correctlyPlaced);
		}
		
		prefs.putFloat(SavePrep + "observatoryCooldown", observatoryCooldown);
		prefs.putBoolean(SavePrep + "completedTutorial", completedTutorial);
		prefs.putBoolean(SavePrep + "completedTutorial2", completedTutorial2);
		prefs.putBoolean(SavePrep + "planetsAvailable", planetsToPlace);
	}

	public void updateAlways() {
		// There is no countdown while the puzzle is open.
		if (planetsToPlace) return;
		
		if ((observatoryCooldown -= g.delta) < 0) {
			reset();
		}
	}
	
	void reset() {
		planetsToPlace = true;
		for (Planet planet : planets) planet.reset();
	}

	public void elapseTime(int ticks) {
		// For example, 10 ticks remove 600 seconds; the reset itself waits for the next
		// updateAlways.
		observatoryCooldown -= (ticks * 60);
	}

	public void update(float delta) {
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = g.x;
		y = g.y;
		
		// Until loading finishes the texture fields are null, so nothing else may run.
		if (loadingAssets) { updateAssets(); return; }

		coinManager.update(delta);
		
		// While the book is open or sliding, the planets, pet gaze, coin spawning and room hit
		// tests are paused.
		if (bookTween.getX() > 0) {
			updateBook();
			return;
		}
		
		if (hand != null) hand.update(delta);
		
		g.pet.lookTowardPointOrRandom(x, y);

		if (spawnCoinsT > 0) {
			spawnCoinsT -= delta;
			// For 1.5 s after completion, each frame adds 0 or 1 coin within ±22 px of (655, 175).
			coinManager.addCoins(MathUtils.random(1) , MathUtils.random(-22, 22) + 655, MathUtils.random(-22, 22)  + 175, MathUtils.random(.5f, 1f));
		}
		
		for (Planet planet : planets) planet.update();
		
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
		
		// Exit, telescope and book button are tested in that order, and only the first hit acts.
		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				g.playSound(a.hardPressS);
				leave();
			} else if (telescopeBounds.contains(x, y)) {
				// Visiting the telescope finishes the second tutorial and points the hand back at
				// the book button.
				completedTutorial2 = true;
				tutorialLocation = 0;
				setHandPosition();
				g.appToLoad = g.appLoader.constellations;
				g.appTransition.start(Game.APP_TO_APP);
				g.playSound(a.hardPressS);
			} else if (planetopediaBounds.contains(x, y)) {
				g.playSound(a.hardPressS);
				toggleBook();
			}
		}
	}
	
	private void updateBook() {
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			toggleBook();
		}
		
		if (justTouched) {
			if (closeBookBounds.contains(x, y)) {
				g.playSound(a.hardPressS);
				toggleBook();
			}
			
			for (int i = 0; i < pageBounds.length; i++) {
				// Tapping the tab already shown does nothing; break stops after the first matching
				// tab.
				if (pageBounds[i].contains(x, y) && page != i) {
					g.playSound(pageS);
					setPage(i);
					break;
				}
			}
		}
	}

	/**
	 * Maps a tab to a planet index (tab 0 to 4, tab 7 to 0) and formats its facts; a page outside
	 * 0..7 keeps the previous pagePlanet.
	 */
	void setPage(int page) {
		this.page = page;
		switch (page) {
		case 0:
			pagePlanet = 4; break;
		case 1:
			pagePlanet = 5; break;
		case 2:
			pagePlanet = 2; break;
		case 3:
			pagePlanet = 6; break;
		case 4:
			pagePlanet = 3; break;
		case 5:
			pagePlanet = 7; break;
		case 6:
			pagePlanet = 1; break;
		case 7:
			pagePlanet = 0; break;
		}
		
		pName = NAME[pagePlanet];
		
		int diameter = DIAMETER[pagePlanet];
		// Adds a thousands space: 142980 becomes "142 980" (the first three characters plus a
		// space), 51120 becomes "51 120", and 4879 stays as is.
		if (diameter > 99999) {
			pDiameter = Integer.toString(diameter);
			pDiameter = pDiameter.replaceFirst("...", "$0 ");
		} else if (diameter > 9999) {
			pDiameter = Integer.toString(diameter);
			pDiameter = pDiameter.replaceFirst("..", "$0 ");
		} else {
			pDiameter = Integer.toString(diameter);
		}
		pDiameter += " km";

		// An empty string here tells draw to use the single-temperature layout.
		pTempCold = TEMP_LOW[pagePlanet] == 0 ? "" : TEMP_LOW[pagePlanet] + " C";
		pTempHot = TEMP_HIGH[pagePlanet]+ " C";
		pDistance = DISTANCE_SUN[pagePlanet] + " M km";
	}

	/**
	 * Opening or closing the book finishes the first tutorial and points the hand at the
	 * telescope.
	 */
	private void toggleBook() {
		if (bookTweening) return;
		
		completedTutorial = true;
		tutorialLocation = 1;
		setHandPosition();
		
		bookTweening = true;
		// Because bookTweening blocks toggles mid-animation, x is 0 or 1 here, so the target flips
		// between closed and open.
		Tween.to(bookTween, 0, 1f).target(bookTween.getX() == 0 ? 1f : 0f).ease(TweenEquations.easeInOutSine)
				.setCallback(new TweenCallback() { public void onEvent(int type, BaseTween<?> source) { bookTweening = false; }
		}).start(m.tweenManager);
	}

	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		manager.load(folder + "/sfx/place.mp3", Sound.class);
		manager.load(folder + "/sfx/page.mp3", Sound.class);
		// The tutorial atlas is queued under the same condition that updateAssets uses to fetch
		// it.
		if (!completedTutorial || !completedTutorial2) manager.load("extra/tutorial/skeleton.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset is loaded, and only then are regions
		// and sounds fetched.
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			pageR = atlas.findRegion("book_page");
			iconDiagonalR = atlas.findRegion("icon_diagonal");
			iconDistanceR = atlas.findRegion("icon_distance");
			iconHotR = atlas.findRegion("iconHot");
			iconColdR = atlas.findRegion("iconCold");
			planetopediaR = atlas.findRegion("planetopedia");
			shadeR = atlas.findRegion("tab_shade");
			sunR = atlas.findRegion("sun");
			Tools.loadArray(atlas, planetR, "planet");
			
			pageS = manager.get(folder + "/sfx/page.mp3", Sound.class);
			placeS = manager.get(folder + "/sfx/place.mp3", Sound.class);
			
			if (!completedTutorial || !completedTutorial2) {
				TextureAtlas atlas2 = manager.get("extra/tutorial/skeleton.atlas", TextureAtlas.class);
				SkeletonData sd = a.createSkeletonData(atlas2, "extra/tutorial", .5f);
				hand = new SpineObject(g, sd, "push");
				hand.setListener(handListener);
				// If the book tutorial is already done, the hand starts at the telescope.
				tutorialLocation = completedTutorial ? 1 : 0;
				setHandPosition();
			}
			
			loadingAssets = false;
			onAssetsLoaded();
		}
	}
	
	private void setHandPosition() {
		if (hand == null) return;
		
		if (tutorialLocation == 0) {
			hand.setPosition(planetopediaBounds.x, planetopediaBounds.y);
		} else {
			hand.setPosition(telescopeTutorialLoc.x, telescopeTutorialLoc.y);
		}
	}
	
	private void onAssetsLoaded() {
		// Placed planets are moved to their slots once, when the planet heights are known.
		// Without this guard, reloading assets would reapply the placements over the current state.
		if (!dataLoaded) {
			dataLoaded = true;
			for (Planet planet : planets) if (planet.correctlyPlaced) planet.onLoadCorrectlyPlaced();
		}
		
		g.pet.setShadowActive(true);
		g.pet.setSize(.4f);
	}
	
	public void dispose() {
		// Unloads all assets held by the shared manager and stops any coin spray in progress.
		manager.clear();
		spawnCoinsT = 0;
		coinManager.clear();
	}

	public void leave() {
		// Returns to the town if the room was entered from there, clearing the flag; otherwise it
		// goes to the app loader.
		if (fromTown) {
			g.appToLoad = g.town;
			fromTown = false;
		} else {
			g.appToLoad = g.appLoader;
		}
		g.appTransition.start(Game.APP_TO_APP);
	}

	public void draw() {
		b.begin();
		
		// The background is opaque, so blending is off while drawing it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		g.pet.draw(730, 10, delta);

		for (Planet planet : planets) planet.draw();
		
		coinManager.draw();
		
		float tween = bookTween.getX();
		if (tween > 0) {
			// Slides the book from yOff -480 (closed) to 0 (open); at tween 0.5 it is half in,
			// over a black overlay at alpha 0.25.
			float yOff = -480 + tween * 480;
			m.drawOverlay(Color.BLACK, tween * 0.5f);
			m.drawTexture(pageR, 400, 240 + yOff);

			// Every tab except the current one is shaded, and tab 7's shade is cut to 97 % height.
			for (int i = 0; i < 8; i++) {
				if (page != i) {
					b.draw(shadeR, pageBounds[i].x + 17, pageBounds[i].y + yOff, a.w(shadeR), 
							a.h(shadeR) * (i == 7 ? 0.97f : 1));
				}
			}
			
			m.drawTexture(planetR[pagePlanet], 397,	395 + yOff); 
			
			a.font.getData().setScale(0.3f);
			a.font.setColor(Color.WHITE);
			a.font.draw(b, pName, 297, 360 + yOff, 200, Align.center, false);
			
			m.drawTexture(sunR, 353, 280 + yOff);
			m.drawTexture(iconDistanceR, 397, 280 + yOff);
			
			float sc = 30;
			// Thumbnails are 30 px, or 40 px for planets 5 and 6.
			if (pagePlanet == 5 || pagePlanet == 6) sc += 10;
			m.drawTexture(planetR[pagePlanet], 441, 280 + yOff, Tools.getTextureScale(planetR[pagePlanet], sc, sc));
			
			a.font.draw(b, pDistance, 297, 250 + yOff, 200, Align.center, false);
			
			// When there is a low value, both icons and both temperatures are shown; otherwise one
			// icon is picked by a minus sign in the high value.
			if (!pTempCold.isEmpty()) {
				m.drawTexture(iconColdR, 322, 185 + yOff, 0.8f);
				m.drawTexture(iconHotR, 432, 185 + yOff, 0.8f);
				a.font.getData().setScale(0.25f);
				a.font.draw(b, pTempCold, 347, 186 + yOff);
				a.font.draw(b, pTempHot, 452, 186 + yOff);
				a.font.getData().setScale(0.3f);
			} else {
				m.drawTexture(pTempHot.contains("-") ? iconColdR : iconHotR, 322, 185 + yOff, 0.8f);
				a.font.draw(b, pTempHot, 347, 190 + yOff);
			}
			
			m.drawTexture(planetR[pagePlanet], 322, 130 + yOff, Tools.getTextureScale(planetR[pagePlanet], sc, sc));
			m.drawTexture(iconDiagonalR, 322, 130 + yOff);
			a.font.draw(b, pDiameter, 347, 138 + yOff);
		}
		
		// The HUD rises by 0..480 as the book opens, moving the coins, exit and book button off
		// screen.
		float yOff = tween * 480;
		g.drawCoins(0, -47 + yOff);
		
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y + yOff);
		m.drawTexture(planetopediaR, planetopediaBounds.x, planetopediaBounds.y + yOff);
		
		// The hand shows only with the book fully closed and a tutorial unfinished.
		if (hand != null && bookTween.getX() == 0 && (!completedTutorial || !completedTutorial2)) hand.draw();
		
		b.end();
	}
	
	private void drawDebug() { 
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		debug.updateMatrices();
		debug.setColor(Color.RED.r,Color.RED.g,Color.RED.b, 0.6f);
		debug.begin(ShapeType.Filled);
		debug.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * A slot is free when no planet's placement equals it; a planet picked up from a slot has
	 * placement -1, so its old slot counts as free.
	 */
	private boolean placementFree(int slot) {
		for (int i = 0; i < planets.size; i++) {
			if (planets.get(i).placement == slot) return false;
		}
		return true;
	}
	
	/**
	 * Only when all planets are correct: 100 coins, a 1.5 s coin spray, and 86400 s of cooldown
	 * before reset.
	 */
	private void checkForRoomCompleted() {
		for (int i = 0; i < planets.size; i++) {
			if (!planets.get(i).correctlyPlaced) return;
		}
		spawnCoinsT = 1.5f;
		planetsToPlace = false;
		observatoryCooldown = 86400f;
		g.addCoins(100);
	}
	
	class Planet {
		boolean correctlyPlaced;
		
		/**
		 * Each planet's idle spawn point, indexed by its index, which also sets the bounds used to
		 * grab it.
		 */
		float[] spawnX = {438,506,453,372,279,372,289,512};
		float[] spawnY = {218,310,268,283,349,345,279,221};
		Circle bounds;
		/**
		 * placement is -1 when the planet is in no slot; otherwise it is the slot index.
		 */
		int index,placement = -1;
		DragableObject dragable;
		
		float oscillation, amplitude;
		
		Planet (int index) {
			this.index = index;
			bounds = new Circle();
			bounds.set(spawnX[index], spawnY[index], 30);
			oscillation = MathUtils.random(360);
			amplitude = MathUtils.random(5, 10);
			
			dragable = new DragableObject(g, spawnX[this.index], spawnY[this.index]);
			dragable.setListener(new DragableListener() {
				public void releasedObject(float x, float y) {
					activePlanet = null;
					for (int i = 0; i < placementBounds.length; i++) {
						// The drop point is tested 30 below the released y, matching the 30 that
						// update adds to the touch y passed to the dragable.
						if (placementBounds[i].contains(x, y - 30) && placementFree(i)) {
							placement = i;
							g.playSound(placeS);
							float offset = 0;
							if (index == 6) { offset = 10; }
							// The new origin is raised by half the region height minus 10, and
							// planet 6 sits a further 10 lower.
							dragable.setOrig(placementCenter[i].x, placementCenter[i].y + a.h(planetR[index]) / 2 - 10 - offset);
							// A planet in the wrong slot stays there unscored and can be picked up
							// again; a match awards 25 coins and locks it.
							if (placement == index) {
								correctlyPlaced = true;
								g.addCoins(25);
								coinManager.addCoins(10, dragable.getX(), dragable.getY());
								g.playSound(a.level_up_growS);
								checkForRoomCompleted();
							}
							break;
						}
					}
				}
			});
		}
		
		void onLoadCorrectlyPlaced() {
			correctlyPlaced = true;
			placement = index;
			// Uses the same origin formula as the release listener, so a restored planet sits
			// where a hand-placed one would.
			dragable.setOrig(placementCenter[placement].x, placementCenter[placement].y + a.h(planetR[index]) / 2 - 10 - (index == 6 ? 10 : 0));
			dragable.reset();
		}
		
		void update() {
			// Only one planet can grab a touch per frame, and correctly placed planets can never
			// be moved.
			if (activePlanet == null && justTouched && !correctlyPlaced) {
				if (placement == -1 && bounds.contains(x, y)) {
					activePlanet = dragable;
					activePlanet.startDraging();
				} else if (placement > -1 && placementBounds[placement].contains(x, y)) {
					activePlanet = dragable;
					activePlanet.startDraging();
					// Picking a planet out of a slot frees the slot and sets its origin back to
					// the spawn point.
					placement = -1;
					dragable.setOrig(spawnX[index], spawnY[index]);
				}
			}
			dragable.update(delta, x, y + 30, isTouched);

			// Bobbing runs only while the planet is unplaced and at origin, at 120 degrees per
			// second, so one cycle lasts 3 s.
			if (!dragable.atOrigin() || placement > -1) {
				oscillation = 0;
			} else {
				oscillation += delta * 120;
			}
		}
		
		void draw() {
			// The sine is mapped from -1..1 to 0..1 and scaled by 4, giving a 0..4 px bob.
			m.drawTexture(planetR[index], dragable.getX(), dragable.getY() + (MathUtils.sinDeg(oscillation) * 0.5f + 0.5f) * 4);
			
			if (correctlyPlaced) {
				a.font.setColor(Color.WHITE);
				a.font.getData().setScale(0.25f);
				// The name is printed under its slot, 35 px down for even indices and 60 px for
				// odd, so slots 64 px apart get labels on two rows.
				a.font.draw(b, NAME[index], placementCenter[index].x - 100, placementCenter[index].y + (index % 2 == 0 ? -35 : -60), 200, Align.center, false);
			}
		}

		public void reset() {
			// Unlocks the planet, frees its slot and points its origin back to the spawn point.
			correctlyPlaced = false;
			placement = -1;
			dragable.setOrig(spawnX[index], spawnY[index]);
			dragable.reset();
		}
	}

}
