/*
 * A landscape 800x480 mini-game screen. load() queues an atlas, and update() polls the shared
 * asset manager until it finishes; after that, update() runs the transition, the exit button and
 * the instruction overlay. The instructions start fully shown: tapping play fades them out, while
 * tapping close or exit calls leave() to return to the app loader. draw() renders the background,
 * the exit button, the coins and the overlay in one batch, then the transition and the "Game Over"
 * caption. gameOver() starts transition id 0, and its listener calls reset() to clear the flag.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Align;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class TEMPLATE_LANDSCAPE extends AppHandler {
	/**
	 * Virtual screen size shared by the camera, the debug shape projection and the centered
	 * game-over text width.
	 */
	final static int WIDTH = 800, HEIGHT = 480;
	final static String folder = "games/replace";
	
	OrthographicCamera cam;
	AssetManager manager;
	
	boolean instructions, isTouched, justTouched;
	boolean gameOver;
	
	float instrAlpha;
	
	TextureRegion backgroundR, instructionsR;
	
	/**
	 * Play and close sit over the instructions image; exit uses placement constants from the base
	 * class.
	 */
	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
	
	Transition transition;
	/**
	 * Runs when the transition reports completion, clearing gameOver so the caption stops drawing.
	 */
	TransitionListener listener = new TransitionListener(){
		@Override
		public void transitionDone(int id) {
			reset();
		}
	};
	
	Sound sound;

	public TEMPLATE_LANDSCAPE(Game game){
		super(game);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
		manager = game.appLoader.manager;
		landscape = true;
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}
	
	void reset(){
		gameOver = false;
	}

	float delta;
	float x,y;
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;
		
		// While assets load, only polling runs, so taps and the transition are not processed.
		if (loadingAssets){
			updateAssets();
		} else {
			transition.update(delta);
		
			// Exit reacts only once instructions is false, which already holds during the
			// overlay's fade-out.
			if (justTouched && exitCirc.contains(x, y) && !instructions){
				leave();
				g.playSound(a.hardPressS);
			}
			
			updateInstructions();
		}
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		
		b.begin();
		// Draw background
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		
		// draw default UI
		drawDefaultUI();
		
		// draw instructions
		drawInstructions();
		
		b.end();
		
		// draw game over, transitions
		drawGameOver();
		
	}
	
	private void drawDebug(){
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		ShapeRenderer shapes = m.shapeRenderer;
		shapes.getProjectionMatrix().setToOrtho2D(0,0, WIDTH, HEIGHT);
		shapes.updateMatrices();
		
		// Draw here
		setDebugColor(Color.RED);
		shapes.begin(ShapeRenderer.ShapeType.Filled);
		shapes.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color color){
		m.shapeRenderer.setColor(color.r, color.g, color.b, 0.6f);
	}
	
	void updateInstructions(){
		if (instructions && instrAlpha < 1){
			// Fades at 2 units per second, so going from 0 to 1 takes 0.5 s, clamped at the ends.
			instrAlpha += delta*2;
			if (instrAlpha > 1) instrAlpha = 1;
		}
		
		if (!instructions && instrAlpha > 0){
			instrAlpha -= delta*2;
			if (instrAlpha < 0) instrAlpha = 0;
		}
		
		// Buttons respond only when the overlay is nearly opaque. After play is tapped, alpha
		// drops below 0.95 on the next frame, so play and close cannot fire again during the fade.
		if (justTouched && instrAlpha >= 0.95f){
			if (playCirc.contains(x,y)){
				instructions = false;
				g.playSound(a.hardPressS);
			} else if (closeCirc.contains(x, y)){
				leave();
				g.playSound(a.hardPressS);
			}
		}
	}
	
	@Override
	public void leave(){
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}
	
	@Override
	public void load(){
		g.app = this;
		g.m.setOrientation(false);
		// Overlay starts fully visible, with no fade-in.
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}
	
	private void loadAssets(){
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
	}
	
	private void updateAssets(){
		loadingProgress = manager.getProgress();
		
		// update() returns true only when every queued asset is loaded, so regions are fetched
		// just then.
		if (manager.update()){
			a.loadMusic(Songs.MODERATE);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");
			
			loadingAssets = false;
		}
	}
	
	private void gameOver(){
		gameOver = true;
		transition.start(0);
	}
	
	@Override
	public void dispose(){
		// clear() unloads everything in the shared manager, not only this atlas.
		manager.clear();
	}
	
	private void drawGameOver(){
		transition.draw();
		
		if (gameOver){
			b.begin();
			a.font.setColor(1,1,1,1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0,280, 800, Align.center, true);
			b.end();
		}
	}
	
	private void drawDefaultUI(){
		// Inverse of the overlay: at instrAlpha 0.3 the exit button draws at alpha 0.7.
		float uiAlpha = 1 - instrAlpha;
		
		b.setColor(1,1,1, uiAlpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		// Restore the opaque white tint so later draws are not faded.
		b.setColor(1,1,1,1);
		
		// draw gold coins
		g.drawCoins(0, -47);
	}
	
	private void drawInstructions(){
		// Once fully faded, skip the dark overlay and image entirely.
		if (instrAlpha == 0){
			return;
		}
		
		m.drawOverlay(Color.BLACK, 0.7f*instrAlpha);
		b.setColor(1,1,1, instrAlpha);
		
		// Centered on x=405 and scaled by instrAlpha around its own middle, so the image shrinks
		// as it fades.
		b.draw(instructionsR, 405-a.w(instructionsR)/2,
				25, 
				a.w(instructionsR)/2, 
				a.h(instructionsR)/2, 
				a.w(instructionsR), 
				a.h(instructionsR), 
				instrAlpha, instrAlpha, 0);
		
		b.setColor(1,1,1,1);
	}
}
