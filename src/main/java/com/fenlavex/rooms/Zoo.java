/*
 * Runs a room with six enclosures, each holding an animal that is bought once and then earns coins
 * into a till. updateAlways adds the owned animals' per-minute income to the till using g.delta,
 * capped at TILL_MINUTES worth of that income. Once the atlas has loaded, update handles taps: the
 * exit, the till, which pays its whole coins to the player, or a locked enclosure, which buys its
 * animal. The till is kept in prefs and ownership in storage, and draw uses the running time to
 * make owned animals pace.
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
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;

/**
 * Zoo room. Animals bought for its six enclosures draw visitors, whose entry fees fill the till
 * every frame the game runs (updateAlways), up to an hour of takings. Tapping the till empties it
 * into the player's coins.
 */
public class Zoo extends AppHandler {

	static final boolean PORTRAIT = true;
	protected static final String folder = "rooms/zoo";
	static final String SavePrep = "zoo_";

	/** Per animal: its price (0: the zoo starts with it) and the coins it brings in per minute. */
	static final int[] PRICE = {0, 400, 1000, 2000, 3500, 6000};
	static final int[] INCOME = {2, 5, 10, 18, 30, 50};
	/**
	 * The cap is measured in minutes of the current income; with only the free animal, at 2 per
	 * minute, the till stops at 120.
	 */
	static final int TILL_MINUTES = 60;

	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
	/**
	 * The till's tap area, which is also where its sprite, its amount and the income label are
	 * drawn.
	 */
	Rectangle tillBounds = new Rectangle(155, 25, 170, 70);
	Rectangle[] enclosureBounds = new Rectangle[PRICE.length];

	Storage storage;
	/**
	 * till holds fractional coins between frames; time only drives the pacing animation.
	 */
	float till, time;

	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, enclosureR, tillR;
	TextureRegion[] animalR = new TextureRegion[PRICE.length];

	public Zoo(Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		coinManager = new CoinManager(game);
		storage = new Storage(game, "zoo");
		for (int i = 0; i < enclosureBounds.length; i++) {
			// Two columns and three rows: i % 2 picks the column and i / 2 the row, so enclosure 5
			// sits at (250, 450).
			enclosureBounds[i] = new Rectangle(20 + (i % 2) * 230, 130 + (i / 2) * 160, 210, 140);
		}
		loadData();
	}

	void loadData() {
		// A till that was never saved reads back as 0, the Preferences default.
		till = prefs.getFloat(SavePrep + "till");
	}

	public void saveData() {
		prefs.putFloat(SavePrep + "till", till);
		storage.save();
	}

	boolean owned(int i) {
		return PRICE[i] == 0 || storage.isUnlocked(0, i);
	}

	/** Coins per minute of all the animals owned. */
	int income() {
		int income = 0;
		for (int i = 0; i < PRICE.length; i++) {
			if (owned(i)) income += INCOME[i];
		}
		return income;
	}

	@Override
	public void updateAlways() {
		int income = income();
		// Income per minute is divided by 60 to give coins per second, then multiplied by g.delta;
		// at 15 per minute and 0.5 s that adds 0.125, up to a ceiling of 900.
		till = Math.min(till + income / 60f * g.delta, income * TILL_MINUTES);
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
			enclosureR = atlas.findRegion("enclosure");
			tillR = atlas.findRegion("till");
			Tools.loadArray(atlas, animalR, "animal");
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
		coinManager.update(delta);

		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}

		if (!justTouched) return;
		if (exitCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			leave();
		} else if (tillBounds.contains(x, y)) {
			emptyTill();
		} else {
			for (int i = 0; i < enclosureBounds.length; i++) {
				// Taps on owned enclosures do nothing; only a locked enclosure reaches buy.
				if (enclosureBounds[i].contains(x, y) && !owned(i)) {
					buy(i);
					return;
				}
			}
		}
	}

	void emptyTill() {
		// Only whole coins are paid out and the fraction stays in the till: 12.7 pays 12 and
		// leaves 0.7.
		int coins = (int) till;
		if (coins <= 0) return;
		till -= coins;
		g.addCoins(coins);
		g.playSound(a.coinS);
		// No more than 20 coin sprites fly, however large the payout.
		coinManager.addCoins(Math.min(coins, 20), tillBounds.x, tillBounds.y + 40, tillBounds.width, 60);
	}

	void buy(int i) {
		// A purchase the player cannot afford does nothing, not even a sound.
		if (g.coins < PRICE[i]) return;
		g.coins -= PRICE[i];
		g.playSound(a.purchaseS);
		storage.unlock(0, i);
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		a.font.setColor(Color.WHITE);
		for (int i = 0; i < enclosureBounds.length; i++) {
			Rectangle r = enclosureBounds[i];
			float cx = r.x + r.width / 2, cy = r.y + r.height / 2;
			b.draw(enclosureR, r.x, r.y, r.width, r.height);
			if (owned(i)) {
				// Each animal paces its enclosure at its own speed, facing the way it walks.
				float phase = time * (0.6f + i * 0.1f) + i;
				m.drawTexture(animalR[i], cx + MathUtils.sin(phase) * 50, cy - 10, MathUtils.cos(phase) < 0, false, 1, 0);
			} else {
				m.drawTexture(a.shopLockR, cx, cy + 15);
				a.font.getData().setScale(0.35f);
				a.font.draw(b, Integer.toString(PRICE[i]), r.x, cy - 25, r.width, Align.center, false);
			}
		}

		m.drawTexture(tillR, tillBounds.x + tillBounds.width / 2, tillBounds.y + tillBounds.height / 2);
		a.font.getData().setScale(0.35f);
		// The amount shown is truncated the same way emptyTill pays it out.
		a.font.draw(b, Integer.toString((int) till), tillBounds.x, tillBounds.y + 45, tillBounds.width, Align.center, false);
		a.font.getData().setScale(0.25f);
		a.font.draw(b, "+" + income() + "/min", tillBounds.x, tillBounds.y + tillBounds.height + 30, tillBounds.width, Align.center, false);

		coinManager.draw();
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, COIN_PORTRAIT_Y);
		b.end();
	}

	@Override
	public void dispose() {
		manager.clear();
		coinManager.clear();
	}

	@Override
	public void leave() {
		// A visit that began in the town goes back there and clears the flag; any other visit
		// returns to the app loader.
		if (fromTown) {
			g.appToLoad = g.town;
			fromTown = false;
		} else {
			g.appToLoad = g.appLoader;
		}
		g.appTransition.start(Game.APP_TO_APP);
	}
}
