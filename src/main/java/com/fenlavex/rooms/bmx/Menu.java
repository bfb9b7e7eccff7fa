/*
 * Runs the BMX world and level select screen, with per-level star counts and unlock flags kept in
 * Preferences. The star total decides which worlds open, and a tween on levelTween slides the
 * eight-level grid of the chosen world in and out. The constructor builds the hit boxes and loads
 * saved data. load() resets the screen before it is shown, update() reads input each frame, draw()
 * renders it, and saveData() writes the arrays back.
 */
package com.fenlavex.rooms.bmx;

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
import com.fenlavex.utils.Tweenable;

public class Menu{
	static final String Folder = "BMX_";
	public static final int WORLDS_MADE = 3;
	protected static final float Sx = Gdx.graphics.getWidth()/800f;
	static final int STARS_REQUIRED[] = new int[]{0, 18, 40};
	Bmx bmx;
	boolean active;
	SpriteBatch batch;
	Preferences prefs;
	float delta;
	
	//Level select data
	public int lastWorldSelected;
	public int worldToLoad;
	/**
	 * Both arrays hold eight slots per world, indexed world * 8 + level, so world 1 level 3 is
	 * slot 11.
	 */
	public boolean[] levelUnlocked = new boolean[WORLDS_MADE * 8];
	public int[] starsCollected = new int[WORLDS_MADE * 8];
	private int totalStarsCollected;
	float tweenLevelOffset = 260;
	Tweenable levelTween;
	boolean tweenActive;
	
	BmxAssets assets;
	Circle exitCirc = new Circle(770, 450, 35);
	Rectangle[] levelRect = new Rectangle[8];
	Rectangle[] worldRect = new Rectangle[]{new Rectangle(16, 236, 336, 181), new Rectangle(388, 255, 396, 149), new Rectangle(159, 31, 438, 199)};
	
	
	public Menu(Bmx game){
		this.bmx = game;
		this.batch = game.b;
		this.assets = game.assets;
		this.prefs = game.prefs;
		levelTween = new Tweenable();
		
		// Fills the grid row by row: slots 0-3 sit on the top row at y 230 and slots 4-7 on the
		// bottom row at y 30, 170 units apart horizontally.
		int l = 0;
		for (int y = 0; y < 2; y++){
			for (int x = 0; x < 4; x++){
				levelRect[l++] = new Rectangle(x * 170 + 67, 230-200*y, 134, 187);
				
			}
		}
		loadData();
	}
	
	public void load(){
		worldToLoad = -1;
		levelTween.setX(0);
		updateTotalStars();
		active = true;
	}
	
	void updateTotalStars(){
		totalStarsCollected = 0;
		for (int i = 0; i < starsCollected.length; i++){
			totalStarsCollected += starsCollected[i];			
		}
		updateLevelsUnlocked();
	}
	
	/**
	 * Only ever sets flags to true. With 20 stars, worlds 0 and 1 (thresholds 0 and 18) open slots
	 * 0 and 8, while world 2 stays shut until 40.
	 */
	private void updateLevelsUnlocked(){
		//Loop through world array and determine if world is unlocked
		for (int w = 0; w < WORLDS_MADE; w++){
			if (totalStarsCollected >= STARS_REQUIRED[w]){
				levelUnlocked[w * 8] = true;
			}
		}
	}
	
	public void update(float delta){
		this.delta = delta;
		
		// Acts only while bmx.g.backInputT is below zero, then sets it to 0.5, so a held key does
		// not fire on every frame.
		if (Gdx.input.isKeyPressed(Keys.BACK) && bmx.g.backInputT < 0){
			bmx.g.backInputT = 0.5f;
			if (worldToLoad == -1)	bmx.leave();
			else	toggleLevelSelect(-1);
		}
		
		// Touches are ignored while a tween runs, so the grid cannot be used half-slid.
		if (bmx.justTouched && !tweenActive){
			if (worldToLoad > -1){
				if (exitCirc.contains(bmx.x, bmx.y)){
					toggleLevelSelect(-1);
				}
				for (int i = 0; i < 8; i++){
					if (levelRect[i].contains(bmx.x, bmx.y)){
						// Maps the grid box to the global slot; locked slots are rejected in
						// loadLevel.
						loadLevel(worldToLoad * 8 + i);
					}
				}
				
			}else{
				if (exitCirc.contains(bmx.x, bmx.y)){
					bmx.leave();
				}
				for (int i = 0; i < WORLDS_MADE; i++){
					if (totalStarsCollected >= STARS_REQUIRED[i] && worldRect[i].contains(bmx.x, bmx.y)){
						toggleLevelSelect(i);
					}
					
				}
				
			}
		}
	}
	
	void loadLevel(int l){
		if (!levelUnlocked[l])	return;
		bmx.g.playSound(bmx.g.a.softPressS);
		bmx.level = l;
		bmx.transition.start(1);
	}
	
	void toggleLevelSelect(int world){
		worldToLoad = world;
		// lastWorldSelected survives a close (world -1), so draw can keep showing the closing grid
		// while it slides out.
		if (world > -1) 	lastWorldSelected = world;
		tweenActive = true;
		bmx.g.playSound(bmx.g.a.softPressS);
		// Moves levelTween's x to 260 when opening or back to 0 when closing, over 0.7 s; the
		// callback clears tweenActive and so unblocks touch input.
		Tween.to(levelTween , 0, 0.7f).target(world>-1?tweenLevelOffset:0).ease(TweenEquations.easeOutQuint).setCallback(new TweenCallback(){

			@Override
			public void onEvent(int type, BaseTween<?> source) {
				tweenActive = false;
				
			}
			
		}).start(bmx.m.tweenManager);
	}
	
	void loadData(){
		// Missing keys read as 0 and false, so a first run starts with no stars and nothing
		// unlocked.
		for (int i = 0; i < starsCollected.length; i++)	starsCollected[i] = prefs.getInteger(Folder + "starsCollected" + i);
		for (int i = 0; i < levelUnlocked.length; i++)	levelUnlocked[i] = prefs.getBoolean(Folder + "levelUnlocked" + i);
		updateTotalStars();
		// Set after the saved flags are read so the first level is always playable.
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
		batch.setColor(1, 1,1,1);
		
		//Draw Bg
		batch.begin();
		// Blending is turned off for the full-screen background and back on before the pieces that
		// need it.
		batch.disableBlending();
		batch.draw(assets.menuR, 0, 0);
		batch.enableBlending();
		
		// w 0 and 1 stand for worlds 1 and 2, since world 0 needs no stars.
		for (int w = 0; w < 2; w++){
			if (totalStarsCollected < STARS_REQUIRED[w + 1])	batch.draw(assets.worldLockedR[w], worldRect[w+1].x, worldRect[w+1].y);
		}
		
		if (worldToLoad > -1 || tweenActive)	bmx.m.drawOverlay(Color.BLACK, 0.7f * (levelTween.getX()/tweenLevelOffset));
		bmx.m.drawTexture(assets.starR, 40, 438, 0.8f);
		bmx.g.a.font.getData().setScale(0.4f);
		bmx.g.a.font.draw(batch, Integer.toString(totalStarsCollected), 16, 448, 50, Align.center, false);
		
		if (worldToLoad > -1 || tweenActive){
			bmx.g.a.font.getData().setScale(0.7f);
			int l = 0;
			float offset;
			for (int y = 0; y < 2; y++){
				for (int x = 0; x < 4; x++){
					// The top row starts 260 above its place and the bottom row 260 below. At getX
					// 0 the offsets are +260 and -260, and at getX 260 both reach 0, so the rows
					// meet.
					if (l < 4){
						offset = tweenLevelOffset - levelTween.getX();
					}else{
						offset = -tweenLevelOffset +levelTween.getX();
					}
					batch.draw(assets.levelBoxR, x * 170 + 67, 230 - y * 200 + offset);
					//Draw collected stars
					for (int s = 0; s < starsCollected[lastWorldSelected * 8 + l]; s++){
						batch.draw(assets.starR, s * 39.9f + (81.1f + x * 170), 241.8f - y * 200 + offset, 0.33f * bmx.a.w(assets.starR), 0.33f * bmx.a.h(assets.starR));
					}
					
					if (!levelUnlocked[l + lastWorldSelected * 8]){
						batch.draw(assets.levelLockedR, x * 170 + 67 + 75, 310 - y * 200 + offset);
					}else	bmx.g.a.font.draw(batch, (l+1)+"", x * 170 + 67 + 121, 227 - y * 200 + offset + 140);
					l++;
				}
			}
		}
		
		
		// With t = getX/260, the exit button's fourth argument falls from 1 to 0 while the return
		// button's rises from 0 to 1, and the fifth runs to -360 and +360.
		bmx.m.drawTexture(bmx.g.a.button_exitR, exitCirc.x, exitCirc.y, 1 - levelTween.getX()/tweenLevelOffset,  -360 * (levelTween.getX()/tweenLevelOffset));
		bmx.m.drawTexture(bmx.g.a.button_returnR, exitCirc.x, exitCirc.y, levelTween.getX()/tweenLevelOffset, 360 * (levelTween.getX()/tweenLevelOffset));
		batch.end();
	}
	
	public boolean worldLocked(int l){
		// Recomputes the total, and with it the unlock flags, before testing. Level 17 maps to
		// world 2 and is locked below 40 stars; any world past the table counts as locked.
		updateTotalStars();
		int o = MathUtils.floor((float)l/8);
		if (o >= STARS_REQUIRED.length)	return true;
		
		return totalStarsCollected < STARS_REQUIRED[o];
	}
}
