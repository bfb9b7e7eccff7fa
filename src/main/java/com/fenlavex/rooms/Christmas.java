/*
 * Runs the christmas room as a frame loop: update routes each fresh tap to the first matching
 * target in a fixed order (exit, tray, present, a hung ornament, then the tree crown), and draw
 * paints the same hung list in insertion order, so later ornaments cover earlier ones. Until the
 * atlas finishes loading, update only advances the loader and ignores input. State lives in
 * preferences: the hung ornaments as one string, the tray selection, and the day number of the
 * last opened present. loadData runs in the constructor, while saveData is not called within this
 * class.
 */
package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;

/**
 * The christmas tree: pick an ornament from the tray and tap the tree to hang it, tap a hung one
 * to take it off. A present waits under the tree once a day. Portrait, with a banner.
 */
public class Christmas extends AppHandler {

	static final boolean PORTRAIT = true;
	protected static final String folder = "rooms/christmas";
	static final String SavePrep = "christmas_";

	static final int ORNAMENTS = 6, MAX_HUNG = 40;
	static final float ORNAMENT_RADIUS = 20;
	static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

	AssetManager manager;
	CoinManager coinManager;

	TextureRegion backgroundR, treeR, giftR, trayR;
	TextureRegion[] ornamentR = new TextureRegion[ORNAMENTS];

	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);
	Circle giftCirc = new Circle(360, 150, 45);
	Circle[] trayCirc = new Circle[ORNAMENTS];
	/** The tree's crown, where ornaments may hang. */
	Polygon treeBounds = new Polygon(new float[]{70, 190, 410, 190, 240, 600});

	Array<Ornament> hung = new Array<Ornament>();
	int selected;
	/** The day (days since the epoch) the present was last opened. */
	long giftDay;

	public Christmas(Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		coinManager = new CoinManager(game);
		// Six tray circles centred at x 50, 126 … 430 and y 50; they are 76 apart with radius 35,
		// so neighbouring circles never overlap.
		for (int i = 0; i < ORNAMENTS; i++) trayCirc[i] = new Circle(50 + i * 76, 50, 35);
		loadData();
	}

	void loadData() {
		selected = prefs.getInteger(SavePrep + "selected");
		giftDay = prefs.getLong(SavePrep + "giftDay");
		// Each entry is "type,x,y". With nothing saved the split yields one empty entry, whose
		// single field fails the length check, so it is skipped.
		for (String entry : prefs.getString(SavePrep + "ornaments", "").split(";")) {
			String[] v = entry.split(",");
			if (v.length == 3) hung.add(new Ornament(Integer.parseInt(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2])));
		}
	}

	public void saveData() {
		StringBuilder sb = new StringBuilder();
		// An ornament of type 2 at (120.5, 300) is written as "2,120.5,300.0;", the form loadData
		// splits back apart.
		for (Ornament o : hung) sb.append(o.type).append(',').append(o.x).append(',').append(o.y).append(';');
		prefs.putString(SavePrep + "ornaments", sb.toString());
		prefs.putInteger(SavePrep + "selected", selected);
		prefs.putLong(SavePrep + "giftDay", giftDay);
	}

	boolean giftAvailable() {
		// Days are whole epoch days from integer division, so the present returns when that day
		// number changes, not 24 hours after it was opened. A fresh save reads giftDay as 0, so
		// the present is there from the start.
		return System.currentTimeMillis() / DAY_MILLIS > giftDay;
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
			treeR = atlas.findRegion("tree");
			giftR = atlas.findRegion("gift");
			trayR = atlas.findRegion("tray");
			Tools.loadArray(atlas, ornamentR, "ornament");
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

		// The 0.5 stored in backInputT blocks the key here until that value drops below zero
		// again.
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
		for (int i = 0; i < ORNAMENTS; i++) {
			if (trayCirc[i].contains(x, y)) {
				g.playSound(a.softPressS);
				selected = i;
				return;
			}
		}
		// The tray is tested first, so a tap on a tray circle never reaches the present.
		if (giftAvailable() && giftCirc.contains(x, y)) {
			giftDay = System.currentTimeMillis() / DAY_MILLIS;
			g.playSound(a.openGiftS);
			g.addCoins(50);
			coinManager.addCoins(15, giftCirc.x, giftCirc.y);
			return;
		}
		// The ornament drawn last is on top, so it is the one taken off.
		for (int i = hung.size - 1; i >= 0; i--) {
			// A tap within 20 units of a hung ornament removes it and returns, so it never also
			// hangs a new one.
			if (Tools.dst(hung.get(i).x, hung.get(i).y, x, y) < ORNAMENT_RADIUS) {
				g.playSound(a.softPressS);
				hung.removeIndex(i);
				return;
			}
		}
		// Taps outside the crown triangle, or when 40 ornaments already hang, do nothing.
		if (treeBounds.contains(x, y) && hung.size < MAX_HUNG) {
			g.playSound(a.hardPressS);
			hung.add(new Ornament(selected, x, y));
		}
	}

	@Override
	public void dispose() {
		manager.clear();
		coinManager.clear();
	}

	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	@Override
	public void draw() {
		b.begin();
		// The background is drawn with blending off. Blending is then restored for everything
		// layered on top.
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		m.drawTexture(treeR, 240, 370);
		// Each saved type indexes ornamentR directly, so it must lie in 0 to 5.
		for (Ornament o : hung) m.drawTexture(ornamentR[o.type], o.x, o.y);
		if (giftAvailable()) m.drawTexture(giftR, giftCirc.x, giftCirc.y, 1 + g.iconPulse);

		m.drawTexture(trayR, 240, 50);
		for (int i = 0; i < ORNAMENTS; i++) {
			m.drawTexture(ornamentR[i], trayCirc[i].x, trayCirc[i].y, i == selected ? 1.3f + g.iconPulse : 1);
		}
		coinManager.draw();

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, COIN_PORTRAIT_Y);
		b.end();
	}

	static class Ornament {
		int type;
		float x, y;

		Ornament(int type, float x, float y) {
			this.type = type;
			this.x = x;
			this.y = y;
		}
	}
}
