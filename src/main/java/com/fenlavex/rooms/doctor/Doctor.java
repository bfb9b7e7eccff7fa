/*
 * Runs a treatment game: newPatient rolls a patient's look and two to four ailment spots. update
 * routes a fresh tap to the exit, then to the tool buttons, then to an untreated spot under the
 * finger. treat accepts a spot only when the selected tool's index equals its type, and once no
 * spot is left untreated it pays REWARD, counts the patient and starts the nextT countdown. While
 * nextT runs the patient fades out and spot taps are ignored, and when it reaches zero a new
 * patient arrives. The healed count is kept in prefs.
 */
package com.fenlavex.rooms.doctor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.moy7.Game;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;

/**
 * The doctor's office: each patient comes in with wounds, germs and splinters. Pick the tool that
 * treats one (bandage, spray, tweezers) and tap the spot; a patient with every spot treated pays
 * and the next one comes in. Portrait, no banner.
 */
public class Doctor extends AppHandler {

	static final boolean PORTRAIT = true;
	protected static final String folder = "rooms/doctor";
	static final String SavePrep = "doctor_";

	/** Ailment type t is treated by tool t. */
	static final int TYPES = 3, WOUND = 0;
	/**
	 * REWARD is the number of coins paid for each healed patient.
	 */
	static final int PATIENT_LOOKS = 3, REWARD = 15;
	/**
	 * SPOT_RADIUS is both the tap radius of a spot and half the minimum distance between spot
	 * centres; NEXT_DELAY is in seconds.
	 */
	static final float PATIENT_X = 240, PATIENT_Y = 430, SPOT_RADIUS = 35, NEXT_DELAY = 1;

	AssetManager manager;
	CoinManager coinManager;
	TextureRegion backgroundR, bandageR;
	TextureRegion[] patientR = new TextureRegion[PATIENT_LOOKS], ailmentR = new TextureRegion[TYPES],
		toolR = new TextureRegion[TYPES];

	Circle exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_NOADS_Y, EXIT_RADIUS);
	Circle[] toolCirc = new Circle[TYPES];

	int patientLook, selectedTool, healed;
	Array<Ailment> ailments = new Array<Ailment>();
	/** Counts down once the patient is healed; the next one comes in at 0. */
	float nextT;

	public Doctor(Game game) {
		super(game);
		manager = game.appLoader.manager;
		landscape = !PORTRAIT;
		coinManager = new CoinManager(game);
		// The three tool buttons sit at x = 100, 240 and 380, with tool i treating ailment type i.
		for (int i = 0; i < TYPES; i++) toolCirc[i] = new Circle(100 + i * 140, 70, 50);
		// With no saved value the count starts at 0.
		healed = prefs.getInteger(SavePrep + "healed");
	}

	void newPatient() {
		patientLook = MathUtils.random(PATIENT_LOOKS - 1);
		ailments.clear();
		// Both bounds are inclusive, so a patient has from 2 to 4 spots.
		int count = MathUtils.random(2, 4);
		// Spots are placed on the patient's body, apart from each other.
		for (int tries = 0; ailments.size < count && tries < 100; tries++) {
			// Spots fall within 90 px sideways and 130 px up or down of the patient's centre.
			float ax = PATIENT_X + MathUtils.random(-90, 90), ay = PATIENT_Y + MathUtils.random(-130, 130);
			boolean free = true;
			// Any candidate less than 70 px from an existing spot is rejected; after 100 tries the
			// patient keeps fewer spots, but the first try always succeeds, so there is at least
			// one.
			for (Ailment other : ailments) if (Tools.dst(ax, ay, other.x, other.y) < SPOT_RADIUS * 2) free = false;
			// Types are rolled independently, so a patient may have several spots of the same
			// kind.
			if (free) ailments.add(new Ailment(MathUtils.random(TYPES - 1), ax, ay));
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
			bandageR = atlas.findRegion("bandage");
			Tools.loadArray(atlas, patientR, "patient");
			Tools.loadArray(atlas, ailmentR, "ailment");
			Tools.loadArray(atlas, toolR, "tool");
			newPatient();
			g.pet.setShadowActive(true);
			g.pet.setSize(0.35f);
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

		coinManager.update(delta);
		g.pet.lookTowardPointOrRandom(x, y);
		// The nextT > 0 guard makes the countdown trigger newPatient exactly once, after which
		// nextT stays at or below zero.
		if (nextT > 0 && (nextT -= delta) <= 0) newPatient();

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
		// Tools can be switched even while the patient is fading out.
		for (int i = 0; i < TYPES; i++) {
			if (toolCirc[i].contains(x, y)) {
				g.playSound(a.softPressS);
				selectedTool = i;
				return;
			}
		}
		// During the fade, taps on spots are ignored.
		if (nextT > 0) return;
		for (Ailment ailment : ailments) {
			// Only the first untreated spot within reach of the tap is treated.
			if (!ailment.treated && Tools.dst(ailment.x, ailment.y, x, y) < SPOT_RADIUS) {
				treat(ailment);
				return;
			}
		}
	}

	private void treat(Ailment ailment) {
		// With the wrong tool the spot stays untreated and only a sound plays.
		if (ailment.type != selectedTool) {
			g.playSound(a.ouchS);
			return;
		}
		g.playSound(a.hardPressS);
		ailment.treated = true;
		// The patient is paid only once every spot has been treated.
		for (Ailment other : ailments) if (!other.treated) return;

		// Every spot is treated: the patient pays and leaves.
		healed++;
		// No save hook reaches this room, so the count is written as it changes.
		prefs.putInteger(SavePrep + "healed", healed);
		g.addCoins(REWARD);
		g.playSound(a.coinS);
		// Ten coin sprites fly from the patient's centre.
		coinManager.addCoins(10, PATIENT_X, PATIENT_Y);
		nextT = NEXT_DELAY;
	}

	@Override
	public void dispose() {
		manager.clear();
		coinManager.clear();
		// Clearing the countdown means a later visit does not begin halfway through a fade;
		// updateAssets rolls a new patient in any case.
		nextT = 0;
	}

	@Override
	public void leave() {
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();

		// The healed patient fades out before the next one comes in.
		b.setColor(1, 1, 1, nextT > 0 ? nextT / NEXT_DELAY : 1);
		// Halfway through the delay, at nextT = 0.5, the patient and its spots are drawn at 50%
		// opacity.
		m.drawTexture(patientR[patientLook], PATIENT_X, PATIENT_Y);
		for (Ailment ailment : ailments) {
			// A treated wound is drawn with a bandage; spots of other types disappear once
			// treated.
			if (!ailment.treated) m.drawTexture(ailmentR[ailment.type], ailment.x, ailment.y);
			else if (ailment.type == WOUND) m.drawTexture(bandageR, ailment.x, ailment.y);
		}
		b.setColor(Color.WHITE);

		g.pet.draw(60, 150, delta);
		for (int i = 0; i < TYPES; i++) {
			// The selected tool is drawn 1.2 times its size plus g.iconPulse; the others are drawn
			// at their normal size.
			m.drawTexture(toolR[i], toolCirc[i].x, toolCirc[i].y, i == selectedTool ? 1.2f + g.iconPulse : 1);
		}
		coinManager.draw();

		a.font.getData().setScale(0.35f);
		a.font.setColor(Color.WHITE);
		a.font.draw(b, "Healed " + healed, 150, 770, 180, Align.center, false);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y);
		g.drawCoins(0, COIN_PORTRAIT_NOADS_Y);
		b.end();
	}

	static class Ailment {
		int type;
		float x, y;
		boolean treated;

		Ailment(int type, float x, float y) {
			this.type = type;
			this.x = x;
			this.y = y;
		}
	}
}
