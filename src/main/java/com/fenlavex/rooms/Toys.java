/*
 * Runs a room where toys are bought from a shelf with coins and then behave as bouncing bodies
 * that the player can drag and fling. Each frame update reads input, advances any drag, then moves
 * every owned toy that is not being dragged under gravity, with bounces off the floor, the ceiling
 * and the side walls. A new touch is tested against the exit first, then the shelf slots, then the
 * toys lying in the room. The pos and vel arrays share their index with PRICE and toyR; positions
 * come from prefs in the constructor and go back in saveData. Until the atlas has finished
 * loading, update only polls the loader.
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
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.Storage;
import com.fenlavex.utils.Tools;

/**
 * Toy room. Toys are bought from the shelf at the top and then lie in the room, where they can be
 * dragged and thrown: they fall, bounce off the floor and the walls, and a toy thrown at the pet
 * startles it. Owned toys and where they lie are saved.
 */
public class Toys extends AppHandler {

	static final boolean PORTRAIT = true;
	protected static final String folder = "rooms/toys";
	static final String SavePrep = "toys_";

	/**
	 * Index i is at once a toy's shelf slot, its atlas region and its save key; a price of 0 makes
	 * owned true without any unlock, so toy 0 is free.
	 */
	static final int[] PRICE = {0, 150, 300, 500, 800, 1200};
	static final int NONE = -1;
	/**
	 * Gravity is in pixels per second squared; BOUNCE keeps 60% of the speed on each rebound, so a
	 * toy hitting the floor at -500 leaves it at 300.
	 */
	static final float GRAVITY = -1200, BOUNCE = 0.6f, MAX_SPEED = 1500;
	/**
	 * FLOOR and CEILING bound a toy's edges vertically; PET_X is where the pet is drawn and what
	 * petBounds is centred on.
	 */
	static final float FLOOR = 110, CEILING = 620, PET_X = 240;

	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	/**
	 * One tap circle per shelf slot, 72 px apart from x = 60, so slot 5 sits at x = 420.
	 */
	Circle[] shelfBounds = new Circle[PRICE.length];
	/**
	 * A 110 px wide box standing on the floor and centred on the pet; move tests toy centres
	 * against it.
	 */
	Rectangle petBounds = new Rectangle(PET_X - 55, FLOOR, 110, 120);

	Storage storage;
	Vector2[] pos = new Vector2[PRICE.length], vel = new Vector2[PRICE.length];
	/**
	 * dragged holds the index of the toy under the finger, or NONE; prevX and prevY hold the
	 * previous finger point, from which the throw speed is derived; startledT is the pet's
	 * cooldown before it can be startled again.
	 */
	int dragged = NONE;
	float prevX, prevY, startledT;

	AssetManager manager;
	TextureRegion backgroundR, shelfR;
	TextureRegion[] toyR = new TextureRegion[PRICE.length];

	public Toys(Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		storage = new Storage(game, "toys");
		for (int i = 0; i < PRICE.length; i++) {
			shelfBounds[i] = new Circle(60 + i * 72, 680, 32);
			vel[i] = new Vector2();
		}
		loadData();
	}

	void loadData() {
		for (int i = 0; i < PRICE.length; i++) {
			// A toy with no saved position waits below its shelf slot, 40 px above the floor.
			pos[i] = new Vector2(prefs.getFloat(SavePrep + "x" + i, 60 + i * 72), prefs.getFloat(SavePrep + "y" + i, FLOOR + 40));
		}
	}

	public void saveData() {
		for (int i = 0; i < PRICE.length; i++) {
			prefs.putFloat(SavePrep + "x" + i, pos[i].x);
			prefs.putFloat(SavePrep + "y" + i, pos[i].y);
		}
		storage.save();
	}

	boolean owned(int i) {
		return PRICE[i] == 0 || storage.isUnlocked(0, i);
	}

	float radius(int i) {
		// Half the region's drawn width, so this reads toyR and gives nothing useful until
		// updateAssets has filled it.
		return a.w(toyR[i]) / 2f;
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
			shelfR = atlas.findRegion("shelf");
			Tools.loadArray(atlas, toyR, "toy");
			loadingAssets = false;

			g.pet.setShadowActive(true);
			g.pet.setSize(0.6f);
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

		// While a toy is being dragged, the pet watches the toy rather than the finger.
		g.pet.lookTowardPointOrRandom(dragged == NONE ? x : pos[dragged].x, dragged == NONE ? y : pos[dragged].y);
		// The timer keeps falling below zero; move only checks startledT <= 0.
		startledT -= delta;
		updateDrag(delta);
		for (int i = 0; i < PRICE.length; i++) {
			// The dragged toy is skipped so that it stays exactly under the finger, with no
			// gravity applied.
			if (owned(i) && i != dragged) move(i, delta);
		}

		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = 0.5f;
			leave();
		}

		// Only a fresh touch reaches the hit tests below, and the first one that matches ends the
		// frame.
		if (!justTouched) return;
		if (exitCirc.contains(x, y)) {
			g.playSound(a.hardPressS);
			leave();
			return;
		}
		for (int i = 0; i < PRICE.length; i++) {
			if (shelfBounds[i].contains(x, y)) {
				takeFromShelf(i);
				return;
			}
		}
		// Searching from the last index picks the toy drawn on top, since draw paints toys in
		// increasing order; the grab area reaches 10 px past the toy's radius.
		for (int i = PRICE.length - 1; i >= 0; i--) {
			if (owned(i) && pos[i].dst(x, y) < radius(i) + 10) {
				dragged = i;
				// Resetting the previous point to the grab point keeps the first drag frame from
				// reporting a jump as speed.
				prevX = x;
				prevY = y;
				return;
			}
		}
	}

	/** A dragged toy follows the finger and leaves it with the finger's speed. */
	void updateDrag(float delta) {
		if (dragged == NONE) return;
		if (!isTouched) {
			// On release the toy keeps the last frame's finger speed, capped: 40 px in 1/60 s is
			// 2400 px/s, which is limited to 1500.
			vel[dragged].limit(MAX_SPEED);
			dragged = NONE;
			return;
		}
		// With a zero delta the velocity keeps its previous value instead of being divided by
		// zero.
		if (delta > 0) vel[dragged].set((x - prevX) / delta, (y - prevY) / delta);
		pos[dragged].set(x, y);
		prevX = x;
		prevY = y;
	}

	void move(int i, float delta) {
		Vector2 p = pos[i], v = vel[i];
		float r = radius(i);
		// Velocity is updated before position, so the gravity of this frame already moves the toy.
		v.y += GRAVITY * delta;
		p.mulAdd(v, delta);
		// On hitting the floor the toy is snapped to rest on it and its vertical speed is
		// reflected and damped; the sound plays only when it was falling faster than 200 px/s, so
		// small rebounds stay quiet.
		if (p.y - r < FLOOR) {
			p.y = FLOOR + r;
			if (v.y < -200) g.playSound(a.boingS[MathUtils.random(a.boingS.length - 1)], 0.5f);
			v.y = -v.y * BOUNCE;
			// Resting on the floor, it rolls to a stop.
			v.x -= v.x * Math.min(1, 3 * delta);
		} else if (p.y + r > CEILING && v.y > 0) {
			// The v.y > 0 test reflects only a toy moving upward, so one that is already falling
			// back is not flipped again.
			v.y = -v.y * BOUNCE;
		}
		// The side walls at 0 and 480 reflect only outward motion, then the clamp puts the toy
		// back inside the room.
		if (p.x - r < 0 && v.x < 0 || p.x + r > 480 && v.x > 0) v.x = -v.x * BOUNCE;
		p.x = MathUtils.clamp(p.x, r, 480 - r);

		// A toy moving faster than 300 px/s whose centre is inside the pet's box startles it at
		// most once a second and is sent back horizontally.
		if (v.len() > 300 && startledT <= 0 && petBounds.contains(p)) {
			startledT = 1;
			v.x = -v.x * BOUNCE;
			g.playSound(a.pokeS);
			g.pet.spine.setAnimation("reaction_surprised", false);
			g.pet.addIdle();
		}
	}

	/** An owned toy drops from the shelf into the room; another is bought if the coins suffice. */
	void takeFromShelf(int i) {
		if (!owned(i)) {
			// Without enough coins nothing happens, not even a sound.
			if (g.coins < PRICE[i]) return;
			g.coins -= PRICE[i];
			g.playSound(a.purchaseS);
			storage.unlock(0, i);
		} else {
			g.playSound(a.softPressS);
		}
		// Whether just bought or already owned, the toy is dropped again from under its slot with
		// a random sideways speed of up to 150 px/s, wherever it was lying before.
		pos[i].set(shelfBounds[i].x, CEILING - 60);
		vel[i].set(MathUtils.random(-150, 150), 0);
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		b.draw(shelfR, 0, 630);
		a.font.setColor(Color.WHITE);
		a.font.getData().setScale(0.25f);
		for (int i = 0; i < PRICE.length; i++) {
			Circle c = shelfBounds[i];
			// Shelf icons are scaled to fit a 56 by 56 box whatever the size of the region.
			m.drawTexture(toyR[i], c.x, c.y, Tools.getTextureScale(toyR[i], 56, 56));
			if (!owned(i)) {
				m.drawTexture(a.shopLockR, c.x, c.y, 0.5f);
				a.font.draw(b, Integer.toString(PRICE[i]), c.x - 36, c.y - 30, 72, Align.center, false);
			}
		}

		g.pet.draw(PET_X, FLOOR, delta);
		for (int i = 0; i < PRICE.length; i++) {
			if (owned(i)) m.drawTexture(toyR[i], pos[i].x, pos[i].y);
		}

		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, COIN_PORTRAIT_NOADS_Y);
		b.end();
	}

	@Override
	public void dispose() {
		manager.clear();
		dragged = NONE;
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
