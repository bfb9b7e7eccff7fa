/*
 * Runs the farm room: tapping a seed button selects a crop, tapping an empty plot buys and plants
 * it if coins cover the price, and tapping a ripe plot pays its harvest and empties it. Plot state
 * lives in the parallel arrays crop and grown, indexed by plot and saved under keys starting with
 * SavePrep. Growth always goes through grow, fed by the frame delta in update, by elapseTime, and
 * on load by the wall-clock gap since lastUpdate. Assets load asynchronously, and update only
 * polls the asset manager until the atlas is ready.
 */
package com.fenlavex.rooms.farm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;

/**
 * The farm: buy a seed, plant it in a plot, and harvest the crop for coins once it has grown.
 * Crops grow while the farm is open and catch up on the time since it was last open. Landscape.
 */
public class Farm extends AppHandler {

	static final boolean PORTRAIT = false;
	protected static final String folder = "rooms/farm";
	static final String SavePrep = "farm_";

	/**
	 * EMPTY marks a bare plot; any other crop value indexes SEED_PRICE, GROW_TIME, HARVEST and the
	 * crop textures, which all hold CROPS entries.
	 */
	static final int PLOTS = 8, EMPTY = -1;
	/**
	 * Parallel by crop index with GROW_TIME and HARVEST; for example, crop 1 costs 40, ripens
	 * after 300 seconds and pays 100.
	 */
	static final int[] SEED_PRICE = {10, 40, 120};
	/** Seconds each crop takes to ripen. */
	static final int[] GROW_TIME = {60, 300, 1800};
	static final int[] HARVEST = {25, 100, 320};
	static final int CROPS = SEED_PRICE.length, STAGES = 3;

	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, plotR, barR;
	TextureRegion[] seedR = new TextureRegion[CROPS];
	TextureRegion[][] cropR = new TextureRegion[CROPS][STAGES];

	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
	Circle[] seedCirc = new Circle[CROPS];
	Rectangle[] plotRect = new Rectangle[PLOTS];

	int[] crop = new int[PLOTS];
	float[] grown = new float[PLOTS];
	int selectedSeed;
	/** When the crops last grew, in milliseconds since the epoch; 0 before the first visit. */
	long lastUpdate;

	public Farm(Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		coinManager = new CoinManager(game);
		// Seed buttons form a column at x 70 with centres 100 apart, from crop 0 at y 320 down to
		// crop 2 at y 120.
		for (int i = 0; i < CROPS; i++) seedCirc[i] = new Circle(70, 320 - i * 100, 45);
		// Two rows of four plots, 130 apart across and 120 down; plot 5 is column 1 of row 1, so
		// it sits at (325, 60).
		for (int i = 0; i < PLOTS; i++) plotRect[i] = new Rectangle(195 + (i % 4) * 130, 180 - (i / 4) * 120, 110, 90);
		loadData();
	}

	void loadData() {
		for (int i = 0; i < PLOTS; i++) {
			// Defaulting to EMPTY makes a first visit start with bare plots.
			crop[i] = prefs.getInteger(SavePrep + "crop" + i, EMPTY);
			grown[i] = prefs.getFloat(SavePrep + "grown" + i);
		}
		selectedSeed = prefs.getInteger(SavePrep + "selectedSeed");
		lastUpdate = prefs.getLong(SavePrep + "lastUpdate");
	}

	public void saveData() {
		for (int i = 0; i < PLOTS; i++) {
			prefs.putInteger(SavePrep + "crop" + i, crop[i]);
			prefs.putFloat(SavePrep + "grown" + i, grown[i]);
		}
		prefs.putInteger(SavePrep + "selectedSeed", selectedSeed);
		prefs.putLong(SavePrep + "lastUpdate", lastUpdate);
	}

	/** Grows every planted crop by the given seconds. */
	@Override
	public void elapseTime(int seconds) {
		grow(seconds);
	}

	private void grow(float seconds) {
		for (int i = 0; i < PLOTS; i++) {
			// Capping growth at the crop's grow time lets a long absence ripen a crop without
			// overshooting, and ripe tests for reaching that cap.
			if (crop[i] != EMPTY) grown[i] = Math.min(grown[i] + seconds, GROW_TIME[crop[i]]);
		}
		// Stamped on every call, per frame included, so load measures the gap from the last time
		// the farm grew.
		lastUpdate = System.currentTimeMillis();
	}

	boolean ripe(int plot) {
		return crop[plot] != EMPTY && grown[plot] >= GROW_TIME[crop[plot]];
	}

	@Override
	public void load() {
		g.m.setOrientation(PORTRAIT);
		g.app = this;
		// Game hands the farm only the time paused while it is open, so the time since the last
		// visit is caught up here.
		if (lastUpdate > 0) grow(Math.max(0, (System.currentTimeMillis() - lastUpdate) / 1000f));
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// Regions are looked up only once the manager reports every queued asset finished; until
		// then update returns before any input is handled.
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			plotR = atlas.findRegion("plot");
			barR = atlas.findRegion("bar");
			Tools.loadArray(atlas, seedR, "seed");
			for (int i = 0; i < CROPS; i++) Tools.loadArray(atlas, cropR[i], "crop" + i + "_");
			g.pet.setShadowActive(true);
			g.pet.setSize(0.3f);
			g.pet.setIdle();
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

		grow(delta);
		coinManager.update(delta);
		g.pet.lookTowardPointOrRandom(x, y);

		// The back key leaves only while g.backInputT is negative, and setting it blocks repeats
		// from a held key.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}
		if (!justTouched) return;

		// Exit and seed buttons take the tap and return, so such a tap never also reaches a plot.
		if (exitCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			leave();
			return;
		}
		for (int i = 0; i < CROPS; i++) {
			if (seedCirc[i].contains(x, y)) {
				g.playSound(a.softPressS);
				selectedSeed = i;
				return;
			}
		}
		for (int i = 0; i < PLOTS; i++) {
			if (plotRect[i].contains(x, y)) tapPlot(i);
		}
	}

	private void tapPlot(int i) {
		// A growing plot ignores taps, and an empty plot stays empty when coins fall short of the
		// selected seed's price.
		if (ripe(i)) {
			g.addCoins(HARVEST[crop[i]]);
			g.playSound(a.coinS);
			// Flying coins scale with the payout: crop 2 pays 320, giving 320 / 20 + 3 = 19 coins,
			// spawned at the centre of the 110x90 plot.
			coinManager.addCoins(HARVEST[crop[i]] / 20 + 3, plotRect[i].x + 55, plotRect[i].y + 45);
			crop[i] = EMPTY;
			grown[i] = 0;
		} else if (crop[i] == EMPTY && g.coins >= SEED_PRICE[selectedSeed]) {
			g.coins -= SEED_PRICE[selectedSeed];
			g.playSound(a.purchaseS);
			crop[i] = selectedSeed;
			grown[i] = 0;
		}
	}

	@Override
	public void dispose() {
		manager.clear();
		coinManager.clear();
	}

	@Override
	public void leave() {
		// Returns to the town when the farm was opened from it, clearing the flag so a later exit
		// goes to the app loader.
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
		// The background is drawn opaque without blending, and blending is turned back on for the
		// sprites above it.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (int i = 0; i < PLOTS; i++) {
			Rectangle r = plotRect[i];
			b.draw(plotR, r.x, r.y, r.width, r.height);
			if (crop[i] == EMPTY) continue;
			// For example, 150 of 300 seconds gives progress 0.5, which draws stage 1.
			float progress = grown[i] / GROW_TIME[crop[i]];
			// Sprout for the first half, growing for the second, ripe at the end.
			int stage = progress >= 1 ? 2 : progress >= 0.5f ? 1 : 0;
			m.drawTexture(cropR[crop[i]][stage], r.x + r.width / 2, r.y + r.height / 2, stage == 2 ? 1 + g.iconPulse : 1);
			// The bar's width follows progress and disappears once the crop is ripe.
			if (stage < 2) b.draw(barR, r.x + 10, r.y - 12, (r.width - 20) * progress, a.h(barR));
		}

		a.font.getData().setScale(0.3f);
		for (int i = 0; i < CROPS; i++) {
			m.drawTexture(seedR[i], seedCirc[i].x, seedCirc[i].y, i == selectedSeed ? 1.15f + g.iconPulse : 0.9f);
			// A price shows red while the coins can't cover it.
			a.font.setColor(g.coins >= SEED_PRICE[i] ? Color.WHITE : Color.RED);
			a.font.draw(b, Integer.toString(SEED_PRICE[i]), seedCirc[i].x - 50, seedCirc[i].y - 38, 100, Align.center, false);
		}
		a.font.setColor(Color.WHITE);

		g.pet.draw(740, 40, delta);
		coinManager.draw();
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, COIN_LANDSCAPE_NOADS_Y);
		b.end();
	}
}
