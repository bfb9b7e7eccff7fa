/*
 * Runs the restaurant room. While the atlas loads, update only polls the AssetManager and fills
 * the texture regions. After that, each frame advances coins, shop, fades, cooking timers and
 * customers before it handles back and taps. Cooking moves cookT from -1 to 0 and counts up to
 * COOK_TIME, then marks the dish ready; a tap on a ready station serves the first seated customer
 * who ordered it. Parts and stations are placed at the shop's categoryBounds, and interior picks
 * each part's texture and what a dish pays.
 */
package com.fenlavex.rooms.restaurant;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;

/**
 * The restaurant: customers walk in from the door and order a dish at the counter. Tapping a
 * station cooks its dish, tapping it again once ready serves the first customer who ordered it.
 * Every theme bought in the shop makes each dish pay more. Landscape 800x480.
 */
public class Restaurant extends AppHandler {

	/** The interior parts the shop sells themes for, indexing interior and upgradeIconR. */
	public enum Category {FLOOR, STOVEL, STOVER, WALL, BLENDER, COUNTER, DOOR}

	static final boolean PORTRAIT = false;
	protected static final String folder = "rooms/restaurant";
	static final String SavePrep = "restaurant_";

	/** Dish d is cooked at STATION[d]; targetAlpha[d] fades its cooking bar. */
	static final Category[] STATION = {Category.BLENDER, Category.STOVEL, Category.STOVER};
	/**
	 * Seconds per dish. It also scales the bar: at cookT 1.5 the bar is 80 * 1.5 / 3 = 40 wide.
	 */
	static final float COOK_TIME = 3;
	/** targetAlpha[CUSTOMERS] fades the customers and their orders, hidden while the shop is open. */
	static final int CUSTOMERS = 3;
	/**
	 * Spawning stops at three customers, one for each SPOT_X entry, so freeSpot always finds an
	 * untaken spot when it is called.
	 */
	static final int MAX_CUSTOMERS = 3;
	static final float[] SPOT_X = {170, 250, 330};
	/**
	 * WALK_SPEED is in pixels per second.
	 */
	static final float SPOT_Y = 120, DOOR_X = 88, DOOR_Y = 300, WALK_SPEED = 150;

	AssetManager manager;
	Storage storage;
	public Shop shop;
	CoinManager coinManager;

	/**
	 * Theme index for each Category ordinal. It reads as 0 for keys never saved.
	 */
	int[] interior = new int[Category.values().length];
	/**
	 * Indices 0-2 are the station bars and 3 is the customers. alpha moves toward its target at 4
	 * per second, so a full fade takes a quarter second.
	 */
	float[] alpha = new float[4], targetAlpha = new float[4];

	TextureRegion shopButtonR, bubbleR, barR;
	TextureRegion[] upgradeIconR = new TextureRegion[Category.values().length];
	TextureRegion[] doorR = new TextureRegion[Shop.THEMES], counterR = new TextureRegion[Shop.THEMES],
		stoveR = new TextureRegion[Shop.THEMES], blenderR = new TextureRegion[Shop.THEMES];
	TextureRegion[] dishR = new TextureRegion[STATION.length], customerR = new TextureRegion[3];
	Texture floorT, wallT;
	String floorPath, wallPath;

	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
	Circle shopCirc = new Circle(670, 450, EXIT_RADIUS);

	/** Seconds a station has cooked; negative when idle. */
	float[] cookT = new float[STATION.length];
	boolean[] dishReady = new boolean[STATION.length];
	Array<Customer> customers = new Array<Customer>();
	/**
	 * spawnT is not counted down during loading, so the first customer comes one second after the
	 * assets are ready.
	 */
	float spawnT = 1;

	public Restaurant(Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		coinManager = new CoinManager(game);
		// -1 marks a station as idle, because 0 is a valid start time.
		for (int i = 0; i < cookT.length; i++) cookT[i] = -1;
		alpha[CUSTOMERS] = targetAlpha[CUSTOMERS] = 1;

		loadData();
		// Shop copies storage in its constructor, so it is built after it.
		shop = new Shop(game, this);
	}

	void loadData() {
		storage = new Storage(g, "restaurant");
		// Read before updateAssets, which loads the floor and wall textures for these themes.
		for (int i = 0; i < interior.length; i++) interior[i] = prefs.getInteger(SavePrep + "interior" + i);
	}

	public void saveData() {
		for (int i = 0; i < interior.length; i++) prefs.putInteger(SavePrep + "interior" + i, interior[i]);
		storage.save();
	}

	/** Coins a served dish pays: 10, and 5 more for every theme step of the interior. */
	int dishValue() {
		// For interior {1, 0, 2, 0, 0, 1, 0}, the themes sum to 4, so a dish pays 10 + 20 = 30.
		int value = 10;
		for (int theme : interior) value += theme * 5;
		return value;
	}

	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// update returns true only once every queued asset is loaded. The regions are fetched only
		// then.
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			shopButtonR = atlas.findRegion("shopButton");
			bubbleR = atlas.findRegion("bubble");
			barR = atlas.findRegion("bar");
			Tools.loadArray(atlas, upgradeIconR, "upgradeIcon");
			Tools.loadArray(atlas, doorR, "door");
			Tools.loadArray(atlas, counterR, "counter");
			Tools.loadArray(atlas, stoveR, "stove");
			Tools.loadArray(atlas, blenderR, "blender");
			Tools.loadArray(atlas, dishR, "dish");
			Tools.loadArray(atlas, customerR, "customer");
			loadFloor(interior[Category.FLOOR.ordinal()]);
			loadWall(interior[Category.WALL.ordinal()]);

			g.pet.setShadowActive(true);
			g.pet.setSize(0.35f);
			g.pet.setIdle();
			loadingAssets = false;
		}
	}

	/** Floor and wall are whole-screen textures, one file per theme, loaded when shown. */
	void loadFloor(int theme) {
		// Frees the previous theme's file. The path is null on the first call and after dispose.
		if (floorPath != null) manager.unload(floorPath);
		floorPath = folder + "/floor" + theme + ".png";
		floorT = loadTexture(floorPath);
	}

	void loadWall(int theme) {
		if (wallPath != null) manager.unload(wallPath);
		wallPath = folder + "/wall" + theme + ".png";
		wallT = loadTexture(wallPath);
	}

	private Texture loadTexture(String path) {
		manager.load(path, Texture.class);
		// Blocks until this one texture is ready, so it can be returned at once.
		manager.finishLoadingAsset(path);
		return manager.get(path, Texture.class);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = g.x;
		y = g.y;

		// Nothing else runs during loading, including cooking, spawning and input.
		if (loadingAssets) {
			updateAssets();
			return;
		}

		coinManager.update(delta);
		shop.update(delta);
		for (int i = 0; i < alpha.length; i++) {
			// Targets are 0 or 1, so the clamp stops the step at the target. For example, alpha
			// 0.9 toward 0 at delta 0.016 becomes 0.836.
			alpha[i] = MathUtils.clamp(alpha[i] + Math.signum(targetAlpha[i] - alpha[i]) * delta * 4, 0, 1);
		}
		updateStations();
		updateCustomers();
		g.pet.lookTowardPointOrRandom(x, y);

		// Also true while the shop is sliding in or out.
		boolean shopShown = shop.tween.getX() > 0;
		// With the shop open, back and exit close it first, so a previewed theme is never left in
		// interior.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			if (shopShown) shop.toggle();
			else leave();
		}
		if (!justTouched) return;

		// Only the first matching target takes a tap. Stations answer only while the shop is
		// hidden.
		if (shopCirc.contains(x, y)) {
			shop.toggle();
		} else if (exitCirc.contains(x, y)) {
			if (shopShown) {
				shop.toggle();
			} else {
				g.playSound(a.hardPressS);
				leave();
			}
		} else if (!shopShown) {
			for (int d = 0; d < STATION.length; d++) {
				if (shop.categoryBounds[STATION[d].ordinal()].contains(x, y)) tapStation(d);
			}
		}
	}

	private void tapStation(int d) {
		// A ready dish goes to the first seated customer in array order who ordered it. If nobody
		// waits for it, it stays ready. A station already cooking ignores taps.
		if (dishReady[d]) {
			for (Customer c : customers) {
				if (c.seated() && c.dish == d) {
					serve(c);
					dishReady[d] = false;
					return;
				}
			}
			g.playSound(a.softPressS);
		} else if (cookT[d] < 0) {
			g.playSound(a.hardPressS);
			cookT[d] = 0;
			targetAlpha[d] = 1;
		}
	}

	private void serve(Customer c) {
		int value = dishValue();
		g.addCoins(value);
		g.playSound(a.coinS);
		// The full value is credited, but the animation shows value / 5 coins, capped at 20: 30
		// shows 6 and 150 shows 20.
		coinManager.addCoins(Math.min(value / 5, 20), c.x, c.y + 60);
		// leaving makes seated() false, so the customer cannot be served twice and walks to the
		// door.
		c.leaving = true;
	}

	private void updateStations() {
		for (int d = 0; d < STATION.length; d++) {
			// cookT grows only while it is at least 0, so idle stations stay at -1.
			if (cookT[d] >= 0 && (cookT[d] += delta) >= COOK_TIME) {
				cookT[d] = -1;
				dishReady[d] = true;
				targetAlpha[d] = 0;
			}
		}
	}

	private void updateCustomers() {
		// The timer runs only while there is room; each new wait is 3 to 7 seconds.
		if (customers.size < MAX_CUSTOMERS && (spawnT -= delta) < 0) {
			spawnT = MathUtils.random(3f, 7f);
			int spot = freeSpot();
			// MathUtils.random(int) includes its bound, so the dish and the look each range over
			// 0-2.
			customers.add(new Customer(spot, MathUtils.random(STATION.length - 1),
					MathUtils.random(customerR.length - 1)));
		}
		// The loop runs backwards so removeIndex does not skip the next customer.
		for (int i = customers.size - 1; i >= 0; i--) {
			Customer c = customers.get(i);
			// Customers walk from the door to their spot, and back out once served.
			float targetX = c.leaving ? DOOR_X : SPOT_X[c.spot];
			float targetY = c.leaving ? DOOR_Y : SPOT_Y;
			float dx = targetX - c.x, dy = targetY - c.y, dst = (float) Math.sqrt(dx * dx + dy * dy);
			// A step is WALK_SPEED * delta, 2.4 px at delta 0.016. When less than a step remains,
			// the customer snaps exactly onto the target, which the equality test in seated()
			// needs.
			if (dst > WALK_SPEED * delta) {
				c.x += dx / dst * WALK_SPEED * delta;
				c.y += dy / dst * WALK_SPEED * delta;
			} else {
				c.x = targetX;
				c.y = targetY;
				if (c.leaving) customers.removeIndex(i);
			}
		}
	}

	private int freeSpot() {
		for (int spot = 0; spot < SPOT_X.length; spot++) {
			boolean taken = false;
			for (Customer c : customers) if (c.spot == spot) taken = true;
			if (!taken) return spot;
		}
		return 0;
	}

	@Override
	public void dispose() {
		// The shared manager unloads the floor and wall too, so they are reloaded on the next
		// visit.
		manager.clear();
		// Nulled so loadFloor and loadWall do not unload files that clear already dropped.
		floorPath = wallPath = null;
		coinManager.clear();
		customers.clear();
	}

	@Override
	public void leave() {
		// A visit begun from town returns there once, then resets the flag.
		if (fromTown) {
			g.appToLoad = g.town;
			fromTown = false;
		} else {
			g.appToLoad = g.appLoader;
		}
		g.appTransition.start(Game.APP_TO_APP);
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		// The opaque wall is the base layer, so blending is not needed.
		b.draw(wallT, 0, 0, 800, 480);
		b.enableBlending();
		b.draw(floorT, 0, 0, 800, floorT.getHeight());

		// Each part is centred on its category circle and drawn in its chosen theme.
		drawPart(doorR, Category.DOOR);
		drawPart(counterR, Category.COUNTER);
		drawPart(stoveR, Category.STOVEL);
		drawPart(stoveR, Category.STOVER);
		drawPart(blenderR, Category.BLENDER);

		g.pet.draw(530, 190, delta);

		for (int d = 0; d < STATION.length; d++) {
			Circle c = shop.categoryBounds[STATION[d].ordinal()];
			// The ready dish shows above its station; the bar sits just below it while fading.
			if (dishReady[d]) m.drawTexture(dishR[d], c.x, c.y + 60);
			if (alpha[d] > 0) {
				b.setColor(1, 1, 1, alpha[d]);
				b.draw(barR, c.x - 40, c.y + 55, 80 * Math.max(cookT[d], 0) / COOK_TIME, a.h(barR));
			}
		}
		b.setColor(1, 1, 1, alpha[CUSTOMERS]);
		for (Customer c : customers) {
			b.draw(customerR[c.look], c.x - a.w(customerR[c.look]) / 2, c.y - a.h(customerR[c.look]) / 2);
			// An order bubble shows only once the customer has arrived and is not leaving.
			if (c.seated()) {
				m.drawTexture(bubbleR, c.x, c.y + 95);
				m.drawTexture(dishR[c.dish], c.x, c.y + 100, 0.7f);
			}
		}
		b.setColor(Color.WHITE);
		coinManager.draw();

		m.drawTexture(shopButtonR, shopCirc.x, shopCirc.y);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		// Shop.draw draws the coins too, also while it is closed.
		shop.draw();
		b.end();
	}

	private void drawPart(TextureRegion[] themes, Category category) {
		Circle c = shop.categoryBounds[category.ordinal()];
		m.drawTexture(themes[interior[category.ordinal()]], c.x, c.y);
	}

	static class Customer {
		float x = DOOR_X, y = DOOR_Y;
		int spot, dish, look;
		boolean leaving;

		Customer(int spot, int dish, int look) {
			this.spot = spot;
			this.dish = dish;
			this.look = look;
		}

		boolean seated() {
			// Exact equality holds because updateCustomers snaps customers onto their spot.
			return !leaving && x == SPOT_X[spot] && y == SPOT_Y;
		}
	}
}
