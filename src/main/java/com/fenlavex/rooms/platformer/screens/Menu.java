/*
 * Runs the platformer's world and level selection screen. The constructor lays out the level grid
 * and reads saved progress, and load() returns the screen to the world view. update turns touches
 * and the back key into toggleLevelSelect, which slides the level panel open or shut, or into
 * loadLevel, which starts the game overlay. draw renders the screen from the same state.
 * starsCollected and levelUnlocked hold every level at index world * 8 + level, and loadData and
 * saveData keep them in prefs.
 */
package com.fenlavex.rooms.platformer.screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.rooms.platformer.utils.PlatformerAssets;
import com.fenlavex.utils.Tweenable;

/**
 * The platformer's world and level selection. A world opens once enough stars are collected, and
 * a level once the one before it is completed.
 */
public class Menu {
	/**
	 * Prefix of every prefs key, so the stars of index 5 are stored under
	 * "platformer_starsCollected5".
	 */
	static final String Folder = "platformer_";
	public static final int WORLDS_MADE = 6;
	/**
	 * Indexed by world. For example, a total of 40 stars meets the first three entries, so worlds
	 * 0 to 2 open.
	 */
	public static final int STARS_REQUIRED[] = new int[]{0, 18, 40, 64, 88, 112};
	Platformer platformer;
	SpriteBatch batch;
	Preferences prefs;
	float delta;

	/**
	 * Worlds that can be played; the last three come with the "platformer_worlds" purchase.
	 */
	public int worldsAvailable = 3;
	/**
	 * Flat index world * 8 + level. It is set by loadLevel just before the game overlay starts.
	 */
	public int levelToLoad;

	//Level select data
	public int lastWorldSelected;
	/**
	 * -1 means the world view. lastWorldSelected keeps the last world opened, so draw can still
	 * fill the panel while it slides shut after this returns to -1.
	 */
	public int worldToLoad;
	public boolean[] levelUnlocked = new boolean[WORLDS_MADE * 8];
	public int[] starsCollected = new int[WORLDS_MADE * 8];
	private int totalStarsCollected;
	/**
	 * The distance the level boxes slide. levelTween's x runs from 0 (shut) to this value (open),
	 * and draw divides by it to get the open fraction.
	 */
	float tweenLevelOffset = 260;
	Tweenable levelTween;
	/**
	 * Set from the start of a slide until its callback runs. It blocks touches and keeps the panel
	 * drawn while it closes.
	 */
	boolean tweenActive;

	PlatformerAssets assets;
	/**
	 * Shared by the exit button and the return button, which draw swaps in as the panel opens.
	 */
	Circle exitCirc = new Circle(770, 450, 35);
	Rectangle[] levelRect = new Rectangle[8];
	/**
	 * Worlds 0-2 on the top row, 3-5 below; the world selection image shows them there.
	 */
	Rectangle[] worldRect = new Rectangle[]{new Rectangle(30, 230, 220, 170), new Rectangle(290, 230, 220, 170), new Rectangle(550, 230, 220, 170),
			new Rectangle(30, 30, 220, 170), new Rectangle(290, 30, 220, 170), new Rectangle(550, 30, 220, 170)};


	public Menu(Platformer game){
		this.platformer = game;
		this.batch = game.b;
		this.assets = game.a;
		this.prefs = game.prefs;
		levelTween = new Tweenable();

		int l = 0;
		for (int y = 0; y < 2; y++){
			for (int x = 0; x < 4; x++){
				// Columns start at x 67, 237, 407 and 577; rows at y 230 and 30. l = row * 4 +
				// column is the level's number within its world.
				levelRect[l++] = new Rectangle(x * 170 + 67, 230-200*y, 134, 187);
			}
		}
		loadData();
	}

	/**
	 * Shows the world selection; its image is loaded here and let go when a level starts.
	 */
	public void load(){
		worldToLoad = -1;
		// Snaps the panel shut with no slide.
		levelTween.setX(0);
		updateTotalStars();
		assets.loadWorldSelection(PlatformerAssets.LoadType.LOAD);
	}

	public void updateTotalStars(){
		totalStarsCollected = 0;
		for (int i = 0; i < starsCollected.length; i++){
			totalStarsCollected += starsCollected[i];
		}
		updateLevelsUnlocked();
	}

	private void updateLevelsUnlocked(){
		//Loop through world array and determine if world is unlocked
		for (int w = 0; w < WORLDS_MADE; w++){
			// This only ever sets flags to true, so it opens the first level of each world whose
			// requirement is met.
			if (totalStarsCollected >= STARS_REQUIRED[w]){
				levelUnlocked[w * 8] = true;
			}
		}
	}

	public void update(float delta){
		this.delta = delta;

		if (Gdx.input.isKeyJustPressed(Keys.BACK)){
			// Back leaves the screen from the world view and closes the panel from the level view.
			if (worldToLoad == -1)	platformer.leave();
			else	toggleLevelSelect(-1);
		}

		// Touches are ignored while the panel is sliding or a level is starting.
		if (platformer.justTouched && !tweenActive && !platformer.overlay.active()){
			if (worldToLoad > -1){
				if (exitCirc.contains(platformer.x, platformer.y)){
					toggleLevelSelect(-1);
				}
				for (int i = 0; i < 8; i++){
					if (levelRect[i].contains(platformer.x, platformer.y)){
						// loadLevel ignores levels that are still locked.
						loadLevel(worldToLoad * 8 + i);
					}
				}

			}else{
				if (exitCirc.contains(platformer.x, platformer.y)){
					platformer.leave();
				}
				for (int i = 0; i < worldsAvailable; i++){
					if (!worldLocked(i * 8) && worldRect[i].contains(platformer.x, platformer.y)){
						toggleLevelSelect(i);
					}
				}
			}
		}
	}

	void loadLevel(int l){
		if (!levelUnlocked[l])	return;
		platformer.g.playSound(platformer.g.a.softPressS);
		levelToLoad = l;
		// While the overlay is active, update ignores further touches.
		platformer.overlay.start(Platformer.GAME);
	}

	void toggleLevelSelect(int world){
		worldToLoad = world;
		if (world > -1) 	lastWorldSelected = world;
		tweenActive = true;
		platformer.g.playSound(platformer.g.a.softPressS);
		// Tweens levelTween's x to 260 to open the panel or to 0 to shut it, over 0.7 s.
		Tween.to(levelTween , 0, 0.7f).target(world>-1?tweenLevelOffset:0).ease(TweenEquations.easeOutQuint).setCallback(new TweenCallback(){

			@Override
			public void onEvent(int type, BaseTween<?> source) {
				tweenActive = false;
			}

		}).start(platformer.m.tweenManager);
	}

	void loadData(){
		// Keys that were never saved read as 0 and false.
		for (int i = 0; i < starsCollected.length; i++)	starsCollected[i] = prefs.getInteger(Folder + "starsCollected" + i);
		for (int i = 0; i < levelUnlocked.length; i++)	levelUnlocked[i] = prefs.getBoolean(Folder + "levelUnlocked" + i);
		updateTotalStars();
		// The first level stays playable even with no saved data.
		levelUnlocked[0] = true;
	}

	public void saveData(){
		for (int i = 0; i < starsCollected.length; i++){
			prefs.putInteger(Folder + "starsCollected" + i, starsCollected[i]);
		}
		for (int i = 0; i < levelUnlocked.length; i++){
			prefs.putBoolean(Folder + "levelUnlocked" + i, levelUnlocked[i]);
		}
	}

	public void draw(){
		// Uses 800 by 480 units, the space the touch rectangles and circles are laid out in.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		batch.setColor(1, 1,1,1);

		//Draw Bg
		batch.begin();
		batch.disableBlending();
		batch.draw(assets.worldSelectionT, 0, 0);
		batch.enableBlending();

		platformer.g.a.font.getData().setScale(0.5f);
		for (int w = 0; w < worldsAvailable; w++){
			// worldLockedR is indexed from w - 1 because world 0 has no lock image.
			if (w > 0 && totalStarsCollected < STARS_REQUIRED[w])	batch.draw(assets.worldLockedR[w - 1], worldRect[w].x, worldRect[w].y);
			platformer.g.a.font.draw(batch, "World " + (w + 1), worldRect[w].x, worldRect[w].y + worldRect[w].height - 20, worldRect[w].width, Align.center, false);
		}

		// Darkens up to 0.7 alpha with the open fraction. For example, x = 130 gives 0.7 * 130 /
		// 260 = 0.35.
		if (worldToLoad > -1 || tweenActive)	platformer.m.drawOverlay(Color.BLACK, 0.7f * (levelTween.getX()/tweenLevelOffset));
		platformer.m.drawTexture(assets.starR, 40, 438, 0.8f);
		platformer.g.a.font.getData().setScale(0.4f);
		platformer.g.a.font.draw(batch, Integer.toString(totalStarsCollected), 16, 448, 50, Align.center, false);

		if (worldToLoad > -1 || tweenActive){
			platformer.g.a.font.getData().setScale(0.7f);
			int l = 0;
			float offset;
			for (int y = 0; y < 2; y++){
				for (int x = 0; x < 4; x++){
					// The top row starts 260 above its place and the bottom row 260 below; both
					// meet their places when x reaches 260.
					if (l < 4){
						offset = tweenLevelOffset - levelTween.getX();
					}else{
						offset = -tweenLevelOffset +levelTween.getX();
					}
					batch.draw(assets.levelBoxR, x * 170 + 67, 230 - y * 200 + offset);
					//Draw collected stars
					for (int s = 0; s < starsCollected[lastWorldSelected * 8 + l]; s++){
						batch.draw(assets.starR, s * 39.9f + (81.1f + x * 170), 241.8f - y * 200 + offset, 0.33f * assets.w(assets.starR), 0.33f * assets.h(assets.starR));
					}

					if (!levelUnlocked[l + lastWorldSelected * 8]){
						batch.draw(assets.levelLockedR, x * 170 + 67 + 42, 310 - y * 200 + offset);
					}else	platformer.g.a.font.draw(batch, (l+1)+"", x * 170 + 67, 227 - y * 200 + offset + 140, 134, Align.center, false);
					l++;
				}
			}
		}

		// As the panel opens, the exit button shrinks to nothing while turning -360 degrees, and
		// the return button grows from nothing while turning 360.
		platformer.m.drawTexture(platformer.g.a.button_exitR, exitCirc.x, exitCirc.y, 1 - levelTween.getX()/tweenLevelOffset,  -360 * (levelTween.getX()/tweenLevelOffset));
		platformer.m.drawTexture(platformer.g.a.button_returnR, exitCirc.x, exitCirc.y, levelTween.getX()/tweenLevelOffset, 360 * (levelTween.getX()/tweenLevelOffset));
		batch.end();
	}

	/**
	 * A level's world is locked until the star total reaches its requirement; anything past the
	 * last world counts as locked.
	 */
	public boolean worldLocked(int l){
		updateTotalStars();
		// Converts a level index to its world; for example, l = 19 gives world 2.
		int o = MathUtils.floor((float)l/8);
		// Anything past the last world counts as locked.
		if (o >= STARS_REQUIRED.length)	return true;

		return totalStarsCollected < STARS_REQUIRED[o];
	}
}
