/*
 * Provides the bare life cycle of a portrait mini-game: load() shows the instructions at full
 * opacity, calls reset() and queues one texture atlas, and until the atlas is ready update() only
 * polls the AssetManager. Once loaded, update() advances the transition, handles the exit button
 * and fades the instructions. draw() paints the background, the fading exit button and coin count,
 * the instruction panel, then the transition and game-over text. gameOver() starts transition 0,
 * whose listener calls reset() to clear the flag.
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

public class TEMPLATE extends AppHandler {
	OrthographicCamera cam;
	static final int WIDTH = 480, HEIGHT = 800;
	/**
	 * Unlike SwingCopter's folder, this already includes the games/ prefix, so asset paths are
	 * just folder plus file name.
	 */
	static final String folder = "games/replace";

	AssetManager manager;
	TextureRegion backgroundR, instructionsR;
	Sound sound;

	float delta;
	float x, y;
	boolean isTouched, justTouched, instructions, gameOver;
	float instrAlpha;

	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
			exitCirc = new Circle(EXIT_PORTRAIT_X, EXIT_PORTRAIT_Y, EXIT_RADIUS);

	Transition transition;
	TransitionListener listener = new TransitionListener() {
		public void transitionDone(int transitionNum) {
			reset();
		}
	};

	public TEMPLATE(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		manager = game.appLoader.manager;

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = game.main.isTouched;
		justTouched = game.main.justTouched;
		x = game.main.x;
		y = game.main.y;

		// Everything else is skipped until backgroundR and instructionsR are assigned.
		if(loadingAssets) {
			updateAssets();
			return;
		}
		transition.update(delta);

		// Exit is ignored while instructions is set, so only the panel's play and close buttons
		// act then.
		if(justTouched && exitCirc.contains(x, y)) {
			if(!instructions) {
				game.playSound(assets.hardPressS);
				leave();
			}
		}
		updateInstructions();
	}

	@Override
	public void draw() {
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		// The background is drawn opaque, then blending is turned back on for everything drawn
		// over it.
		batch.disableBlending();

		batch.draw(backgroundR, 0, 0);
		batch.enableBlending();

		drawDefaultUI();
		drawInstructions();

		batch.end();
		// Runs after batch.end() because it draws the transition and opens its own batch for the
		// text.
		drawGameOver();
	}

	private void drawDebug() {
        Gdx.gl.glEnable(GL20.GL_BLEND);

		main.shapeRenderer.getProjectionMatrix().setToOrtho2D(0,0,WIDTH,HEIGHT);

		main.shapeRenderer.updateMatrices();
		setDebugColor(Color.RED);
		main.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		

		main.shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color color) {
		main.shapeRenderer.setColor(color.r, color.g, color.b, 0.6f);
	}

	/**
	 * Alpha moves 2 per second, so a full fade takes 0.5 s; buttons react only at alpha ≥ 0.95, so
	 * taps during a fade are ignored.
	 */
	void updateInstructions() {
		if(instructions) {
			if(instrAlpha < 1) {
				instrAlpha += 2 * delta;
				if(instrAlpha > 1) instrAlpha = 1;
			}
		} if(!instructions) {
			if(instrAlpha > 0) {
				instrAlpha -= 2 * delta;
				if(instrAlpha < 0) instrAlpha = 0;
			}
		}

		if(justTouched) {
			if(instrAlpha >= 0.95f) {
				if(playCirc.contains(x, y)) {
					instructions = false;
					game.playSound(assets.hardPressS);
				} else if(closeCirc.contains(x, y)) {
					// leave() only starts the app transition, so the press sound still plays after
					// it.
					leave();
					game.playSound(assets.hardPressS);
				}
			}
		}
	}

	@Override
	public void leave() {
		game.appToLoad = game.appLoader;
		game.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * Called from load() and by listener when the game-over transition ends.
	 */
	void reset() {
		gameOver = false;
	}

	@Override
	public void load() {
		game.app = this;
		game.main.setOrientation(true);

		instrAlpha = 1;
		instructions = true;

		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(game.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();

		//true once all queued assets are loaded
		if(manager.update()) {
			assets.loadMusic(Songs.MODERATE);

			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");

			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		// manager belongs to the loader, so clear() unloads everything it holds, not only this
		// template's atlas.
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
		if(gameOver) {
			batch.begin();
			assets.font.setColor(1, 1, 1, 1);
			assets.font.getData().setScale(1f);
			assets.font.draw(batch, "Game\nOver", 0, 460, WIDTH, Align.center, true);
			batch.end();
		}
	}

	void drawDefaultUI() {
		float alpha = 1 - instrAlpha;

		// Exit button alpha is 1 − instrAlpha, so the button appears as the panel fades away.
		main.drawTexture(assets.button_exitR, exitCirc.x, exitCirc.y, alpha);

		game.drawCoins(0, HEIGHT/5f);
	}

	void drawInstructions() {
		if(instrAlpha == 0) return;

		main.drawOverlay(Color.BLACK, 0.7f * instrAlpha);

		batch.setColor(1, 1, 1, instrAlpha);
		// The panel is scaled by instrAlpha around its own centre, so it shrinks while it fades.
		batch.draw(instructionsR, 245 - assets.w(instructionsR)/2, 200, assets.w(instructionsR)/2,
				assets.h(instructionsR)/2, assets.w(instructionsR), assets.h(instructionsR),
				instrAlpha, instrAlpha, 0);
		batch.setColor(1, 1, 1, 1);
	}
}
