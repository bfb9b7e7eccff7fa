/*
 * A tap-to-squash minigame on a fixed 480x800 view. Bugs spawn just off a screen edge and crawl
 * toward a cookie at the center (240, 400). Once a bug is within 60 units it starts eating, and
 * health drains in proportion to how many bugs eat at once. While assets load, update only polls
 * the asset manager; after that it spawns, moves and hit-tests bugs, applies eating damage and
 * fades smash marks. Finishing the load and finishing the game-over transition both call reset,
 * which starts a round at score 0 with full health. The best score is kept in preferences.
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
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.SkeletonData;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.interfaces.TransitionListener;
import com.fenlavex.moy7.Game;
import com.fenlavex.names.Songs;
import com.fenlavex.utils.CoinManager;
import com.fenlavex.utils.SpineObject;
import com.fenlavex.utils.Tools;
import com.fenlavex.utils.Transition;

public class CrushBugs extends AppHandler {
	
	final static int MUSIC = 3;
	
	/**
	 * Sets the camera to the virtual resolution, shares the app loader's asset manager, and wires
	 * the transition so that a round restarts when it completes. The record starts at 0 if nothing
	 * was stored yet.
	 */
	public CrushBugs(Game game) {
		super(game);
		cam = new OrthographicCamera();
		cam.setToOrtho(false, WIDTH, HEIGHT);
		
 		debug = m.shapeRenderer;
 		
 		manager = game.appLoader.manager;
 		coinManager = new CoinManager(game);
 		
 		listener = new TransitionListener() {
			@Override
			public void transitionDone(int state) {
				reset();
			}
		};
		
		transition = new Transition(game);
		transition.setSpeed(0.7f);
		transition.setBlackoutDuration(0.6f);
		transition.setListener(listener);
		
		record = prefs.getInteger("crushBugs_record");
 	}
 	
 	final static String folder = "games/crushBugs";
 	final static int WIDTH = 480, HEIGHT = 800;
 	
 	int score;
 	
 	int record;
 	
 	ShapeRenderer debug;
 	OrthographicCamera cam;
 	
 	float delta;
 	
 	/**
 	 * Fraction of cookie left, from 0 to 1; draw maps it to one of four cookie images.
 	 */
 	float health;
 	
 	SkeletonData bugD;
 	
 	TextureRegion backgroundR, instructionsR;
 	
 	TextureRegion[] cookieR = new TextureRegion[4];
 	TextureRegion smackR;
 	
 	boolean isTouched;
 	boolean justTouched;
 	
 	/**
 	 * Touch position copied from g.m each frame so that the inner classes and helpers can read it.
 	 */
 	float x, y;
 	
 	AssetManager manager;
 	
 	/**
 	 * While true, the overlay is shown and gameplay is frozen.
 	 */
 	boolean instructions;
 	float instrAlpha;
 	
 	// SFX
 	Sound biteS;
 	Sound[] dieS = new Sound[2];
 	
 	private class Bug implements Pool.Poolable {
 		
 		/**
 		 * Reaches 0 one second after death, since it drops by delta each frame; the bug is then
 		 * returned to the pool.
 		 */
 		float alpha = 1;
 		
 		SpineObject spine;
 		
 		boolean alive;
 		
 		boolean eating;
 		
 		Vector2 pos;
 		Circle bounds;
 		
 		float angleToFly;
 		
 		float speed;
 		
 		Bug() {
 			pos = new Vector2();
 			bounds = new Circle();
 			
 			spine = new SpineObject(g, bugD);
 		}
 		
 		/**
 		 * The heading points from the spawn toward the center: atan2 gives the angle from the
 		 * center to the spawn, and adding PI reverses it. For a spawn at (-100, 400), atan2(0,
 		 * -340) is PI, so the heading is 2PI, which moves along +x toward the cookie.
 		 */
 		void init(float spawnX, float spawnY) {
 			pos.set(spawnX, spawnY);
 			
 			eating = false;
 			
 			alive = true;
 			alpha = 1;
 			
 			spine.setAnimation("moving", true);
 			spine.setSkin("skin" + MathUtils.random(2));
 			
 			angleToFly = MathUtils.atan2(spawnY-400, spawnX-240) + MathUtils.PI;
 			spine.setRotation(angleToFly * MathUtils.radiansToDegrees);
 			
 			bounds.set(pos.x, pos.y, 45);
 			
 			if (score<20)
 				speed = MathUtils.random(130, 320);
 			else if (score<40)
 				speed = MathUtils.random(180, 360);
 			else if (score<60)
 				speed = MathUtils.random(220, 420);
 			else
 				speed = MathUtils.random(280, 480);
 		}
 		
 		/**
 		 * Does not touch bugsEating, so the caller must decrement it first for an eating bug.
 		 */
 		public void kill() {
 			bugs--;
 			
 			alive = false;
 			
 			g.addCoins(1);
 			
 			score++;
 			
 			coinManager.addCoins(1, pos.x, pos.y);
 		}
 		
 		/**
 		 * A bug stops moving inside 60 units of the center. The eating flag makes the bite sound
 		 * and the bugsEating increment happen once per bug. The animation plays faster for faster
 		 * bugs, at speed/120 of normal rate.
 		 */
 		public void update() {
 			if (!alive) {
 				alpha -= delta;
 				return;
 			}
 			
 			if (pos.dst(240, 400)>60) {
 				pos.x += MathUtils.cos(angleToFly)*delta*speed;
 				pos.y += MathUtils.sin(angleToFly)*delta*speed;
 			} else if (!eating) {
 				g.playSound(biteS, 0.6f);
 				spine.setAnimation("eating", true);
 				eating = true;
 				
 				bugsEating++;
 			}
 			
 			bounds.set(pos.x, pos.y, 45);
 			spine.setPosition(pos.x, pos.y);
 			spine.update(delta*speed/120);
 		}
 		
 		public void draw() {
 			// alpha can fall below zero during the last frame of fading, so it is clamped here.
 			spine.getSkel().getColor().set(1, 1, 1, Math.max(0, alpha));
 			spine.draw();
 		}

		@Override
		public void reset() {		
		}
 		
 	}
 	
 	/**
 	 * Splat mark left at a successful tap; it fades out over one second.
 	 */
 	private class Smash {
 		Vector2 pos;
 		float alpha;
 		
 		Smash(float spawnX, float spawnY) {
 			pos = new Vector2();
 			pos.set(spawnX, spawnY);
 			
 			alpha = 1;
 		}
 		
 		public void update() {
 			alpha -= delta;
 			
 			if (alpha<0)
 				alpha = 0;
 		}
 		
 		public void draw() {
 			// The batch colour is restored afterwards so that later draws are not tinted.
 			b.setColor(1, 1, 1, alpha);
 			m.drawTexture(smackR, pos.x, pos.y);
 			b.setColor(1, 1, 1, 1);
 		}
 	}

 	Array<Bug> bugArray = new Array<Bug>();
 	int bugs;
 	
 	Pool<Bug> bugPool = new Pool<Bug>() {
		@Override
		protected Bug newObject() {
			return new Bug();
		}
 	};
 	
 	Array<Smash> smashArray = new Array<Smash>();
 	
 	float spawnBugCD;
 	
 	boolean gameOver;
 	
 	/**
 	 * Touch targets in view units: the play and close buttons of the instructions overlay, and the
 	 * exit button at the top right.
 	 */
 	Circle playCirc = new Circle(168 + 144, 245, 60);
 	Circle closeCirc = new Circle(168, 245, 60);
 	Circle exitCirc = new Circle(450, 800-30, 35);
 	
 	TransitionListener listener;
 	Transition transition;
 	
 	CoinManager coinManager;

	/**
	 * Health lost per second per eating bug. One eating bug empties the cookie in 5 seconds; two
	 * empty it in 2.5.
	 */
	protected static final float EATING_VELOCITY = 0.2f;
	int bugsEating;
 	
 	@Override
 	public void update(float delta) {
 		this.delta = delta;
 
 		isTouched = g.m.isTouched;
 		justTouched = g.m.justTouched;
		x = g.m.x;
		y = g.m.y;
 		
 		if (loadingAssets) {
 			updateAssets();
 			
 			return;
 		}
 		
 		if (!gameOver && !instructions) {
 			coinManager.update(delta);
 		
	 		// The countdown starts at 0 on a fresh screen, so the first bug appears on the first
	 		// frame. Each spawn sets a new positive countdown.
	 		if (spawnBugCD >= 0)
	 			if ((spawnBugCD -= delta) < 0)
	 				spawnBug();
	 		
	 		// Ensures that one tap kills at most one bug. Iterating from the end hits the most
	 		// recently added bug first, which is the one drawn on top, and also lets removeIndex
	 		// run without skipping entries.
	 		boolean noTouches = true;
	 		
	 		for (int i = bugArray.size-1; i>=0; i--) {
	 			Bug b = bugArray.get(i);
	 			b.update();
	 			
	 			if (noTouches)
		 			if (b.alive)
		 				if (justTouched)
		 					if (b.bounds.contains(x, y)) {
		 						smashArray.add(new Smash(x, y));
		 						
		 						g.playSound(dieS[MathUtils.random(1)]);
		 						
		 						// This bug stops draining health once it is dead.
		 						if (b.eating)
									bugsEating--;
		 						
		 						b.kill();
		 						
		 						noTouches = false;
		 					}
		 			
		 			if (b.alpha<=0) {
		 				bugArray.removeIndex(i);
		 				bugPool.free(b);
		 			}
	 		}
	 		
	 		eatFlowers();
	 		
	 		for (int i = smashArray.size-1; i>=0; i--) {
	 			Smash s = smashArray.get(i);
	 			s.update();
	 			
	 			if (s.alpha<=0)
	 				smashArray.removeIndex(i);
	 		}
 		}
 		
 		transition.update(delta);
 		
 		// The exit button is ignored while the instructions are up; there, the close button does
 		// the same job.
 		if (justTouched && exitCirc.contains(x, y) && !instructions) {
 			g.playSound(a.hardPressS);
 			leave();
 		}
 		
 		updateInstructions();
 	}
 	
	/**
	 * The spawn interval shrinks as the score rises. side picks an edge, 0 to 3 inclusive: left at
	 * -100, right at 580, above the top at HEIGHT+100, or below the bottom at -100. The other
	 * coordinate is random along that edge.
	 */
	public void spawnBug() {
		if (score<15)
			spawnBugCD = MathUtils.random(0.6f, 1);
		else if (score<35)
			spawnBugCD = MathUtils.random(0.4f, 0.7f);
		else if (score<50)
			spawnBugCD = MathUtils.random(0.3f, 0.55f);
		else
			spawnBugCD = MathUtils.random(0.22f, 0.42f);

		float x, y;
		
		y = MathUtils.random((float) HEIGHT);
		
		int side = MathUtils.random(3);
		
		x = -100;
		
		switch (side) {
		case 0:
			break;
		case 1:
			x = 580;
			break;
		case 2:
			x = MathUtils.random((float) WIDTH);
			y = HEIGHT+100;
			break;
		case 3:
			x = MathUtils.random((float) WIDTH);
			y = -100;
			break;
		}
		
		Bug b = bugPool.obtain();
		b.init(x, y);
		bugArray.add(b);
		bugs++;
	}

	@Override
	public void draw() {
		b.setProjectionMatrix(cam.combined);
		b.begin();
		{
			// The background is drawn with blending off, then blending is turned back on for the
			// sprites drawn over it.
			b.disableBlending();
			b.draw(backgroundR, 0, 0);
			b.enableBlending();
			{
				// Converts health to a cookie frame. Health 1 gives index 0; 0.5 rounds 1.5 to 2,
				// giving index 1; health 0 gives index 3.
				int cIndex = 3 - MathUtils.round(health*3);
				m.drawTexture(cookieR[cIndex], 240, 400);
				
				
				for (Bug bug : bugArray)
					bug.draw();
				
				for (Smash s : smashArray)
					s.draw();
			}
			b.draw(a.scoreR, 11, 800 - 110);
			
			a.font.getData().setScale(0.4f);
			a.font.setColor(1, 1, 1, 1);
			a.font.draw(b, score+"(" + record + ")", 50, 800 - 78);		
		
			coinManager.draw();
			
			drawDefaultUI();
			drawInstructions();
		} b.end();
		
		// Called after end() because it runs its own begin/end on the batch.
		drawGameOver();
	}

	/**
	 * When health reaches zero it is clamped and gameOver runs. gameOver sets the flag that stops
	 * update from calling this method again, so game over fires once.
	 */
	public void eatFlowers() {
		if (bugsEating<=0)
			return;
		
		health -= delta * bugsEating * EATING_VELOCITY;
		
		if (health < 0) {
			health = 0;
			
			gameOver();
		}
	}

	private void drawDebug() {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		debug.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, HEIGHT);
		debug.updateMatrices();
		
		setDebugColor(Color.RED);
		debug.begin(ShapeRenderer.ShapeType.Filled);
		debug.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
	
	private void setDebugColor(Color c) {
		debug.setColor(c.r, c.g, c.b, 0.6f);
	}
	
 	/**
 	 * The overlay fades in or out at 2 units per second, taking half a second. Its buttons respond
 	 * only when it is nearly opaque, so taps during a fade do nothing.
 	 */
 	void updateInstructions() {
 		// Updating the instructions.
 		if (instructions) {
 			if (instrAlpha<1)
 				if ((instrAlpha += delta*2) > 1)
 					instrAlpha = 1;
 		}
 		
 		if (!instructions) {
 			if (instrAlpha>0)
 				if ((instrAlpha -= delta*2) < 0)
 					instrAlpha = 0;
 		}
 		
 		if (justTouched && instrAlpha>=0.95f)
 			if (playCirc.contains(x, y)) {
 				instructions = false;
 				g.playSound(a.hardPressS);
 			} else if (closeCirc.contains(x, y)) {
 				leave();
 				g.playSound(a.hardPressS);
 			}
 	}
	
	@Override 
	public void leave() {
		// Hands control back to the app loader through the shared app transition.
		g.appToLoad = g.appLoader;
 		g.appTransition.start(Game.APP_TO_APP);
	}
	
	/**
	 * Clearing the pool drops any pooled bugs, so bugs built later use the current skeleton data.
	 * The spawn countdown and instruction state are left as they are.
	 */
	void reset() {
		gameOver = false;
		
		bugsEating = 0;
		bugs = 0;
		bugArray.clear();
		bugPool.clear();
		smashArray.clear();
		
		coinManager.clear();
		
		score = 0;
		
		health = 1;
	}

	@Override
	public void load() {
		g.app = this;
		
		g.m.setOrientation(true);
		
		instrAlpha = 1;
		instructions = true;
		
		loadAssets();
	}

	private void loadAssets() {
 		loadingAssets = true;
 		
 		Tools.setupLoadingScreen(g.pet);
 		
 		manager.load(folder + "/items.atlas", TextureAtlas.class);
 		manager.load(folder + "/bug/skeleton.atlas", TextureAtlas.class);
 		
 		for (int i = 0; i<2; i++)
	 		manager.load(folder + "/sfx/die" + i + ".mp3", Sound.class);
 		
 		manager.load(folder + "/sfx/bite.mp3", Sound.class);
 	}
 	
 	/**
 	 * manager.update returns true once everything queued has finished loading. bugD must be
 	 * assigned here, before any Bug is built, because the Bug constructor reads it.
 	 */
 	private void updateAssets() {
 		loadingProgress = manager.getProgress();
 		
 		if (manager.update()) {
 			a.loadMusic(Songs.LIVELY);
 			
 			TextureAtlas itemA = manager.get(folder + "/items.atlas", TextureAtlas.class);
 			TextureAtlas bugAtlas = manager.get(folder + "/bug/skeleton.atlas", TextureAtlas.class);
 			
 			bugD = a.createSkeletonData(bugAtlas, folder + "/bug/", 1);
 			
 			for (int i = 0; i<2; i++)
 				dieS[i] = manager.get(folder + "/sfx/die" + i + ".mp3", Sound.class);
 			
 			biteS = manager.get(folder + "/sfx/bite.mp3", Sound.class);
 			
 			backgroundR = itemA.findRegion("background");
 			instructionsR = itemA.findRegion("instructions");
 			
 			Tools.loadArray(itemA, cookieR, "cookie");
 			
 			smackR = itemA.findRegion("smack");
 			
 			loadingAssets = false;
 			
 			onAssetsLoaded();
 		}

 	}

	private void onAssetsLoaded() {
		reset();
	}

	/**
	 * Saves a new best score, then starts the transition whose completion resets the round.
	 */
	private void gameOver() {
		if (score > record) {
			record = score;
			prefs.putInteger("crushBugs_record", record);
		}
		
		gameOver = true;
		transition.start(0);
	}
 	
	@Override
	public void dispose() {
		manager.clear();
	}
	
	private void drawGameOver() {
		transition.draw();
		
		if (gameOver) {
			b.begin();
			
			a.font.setColor(1, 1, 1, 1);
			a.font.getData().setScale(1);
			a.font.draw(b, "Game\nOver", 0, 460, 480, Align.center, true);
			
			b.end();
		} 
	}
	
	void drawDefaultUI() {
		// The exit button fades in as the instructions overlay fades out.
		m.drawTexture(a.button_exitR, exitCirc.x, exitCirc.y, 1-instrAlpha);
		g.drawCoins(0, 272);
	}
	
	void drawInstructions() {
		if (instrAlpha==0)
			return;
		
		m.drawOverlay(Color.BLACK, instrAlpha*0.7f);
		
		b.setColor(1, 1, 1, instrAlpha);
		// The instruction image is scaled by instrAlpha around its own centre, so it grows while
		// it fades in.
		b.draw(instructionsR, 245-a.w(instructionsR)/2, 200, a.w(instructionsR)/2, a.h(instructionsR)/2, a.w(instructionsR), a.h(instructionsR), instrAlpha, instrAlpha, 0);
		b.setColor(1, 1, 1, 1);
		
	}
	
}
