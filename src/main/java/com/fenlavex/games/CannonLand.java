/*
 * Runs a side-scrolling mini-game in which the pet sits on swinging cannons mounted on poles and
 * is fired from one cannon to the next. While assets load, update only polls the AssetManager.
 * After that, each frame reads touch input, updates poles and coin effects, launches the hero on a
 * tap, applies flight physics, and ends the run once the hero falls below the screen. draw renders
 * a wrapping background, then world objects through the following camera, then screen-space UI.
 * reset keeps exactly four poles, and each new Pole advances the shared nextX; game over starts a
 * transition whose listener calls reset.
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
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.handlers.CamHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.Coin;
import com.fenlavex.utils.ObjectShaker;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class CannonLand extends AppHandler {
	static final String folder = "cannonLand";
	
	/**
	 * bk0 and bk1 are the x offsets of two background copies placed 800 apart; camDelta is how far
	 * the camera moved in x since the previous update.
	 */
	float bk0, bk1 = 800, camDelta;
	float x, y, delta, heroAngle;
	
	/**
	 * playCirc and closeCirc are the buttons on the instructions panel; exitCirc is the in-game
	 * exit button.
	 */
	Circle playCirc = new Circle(478, 65, 60), closeCirc = new Circle(332, 65, 60), exitCirc = new Circle(EXIT_LANDSCAPE_X, EXIT_LANDSCAPE_NOADS_Y, EXIT_RADIUS);
	
	boolean justTouched, isTouched, gameOver;
	Transition transition;
	Circle heroBounds = new Circle(0, 0, 20);
	Pole heroPole, lastPole;
	Array<Pole> poles = new Array<CannonLand.Pole>();
	/**
	 * nextX is where the next constructed Pole goes; acc is the downward pull built up during a
	 * flight; velX and velY form the unit launch direction.
	 */
	float prevCamX, nextX, acc, velX, velY;
	/**
	 * prevTop lets each new pole take the opposite side from the last one; canBounce allows only
	 * one pole-body bounce per shot.
	 */
	boolean flying, instructions, prevTop, canBounce;
	float instrAlpha;
	
	Vector2 camTarget = new Vector2(), camLerp = new Vector2();
	static final int WIDTH = 800, HEIGHT = 480;
	
	Array<Coin> coins = new Array<Coin>();
	
	OrthographicCamera cam;
	ShapeRenderer debug;
	AssetManager manager;
	CamHandler camHandler;
	TextureRegion backgroundR, instructionsR, poleR, cannonR;
	Sound landS, shootS, collisionS;
	
	TransitionListener listener = new TransitionListener() {
		
		@Override
		public void transitionDone(int key) {
			reset();
		}
	};
	
	public CannonLand(Game game) {
		super(game);
		
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		debug = m.shapeRenderer;
		manager = game.appLoader.manager;
		landscape = true;
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		camHandler = new CamHandler(cam, true);
		camHandler.setVerticalLimit(0, HEIGHT);
	}
	
	/**
	 * nextX is reset before the poles are rebuilt, so the first pole sits at x -200 and each later
	 * one is 300 to 400 further right; the hero is seated on the first pole without scoring.
	 */
	void reset() {
		gameOver = false;
		heroBounds.setPosition(0, HEIGHT/2);
		camHandler.setValues(heroBounds.x, heroBounds.y, 1);
		prevCamX = cam.position.x;
		camDelta = 0;
		nextX = -200;
		bk0 = 0;
		bk1 = 800;
		acc = 0;
		flying = false;
		lastPole = null;
		heroPole = null;
		
		poles.clear();
		for (int i = 0; i < 4; i++) {
			poles.add(new Pole());
		}
		setHeroPole(poles.get(0), false);
	}
	
	/**
	 * Puts the hero 55 units from the cannon centre in the direction heroAngle+90, which equals
	 * the cannon angle, so the hero sits along the barrel; with increaseScore it adds 3 coins and
	 * spawns 3 coin effects.
	 */
	public void setHeroPole(Pole pole, boolean increaseScore) {
		flying = false;
		heroPole = pole;
		heroBounds.x = heroPole.posX + MathUtils.cosDeg(heroAngle + 90)*55;
		heroBounds.y = heroPole.posY + MathUtils.sinDeg(heroAngle + 90)*55;
		
		if (increaseScore) {
			g.addCoins(3);
			g.playSound(a.coinS);
			for (int i = 0; i < 3; i++) {
				coins.add(new Coin(g, heroPole.posX, heroPole.posY));
			}
		}
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = g.m.isTouched;
		justTouched = g.m.justTouched;
		x = g.x;
		y = g.y;
		
		// Until loading finishes nothing else runs, not even the transition.
		if (loadingAssets) {
			updateAssets();
			return;
		}
		
		transition.update(delta);
		// After game over the world freezes, but the transition still animates so its listener can
		// reset the run.
		if (gameOver) {
			return;
		}
		
		// Replace poles that scrolled off the left edge of the screen
		for (int i = poles.size-1; i >= 0; i--) {
			// Walking backwards lets removeIndex work without skipping, and a pole appended at the
			// end is not updated until the next frame.
			Pole pole = poles.get(i);
			pole.update();
			if (pole.posX < camHandler.getX() - WIDTH/2 - 60) {
				poles.removeIndex(i);
				poles.add(new Pole());
			}
		}
		
		for (int i = coins.size-1; i >= 0; i--) {
			Coin coin = coins.get(i);
			coin.update(delta);
			if (coin.alpha <= 0) {
				coins.removeIndex(i);
			}
		}
		
		// While the hero is seated, its position is recomputed every frame because the cannon
		// keeps swinging.
		if (heroPole != null) {
			heroAngle = heroPole.angle - 90;
			heroBounds.x = heroPole.posX + MathUtils.cosDeg(heroAngle + 90)*55;
			heroBounds.y = heroPole.posY + MathUtils.sinDeg(heroAngle + 90)*55;
			
			// Clearing heroPole turns on collision checks in Pole.update; lastPole is recorded so
			// the hero cannot land back on the cannon it just left.
			if (justTouched && !instructions && !exitCirc.contains(x, y)) {
				flying = true;
				g.playSound(shootS);
				velX = MathUtils.cosDeg(heroPole.angle);
				velY = MathUtils.sinDeg(heroPole.angle);
				acc = 0;
				lastPole = heroPole;
				canBounce = true;
				heroPole = null;
			}
		}
		
		// cam.position is moved by camHandler inside draw, so camDelta reflects the previous
		// frame's camera motion.
		camDelta = cam.position.x - prevCamX;
		prevCamX = cam.position.x;
		
		// Scroll the two background copies and wrap them around
		bk0 -= delta*camDelta*2;
		// Both copies shift by the same amount, which keeps their spacing; at delta 1/60 the
		// background moves 1/30 as far as the camera.
		bk1 -= delta*camDelta*2;
		// The two copies sit 800 apart; one that has fully left the left edge jumps 1600 right to
		// follow the other, and one past the right edge jumps 1600 left.
		if (bk0 <= -WIDTH) {
			bk0 += WIDTH*2;
		}
		if (bk1 <= -WIDTH) {
			bk1 += WIDTH*2;
		}
		if (bk0 > WIDTH) {
			bk0 -= WIDTH*2;
		}
		if (bk1 > WIDTH) {
			bk1 -= WIDTH*2;
		}
		
		// The launch speed is 650 units per second along the barrel, and acc grows by 10 each
		// second; after 0.5 s acc is 5, which adds a fall of 300 units per second, while the hero
		// spins 30 degrees per second.
		if (flying) {
			heroAngle -= delta*30;
			heroBounds.x += velX*delta*650;
			heroBounds.y += velY*delta*650;
			acc += delta*10;
			heroBounds.y -= acc*delta*60;
		}
		
		// gameOver sets the flag checked at the top of update, so this fires only once per run.
		if (heroBounds.y < -40) {
			gameOver();
			g.playSound(a.fallS);
		}
		
		if (justTouched && exitCirc.contains(x, y) && !instructions) {
			leave();
		}
		
		updateInstructions();
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, (int) bk0, 0);
		b.draw(backgroundR, (int) bk1, 0);
		b.enableBlending();
		
		camHandler.setTarget(flying ? heroBounds.x+200 : heroPole.posX+250, heroBounds.y);
		camHandler.update();
		b.setProjectionMatrix(cam.combined);
		
		b.end();
		b.begin();
		// Drawing poles, then the pet, then the cannons layers the pet between the pole and the
		// cannon.
		for (Pole pole : poles) {
			pole.drawPole();
		}
		
		g.pet.setSize(0.3f);
		g.pet.setRotation(heroAngle);
		g.pet.draw(heroBounds.x, heroBounds.y-32, delta);
		
		for (Pole pole : poles) {
			pole.draw();
		}
		
		for (Coin coin : coins) {
			coin.draw();
		}
		
		b.end();
		// Switches back to screen coordinates for the UI.
		b.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		b.begin();
		
		drawDefaultUI();
		drawInstructions();
		
		b.end();
		drawGameOver();
	}
	
	/**
	 * Draws translucent collision shapes: the hero circle in red, cannon circles in yellow and
	 * pole rectangles in green.
	 */
	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.setProjectionMatrix(cam.combined);
		debug.updateMatrices();

		debug.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0.6f);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.circle(heroBounds.x, heroBounds.y, heroBounds.radius);
		
		debug.setColor(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.6f);
		for (Pole pole : poles) {
			debug.circle(pole.bounds.x, pole.bounds.y, pole.bounds.radius);
		}
		
		debug.setColor(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 0.6f);
		for (Pole pole : poles) {
			debug.rect(pole.poleBounds.x, pole.poleBounds.y, pole.poleBounds.width, pole.poleBounds.height);
		}
		
		debug.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * The panel fades at 2 per second, about half a second for a full fade; its buttons respond
	 * only once alpha is at least 0.95.
	 */
	void updateInstructions() {
		if (instructions) {
			if (instrAlpha < 1) {
				instrAlpha += delta*2;
				if (instrAlpha > 1) {
					instrAlpha = 1;
				}
			}
		}
		
		if (!instructions) {
			if (instrAlpha > 0) {
				instrAlpha -= delta*2;
				if (instrAlpha < 0) {
					instrAlpha = 0;
				}
			}
		}
		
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
		g.appToLoad = g.appLoader;
		g.appTransition.start(Game.APP_TO_APP);
	}

	@Override
	public void load() {
		g.app = this;
		g.m.setOrientation(false);
		
		instrAlpha = 1;
		instructions = true;
		
		reset();
		loadAssets();
	}
	
	private void loadAssets() {
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load("games/cannonLand/items.atlas", TextureAtlas.class);
		manager.load("games/cannonLand/background.png", Texture.class);
		manager.load("games/cannonLand/land.mp3", Sound.class);
		manager.load("games/cannonLand/shoot.mp3", Sound.class);
		manager.load("games/cannonLand/die.mp3", Sound.class);
	}
	
	private void updateAssets() {
		loadingProgress = manager.getProgress();
		// manager.update returns true once every queued asset is loaded; only then are the regions
		// and sounds fetched.
		if (manager.update()) {
			a.loadMusic(Songs.LIVELY);
			
			TextureAtlas atlas = manager.get("games/cannonLand/items.atlas", TextureAtlas.class);
			Texture t = manager.get("games/cannonLand/background.png", Texture.class);
			backgroundR = new TextureRegion(t);
			instructionsR = atlas.findRegion("instructions");
			poleR = atlas.findRegion("pole");
			cannonR = atlas.findRegion("cannon");
			
			landS = manager.get("games/cannonLand/land.mp3", Sound.class);
			shootS = manager.get("games/cannonLand/shoot.mp3", Sound.class);
			collisionS = manager.get("games/cannonLand/die.mp3", Sound.class);
			
			loadingAssets = false;
		}
	}
	
	private void gameOver() {
		System.out.println("gameOver");
		gameOver = true;
		// The listener ignores the key and always resets.
		transition.start(0);
	}

	@Override
	public void dispose() {
		manager.clear();
	}
	
	/**
	 * The transition is drawn first so that the text appears over it.
	 */
	private void drawGameOver() {
		transition.draw();
		
		if (gameOver) {
			b.begin();
			
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 280, WIDTH, Align.center, true);
			
			b.end();
		}
	}
	
	/**
	 * A cannon at (posX, posY) swinging up to 60 degrees each way, on a 39 by 400 pole that runs
	 * upward from a top cannon or downward from a bottom one.
	 */
	class Pole {
		static final float WIDTH = 39, HEIGHT = 400;
		
		float posX, posY, deg, angle;
		Circle bounds = new Circle(0, 0, 45);
		Rectangle poleBounds = new Rectangle();
		ObjectShaker shaker = new ObjectShaker();
		boolean top;
		
		Pole() {
			// Poles alternate between hanging from the top and standing on the bottom
			top = !prevTop;
			posX = nextX;
			deg = MathUtils.random(360);
			if (top) {
				posY = MathUtils.random(220, 360);
			} else {
				posY = MathUtils.random(60, 200);
			}
			bounds.setPosition(posX, posY);
			
			poleBounds.width = WIDTH;
			poleBounds.height = HEIGHT;
			poleBounds.x = posX - poleBounds.width/2;
			// For example, a bottom pole with posY 150 gets a rectangle spanning y from -250 to
			// 150.
			poleBounds.y = posY - (!top ? HEIGHT : 0);
			
			nextX += MathUtils.random(300, 400);
			prevTop = top;
		}
		
		/**
		 * The phase advances 100 degrees per second. Collisions are checked only while the hero is
		 * flying, and never against lastPole. Overlapping the 45-radius cannon circle seats the
		 * hero and scores; otherwise touching the pole rectangle reverses velX once per shot.
		 */
		void update() {
			deg += delta*100;
			if (deg > 360) {
				deg -= 360;
			}
			angle = MathUtils.sinDeg(deg)*60;
			
			shaker.update(delta);
			
			if (heroPole != null || lastPole == this) {
				return;
			}
			
			if (Intersector.overlaps(heroBounds, bounds)) {
				setHeroPole(this, true);
				g.playSound(landS);
				
			} else if (Intersector.overlaps(heroBounds, poleBounds) && canBounce) {
				velX *= -1;
				shaker.shake(0.7f, 5);
				g.playSound(collisionS);
				canBounce = false;
			}
		}
		
		void draw() {
			m.drawTexture(cannonR, posX+shaker.x, posY+shaker.y, 1, angle);
		}
		
		/**
		 * The pole sprite is shifted by half its height above or below the cannon, to match the
		 * side it hangs from.
		 */
		void drawPole() {
			if (top) {
				m.drawTexture(poleR, posX+shaker.x, posY+shaker.y+a.h(poleR)/2);
			} else {
				m.drawTexture(poleR, posX+shaker.x, posY+shaker.y-a.h(poleR)/2);
			}
		}
	}
	
	void drawDefaultUI() {
		// The exit button fades in as the instructions fade out.
		float alpha = 1 - instrAlpha;
		
		b.setColor(1, 1, 1, alpha);
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, false, false, 1, 0);
		b.setColor(1, 1, 1, 1);
		
		g.drawCoins(0, -47);
	}
	
	void drawInstructions() {
		if (instrAlpha == 0) {
			return;
		}
		
		// The dark overlay reaches 70% at full alpha, and the panel scales with alpha about its
		// centre at x 405.
		m.drawOverlay(Color.BLACK, instrAlpha*0.7f);
		
		b.setColor(1, 1, 1, instrAlpha);
		b.draw(instructionsR, 405-a.w(instructionsR)/2, 25,
				a.w(instructionsR)/2, a.h(instructionsR)/2,
				a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
	}
}
