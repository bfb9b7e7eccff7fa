package com.fenlavex.rooms;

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
 * Pet evolution room. Creatures bought with coins live on a 4x3 board; dragging one onto another
 * of the same stage merges them into one of the next stage. While the room is open every creature
 * pays its stage's coins each PAY_TIME seconds, and each stage reached for the first time pays a
 * bonus. EvolutionWater is the same room with sea creatures.
 */
public class Evolution extends AppHandler {

	static final boolean PORTRAIT = true;
	static final int COLS = 4, ROWS = 3, STAGES = 8, EMPTY = -1;
	static final int BUY_PRICE = 100, DISCOVERY_COINS = 50;
	static final float PAY_TIME = 30;
	/** Coins each stage pays every PAY_TIME seconds: more than the two creatures it was made of. */
	static final int[] PAY = {1, 3, 7, 15, 32, 66, 135, 275};

	final String folder, SavePrep;

	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
	Rectangle buyBounds = new Rectangle(130, 45, 220, 70);
	Rectangle[] slotBounds = new Rectangle[COLS * ROWS];

	/** The stage of the creature in each slot, or EMPTY; discovered is the highest stage reached. */
	int[] slot = new int[COLS * ROWS];
	int discovered;
	int dragged = EMPTY;
	float payT;

	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, slotR, buyR;
	TextureRegion[] creatureR = new TextureRegion[STAGES];

	public Evolution(Game game) {
		this(game, "rooms/evolution", "petEvolve_");
	}

	protected Evolution(Game game, String folder, String savePrep) {
		super(game);
		this.folder = folder;
		SavePrep = savePrep;
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		coinManager = new CoinManager(game);
		for (int i = 0; i < slotBounds.length; i++) {
			slotBounds[i] = new Rectangle(25 + (i % COLS) * 110, 150 + (i / COLS) * 130, 100, 110);
		}
		loadData();
	}

	void loadData() {
		if (!prefs.contains(SavePrep + "slot0")) {
			// A first visit starts with two creatures of the first stage, ready to merge.
			for (int i = 0; i < slot.length; i++) slot[i] = i < 2 ? 0 : EMPTY;
			return;
		}
		for (int i = 0; i < slot.length; i++) slot[i] = prefs.getInteger(SavePrep + "slot" + i, EMPTY);
		discovered = prefs.getInteger(SavePrep + "discovered");
	}

	public void saveData() {
		for (int i = 0; i < slot.length; i++) prefs.putInteger(SavePrep + "slot" + i, slot[i]);
		prefs.putInteger(SavePrep + "discovered", discovered);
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
			slotR = atlas.findRegion("slot");
			buyR = atlas.findRegion("buttonBuy");
			Tools.loadArray(atlas, creatureR, "creature");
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

		coinManager.update(delta);
		if ((payT += delta) >= PAY_TIME) {
			payT = 0;
			pay();
		}

		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}

		if (dragged != EMPTY) {
			if (!isTouched) {
				drop(slotAt(x, y));
				dragged = EMPTY;
			}
			return;
		}

		if (!justTouched) return;
		int touched = slotAt(x, y);
		if (exitCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			leave();
		} else if (buyBounds.contains(x, y)) {
			buy();
		} else if (touched != EMPTY && slot[touched] != EMPTY) {
			dragged = touched;
		}
	}

	int slotAt(float x, float y) {
		for (int i = 0; i < slotBounds.length; i++) {
			if (slotBounds[i].contains(x, y)) return i;
		}
		return EMPTY;
	}

	void pay() {
		int coins = 0;
		for (int i = 0; i < slot.length; i++) {
			if (slot[i] == EMPTY) continue;
			coins += PAY[slot[i]];
			coinManager.addCoins(1, slotBounds[i].x + 50, slotBounds[i].y + 55);
		}
		if (coins == 0) return;
		g.addCoins(coins);
		g.playSound(a.coinS);
	}

	void buy() {
		for (int i = 0; i < slot.length; i++) {
			if (slot[i] != EMPTY) continue;
			if (g.coins < BUY_PRICE) return;
			g.coins -= BUY_PRICE;
			g.playSound(a.purchaseS);
			slot[i] = 0;
			return;
		}
	}

	/**
	 * A creature let go on an empty slot moves there; on one of its own stage the two merge into
	 * the next stage, unless it is the last; on any other it trades places.
	 */
	void drop(int target) {
		if (target == EMPTY || target == dragged) return;
		int stage = slot[dragged];
		if (slot[target] == stage && stage < STAGES - 1) {
			slot[dragged] = EMPTY;
			slot[target] = ++stage;
			g.playSound(a.level_up_popS);
			if (stage > discovered) {
				discovered = stage;
				g.addCoins(DISCOVERY_COINS * stage);
				coinManager.addCoins(10, slotBounds[target].x + 50, slotBounds[target].y + 55);
			}
		} else {
			slot[dragged] = slot[target];
			slot[target] = stage;
			g.playSound(a.softPressS);
		}
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		for (int i = 0; i < slotBounds.length; i++) {
			Rectangle r = slotBounds[i];
			b.draw(slotR, r.x, r.y, r.width, r.height);
			if (slot[i] != EMPTY && i != dragged) m.drawTexture(creatureR[slot[i]], r.x + r.width / 2, r.y + r.height / 2);
		}

		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.4f);
		a.font.draw(b, (discovered + 1) + "/" + STAGES, 0, 640, 480, Align.center, false);
		// The next stage to discover is shown dark.
		if (discovered < STAGES - 1) {
			b.setColor(0, 0, 0, 0.6f);
			m.drawTexture(creatureR[discovered + 1], 240, 570, 0.6f);
			b.setColor(Color.WHITE);
		}

		m.drawTexture(buyR, buyBounds.x + buyBounds.width / 2, buyBounds.y + buyBounds.height / 2);
		a.font.getData().setScale(0.3f);
		a.font.draw(b, Integer.toString(BUY_PRICE), 0, 35, 480, Align.center, false);

		if (dragged != EMPTY) m.drawTexture(creatureR[slot[dragged]], x, y, 1.1f);
		coinManager.draw();

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, COIN_PORTRAIT_Y);
		b.end();
	}

	@Override
	public void dispose() {
		manager.clear();
		coinManager.clear();
		dragged = EMPTY;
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
