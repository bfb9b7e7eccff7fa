/*
 * Runs a landscape arcade minigame: a cart moves along the bottom and fires bullets upward at
 * bouncing bubbles, and each hit splits a bubble into two smaller, faster ones until the smallest
 * size only pops. load() queues assets, update() polls the AssetManager until they finish, and
 * then onAssetsLoaded installs the touch adapter and calls reset() to start a round with one large
 * bubble. The touch adapter records which pointer holds each button, and update() reads those
 * pointer fields to move the cart, fire, and resolve bubble-cart and bullet-bubble overlaps. A
 * bubble touching the cart ends the round and starts a transition whose listener calls reset() for
 * the next round. An instructions overlay, faded through instrAlpha, pauses play until it is
 * dismissed.
 */
package com.fenlavex.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.ScreenShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class BubbleSplit extends AppHandler {
	static final String folder = "games/bubbleSplit";

	static final int WIDTH = 800;
	static final int HEIGHT = 480;

	static final boolean DEBUG = false;

	protected static final float GRAVITY = -14f;

	ParticleEffect smoke;
	ParticleEffectPool effectPool;
	Array<ParticleEffectPool.PooledEffect> effects;

	TextureRegion wheelR, cartR, muzzleR, bulletR, backgroundR, button_leftR, button_rightR, button_shootR,
			button_left_downR, button_right_downR, button_shoot_downR, instructionsR;
	TextureRegion[] bubbleR, bubble_blueR, bubble_greenR, bubble_yellowR;
	TextureRegion[][] bubbleTextures;
	CoinManager coinManager;

	/**
	 * Hit circles for the play and close buttons on the instructions overlay; they respond only
	 * once the overlay is almost fully visible.
	 */
	Circle playCirc = new Circle(478, 65, 60);
	Circle closeCirc = new Circle(332, 65, 60);
	Circle exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);

	Array<Bubble> bubbles;
	Array<Bullet> bullets;

	Rectangle leftRect, rightRect, shootRect, cartBounds;

	boolean isTouched, justTouched;

	int score, record, lives;
	boolean gameOver, instructions;
	float x, y, delta, wheelRot, muzzleScale, shootCD, cartSpeed;

	OrthographicCamera cam;
	AssetManager manager;
	String SavePrep = "bubblesplit_";

	float instrAlpha;
	Sound shootS, bounceS, crashS;
	Sound[] popS;

	InputAdapter inputAdapter;
	TransitionListener listener;
	/**
	 * Each holds the id of the pointer pressing that button, or -1 when the button is released;
	 * update() treats any value above -1 as held.
	 */
	int leftPointer, rightPointer, shootPointer;

	ScreenShaker screenShaker;

	Transition transition;

	public BubbleSplit(Game game) {
		super(game);

		cartSpeed = 300;

		bubbles = new Array<Bubble>();
		bullets = new Array<Bullet>();

		popS = new Sound[4];

		bubbleR = new TextureRegion[4];
		bubble_blueR = new TextureRegion[4];
		bubble_greenR = new TextureRegion[4];
		bubble_yellowR = new TextureRegion[4];
		bubbleTextures = new TextureRegion[][] { bubbleR, bubble_blueR, bubble_greenR, bubble_yellowR };

		// Button hit areas in the 800x480 virtual space; left and right sit side by side so a
		// finger can slide between them.
		leftRect = new Rectangle(0, 0, 144, 100);
		rightRect = new Rectangle(144, 0, 144, 100);
		shootRect = new Rectangle(600, 0, 200, 100);

		// Used both as the cart's collision box and as its position; its x is clamped to 2..747
		// while moving.
		cartBounds = new Rectangle(0, 63, 53, 60);

		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);

		manager = game.appLoader.manager;

		effects = new Array<ParticleEffectPool.PooledEffect>();

		inputAdapter = new InputAdapter() {
			@Override
			public boolean touchDown(int screenX, int screenY, int pointer, int button) {
				if (pointer < 5 && !gameOver && !instructions) {
					// Maps screen pixels to the 800x480 space with y flipped; for example, on a
					// 1600x960 screen a touch at (300, 900) becomes (150, 30), which falls inside
					// rightRect.
					float x = screenX * (float) WIDTH / Gdx.graphics.getWidth();
					float y = (Gdx.graphics.getHeight() - screenY) * (float) HEIGHT / Gdx.graphics.getHeight();
					if (leftRect.contains(x, y))
						leftPointer = pointer;
					if (rightRect.contains(x, y))
						rightPointer = pointer;
					if (shootRect.contains(x, y))
						shootPointer = pointer;
				}

				return true;
			}

			@Override
			public boolean touchUp(int screenX, int screenY, int pointer, int button) {
				if (pointer < 5) {
					if (leftPointer == pointer)
						leftPointer = -1;
					if (rightPointer == pointer)
						rightPointer = -1;
					if (shootPointer == pointer)
						shootPointer = -1;
				}

				return true;
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				if (pointer < 5 && !gameOver && !instructions) {
					float x = screenX * (float) WIDTH / Gdx.graphics.getWidth();
					float y = (Gdx.graphics.getHeight() - screenY) * (float) HEIGHT / Gdx.graphics.getHeight();

					// Sliding a held direction finger onto the other direction button moves that
					// pointer to it, so steering does not need a lift; the shoot button takes no
					// such handoff.
					if (pointer == leftPointer) {
						if (rightRect.contains(x, y)) {
							rightPointer = pointer;
							leftPointer = -1;
						}
					} else if (pointer == rightPointer) {
						if (leftRect.contains(x, y)) {
							leftPointer = pointer;
							rightPointer = -1;
						}
					}
				}
				return true;
			}
		};

		// The transition code is ignored; every completed transition restarts the round.
		listener = new TransitionListener() {

			@Override
			public void transitionDone(int code) {
				reset();
			}

		};

		this.screenShaker = new ScreenShaker(cam, false);
		this.coinManager = new CoinManager(game);

		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);

		// Uses the same key that gameOver() writes when a score beats the record.
		record = game.prefs.getInteger(SavePrep + "record");

		landscape = true;
	}

	/**
	 * Starts a new round. It needs effectPool, which exists only after updateAssets has run, so it
	 * must not be called before loading finishes.
	 */
	void reset() {
		gameOver = false;
		score = 0;
		lives = 3;
		shootCD = 0;
		screenShaker.reset();
		coinManager.clear();
		leftPointer = -1;
		rightPointer = -1;
		shootPointer = -1;
		bullets.clear();
		bubbles.clear();
		effectPool.clear();
		effects.clear();

		spawnLargeBubble();

		cartBounds.x = 100;
	}

	/**
	 * Launches a size 1 bubble up and to the right at 45 degrees with speed 180 from a random x in
	 * 200..600.
	 */
	private void spawnLargeBubble() {
		bubbles.add(new Bubble(MathUtils.random(200, 600), 300, 1, 45, 180));
	}

	/**
	 * Until loading completes it only advances the AssetManager; after that it runs the coin,
	 * transition and shake updates every frame, and the gameplay only while neither instructions
	 * nor game over is showing.
	 */
	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;

		if (loadingAssets)
			updateAssets();
		else {
			coinManager.update(delta);
			transition.update(delta);
			screenShaker.update(delta);

			if (!instructions && !gameOver) {
				shootCD -= delta;

				if (muzzleScale < 1) {
					muzzleScale += 10 * delta;
					if (muzzleScale > 1)
						muzzleScale = 1;
				}

				// Moves 300 px/s and turns the wheels in proportion; holding both buttons cancels
				// the movement but still turns the wheels back and forth.
				if (leftPointer > -1) {
					cartBounds.x -= cartSpeed * delta;
					wheelRot += cartSpeed * delta * 2.5f;
					if (cartBounds.x < 2)
						cartBounds.x = 2;
				}
				if (rightPointer > -1) {
					cartBounds.x += cartSpeed * delta;
					wheelRot -= cartSpeed * delta * 2.5f;
					if (cartBounds.x > WIDTH - cartBounds.width)
						cartBounds.x = WIDTH - cartBounds.width;

				}

				// Holding shoot fires at most once every 0.3 s from the cart's centre; resetting
				// muzzleScale to 0 restarts the flash animation.
				if (shootPointer > -1 && shootCD <= 0) {
					shootCD = 0.3f;
					muzzleScale = 0;

					g.playSound(shootS, 0.6f);

					bullets.add(new Bullet(cartBounds.x + cartBounds.width / 2));
				}

				// Bullets are removed once their centre passes y 500, about 0.66 s after leaving y
				// 138 at 550 px/s.
				for (int i = bullets.size - 1; i >= 0; i--) {
					Bullet bullet = bullets.get(i);
					bullet.update(delta);
					if (bullet.bounds.y > 500)
						bullets.removeIndex(i);
				}

				// Iterates backwards so removals and appended split bubbles do not disturb the
				// indices still to visit; bubbles added this frame are first updated on the next
				// frame.
				for (int i = bubbles.size - 1; i >= 0; i--) {
					Bubble bubble = bubbles.get(i);
					bubble.update(delta);

					// Only live bubbles can end the round; a popped bubble still animating cannot
					// hurt the cart.
					if (!bubble.dead && Intersector.overlaps(bubble.bounds, cartBounds)) {
						gameOver();
						screenShaker.rumbleScreen(0.3f, 5);
						g.playSound(crashS);
					}

					// Once its pop animation ends, the bubble is dropped, and clearing the last
					// one spawns a fresh large bubble.
					if (!bubble.active) {
						bubbles.removeIndex(i);
						if (bubbles.isEmpty())
							spawnLargeBubble();

					}

					// At most one bullet can hit a given bubble per frame, because the bubble dies
					// and the loop breaks.
					for (int j = bullets.size - 1; j >= 0; j--) {
						Bullet bullet = bullets.get(j);
						if (!bubble.dead && Intersector.overlaps(bullet.bounds, bubble.bounds)) {
							// Sizes halve on each split (1, 0.5, 0.25, 0.125) and speed gains 50
							// (180, 230, 280, 330); a 0.125 bubble only pops. The two halves leave
							// at 45 and 135 degrees, one rising to the right and one to the left.
							if (bubble.size >= 0.25f) {
								bubbles.add(new Bubble(bubble.bounds.x, bubble.bounds.y, bubble.size / 2, 45,
										bubble.speed + 50));
								bubbles.add(new Bubble(bubble.bounds.x, bubble.bounds.y, bubble.size / 2, 135,
										bubble.speed + 50));
							}
							g.playSound(popS[MathUtils.random(popS.length - 1)]);
							createSmoke(bullet.bounds.x, bullet.bounds.y);
							score++;
							g.addCoins(4);
							coinManager.addCoins(4, bullet.bounds.x, bullet.bounds.y, 0.5f);
							bullets.removeIndex(j);
							bubble.die();
							break;
						}
					}

				}

			}

			// The exit button is ignored while instructions are showing, because the overlay has
			// its own close button.
			if (justTouched) {
				if (exitCirc.contains(x, y) && !instructions) {
					leave();
					g.playSound(a.hardPressS);
				}
			}

			updateInstructions();
		}
	}

	/**
	 * Draws the world with the camera, then the HUD with a fixed 800x480 projection so camera
	 * changes do not move the buttons or the score, then the transition and the game-over text.
	 */
	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.disableBlending();
		m.drawTexture(backgroundR, 400, 240, 1.05f);

		b.enableBlending();

		float cartX = cartBounds.x + cartBounds.width / 2;
		m.drawTexture(cartR, cartX, 108);

		// The muzzle flash shows during the first 0.2 s of the 0.3 s cooldown and stretches upward
		// from its base as muzzleScale grows.
		if (shootCD > 0.1f) {
			// Alpha stays 1 up to scale 0.7 and then fades to 0 at 1; at 0.85, for example, alpha
			// is 1 - 0.15/0.3 = 0.5.
			b.setColor(1, 1, 1, muzzleScale > 0.7f ? 1 - ((muzzleScale - 0.7f) / 0.3f) : 1);
			float halfWidth = a.w(muzzleR) / 2;
			b.draw(muzzleR, cartX + 2 - halfWidth, 141, halfWidth, 0, a.w(muzzleR), a.h(muzzleR) * muzzleScale, 1,
					1, 0);
			b.setColor(Color.WHITE);
		}

		m.drawTexture(wheelR, cartX - 23, 80, 0.5f, wheelRot);
		m.drawTexture(wheelR, cartX + 23, 80, 0.5f, wheelRot);

		for (Bubble bubble : bubbles)
			bubble.draw();

		for (Bullet bullet : bullets)
			bullet.draw();

		drawParticles();

		coinManager.draw();

		if (DEBUG)
			drawDebug();

		b.end();

		// draw HUD
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		b.draw(leftPointer > -1 ? button_left_downR : button_leftR, 20, 2);
		b.draw(rightPointer > -1 ? button_right_downR : button_rightR, 165, 2);
		b.draw(shootPointer > -1 ? button_shoot_downR : button_shootR, 663, 2);

		b.draw(a.scoreR, 11, 376);
		a.font.getData().setScale(0.4f);
		// Shows the current score with the best score in parentheses.
		a.font.draw(b, score + "(" + record + ")", 50, 408);

		drawDefaultUI();

		drawInstructions();

		b.end();

		drawGameOver();

	}

	/**
	 * Allows at most 10 smoke effects at once, matching the pool's maximum of 10.
	 */
	private void createSmoke(float x, float y) {
		if (effects.size >= 10)
			return;

		ParticleEffectPool.PooledEffect effect = effectPool.obtain();
		effect.setPosition(x, y);

		effect.start();
		effects.add(effect);
	}

	/**
	 * Advances each effect by the delta stored in update() and returns finished effects to the
	 * pool.
	 */
	private void drawParticles() {
		for (int i = effects.size - 1; i >= 0; i--) {
			ParticleEffectPool.PooledEffect effect = effects.get(i);
			effect.draw(b, delta);
			if (effect.isComplete()) {
				effect.free();
				effects.removeIndex(i);
			}
		}
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);

		m.shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		m.shapeRenderer.updateMatrices();

		setDebugColor(Color.RED);
		m.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		m.shapeRenderer.rect(cartBounds.x, cartBounds.y, cartBounds.width, cartBounds.height);

		setDebugColor(Color.BLUE);
		for (int i = 0; i < bubbles.size; i++) {
			Bubble bubble = bubbles.get(i);
			m.shapeRenderer.circle(bubble.bounds.x, bubble.bounds.y, bubble.bounds.radius);
		}
		m.shapeRenderer.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private void setDebugColor(Color c) {
		m.shapeRenderer.setColor(c.r, c.g, c.b, 0.6f);
	}

	/**
	 * Fades the overlay in or out at 2 per second, so a full fade takes 0.5 s.
	 */
	void updateInstructions() {
		if (instructions && instrAlpha < 1) {
			instrAlpha += delta * 2;
			if (instrAlpha > 1)
				instrAlpha = 1;
		}

		if (!instructions && instrAlpha > 0) {
			instrAlpha -= delta * 2;
			if (instrAlpha < 0)
				instrAlpha = 0;
		}

		// Play hides the overlay and close leaves the game; touches are ignored until alpha
		// reaches 0.95 so a fading overlay cannot be tapped.
		if (justTouched) {
			if (instrAlpha >= 0.95f) {
				if (playCirc.contains(x, y)) {
					instructions = false;
					g.playSound(a.hardPressS);
				} else if (closeCirc.contains(x, y)) {
					leave();
					g.playSound(a.hardPressS);
				}
			}
		}
	}

	/**
	 * Clearing the input processor stops this game's adapter from getting touches once the game
	 * starts switching to the loader app.
	 */
	@Override
	public void leave() {
		Gdx.input.setInputProcessor(null);
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);

	}

	/**
	 * Every entry shows the instructions at full opacity before play starts.
	 */
	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);

		instrAlpha = 1;
		instructions = true;

		loadAssets();
	}

	/**
	 * Only queues the files; updateAssets retrieves them after the manager reports completion.
	 */
	private void loadAssets() {
		loadingAssets = true;

		Tools.setupLoadingScreen(g.pet);

		manager.load(folder + "/items.atlas", TextureAtlas.class);

		manager.load(folder + "/bounce.mp3", Sound.class);
		manager.load(folder + "/shoot.mp3", Sound.class);
		manager.load(folder + "/crash.mp3", Sound.class);

		for (int i = 0; i < popS.length; i++)
			manager.load(folder + "/pop" + i + ".mp3", Sound.class);
	}

	/**
	 * manager.update() returns true only when every queued asset is loaded, and only then are
	 * regions, sounds and the particle pool set up, before play becomes possible.
	 */
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			a.loadMusic(Songs.MODERATE);

			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);

			bounceS = manager.get(folder + "/bounce.mp3", Sound.class);
			shootS = manager.get(folder + "/shoot.mp3", Sound.class);
			crashS = manager.get(folder + "/crash.mp3", Sound.class);

			for (int i = 0; i < popS.length; i++)
				popS[i] = manager.get(folder + "/pop" + i + ".mp3", Sound.class);

			backgroundR = atlas.findRegion("background");

			instructionsR = atlas.findRegion("instructions");

			bulletR = atlas.findRegion("bullet");

			button_leftR = atlas.findRegion("button_left");
			button_rightR = atlas.findRegion("button_right");
			button_shootR = atlas.findRegion("button_shoot");

			button_left_downR = atlas.findRegion("button_left_down");
			button_right_downR = atlas.findRegion("button_right_down");
			button_shoot_downR = atlas.findRegion("button_shoot_down");

			cartR = atlas.findRegion("cart");
			muzzleR = atlas.findRegion("muzzle");
			wheelR = atlas.findRegion("wheel");

			Tools.loadArray(atlas, bubbleR, "bubble");
			Tools.loadArray(atlas, bubble_blueR, "bubble_blue");
			Tools.loadArray(atlas, bubble_greenR, "bubble_green");
			Tools.loadArray(atlas, bubble_yellowR, "bubble_yellow");

			smoke = new ParticleEffect();
			smoke.load(Gdx.files.internal("particles/splitShot"), Gdx.files.internal("particles"));

			// The pool starts with 2 effects and holds at most 10 freed effects.
			effectPool = new ParticleEffectPool(smoke, 2, 10);

			onAssetsLoaded();
			loadingAssets = false;
		}

	}

	/**
	 * Touch input is attached only now, so the buttons cannot be pressed while regions are still
	 * null.
	 */
	private void onAssetsLoaded() {
		Gdx.input.setInputProcessor(inputAdapter);
		reset();
	}

	/**
	 * Saves a new record before freezing play; the transition that follows restarts the round
	 * through the listener.
	 */
	private void gameOver() {
		if (score > record) {
			record = score;
			prefs.putInteger(SavePrep + "record", record);
		}

		gameOver = true;

		transition.start(0);
	}

	/**
	 * AssetManager.clear() unloads everything the manager holds, and this manager is the one taken
	 * from game.appLoader.
	 */
	@Override
	public void dispose() {
		smoke.dispose();
		manager.clear();
	}

	/**
	 * The transition is drawn after the HUD so it covers everything; the text uses its own
	 * begin/end because the HUD batch has already ended.
	 */
	private void drawGameOver() {
		transition.draw();
		if (gameOver) {
			b.begin();
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, 1, true);
			b.end();
		}
	}

	/**
	 * The exit button fades against the instructions: it is invisible at instrAlpha 1 and fully
	 * shown at 0.
	 */
	private void drawDefaultUI() {
		float alpha = 1 - instrAlpha;
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);

		g.drawCoins(0, -47);
	}

	private void drawInstructions() {
		if (instrAlpha == 0)
			return;

		b.setColor(1, 1, 1, instrAlpha);
		m.drawOverlay(Color.BLACK, instrAlpha * 0.7f);

		// Scales the instructions image by instrAlpha around its centre, so it grows as it fades
		// in.
		b.draw(instructionsR, 405 - a.w(instructionsR) / 2, 25, a.w(instructionsR) / 2,
				a.h(instructionsR) / 2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha,
				0);

		b.setColor(1, 1, 1, 1);
	}

	/**
	 * Starts at the cart's muzzle height (y 138) with radius 9 and rises in a straight line.
	 */
	private class Bullet {

		Circle bounds;

		Bullet(float x) {
			bounds = new Circle();
			bounds.set(x, 138, 9f);
		}

		void update(float delta) {
			bounds.y += 550 * delta;
		}

		void draw() {
			m.drawTexture(bulletR, bounds.x, bounds.y, 1);
		}

	}

	/**
	 * id is the current pop animation frame, color picks one of four texture sets, dead marks a
	 * popped bubble and active goes false once its animation ends.
	 */
	private class Bubble {
		Circle bounds;
		float size, velX, velY, speed;
		int id, color;
		boolean active, dead;
		float idT;

		/**
		 * Radius stays 0 until the first update() sets it from size; color is random in 0..3.
		 */
		Bubble(float x, float y, float size, int angle, float speed) {
			bounds = new Circle();
			bounds.setPosition(x, y);
			this.size = size;
			this.speed = speed;
			this.color = MathUtils.random(3);
			active = true;
			velY = MathUtils.sinDeg(angle) * speed;
			velX = MathUtils.cosDeg(angle) * speed;
		}

		void update(float delta) {
			if (!dead) {
				bounds.x += velX * delta;
				bounds.y += velY * delta;
			}

			// Advances the pop frame every 0.1 s; active turns false when id reaches 3, so removal
			// comes about 0.3 s after the hit.
			if (dead && id < 3) {
				idT += delta;
				if (idT > 0.1f) {
					idT = 0;
					id++;
					if (id >= bubbleR.length - 1)
						active = false;
				}
			}

			// Right wall
			if (bounds.x > WIDTH - (size * 174) / 2) {
				// Walls use the same radius, size*174/2, and the floor sits at y 65 above the
				// ground; after reversing velocity, the bubble is clamped back inside so it cannot
				// trigger the same bounce again on the next frame.
				bounce(true);
				bounds.x = WIDTH - (size * 174) / 2;
			}

			// Left wall
			if (bounds.x < (size * 174) / 2 + 0) {
				bounce(true);
				bounds.x = (size * 174) / 2 + 0;
			}

			// Ceiling
			if (bounds.y > HEIGHT - (size * 174) / 2) {
				bounce(false);
				bounds.y = HEIGHT - (size * 174) / 2;
			}

			// Floor
			if (bounds.y < (size * 174) / 2 + 65) {
				bounce(false);
				bounds.y = (size * 174) / 2 + 65;
			}

			// Keeps the collision radius in step with size; a size 1 bubble has radius 87 and a
			// size 0.125 bubble about 10.9.
			bounds.set(bounds.x, bounds.y, (size * 174) / 2);
		}

		/**
		 * Bounce volume scales with size, and only the largest bubbles shake the screen.
		 */
		private void bounce(boolean horizontal) {
			if (horizontal)
				velX *= -1;
			else
				velY *= -1;

			g.playSound(bounceS, size * 0.8f);

			if (size == 1)
				screenShaker.rumbleScreen(0.2f, 4);
		}

		/**
		 * Draws the current pop frame of the bubble's colour set, scaled by size.
		 */
		void draw() {
			if (DEBUG)
				m.drawTexture(bubbleR[0], bounds.x, bounds.y, size);
			else
				m.drawTexture(bubbleTextures[color][id], bounds.x, bounds.y, size);
		}

		public void die() {
			dead = true;

		}

	}
}
