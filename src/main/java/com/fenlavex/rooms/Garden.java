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
import com.fenlavex.utils.Tools;

/**
 * Garden room. A seed bought with coins is planted in one of six beds and grows on its own timer,
 * which also runs while the garden is closed (updateAlways) and while the game is away
 * (elapseTime). A ripe plant is harvested for more coins than its seed cost.
 */
public class Garden extends AppHandler {

	static final boolean PORTRAIT = true;
	protected static final String folder = "rooms/garden";
	static final String SavePrep = "garden_";

	static final int BEDS = 6, EMPTY = -1;
	/** Per seed type: its price, its growing time in seconds and the coins its harvest gives. */
	static final int[] SEED_PRICE = {20, 60, 150, 300};
	static final int[] GROW_TIME = {300, 1200, 3600, 10800};
	static final int[] HARVEST = {40, 130, 330, 680};

	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
	Rectangle[] bedBounds = new Rectangle[BEDS];
	Circle[] seedBounds = new Circle[SEED_PRICE.length];

	/** The seed type growing in each bed, or EMPTY; growT counts down to ripe. */
	int[] plant = new int[BEDS];
	float[] growT = new float[BEDS];
	int seed;

	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, bedR, sproutR, selectedR;
	TextureRegion[] plantR = new TextureRegion[SEED_PRICE.length], seedR = new TextureRegion[SEED_PRICE.length];

	public Garden(Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		coinManager = new CoinManager(game);

		// Two rows of three beds, 130x100 each.
		for (int i = 0; i < BEDS; i++) {
			bedBounds[i] = new Rectangle(25 + (i % 3) * 150, 200 + (i / 3) * 150, 130, 100);
		}
		for (int i = 0; i < seedBounds.length; i++) {
			seedBounds[i] = new Circle(75 + i * 110, 100, 40);
		}
		loadData();
	}

	void loadData() {
		for (int i = 0; i < BEDS; i++) {
			plant[i] = prefs.getInteger(SavePrep + "plant" + i, EMPTY);
			growT[i] = prefs.getFloat(SavePrep + "growT" + i);
		}
		seed = prefs.getInteger(SavePrep + "seed");
	}

	public void saveData() {
		for (int i = 0; i < BEDS; i++) {
			prefs.putInteger(SavePrep + "plant" + i, plant[i]);
			prefs.putFloat(SavePrep + "growT" + i, growT[i]);
		}
		prefs.putInteger(SavePrep + "seed", seed);
	}

	@Override
	public void updateAlways() {
		for (int i = 0; i < BEDS; i++) {
			if (plant[i] != EMPTY && growT[i] > 0) growT[i] -= g.delta;
		}
	}

	@Override
	public void elapseTime(int minutes) {
		for (int i = 0; i < BEDS; i++) {
			if (plant[i] != EMPTY) growT[i] -= minutes * 60;
		}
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
			bedR = atlas.findRegion("bed");
			sproutR = atlas.findRegion("sprout");
			selectedR = atlas.findRegion("selected");
			Tools.loadArray(atlas, plantR, "plant");
			Tools.loadArray(atlas, seedR, "seed");
			loadingAssets = false;

			g.pet.setShadowActive(true);
			g.pet.setSize(0.4f);
			g.pet.setIdle();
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

		coinManager.update(delta);
		g.pet.lookTowardPointOrRandom(x, y);

		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}

		if (!justTouched) return;
		if (exitCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			leave();
			return;
		}
		for (int i = 0; i < seedBounds.length; i++) {
			if (seedBounds[i].contains(x, y)) {
				g.playSound(a.softPressS);
				seed = i;
				return;
			}
		}
		for (int i = 0; i < BEDS; i++) {
			if (bedBounds[i].contains(x, y)) {
				tapBed(i);
				return;
			}
		}
	}

	/** An empty bed is sown with the chosen seed if the coins suffice; a ripe one is harvested. */
	void tapBed(int i) {
		if (plant[i] == EMPTY) {
			if (g.coins < SEED_PRICE[seed]) return;
			g.coins -= SEED_PRICE[seed];
			g.playSound(a.purchaseS);
			plant[i] = seed;
			growT[i] = GROW_TIME[seed];
		} else if (growT[i] <= 0) {
			g.addCoins(HARVEST[plant[i]]);
			g.playSound(a.openGiftS);
			coinManager.addCoins(15, bedBounds[i].x, bedBounds[i].y + 40, bedBounds[i].width, 60);
			plant[i] = EMPTY;
			growT[i] = 0;
		}
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		a.font.setColor(Color.WHITE);
		for (int i = 0; i < BEDS; i++) {
			Rectangle r = bedBounds[i];
			float cx = r.x + r.width / 2, cy = r.y + r.height / 2;
			b.draw(bedR, r.x, r.y, r.width, r.height);
			if (plant[i] == EMPTY) continue;
			if (growT[i] > 0) {
				// The sprout grows from half to full size, and the time left shows above the bed.
				float progress = 1 - growT[i] / GROW_TIME[plant[i]];
				m.drawTexture(sproutR, cx, cy + 20, 0.5f + 0.5f * MathUtils.clamp(progress, 0, 1));
				a.font.getData().setScale(0.3f);
				a.font.draw(b, formatTime(growT[i]), r.x, r.y + r.height + 35, r.width, Align.center, false);
			} else {
				m.drawTexture(plantR[plant[i]], cx, cy + 30, 1 + g.iconPulse);
			}
		}

		a.font.getData().setScale(0.3f);
		for (int i = 0; i < seedBounds.length; i++) {
			if (seed == i) m.drawTexture(selectedR, seedBounds[i].x, seedBounds[i].y);
			m.drawTexture(seedR[i], seedBounds[i].x, seedBounds[i].y);
			a.font.draw(b, Integer.toString(SEED_PRICE[i]), seedBounds[i].x - 50, 45, 100, Align.center, false);
		}

		g.pet.draw(240, 500, delta);
		coinManager.draw();

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, COIN_PORTRAIT_Y);
		b.end();
	}

	/** Seconds as m:ss, or h:mm:ss from an hour on. */
	static String formatTime(float seconds) {
		int s = MathUtils.ceil(seconds), h = s / 3600, min = s / 60 % 60;
		s %= 60;
		return (h > 0 ? h + ":" + (min < 10 ? "0" : "") : "") + min + ":" + (s < 10 ? "0" : "") + s;
	}

	@Override
	public void dispose() {
		manager.clear();
		coinManager.clear();
	}

	@Override
	public void leave() {
		if (fromTown) {
			g.appToLoad = g.town;
			fromTown = false;
		} else {
			g.appToLoad = g.appLoader;
		}
		g.appTransition.start(Game.APP_TO_APP);
	}
}
