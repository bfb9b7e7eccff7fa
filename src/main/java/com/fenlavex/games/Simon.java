/*
 * A Simon-style memory game in which update first polls asset loading, then alternates a replay
 * phase, where each stored quadrant index fades in and out with its animal sound, with a player
 * phase that checks taps against the same sequence. Finishing the sequence adds a random index,
 * awards points and sets a cooldown before the replay starts over. A mismatched tap in the light
 * area ends the game, stores a new record and starts a transition whose listener calls reset. An
 * instructions overlay shown on load must be dismissed through its play circle before any replay
 * begins.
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
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

import java.util.Random;

public class Simon extends AppHandler {
	/**
	 * WIDTH and HEIGHT set the camera's world size, so every rectangle and circle below is in
	 * these 480 by 800 units with y pointing up.
	 */
	static final int WIDTH = 480, HEIGHT = 800, MUSIC = 10;
	float x, y, delta;
	Random gen = new Random();

	 /**
	  * Indexes 0 to 3 match light0 to light3 and animalS; lightAlpha is the replay glow, and
	  * lightPressedA is the tap flash, set to 1 and faded by updateGame.
	  */
	 float[] lightAlpha = new float[4], lightPressedA = new float[4];
	/**
	 * currentLight is the sequence index being replayed, and equals lights.size once it is the
	 * player's turn; playerLight is the next index the player must match.
	 */
	private int currentLight, playerLight;
	/**
	 * increase tells whether the light being replayed is fading in or fading out.
	 */
	boolean increase, gameOver, instructions;
	float instrAlpha;

	/**
	 * Quadrant 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right; the top row starts at
	 * 242 so the two rows share an edge.
	 */
	Rectangle light0 = new Rectangle(0, 242, 240, 240), light1 = new Rectangle(240, 242, 240, 240),
			light2 = new Rectangle(0, 0, 240, 242), light3 = new Rectangle(240, 0, 240, 242);
	/**
	 * The sequence of quadrant indexes, which gains one entry after each completed round.
	 */
	Array<Integer> lights = new Array<Integer>();

	// Sound
	Sound wrongS;
	Sound[] animalS = new Sound[4];

	/**
	 * playCirc and closeCirc are the instruction overlay's buttons, and exitCirc is the exit
	 * button near the top-right.
	 */
	Circle playCirc = new Circle(312, 245, 60), closeCirc = new Circle(168, 245, 60),
			exitCirc = new Circle(450, 800 - 148, 35);

	/**
	 * Runs when the game-over transition finishes, so a new game starts behind the fade.
	 */
	TransitionListener listener = new TransitionListener() {
		@Override
		public void transitionDone(int tag) {
			reset();
		}
	};

	/**
	 * Seconds left before replay starts; replay waits until it drops below zero.
	 */
	private float intermission_cooldown;
	static final String folder = "games/simon";
	OrthographicCamera cam;
	AssetManager manager;

	// Vars
	int score, record;
	boolean isTouched, justTouched;
	CoinManager coinManager;
	Transition transition;

	TextureRegion pinkR, pink_lightR, blueR, blue_lightR, orangeR, orange_lightR,
			greenR, green_lightR, backgroundR, instructionsR, cowR, duckR, frogR, pigR;

	Sound duckS, cowS, frogS, pigS;

	public Simon(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		manager = game.appLoader.manager;
		coinManager = new CoinManager(game);
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		// Preferences.getInteger returns 0 when no record is stored yet.
		record = prefs.getInteger("simonRecord");
	}

	void addLight() {
		// nextInt(4) gives 0 to 3, and repeats of the previous index are allowed.
		lights.add(gen.nextInt(4));
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;

		// While assets load, no game logic, input or transition is updated.
		if (loadingAssets)
			updateAssets();
		else {

			updateGame();
			coinManager.update(delta);
			transition.update(delta);

			// Exit responds only while the instructions are hidden.
			if (justTouched) {
				if (!instructions) {
					if (exitCirc.contains(x, y))
						leave();
				}
			}

			updateInstructions();
		}
	}

	private void updateGame() {
		// The tap flash fades at 3 per second, so a full flash is gone in about a third of a
		// second, clamped at zero.
		for (int i = 0 ; i < 4 ; i++) {
			if (lightPressedA[i] > 0)
				lightPressedA[i] -= delta * 3;
			if (lightPressedA[i] < 0)
				lightPressedA[i] = 0;
		}

		if (!instructions) {
			if (!gameOver) {
				if (intermission_cooldown < 0) {
					if (currentLight < lights.size) {
						if (increase) {
							int animal = lights.get(currentLight);
							// The sound plays only at the very start of a fade-in, which relies on
							// the fade-out clamping alpha to exactly 0.
							if (lightAlpha[lights.get(currentLight)] == 0)
								g.playSound(animalS[animal]);
							// At 2.5 per second the fade-in and fade-out each take 0.4 s, so each
							// light in the replay takes about 0.8 s.
							lightAlpha[lights.get(currentLight)] += delta * 2.5f;
							if (lightAlpha[lights.get(currentLight)] >= 1f) {
								lightAlpha[lights.get(currentLight)] = 1f;
								increase = false;
							}
						} else {
							lightAlpha[lights.get(currentLight)] -= delta * 2.5f;
							if (lightAlpha[lights.get(currentLight)] <= 0) {
								lightAlpha[lights.get(currentLight)] = 0;
								currentLight++;
								increase = true;
							}
						}
					} else {
						// Player's turn
						if (justTouched) {
							// playerLight stays below lights.size here because increasePlayerLight
							// resets it to 0 as soon as it reaches currentLight.
							if (light0.contains(x, y) && lights.get(playerLight) == 0) {
								increasePlayerLight();
								lightPressedA[0] = 1;
								g.playSound(animalS[0]);
							} else if (light1.contains(x, y) && lights.get(playerLight) == 1) {
								increasePlayerLight();
								lightPressedA[1] = 1;
								g.playSound(animalS[1]);
							} else if (light2.contains(x, y) && lights.get(playerLight) == 2) {
								increasePlayerLight();
								lightPressedA[2] = 1;
								g.playSound(animalS[2]);
							} else if (light3.contains(x, y) && lights.get(playerLight) == 3) {
								increasePlayerLight();
								lightPressedA[3] = 1;
								g.playSound(animalS[3]);
							} else if (y < 481) {
								// Wrong
								g.playSound(wrongS, 0.25f);
								gameOver();
							}
						}
					}
				} else
					if (!transition.active())
						intermission_cooldown -= delta;
			}
		}
	}

/**
 * Once playerLight reaches currentLight, which equals lights.size, the round is won: points are
 * (playerLight - 1) * 5 capped at 20, so with 2 lights the player gets 5, with 3 lights 10, and
 * with 5 or more 20. Resetting currentLight makes the replay restart from the start of the longer
 * sequence.
 */
public void increasePlayerLight() {
	playerLight++;
	if (playerLight >= currentLight) {
		addLight();
		int points = Math.min((playerLight - 1) * 5, 20);
		score += points;
		g.addCoins(points);
		coinManager.addCoins(points, x, y);
		g.playSound(a.coinS);
		intermission_cooldown = 0.8f;
		currentLight = 0;
		playerLight = 0;
	}
}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();

		// Background
		b.disableBlending();
		b.draw(backgroundR, 0, 0);
		b.enableBlending();
		b.draw(greenR, 7, 244);

		// The lit overlay's alpha adds replay glow and tap flash; the animal scales from 0.8 up to
		// 1.0 with the glow, plus up to 0.15 more on a tap.
		if (lightAlpha[0] > 0 || lightPressedA[0] > 0) {
			b.setColor(1f, 1f, 1f, lightAlpha[0] + lightPressedA[0]);
			b.draw(green_lightR, 8, 244);
			b.setColor(Color.WHITE);
		}
		m.drawTexture(frogR, 116, 362, 0.8f + lightAlpha[0] * 0.2f + lightPressedA[0] * 0.15f);
		b.draw(pinkR, 241, 244);
		if (lightAlpha[1] > 0 || lightPressedA[1] > 0) {
			b.setColor(1f, 1f, 1f, lightAlpha[1] + lightPressedA[1]);
			b.draw(pink_lightR, 240, 244);
			b.setColor(Color.WHITE);
		}
		m.drawTexture(pigR, 353, 364, 0.8f + lightAlpha[1] * 0.2f + lightPressedA[1] * 0.15f);
		b.draw(orangeR, 7, 11);
		if (lightAlpha[2] > 0 || lightPressedA[2] > 0) {
			b.setColor(1f, 1f, 1f, lightAlpha[2] + lightPressedA[2]);
			b.draw(orange_lightR, 8, 12);
			b.setColor(Color.WHITE);
		}
		m.drawTexture(duckR, 117, 127, 0.8f + lightAlpha[2] * 0.2f + lightPressedA[2] * 0.15f);
		b.draw(blueR, 241, 11);
		if (lightAlpha[3] > 0 || lightPressedA[3] > 0) {
			b.setColor(1f, 1f, 1f, lightAlpha[3] + lightPressedA[3]);
			b.draw(blue_lightR, 240, 12);
			b.setColor(Color.WHITE);
		}
		m.drawTexture(cowR, 352, 130, 0.8f + lightAlpha[3] * 0.2f + lightPressedA[3] * 0.15f);

		coinManager.draw();

		b.draw(a.scoreR, 8, 573);
		a.font.getData().setScale(0.4f);
		a.font.setColor(1, 1, 1, 1);
		// Shows the current score followed by the record in parentheses.
		a.font.draw(b, score + "(" + record + ")", 45, 573 + 32);

		drawDefaultUI();
		drawInstructions();
		b.end();

		// Drawn after b.end because drawGameOver draws the transition and opens its own batch.
		drawGameOver();
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		m.shapeRenderer.updateMatrices();
		setDebugColor(Color.RED);
		m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

		m.shapeRenderer.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	/**
	 * The fixed 0.6 alpha makes debug shapes translucent, which needs the GL blending that
	 * drawDebug enables.
	 */
	private void setDebugColor(Color color) {
		m.shapeRenderer.setColor(color.r, color.g, color.b, 0.6f);
	}

	/**
	 * The overlay fades at 2 per second, so it takes half a second either way, and its buttons
	 * respond only at alpha 0.95 or more.
	 */
	void updateInstructions() {
		if (instructions) {
			if (instrAlpha < 1) {
				instrAlpha += delta * 2;
				if (instrAlpha > 1)
					instrAlpha = 1;
			}
		}
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta * 2;
				if (instrAlpha < 0)
					instrAlpha = 0;
			}
		}
		if (justTouched) {
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y))
					instructions = false;
				else if (closeCirc.contains(x, y))
					leave();
			}
		}
	}

	@Override
	public void leave() {
		// Sets the loader as the next app, then starts the app-to-app transition.
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	/**
	 * A fresh game waits one second, then replays two random lights, so the first won round is
	 * worth 5 points.
	 */
	void reset() {
		gameOver = false;
		increase = true;
		currentLight = 0;
		playerLight = 0;
		intermission_cooldown = 1;
		lights.clear();
		score = 0;
		// Start with two lights
		addLight();
		addLight();
	}

	/**
	 * Instructions start fully visible, so play waits for the play circle.
	 */
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(true);
		instrAlpha = 1;
		instructions = true;
		reset();
		loadAssets();
	}

	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);
		// Sound
		manager.load(folder + "/wrong.mp3", Sound.class);
		manager.load(folder + "/cow.mp3", Sound.class);
		manager.load(folder + "/duck.mp3", Sound.class);
		manager.load(folder + "/pig.mp3", Sound.class);
		manager.load(folder + "/frog.mp3", Sound.class);
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true only once every queued asset has loaded, and only then are
		// regions and sounds fetched.
		if (manager.update()) {
			a.loadMusic(Songs.CALM);
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			instructionsR = atlas.findRegion("instructions");

			blue_lightR = atlas.findRegion("blue_light");
			orange_lightR = atlas.findRegion("orange_light");
			pink_lightR = atlas.findRegion("pink_light");
			green_lightR = atlas.findRegion("green_light");
			blueR = atlas.findRegion("blue");
			orangeR = atlas.findRegion("orange");
			pinkR = atlas.findRegion("pink");
			greenR = atlas.findRegion("green");

			cowR = atlas.findRegion("cow");
			pigR = atlas.findRegion("pig");
			duckR = atlas.findRegion("duck");
			frogR = atlas.findRegion("frog");
			
			cowS = manager.get(folder + "/cow.mp3", Sound.class);
			duckS = manager.get(folder + "/duck.mp3", Sound.class);
			pigS = manager.get(folder + "/pig.mp3", Sound.class);
			frogS = manager.get(folder + "/frog.mp3", Sound.class);
			
			wrongS = manager.get(folder + "/wrong.mp3", Sound.class);

			// This order matches the quadrants drawn in draw: 0 frog on green, 1 pig on pink, 2
			// duck on orange, 3 cow on blue.
			animalS[0] = frogS;
			animalS[1] = pigS;
			animalS[2] = duckS;
			animalS[3] = cowS;

			loadingAssets = false;
		}
	}

	private void gameOver() {
		gameOver = true;
		transition.start(0);
		// The record is stored only when the score beats it.
		if (score > record) {
			record = score;
			prefs.putInteger("simonRecord", record);
		}
	}

	@Override
	public void dispose() {
		// AssetManager.clear unloads every asset in the shared manager, not only this game's.
		manager.clear();
	}

	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1f);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true);
			b.end();
		}
	}
	
	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1-instrAlpha);
		g.drawCoins(0, 160);
	}
	
	void drawInstructions() {
		// Nothing is drawn once the overlay has fully faded.
		if (instrAlpha == 0) return;
		
		m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);
		
		b.setColor(1, 1, 1, instrAlpha);
		
		// The image is centred around x 245 and scaled by instrAlpha about its own centre, so it
		// grows while fading in.
		b.draw(instructionsR, 245 - a.w(instructionsR)/2f , 200, a.w(instructionsR)/2f, a.h(instructionsR)/2f,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}

}
