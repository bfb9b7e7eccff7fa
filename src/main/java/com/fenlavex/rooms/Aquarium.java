/*
 * Runs the aquarium room: decoration, sand and swimming fish are drawn from indices loaded from
 * preferences in the constructor and written back by saveData. Each frame, update counts hungerT
 * down, moves the fish and food, handles the back key, and routes one tap to exit, the shop
 * button, the open shop, or feeding. In the shop, changeItem writes the browsed index into the
 * live field so draw previews it. purchase commits the item by storing it in original, and
 * closeShop copies original back into the live fields. Fish are kept as parallel entries in fish,
 * swimPos and swimVel, all added together in addFish.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.shop.Helper;
import com.fenlavex.utils.shop.Prices;

/**
 * Aquarium room. Its shop sells the decoration on the left and on the right, the sand
 * (Prices.AQUARIUM) and fish. Browsing writes the previewed item straight into left, right or sand,
 * so the equipped ones kept in `original` are put back whenever the shop closes. Fish get hungry
 * FULL_TIME seconds after a meal; feeding hungry fish pays FEED_COINS for each fish.
 */
public class Aquarium extends AppHandler {

	/**
	 * The constructor sets landscape from this flag, and load passes it to setOrientation.
	 */
	static final boolean PORTRAIT = true;
	protected static final String folder = "rooms/aquarium";
	static final String SavePrep = "aquarium_";

	/** Shop categories: Helper's aquarium type codes and the rows of Prices.AQUARIUM. */
	static final int LEFT = 0, RIGHT = 1, SAND = 2, FISH = 3;
	static final int MAX_FISH = 8, FEED_COINS = 15;
	/**
	 * A meal lasts 7200 seconds. hungerT counts down from it in real time and through elapseTime.
	 */
	static final float FULL_TIME = 7200;
	/**
	 * Fish start between y 180 and 480, derived from these bounds, and food is discarded once it
	 * sinks below SAND_TOP.
	 */
	static final float SAND_TOP = 120, WATER_TOP = 520;

	/**
	 * left, right and sand index leftR, rightR and sandR. shopFishType is the fish index being
	 * browsed.
	 */
	public int left, right, sand, shopFishType;
	IntArray fish = new IntArray();
	/**
	 * hungerT is in seconds and may go negative. Any value at or below zero counts as hungry.
	 */
	float hungerT;

	Storage storage;
	Helper helper;
	boolean shopActive;
	int category;
	/**
	 * Only LEFT, RIGHT and SAND index original. purchase returns before reaching it for FISH.
	 */
	int[] original = new int[3];

	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	Circle shopCirc = new Circle(370, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	Circle feedCirc = new Circle(290, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	Circle leftArrow = new Circle(70, 640, 40), rightArrow = new Circle(410, 640, 40);
	Rectangle purchaseBounds = new Rectangle(133, 545, 214, 53);
	/**
	 * The four tabs are 100 by 40 at x 25, 135, 245 and 355, all at y 695.
	 */
	Rectangle[] tabBounds = new Rectangle[4];

	/** The fish on screen, one for each entry of fish; they swim and aren't saved. */
	Array<Vector2> swimPos = new Array<>();
	Array<Vector2> swimVel = new Array<>();
	Array<Vector2> food = new Array<>();
	float time;

	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, panelR, foodR, buttonFeedR;
	TextureRegion[] leftR = new TextureRegion[Prices.AQ_LEFT.length], rightR = new TextureRegion[Prices.AQ_RIGHT.length],
			sandR = new TextureRegion[Prices.AQ_SAND.length], fishR = new TextureRegion[Prices.FISH.length],
			tabR = new TextureRegion[4];
	/**
	 * itemR is indexed by the category constants, so the shop draws itemR[category][item].
	 */
	TextureRegion[][] itemR = {leftR, rightR, sandR, fishR};

	public Aquarium(Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		coinManager = new CoinManager(game);
		storage = new Storage(game, "aquarium");
		helper = new Helper(game);
		for (int i = 0; i < tabBounds.length; i++) {
			tabBounds[i] = new Rectangle(25 + i * 110, 695, 100, 40);
		}
		// Data is loaded in the constructor so saveData and elapseTime have the saved state before
		// the room is opened.
		loadData();
	}

	void loadData() {
		left = prefs.getInteger(SavePrep + "left");
		right = prefs.getInteger(SavePrep + "right");
		sand = prefs.getInteger(SavePrep + "sand");
		hungerT = prefs.getFloat(SavePrep + "hungerT");
		int count = prefs.getInteger(SavePrep + "fishCount");
		// Fish are stored as a count plus keys fish0 to fish(count-1). Each one goes through
		// addFish and gets a fresh random position.
		for (int i = 0; i < count; i++) addFish(prefs.getInteger(SavePrep + "fish" + i));
	}

	public void saveData() {
		// While the shop is open, the live fields may hold a preview, so the equipped values from
		// original are saved instead.
		prefs.putInteger(SavePrep + "left", shopActive ? original[LEFT] : left);
		prefs.putInteger(SavePrep + "right", shopActive ? original[RIGHT] : right);
		prefs.putInteger(SavePrep + "sand", shopActive ? original[SAND] : sand);
		prefs.putFloat(SavePrep + "hungerT", hungerT);
		prefs.putInteger(SavePrep + "fishCount", fish.size);
		for (int i = 0; i < fish.size; i++) prefs.putInteger(SavePrep + "fish" + i, fish.get(i));
		storage.save();
	}

	@Override
	public void elapseTime(int minutes) {
		// Minutes are turned into seconds, so 30 minutes away takes 1800 off hungerT.
		hungerT -= minutes * 60;
	}

	/** Puts the equipped decoration back if the app pauses while an item is previewed. */
	public void onPause() {
		if (shopActive) closeShop();
	}

	void addFish(int type) {
		fish.add(type);
		// A new fish starts at a random x of 60 to 420, with a horizontal speed of 40 to 90 in a
		// random direction and no vertical speed.
		swimPos.add(new Vector2(MathUtils.random(60, 420), MathUtils.random(SAND_TOP + 60, WATER_TOP - 40)));
		swimVel.add(new Vector2(MathUtils.random(40, 90) * (MathUtils.randomBoolean() ? 1 : -1), 0));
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
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			panelR = atlas.findRegion("panel");
			foodR = atlas.findRegion("food");
			buttonFeedR = atlas.findRegion("buttonFeed");
			Tools.loadArray(atlas, leftR, "left");
			Tools.loadArray(atlas, rightR, "right");
			Tools.loadArray(atlas, sandR, "sand");
			Tools.loadArray(atlas, fishR, "fish");
			Tools.loadArray(atlas, tabR, "tab");
			loadingAssets = false;
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = g.x;
		y = g.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		time += delta;
		// Hunger counts down only while this room is updating. Time away arrives through
		// elapseTime.
		hungerT -= delta;
		coinManager.update(delta);
		updateFish(delta);

		// The key acts only while g.backInputT is below zero and then sets it to 0.5, so a held
		// key does not act again on the next frame.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			if (shopActive) {
				closeShop();
			} else {
				leave();
			}
		}

		// The checks run in a fixed order: exit first, then the shop button, then the shop's own
		// controls. Feeding is reached only with the shop closed, which matches the feed button
		// being hidden then.
		if (!justTouched) return;
		if (exitCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			leave();
		} else if (shopCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			if (shopActive) {
				closeShop();
			} else {
				openShop();
			}
		} else if (shopActive) {
			updateShop();
		} else if (feedCirc.contains(x, y)) {
			feed();
		}
	}

	void updateFish(float delta) {
		for (int i = 0; i < swimPos.size; i++) {
			Vector2 pos = swimPos.get(i), vel = swimVel.get(i);
			pos.x += vel.x * delta;
			// Fish turn at x 40 and 440. The direction check keeps a fish that has overshot from
			// flipping back and forth each frame.
			if (pos.x < 40 && vel.x < 0 || pos.x > 440 && vel.x > 0) vel.x = -vel.x;
			// Each fish bobs by the integral of a sine. The phase is offset by its index so the
			// fish move out of step.
			pos.y += MathUtils.sin(time * 2 + i) * 10 * delta;
		}
		for (int i = food.size - 1; i >= 0; i--) {
			// Food sinks at 50 units a second, so a pellet dropped at 540 lasts (540 − 120) / 50 =
			// 8.4 seconds.
			if ((food.get(i).y -= 50 * delta) < SAND_TOP) food.removeIndex(i);
		}
	}

	/** Food always falls; only hungry fish eat it, and they pay for the meal. */
	void feed() {
		for (int i = 0; i < 8; i++) food.add(new Vector2(MathUtils.random(60, 420), WATER_TOP + MathUtils.random(40)));
		if (hungerT > 0 || fish.size == 0) {
			g.playSound(a.softPressS);
			return;
		}
		// The payout is per fish, so three hungry fish give 45 coins. Each fish position gets a
		// coinManager burst.
		hungerT = FULL_TIME;
		g.addCoins(FEED_COINS * fish.size);
		g.playSound(a.openGiftS);
		for (Vector2 pos : swimPos) coinManager.addCoins(3, pos.x, pos.y);
	}

	void openShop() {
		// The equipped items are saved here before browsing starts to overwrite the live fields.
		original[LEFT] = left;
		original[RIGHT] = right;
		original[SAND] = sand;
		shopActive = true;
	}

	void closeShop() {
		// Any preview not committed by purchase is dropped here.
		left = original[LEFT];
		right = original[RIGHT];
		sand = original[SAND];
		shopActive = false;
	}

	void updateShop() {
		// A tab tap only switches category and returns, so the same tap cannot also hit an arrow.
		for (int i = 0; i < tabBounds.length; i++) {
			if (tabBounds[i].contains(x, y)) {
				g.playSound(a.softPressS);
				category = i;
				return;
			}
		}
		if (leftArrow.contains(x, y)) {
			g.playSound(a.hardPressS);
			changeItem(-1);
		} else if (rightArrow.contains(x, y)) {
			g.playSound(a.hardPressS);
			changeItem(1);
		} else if (purchaseBounds.contains(x, y)) {
			purchase();
		}
	}

	void changeItem(int step) {
		int size = Prices.AQUARIUM[category].length;
		// The index wraps in both directions: with 5 items, index 0 and step -1 give (0 − 1 + 5) %
		// 5 = 4.
		int item = (helper.getAquariumIndex(category) + step + size) % size;
		switch (category) {
			case LEFT: left = item; break;
			case RIGHT: right = item; break;
			case SAND: sand = item; break;
			case FISH: shopFishType = item; break;
		}
	}

	boolean unlocked(int category, int item) {
		// Items priced 0 count as unlocked without a storage entry.
		return Prices.AQUARIUM[category][item] == 0 || storage.isUnlocked(category, item);
	}

	/** Decoration is bought once and then equipped for free; every fish bought joins the tank. */
	void purchase() {
		int item = helper.getAquariumIndex(category);
		int price = Prices.AQUARIUM[category][item];
		if (category == FISH) {
			// A fish is never unlocked in storage. Each purchase pays again and adds one more
			// fish, up to MAX_FISH.
			if (fish.size >= MAX_FISH || g.coins < price) return;
			g.coins -= price;
			g.playSound(a.purchaseS);
			addFish(item);
			return;
		}
		if (!unlocked(category, item)) {
			if (g.coins < price) return;
			g.coins -= price;
			g.playSound(a.purchaseS);
			storage.unlock(category, item);
		} else {
			g.playSound(a.hardPressS);
		}
		// Writing original makes closeShop keep this item. The live field already holds it from
		// browsing.
		original[category] = item;
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// Layers are drawn back to front: sand, decorations, food, fish, coins, then the text and
		// the shop panel.
		b.draw(sandR[sand], 0, 0);
		b.draw(leftR[left], 20, SAND_TOP - 20);
		b.draw(rightR[right], 460 - a.w(rightR[right]), SAND_TOP - 20);
		for (Vector2 pos : food) m.drawTexture(foodR, pos.x, pos.y);
		for (int i = 0; i < swimPos.size; i++) {
			// A fish faces the way it swims.
			m.drawTexture(fishR[fish.get(i)], swimPos.get(i).x, swimPos.get(i).y, swimVel.get(i).x < 0, false, 1, 0);
		}
		coinManager.draw();

		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.3f);
		// The status line shows the time left until hunger while hungerT is positive, and
		// otherwise shows that the fish are hungry.
		a.font.draw(b, hungerT > 0 ? "Full " + Garden.formatTime(hungerT) : "Hungry!", 0, WATER_TOP + 140, 480, Align.center, false);
		a.font.draw(b, fish.size + "/" + MAX_FISH, 0, WATER_TOP + 105, 480, Align.center, false);

		if (shopActive) drawShop();

		if (!shopActive) m.drawTexture(buttonFeedR, feedCirc.x, feedCirc.y);
		m.drawTexture(a.button_shopR, shopCirc.x, shopCirc.y);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, COIN_PORTRAIT_NOADS_Y);
		b.end();
	}

	void drawShop() {
		b.draw(panelR, 0, 530);
		for (int i = 0; i < tabBounds.length; i++) {
			// The selected tab is drawn opaque and the others at half alpha. The colour is reset
			// before the item is drawn.
			b.setColor(1, 1, 1, category == i ? 1 : 0.5f);
			b.draw(tabR[i], tabBounds[i].x, tabBounds[i].y, tabBounds[i].width, tabBounds[i].height);
		}
		b.setColor(Color.WHITE);

		int item = helper.getAquariumIndex(category);
		TextureRegion r = itemR[category][item];
		// The browsed item is scaled to fit a 180 by 80 box, whatever its category.
		m.drawTexture(r, 240, 640, Tools.getTextureScale(r, 180, 80));
		m.drawTexture(a.arrowLeftR, leftArrow.x, leftArrow.y);
		m.drawTexture(a.arrowRightR, rightArrow.x, rightArrow.y);

		float cx = purchaseBounds.x + purchaseBounds.width / 2, cy = purchaseBounds.y + purchaseBounds.height / 2;
		m.drawTexture(a.shopPurchaseBkR, cx, cy);
		// An unlocked decoration shows whether it matches the equipped one in original. Fish and
		// locked items show their price instead.
		if (category != FISH && unlocked(category, item)) {
			m.drawTexture(original[category] == item ? a.shopEquippedR : a.shopUnequippedR, cx, cy);
		} else {
			a.font.getData().setScale(0.5f);
			a.font.draw(b, Integer.toString(Prices.AQUARIUM[category][item]), cx - 100, cy + 13, 200, Align.center, false);
			m.drawTexture(a.shopCoinR, cx + 95, cy + 20);
		}
	}

	@Override
	public void dispose() {
		// The manager is shared through appLoader. The coin bursts and falling food are cleared,
		// but the fish and their positions stay.
		manager.clear();
		coinManager.clear();
		food.clear();
	}

	@Override
	public void leave() {
		// The equipped decoration is put back first. fromTown chooses the destination and is
		// cleared so the next exit defaults to appLoader.
		if (shopActive) closeShop();
		if (fromTown) {
			g.appToLoad = g.town;
			fromTown = false;
		} else {
			g.appToLoad = g.appLoader;
		}
		g.appTransition.start(Game.APP_TO_APP);
	}
}
