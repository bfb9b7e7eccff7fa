/*
 * A landscape minigame in which a board and pet ride a row of eight waves that scroll left. The
 * player flings up or down to raise or lower the current wave so that it matches the height of the
 * next one. update scrolls the scene and moves the waves and camera; changeCurrentWave runs each
 * time a wave passes the left edge and is relocated to the right end, and it ends the run on a
 * mismatch. draw renders the fixed background, then the waves and hero in camera space, then the
 * screen-space UI. After load, update does nothing but poll the shared AssetManager until every
 * queued asset is ready.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class Surfer extends AppHandler {
	static final String folder = "surfer";
	TextureRegion boardR, instructionsR;
	TextureRegion sunR, cloudR;
	TextureRegion backgroundR;
	
	Wave currentWave, nextWave;
	Texture waveT, waveGreenT;
	
	float waveOffset, waveOffsetT, waveSpeedT;
	float waveBob;
	/**
	 * The two background copies sit 800 apart and leapfrog each other to tile horizontally.
	 */
	float bk0, bk1 = WIDTH;
	float sunX = 700;
	float heroY;
	
	boolean isTouched, justTouched;
	float instrAlpha;
	float nextX;
	
	boolean instructions;
	float speedMultiplier = 1;
	float delta, x, y;
	int wavesRelocated;
	
	Sound swipeS, crashS;
	boolean gameOver;
	
	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
	
	Vector2 camLerp = new Vector2(), camTarget = new Vector2();
	static final int HEIGHT = 480, WIDTH = 800;
	private static final float WAVE_SPD = 170;
	OrthographicCamera cam;
	
	AssetManager manager;
	Transition transition;
	static final int MUSIC = 4;
	
	Array<Wave> waves = new Array<Surfer.Wave>();
	Array<Cloud> clouds = new Array<Surfer.Cloud>();
	/**
	 * Once the game-over transition finishes, the listener resets the waves.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override public void transitionDone (int screen) {
			reset();
		}
	};
	GestureDetector.GestureAdapter adapter = new GestureDetector.GestureAdapter() {
		@Override public boolean fling (float velocityX, float velocityY, int button) {
			if (currentWave == null) return false;
			
			// After negation, a value above 800 raises the current wave and one below -800 lowers
			// it; slower flings are consumed without effect.
			velocityY *= -Tools.Sx;
			if (velocityY > 800) {
				currentWave.raise();
			} else if (velocityY < -800) {
				currentWave.lower();
			}
			return true;
		}
	};
	GestureDetector detector;
	Circle bounds = new Circle();

	public Surfer(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		landscape = true;
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		for (int i = 0; i < 4; i++) clouds.add(new Cloud());
		detector = new GestureDetector(adapter);
	}
	
	/**
	 * Rebuilds the waves from nextX 0, placing them at x 0, 240, … 1680, so nextX ends at 1920,
	 * right after the last wave. Outside instructions each construction counts as a relocation, so
	 * waves 0–3 stay at height 1 and waves 4–7 get random heights.
	 */
	void reset() {
		gameOver = false;
		waves.clear();
		wavesRelocated = 0;
		waveOffset = 0;
		speedMultiplier = 1;
		nextX = 0;
		for (int i = 0; i < 8; i++) {
			waves.add(new Wave(i));
		}
		currentWave = waves.get(1);
		nextWave = waves.get(2);
		waves.get(0).complete = true;
		currentWave.complete = true; //first wave is always complete
	}

	@Override
	public void update(float delta) {
		
		// Frame state
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x; y = g.y;
		
		// Loading Assets
		if (loadingAssets) {
			updateAssets();
			return;
		}
		transition.update(delta);
		if (gameOver) return;
		
		// Game Code
		if (justTouched && exitCirc.contains(x, y) && !instructions) leave();
		
		waveBob += 260 * delta * speedMultiplier;
		// waveOffset cycles through 0–60 and is used as the source x when drawing wave textures,
		// which scrolls their surface.
		waveOffset += delta*50*speedMultiplier;
		if (waveOffset > 60) waveOffset = 0;
		
		sunX -= delta*5;
		if (sunX < -170) sunX = WIDTH + 5;
		
		bk0 -= delta * 30 * speedMultiplier;
		bk1 -= delta * 30 * speedMultiplier;
		// A copy that is fully off the left edge jumps 1600 to the right, behind the other copy.
		if (bk0 <= -WIDTH) bk0 += WIDTH * 2;
		if (bk1 <= -WIDTH) bk1 += WIDTH * 2;
		
		float speed = delta * WAVE_SPD * speedMultiplier;
		// nextX moves with the waves, so it always marks the slot just right of the rightmost
		// wave.
		nextX -= speed;
		
		// Everything runs at half speed while the current wave is near the hero's x and the next
		// wave differs in height, which gives the player time to fling.
		if (currentWave.height != nextWave.height && currentWave.posX < 105) {
			speedMultiplier = 0.5f;
		} else {
			speedMultiplier = 1;
		}
		
		// The loop runs backwards; relocating a wave can change currentWave, and changeCurrentWave
		// runs once per wave that wraps.
		for (int i = waves.size-1; i >= 0; i--) {
			Wave wave = waves.get(i);
			wave.update();
			wave.posX -= speed;
			if(wave.posX < -250) {
				wave.relocate();
				changeCurrentWave();
			}
		}
		
		// posY is height*120 - 240, so heights 0, 1, 2 put the hero at y 160, 280 and 400.
		heroY = currentWave.posY + 400;
		
		camTarget.set(400, heroY);
		// The camera closes 7% of the gap to the hero each frame, and the clamp to 240 keeps the
		// view from going below y 0.
		camLerp.lerp(camTarget, 0.07f);
		
		// bounds is the hero's coin pickup circle, which Wave.update tests.
		bounds.radius = 26;
		bounds.setPosition(160, heroY + 45);
		
		cam.position.y = camLerp.y;
		if (cam.position.y < 240) cam.position.y = 240;
		
		updateInstructions();
	}

	/**
	 * Indices wrap around the array: with index 6, next is 7 and after is 0; with index 7, next is
	 * 0 and after is 1. A crash returns before nextWave is updated.
	 */
	private void changeCurrentWave() {
		int next = currentWave.index + 1;
		int after = currentWave.index + 2;
		if (next > waves.size-1) next = 0;
		if (after > waves.size-1) after -= waves.size;
		
		for (Wave wave : waves) {
			if (wave.index == next) {
				// A wave that is still mid-transition also crashes, because its height field
				// changes only when the animation arrives.
				if (currentWave.height != wave.height || currentWave.transition) {
					g.playSound(crashS);
					gameOver();
					return;
				} 
				currentWave = wave;
				wave.complete = true;
			}
			if (wave.index == after) nextWave = wave;
		}
	}

	@Override
	public void draw() {
		// Backgrounds
		b.begin();
		// The batch still uses the 800x480 screen projection set at the end of the previous draw;
		// blending is off only for the two background copies.
		b.disableBlending();
		b.draw(backgroundR, (int) bk0, 0);
		b.draw(backgroundR, (int) bk1, 0);
		b.enableBlending();
		b.draw(sunR, sunX, 360);
		for (Cloud cloud : clouds) cloud.render();
		b.end();
		
		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// Wave 
		float waveY = MathUtils.sinDeg(waveBob)*3;
		// One phase drives a 3-unit vertical bob and a board tilt of 5±6 degrees.
		float boardDeg = MathUtils.cosDeg(waveBob)*6 + 5;
		m.drawTexture(boardR, 183, heroY + 12 + waveY, 1, boardDeg);
		
		// Pet
		g.pet.lookTowardAngle(-boardDeg * 3, 10);
		g.pet.setSize(0.3f);
		g.pet.spine.setRotation(boardDeg, "root");
		// The pet sits 12 units from the board point, at angle boardDeg + 170, so it swings with
		// the board's tilt.
		g.pet.draw(183 + MathUtils.cosDeg(boardDeg + 170) * 12, heroY + 12 + waveY + MathUtils.sinDeg(boardDeg + 170) * 12, delta);

		for (Wave wave : waves) {
			wave.draw();
		}
		b.end();
		
		// Switches back to fixed screen coordinates for the UI.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		// Game 
		drawDefaultUI();
		drawInstructions();
		
		// Game Over
		b.end();
		drawGameOver();
	}

	@SuppressWarnings("unused")
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		m.shapeRenderer.setProjectionMatrix(cam.combined);
		m.shapeRenderer.updateMatrices();
		m.shapeRenderer.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		m.shapeRenderer.circle(bounds.x, bounds.y, bounds.radius);
		m.shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * Alpha changes by 2 per second, so a fade takes half a second, and the buttons respond only
	 * once alpha is at least 0.95.
	 */
	void updateInstructions() {
		// Fade in/out instructions
		if (instructions && instrAlpha < 1) 
			if ((instrAlpha += delta * 2) > 1) instrAlpha = 1;
		if (!instructions && instrAlpha > 0) 
			if ((instrAlpha -= delta * 2) < 0) instrAlpha = 0;

		// Close or play
		if (justTouched && instrAlpha >= 0.95f) {
			if (playCirc.contains(x, y)) {
				instructions = false;
			} else if (closeCirc.contains(x, y)) {
				leave();
			}
		}
	}
	
	@Override
	public void leave() {
		Gdx.input.setInputProcessor(null);
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	@Override
	public void load() {
		// Fling gestures go to the adapter above.
		Gdx.input.setInputProcessor(detector);
		g.app = this;
		g.m.setOrientation(false);
		
		instrAlpha = 1;
		instructions = true;
		reset();
		// The waves built during instructions all have height 1 and don't count, so raising this
		// to 4 lets the very next relocation pick a random height.
		wavesRelocated = 4;
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/" + folder + "/items.atlas", TextureAtlas.class);
		manager.load("games/" + folder + "/wave.png", Texture.class);
		manager.load("games/" + folder + "/waveGreen.png", Texture.class);
		manager.load("games/" + folder + "/background.png", Texture.class);
		manager.load("games/" + folder + "/swipe.mp3", Sound.class);
		manager.load("games/" + folder + "/crash.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update() returns true once every queued asset has loaded; only then are the
		// regions, textures and sounds fetched.
		if(manager.update()) {
			a.loadMusic(Songs.LIVELY);
			
			TextureAtlas atlas = manager.get("games/" + folder + "/items.atlas", TextureAtlas.class);
			Texture bkgT = manager.get("games/" + folder + "/background.png", Texture.class);
			backgroundR = new TextureRegion(bkgT, 0, 0, 800, 550);
			
			boardR = atlas.findRegion("board");
			instructionsR = atlas.findRegion("instructions");
			sunR = atlas.findRegion("sun");
			cloudR = atlas.findRegion("cloud");
			
			waveT = manager.get("games/" + folder + "/wave.png", Texture.class);
			waveGreenT = manager.get("games/" + folder + "/waveGreen.png", Texture.class);
			
			swipeS = manager.get("games/" + folder + "/swipe.mp3", Sound.class);
			crashS = manager.get("games/" + folder + "/crash.mp3", Sound.class);
			loadingAssets = false;
		}
	}
	
	/**
	 * Transition screen 0 is passed back to the listener, which calls reset.
	 */
	private void gameOver() {
		gameOver = true;
		transition.start(0);
	}

	@Override
	public void dispose() {
		Gdx.input.setInputProcessor(null);
		// AssetManager.clear unloads every asset in the shared manager, not only this game's.
		manager.clear();
	}
	
	private void drawGameOver() {
		// The transition is drawn every frame; the text appears only while gameOver is set.
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, HEIGHT/2 + 40, WIDTH, Align.center, true);
			b.end();
		}
	}
	
	void drawDefaultUI () {
		// The exit button fades in as the instructions fade out.
		float ia = 1 - instrAlpha;
		b.setColor(1, 1, 1, ia);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		
		b.setColor(1, 1, 1, 1);
		g.drawCoins(0, -47);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) return;
		m.drawOverlay(Color.BLACK, instrAlpha*0.7f);
		b.setColor(1, 1, 1, instrAlpha);
		// The panel scales with instrAlpha as well as fading, so it grows in and shrinks out.
		b.draw(instructionsR, 405 - a.w(instructionsR)/2, 25, a.w(instructionsR)/2, a.h(instructionsR)/2, 
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
	
	class Wave {
		float posX, posY;
		/**
		 * The level runs from 0 to 2; raise and lower keep it in that range.
		 */
		int height;
		/**
		 * coins holds burst particles from a pickup, and coin is the wave's single collectable.
		 */
		Array<Coin> coins = new Array<Coin>();
		Coin coin;
		int index;
		boolean raise, lower;
		float targetHeight;
		boolean transition;
		boolean complete; 

		Wave(int index) {
			this.index = index;
			coin = new Coin(g, posX, posY, 0, 0, false);
			relocate();
			coin.active = false;
			coin.pos.set(posX, posY);
		}
		
		void relocate() {
			// MathUtils.random(2) is inclusive, so it returns 0, 1 or 2.
			height = (wavesRelocated < 4 || instructions ? 1 : MathUtils.random(2)); 
			posX = nextX;
			posY = height * 120 - 240;
			nextX += 240;
			complete = false;
			// Waves are not counted and coins stay inactive while instructions show; the
			// constructor also switches the coin off after this.
			if (!instructions) {
				wavesRelocated += 1;
				coin.active = true;
			}
		}
		
		void update() {
			// Transition between heights 
			if (transition && posY < targetHeight) {
				// Moves 500 units per second and snaps to the target; height is adjusted only on
				// arrival.
				posY += delta * 500;
				if (posY >= targetHeight) {
					posY = targetHeight;
					height += 1;
					transition = false;
				}
			} else if (transition && posY > targetHeight)  {
				posY -= delta * 500;
				if (posY <= targetHeight) {
					posY = targetHeight;
					height += -1;
					transition = false;
				}
			}
			
			// Update Coins
			for (int i = coins.size-1; i >= 0; i--) {
				Coin coin = coins.get(i);
				// Burst coins scroll at the base speed, ignoring speedMultiplier.
				coin.pos.x -= delta * WAVE_SPD;
				coin.update(delta);
				if (coin.alpha <= 0) coins.removeIndex(i);
			}
			// Update Coin
			if (coin.active && bounds.contains(coin.pos.x, coin.pos.y)) collectCoin();
		}

		void collectCoin() {
			coin.active = false;
			g.addCoins(4);
			g.playSound(a.coinS);
			// Four burst coins spawn at the pickup point and are removed in update once their
			// alpha reaches 0.
			for (int i = 0; i < 4; i++) coins.add(new Coin(g, coin.pos.x, coin.pos.y));
		}

		void lower() {
			// Ignored while another transition is running, during instructions, or at the lowest
			// level.
			if (height > 0 && !transition && !instructions) {
				transition = true;
				g.playSound(a.swoshS, 1);
				targetHeight = posY - 120;
			}
		}

		void raise() {
			if (height < 2 && !transition && !instructions) {
				g.playSound(a.swoshS, 1);
				transition = true;
				targetHeight = posY + 120;
			}
			
		}

		void draw() {
			b.setColor(1, 1, 1, 0.8f);
			// Draws a 240x420 source region offset by waveOffset; waves already passed or being
			// ridden show green.
			b.draw(complete ? waveGreenT : waveT,  (int)posX, (int)posY, (int)waveOffset, 0, 240, 420);
			b.setColor(Color.WHITE);
			
			if (coin.active) {
				coin.pos.y = posY + 450;
				coin.pos.x = posX + 120;
				coin.render(0, delta);
			}
			
			// Render coins
			for (Coin coin : coins) coin.draw();
		}
	}
	
	/**
	 * Background clouds drift left at random speeds and reappear at the right with new random
	 * height, size and speed after passing x -110.
	 */
	class Cloud {
		float posX, posY, size, speed;
		
		Cloud() {
			posX = MathUtils.random(WIDTH);
			posY = MathUtils.random(300, 460);
			size = MathUtils.random(0.5f, 0.9f);
			speed = MathUtils.random(0.3f, 1f);
		}
		
		void render() {
			posX -= delta*30*speed;
			if (posX < -110) {
				posX = WIDTH + 110;
				posY = MathUtils.random(300, 460);
				size = MathUtils.random(0.5f, 0.9f);
				speed = MathUtils.random(0.3f, 1f);
			}
			draw();
		}
		
		void draw() {
			b.setColor(1,1,1,0.7f);
			m.drawTexture(cloudR, posX, posY, size, 0);
			b.setColor(Color.WHITE);
		}
	}
}
