/*
 * Drives the world and level selection menu: it reads per-level stars and unlock flags from
 * Preferences, sums the stars to open whole worlds, and sends each touch either to a world tile or
 * to one of eight level boxes. Picking a world starts a tween on levelTween whose x value, running
 * from 0 to tweenLevelOffset, slides the level boxes in, dims the background and swaps the exit
 * button for a return button. The tweenActive flag ignores touches until the tween callback clears
 * it. load() resets the selection and recounts stars each time the menu is shown.
 */
package com.fenlavex.rooms.angryBirds;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.fenlavex.utils.Tweenable;

public class ABMenu {
	SpriteBatch batch;
	AngryBirds game;
	Preferences prefs;
	/**
	 * Each world holds eight levels, so a level index is world * 8 + slot, and 40 levels span the
	 * 5 worlds.
	 */
	static final int LEVELS_MADE = 40, WORLDS_MADE = 5;
	static final String SAVE_PATH = "angryBirds_";
	float delta;
	public boolean levelUnlocked[] = new boolean[LEVELS_MADE];
	public int starsCollected[] = new int[LEVELS_MADE], lastWorldSelected;
	public int worldToLoad;
	float tweenLevelOffset = 260;
	Circle exitCirc = new Circle(770, 450, 35);
	/**
	 * WORLDS_MADE + 3 gives eight slots, one per level box on a page.
	 */
	Rectangle levelRect[] = new Rectangle[WORLDS_MADE + 3];
	Rectangle worldRect[] = { new Rectangle(16, 246, 256, 164),
			new Rectangle(24, 54, 236, 154),
			new Rectangle(391, 61, 243, 152),
			new Rectangle(301, 255, 231, 170),
			new Rectangle(562, 211, 233, 174) };
	/**
	 * These are cumulative totals: for example, 20 stars opens worlds 0 and 1.
	 */
	static final int STARS_REQUIRED[] = { 0, 16, 32, 48, 64 };

	boolean active, tweenActive;
	protected static final float Sx = Gdx.graphics.getWidth() / 800f;

	private int totalStarsCollected;
	Tweenable levelTween;

	public ABMenu(AngryBirds game) {
		this.game = game;
		batch = game.b;
		prefs = game.prefs;

		levelTween = new Tweenable();

		// Level selection boxes: two rows of four
		int i = 0;
		for (int i2 = 0; i2 < 2; i2++) {
			for (int i3 = 0; i3 < 4; i3++) {
				// Row i2 = 0 sits at y 230 and row 1 at y 30, so slots 0 to 3 form the top row; x
				// steps by 170 from 67.
				levelRect[i] = new Rectangle(67 + i3 * 170, 230 + -i2 * 200, 134,
						187);
				i++;
			}
		}

		loadData();
	}

	public void load() {
		worldToLoad = -1;
		levelTween.setX(0);
		updateTotalStars();
		active = true;
	}

	void updateTotalStars() {
		totalStarsCollected = 0;
		for (int i = 0; i < starsCollected.length; i++)
			totalStarsCollected += starsCollected[i];

		updateLevelsUnlocked();
	}

	private void updateLevelsUnlocked() {
		for (int i2 = 0; i2 < WORLDS_MADE; i2++) {
			// Only the first level of each reached world is unlocked here; other levels keep
			// whatever flag they already have.
			if (totalStarsCollected >= STARS_REQUIRED[i2])
				levelUnlocked[i2 * 8] = true;
		}

	}

	public void update(float delta) {
		this.delta = delta;

		// The press is accepted only while backInputT is below zero, and setting it to 0.5 blocks
		// repeats while it stays non-negative.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && game.g.backInputT < 0) {
			game.g.backInputT = 0.5f;
			if (worldToLoad == -1)
				game.leave();
			else
				toggleLevelSelect(-1);
		}

		if (game.justTouched && !tweenActive) {
			if (worldToLoad > -1) {
				if (exitCirc.contains(game.x, game.y)) {
					toggleLevelSelect(-1);
				}
				for (int i = 0; i < 8; i++) {
					if (levelRect[i].contains(game.x, game.y))
						loadLevel(worldToLoad * 8 + i);
				}
			} else {
				if (exitCirc.contains(game.x, game.y)) {
					game.leave();
				}
				for (int i = 0; i < WORLDS_MADE; i++) {
					// A world tile that is still locked ignores touches.
					if (totalStarsCollected >= STARS_REQUIRED[i])
						if (worldRect[i].contains(game.x, game.y))
							toggleLevelSelect(i);
				}
			}
		}
	}

	void loadLevel(int i) {
		// A locked level gives no sound and no transition.
		if (!levelUnlocked[i])
			return;
		game.g.playSound((game.g.a.softPressS));
		game.level = i;
		game.transition.start(1);
	}

	void toggleLevelSelect(int i) {
		worldToLoad = i;
		// lastWorldSelected is kept on close so draw can still render the outgoing world's boxes
		// while they slide out.
		if (i > -1)
			lastWorldSelected = i;
		tweenActive = true;

		game.g.playSound((game.g.a.softPressS));
		// Opening tweens x to 260 and closing tweens it back to 0, over 0.7 seconds.
		Tween.to(levelTween, 0, 0.7f).target(i > -1? tweenLevelOffset:0).ease(TweenEquations.easeOutQuint)
				.setCallback(new TweenCallback() {

					@Override
					public void onEvent(int type, BaseTween<?> source) {
						tweenActive = false;
					}
				}).start(game.m.tweenManager);
	}

	void loadData() {
		for (int i = 0; i < starsCollected.length; i++)
			starsCollected[i] = prefs
					.getInteger(SAVE_PATH + "starsCollected" + i);
		for (int i = 0; i < levelUnlocked.length; i++)
			levelUnlocked[i] = prefs.getBoolean(SAVE_PATH + "levelUnlocked" + i);

		updateTotalStars();
		// Level 0 is forced open even on a first run, when getBoolean finds no saved flag and
		// returns false.
		levelUnlocked[0] = true;
	}

	public void saveData() {
		for (int i = 0; i < starsCollected.length; i++)
			prefs.putInteger(SAVE_PATH + "starsCollected" + i, starsCollected[i]);
		for (int i = 0; i < levelUnlocked.length; i++)
			prefs.putBoolean(SAVE_PATH + "levelUnlocked" + i, levelUnlocked[i]);
	}

	public void draw() {
		float insetX = 0;
		batch.setColor(1, 1, 1, 1);
		batch.begin();
		batch.disableBlending();
		batch.draw(game.menuR, 0, 0);
		batch.enableBlending();

		for (int i = 0; i < WORLDS_MADE - 1; i++) {
			// World 0 never locks, so lock image i is drawn on worldRect[i + 1].
			if (totalStarsCollected < STARS_REQUIRED[i + 1])
				batch.draw(game.worldLockedR[i], worldRect[i + 1].x,
						worldRect[i + 1].y);
		}

		if (worldToLoad > -1 || tweenActive)
			game.m.drawOverlay(Color.BLACK,
					levelTween.getX()/tweenLevelOffset * 0.7f);
		game.m.drawTexture(game.starR, 40 + insetX, 438, 0.8f);
		game.g.a.font.getData().setScale(0.4f);
		game.g.a.font.draw(batch,
				Integer.toString(totalStarsCollected), 16 + insetX, 448, 50, 1,
				false);
		
		if (worldToLoad > -1 || tweenActive) {
			game.g.a.font.getData().setScale(0.7f);
			int i3 = 0;
			for (int i = 0; i < 2; i++) {
				for (int i2 = 0; i2 < 4; i2++) {
					// The top row starts 260 above its place and slides down, while the bottom row
					// starts 260 below and slides up; both reach offset 0 at x = 260.
					float offset = i3 < 4 ? tweenLevelOffset - levelTween.getX()
							: -tweenLevelOffset + levelTween.getX();
					batch.draw(game.levelBoxR, 67 + i2 * 170, 230 + -i * 200
							+ offset);
					for (int i5 = 0; i5 < starsCollected[8 * lastWorldSelected + i3]; i5++) {
						batch.draw(
								game.starR,
								81.1f + i2 * 170 + i5 * 39.9f,
								241.8f + -i * 200 + offset,
								game.a.w(game.starR) * 0.33f,
								game.a.h(game.starR) * 0.33f);
					}

					if (!levelUnlocked[8 * lastWorldSelected + i3])
						batch.draw(game.levelLockedR, i2 * 170 + 75, 230
								+ -i * 200 + 80 + offset);
					else
						game.g.a.font.draw(batch,
								"" + (i3 + 1), i2 * 170 + 121, 227 + -i
										* 200 + offset + 140.0f);

					i3++;
				}
			}
		}
		// The exit button shrinks and spins away as the return button grows in; at x = 130 both
		// are drawn at scale 0.5.
		game.m.drawTexture(game.g.a.button_exitR, exitCirc.x,
				exitCirc.y, 1 - levelTween.getX()/tweenLevelOffset, -levelTween.getX()/tweenLevelOffset * 360);
		game.m.drawTexture(game.g.a.button_returnR, exitCirc.x,
				exitCirc.y, levelTween.getX()/tweenLevelOffset, levelTween.getX()/tweenLevelOffset * 360);

		batch.end();
	}

	public boolean worldLocked(int levelID) {
		updateTotalStars();
		// For example, levelID 17 gives 2.125, which floors to world 2, so the level stays locked
		// below 32 stars; IDs from 40 up count as locked.
		int i2 = MathUtils.floor(levelID / 8f);
		if (i2 >= STARS_REQUIRED.length)
			return true;
		if (totalStarsCollected < STARS_REQUIRED[i2])
			return true;

		return false;
	}
}
